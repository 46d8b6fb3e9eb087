/*
 * Robolectric tests of the registration page of LoginActivity, driven through its form fields and
 * button against the data that ApiDePrueba is loaded with. Before each test the data set is
 * loaded, the activity is built and its pager is turned to item 1. Each test then calls registrar
 * to fill the form and click. The tests check the errors set on fields, the pager item that is
 * shown afterwards, and what ApiDePrueba.login answers for the new account.
 */
package mx.ralrovio.avojal.avoboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RegistroFragmentTest {
    /**
     * The controller is kept, and not only its activity, because the last test returns it from the
     * lambda it passes to cerrarAntesDeResponder.
     */
    private ActivityController<LoginActivity> login;
    private LoginActivity a;

    @Before
    public void abrirRegistro() throws Exception {
        ApiDePrueba.cargar(ApiDePrueba.DATOS);
        login = Robolectric.buildActivity(LoginActivity.class).setup();
        a = login.get();
        // The pager is turned to item 1 only after this condition on btnRegistrar holds. All tests
        // expect the form to be on that item.
        ApiDePrueba.esperar(() -> a.findViewById(R.id.btnRegistrar) != null);
        ((ViewPager) a.findViewById(R.id.login_view_pager)).setCurrentItem(1);
    }

    private EditText campo(int id) {
        return a.findViewById(id);
    }

    /**
     * Every field is set on each call, and txtPaterno is always "Pérez", so a second call in the
     * same test overwrites all values from the first.
     */
    private void registrar(String nombre, String correo, String pass, String confirmacion) {
        campo(R.id.txtNombre).setText(nombre);
        campo(R.id.txtPaterno).setText("Pérez");
        campo(R.id.txtCorreo).setText(correo);
        campo(R.id.txtPass).setText(pass);
        campo(R.id.txtPassConfirm).setText(confirmacion);
        a.findViewById(R.id.btnRegistrar).performClick();
    }

    @Test
    public void unRegistroExitosoVuelveAlLoginConElMensajeYLosCamposVacios() throws Exception {
        // A success moves the pager back to item 0, shows cuenta_registrada_autorizar_junta
        // somewhere in the window, and empties txtCorreo. Logging in with the new account then
        // answers "usuario no autorizado".
        registrar("Marta", "marta@avojal.mx", "clave", "clave");
        ApiDePrueba.esperar(() -> ((ViewPager) a.findViewById(R.id.login_view_pager)).getCurrentItem() == 0);

        assertTrue(ApiDePrueba.textos(a.getWindow().getDecorView()).contains(a.getString(R.string.cuenta_registrada_autorizar_junta)));
        assertEquals("", campo(R.id.txtCorreo).getText().toString());
        assertTrue(ApiDePrueba.login("marta@avojal.mx", "clave").contains("usuario no autorizado"));
    }

    @Test
    public void elFormularioSeRevisaAntesDeEnviarse() {
        // No condition is awaited here, so these errors are set as soon as the button is clicked:
        // blank name and passwords, and a correo without "@".
        registrar("", "sin-arroba", "", "");
        assertEquals(a.getString(R.string.enter_name), campo(R.id.txtNombre).getError());
        assertEquals(a.getString(R.string.invalid_email), campo(R.id.txtCorreo).getError());
        assertEquals(a.getString(R.string.enter_pass), campo(R.id.txtPass).getError());
        assertEquals(a.getString(R.string.reenter_pass), campo(R.id.txtPassConfirm).getError());

        // An empty correo gets enter_email rather than invalid_email. Two different passwords mark
        // both password fields, and the pager stays on item 1.
        registrar("Marta", "", "una", "otra");
        assertEquals(a.getString(R.string.enter_email), campo(R.id.txtCorreo).getError());
        assertEquals(a.getString(R.string.pass_dont_match), campo(R.id.txtPass).getError());
        assertEquals(a.getString(R.string.pass_dont_match), campo(R.id.txtPassConfirm).getError());
        assertEquals(1, ((ViewPager) a.findViewById(R.id.login_view_pager)).getCurrentItem());
    }

    @Test
    public void unCorreoYaRegistradoSeMarcaEnElCampo() throws Exception {
        registrar("Ana", "ana@avojal.mx", "clave", "clave");
        // Unlike the form checks, this error only appears after waiting on a condition. It comes
        // from the answer to the request, not from the click itself.
        ApiDePrueba.esperar(() -> campo(R.id.txtCorreo).getError() != null);

        assertEquals(a.getString(R.string.taken_email), campo(R.id.txtCorreo).getError());
        assertEquals(1, ((ViewPager) a.findViewById(R.id.login_view_pager)).getCurrentItem());

        // The same answer once the screen is closed.
        ApiDePrueba.cerrarAntesDeResponder(() -> {
            // The lambda repeats the same registration and returns the controller built in
            // abrirRegistro, not the activity a.
            registrar("Ana", "ana@avojal.mx", "clave", "clave");
            return login;
        });
    }
}
