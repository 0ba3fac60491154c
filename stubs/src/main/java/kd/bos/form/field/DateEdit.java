// Stand-in of the form platform (kd.bos): only what the bond module calls, working in memory.
package kd.bos.form.field;

import java.util.Date;

import kd.bos.form.control.Control;

public class DateEdit extends Control {
    private final String formatString;
    private Date minDate;

    public DateEdit(String key, String formatString) {
        super(key);
        this.formatString = formatString;
    }

    public String getFormatString() {
        return formatString;
    }

    public Date getMinDate() {
        return minDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }
}
