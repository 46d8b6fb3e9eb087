/*
 * Stand-in for MPAndroidChart 3.1.0, which no registry here serves: only the members that the
 * app calls or overrides, written from those callers. See stubs/graficas/README.md.
 */
package com.github.mikephil.charting.components;

/** The chart's description text, which the stand-in does not draw. */
public class Description extends ComponentBase {
}
