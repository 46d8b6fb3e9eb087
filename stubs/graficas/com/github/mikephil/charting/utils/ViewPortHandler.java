/*
 * Stand-in for MPAndroidChart 3.1.0, which no registry here serves: only the members that the
 * app calls or overrides, written from those callers. See stubs/graficas/README.md.
 */
package com.github.mikephil.charting.utils;

/** The chart's size and the area inside it where values are laid out. */
public class ViewPortHandler {
    private float width, height;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;

    public void setChartDimens(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    public float contentLeft() {
        return offsetLeft;
    }

    public float contentRight() {
        return width - offsetRight;
    }

    public float contentTop() {
        return offsetTop;
    }

    public float contentBottom() {
        return height - offsetBottom;
    }
}
