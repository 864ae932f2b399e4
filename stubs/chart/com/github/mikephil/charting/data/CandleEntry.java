// Stand-in for the app's chart library (plain renderer, not the real library).
package com.github.mikephil.charting.data;

/** A candle point; y is the middle of high and low, and only the high is kept besides. */
public class CandleEntry extends Entry {

    private final float mHigh;

    public CandleEntry(float x, float high, float low, float open, float close) {
        super(x, (high + low) / 2f);
        mHigh = high;
    }

    public float getHigh() {
        return mHigh;
    }
}
