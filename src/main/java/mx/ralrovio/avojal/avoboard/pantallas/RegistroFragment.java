/*
 * Collects a new user's two surnames, name, email and a password typed twice, checks them on the
 * device, and sends them to AvoBoardHttpClient.registro. A tap on the register button runs
 * registro, which returns early if the fragment is not attached or there is no connection, then
 * calls validarCampos and, only if every check passes, hacerSolicitud. The host context must
 * implement InteraccionRegistroFragment. It is stored in onAttach, cleared in onDetach, and used
 * to switch to login, to report missing internet and to show snackbars. The JSON response fields
 * exito and mensaje decide between success, a duplicate-email error and a generic error message.
 */
package mx.ralrovio.avojal.avoboard.pantallas;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;

import mx.ralrovio.avojal.avoboard.AvoBoardHttpClient;
import mx.ralrovio.avojal.avoboard.R;
import mx.ralrovio.avojal.avoboard.Utils;

import org.json.JSONObject;

public class RegistroFragment extends Fragment {

    private EditText txtMaterno;
    private EditText txtPaterno;
    private EditText txtNombre;

    private EditText txtCorreo;
    private EditText txtPass;
    private EditText txtPassConfirmar;
    private Button btnRegistro;
    /**
     * Host callbacks, set in onAttach and null after onDetach, which is why the response handlers
     * check it before use.
     */
    private InteraccionRegistroFragment mListener;
    /**
     * Natural height of the inflated layout, measured once in inicializarVistas and returned by
     * getHeight; it stays zero until onCreateView has run.
     */
    private int height;


    public RegistroFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment RegistroFragment.
     */
    public static RegistroFragment newInstance() {
        return new RegistroFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_registro, container, false);

        inicializarVistas(view);

        return view;
    }

    private void inicializarVistas(View view) {

        txtPaterno = view.findViewById(R.id.txtPaterno);
        txtMaterno = view.findViewById(R.id.txtMaterno);
        txtNombre = view.findViewById(R.id.txtNombre);
        txtCorreo = view.findViewById(R.id.txtCorreo);
        txtPass = view.findViewById(R.id.txtPass);
        txtPassConfirmar = view.findViewById(R.id.txtPassConfirm);


        btnRegistro = view.findViewById(R.id.btnRegistrar);

        View ingresar = view.findViewById(R.id.login_here);
        // Uses mListener without a null check, relying on onAttach having stored it before any
        // view exists.
        ingresar.setOnClickListener(v -> mListener.MostrarLogin());

        btnRegistro.setOnClickListener((View v) -> {
            registro();
        });


        //medir la vista para conocer su altura
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // With both specs UNSPECIFIED, the result is the height the layout wants with no parent
        // limit, which can differ from its height once laid out.
        height = view.getMeasuredHeight();
    }

    private void registro() {
        // The click can arrive while the fragment is detaching, and getString and getContext below
        // need an attached fragment.
        if(!isAdded() || getContext() == null)
            return;

        if (!Utils.hayInternet(getContext())) {
            mListener.NotificarInternet();
            return;
        }

        if (validarCampos())
            hacerSolicitud();
    }

    /**
     * Runs every check instead of stopping at the first failure, so all invalid fields show their
     * error together, and returns false if any check failed. The two surname fields are not
     * checked and may be sent empty.
     */
    private boolean validarCampos() {

        boolean valido = true;

        if (txtNombre.getText().toString().isEmpty()) {
            txtNombre.setError(getString(R.string.enter_name));
            valido = false;
        }

        //validar que no esté vacío el correo y cumpla con el patrón
        if (txtCorreo.getText().toString().isEmpty()) {
            txtCorreo.setError(getString(R.string.enter_email));
            valido = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(txtCorreo.getText().toString()).matches()) {
            txtCorreo.setError(getString(R.string.invalid_email));
            valido = false;
        }

        //validar las contraseñas
        final String pass = txtPass.getText().toString();
        final String confirm = txtPassConfirmar.getText().toString();

        if (pass.isEmpty()) {
            txtPass.setError(getString(R.string.enter_pass));
            valido = false;
        }
        if (confirm.isEmpty()) {
            txtPassConfirmar.setError(getString(R.string.reenter_pass));
            valido = false;
        }

        // A mismatch is reported only when both fields are filled, so an empty field keeps its own
        // error. For example, "abc" and "abd" put the mismatch error on both fields.
        if (!pass.isEmpty() && !confirm.isEmpty() && !pass.equals(confirm)) {
            txtPass.setError(getString(R.string.pass_dont_match));
            txtPassConfirmar.setError(getString(R.string.pass_dont_match));
            valido = false;
        }

        return valido;
    }

    /**
     * Contract the host activity must implement; onAttach throws for any other context.
     */
    public interface InteraccionRegistroFragment {
        void MostrarLogin();

        void NotificarInternet();

        //sistema global de notificacion
        void mostrarSnack(final String texto, final int duracion, final boolean mostrarProgreso);

        /**
         * hacerSolicitud shows the returned snackbar itself in onStart and dismisses it in
         * onFinish.
         */
        Snackbar getSnackBar(final String texto, final int duracion, final boolean mostrarProgreso);
    }

    public int getHeight() {
        return height;
    }

    private void hacerSolicitud() {
        // Created before the call so onStart and onFinish work on the same indefinite progress
        // snackbar.
        final Snackbar snackbar = mListener.getSnackBar(getString(R.string.proccesing_request),
                Snackbar.LENGTH_INDEFINITE, true);

        // Values are read when the request is built. The confirmation field is used only for
        // validation and is not sent.
        AvoBoardHttpClient.registro(
                txtPaterno.getText().toString(),
                txtMaterno.getText().toString(),
                txtNombre.getText().toString(),
                txtCorreo.getText().toString(),
                txtPass.getText().toString(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        snackbar.show();
                        // Blocks a second submission while the request runs; onFinish enables the
                        // button again.
                        btnRegistro.setEnabled(false);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // An answer that comes after the user left the screen is dropped.
                        if (mListener == null) return;

                        if (statusCode == HttpStatus.SC_OK) {
                            // A missing exito or mensaje key makes getBoolean or getString throw
                            // JSONException, which the catch below reports the same way as a
                            // server error.
                            try {
                                //registrado exitosamente
                                if (response.getBoolean("exito")) {
                                    mostrarRegistroExitoso();

                                    //limpiar los campos
                                    limpiarCampos();
                                } else {

                                    final String mensaje = response.getString("mensaje");

                                    //validar que se haya puesto mal el correo, indicarlo en el contexto
                                    if (mensaje.contains("UC_CatUsuarios_Correo")) {
                                        mostrarErrorCorreoDuplicado();
                                    } else {
                                        throw new Exception(mensaje);
                                    }
                                }
                            } catch (Exception ex) {
                                mListener.mostrarSnack(ex.getLocalizedMessage(), Snackbar.LENGTH_LONG, false);
                                Log.e("RegistroFragment", "Error parseando json.", ex);
                            }
                        }
                    }

                    // Two onFailure overloads cover a JSON error body and a plain-text body; both
                    // show the throwable's message.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        if (mListener == null) return;
                        mListener.mostrarSnack(throwable.getLocalizedMessage(), Snackbar.LENGTH_LONG, false);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if (mListener == null) return;
                        mListener.mostrarSnack(throwable.getLocalizedMessage(), Snackbar.LENGTH_LONG, false);
                    }

                    @Override
                    public void onFinish() {
                        // The library calls onFinish after success or failure, so the button is
                        // enabled again and the progress snackbar dismissed either way.
                        super.onFinish();
                        btnRegistro.setEnabled(true);
                        snackbar.dismiss();
                    }
                });
    }

    private void mostrarErrorCorreoDuplicado() {
        //resaltar el campo de correo al estar duplicado
        txtCorreo.setError(getString(R.string.taken_email));
        // Focusing the field makes its error popup visible right away.
        txtCorreo.requestFocus();
    }

    private void limpiarCampos() {
        txtPaterno.setText("");
        txtMaterno.setText("");
        txtNombre.setText("");
        txtCorreo.setText("");
        txtPass.setText("");
        txtPassConfirmar.setText("");
    }

    private void mostrarRegistroExitoso() {

        final Context context = getContext();

        if(context == null)
            return;

        //regresar a login notificando del éxito
        mListener.MostrarLogin();
        // The text comes from the saved context rather than getString, so it does not need the
        // fragment to still be attached after MostrarLogin.
        mListener.mostrarSnack( context.getString(R.string.cuenta_registrada_autorizar_junta),
                Snackbar.LENGTH_LONG, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof InteraccionRegistroFragment) {
            mListener = (InteraccionRegistroFragment) context;
        } else {
            // Fails at attach time, so a host without the callbacks is caught before any click
            // uses mListener.
            throw new RuntimeException(context.toString()
                    + " must implement InteraccionRegistroFragment");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

}
