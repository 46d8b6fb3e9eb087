/*
 * Shows shipment data as a list of cards. When the view is created it checks connectivity, asks
 * AvoBoardHttpClient for the shipment data and turns each element of the response's "datos" array
 * into a TarjetaGrafica. It then styles each card by its "Nombre" and sets a fresh adapter on the
 * recycler view. Missing internet and errors go to the host activity through mListener, which
 * onAttach requires and onDetach clears, so every response callback checks it and drops answers
 * that arrive after the fragment is detached.
 */
package mx.ralrovio.avojal.avoboard.pantallas.envios;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Locale;

import mx.ralrovio.avojal.avoboard.AvoBoardHttpClient;
import mx.ralrovio.avojal.avoboard.CustomHttpJsonResponseHandler;
import mx.ralrovio.avojal.avoboard.R;
import mx.ralrovio.avojal.avoboard.Utils;
import mx.ralrovio.avojal.avoboard.adapters.TarjetasGraficasAdapter;
import mx.ralrovio.avojal.avoboard.modelos.TarjetaGrafica;
import mx.ralrovio.avojal.avoboard.pantallas.RefreshableFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragmento de los envios
 */
public class EnviosFragment extends Fragment {
    /**
     * The "+" flag always prints a sign and "," adds locale grouping, so 1234 becomes "+1,234",
     * -56 becomes "-56" and 0 becomes "+0" in an English locale.
     */
    private final String FORMATO_NUMEROS_MILLAR = "%+,d";

    /**
     * Set in onAttach and cleared in onDetach; it is non-null only while the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;

    public EnviosFragment() {
    }

    /**
     * The Bundle is empty and no argument is ever read back, so every instance behaves the same.
     */
    public static EnviosFragment newInstance() {
        EnviosFragment fragment = new EnviosFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is not attached here, because the fragment manager adds the returned
        // view to the container itself.
        View fragmentView = inflater.inflate(R.layout.fragment_principal, container, false);
        // The request starts before this method returns the view, so its callbacks must look the
        // view up again through getView().
        solicitarDatos();
        return fragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here means code later in the fragment can call mListener without a cast or
        // a type check.
        if (context instanceof OnFragmentInteractionListener)
            mListener = (OnFragmentInteractionListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Solicita información a la API utilizando un HttpClient
     */
    private void solicitarDatos() {
        // Skips the request when the fragment is not attached, since both the connectivity check
        // and the HTTP client need a Context.
        if (isAdded() && getContext() != null) {
            if (!Utils.hayInternet(getContext())) {
                // Returns without sending a request, so nothing else is reported to the listener
                // on this path.
                mListener.noInternet();
                return;
            }

            AvoBoardHttpClient.informacionEnvios(getContext(), new CustomHttpJsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // An answer that comes after the user left the screen is dropped.
                    if (mListener == null) return;

                    try {
                        // La petición salió bien pero el servidor nos regresa un falso
                        if (!response.getBoolean("exito"))
                            throw new Exception(response.getString("mensaje"));

                        ArrayList<TarjetaGrafica> datos = new ArrayList<>();
                        JSONArray datosJSON = response.getJSONArray("datos");
                        // Each element must carry "Nombre" and a numeric "ValorPrincipal"; a JSON
                        // null "ValorSecundario" becomes a Java null. A missing key throws, and
                        // the whole list is then dropped.
                        for (int i = 0; i < datosJSON.length(); i++)
                            datos.add(new TarjetaGrafica(
                                    datosJSON.getJSONObject(i).getString("Nombre"),
                                    datosJSON.getJSONObject(i).getDouble("ValorPrincipal"),
                                    !datosJSON.getJSONObject(i).isNull("ValorSecundario") ? datosJSON.getJSONObject(i).getString("ValorSecundario") : null,
                                    true
                            ));

                        // The cards are passed to fijarAdaptador only after every element has
                        // parsed, so a partial list is never shown.
                        fijarAdaptador(datos);
                    } catch (Exception e) {
                        mListener.onError(e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    if (mListener == null) return;
                    // Both failure overloads report only the throwable's message, whether the
                    // error body was plain text or JSON.
                    mListener.onError(throwable.getMessage());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (mListener == null) return;
                    mListener.onError(throwable.getMessage());
                }
            });
        }
    }

    /**
     * Genera el adaptador para el RecyView que contiene las tarjetas y los datos obtenidos
     *
     * @param datos Los datos obtenidos de la API
     */
    private void fijarAdaptador(ArrayList<TarjetaGrafica> datos) {
        // The view can already be destroyed when a late response arrives, and then the cards are
        // discarded.
        if (getView() == null) return;

        RecyclerView recyclerView = getView().findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);

        // A new adapter replaces any earlier one, and the listener is passed on so the cards can
        // report interactions to the host.
        TarjetasGraficasAdapter adapter = new TarjetasGraficasAdapter(normalizarDatos(datos), mListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Darle formato a los ValoresSecundarios obtenidos del API
     *
     * @param datos Datos obtenidos de la API
     * @return Los datos formateados
     */
    private ArrayList<TarjetaGrafica> normalizarDatos(ArrayList<TarjetaGrafica> datos) {
        // Cards are changed in place and the same list is returned. A name that matches no case
        // keeps the values set by the constructor.
        for (TarjetaGrafica tarjeta : datos)
            switch (tarjeta.getNombre()) {
                case "envios_semanales":
                    // Weekly shipments show the secondary value unchanged as text.
                    tarjeta.setTipo(TarjetaGrafica.Tipo.Inferior)
                            .setSubtituloPrincipal(getString(R.string.envios_semanales_subprin))
                            .setDrawable(R.drawable.ic_semana)
                            .setColor(TarjetaGrafica.Color.Neutral)
                            .setValorSecundarioString(tarjeta.getValorSecundario());
                    break;
                case "envios_tiempo_real":
                    // The integer secondary value picks the plural subtitle and is shown with
                    // grouping, so 12345 becomes "12,345" in an English locale.
                    tarjeta.setTipo(TarjetaGrafica.Tipo.Superior)
                            .setSubtituloPrincipal(getString(R.string.envios_tiemporeal_subprin))
                            .setSubtituloSecundario(getResources().getQuantityString(R.plurals.envios_tiemporeal_subsec, tarjeta.getValorSecundarioInt()))
                            .setValorSecundario(tarjeta.getValorSecundarioInt().toString())
                            .setDrawable(R.drawable.ic_reloj)
                            .setColor(TarjetaGrafica.Color.Neutral)
                            .setValorSecundarioString(String.format(Locale.getDefault(), "%,d", tarjeta.getValorSecundarioInt()));
                    break;
                case "envios_actual_vs_pasada":
                    // Only a value above zero counts as Positivo, so 0 is shown as "+0" in the
                    // Negativo color.
                    tarjeta.setTipo(TarjetaGrafica.Tipo.Superior)
                            .setValorSecundario(tarjeta.getValorSecundarioInt().toString())
                            .setSubtituloPrincipal(getString(R.string.envios_actual_vs_pas_subprin))
                            .setSubtituloSecundario(getString(R.string.municipios_temp_act_ant_subsec))
                            .setDrawable(R.drawable.ic_semana)
                            .setColor(tarjeta.getValorSecundarioInt() > 0 ? TarjetaGrafica.Color.Positivo : TarjetaGrafica.Color.Negativo)
                            .setValorSecundarioString(String.format(Locale.getDefault(), FORMATO_NUMEROS_MILLAR, tarjeta.getValorSecundarioInt()));
                    break;
                case "envios_enviado_vs_estimado":
                    // The subtitle, icon and color all use the same greater-than-zero test. For
                    // example, -250 gives "-250", debajo_enviado, ic_trending_down and Negativo.
                    tarjeta.setTipo(TarjetaGrafica.Tipo.Superior)
                            .setValorSecundario(tarjeta.getValorSecundarioInt().toString())
                            .setSubtituloPrincipal(getString(R.string.estimado_cosechado_subprin))
                            .setSubtituloSecundario(getString(tarjeta.getValorSecundarioInt() > 0 ? R.string.sobre_enviado : R.string.debajo_enviado))
                            .setDrawable(tarjeta.getValorSecundarioInt() > 0 ? R.drawable.ic_trending_up : R.drawable.ic_trending_down)
                            .setColor(tarjeta.getValorSecundarioInt() > 0 ? TarjetaGrafica.Color.Positivo : TarjetaGrafica.Color.Negativo)
                            .setValorSecundarioString(String.format(Locale.getDefault(), FORMATO_NUMEROS_MILLAR, tarjeta.getValorSecundarioInt()));
                    break;
            }

        // The returned list is the same object that was passed in.
        return datos;
    }

    /**
     * Esta interfaz debe ser implementado por las actividades que inflan este fragmento para permitir
     * una interacción entre una rutina contenida en el fragmento y su actividad u otro fragmento.
     */
    public interface OnFragmentInteractionListener extends TarjetasGraficasAdapter.InteractionInterface, RefreshableFragment.GeneralInteractionsInterface {

    }
}
