/*
 * Login screen that collects an email and a password, validates them and sends them to the server
 * through AvoBoardHttpClient.login. The host activity must implement InteraccionesLoginFragment:
 * onAttach rejects any other context, and the fragment uses it to show snackbars, switch to
 * registration or the main screen, and read the free height. On API 26 and later with autofill
 * enabled, the email field is left to the system's autofill. Otherwise it offers addresses saved
 * in Preferencias, and the fragment passes itself to the adapter as the callback for autoComplete
 * and remove. A successful answer is stored with Preferencias.setLoginDatos before the host is
 * asked to show the main activity.
 */
package mx.ralrovio.avojal.avoboard.pantallas;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;

import java.util.Set;

import mx.ralrovio.avojal.avoboard.AvoBoardHttpClient;
import mx.ralrovio.avojal.avoboard.Preferencias;
import mx.ralrovio.avojal.avoboard.R;
import mx.ralrovio.avojal.avoboard.Utils;
import mx.ralrovio.avojal.avoboard.adapters.EmailAutoCompletationAdapter;

import org.json.JSONObject;

public class LoginFragment extends Fragment implements EmailAutoCompletationAdapter.EmailAutoCompletationAdapterInterface {
    private static final String mTag = "LoginFragment";

    private InteraccionesLoginFragment mListener;
    private EditText txtPass;
    private AutoCompleteTextView emailAutoCompleteTextView;
    private int height;
    private int idUsuario;
    /**
     * When true, the next click on the email field is ignored once and the flag is cleared; the
     * flag is set when the dropdown closes and when a click opens it.
     */
    private boolean skipEmailAutoCompletionClick = false ;

    //Constructor -------------------------------------------------------------------------------------
    public LoginFragment() {
        // Required empty public constructor
    }

    /**
     * idUsuario is kept only in the field; the arguments bundle is left empty.
     */
    public static LoginFragment newInstance(int idUsuario){
        LoginFragment fragment = new LoginFragment();
        fragment.idUsuario=idUsuario;
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    //LIFE CYCLE -------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.content_login, container, false);

        //Hallar views
        txtPass=v.findViewById(R.id.txtPassLogin);
        Button btnEntrar=v.findViewById(R.id.btnEntrar);

        //Boton entrar
        btnEntrar.setOnClickListener(view-> comprobarIdentidad());

        //Boton registro
        TextView txtRegistro=v.findViewById(R.id.txtRegistro);
        // mListener is set in onAttach, which runs before onCreateView.
        txtRegistro.setOnClickListener(view->mListener.mostrarRegistroFragment());

        //autocomplete thing
        emailAutoCompleteTextView = v.findViewById( R.id.autoCompleteTextView_email );
        initializeAutoCompleteThing();

        //Asignar boton enter como entrar
        txtPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true for every action, so the keyboard's other actions are consumed too;
                // only Done submits.
                if (actionId == EditorInfo.IME_ACTION_DONE) comprobarIdentidad();
                return true;
            }
        });

        //calculate available space
        height = mListener.getFreeHeight();

        return v;
    }

    private void initializeAutoCompleteThing() {
        // Without a context, no adapter or listener is installed.
        if (getContext() == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AutofillManager afm = getContext().getSystemService( AutofillManager.class );
            // With autofill on, no adapter or listeners are installed, so the field stays plain
            // for the system's autofill.
            if (afm.isEnabled()) return;
        }

        Set< String > autocompletationEmails = Preferencias.getAutoCompletionEmails( getContext() );
        EmailAutoCompletationAdapter simpleSpinnerDropDownAdapter =
                new EmailAutoCompletationAdapter( getContext(),
                                                  android.R.layout.simple_spinner_dropdown_item,
                                                  autocompletationEmails.toArray( new String[autocompletationEmails.size()] ),
                                                  this );
        emailAutoCompleteTextView.setAdapter( simpleSpinnerDropDownAdapter );

        // Closing the list sets the flag, so the click that follows a dismissal does not reopen
        // the list.
        emailAutoCompleteTextView.setOnDismissListener( () -> skipEmailAutoCompletionClick=true );

        emailAutoCompleteTextView.setOnFocusChangeListener( ( v, hasFocus ) -> {
            if( hasFocus ) emailAutoCompleteTextView.showDropDown();
        } );

        // A pending skip is consumed and nothing else happens; otherwise an open list is closed,
        // and a closed list is opened with the flag set, so the next click is swallowed as well.
        emailAutoCompleteTextView.setOnClickListener( v -> {
            if( skipEmailAutoCompletionClick ){
                skipEmailAutoCompletionClick =false;
                return;
            }
            if( emailAutoCompleteTextView.isPopupShowing() ) {
                emailAutoCompleteTextView.dismissDropDown();
            }
            else {
                skipEmailAutoCompletionClick =true;
                emailAutoCompleteTextView.showDropDown();
            }
        } );
    }

    @Override
    public void autoComplete( String email ) {
        emailAutoCompleteTextView.setText( email );
        emailAutoCompleteTextView.dismissDropDown();
        // The password is cleared and focused so that it is typed for the chosen account.
        txtPass.setText( "" );
        txtPass.requestFocus();
    }

    @Override
    public void remove( String email ) {
        if( getContext() == null ) return;
        emailAutoCompleteTextView.dismissDropDown();
        Preferencias.removeAutoCompletationEmail( email, getContext() );
        Toast.makeText( getContext(), email + " ha sido removido", Toast.LENGTH_SHORT ).show();
        // Rebuilds the adapter from the updated saved set and registers its listeners again, then
        // reopens the list without the removed address; with autofill enabled the rebuild returns
        // early.
        initializeAutoCompleteThing();
        emailAutoCompleteTextView.showDropDown();
    }

    //Métodos privados ------------------------------------------------------------------------------------------

    private boolean validarCampos(){
        // Both checks always run, so an empty email and an empty password get their errors at the
        // same time.
        boolean res=true;
        if(emailAutoCompleteTextView.getText().toString().isEmpty()) {
            emailAutoCompleteTextView.setError(getString(R.string.enter_email));
            res=false;
        }
        if(txtPass.getText().toString().isEmpty()){
            txtPass.setError(getString(R.string.enter_pass));
            res=false;
        }

        return res;
    }

    //Config -----------------------------------------------------------------------------------------------
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof InteraccionesLoginFragment){
            mListener=(InteraccionesLoginFragment) context;
        } else {
            throw new RuntimeException(context.toString() +" must implement InteraccionesLoginFragment");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener=null;
    }

    public interface InteraccionesLoginFragment {
        void mostrarMainActivity();
        void mostrarRegistroFragment();
        void mostrarSnack(String mensaje, int duracion, boolean mostrarProgreso);
        int getFreeHeight();
    }

    public int getHeight(){
        return height;
    }

    //Services -------------------------------------------------------------

    private void comprobarIdentidad(){
        //verificar que haya contexto
        if(getContext()==null||!isAdded()) return;

        //Esconder teclado y validar campos
        Utils.hideKeyboard(getContext(),txtPass.getWindowToken());
        // The keyboard is hidden even when validation then fails.
        if(!validarCampos()) {
            return;
        }

        // Without a connection, no request is made and a long snackbar without progress is shown.
        if(Utils.hayInternet(getContext()))
            login();
        else
            mListener.mostrarSnack(getString(R.string.no_internet),Snackbar.LENGTH_LONG,false);
    }

    private void login(){

        // The indefinite snackbar with progress stays until a later mostrarSnack call or the
        // switch to the main activity; a 2xx status other than 200 reaches onSuccess and shows
        // nothing new.
        mListener.mostrarSnack(getString(R.string.logging_in), Snackbar.LENGTH_INDEFINITE, true);

        // The field texts are sent exactly as typed, without trimming.
        AvoBoardHttpClient.login(emailAutoCompleteTextView.getText().toString(), txtPass.getText().toString(), 5, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // An answer that comes after the user left the screen is dropped.
                if(mListener==null) return;
                if(HttpStatus.SC_OK==statusCode){
                    try {
                        // A missing key or a wrong type throws JSONException, which the catch
                        // below turns into a short "Error: " snackbar.
                        boolean exito=response.getBoolean("exito");
                        if(exito && getContext()!=null) {
                            // The email is read from the field when the answer arrives, not when
                            // the request was sent.
                            String email = emailAutoCompleteTextView.getText().toString();
                            // Only the first element of datos is used.
                            JSONObject datos=response.getJSONArray("datos").getJSONObject(0);
                            int idUsuario=datos.getInt("IdCatUsuarios");
                            String token=datos.getString("TokenUsuario");
                            String nombre="", paterno="", materno="";
                            // isNull is also true for a missing key, so absent or null name parts
                            // stay as empty strings.
                            if(!datos.isNull("Nombre"))
                                nombre=datos.getString("Nombre");
                            if(!datos.isNull("Paterno"))
                                paterno=datos.getString("Paterno");
                            if(!datos.isNull("Materno"))
                                materno=datos.getString("Materno");

                            Preferencias.setLoginDatos(getContext(), idUsuario,token,nombre,paterno,materno,email);
                            mListener.mostrarMainActivity();
                        } else {
                            // Two known mensaje values map to localized strings, and any other
                            // value is shown raw after "Error:".
                            if(response.getString("mensaje").equals("login incorrecto")){
                                mListener.mostrarSnack(getString(R.string.wrong_login), Snackbar.LENGTH_LONG,false);
                            } else if (response.getString("mensaje").equals("version vieja")) {
                                mListener.mostrarSnack(getString(R.string.old_version_error), Snackbar.LENGTH_LONG, false);
                            } else {
                                mListener.mostrarSnack("Error:" + response.getString("mensaje"), Snackbar.LENGTH_LONG, false);
                            }
                        }
                    } catch (Exception e){
                        mListener.mostrarSnack("Error: " + e.getLocalizedMessage(), Snackbar.LENGTH_SHORT,false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if(mListener==null) return;
                // Here the error body was JSON, but the message still comes from the throwable and
                // not from the body.
                mListener.mostrarSnack("Error: " + throwable.getLocalizedMessage(), Snackbar.LENGTH_SHORT,false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An error whose body is not JSON, such as a server's error page.
                if(mListener==null) return;
                mListener.mostrarSnack("Error: " + throwable.getLocalizedMessage(), Snackbar.LENGTH_SHORT,false);
            }
        });

    }


    //-----------------------------------------------------------------------------------------------------------
}
