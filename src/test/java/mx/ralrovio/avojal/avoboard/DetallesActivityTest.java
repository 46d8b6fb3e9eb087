package mx.ralrovio.avojal.avoboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;

import mx.ralrovio.avojal.avoboard.pantallas.ErrorFragment;
import mx.ralrovio.avojal.avoboard.pantallas.cosecha.SemanalFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The 2000dp height lets the RecyclerView lay out every table row, since tabla reads only views
 * that exist and are shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DetallesActivityTest {
    /**
     * From DATOS: Estados Unidos has an estimate of 200 and 160 sent (60 today plus 100 at hoy-9),
     * and Canadá 50 and 20. The shipments at hoy-390 fall in the past season and stay out.
     */
    private static final String[] AMBOS = {"País", "Estimado", "Enviado",
            "Estados Unidos", "200", "160", "Canadá", "50", "20"};
    /**
     * The card names MainActivity passes on, one for each detail screen.
     */
    private static final String[] TARJETAS = {"cosecha_semanal", "cosecha_acumulada", "cosecha_tiempo_real",
            "cosecha_actual_vs_pasada", "cosecha_estimado_cosechado", "cortes_programados_dia",
            "envios_semanales", "envios_tiempo_real", "envios_actual_vs_pasada", "envios_enviado_vs_estimado"};
    /** The web API call of each card's screen, in the order of TARJETAS. */
    private static final String[] METODOS = {"MtdCosechaSemanal", "MtdCosechaAcumulada", "MtdCosechaTiempoReal",
            "MtdCosechaActualVsPasada", "MtdCosechaEstimadoCosechado", "MtdCortesProgramadosDia",
            "MtdEnviosSemanales", "MtdEnviosTiempoReal", "MtdEnviosActualVsPasada", "MtdEnviosEstimadoVsEnviado"};

    @Before
    public void datos() throws Exception {
        // Reset before each test, so a falla line loaded by an earlier test does not carry over.
        ApiDePrueba.cargar(ApiDePrueba.DATOS);
    }

    /** The picker the screen shows, if any. */
    private static DialogFragment selector(DetallesActivity d) {
        // The picker sits in the screen fragment's child manager under this tag; null while none
        // is shown.
        return (DialogFragment) d.fragment.getChildFragmentManager().findFragmentByTag("dialog fragment");
    }

    private static DialogFragment abrirSelector(DetallesActivity d) throws Exception {
        d.findViewById(R.id.button_agregar_paises).performClick();
        // The first wait is for the picker to attach, the second for its list to lay out rows, so
        // opciones sees them.
        ApiDePrueba.esperar(() -> selector(d) != null);
        DialogFragment selector = selector(d);
        ApiDePrueba.esperar(() -> ((RecyclerView) selector.getView().findViewById(R.id.recyclerview_dialog)).getChildCount() > 0);
        return selector;
    }

    /**
     * Only rows the RecyclerView has laid out, which after a search are just the matches.
     */
    private static List<CheckBox> opciones(DialogFragment selector) {
        RecyclerView lista = selector.getView().findViewById(R.id.recyclerview_dialog);
        List<CheckBox> opciones = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++)
            opciones.add((CheckBox) lista.getChildAt(i));
        return opciones;
    }

    private static String texto(DialogFragment selector, int id) {
        return ((TextView) selector.getView().findViewById(id)).getText().toString();
    }

    /** What a detail screen shows: its texts, and those its chart draws. */
    private static List<String> loQueMuestra(DetallesActivity d) {
        // The texts the charts draw are added too, so a chart that comes back different fails even
        // when the table matches.
        View pantalla = d.fragment.getView();
        List<String> textos = ApiDePrueba.textos(pantalla);
        for (int grafica : new int[]{R.id.lineChart, R.id.pieChart, R.id.barChart, R.id.combinedChart})
            if (pantalla.findViewById(grafica) != null)
                textos.addAll(ApiDePrueba.dibujado(pantalla.findViewById(grafica)));
        return textos;
    }

    @Test
    public void elSelectorFiltraCuentaLosMarcadosYMandaLosElegidosOTodos() throws Exception {
        DetallesActivity d = ApiDePrueba.abrirDetalle("envios_enviado_vs_estimado");
        ApiDePrueba.esperarTabla(d, AMBOS);

        DialogFragment selector = abrirSelector(d);
        // Both countries start selected.
        assertEquals("2 seleccionados", texto(selector, R.id.textview_selected));
        ((SearchView) selector.getView().findViewById(R.id.searchview_dialog)).setQuery("CAN", false);
        ApiDePrueba.esperar(() -> opciones(selector).size() == 1);
        assertEquals("Canadá", opciones(selector).get(0).getText().toString());
        // Unchecking Canadá leaves one selected, so the button reads AGREGAR and the table keeps
        // only Estados Unidos.
        opciones(selector).get(0).performClick();
        assertEquals("1 seleccionado", texto(selector, R.id.textview_selected));
        assertEquals("AGREGAR", texto(selector, R.id.button_add));
        selector.getView().findViewById(R.id.button_add).performClick();
        ApiDePrueba.esperarTabla(d, "País", "Estimado", "Enviado", "Estados Unidos", "200", "160");

        DialogFragment otro = abrirSelector(d);
        assertEquals("1 seleccionado", texto(otro, R.id.textview_selected));
        for (CheckBox opcion : opciones(otro))
            if (opcion.isChecked())
                opcion.performClick();
        assertEquals("0 seleccionados", texto(otro, R.id.textview_selected));
        assertEquals("TODOS", texto(otro, R.id.button_add));
        otro.getView().findViewById(R.id.button_add).performClick();
        ApiDePrueba.esperarTabla(d, AMBOS);

        DialogFragment cancelado = abrirSelector(d);
        // A change followed by Cancel leaves the table as it was.
        opciones(cancelado).get(0).performClick();
        ((Button) cancelado.getView().findViewById(R.id.button_cancel)).performClick();
        ApiDePrueba.esperar(() -> selector(d) == null);
        ApiDePrueba.esperarTabla(d, AMBOS);
    }

    @Test
    public void unErrorMuestraSuMensajeYRefrescarTraeLosDatosDeVuelta() throws Exception {
        // The falla line makes MtdCosechaSemanal answer with this message, which ErrorFragment
        // shows.
        ApiDePrueba.cargar(ApiDePrueba.DATOS + "falla;MtdCosechaSemanal;Servicio en mantenimiento\n");
        DetallesActivity d = ApiDePrueba.abrirDetalle("cosecha_semanal");
        ApiDePrueba.esperar(() -> d.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ErrorFragment);
        Fragment error = d.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ApiDePrueba.esperar(() -> error.getView() != null);
        assertEquals("Servicio en mantenimiento", ((TextView) error.getView()).getText().toString());

        ApiDePrueba.cargar(ApiDePrueba.DATOS);
        // Signs in again because loading new data removed the earlier session.
        ApiDePrueba.iniciarSesion(d);
        d.onRefresh();
        // Semana 1 (hoy-13 to hoy-7) holds the 1200.5 harvested at hoy-10, shown as "1,201".
        // Semana 2 (hoy-6 to hoy) holds 30 + 10 = 40, and Semana 3 has nothing.
        ApiDePrueba.esperarTabla(d, "#", "Semana", "Toneladas cosechadas",
                "1", "Semana 1", "1,201", "2", "Semana 2", "40", "3", "Semana 3", "0");
        assertTrue(d.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SemanalFragment);
    }

    @Test
    public void trasUnErrorRefrescarDevuelveCadaPantallaComoEstaba() throws Exception {
        for (int i = 0; i < TARJETAS.length; i++) {
            ApiDePrueba.cargar(ApiDePrueba.DATOS);
            DetallesActivity d = ApiDePrueba.abrirDetalle(TARJETAS[i]);
            ApiDePrueba.esperarCarga(d, () -> ApiDePrueba.tabla(d).size() > 2);
            // The two screens that keep their season across a refresh show the past one.
            if (i < 2) {
                ((Spinner) d.findViewById(R.id.spinner_temporada)).setSelection(1);
                ApiDePrueba.esperarCarga(d, () -> ApiDePrueba.tabla(d).contains("Semana A"));
            }
            // Snapshot taken before the error, to compare with the screen rebuilt after it.
            List<String> antes = loQueMuestra(d);

            // Only the card's own method fails, which sends this screen to ErrorFragment.
            ApiDePrueba.cargar(ApiDePrueba.DATOS + "falla;" + METODOS[i] + ";Servicio en mantenimiento\n");
            ApiDePrueba.iniciarSesion(d);
            d.onRefresh();
            ApiDePrueba.esperar(() -> d.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ErrorFragment);

            ApiDePrueba.cargar(ApiDePrueba.DATOS);
            ApiDePrueba.iniciarSesion(d);
            // The refresh's requests wait while the screen draws a few frames, as they would on a
            // network, before the data arrives.
            ApiDePrueba.responderDespuesDeDibujar(d::onRefresh);
            ApiDePrueba.esperarCarga(d, () -> d.fragment.getView() != null);
            // The card name as the message tells which screen differs.
            assertEquals(TARJETAS[i], antes, loQueMuestra(d));
        }
    }

    @Test
    public void unaRespuestaQueLlegaConElDetalleCerradoNoLoRompe() throws Exception {
        // A refresh is refused, then fails with a server error, once the user has left the screen.
        for (String falla : new String[]{";Sin datos\n", ";Error;500\n"}) {
            for (int i = 0; i < TARJETAS.length; i++) {
                ApiDePrueba.cargar(ApiDePrueba.DATOS);
                // The controller is kept so the activity can be taken through pause, stop and
                // destroy.
                ActivityController<DetallesActivity> detalle = ApiDePrueba.controlarDetalle(TARJETAS[i]);
                ApiDePrueba.esperarCarga(detalle.get(), () -> true);
                ApiDePrueba.cargar(ApiDePrueba.DATOS + "falla;" + METODOS[i] + falla);
                ApiDePrueba.iniciarSesion(detalle.get());
                // The test passes if nothing throws when the refused or failed answer arrives
                // after destroy.
                ApiDePrueba.cerrarAntesDeResponder(() -> {
                    detalle.get().onRefresh();
                    return detalle;
                });
            }
        }
    }

    @Test
    public void elSelectorAbiertoSeCierraConSuPantallaAlReconstruirse() throws Exception {
        ActivityController<DetallesActivity> detalle = ApiDePrueba.controlarDetalle("envios_enviado_vs_estimado");
        ApiDePrueba.esperarTabla(detalle.get(), AMBOS);
        abrirSelector(detalle.get());
        // Rebuilds the activity while the picker is open.
        detalle.recreate();
        ApiDePrueba.esperarTabla(detalle.get(), AMBOS);
        // The rebuilt activity replaces the screen the picker was opened from, and the picker with it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unaRespuestaVaciaMuestraElMensajeDeVacio() throws Exception {
        // Removes the two shipments dated today, so the week containing today (Semana 2, hoy-6 to
        // hoy) has none; the one at hoy-9 belongs to Semana 1.
        ApiDePrueba.cargar(ApiDePrueba.DATOS.replaceAll("envio;hoy;.*\\n", ""));
        DetallesActivity d = ApiDePrueba.abrirDetalle("envios_semanales");
        ApiDePrueba.esperar(() -> ApiDePrueba.textos(d.getWindow().getDecorView()).contains(d.getString(R.string.mensaje_vacio)));
        ApiDePrueba.esperarTabla(d, "País", "Toneladas enviadas");
        // With no rows the pie's only data set is empty, not missing.
        assertEquals(0, ((PieChart) d.findViewById(R.id.pieChart)).getData().getDataSetByIndex(0).getEntryCount());
        // The week picker keeps one hidden empty week ahead of the season's three.
        assertEquals(4, ((Spinner) d.findViewById(R.id.spinner_semana)).getAdapter().getCount());
    }
}
