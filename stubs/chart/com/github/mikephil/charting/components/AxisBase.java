// Stand-in for the app's chart library (plain renderer, not the real library).
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** Settings shared by the x and y axes. Text size is in dp. */
public abstract class AxisBase extends ComponentBase {

    private int mTextColor = Color.BLACK;
    private float mTextSize = 10f;
    private int mAxisLineColor = Color.GRAY;
    private int mLabelCount = 6;
    private IAxisValueFormatter mValueFormatter;

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextSize(float sizeDp) {
        mTextSize = sizeDp;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    /** No grid is drawn, so this is ignored. */
    public void setDrawGridLines(boolean enabled) {
    }

    /** Labels are always spread evenly from the first to the last value, as if forced. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** Label text from the formatter if one is set, otherwise the plain number. */
    public String getFormattedLabel(float value) {
        if (mValueFormatter != null) {
            return mValueFormatter.getFormattedValue(value, this);
        }
        String text = String.valueOf(value);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }
}
