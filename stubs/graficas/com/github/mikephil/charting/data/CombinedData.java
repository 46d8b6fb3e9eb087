/*
 * Stand-in for MPAndroidChart 3.1.0, which no registry here serves: only the members that the
 * app calls or overrides, written from those callers. See stubs/graficas/README.md.
 */
package com.github.mikephil.charting.data;

/** Bar data and scatter data in one chart; the bar sets come first in the data set order. */
public class CombinedData extends ChartData<DataSet<? extends Entry>> {
    private BarData barData;
    private ScatterData scatterData;

    public CombinedData() {
        super();
    }

    public void setData(BarData data) {
        barData = data;
        merge();
    }

    public void setData(ScatterData data) {
        scatterData = data;
        merge();
    }

    public BarData getBarData() {
        return barData;
    }

    private void merge() {
        dataSets.clear();
        if (barData != null)
            dataSets.addAll(barData.getDataSets());
        if (scatterData != null)
            dataSets.addAll(scatterData.getDataSets());
        notifyDataChanged();
    }
}
