/*
 * Stand-in for MPAndroidChart 3.1.0, which no registry here serves: only the members that the
 * app calls or overrides, written from those callers. See stubs/graficas/README.md.
 */
package com.github.mikephil.charting.utils;

/** Maps values to pixels inside the content area, linearly over the chart's current ranges. */
public class Transformer {
    private final ViewPortHandler viewPortHandler;
    private float xMin, xMax, yMin, yMax;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    public void prepare(float xMin, float xMax, float yMin, float yMax) {
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax;
    }

    public float pixelX(float x) {
        float range = xMax > xMin ? xMax - xMin : 1f;
        return viewPortHandler.contentLeft()
                + (x - xMin) / range * (viewPortHandler.contentRight() - viewPortHandler.contentLeft());
    }

    public float pixelY(float y) {
        float range = yMax > yMin ? yMax - yMin : 1f;
        return viewPortHandler.contentBottom()
                - (y - yMin) / range * (viewPortHandler.contentBottom() - viewPortHandler.contentTop());
    }
}
