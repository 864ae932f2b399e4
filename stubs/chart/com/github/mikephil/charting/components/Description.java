// Stand-in for the app's chart library (plain renderer, not the real library).
package com.github.mikephil.charting.components;

/** Chart description; never drawn here. */
public class Description extends ComponentBase {
}
