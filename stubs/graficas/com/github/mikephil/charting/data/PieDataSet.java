/*
 * Stand-in for MPAndroidChart 3.1.0, which no registry here serves: only the members that the
 * app calls or overrides, written from those callers. See stubs/graficas/README.md.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/** The slices of a pie. The space between slices and the shift of a selected one are not drawn. */
public class PieDataSet extends DataSet<PieEntry> {
    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public void setSliceSpace(float space) {
    }

    public void setSelectionShift(float shift) {
    }
}
