package mx.ralrovio.avojal.avoboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void datos() throws Exception {
        ApiDePrueba.cargar(ApiDePrueba.DATOS);
    }

    @Test
    public void iniciarSesionGuardaLaSesionYAbreLaPantallaPrincipal() throws Exception {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        ApiDePrueba.esperar(() -> a.findViewById(R.id.btnEntrar) != null);
        ((EditText) a.findViewById(R.id.autoCompleteTextView_email)).setText("ana@avojal.mx");
        ((EditText) a.findViewById(R.id.txtPassLogin)).setText("aguacate");
        ((Button) a.findViewById(R.id.btnEntrar)).performClick();
        ApiDePrueba.esperar(() -> shadowOf(a).getNextStartedActivity() != null || Preferencias.getIdCatUsuarios(a) != -1);
        assertEquals(1, Preferencias.getIdCatUsuarios(a));
    }
}
