// Stand-in of the form platform (kd.bos): only what the bond module calls, working in memory.
package kd.bos.form.chart;

public class Label {
    private Boolean show = Boolean.FALSE;

    public Boolean getShow() {
        return show;
    }

    public void setShow(Boolean show) {
        this.show = show;
    }
}
