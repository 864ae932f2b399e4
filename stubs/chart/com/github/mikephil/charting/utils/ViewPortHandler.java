// Stand-in for the app's chart library (plain renderer, not the real library).
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** Holds the content rectangle (px) the chart plots into. */
public class ViewPortHandler {

    private final RectF mContentRect = new RectF();

    public RectF getContentRect() {
        return mContentRect;
    }
}
