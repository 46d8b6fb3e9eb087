/*
 * Loads a list of cards from AvoBoardHttpClient.informacionCortes and shows them in a
 * RecyclerView. onCreateView inflates the layout and calls solicitarDatos, which checks attachment
 * and connectivity before sending the request. The handler turns each element of the datos array
 * into a TarjetaGrafica. normalizarDatos adds display details for known card names, and
 * fijarAdaptador binds the list to the view. Server errors reported through exito and mensaje,
 * JSON parsing errors and HTTP failures all go to the host's onError. The host must implement
 * OnFragmentInteractionListener.
 */
package mx.ralrovio.avojal.avoboard.pantallas.cortes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import mx.ralrovio.avojal.avoboard.AvoBoardHttpClient;
import mx.ralrovio.avojal.avoboard.CustomHttpJsonResponseHandler;
import mx.ralrovio.avojal.avoboard.R;
import mx.ralrovio.avojal.avoboard.Utils;
import mx.ralrovio.avojal.avoboard.adapters.TarjetasGraficasAdapter;
import mx.ralrovio.avojal.avoboard.modelos.TarjetaGrafica;
import mx.ralrovio.avojal.avoboard.pantallas.RefreshableFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class CortesFragment extends Fragment {

    /**
     * Host callbacks, set in onAttach and cleared in onDetach; also given to the adapter for card
     * interactions.
     */
    private OnFragmentInteractionListener mListener;

    public CortesFragment() {}

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment CortesFragment.
     */
    public static CortesFragment newInstance() {
        CortesFragment fragment = new CortesFragment();

        Bundle args = new Bundle();
        // The bundle is empty, and the fragment reads no arguments back.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_principal, container, false);

        // getView is still null here, but the response arrives later and asynchronously;
        // fijarAdaptador checks getView before using it. Each new view triggers a new request.
        solicitarDatos();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    private void solicitarDatos() {
        // solicitarDatos is called from onCreateView, where getContext and getString need an
        // attached fragment.
        if(!isAdded() || getContext() == null)
            return;

        if (!Utils.hayInternet(getContext())) {
            mListener.noInternet();
            return;
        }

        AvoBoardHttpClient.informacionCortes(getContext(), new CustomHttpJsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The base handler's onSuccess runs before the listener check, so it still runs
                // when the answer is then dropped.
                super.onSuccess(statusCode, headers, response);
                // An answer that comes after the user left the screen is dropped.
                if (mListener == null) return;

                try {
                    if (response.getBoolean("exito")) {

                        final JSONArray jsonArray = response.getJSONArray("datos");

                        ArrayList<TarjetaGrafica> list = new ArrayList<>();

                        //iterar sobre cada tarjeta a procesar
                        for (int indice = 0; indice < jsonArray.length(); indice++) {

                            // Nombre and ValorPrincipal are required, and ValorPrincipal must be
                            // an int; a missing key or wrong type throws and discards the whole
                            // list through onError. isNull is true both for a missing
                            // ValorSecundario and for JSON null, so either gives null.
                            final TarjetaGrafica tarjeta = new TarjetaGrafica(
                                    jsonArray.getJSONObject(indice).getString("Nombre"),
                                    jsonArray.getJSONObject(indice).getInt("ValorPrincipal"),
                                    jsonArray.getJSONObject(indice).isNull("ValorSecundario") ?
                                            null : jsonArray.getJSONObject(indice).getString("ValorSecundario"),
                                    false);

                            //agregar a la lista graficable
                            list.add(tarjeta);
                        }

                        // The list is bound only after every element parsed, so one bad element
                        // means no cards are shown.
                        fijarAdaptador(list);
                    } else {
                        // exito false turns the server's mensaje into an exception so the catch
                        // reports it through the same onError path.
                        throw new Exception(response.getString("mensaje"));
                    }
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
                // This overload reports the raw response text, not the throwable's message.
                mListener.onError(responseString);
            }
        });
    }

    private void fijarAdaptador(final ArrayList<TarjetaGrafica> loadedList) {

        // The view is gone if the response arrives after the view was destroyed; the data is then
        // dropped.
        if (getView() == null)
            return;

        RecyclerView recyclerView = getView().findViewById(R.id.recyclerview);

        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // resizing itself when items change.
        recyclerView.setHasFixedSize(true);

        TarjetasGraficasAdapter tarjetasAdapter =
                new TarjetasGraficasAdapter(normalizarDatos(loadedList), mListener);

        recyclerView.setAdapter(tarjetasAdapter);

    }

    /**
     * Changes the cards in place and returns the same list. Only a card named
     * cortes_programados_dia gets a type, subtitles, icon, color and secondary display text; cards
     * with other names pass through unchanged. For that card, getValorSecundarioInt gives the
     * quantity that picks the plural subtitle from the municipios resource, and the secondary
     * string is kept as the displayed value.
     */
    private ArrayList<TarjetaGrafica> normalizarDatos(final ArrayList<TarjetaGrafica> listaOriginal) {

        //completar los datos de presentación de cada tarjeta conocida
        for (TarjetaGrafica tarjeta : listaOriginal) {

            switch (tarjeta.getNombre()) {
                case "cortes_programados_dia":

                    tarjeta.setTipo(TarjetaGrafica.Tipo.Superior)
                            .setSubtituloPrincipal(getString(R.string.cortes_programados_dia_subprin))
                            .setSubtituloSecundario(getResources().getQuantityString(R.plurals.municipios_en_total_subsec,
                                    tarjeta.getValorSecundarioInt()))
                            .setDrawable(R.drawable.ic_today_24dp)
                            .setColor(TarjetaGrafica.Color.Neutral)
                            .setValorSecundarioString(tarjeta.getValorSecundario());

                    break;
            }
        }

        return listaOriginal;
    }

    /**
     * Adds no methods of its own, so noInternet and onError used above come from these two parent
     * interfaces, and the same host object serves the adapter's callbacks.
     */
    public interface OnFragmentInteractionListener extends TarjetasGraficasAdapter.InteractionInterface,
            RefreshableFragment.GeneralInteractionsInterface {}

}
