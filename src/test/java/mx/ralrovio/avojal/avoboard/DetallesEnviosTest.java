/*
 * Robolectric tests of the shipment and scheduled-cuts detail screens, run against
 * ApiDePrueba.DATOS. Each test opens DetallesActivity for one card id, waits for the table, then
 * checks chart entries as "x:y" strings, pie center text, drawn labels or cell colours. Other
 * inputs are then exercised: the date dialog, the week and season spinners, closing a country
 * chip, and a refresh after reloading the data. ApiDePrueba.enviadas is read as a request counter,
 * so one test can check how many requests a selection sends.
 */
package mx.ralrovio.avojal.avoboard;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import mx.ralrovio.avojal.avoboard.modelos.Semana;
import mx.ralrovio.avojal.avoboard.modelos.Temporada;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DetallesEnviosTest {

    @Before
    public void datos() throws Exception {
        ApiDePrueba.cargar(ApiDePrueba.DATOS);
    }

    @Test
    public void cortesProgramadosMuestraElDiaYElCalendarioCambiaLaFecha() throws Exception {
        DetallesActivity d = ApiDePrueba.abrirDetalle("cortes_programados_dia");
        // Cuts are counts, so the center reads "4 cortes" (3 + 1) with no decimals.
        ApiDePrueba.esperarTabla(d, "Municipio", "Cortes", "Uruapan", "3", "Tancítaro", "1");
        PieChart pay = d.findViewById(R.id.pieChart);
        assertEquals(Arrays.asList("0.0:3.0", "0.0:1.0"), ApiDePrueba.entradas(pay.getData().getDataSetByIndex(0)));
        assertEquals("4 cortes", pay.getCenterText().toString());

        // Tapping the date opens a DatePickerDialog. The test sets it to tomorrow by the device
        // calendar and confirms with the positive button.
        d.findViewById(R.id.textview_fecha).performClick();
        DatePickerDialog calendario = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar manana = Calendar.getInstance();
        manana.add(Calendar.DAY_OF_MONTH, 1);
        calendario.updateDate(manana.get(Calendar.YEAR), manana.get(Calendar.MONTH), manana.get(Calendar.DAY_OF_MONTH));
        calendario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ApiDePrueba.esperarTabla(d, "Municipio", "Cortes", "Uruapan", "0", "Tancítaro", "5");
        // Uruapan keeps its 0 row in the table but gets no slice, so the pie holds only the 5.
        assertEquals(Arrays.asList("0.0:5.0"), ApiDePrueba.entradas(pay.getData().getDataSetByIndex(0)));
        assertEquals("5 cortes", pay.getCenterText().toString());
    }

    @Test
    public void enviosSemanalesMuestraLaSemanaYElSpinnerDeSemanasLaCambia() throws Exception {
        // The next season heads the season spinner; the answer moves both spinners to this week.
        ApiDePrueba.cargar(ApiDePrueba.DATOS + "temporada;3;Temporada próxima;hoy+30;hoy+200\n");
        // The added season starts 30 days from today and ends 200 days from today.
        DetallesActivity d = ApiDePrueba.abrirDetalle("envios_semanales");
        // Counter snapshot taken after opening; later asserts compare against it, expecting no
        // change after the initial answer and exactly one more after a week is picked by hand.
        int enviadas = ApiDePrueba.enviadas.get();
        ApiDePrueba.esperarTabla(d, "País", "Toneladas enviadas", "Estados Unidos", "60", "Canadá", "20");
        // The selections the answer made send no request of their own.
        assertEquals(enviadas, ApiDePrueba.enviadas.get());
        // Although the next season heads the list, the selected season is the current one.
        assertEquals("Temporada actual", ((Temporada) ((Spinner) d.findViewById(R.id.spinner_temporada)).getSelectedItem()).getDescripcion());
        PieChart pay = d.findViewById(R.id.pieChart);
        assertEquals("80 toneladas enviadas", pay.getCenterText().toString());

        Spinner semanas = d.findViewById(R.id.spinner_semana);
        // The week spinner holds four weeks, with Semana 2 selected by the answer.
        assertEquals(4, semanas.getAdapter().getCount());
        assertEquals("Semana 2", ((Semana) semanas.getSelectedItem()).getDescripcion());
        // The week is found by its id, not its position. If no week has id 21 the selection stays
        // put and the next wait fails.
        for (int i = 0; i < semanas.getAdapter().getCount(); i++)
            if (((Semana) semanas.getAdapter().getItem(i)).getId() == 21)
                semanas.setSelection(i);
        ApiDePrueba.esperarTabla(d, "País", "Toneladas enviadas", "Estados Unidos", "100");
        assertEquals(Arrays.asList("0.0:100.0"), ApiDePrueba.entradas(pay.getData().getDataSetByIndex(0)));
        // Picking the week by hand sends exactly one new request.
        assertEquals(enviadas + 1, ApiDePrueba.enviadas.get());
    }

    @Test
    public void enviosTiempoRealMuestraElPorcentajeDeCadaPais() throws Exception {
        DetallesActivity d = ApiDePrueba.abrirDetalle("envios_tiempo_real");
        ApiDePrueba.esperarTabla(d, "País", "Toneladas enviadas", "Estados Unidos", "60", "Canadá", "20");
        PieChart pay = d.findViewById(R.id.pieChart);
        assertEquals(Arrays.asList("0.0:60.0", "0.0:20.0"), ApiDePrueba.entradas(pay.getData().getDataSetByIndex(0)));
        // The percentages are 60/80 = 75% and 20/80 = 25%. The total has no decimals, unlike the
        // harvest pie's "40.0 toneladas".
        assertEquals(Arrays.asList("75%", "25%"), ApiDePrueba.dibujado(pay));
        assertEquals("80 toneladas enviadas", pay.getCenterText().toString());

        // Fractional tonnes are added whole; the total is rounded once.
        ApiDePrueba.cargar(ApiDePrueba.DATOS + "envio;hoy;1;0.6\nenvio;hoy;2;0.6\n");
        // The test signs in again on the activity after reloading, then onRefresh fetches the new
        // data.
        ApiDePrueba.iniciarSesion(d);
        d.onRefresh();
        // Each country gets 0.6 more: 60.6 shows as 61 and 20.6 as 21. The center is 80 + 1.2 =
        // 81.2, shown as 81, not the 82 from adding the rounded rows.
        ApiDePrueba.esperarTabla(d, "País", "Toneladas enviadas", "Estados Unidos", "61", "Canadá", "21");
        assertEquals("81 toneladas enviadas", pay.getCenterText().toString());
    }

    @Test
    public void actualVsPasadaColoreaLaDiferenciaPorSignoYQuitaElPaisDeUnChipCerrado() throws Exception {
        DetallesActivity d = ApiDePrueba.abrirDetalle("envios_actual_vs_pasada");
        ApiDePrueba.esperarTabla(d, "País", "Toneladas Temporada actual", "Toneladas Temporada pasada", "Diferencia", "Tendencia",
                "Estados Unidos", "160", "50", "110", "▲", "Canadá", "20", "30", "-10", "▼");
        ViewGroup tabla = d.findViewById(R.id.recyclerview_tabla);
        // Cells are found by tag, and tags follow header positions: 3 is Diferencia and 4 is
        // Tendencia. Child 0 is the header row, so child 1 is Estados Unidos (+110, green) and
        // child 2 is Canadá (-10, red).
        int verde = Color.rgb(84, 192, 16), rojo = Color.rgb(213, 0, 0);
        assertEquals(verde, ((TextView) tabla.getChildAt(1).findViewWithTag(3)).getCurrentTextColor());
        assertEquals(verde, ((TextView) tabla.getChildAt(1).findViewWithTag(4)).getCurrentTextColor());
        assertEquals(rojo, ((TextView) tabla.getChildAt(2).findViewWithTag(3)).getCurrentTextColor());
        assertEquals(rojo, ((TextView) tabla.getChildAt(2).findViewWithTag(4)).getCurrentTextColor());
        BarChart barras = d.findViewById(R.id.barChart);
        // Current-season bars sit at country index + 0.3, as in the harvest chart.
        assertEquals(Arrays.asList("0.3:160.0", "1.3:20.0"), ApiDePrueba.entradas(barras.getData().getDataSetByIndex(0)));

        ChipGroup chips = d.findViewById(R.id.chipgroup_paises);
        // The chips list Canadá first, so the next line closes Canadá.
        assertEquals(Arrays.asList("Canadá", "Estados Unidos"), ApiDePrueba.textos(chips));
        ((Chip) chips.getChildAt(0)).performCloseIconClick();
        ApiDePrueba.esperarTabla(d, "País", "Toneladas Temporada actual", "Toneladas Temporada pasada", "Diferencia", "Tendencia",
                "Estados Unidos", "160", "50", "110", "▲");
        // With Canadá closed, only Estados Unidos remains: 160 at 0.3 and its past 50 at 0.7.
        assertEquals(Arrays.asList("0.3:160.0"), ApiDePrueba.entradas(barras.getData().getDataSetByIndex(0)));
        assertEquals(Arrays.asList("0.7:50.0"), ApiDePrueba.entradas(barras.getData().getDataSetByIndex(1)));

        ((Spinner) d.findViewById(R.id.spinner_temporada)).setSelection(1);
        // The closed chip stays closed after the season change. The past season has 50 against 0,
        // a difference of 50 with ▲.
        ApiDePrueba.esperarTabla(d, "País", "Toneladas Temporada pasada", "Temporada pasada", "Diferencia", "Tendencia",
                "Estados Unidos", "50", "0", "50", "▲");
    }

    @Test
    public void estimadoVsEnviadoPoneBarrasDeLoEnviadoYPuntosDelEstimado() throws Exception {
        DetallesActivity d = ApiDePrueba.abrirDetalle("envios_enviado_vs_estimado");
        ApiDePrueba.esperarTabla(d, "País", "Estimado", "Enviado", "Estados Unidos", "200", "160", "Canadá", "50", "20");
        CombinedChart grafica = d.findViewById(R.id.combinedChart);
        // Data set 0 holds the shipped bars and data set 1 the estimate points.
        assertEquals(Arrays.asList("0.0:160.0", "1.0:20.0"), ApiDePrueba.entradas(grafica.getData().getDataSetByIndex(0)));
        assertEquals(Arrays.asList("0.0:200.0", "1.0:50.0"), ApiDePrueba.entradas(grafica.getData().getDataSetByIndex(1)));
        // Labels of ten letters or more are split in two lines, drawn one by one.
        assertEquals(Arrays.asList("Estados ", "Unidos ", "Canadá"), ApiDePrueba.dibujado(grafica));

        ((Spinner) d.findViewById(R.id.spinner_temporada)).setSelection(1);
        // In the past season the estimate is 0 while shipments are 50 and 30, the same past
        // figures the actual-vs-past test shows.
        ApiDePrueba.esperarTabla(d, "País", "Estimado", "Enviado", "Estados Unidos", "0", "50", "Canadá", "0", "30");
    }
}
