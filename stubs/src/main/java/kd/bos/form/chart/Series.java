// Stand-in of the form platform (kd.bos): only what the bond module calls, working in memory.
package kd.bos.form.chart;

import java.util.List;

public class Series {
    private List<?> data;
    private String itemColor;

    public List<?> getData() {
        return data;
    }

    public void setData(List<?> data) {
        this.data = data;
    }

    public void setItemColor(String itemColor) {
        this.itemColor = itemColor;
    }
}
