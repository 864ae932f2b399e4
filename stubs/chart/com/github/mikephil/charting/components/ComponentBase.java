// Stand-in for the app's chart library (plain renderer, not the real library).
package com.github.mikephil.charting.components;

/** A chart component that can be switched on or off. */
public abstract class ComponentBase {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
