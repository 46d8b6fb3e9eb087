/*
 * Stand-in for MPAndroidChart 3.1.0, which no registry here serves: only the members that the
 * app calls or overrides, written from those callers. See stubs/graficas/README.md.
 */
package com.github.mikephil.charting.renderer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the x-axis labels, 10 dp high, under the content area. Labels go every interval from the axis
 * minimum, the interval being the range over the label count but never below the granularity;
 * centred labels sit half an interval further. Positions are rounded to whole numbers where the
 * steps are whole, else to two decimals, so that the sums of float steps show no noise. Each
 * label's text comes from the axis formatter.
 */
public class XAxisRenderer {
    protected Paint mAxisLabelPaint;
    protected ViewPortHandler mViewPortHandler;
    protected XAxis mXAxis;
    protected Transformer mTrans;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLabelPaint.setTextSize(10f * Resources.getSystem().getDisplayMetrics().density);
        mAxisLabelPaint.setColor(0xFF000000);
    }

    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled())
            return;
        float min = mXAxis.getAxisMinimum();
        float max = mXAxis.getAxisMaximum();
        float interval = (max - min) / Math.max(1, mXAxis.getLabelCount());
        if (interval < mXAxis.getGranularity())
            interval = mXAxis.getGranularity();
        if (interval <= 0f)
            return;
        float offset = mXAxis.isCenterAxisLabelsEnabled() ? interval / 2f : 0f;
        MPPointF anchor = new MPPointF(0.5f, 0f);
        float escala = interval % 1f == 0f && offset % 1f == 0f ? 1f : 100f;
        float primero = (float) Math.ceil(min / interval) * interval;
        for (int i = 0; ; i++) {
            float value = Math.round((primero + i * interval + offset) * escala) / escala;
            if (value > max)
                break;
            String label = mXAxis.getValueFormatter().getFormattedValue(value);
            drawLabel(c, label, mTrans.pixelX(value), mViewPortHandler.contentBottom(), anchor, 0f);
        }
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }
}
