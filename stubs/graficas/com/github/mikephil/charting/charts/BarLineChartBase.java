/*
 * Stand-in for MPAndroidChart 3.1.0, which no registry here serves: only the members that the
 * app calls or overrides, written from those callers. See stubs/graficas/README.md.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;

/**
 * A chart with x and y axes. It draws the x-axis labels through its XAxisRenderer, and a tap hands
 * the entry nearest to it along x to the marker.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    protected final Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    protected XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return mLeftAxisTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    @Override
    protected void calcMinMax() {
        if (mData == null)
            return;
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mLeftAxisTransformer.prepare(mXAxis.getAxisMinimum(), mXAxis.getAxisMaximum(),
                mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMaximum());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        calcMinMax();
        super.onDraw(canvas);
        if (mData != null)
            mXAxisRenderer.renderAxisLabels(canvas);
    }

    @Override
    protected void drawValues(Canvas canvas) {
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            if (!set.isDrawValuesEnabled())
                continue;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                drawValue(canvas, set, e.getY(), mLeftAxisTransformer.pixelX(e.getX()), mLeftAxisTransformer.pixelY(e.getY()));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null)
            return false;
        if (event.getAction() == MotionEvent.ACTION_UP && mMarker != null) {
            calcMinMax();
            Entry cercana = null;
            int indiceSet = -1;
            for (int s = 0; s < mData.getDataSetCount(); s++) {
                DataSet<? extends Entry> set = mData.getDataSetByIndex(s);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    if (cercana == null || Math.abs(mLeftAxisTransformer.pixelX(e.getX()) - event.getX())
                            < Math.abs(mLeftAxisTransformer.pixelX(cercana.getX()) - event.getX())) {
                        cercana = e;
                        indiceSet = s;
                    }
                }
            }
            if (cercana != null) {
                mMarker.refreshContent(cercana, new Highlight(cercana.getX(), cercana.getY(), indiceSet));
                invalidate();
            }
        }
        return true;
    }
}
