// Stand-in of the form platform (kd.bos): only what the bond module calls, working in memory.
package kd.bos.form.chart;

public class BarSeries extends Series {
    private Label label = new Label();

    public Label getLabel() {
        return label;
    }

    public void setLabel(Label label) {
        this.label = label;
    }
}
