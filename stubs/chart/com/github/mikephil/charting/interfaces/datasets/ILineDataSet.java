// Stand-in for the app's chart library (plain renderer, not the real library).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/** A line data set as the chart reads it. */
public interface ILineDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    /** Line width in dp. */
    float getLineWidth();
}
