package mx.ralrovio.avojal.avoboard;

import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.Chart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ExploraTest {

    @Before
    public void datos() throws Exception {
        ApiDePrueba.cargar(ApiDePrueba.DATOS);
    }

    @Test
    public void explorar() throws Exception {
        for (String t : new String[]{"cosecha_semanal", "cosecha_acumulada", "cosecha_tiempo_real", "cosecha_actual_vs_pasada", "cosecha_estimado_cosechado", "cortes_programados_dia", "envios_semanales", "envios_tiempo_real", "envios_actual_vs_pasada", "envios_enviado_vs_estimado"}) {
            DetallesActivity d = ApiDePrueba.abrirDetalle(RuntimeEnvironment.getApplication(), t);
            ApiDePrueba.esperar(() -> {
                RecyclerView r = d.findViewById(R.id.recyclerview_tabla);
                return r != null && r.getAdapter() != null;
            });
            Fragment f = d.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            System.out.println("== " + t + " " + f.getClass().getSimpleName() + " " + d.getSupportActionBar().getTitle());
            System.out.println(ApiDePrueba.textos(f.getView()));
        }
    }
}
