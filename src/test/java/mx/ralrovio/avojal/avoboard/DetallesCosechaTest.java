/*
 * Robolectric tests of the harvest detail screens, run against the data in ApiDePrueba.DATOS. Each
 * test opens DetallesActivity for one card id, waits until the table holds the expected header and
 * cells, and reads the chart back as "x:y" strings. It then changes the season spinner or closes a
 * municipality chip and checks that the table and chart follow. Chart references are taken before
 * the change and read again after it, so these assertions also require the same chart view to be
 * refilled.
 */
package mx.ralrovio.avojal.avoboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The h2000dp qualifier runs every test in the class on a screen 2000dp high.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DetallesCosechaTest {

    /**
     * Reloads the shared data before every test so that each test starts from the same server
     * answers.
     */
    @Before
    public void datos() throws Exception {
        ApiDePrueba.cargar(ApiDePrueba.DATOS);
    }

    /**
     * Picks the second entry of the season spinner; callers expect the previous season's figures
     * to follow.
     */
    private static void elegirTemporadaPasada(DetallesActivity d) {
        ((Spinner) d.findViewById(R.id.spinner_temporada)).setSelection(1);
    }

    /**
     * Clicks the close icon of every chip whose text equals nombre. With no match nothing is
     * clicked, and only the next table wait will fail.
     */
    private static void cerrarChip(DetallesActivity d, String nombre) {
        ChipGroup chips = d.findViewById(R.id.chipgroup_municipios);
        for (int i = 0; i < chips.getChildCount(); i++)
            if (((Chip) chips.getChildAt(i)).getText().toString().equals(nombre))
                ((Chip) chips.getChildAt(i)).performCloseIconClick();
    }

    @Test
    public void semanalMuestraLasToneladasDeCadaSemanaYElSpinnerCambiaDeTemporada() throws Exception {
        // Week 1 appears as "1,201" in this table, while the chart entry below keeps the raw
        // 1200.5, so this column shows rounded tonnes.
        DetallesActivity d = ApiDePrueba.abrirDetalle("cosecha_semanal");
        ApiDePrueba.esperarTabla(d, "#", "Semana", "Toneladas cosechadas",
                "1", "Semana 1", "1,201", "2", "Semana 2", "40", "3", "Semana 3", "0");
        LineChart grafica = d.findViewById(R.id.lineChart);
        // The x values here are week numbers starting at 1, with one entry per table row.
        assertEquals(Arrays.asList("1.0:1200.5", "2.0:40.0", "3.0:0.0"), ApiDePrueba.entradas(grafica.getData().getDataSetByIndex(0)));

        // The same grafica object is read after the change, so the chart must be refilled in place
        // and not replaced.
        elegirTemporadaPasada(d);
        ApiDePrueba.esperarTabla(d, "#", "Semana", "Toneladas cosechadas", "1", "Semana A", "100");
        assertEquals(Arrays.asList("1.0:100.0"), ApiDePrueba.entradas(grafica.getData().getDataSetByIndex(0)));
    }

    @Test
    public void acumuladaSumaLasSemanasYElSpinnerCambiaDeTemporada() throws Exception {
        DetallesActivity d = ApiDePrueba.abrirDetalle("cosecha_acumulada");
        // Acumulado is a running sum: 1200.5, then 1200.5 + 40 = 1240.5, then 1240.5 + 0 = 1240.5.
        ApiDePrueba.esperarTabla(d, "#", "Semana", "Toneladas cosechadas", "Acumulado",
                "1", "Semana 1", "1,200.5", "1,200.5", "2", "Semana 2", "40", "1,240.5", "3", "Semana 3", "0", "1,240.5");
        LineChart grafica = d.findViewById(R.id.lineChart);
        // Unlike the weekly chart, the cumulative chart's x values start at 0.
        assertEquals(Arrays.asList("0.0:1200.5", "1.0:1240.5", "2.0:1240.5"), ApiDePrueba.entradas(grafica.getData().getDataSetByIndex(0)));

        elegirTemporadaPasada(d);
        ApiDePrueba.esperarTabla(d, "#", "Semana", "Toneladas cosechadas", "Acumulado", "1", "Semana A", "100", "100");
    }

    @Test
    public void tiempoRealMuestraElDiaYCerrarUnChipQuitaSuRebanadaSuFilaYActualizaElTotal() throws Exception {
        DetallesActivity d = ApiDePrueba.abrirDetalle("cosecha_tiempo_real");
        ApiDePrueba.esperarTabla(d, "Municipio", "Toneladas", "Uruapan", "30", "Tancítaro", "10");
        PieChart pay = d.findViewById(R.id.pieChart);
        // All slices have x 0.0. The center total is 30 + 10 = 40.0, and the drawn percentages are
        // 30/40 = 75% and 10/40 = 25%.
        assertEquals(Arrays.asList("0.0:30.0", "0.0:10.0"), ApiDePrueba.entradas(pay.getData().getDataSetByIndex(0)));
        assertEquals("40.0 toneladas", pay.getCenterText().toString());
        assertEquals(Arrays.asList("75%", "25%"), ApiDePrueba.dibujado(pay));
        // The chips are listed Tancítaro before Uruapan, which is not the table's order.
        assertEquals(Arrays.asList("Tancítaro", "Uruapan"), ApiDePrueba.textos(d.findViewById(R.id.chipgroup_municipios)));

        // Closing one chip must remove its row, its slice and its chip, and bring the center total
        // down to 30.0.
        cerrarChip(d, "Tancítaro");
        ApiDePrueba.esperarTabla(d, "Municipio", "Toneladas", "Uruapan", "30");
        assertEquals(Arrays.asList("0.0:30.0"), ApiDePrueba.entradas(pay.getData().getDataSetByIndex(0)));
        assertEquals("30.0 toneladas", pay.getCenterText().toString());
        assertEquals(Arrays.asList("Uruapan"), ApiDePrueba.textos(d.findViewById(R.id.chipgroup_municipios)));
    }

    @Test
    public void actualVsPasadaAgrupaLasBarrasPorMunicipioConSusEtiquetasYElSpinnerCambiaDeTemporada() throws Exception {
        DetallesActivity d = ApiDePrueba.abrirDetalle("cosecha_actual_vs_pasada");
        ApiDePrueba.esperarTabla(d, "Municipio", "Toneladas Temporada actual", "Toneladas Temporada pasada",
                "Uruapan", "1,230.5", "100", "Tancítaro", "10", "0");
        BarChart barras = d.findViewById(R.id.barChart);
        // Bars are grouped per municipality index: the current season sits at index + 0.3 (data
        // set 0) and the past season at index + 0.7 (data set 1).
        assertEquals(Arrays.asList("0.3:1230.5", "1.3:10.0"), ApiDePrueba.entradas(barras.getData().getDataSetByIndex(0)));
        assertEquals(Arrays.asList("0.7:100.0", "1.7:0.0"), ApiDePrueba.entradas(barras.getData().getDataSetByIndex(1)));
        // The drawn labels are one per group, in table order.
        assertEquals(Arrays.asList("Uruapan", "Tancítaro"), ApiDePrueba.dibujado(barras));

        elegirTemporadaPasada(d);
        // With the past season selected, the headers shift to that season and the season before
        // it, which has no data and so shows 0.
        ApiDePrueba.esperarTabla(d, "Municipio", "Toneladas Temporada pasada", "Temporada pasada",
                "Uruapan", "100", "0", "Tancítaro", "0", "0");
    }

    @Test
    public void estimadoVsCosechadoPoneBarrasYPuntosYCerrarUnChipLosQuita() throws Exception {
        DetallesActivity d = ApiDePrueba.abrirDetalle("cosecha_estimado_cosechado");
        ApiDePrueba.esperarTabla(d, "Municipio", "Estimado", "Cosechado", "Uruapan", "1,500", "1,230.5", "Tancítaro", "40", "10");
        CombinedChart grafica = d.findViewById(R.id.combinedChart);
        // Data set 0 holds the harvested tonnes and data set 1 the estimate, each at the
        // municipality's index.
        assertEquals(Arrays.asList("0.0:1230.5", "1.0:10.0"), ApiDePrueba.entradas(grafica.getData().getDataSetByIndex(0)));
        assertEquals(Arrays.asList("0.0:1500.0", "1.0:40.0"), ApiDePrueba.entradas(grafica.getData().getDataSetByIndex(1)));

        cerrarChip(d, "Uruapan");
        ApiDePrueba.esperarTabla(d, "Municipio", "Estimado", "Cosechado", "Tancítaro", "40", "10");
        // The remaining entries keep x 1.0, so closing a chip does not renumber the other
        // municipalities.
        assertEquals(Arrays.asList("1.0:10.0"), ApiDePrueba.entradas(grafica.getData().getDataSetByIndex(0)));
        assertEquals(Arrays.asList("1.0:40.0"), ApiDePrueba.entradas(grafica.getData().getDataSetByIndex(1)));
        List<String> etiquetas = ApiDePrueba.dibujado(grafica);
        // The label list is the failure message, so a mismatch shows exactly what was drawn.
        assertTrue(etiquetas.toString(), etiquetas.contains("Tancítaro") && !etiquetas.contains("Uruapan"));

        elegirTemporadaPasada(d);
        // The closed Uruapan chip stays closed after the season change, and Tancítaro shows 0 for
        // both columns in the past season.
        ApiDePrueba.esperarTabla(d, "Municipio", "Estimado", "Cosechado", "Tancítaro", "0", "0");
    }
}
