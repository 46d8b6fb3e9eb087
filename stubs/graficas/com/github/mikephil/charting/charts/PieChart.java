/*
 * Stand-in for MPAndroidChart 3.1.0, which no registry here serves: only the members that the
 * app calls or overrides, written from those callers. See stubs/graficas/README.md.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

/**
 * A pie whose slices are the entries of its one data set. With percent values each slice's value
 * is its share of 100.
 */
public class PieChart extends Chart<PieData> {
    private boolean usePercentValues = false;
    private CharSequence centerText = "";

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public void setCenterTextTypeface(Typeface typeface) {
    }

    public void setCenterTextSize(float size) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
    }

    public void setHoleColor(int color) {
    }

    public void setHoleRadius(float percent) {
    }

    public void setDrawCenterText(boolean enabled) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setDrawEntryLabels(boolean enabled) {
    }

    /** Slice values are drawn in a column down the middle of the chart. */
    @Override
    protected void drawValues(Canvas canvas) {
        if (mData.getDataSetCount() == 0)
            return;
        PieDataSet set = mData.getDataSetByIndex(0);
        if (!set.isDrawValuesEnabled())
            return;
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++)
            total += set.getEntryForIndex(i).getValue();
        float y = getHeight() / (set.getEntryCount() + 1f);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float valor = set.getEntryForIndex(i).getValue();
            if (usePercentValues)
                valor = total == 0f ? 0f : valor / total * 100f;
            drawValue(canvas, set, valor, getWidth() / 2f, y * (i + 1));
        }
    }
}
