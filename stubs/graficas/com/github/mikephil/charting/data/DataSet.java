/*
 * Stand-in for MPAndroidChart 3.1.0, which no registry here serves: only the members that the
 * app calls or overrides, written from those callers. See stubs/graficas/README.md.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled list of entries with its colours and value drawing settings. The minimum and maximum
 * are recomputed whenever the entries change.
 */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private List<T> values;
    private String label;
    private final List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;
    private ValueFormatter valueFormatter = new ValueFormatter();
    private int valueTextColor = 0xFF000000;
    /**
     * The default is 10 here, unlike MPAndroidChart, whose data sets start at a value text size of
     * 17.
     */
    private float valueTextSize = 10f;
    private float xMin, xMax, yMin, yMax;

    public DataSet(List<T> values, String label) {
        this.label = label;
        setValues(values);
        colors.add(0xFF8CEAFF);
    }

    public void setValues(List<T> values) {
        this.values = values == null ? new ArrayList<>() : values;
        calcMinMax();
    }

    public void calcMinMax() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (T e : values) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
    }

    public List<T> getValues() {
        return values;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return values.get(index);
    }

    @Override
    public boolean removeEntry(T e) {
        boolean removida = values.remove(e);
        if (removida)
            calcMinMax();
        return removida;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public void setColors(int... colors) {
        this.colors.clear();
        for (int color : colors)
            this.colors.add(color);
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    /** Colours repeat when there are more entries than colours. */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    /** Icons are not drawn by the stand-in. */
    public void setDrawIcons(boolean enabled) {
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    /**
     * The size is stored exactly as given, unlike MPAndroidChart, which converts it from dp to
     * pixels before storing it.
     */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }
}
