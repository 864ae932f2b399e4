// Stand-in for the app's chart library (plain renderer, not the real library).
package com.github.mikephil.charting.highlight;

/** A selected value. This stand-in never highlights, so it carries nothing. */
public class Highlight {
}
