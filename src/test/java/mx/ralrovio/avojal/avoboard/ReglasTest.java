/*
 * Robolectric tests of two display rules. The first is how CustomValueFormatter turns an x value
 * into a category label wrapped over two lines of a given width. The second is which text colours
 * ItemTablaAdapter gives the Diferencia and Tendencia cells of a table data row.
 */
package mx.ralrovio.avojal.avoboard;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mx.ralrovio.avojal.avoboard.adapters.CustomValueFormatter;
import mx.ralrovio.avojal.avoboard.adapters.ItemTablaAdapter;
import mx.ralrovio.avojal.avoboard.modelos.ItemTabla;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReglasTest {

    @Test
    public void lasEtiquetasLargasSeCortanEnDosLineas() {
        CustomValueFormatter f = new CustomValueFormatter(10, Arrays.asList(
                "Uruapan", "Estados Unidos", "Parangaricutiro", "Ario de Rosales y Zacapu"));
        // 0.7f gives label 0, "Uruapan", so the x value is cut down to an index rather than
        // rounded. -1 and 4, one past the last of four labels, both give empty text.
        assertEquals("Uruapan", f.getFormattedValue(0.7f));
        assertEquals("", f.getFormattedValue(-1f));
        assertEquals("", f.getFormattedValue(4f));
        // Words fill a line of width 10, each followed by a space. One word over 10 characters is
        // split after its tenth with a hyphen. For "Ario de Rosales y Zacapu", adding "Rosales" to
        // "Ario de " would pass 10, so it starts the second line, and that line ends in an
        // ellipsis.
        assertEquals("Estados \nUnidos ", f.getFormattedValue(1f));
        assertEquals("Parangaric-\nutiro ", f.getFormattedValue(2f));
        assertEquals("Ario de \nRosales y Za\u2026", f.getFormattedValue(3f));
        // A first word longer than both lines takes the second one whole; the next word is left out.
        assertEquals("Parangaric-\nutirimícuaro \u2026",
                new CustomValueFormatter(10, Arrays.asList("Parangaricutirimícuaro Norte")).getFormattedValue(0f));
    }

    /** The text colours of a data row's Diferencia and Tendencia cells. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static int[] colores(String diferencia, String tendencia) {
        // A header row plus one data row of 5 columns. Row 1 is bound and its cells are read by
        // tags 3 and 4, the column indexes of Diferencia and Tendencia.
        ItemTablaAdapter tabla = new ItemTablaAdapter(Arrays.asList(
                new ItemTabla(new String[]{"País", "Actual", "Pasada", "Diferencia", "Tendencia"}),
                new ItemTabla(new String[]{"Japón", "1", "1", diferencia, tendencia})), 5);
        // The view type comes from row 1, so the data-row layout is built, not the header's. The
        // FrameLayout only serves as the parent.
        RecyclerView.ViewHolder fila = tabla.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), tabla.getItemViewType(1));
        ((RecyclerView.Adapter) tabla).bindViewHolder(fila, 1);
        return new int[]{((TextView) fila.itemView.findViewWithTag(3)).getCurrentTextColor(),
                ((TextView) fila.itemView.findViewWithTag(4)).getCurrentTextColor()};
    }

    @Test
    public void laDiferenciaSeColoreaPorSuSigno() {
        // "1,250" colours both cells green and "-1,250" both red. "0" gives red for the difference
        // but black for the "—" trend cell.
        int verde = Color.rgb(84, 192, 16), rojo = Color.rgb(213, 0, 0);
        assertEquals(Arrays.toString(new int[]{verde, verde}), Arrays.toString(colores("1,250", "\u25b2")));
        assertEquals(Arrays.toString(new int[]{rojo, rojo}), Arrays.toString(colores("-1,250", "\u25bc")));
        assertEquals(Arrays.toString(new int[]{rojo, Color.BLACK}), Arrays.toString(colores("0", "\u2014")));
    }
}
