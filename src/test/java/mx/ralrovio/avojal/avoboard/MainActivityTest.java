/*
 * Robolectric tests of MainActivity, whose view pager holds three sections of cards loaded from
 * the test API. Every test starts signed in on ApiDePrueba.DATOS. The tarjetas helper selects a
 * section and waits until its RecyclerView shows cards. The tests check the card texts and
 * colours, the intent each card sends to DetallesActivity, that failed answers arriving after the
 * screen is closed cause no harm, and that a token replaced by a newer sign-in sends the user back
 * to login.
 */
package mx.ralrovio.avojal.avoboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainActivityTest {

    /**
     * A session is stored before each test, so MainActivity opens directly. Tests that change the
     * data store a session again after reloading.
     */
    @Before
    public void datos() throws Exception {
        ApiDePrueba.cargar(ApiDePrueba.DATOS);
        ApiDePrueba.iniciarSesion(RuntimeEnvironment.getApplication());
    }

    /** The cards of a section once they have loaded. */
    private static RecyclerView tarjetas(MainActivity main, int seccion) throws Exception {
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        pager.setCurrentItem(seccion);
        // The fragment is fetched through the adapter's getItem both inside the wait and after it.
        // The wait ends once the fragment's view has at least one card.
        ApiDePrueba.esperar(() -> {
            Fragment f = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(seccion);
            return f.getView() != null && ((RecyclerView) f.getView()).getChildCount() > 0;
        });
        Fragment f = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(seccion);
        return (RecyclerView) f.getView();
    }

    @Test
    public void lasTarjetasMuestranLosValoresDelServidor() throws Exception {
        MainActivity main = ApiDePrueba.abrirMain();

        RecyclerView cosecha = tarjetas(main, 0);
        // Texts come in value/label pairs. +1,140 is the season total 1,240 minus the past
        // season's 100.
        assertEquals(Arrays.asList(
                "1,240", "Toneladas en la temporada actual", "+1,140", "Respecto a la temporada pasada",
                "40", "Toneladas cosechadas esta semana",
                "1,240", "Toneladas acumuladas en la temporada",
                "1,240", "Toneladas en la temporada", "-299", "Toneladas debajo de lo estimado",
                "40", "Toneladas cosechadas hoy", "2", "Municipios en total"), ApiDePrueba.textos(cosecha));
        // Card 3 is the estimate card. Its negative secondary value takes R.color.negativo and its
        // icon shows, while card 2, which has no secondary value, hides its icon.
        View estimado = cosecha.getChildAt(3);
        assertEquals(main.getResources().getColor(R.color.negativo),
                ((TextView) estimado.findViewById(R.id.textview_valor_secundario)).getCurrentTextColor());
        assertEquals(View.VISIBLE, estimado.findViewById(R.id.imageview_icono).getVisibility());
        assertEquals(View.GONE, cosecha.getChildAt(2).findViewById(R.id.imageview_icono).getVisibility());

        // The four scheduled cuts are 3 + 1.
        assertEquals(Arrays.asList("4", "Cortes programados hoy", "2", "Municipios en total"),
                ApiDePrueba.textos(tarjetas(main, 1)));
        // 180 is 160 + 20 shipped. +100 is 180 minus the past 50 + 30, and -70 is 180 minus the
        // estimate 200 + 50.
        assertEquals(Arrays.asList(
                "80", "Toneladas enviadas esta semana", "Semana 2", "",
                "80", "Toneladas enviadas hoy", "2", "Países de destino",
                "180", "Toneladas enviadas en la temporada", "+100", "Respecto a la temporada pasada",
                "180", "Toneladas en la temporada", "-70", "Toneladas debajo de lo estimado"),
                ApiDePrueba.textos(tarjetas(main, 2)));
    }

    @Test
    public void cadaTarjetaAbreSusDetallesConSuPantallaYSuTitulo() throws Exception {
        MainActivity main = ApiDePrueba.abrirMain();
        List<String> esperado = Arrays.asList(
                "cosecha_actual_vs_pasada ActualVsPasadaCosechadoFragment Temporada actual vs pasada",
                "cosecha_semanal SemanalFragment Cosecha semanal",
                "cosecha_acumulada AcumuladaFragment Cosecha acumulada",
                "cosecha_estimado_cosechado EstimadoCosechadoFragment Estimado vs cosechado",
                "cosecha_tiempo_real TiempoRealFragment Cosecha en tiempo real",
                "cortes_programados_dia ProgramadosDiaFragment Cortes programados del día",
                "envios_semanales SemanalesFragment Envíos semanales",
                "envios_tiempo_real TiempoRealFragment Envíos en tiempo real",
                "envios_actual_vs_pasada ActualVsPasadosFragment Envíos actual vs pasada",
                "envios_enviado_vs_estimado EstimadoVsEnviadoFragment Envíos estimado vs enviado");
        // n counts cards across all three sections and indexes esperado, so the card order must
        // match the list.
        int n = 0;
        for (int seccion = 0; seccion < 3; seccion++) {
            RecyclerView lista = tarjetas(main, seccion);
            for (int i = 0; i < lista.getChildCount(); i++) {
                lista.getChildAt(i).performClick();
                // Each click should start an intent carrying 2 seasons, 4 weeks, 2 municipalities
                // and 2 countries. The test then opens DetallesActivity with that intent itself.
                Intent intent = shadowOf(main).getNextStartedActivity();
                assertEquals(2, intent.getParcelableArrayListExtra("mx.ralrovio.avojal.avoboard.EXTRA_TEMPORADAS").size());
                assertEquals(4, intent.getParcelableArrayListExtra("mx.ralrovio.avojal.avoboard.EXTRA_SEMANAS").size());
                assertEquals(2, intent.getParcelableArrayListExtra("mx.ralrovio.avojal.avoboard.EXTRA_MUNICIPIOS").size());
                assertEquals(2, intent.getParcelableArrayListExtra("mx.ralrovio.avojal.avoboard.EXTRA_PAISES").size());
                DetallesActivity detalles = Robolectric.buildActivity(DetallesActivity.class, intent).setup().get();
                // The condition is always true, so this waits only for the screen's load.
                ApiDePrueba.esperarCarga(detalles, () -> true);
                Fragment pantalla = detalles.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                // Compares the card id, the fragment class shown and the action bar title against
                // esperado in order.
                assertEquals(esperado.get(n++), intent.getStringExtra("mx.ralrovio.avojal.avoboard.TARJETA_ID") + " "
                        + pantalla.getClass().getSimpleName() + " " + detalles.getSupportActionBar().getTitle());
            }
        }
        // Confirms that all ten cards were found and opened.
        assertEquals(10, n);
    }

    @Test
    public void unaRespuestaFallidaQueLlegaConLaPrincipalCerradaNoLaRompe() throws Exception {
        // Cosecha's cards are refused, cortes' fail with a server error in JSON.
        ApiDePrueba.cargar(ApiDePrueba.DATOS + "falla;MtdInformacionCosecha;Sin datos\n"
                + "falla;MtdInformacionCortes;{\"Message\":\"Error\"};500\n");
        ApiDePrueba.iniciarSesion(RuntimeEnvironment.getApplication());
        // Passes as long as closing the screen before the failed answers arrive throws nothing.
        ApiDePrueba.cerrarAntesDeResponder(() -> Robolectric.buildActivity(MainActivity.class).setup());
    }

    @Test
    public void unaSesionIniciadaEnOtroLadoRegresaAlLoginDesdeLaPrincipalYDesdeUnDetalle() throws Exception {
        // Signing in again through the test API, outside the app, makes the app's stored token go
        // unrecognised.
        ApiDePrueba.login("ana@avojal.mx", "aguacate");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The general data and the cards of two sections are each answered "token no encontrado".
        ApiDePrueba.esperar(() -> ShadowToast.shownToastCount() == 3);
        // Three answers yield three toasts and three LoginActivity starts. The stored user id is
        // then cleared to -1.
        for (int i = 0; i < 3; i++)
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Tu sesión se ha iniciado en otro dispositivo", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, Preferencias.getIdCatUsuarios(main));

        DetallesActivity detalles = ApiDePrueba.abrirDetalle("envios_tiempo_real");
        // A newer sign-in again invalidates the detail screen's token, so its refresh must also
        // lead back to login and clear the stored id.
        ApiDePrueba.login("ana@avojal.mx", "aguacate");
        detalles.onRefresh();
        ApiDePrueba.esperar(() -> shadowOf(detalles).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(detalles).getNextStartedActivity().getComponent().getClassName());
        assertEquals(-1, Preferencias.getIdCatUsuarios(detalles));
    }
}
