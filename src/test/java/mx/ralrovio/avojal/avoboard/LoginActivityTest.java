/*
 * Robolectric tests of LoginActivity against the test API loaded from ApiDePrueba.DATOS. Sign-in
 * is exercised through ApiDePrueba.entrar, and the results are checked in started intents, the
 * values stored in Preferencias, field errors and messages found in the window's texts. The tests
 * also cover an answer arriving after the screen is closed, the launch shortcut when a session is
 * already stored, the saved-email suggestions, and moving between the pager's two pages.
 */
package mx.ralrovio.avojal.avoboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void datos() throws Exception {
        ApiDePrueba.cargar(ApiDePrueba.DATOS);
    }

    /**
     * Waits until the sign-in button exists. A stored session keeps it from ever appearing, as the
     * launcher test shows, so use this helper only when signed out.
     */
    private static LoginActivity abrirLogin() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ApiDePrueba.esperar(() -> a.findViewById(R.id.btnEntrar) != null);
        return a;
    }

    /**
     * Polls the texts of the whole window until one equals the given string resource.
     */
    private static void esperarMensaje(LoginActivity a, int mensaje) throws Exception {
        ApiDePrueba.esperar(() -> ApiDePrueba.textos(a.getWindow().getDecorView()).contains(a.getString(mensaje)));
    }

    @Test
    public void iniciarSesionGuardaLaSesionYAbreLaPantallaPrincipal() throws Exception {
        LoginActivity a = abrirLogin();
        ApiDePrueba.entrar(a, "ana@avojal.mx", "aguacate");
        ApiDePrueba.esperar(() -> shadowOf(a).peekNextStartedActivity() != null);

        // A successful sign-in must start MainActivity and store user id 1, a token and the email
        // for autocompletion.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, Preferencias.getIdCatUsuarios(a));
        assertNotNull(Preferencias.getTokenUsuario(a));
        assertTrue(Preferencias.getAutoCompletionEmails(a).contains("ana@avojal.mx"));
    }

    @Test
    public void camposVaciosContrasenaEquivocadaVersionViejaYSinConexionMuestranSuMensaje() throws Exception {
        LoginActivity a = abrirLogin();
        // Empty fields are rejected before any request, so the errors are checked at once without
        // waiting.
        ApiDePrueba.entrar(a, "", "");
        assertEquals(a.getString(R.string.enter_email), ((EditText) a.findViewById(R.id.autoCompleteTextView_email)).getError());
        assertEquals(a.getString(R.string.enter_pass), ((EditText) a.findViewById(R.id.txtPassLogin)).getError());

        ApiDePrueba.entrar(a, "ana@avojal.mx", "otra");
        esperarMensaje(a, R.string.wrong_login);

        // With a version_minima line added to the data, a correct sign-in shows old_version_error.
        ApiDePrueba.cargar(ApiDePrueba.DATOS + "version_minima;6\n");
        ApiDePrueba.entrar(a, "ana@avojal.mx", "aguacate");
        esperarMensaje(a, R.string.old_version_error);

        // A server error whose body is not JSON.
        ApiDePrueba.cargar(ApiDePrueba.DATOS + "falla;MtdLogin;Error interno;500\n");
        ApiDePrueba.entrar(a, "ana@avojal.mx", "aguacate");
        // The message is built from the HTTP status text, because the body cannot be read as JSON.
        ApiDePrueba.esperar(() -> ApiDePrueba.textos(a.getWindow().getDecorView()).contains("Error: Internal Server Error"));

        // With no active network the no_internet message appears, and the stored user id stays -1,
        // so nothing was saved.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ApiDePrueba.entrar(a, "ana@avojal.mx", "aguacate");
        esperarMensaje(a, R.string.no_internet);
        assertEquals(-1, Preferencias.getIdCatUsuarios(a));
    }

    @Test
    public void unaRespuestaQueLlegaConElLoginCerradoNoLoRompe() throws Exception {
        // A sign-in answered with success, then one answered with a server error in JSON.
        for (String datos : new String[]{ApiDePrueba.DATOS, ApiDePrueba.DATOS + "falla;MtdLogin;{\"Message\":\"Error\"};500\n"}) {
            // Each round builds a fresh activity on its own data, so the success answer and the
            // JSON error are both delivered late.
            ApiDePrueba.cargar(datos);
            ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
            ApiDePrueba.esperar(() -> login.get().findViewById(R.id.btnEntrar) != null);
            // The block signs in and hands the controller to the helper, which is expected to
            // close the activity before the answer arrives.
            ApiDePrueba.cerrarAntesDeResponder(() -> {
                ApiDePrueba.entrar(login.get(), "ana@avojal.mx", "aguacate");
                return login;
            });
            // Even after a successful answer, a closed login must not start the main screen.
            assertNull(shadowOf(login.get()).getNextStartedActivity());
        }
    }

    @Test
    public void conUnaSesionGuardadaElLanzadorAbreLaPantallaPrincipal() throws Exception {
        // With a session stored first, the launcher goes straight to MainActivity and never
        // inflates the sign-in form.
        ApiDePrueba.iniciarSesion(RuntimeEnvironment.getApplication());
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();

        Intent siguiente = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        assertNull(a.findViewById(R.id.btnEntrar));
    }

    @Test
    public void unCorreoGuardadoSeOfreceSeEligeYSeQuita() throws Exception {
        // A sign-in stored the email; the session then ended and the email stays.
        Preferencias.setLoginDatos(RuntimeEnvironment.getApplication(), 1, "t", "Ana", "", "", "ana@avojal.mx");
        // clear ends the session; the assertions below rely on the stored email surviving it.
        Preferencias.clear(RuntimeEnvironment.getApplication());
        LoginActivity a = abrirLogin();
        AutoCompleteTextView correo = a.findViewById(R.id.autoCompleteTextView_email);
        EditText pass = a.findViewById(R.id.txtPassLogin);
        // A password is typed first so the test can show that choosing a suggestion clears it.
        pass.setText("escrita");
        ListAdapter correos = correo.getAdapter();
        assertEquals(1, correos.getCount());
        assertEquals("ana@avojal.mx", correos.getItem(0));

        // A suggestion row is built with getView and clicked: it fills the email and empties the
        // password.
        correos.getView(0, null, correo.getRootView().findViewById(android.R.id.content)).performClick();
        assertEquals("ana@avojal.mx", correo.getText().toString());
        assertEquals("", pass.getText().toString());

        // A long click removes the email from Preferencias and from the adapter, leaving no
        // suggestions.
        correos.getView(0, null, correo.getRootView().findViewById(android.R.id.content)).performLongClick();
        assertFalse(Preferencias.getAutoCompletionEmails(a).contains("ana@avojal.mx"));
        assertEquals(0, correo.getAdapter().getCount());
    }

    @Test
    public void losEnlacesYLaTeclaAtrasCambianDePestana() throws Exception {
        LoginActivity a = abrirLogin();
        ViewPager pager = a.findViewById(R.id.login_view_pager);

        // The registration link moves to page 1. Back then returns to page 0 instead of closing.
        a.findViewById(R.id.txtRegistro).performClick();
        assertEquals(1, pager.getCurrentItem());
        a.onBackPressed();
        assertEquals(0, pager.getCurrentItem());

        // Starting from page 1, the login_here link returns to page 0, and the activity must not
        // be finishing.
        pager.setCurrentItem(1);
        ((TextView) a.findViewById(R.id.login_here)).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(a.isFinishing());
    }
}
