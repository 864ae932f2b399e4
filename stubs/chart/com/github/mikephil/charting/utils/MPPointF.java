// Stand-in for the app's chart library (plain renderer, not the real library).
package com.github.mikephil.charting.utils;

/** A mutable point of two floats. */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
