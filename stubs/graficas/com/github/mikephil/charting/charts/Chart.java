/*
 * Stand-in for MPAndroidChart 3.1.0, which no registry here serves: only the members that the
 * app calls or overrides, written from those callers. See stubs/graficas/README.md.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A view that holds chart data. Drawing is plain: the data as subclasses draw it, then the values
 * of the data sets that draw values, through their formatters. Animations end at once.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T mData;
    protected final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected final XAxis mXAxis = new XAxis();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected MarkerView mMarker;
    protected boolean mTouchEnabled = true;
    private float extraBottomOffset = 0f;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    /** Recomputes the axis ranges from the data and redraws. */
    public void notifyDataSetChanged() {
        calcMinMax();
        invalidate();
    }

    protected void calcMinMax() {
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
        mViewPortHandler.setOffsets(16f, 16f, 16f, 48f + extraBottomOffset);
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
        setExtraBottomOffset(extraBottomOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData != null) {
            drawData(canvas);
            drawValues(canvas);
        }
    }

    protected abstract void drawData(Canvas canvas);

    protected abstract void drawValues(Canvas canvas);

    /** Converts a size in dp, as the app gives sizes, to pixels. */
    protected float dp(float size) {
        return size * getResources().getDisplayMetrics().density;
    }

    /** Draws one value through its data set's formatter, centred on (x, y). */
    protected void drawValue(Canvas canvas, DataSet<?> set, float value, float x, float y) {
        String texto = set.getValueFormatter().getFormattedValue(value);
        mValuePaint.setColor(set.getValueTextColor());
        mValuePaint.setTextSize(set.getValueTextSize() * getResources().getDisplayMetrics().scaledDensity);
        canvas.drawText(texto, x - mValuePaint.measureText(texto) / 2f, y + mValuePaint.getTextSize() / 3f, mValuePaint);
    }
}
