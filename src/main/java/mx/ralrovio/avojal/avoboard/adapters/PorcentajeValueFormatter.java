/*
 * Formats a chart value as a whole percentage, rounding half up: 12.5 becomes "13%".
 */
package mx.ralrovio.avojal.avoboard.adapters;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class PorcentajeValueFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        return Math.round(value) + "%";
    }
}
