// Stand-in of the shared treasury library (kd.tmc.fbp): only what the bond module calls.
package kd.tmc.fbp.formplugin.chart;

import java.util.List;

import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.Chart;
import kd.bos.form.chart.Series;
import kd.bos.form.plugin.AbstractFormPlugin;

/** A home-page chart card: drawChart fills the chart control from the subclass's values. */
public abstract class AbstractLineChartEdit extends AbstractFormPlugin {
    private static final String[] COLORS = {"#1890FF", "#2FC25B", "#FACC14", "#F04864"};

    protected abstract String getXTitleName();

    protected abstract String getYTitleName();

    protected abstract String getChartCtlName();

    protected abstract String[] getXValue();

    protected abstract List<Object> getSeriesValue();

    protected void initSeriesStyle(int index, Chart chart, Series series, String color) {
        series.setItemColor(color);
    }

    protected void drawChart() {
        Chart chart = getControl(getChartCtlName());
        chart.getSeries().clear();
        chart.setXValues(getXValue());
        List<Object> seriesValues = getSeriesValue();
        for (int i = 0; i < seriesValues.size(); i++) {
            BarSeries series = chart.createBarSeries(getYTitleName());
            series.setData((List<?>) seriesValues.get(i));
            initSeriesStyle(i, chart, series, COLORS[i % COLORS.length]);
        }
    }
}
