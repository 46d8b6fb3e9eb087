/*
 * Shows harvest summary cards. Creating the view checks connectivity and calls the harvest
 * information service, then turns each object in the "datos" array into a TarjetaGrafica. Each
 * card then gets its type, subtitles, icon and colour from its name before the list goes to the
 * RecyclerView adapter. The host activity must implement OnFragmentInteractionListener: it
 * receives no-internet and error notices and is handed to the adapter for card interactions. The
 * listener is set in onAttach and cleared in onDetach, so network callbacks check it before using
 * it.
 */
package mx.ralrovio.avojal.avoboard.pantallas.cosecha;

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
 * Fragmento que muestra las tarjetas de los diferentes tipos de datos de cosecha
 */
public class CosechaFragment extends Fragment {

    /**
     * Host activity, set in onAttach and nulled in onDetach; null means the fragment is detached,
     * which every response callback checks before reporting.
     */
    private OnFragmentInteractionListener mListener;

    public CosechaFragment() {

    }

    public static CosechaFragment newInstance() {
        CosechaFragment fragment = new CosechaFragment();

        // The arguments bundle stays empty; nothing in this class reads from it.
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
        View view = inflater.inflate(R.layout.fragment_principal, container, false);

        // The request starts before the view is returned; results are applied later through
        // getView() in fijarAdaptador, which gives up if the view is gone by then.
        solicitarDatos();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so later calls on mListener need no type check.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Hace una petición al servicio con los datos necesarios.
     */
    private void solicitarDatos() {
        // Guards against calls while detached, since the connectivity check and the HTTP call both
        // need a Context.
        if (!isAdded() || getContext() == null) return;

        if (!Utils.hayInternet(getContext())) {
            // No request is made without connectivity; the host decides how to show that state.
            mListener.noInternet();
            return;
        }

        AvoBoardHttpClient.informacionCosecha(getContext(), new CustomHttpJsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // An answer that comes after the user left the screen is dropped.
                if (mListener == null) return;

                try {
                    // The service reports logical errors with exito false; its mensaje becomes the
                    // exception message, so the catch below reports it through onError just like a
                    // JSON parsing error.
                    if (!response.getBoolean("exito")) {
                        throw new Exception(response.getString("mensaje"));
                    }

                    JSONArray tarjetas = response.getJSONArray("datos");

                    ArrayList<TarjetaGrafica> tarjetasArray = new ArrayList<>();
                    // Each object needs Nombre and ValorPrincipal; a missing key throws, the catch
                    // reports it, and no cards are shown for that response. A JSON null
                    // ValorSecundario is stored as Java null.
                    for (int i = 0; i < tarjetas.length(); i++) {
                        tarjetasArray.add(new TarjetaGrafica(// Obtiene el nombre de la tarjeta
                                tarjetas.getJSONObject(i).getString("Nombre"),
                                // Obtiene el valor principal
                                tarjetas.getJSONObject(i).getDouble("ValorPrincipal"),
                                // Obtiene el valor secundario
                                tarjetas.getJSONObject(i).isNull("ValorSecundario") ? null : tarjetas.getJSONObject(i).getString("ValorSecundario"), true));
                    }

                    fijarAdaptador(tarjetasArray);
                } catch (Exception e) {
                    mListener.onError(e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (mListener == null) return;
                mListener.onError(throwable.getMessage());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (mListener == null) return;
                mListener.onError(throwable.getMessage());
            }
        });
    }

    private void fijarAdaptador(ArrayList<TarjetaGrafica> tarjetas) {
        // The response may arrive after the view was destroyed; in that case the cards are
        // dropped.
        if (getView() == null) return;

        RecyclerView recyclerView = getView().findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        // mListener is passed on so card interactions reach the host activity.
        recyclerView.setAdapter(new TarjetasGraficasAdapter(normalizarDatos(tarjetas), mListener));
    }

    /**
     * Coloca instrucciones para definir tipo, valor secundario (y su color),
     * subtitulo y color del recuadro que va a contener la etiqueta.
     */

    private ArrayList<TarjetaGrafica> normalizarDatos(ArrayList<TarjetaGrafica> tarjetas) {
        // Cards are changed in place and the same list is returned; a name that matches no case
        // keeps only what the constructor set.
        for (TarjetaGrafica tarjeta : tarjetas) {
            switch (tarjeta.getNombre()) {
                // A positive secondary value gets Positivo, zero or negative gets Negativo; "%+,d"
                // adds the sign and grouping, so 1500 becomes "+1,500" in an English locale and
                // -20 becomes "-20".
                case "cosecha_actual_vs_pasada":
                    tarjeta
                            .setTipo(TarjetaGrafica.Tipo.Superior)
                            .setSubtituloPrincipal(getString(R.string.municipios_temp_act_ant_subprin))
                            .setSubtituloSecundario(getString(R.string.municipios_temp_act_ant_subsec))
                            .setValorSecundario(String.valueOf(tarjeta.getValorSecundarioInt()))
                            .setDrawable(R.drawable.ic_pronostico)
                            .setColor(tarjeta.getValorSecundarioInt() > 0 ? TarjetaGrafica.Color.Positivo : TarjetaGrafica.Color.Negativo)
                            .setValorSecundarioString(String.format(Locale.getDefault(), "%+,d",tarjeta.getValorSecundarioInt()));
                    break;
                case "cosecha_semanal":
                    tarjeta
                            .setTipo(TarjetaGrafica.Tipo.Inferior)
                            .setSubtituloPrincipal(getString(R.string.semanal_subprin))
                            .setDrawable(R.drawable.ic_semana)
                            .setColor(TarjetaGrafica.Color.Neutral)
                            .setValorSecundarioString(null);
                    break;
                // Uses the constant from AcumuladaFragment, so this card name stays the same as
                // that screen's identifier.
                case AcumuladaFragment.nombre:
                    tarjeta
                            .setSubtituloPrincipal(getString(R.string.acumulada_temp_subprin))
                            .setTipo(TarjetaGrafica.Tipo.Inferior)
                            .setColor(TarjetaGrafica.Color.Neutral)
                            .setValorSecundarioString(null);
                    break;
                // The icon, the colour and the secondary subtitle all depend on the same sign
                // test, so the value 0 shows as below, with the down icon and Negativo.
                case "cosecha_estimado_cosechado":
                    // Calcula el subtítulo según el valor secundario
                    tarjeta
                            .setTipo(TarjetaGrafica.Tipo.Superior)
                            .setValorSecundario(tarjeta.getValorSecundarioInt().toString())
                            .setSubtituloPrincipal(getString(R.string.estimado_cosechado_subprin))
                            .setSubtituloSecundario(getString(tarjeta.getValorSecundarioInt() > 0 ? R.string.sobre_cosechado : R.string.debajo_cosechado))
                            .setDrawable(
                                    tarjeta.getValorSecundarioInt() > 0 ? R.drawable.ic_trending_up :
                                            R.drawable.ic_trending_down)
                            .setColor(tarjeta.getValorSecundarioInt() > 0 ? TarjetaGrafica.Color.Positivo : TarjetaGrafica.Color.Negativo)
                            .setValorSecundarioString(String.format(Locale.getDefault(), "%+,d",tarjeta.getValorSecundarioInt()));
                    break;
                // The integer secondary value only picks the plural form of the subtitle, while
                // the value itself is shown as received.
                case "cosecha_tiempo_real":
                    tarjeta.setTipo(TarjetaGrafica.Tipo.Superior)
                            .setSubtituloPrincipal(getString(R.string.tiempo_real_subprin))
                            .setSubtituloSecundario(getResources().getQuantityString(R.plurals.municipios_en_total_subsec, tarjeta.getValorSecundarioInt()))
                            .setDrawable(R.drawable.ic_reloj)
                            .setColor(TarjetaGrafica.Color.Neutral)
                            .setValorSecundarioString(tarjeta.getValorSecundario());

                    break;
            }
        }

        return tarjetas;
    }

    /**
     * Joins the adapter's interaction callbacks with the general error, no-internet and loading
     * ones, so one host object serves both this fragment and its adapter.
     */
    public interface OnFragmentInteractionListener extends
            TarjetasGraficasAdapter.InteractionInterface,
            RefreshableFragment.GeneralInteractionsInterface {
    }
}
