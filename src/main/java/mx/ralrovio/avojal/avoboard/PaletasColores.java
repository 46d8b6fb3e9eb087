package mx.ralrovio.avojal.avoboard;

import android.graphics.Color;

/**
 * Colour palettes for the charts.
 */
public abstract class PaletasColores {
    /** Pie slices, distinct enough to tell neighbouring slices apart. */
    public static final int[] GRAFICA_PAY = {
            Color.rgb(46, 125, 50),
            Color.rgb(255, 143, 0),
            Color.rgb(21, 101, 192),
            Color.rgb(198, 40, 40),
            Color.rgb(106, 27, 154),
            Color.rgb(0, 131, 143),
            Color.rgb(249, 168, 37),
            Color.rgb(93, 64, 55),
            Color.rgb(173, 20, 87),
            Color.rgb(84, 110, 122)
    };
}
