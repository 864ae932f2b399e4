// Stand-in for the app's chart library (plain renderer, not the real library).
package com.github.mikephil.charting.components;

/** The x axis; its labels are drawn below the content area. */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    /** Labels are always drawn below, the one position there is, so this is ignored. */
    public void setPosition(XAxisPosition position) {
    }
}
