/*
 * Stand-in for MPAndroidChart 3.1.0, which no registry here serves: only the members that the
 * app calls or overrides, written from those callers. See stubs/graficas/README.md.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;

/**
 * A chart with x and y axes. It draws each data set as its type asks (bars from the axis up, a
 * line, or marks), the x-axis labels through its XAxisRenderer, and the marker: a tap hands the
 * entry nearest to it along x to the marker, which is drawn at that entry until the next tap or
 * new data.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    protected final Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    protected XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
    private Entry marcada;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /**
     * Both axis dependencies get the left transformer in this stub. MPAndroidChart returns a
     * separate right-axis transformer for RIGHT.
     */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return mLeftAxisTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    /**
     * This and the next three setters ignore their argument in this stub. In MPAndroidChart they
     * switch grid background drawing, dragging, scaling and pinch zoom.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    @Override
    public void notifyDataSetChanged() {
        marcada = null;
        super.notifyDataSetChanged();
    }

    /**
     * Only the x axis and the left axis are computed from the data here. MPAndroidChart also
     * calculates the right axis, so mAxisRight keeps its own defaults in this stub.
     */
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
        if (mData == null)
            return;
        mXAxisRenderer.renderAxisLabels(canvas);
        if (mMarker != null && marcada != null)
            mMarker.draw(canvas, mLeftAxisTransformer.pixelX(marcada.getX()), mLeftAxisTransformer.pixelY(marcada.getY()));
    }

    /** Bar sets take their width from the bar data, the bar part of combined data. */
    @Override
    protected void drawData(Canvas canvas) {
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            if (set instanceof BarDataSet) {
                BarData barras = mData instanceof CombinedData ? ((CombinedData) mData).getBarData() : (BarData) mData;
                drawBars(canvas, (BarDataSet) set, barras.getBarWidth());
            } else if (set instanceof LineDataSet) {
                drawLine(canvas, (LineDataSet) set);
            } else if (set instanceof ScatterDataSet) {
                drawPoints(canvas, (ScatterDataSet) set);
            }
        }
    }

    private void drawBars(Canvas canvas, BarDataSet set, float barWidth) {
        float base = mLeftAxisTransformer.pixelY(mAxisLeft.getAxisMinimum());
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            mRenderPaint.setColor(set.getColor(i));
            canvas.drawRect(mLeftAxisTransformer.pixelX(e.getX() - barWidth / 2f), mLeftAxisTransformer.pixelY(e.getY()),
                    mLeftAxisTransformer.pixelX(e.getX() + barWidth / 2f), base, mRenderPaint);
        }
    }

    /** The fill closes the line down to the axis. */
    private void drawLine(Canvas canvas, LineDataSet set) {
        if (set.getEntryCount() == 0)
            return;
        Path linea = new Path();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (i == 0)
                linea.moveTo(mLeftAxisTransformer.pixelX(e.getX()), mLeftAxisTransformer.pixelY(e.getY()));
            else
                linea.lineTo(mLeftAxisTransformer.pixelX(e.getX()), mLeftAxisTransformer.pixelY(e.getY()));
        }
        if (set.isDrawFilledEnabled()) {
            float base = mLeftAxisTransformer.pixelY(mAxisLeft.getAxisMinimum());
            Path relleno = new Path(linea);
            relleno.lineTo(mLeftAxisTransformer.pixelX(set.getEntryForIndex(set.getEntryCount() - 1).getX()), base);
            relleno.lineTo(mLeftAxisTransformer.pixelX(set.getEntryForIndex(0).getX()), base);
            relleno.close();
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(set.getFillColor());
            mRenderPaint.setAlpha(set.getFillAlpha());
            canvas.drawPath(relleno, mRenderPaint);
        }
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(dp(set.getLineWidth()));
        mRenderPaint.setColor(set.getColor(0));
        canvas.drawPath(linea, mRenderPaint);
        if (set.isDrawCirclesEnabled()) {
            mRenderPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                canvas.drawCircle(mLeftAxisTransformer.pixelX(e.getX()), mLeftAxisTransformer.pixelY(e.getY()), dp(4f), mRenderPaint);
            }
        }
    }

    /** Each mark is centred on its entry. */
    private void drawPoints(Canvas canvas, ScatterDataSet set) {
        float mitad = dp(set.getScatterShapeSize()) / 2f;
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float x = mLeftAxisTransformer.pixelX(e.getX());
            float y = mLeftAxisTransformer.pixelY(e.getY());
            mRenderPaint.setColor(set.getColor(i));
            if (set.getScatterShape() == ScatterChart.ScatterShape.TRIANGLE) {
                Path triangulo = new Path();
                triangulo.moveTo(x, y - mitad);
                triangulo.lineTo(x + mitad, y + mitad);
                triangulo.lineTo(x - mitad, y + mitad);
                triangulo.close();
                canvas.drawPath(triangulo, mRenderPaint);
            } else {
                canvas.drawRect(x - mitad, y - mitad, x + mitad, y + mitad, mRenderPaint);
            }
        }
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

    /**
     * Only a lifted finger is handled, and only to move the marker to the entry nearest in x
     * across all sets. MPAndroidChart passes touches to a chart touch listener that also drags,
     * zooms and highlights.
     */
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
                marcada = cercana;
                mMarker.refreshContent(cercana, new Highlight(cercana.getX(), cercana.getY(), indiceSet));
                invalidate();
            }
        }
        return true;
    }
}
