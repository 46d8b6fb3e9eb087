/*
 * Shows one detail chart screen, picked by the TARJETA_ID extra of the launching Intent. It builds
 * the matching RefreshableFragment from the paises, municipios, temporadas and semanas lists in
 * the extras and sets the action bar title to match. The activity registers itself as the static
 * callback of CustomHttpJsonResponseHandler from onCreate until onDestroy, so HTTP responses
 * report loading, empty results, errors and session loss here. A swipe refresh goes to the chart
 * fragment. onError swaps that fragment for an ErrorFragment, and the next refresh puts the chart
 * back.
 */
package mx.ralrovio.avojal.avoboard;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import mx.ralrovio.avojal.avoboard.pantallas.ErrorFragment;
import mx.ralrovio.avojal.avoboard.pantallas.RefreshableFragment;
import mx.ralrovio.avojal.avoboard.pantallas.cortes.ProgramadosDiaFragment;
import mx.ralrovio.avojal.avoboard.pantallas.cosecha.ActualVsPasadaCosechadoFragment;
import mx.ralrovio.avojal.avoboard.pantallas.cosecha.AcumuladaFragment;
import mx.ralrovio.avojal.avoboard.pantallas.cosecha.EstimadoCosechadoFragment;
import mx.ralrovio.avojal.avoboard.pantallas.cosecha.SemanalFragment;
import mx.ralrovio.avojal.avoboard.pantallas.cosecha.TiempoRealFragment;
import mx.ralrovio.avojal.avoboard.pantallas.envios.ActualVsPasadosFragment;
import mx.ralrovio.avojal.avoboard.pantallas.envios.EstimadoVsEnviadoFragment;
import mx.ralrovio.avojal.avoboard.pantallas.envios.SemanalesFragment;

public class DetallesActivity extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener,
                    RefreshableFragment.GeneralInteractionsInterface,
                    CustomHttpJsonResponseHandler
                            .MainActivityCallbackInterface {

    SwipeRefreshLayout refreshLayout;
    CoordinatorLayout coordinatorLayout;

    /**
     * The single chart fragment built in onCreate. It stays in this field while an ErrorFragment
     * covers the container, so onRefresh can put it back.
     */
    RefreshableFragment fragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalles);
        // The handler holds one static callback, so responses reach this activity until onDestroy
        // sets it back to null.
        CustomHttpJsonResponseHandler.setActivityCallback(this);

        refreshLayout = findViewById(R.id.swiperefresh_layout);
        coordinatorLayout = findViewById(R.id.coordinator_layout);

        refreshLayout.setOnRefreshListener(this);

        Intent intent = getIntent();

        // getParcelableArrayListExtra returns null for an absent extra, and that null is passed as
        // is to the fragment factories below.
        ArrayList paises = intent.getParcelableArrayListExtra("mx.ralrovio.avojal.avoboard.EXTRA_PAISES");
        ArrayList municipios = intent.getParcelableArrayListExtra("mx.ralrovio.avojal.avoboard.EXTRA_MUNICIPIOS");
        ArrayList temporadas = intent.getParcelableArrayListExtra("mx.ralrovio.avojal.avoboard.EXTRA_TEMPORADAS");
        ArrayList semanas = intent.getParcelableArrayListExtra("mx.ralrovio.avojal.avoboard.EXTRA_SEMANAS");

        String tarjetaId =  intent.getStringExtra("mx.ralrovio.avojal.avoboard.TARJETA_ID");
        String title = "";

        // A string switch throws NullPointerException when TARJETA_ID is absent. An id that
        // matches no case leaves fragment null and the title empty.
        switch (tarjetaId){
            case "cosecha_semanal":
                fragment = SemanalFragment.newInstance(temporadas);
                title = getString(R.string.semanal_titulo);
                break;
            case "cosecha_acumulada":
                fragment = AcumuladaFragment.newInstance(temporadas);
                title = getString(R.string.acumulada_titulo);
                break;
                case "cosecha_tiempo_real":
                    fragment = TiempoRealFragment.newInstance(municipios);
                    title = getString(R.string.cosecha_tiempo_real_titulo);
                    break;
                    case "cosecha_actual_vs_pasada":
                        fragment = ActualVsPasadaCosechadoFragment.newInstance(municipios, temporadas);
                        title = getString(R.string.municipios_temp_act_ant_titulo);
                        break;
            case "cosecha_estimado_cosechado":
                    fragment = EstimadoCosechadoFragment.newInstance(municipios, temporadas);
                    title = getString(R.string.cosecha_estimado_cosechado_titulo);
                break;
            case "cortes_programados_dia":
                    fragment = ProgramadosDiaFragment.newInstance(municipios);
                    title = getString(R.string.cortes_programados_dia_titulo);
                break;
            case "envios_semanales":
                        fragment = SemanalesFragment.newInstance(temporadas, semanas);
                        title = getString(R.string.envios_semanales_titulo);
                break;
            case "envios_tiempo_real":
                // Fully qualified because the cosecha TiempoRealFragment is imported under the
                // same simple name. This screen takes no filter lists.
                fragment = mx.ralrovio.avojal.avoboard.pantallas.envios.TiempoRealFragment.newInstance();
                title = getString(R.string.envios_tiemporeal_titulo);
                break;
            case "envios_actual_vs_pasada":
                fragment = ActualVsPasadosFragment.newInstance(paises, temporadas);
                title = getString(R.string.envios_actual_vs_pas_titulo);
                break;
            case "envios_enviado_vs_estimado":
                fragment = EstimadoVsEnviadoFragment.newInstance(paises, temporadas);
                title = getString(R.string.envios_vs_estimado_titulo);
        }

        // No transaction here is added to the back stack, so Back leaves the activity instead of
        // popping a fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();

        final ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.setTitle(title);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts like Back. With no fragment back stack, that finishes this activity
        // and returns to its caller.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CustomHttpJsonResponseHandler.setActivityCallback(null);
    }

    @Override
    public void onRefresh() {
        // The chart fragment starts its reload first. If onError had replaced it, it is no longer
        // added and goes back into the container.
        fragment.onRefresh();

        if(!fragment.isAdded()){
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    public void onError(String errorMessage) {
        // The chart fragment is replaced but still held in the field, so the user's next swipe
        // restores it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, ErrorFragment.newInstance(errorMessage))
                .commit();
    }

    @Override
    public void noInternet() {
        mostrarMensajeCorto(getString(R.string.no_internet));
    }

    @Override
    public void mostrarMensajeCorto(String mensaje) {
        Snackbar.make(coordinatorLayout, mensaje, Snackbar.LENGTH_SHORT)
                .show();
    }


    @Override
    public void cargando(boolean mostrarAnimacion) {
        // The handler drives the same spinner that a swipe shows, so a load started by any path
        // shows progress in one place.
        refreshLayout.setRefreshing(mostrarAnimacion);
    }

    @Override
    public void vacio() {
        mostrarMensajeCorto(getString(R.string.mensaje_vacio));
    }

    @Override
    public void onTokenError() {
        // Another login elsewhere invalidated the token: the user is told, then the session is
        // closed.
        Toast.makeText(this, "Tu sesi\u00f3n se ha iniciado en otro dispositivo", Toast.LENGTH_LONG).show();
        cerrarSesion();
    }

    private void cerrarSesion(){
        // Clears the stored preferences before opening login. The two flags then remove this
        // task's activities, so Back cannot return to this screen.
        Preferencias.clear(this);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
