// Stand-in for the app's chart library (plain renderer, not the real library).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws the x labels below the content area, spread evenly from the first to the last x. */
public class XAxisRenderer {

    protected final ViewPortHandler mViewPortHandler;
    protected final XAxis mXAxis;
    protected final Transformer mTrans;
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
    }

    /** Draws each label through drawLabel; density converts the axis' dp text size to px. */
    public void renderAxisLabels(Canvas c, float density) {
        int count = mXAxis.getLabelCount();
        if (!mXAxis.isEnabled()) {
            return;
        }
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize() * density);
        float y = mViewPortHandler.getContentRect().bottom + 2f * density;
        MPPointF anchor = new MPPointF(0.5f, 0f);
        float min = mTrans.getXMin();
        float span = mTrans.getXMax() - min;
        for (int i = 0; i < count; i++) {
            // Double math puts the last label exactly on the last x.
            float value = count > 1 ? (float) (min + (double) span * i / (count - 1)) : min;
            drawLabel(c, mXAxis.getFormattedLabel(value), mTrans.getPixelX(value), y, anchor, 0f);
        }
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor,
            float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }
}
