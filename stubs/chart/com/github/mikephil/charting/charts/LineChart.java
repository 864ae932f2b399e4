// Stand-in for the app's chart library (plain renderer, not the real library).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Plain line chart: polylines, axis lines, left axis min/max labels and x labels. */
public class LineChart extends View {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    /**
     * onDraw never draws the right axis, the legend or the description, even when they are
     * enabled. The library draws the right axis, the legend and the description label by default.
     */
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    // Only the left axis range is plotted, so one transformer serves both sides.
    private final Transformer mTransformer = new Transformer(mViewPortHandler);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final float[] mExtraOffsets = new float[4];
    private XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mTransformer);
    private LineData mData;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // There is no grid background and no touch handling, so these are ignored.

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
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

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** Sets the space in dp between the view edges and the content area. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        // Here the offsets alone make up the content area, while the library adds them to the room
        // it computes for axis labels and the legend.
        mExtraOffsets[0] = left;
        mExtraOffsets[1] = top;
        mExtraOffsets[2] = right;
        mExtraOffsets[3] = bottom;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return mTransformer;
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    /** Markers are never shown, as nothing is ever highlighted. */
    public void setMarker(MarkerView marker) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = getResources().getDisplayMetrics().density;
        RectF content = mViewPortHandler.getContentRect();
        content.set(mExtraOffsets[0] * d, mExtraOffsets[1] * d,
                getWidth() - mExtraOffsets[2] * d, getHeight() - mExtraOffsets[3] * d);
        if (mData == null || mData.getEntryCount() == 0) {
            return;
        }
        float[] range = mData.getRange();
        // With no axis bounds set, the y range is exactly the data's minimum and maximum. The
        // library instead pads the range by a percentage at the top and bottom.
        float yMin = Float.isNaN(mAxisLeft.getAxisMinimum()) ? range[2] : mAxisLeft.getAxisMinimum();
        float yMax = Float.isNaN(mAxisLeft.getAxisMaximum()) ? range[3] : mAxisLeft.getAxisMaximum();
        mTransformer.prepare(range[0], range[1], yMin, yMax);

        mPaint.setStyle(Paint.Style.STROKE);
        for (ILineDataSet set : mData.getDataSets()) {
            mPath.reset();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = mTransformer.getPixelX(e.getX());
                float y = mTransformer.getPixelY(e.getY());
                if (i == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(set.getLineWidth() * d);
            canvas.drawPath(mPath, mPaint);
        }

        mPaint.setStrokeWidth(d);
        if (mXAxis.isEnabled()) {
            mPaint.setColor(mXAxis.getAxisLineColor());
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, mPaint);
        }
        if (mAxisLeft.isEnabled()) {
            mPaint.setColor(mAxisLeft.getAxisLineColor());
            canvas.drawLine(content.left, content.top, content.left, content.bottom, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mAxisLeft.getTextColor());
            mPaint.setTextSize(mAxisLeft.getTextSize() * d);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float shift = -(fm.ascent + fm.descent) / 2f;
            float x = content.left - 4f * d;
            canvas.drawText(mAxisLeft.getFormattedLabel(yMin), x, content.bottom + shift, mPaint);
            canvas.drawText(mAxisLeft.getFormattedLabel(yMax), x, content.top + shift, mPaint);
            mPaint.setTextAlign(Paint.Align.LEFT);
        }
        mXAxisRenderer.renderAxisLabels(canvas, d);
    }
}
