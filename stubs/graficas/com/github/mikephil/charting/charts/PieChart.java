/*
 * Stand-in for MPAndroidChart 3.1.0, which no registry here serves: only the members that the
 * app calls or overrides, written from those callers. See stubs/graficas/README.md.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

/**
 * A pie whose slices are the entries of its one data set, each its share of the total, clockwise
 * from the top, in the content area. With percent values each slice's value is its share of 100.
 * The hole and the centre text, wrapped to the hole, are drawn over the slices, the values in the
 * middle of each slice's ring.
 */
public class PieChart extends Chart<PieData> {
    private boolean usePercentValues = false;
    private CharSequence centerText = "";
    private final TextPaint centerTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawHole = true;
    private int holeColor = 0xFFFFFFFF;
    private float holeRadius = 50f;
    private boolean drawCenterText = true;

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
        centerTextPaint.setTypeface(typeface);
    }

    /** The size in dp. */
    public void setCenterTextSize(float size) {
        centerTextPaint.setTextSize(dp(size));
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** The hole's radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setDrawEntryLabels(boolean enabled) {
    }

    private float total(PieDataSet set) {
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++)
            total += set.getEntryForIndex(i).getValue();
        return total;
    }

    private float radius() {
        return Math.min(mViewPortHandler.contentRight() - mViewPortHandler.contentLeft(),
                mViewPortHandler.contentBottom() - mViewPortHandler.contentTop()) / 2f;
    }

    private float centerX() {
        return (mViewPortHandler.contentLeft() + mViewPortHandler.contentRight()) / 2f;
    }

    private float centerY() {
        return (mViewPortHandler.contentTop() + mViewPortHandler.contentBottom()) / 2f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float radio = radius();
        PieDataSet set = mData.getDataSetCount() > 0 ? mData.getDataSetByIndex(0) : null;
        float total = set == null ? 0f : total(set);
        if (total > 0f) {
            RectF circulo = new RectF(centerX() - radio, centerY() - radio, centerX() + radio, centerY() + radio);
            float angulo = 270f;
            mRenderPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < set.getEntryCount(); i++) {
                float barrido = set.getEntryForIndex(i).getValue() / total * 360f;
                mRenderPaint.setColor(set.getColor(i));
                canvas.drawArc(circulo, angulo, barrido, true, mRenderPaint);
                angulo += barrido;
            }
        }
        float agujero = drawHole ? radio * holeRadius / 100f : radio;
        if (drawHole) {
            mRenderPaint.setColor(holeColor);
            canvas.drawCircle(centerX(), centerY(), agujero, mRenderPaint);
        }
        if (drawCenterText && centerText.length() > 0) {
            // Lines wrap to most of the hole's width; the block is centred on the pie.
            int ancho = Math.max(1, Math.round(agujero * 1.7f));
            StaticLayout texto = StaticLayout.Builder.obtain(centerText, 0, centerText.length(), centerTextPaint, ancho)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
            canvas.save();
            canvas.translate(centerX() - ancho / 2f, centerY() - texto.getHeight() / 2f);
            texto.draw(canvas);
            canvas.restore();
        }
    }

    /** Each slice's value sits at its middle angle, halfway across its ring. */
    @Override
    protected void drawValues(Canvas canvas) {
        if (mData.getDataSetCount() == 0)
            return;
        PieDataSet set = mData.getDataSetByIndex(0);
        float total = total(set);
        if (!set.isDrawValuesEnabled() || total == 0f)
            return;
        float distancia = radius() * ((drawHole ? holeRadius / 100f : 0.4f) + 1f) / 2f;
        float angulo = 270f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float valor = set.getEntryForIndex(i).getValue();
            float barrido = valor / total * 360f;
            double medio = Math.toRadians(angulo + barrido / 2f);
            angulo += barrido;
            if (usePercentValues)
                valor = valor / total * 100f;
            drawValue(canvas, set, valor, centerX() + distancia * (float) Math.cos(medio),
                    centerY() + distancia * (float) Math.sin(medio));
        }
    }
}
