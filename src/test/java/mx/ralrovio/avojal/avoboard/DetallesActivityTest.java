package mx.ralrovio.avojal.avoboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DetallesActivityTest {
    private static final String[] AMBOS = {"País", "Estimado", "Enviado",
            "Estados Unidos", "200", "160", "Canadá", "50", "20"};

    @Before
    public void datos() throws Exception {
        ApiDePrueba.cargar(ApiDePrueba.DATOS);
    }

    private static DialogFragment abrirSelector(DetallesActivity d) throws Exception {
        d.findViewById(R.id.button_agregar_paises).performClick();
        ApiDePrueba.esperar(() -> d.getSupportFragmentManager().findFragmentByTag("dialog fragment") != null);
        DialogFragment selector = (DialogFragment) d.getSupportFragmentManager().findFragmentByTag("dialog fragment");
        ApiDePrueba.esperar(() -> ((RecyclerView) selector.getView().findViewById(R.id.recyclerview_dialog)).getChildCount() > 0);
        return selector;
    }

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

    @Test
    public void elSelectorFiltraCuentaLosMarcadosYMandaLosElegidosOTodos() throws Exception {
        DetallesActivity d = ApiDePrueba.abrirDetalle("envios_enviado_vs_estimado");
        ApiDePrueba.esperarTabla(d, AMBOS);

        DialogFragment selector = abrirSelector(d);
        assertEquals("2 seleccionados", texto(selector, R.id.textview_selected));
        ((SearchView) selector.getView().findViewById(R.id.searchview_dialog)).setQuery("CAN", false);
        ApiDePrueba.esperar(() -> opciones(selector).size() == 1);
        assertEquals("Canadá", opciones(selector).get(0).getText().toString());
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
        opciones(cancelado).get(0).performClick();
        ((Button) cancelado.getView().findViewById(R.id.button_cancel)).performClick();
        ApiDePrueba.esperar(() -> d.getSupportFragmentManager().findFragmentByTag("dialog fragment") == null);
        ApiDePrueba.esperarTabla(d, AMBOS);
    }

    @Test
    public void unErrorMuestraSuMensajeYRefrescarTraeLosDatosDeVuelta() throws Exception {
        ApiDePrueba.cargar(ApiDePrueba.DATOS + "falla;MtdCosechaSemanal;Servicio en mantenimiento\n");
        DetallesActivity d = ApiDePrueba.abrirDetalle("cosecha_semanal");
        ApiDePrueba.esperar(() -> d.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ErrorFragment);
        Fragment error = d.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ApiDePrueba.esperar(() -> error.getView() != null);
        assertEquals("Servicio en mantenimiento", ((TextView) error.getView()).getText().toString());

        ApiDePrueba.cargar(ApiDePrueba.DATOS);
        ApiDePrueba.iniciarSesion(d);
        d.onRefresh();
        ApiDePrueba.esperarTabla(d, "#", "Semana", "Toneladas cosechadas",
                "1", "Semana 1", "1,201", "2", "Semana 2", "40", "3", "Semana 3", "0");
        assertTrue(d.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SemanalFragment);
    }

    @Test
    public void unaRespuestaVaciaMuestraElMensajeDeVacio() throws Exception {
        ApiDePrueba.cargar(ApiDePrueba.DATOS.replaceAll("envio;hoy;.*\\n", ""));
        DetallesActivity d = ApiDePrueba.abrirDetalle("envios_semanales");
        ApiDePrueba.esperar(() -> ApiDePrueba.textos(d.getWindow().getDecorView()).contains(d.getString(R.string.mensaje_vacio)));
        ApiDePrueba.esperarTabla(d, "País", "Toneladas enviadas");
        assertEquals(0, ((PieChart) d.findViewById(R.id.pieChart)).getData().getDataSetByIndex(0).getEntryCount());
        // The week picker keeps one hidden empty week ahead of the season's three.
        assertEquals(4, ((Spinner) d.findViewById(R.id.spinner_semana)).getAdapter().getCount());
    }
}
