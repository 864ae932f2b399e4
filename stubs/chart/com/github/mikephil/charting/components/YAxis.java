// Stand-in for the app's chart library (plain renderer, not the real library).
package com.github.mikephil.charting.components;

/** A y axis. An unset (NaN) minimum or maximum makes the chart use the data range. */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private float mAxisMinimum = Float.NaN;
    private float mAxisMaximum = Float.NaN;

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /** No zero line is drawn, so this is ignored. */
    public void setDrawZeroLine(boolean enabled) {
    }
}
