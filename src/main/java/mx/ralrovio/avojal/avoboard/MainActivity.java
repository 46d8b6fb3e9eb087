/*
 * Builds the three-tab main screen and loads the general data the detail screens need. onCreate
 * fills the pager with the cosecha, cortes and envios fragments, then asks the web API for
 * seasons, weeks, municipalities and countries. procesarDatosGenerales turns the answer into four
 * lists. onItemClick hands them to DetallesActivity together with the tapped card's name. Errors,
 * empty answers and a missing connection become short snackbars, while a rejected token ends the
 * session and returns to login.
 */
package mx.ralrovio.avojal.avoboard;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import mx.ralrovio.avojal.avoboard.adapters.LoginPageAdapter;
import mx.ralrovio.avojal.avoboard.modelos.ItemSeleccionable;
import mx.ralrovio.avojal.avoboard.modelos.Semana;
import mx.ralrovio.avojal.avoboard.modelos.Temporada;
import mx.ralrovio.avojal.avoboard.pantallas.cortes.CortesFragment;
import mx.ralrovio.avojal.avoboard.pantallas.cosecha.CosechaFragment;
import mx.ralrovio.avojal.avoboard.pantallas.envios.EnviosFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main screen: the cosecha, cortes and envios cards in three tabs. A tap on a card opens its
 * details with the general data (seasons, weeks, municipalities and countries).
 */
public class MainActivity extends AppCompatActivity
        implements CosechaFragment.OnFragmentInteractionListener,
                    CortesFragment.OnFragmentInteractionListener,
                    EnviosFragment.OnFragmentInteractionListener,
                    CustomHttpJsonResponseHandler.MainActivityCallbackInterface {

    /**
     * Anchor of every snackbar, so it must be found before any message can be shown.
     */
    private CoordinatorLayout coordinatorLayout;

    // Null until MtdDatosGenerales answers; cards open their details only after that.
    private ArrayList<Temporada> temporadas;
    /**
     * Filled in the same step as temporadas; each week keeps the IdTemporada of its season.
     */
    private ArrayList<Semana> semanas;
    private ArrayList<ItemSeleccionable> municipios;
    private ArrayList<ItemSeleccionable> paises;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered while this activity lives, as DetallesActivity does, and cleared in onDestroy.
        CustomHttpJsonResponseHandler.setActivityCallback(this);

        coordinatorLayout = findViewById(R.id.coordinator);
        ViewPager viewPager = findViewById(R.id.main_view_pager);
        TabLayout tabLayout = findViewById(R.id.main_tabLayout);

        // Tabs follow the order of addFragment: position 0 is cosecha, 1 cortes, 2 envios.
        LoginPageAdapter pageAdapter = new LoginPageAdapter(getSupportFragmentManager());
        pageAdapter.addFragment(CosechaFragment.newInstance(), getString(R.string.cosecha));
        pageAdapter.addFragment(CortesFragment.newInstance(), getString(R.string.cortes));
        pageAdapter.addFragment(EnviosFragment.newInstance(), getString(R.string.envios));
        viewPager.setAdapter(pageAdapter);
        // The tab titles come from the adapter's getPageTitle, that is, the strings passed to
        // addFragment.
        tabLayout.setupWithViewPager(viewPager);

        // Runs after coordinatorLayout is set, because the no-connection path shows a snackbar on
        // it at once.
        solicitarDatosGenerales();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CustomHttpJsonResponseHandler.setActivityCallback(null);
    }

    private void solicitarDatosGenerales() {
        // With no connection no request is sent and temporadas stays null, so every card tap only
        // shows the processing message.
        if (!Utils.hayInternet(this)) {
            noInternet();
            return;
        }

        AvoBoardHttpClient.datosGenerales(this, new CustomHttpJsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // A response whose exito is false turns its mensaje into the exception's
                    // message. It reaches onError through the same catch as a JSONException from a
                    // missing key.
                    if (!response.getBoolean("exito"))
                        throw new Exception(response.getString("mensaje"));

                    procesarDatosGenerales(response.getJSONObject("datos"));
                } catch (Exception e) {
                    onError(e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Both failure overloads, with a text body or a JSON body, show only the
                // throwable's message.
                onError(throwable.getMessage());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onError(throwable.getMessage());
            }
        });
    }

    /**
     * Each list is built in a local variable, so a missing key throws before any field changes and
     * the four fields come from one answer. For example, {"Semana":"Semana
     * 1","IdTemporada":2,"IdSemana":21} becomes new Semana("Semana 1", 2, 21).
     */
    private void procesarDatosGenerales(JSONObject datos) throws Exception {
        ArrayList<Temporada> temporadas = new ArrayList<>();
        JSONArray json = datos.getJSONArray("Temporadas");
        for (int i = 0; i < json.length(); i++)
            temporadas.add(new Temporada(json.getJSONObject(i).getString("Temporada"),
                    json.getJSONObject(i).getInt("IdTemporada")));

        ArrayList<Semana> semanas = new ArrayList<>();
        json = datos.getJSONArray("Semanas");
        for (int i = 0; i < json.length(); i++)
            semanas.add(new Semana(json.getJSONObject(i).getString("Semana"),
                    json.getJSONObject(i).getInt("IdTemporada"),
                    json.getJSONObject(i).getInt("IdSemana")));

        ArrayList<ItemSeleccionable> municipios = new ArrayList<>();
        json = datos.getJSONArray("Municipios");
        for (int i = 0; i < json.length(); i++)
            municipios.add(new ItemSeleccionable(json.getJSONObject(i).getString("Municipio"),
                    json.getJSONObject(i).getInt("IdCatMunicipios")));

        ArrayList<ItemSeleccionable> paises = new ArrayList<>();
        json = datos.getJSONArray("Paises");
        for (int i = 0; i < json.length(); i++)
            paises.add(new ItemSeleccionable(json.getJSONObject(i).getString("Pais"),
                    json.getJSONObject(i).getInt("IdPais")));

        this.semanas = semanas;
        this.municipios = municipios;
        this.paises = paises;
        // temporadas is assigned last because it is the only field onItemClick checks as the sign
        // that all four lists are ready.
        this.temporadas = temporadas;
    }

    @Override
    public void onItemClick(String nombre) {
        // Null while the general data has not arrived or has failed, so the tap shows the
        // processing message instead of opening details.
        if (temporadas == null) {
            mostrarMensajeCorto(getString(R.string.proccesing_request));
            return;
        }

        Intent intent = new Intent(this, DetallesActivity.class);
        // The card's name, such as "cosecha_semanal", travels with the four lists, so the details
        // screen needs no request of its own for them.
        intent.putExtra("mx.ralrovio.avojal.avoboard.TARJETA_ID", nombre);
        intent.putParcelableArrayListExtra("mx.ralrovio.avojal.avoboard.EXTRA_TEMPORADAS", temporadas);
        intent.putParcelableArrayListExtra("mx.ralrovio.avojal.avoboard.EXTRA_SEMANAS", semanas);
        intent.putParcelableArrayListExtra("mx.ralrovio.avojal.avoboard.EXTRA_MUNICIPIOS", municipios);
        intent.putParcelableArrayListExtra("mx.ralrovio.avojal.avoboard.EXTRA_PAISES", paises);
        startActivity(intent);
    }

    @Override
    public void mostrarMensajeCorto(String mensaje) {
        // Every message of this class, including errors and the empty and no-connection notices,
        // ends up in this short snackbar.
        Snackbar.make(coordinatorLayout, mensaje, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * The cards have no loading indicator of their own.
     */
    @Override
    public void cargando(boolean cargando) {
    }

    @Override
    public void vacio() {
        mostrarMensajeCorto(getString(R.string.mensaje_vacio));
    }

    @Override
    public void noInternet() {
        mostrarMensajeCorto(getString(R.string.no_internet));
    }

    @Override
    public void onError(String mensaje) {
        mostrarMensajeCorto(mensaje);
    }

    /**
     * The server rejected the session token. The user is told and sent back to login.
     */
    @Override
    public void onTokenError() {
        // The message is a Toast, not a snackbar, because this activity is about to be removed.
        Toast.makeText(this, "Tu sesi\u00f3n se ha iniciado en otro dispositivo", Toast.LENGTH_LONG).show();
        Preferencias.clear(this);
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task, so Back from login cannot return to a screen
        // whose session was just cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
