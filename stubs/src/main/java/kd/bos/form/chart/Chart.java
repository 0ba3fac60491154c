// Stand-in of the form platform (kd.bos): only what the bond module calls, working in memory.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

/** A bar chart: x values and bar series. */
public class Chart extends Control {
    private String[] xValues = new String[0];
    private final List<Series> series = new ArrayList<>();

    public Chart(String key) {
        super(key);
    }

    public String[] getXValues() {
        return xValues;
    }

    public void setXValues(String[] xValues) {
        this.xValues = xValues;
    }

    public List<Series> getSeries() {
        return series;
    }

    public BarSeries createBarSeries(String name) {
        BarSeries bar = new BarSeries();
        series.add(bar);
        return bar;
    }
}
