// Stand-in for the app's chart library (plain renderer, not the real library).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns an axis value into label text. */
public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
