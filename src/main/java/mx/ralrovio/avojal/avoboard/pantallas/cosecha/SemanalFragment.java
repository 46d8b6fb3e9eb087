/*
 * Shows the weekly harvest tonnage of one season as a line chart and a numbered table, with a
 * spinner for choosing the season. onCreateView builds the chart, fills the spinner and sends the
 * first request through AvoBoardHttpClient.cosechaSemanal with idTemporada, which is null at that
 * point. procesarDatos turns the JSON reply into table rows and chart points, and moves the
 * spinner to the season the reply belongs to. Picking another season or calling onRefresh sends
 * the request again with the current idTemporada. The host activity must implement
 * GeneralInteractionsInterface, which receives the loading, empty, error and no-internet signals.
 */
package mx.ralrovio.avojal.avoboard.pantallas.cosecha;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import mx.ralrovio.avojal.avoboard.AvoBoardHttpClient;
import mx.ralrovio.avojal.avoboard.CustomHttpJsonResponseHandler;
import mx.ralrovio.avojal.avoboard.MyMarkerView;
import mx.ralrovio.avojal.avoboard.R;
import mx.ralrovio.avojal.avoboard.Utils;
import mx.ralrovio.avojal.avoboard.adapters.ItemTablaAdapter;
import mx.ralrovio.avojal.avoboard.adapters.TemporadasAdapter;
import mx.ralrovio.avojal.avoboard.modelos.ItemTabla;
import mx.ralrovio.avojal.avoboard.modelos.Temporada;
import mx.ralrovio.avojal.avoboard.pantallas.RefreshableFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class SemanalFragment extends RefreshableFragment {

    public static final String nombre = "cosecha_semanal";

    private static final String TEMPORADAS_KEY = "TEMPORADAS_KEY";

    private LineChart lineChart;
    private RecyclerView recyclerViewTabla;
    private Spinner spinnerTemporadas;

    /**
     * Seasons taken from the arguments. They fill the spinner, and procesarDatos searches them to
     * map a season id back to a spinner position.
     */
    private ArrayList<Temporada> temporadas;
    private GeneralInteractionsInterface listener;
    /**
     * Season sent with each request. It is null until the user picks a season or a reply reports
     * one, so the first request names no season and the season of the reply's first row is
     * adopted.
     */
    private Integer idTemporada = null;
    /**
     * Week labels in the same order as the reply rows, rebuilt on every reply.
     */
    private String[] etiquetasEjeX;
    /**
     * Set to true while the spinner's next onItemSelected call is its own first report after
     * getting an adapter, so that call does not send a second request.
     */
    private boolean ignorarSpinnerListener = true;

    /**
     * Keeps the season list in the arguments bundle, so onCreate can read it back when the system
     * recreates the fragment.
     */
    public static SemanalFragment newInstance(ArrayList<Temporada> temporadas) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(TEMPORADAS_KEY, temporadas);

        SemanalFragment fragment = new SemanalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws if the host activity does not implement GeneralInteractionsInterface.
        // onDetach sets listener back to null so late HTTP callbacks can tell that the screen is
        // gone.
        listener = (GeneralInteractionsInterface) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // With no arguments temporadas stays null, and llenarSpinner then leaves the spinner
            // without an adapter.
            temporadas = args.getParcelableArrayList(TEMPORADAS_KEY);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cosecha_semanal, container, false);

        inicializarVistas(v);
        llenarSpinner();
        solicitarDatos();

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void inicializarVistas(View v) {
        recyclerViewTabla = v.findViewById(R.id.recyclerview_tabla);
        recyclerViewTabla.setHasFixedSize(true);

        lineChart = v.findViewById(R.id.lineChart);
        spinnerTemporadas = v.findViewById(R.id.spinner_temporada);

        lineChart.getDescription().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setDrawGridBackground(false);

        lineChart.getLegend().setEnabled(false);

        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        // With pinch zoom off, the chart scales the x and y axes separately.
        lineChart.setPinchZoom(false);

        MyMarkerView mv = new MyMarkerView(getContext(), R.layout.marker_view);
        mv.setChartView(lineChart);
        lineChart.setMarker(mv);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    }

    private void llenarSpinner() {
        if(getContext() == null || temporadas == null) {
            return;
        }

        TemporadasAdapter adaptador = new TemporadasAdapter(getContext(), R.layout.spinner_principal, R.layout.spinner_dropdown, temporadas);
        spinnerTemporadas.setAdapter(adaptador);
        // The selection is set before the listener is attached.
        spinnerTemporadas.setSelection(0);
        // A new view, as after an error and a refresh, reports its first selection again.
        ignorarSpinnerListener = true;
        spinnerTemporadas.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    adaptador.setIndiceSeleccionado(position);
                    // La primera selección la dispara el Spinner al mostrarse; los datos ya se solicitaron
                    if(ignorarSpinnerListener) {
                        ignorarSpinnerListener = false;
                        return;
                    }

                    // The row id that the adapter reports is used as the season id, narrowed to
                    // int.
                    idTemporada = (int) id;
                    solicitarDatos();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
    }

    private void solicitarDatos() {
        // Stops a request, for example from a refresh, once the fragment is no longer attached.
        if(getContext() == null || !isAdded()) {
            return;
        }

        // Without a network the host is told and no loading state is started.
        if(!Utils.hayInternet(getContext())) {
            listener.noInternet();
            return;
        }
        // The success path turns loading off at the end of procesarDatos. The error and failure
        // paths turn it off right after reporting the error.
        listener.cargando(true);

        AvoBoardHttpClient.cosechaSemanal(getContext(), idTemporada, new CustomHttpJsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // An answer that comes after the user left the screen is dropped.
                if(listener == null) return;
                try {
                    // When the server answers exito false, its mensaje is thrown so that it
                    // reaches the same error path as a JSON parsing error.
                    if(!response.getBoolean("exito")) {
                        throw new Exception(response.getString("mensaje"));
                    }
                    procesarDatos(response.getJSONArray("datos"));
                } catch (Exception e) {
                    Log.d("SemanalFragment", "lel", e);
                    listener.onError(e.getMessage());
                    listener.cargando(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                if(listener == null) return;
                listener.onError(errorResponse);
                listener.cargando(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        solicitarDatos();
    }

    /**
     * Fills the table and the chart from the reply rows, each holding IdTemporada, Semana and
     * Toneladas. It returns early without touching loading if the fragment has lost its context.
     */
    private void procesarDatos(JSONArray datos) throws Exception {
        if(getContext() == null) {
            return;
        }

        if(datos.length() > 4) {
            Toast.makeText(getContext(), "Haz zoom en la gráfica para mostrar los datos completos.", Toast.LENGTH_LONG).show();
        }
        int length = datos.length();
        etiquetasEjeX = new String[length];
        // One extra slot for the header row. For example, 3 weeks give 4 table rows: the header at
        // index 0 and the weeks at 1 to 3.
        ItemTabla[] items = new ItemTabla[length + 1];

        ArrayList<Entry> entradas = new ArrayList<>();

        items[0] = new ItemTabla(new String[]{"#", getString(R.string.semana), getString(R.string.toneladas_cosechadas)});
        if(length != 0) {
            // The reply's first row decides the season. The spinner is moved to the matching
            // position, and if no season has that id the spinner stays where it is.
            idTemporada = datos.getJSONObject(0).getInt("IdTemporada");
            for (int i = 0; i < temporadas.size(); i++) {
                if (temporadas.get(i).getId() == idTemporada) {
                    spinnerTemporadas.setSelection(i);
                    break;
                }
            }
        }
        else {
            // An empty reply still goes on below, so the table shows only its header and the chart
            // gets an empty data set.
            listener.vacio();
        }

        for(int i = 0; i < length; i++) {
            String semana = datos.getJSONObject(i).getString("Semana");
            double toneladas = datos.getJSONObject(i).getDouble("Toneladas");

            // X positions start at 1, so the chart point for week i matches the "#" column of the
            // table.
            entradas.add(new Entry(i+1, (float) toneladas));
            etiquetasEjeX[i] = semana;

            items[i+1] = new ItemTabla(new String[]{ String.valueOf(i+1), semana, Utils.formatearNumero(toneladas) });
        }

        recyclerViewTabla.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewTabla.setAdapter(new ItemTablaAdapter(items, 3, true));

        // Once the chart has a data set, its values are replaced and both the data and the chart
        // are notified. Otherwise the set is built and styled once.
        if(lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            LineDataSet linea = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            linea.setValues(entradas);
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
        }
        else {
            LineDataSet set1 = new LineDataSet(entradas, "");

            set1.setColor(getContext().getResources().getColor(R.color.cosecha_semanal_line_chart));
            set1.setDrawCircles(false);
            set1.setDrawHighlightIndicators(false);
            set1.setLineWidth(1.9f);

            LineData chartData = new LineData(set1);
            chartData.setDrawValues(false);

            lineChart.setData(chartData);
        }

        listener.cargando(false);
        lineChart.animateXY(700, 700);
        lineChart.invalidate();
    }
}
