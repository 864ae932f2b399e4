// Stand-in for the app's chart library (plain renderer, not the real library).
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** Maps values to pixels in the content rectangle; an empty range maps to the center. */
public class Transformer {

    private final ViewPortHandler mViewPortHandler;
    private float mXMin;
    private float mXMax;
    private float mYMin;
    private float mYMax;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /** Sets the value ranges that span the content width and height. */
    public void prepare(float xMin, float xMax, float yMin, float yMax) {
        mXMin = xMin;
        mXMax = xMax;
        mYMin = yMin;
        mYMax = yMax;
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    public float getPixelX(float x) {
        RectF r = mViewPortHandler.getContentRect();
        return mXMax == mXMin ? r.centerX() : r.left + (x - mXMin) / (mXMax - mXMin) * r.width();
    }

    public float getPixelY(float y) {
        RectF r = mViewPortHandler.getContentRect();
        return mYMax == mYMin ? r.centerY() : r.bottom - (y - mYMin) / (mYMax - mYMin) * r.height();
    }
}
