/*
 * Stand-in for MPAndroidChart 3.1.0, which no registry here serves: only the members that the
 * app calls or overrides, written from those callers. See stubs/graficas/README.md.
 */
package com.github.mikephil.charting.data;

/** Bars of one or more data sets, which groupBars places side by side. */
public class BarData extends ChartData<BarDataSet> {
    private float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    /**
     * Moves the i-th entry of every data set into group i. Each group is groupSpace plus, per data
     * set, barWidth + barSpace wide; group i starts at fromX + i times that width, and each bar is
     * centred in its slot after half the group space. With bar 0.3, bar space 0.1 and group space
     * 0.2 and two data sets, group i spans [i, i + 1) and its bars sit at i + 0.3 and i + 0.7.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int maxEntries = 0;
        for (BarDataSet set : dataSets)
            maxEntries = Math.max(maxEntries, set.getEntryCount());
        float slot = barWidth + barSpace;
        float groupWidth = dataSets.size() * slot + groupSpace;
        for (int i = 0; i < maxEntries; i++) {
            float x = fromX + i * groupWidth + groupSpace / 2f;
            for (BarDataSet set : dataSets) {
                if (i < set.getEntryCount())
                    set.getEntryForIndex(i).setX(x + slot / 2f);
                x += slot;
            }
        }
        notifyDataChanged();
    }
}
