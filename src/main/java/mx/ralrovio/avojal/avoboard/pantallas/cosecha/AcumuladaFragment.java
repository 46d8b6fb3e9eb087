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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;

import mx.ralrovio.avojal.avoboard.AvoBoardHttpClient;
import mx.ralrovio.avojal.avoboard.CustomHttpJsonResponseHandler;
import mx.ralrovio.avojal.avoboard.MyMarkerView;
import mx.ralrovio.avojal.avoboard.R;
import mx.ralrovio.avojal.avoboard.Utils;
import mx.ralrovio.avojal.avoboard.adapters.CustomValueFormatter;
import mx.ralrovio.avojal.avoboard.adapters.ItemTablaAdapter;
import mx.ralrovio.avojal.avoboard.adapters.TemporadasAdapter;
import mx.ralrovio.avojal.avoboard.modelos.ItemTabla;
import mx.ralrovio.avojal.avoboard.modelos.Temporada;
import mx.ralrovio.avojal.avoboard.pantallas.RefreshableFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcumuladaFragment extends RefreshableFragment {

    private static final String TEMPORADAS_KEY = "TEMPORADAS_KEY";

    /**
     * Must equal the card name the service sends, since CosechaFragment switches on this constant.
     */
    public static final String nombre = "cosecha_acumulada";

    // La vista del recyclerview que contiene los datos de la gráfica en una tabla
    private RecyclerView recyclerViewTabla;

    // La vista que contiene la gráfica
    private LineChart lineChart;

    // Spinner de las temporadas
    private Spinner spinnerTemporadas;
    private Integer idTemporada = null;

    private RefreshableFragment.GeneralInteractionsInterface listener;

    // Almacena las labels del eje X de la gráfica
    private String[] etiquetasEjeX;

    // Temporadas recibidas en los argumentos del fragmento
    private ArrayList<Temporada> temporadas;

    // El llenado del spinner siempre causa que se ejecute en automático su onitemselected listener
    // y este causa que se vuelvan a pedir los mismos datos, por esto, se ignora el primer llamado
    // posterior al llenado.
    private boolean ignorarSpinnerListener = true;

    public AcumuladaFragment() {}

    /**
     * Seasons travel in the arguments Bundle so that they survive when the fragment is recreated.
     */
    public static AcumuladaFragment newInstance(ArrayList<Temporada> temporadas) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(TEMPORADAS_KEY, temporadas);

        AcumuladaFragment fragment = new AcumuladaFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement GeneralInteractionsInterface, otherwise this cast
        // throws when the fragment attaches.
        listener = (RefreshableFragment.GeneralInteractionsInterface) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null)
            temporadas = args.getParcelableArrayList(TEMPORADAS_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cosecha_acumulada, container, false);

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

    /**
     * Inicializa todas las vistas del layout
     */
    private void inicializarVistas(View v) {
        recyclerViewTabla = v.findViewById(R.id.recyclerview_tabla);
        recyclerViewTabla.setHasFixedSize(true);

        lineChart = v.findViewById(R.id.lineChart);

        spinnerTemporadas = v.findViewById(R.id.spinner_temporada);

        // no description text
        lineChart.getDescription().setEnabled(false);

        // dragEnabled and scaleEnabled can both be enabled when this is set to false
        lineChart.setPinchZoom(false);

        // disable right axis
        lineChart.getAxisRight().setEnabled(false);

        // disable legend
        lineChart.getLegend().setEnabled(false);

        // allow dragging on the Graph
        lineChart.setDragEnabled(true);

        // allow pinch and zoom
        lineChart.setScaleEnabled(true);

        lineChart.setTouchEnabled(true);

        // don't show background grid
        lineChart.setDrawGridBackground(false);

        MyMarkerView mv = new MyMarkerView(getContext(), R.layout.marker_view);

        // Set the marker to the lineChart
        mv.setChartView(lineChart);
        lineChart.setMarker(mv);

        // Get X axis
        XAxis x = lineChart.getXAxis();
        x.setDrawGridLines(false);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Una etiqueta por semana
        x.setGranularity(1f);
    }

    private void llenarSpinner() {
        if (getContext() == null || temporadas == null) return;

        // Instancia el adaptador con los datos
        final TemporadasAdapter adapter = new TemporadasAdapter(getContext(), R.layout.spinner_principal, R.layout.spinner_dropdown,
                                                          temporadas);

        // Asigna el adaptador al Spinner
        spinnerTemporadas.setAdapter(adapter);
        spinnerTemporadas.setSelection(0);
        // A new view, as after an error and a refresh, reports its first selection again.
        ignorarSpinnerListener = true;
        spinnerTemporadas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                adapter.setIndiceSeleccionado(position);

                // The first selection event after the adapter is set is skipped, because
                // onCreateView already requests the data. The adapter's highlighted index is
                // updated before this check, so it stays current either way.
                if (ignorarSpinnerListener) {
                    ignorarSpinnerListener = false;
                    return;
                }
                idTemporada = (int) id;
                solicitarDatos();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }


    /**
     * Hace una petición al servicio con los datos necesarios.
     */
    private void solicitarDatos() {
        Log.d("AcumuladaFragment", "solicitando datos");
        // A response or refresh can arrive after the fragment is detached, when listener is null
        // and there is no context.
        if (getContext() == null || !isAdded()) return;

        if (!Utils.hayInternet(getContext())) {
            listener.noInternet();
            return;
        }

        listener.cargando(true);

        AvoBoardHttpClient.cosechaAcumulada(getContext(), idTemporada, new CustomHttpJsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // An answer that comes after the user left the screen is dropped.
                if (listener == null) return;

                try {
                    // A reply with "exito" false is turned into an exception carrying the server
                    // message. It is reported through the same path as a parse error, which also
                    // clears loading.
                    if (!response.getBoolean("exito")) {
                        throw new Exception(response.getString("mensaje"));
                    }

                    procesarDatos(response.getJSONArray("datos"));
                } catch (Exception e) {
                    listener.onError(e.getMessage());
                    listener.cargando(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (listener == null) return;
                listener.onError(responseString);
                listener.cargando(false);
            }
        });
    }

          /*
    ******** Interface *********
     */

    @Override
    public void onRefresh() {
        solicitarDatos();
    }

    /*
   ******** Estadísticas ********
    */

    /**
     * Procesa los datos recibidos por el servicio y los pone en la tabla y el grafico.
     *
     * @param respuestaDatos JSONArray con los datos a mostrar.
     * @throws Exception
     */
    private void procesarDatos(JSONArray respuestaDatos) throws Exception {
        // El fragmento ya fue cerrado
        if(getContext()==null) return;

        // More than four weeks don't fit at the default zoom, so the user is told to zoom. The
        // data is still processed normally after this.
        if (respuestaDatos.length() > 4) {
            Toast.makeText(getContext(), "Haz zoom en la gráfica para mostrar los datos completos.", Toast.LENGTH_LONG).show();
        }

        int totalSemanas = respuestaDatos.length();

        etiquetasEjeX = new String[totalSemanas];
        String semana, toneladas, acumulado;
        Double toneladasD, acumuladoD;

        // One row more than the weeks, because row 0 holds the header. For example, 3 weeks give 4
        // rows: the header plus rows 1 to 3.
        ItemTabla[] items = new ItemTabla[totalSemanas + 1];
        // Valores del eje Y de la gráfica
        ArrayList<Entry> yValores = new ArrayList<>();

        // The header has four columns, matching the column count of 4 passed to ItemTablaAdapter
        // below.
        items[0] = new ItemTabla(new String[]{"#", getString(R.string.semana), getString(R.string.toneladas_cosechadas), getString(R.string.acumulado)});

        if(totalSemanas != 0)
        {
            // Obtiene la id de la temporada
            idTemporada = respuestaDatos.getJSONObject(0).getInt("IdTemporada");

            // Selecciona en el spinner la temporada recibida para que la seleccion permanezca actualizada
            for(int index = 0; index < temporadas.size(); index++)
            {
                if(temporadas.get(index).getId() == idTemporada.intValue()){
                    // This moves the spinner to the index whose season id matches the data shown.
                    // If no season matches, the spinner is left as it was.
                    spinnerTemporadas.setSelection(index);
                    break;
                }
            }
        }else{
            // An empty answer still runs through the rest of the method. The table ends up with
            // only its header, the chart gets an empty data set, and loading is turned off.
            listener.vacio();
        }

        // Agrega informacion a la tabla y prepara los valores para el grafico
        for (int index = 0; index < totalSemanas; index++)
        {
            semana = respuestaDatos.getJSONObject(index).getString("Semana");
            // Commas are stripped as thousands separators before parsing, so "1,234.5" becomes
            // 1234.5. Text that is not a number throws, and onSuccess turns that into onError. The
            // raw strings below are kept for display in the table.
            toneladasD = Double.parseDouble(respuestaDatos.getJSONObject(index).getString("Toneladas").replace(",", ""));
            acumuladoD = Double.parseDouble(respuestaDatos.getJSONObject(index).getString("Acumulado").replace(",", ""));

            toneladas = respuestaDatos.getJSONObject(index).getString("Toneladas");
            acumulado = respuestaDatos.getJSONObject(index).getString("Acumulado");

            // Crea el Entry en la grafica con el valor acumulado
            yValores.add(new Entry(index, acumuladoD.floatValue()));

            etiquetasEjeX[index] = semana;

            items[index + 1] = new ItemTabla(new String[]{String.valueOf(index + 1), semana, toneladas, acumulado});
        }


        // Cada entrada lleva en el eje X la etiqueta de su semana, entera
        lineChart.getXAxis().setValueFormatter(new CustomValueFormatter(Integer.MAX_VALUE, Arrays.asList(etiquetasEjeX)));

        // Define el layout que tendrá la tabla y sus valores
        recyclerViewTabla.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewTabla.setAdapter(new ItemTablaAdapter(items, 4, true));

        // Si el grafico ya tiene datos, los actualiza, sino los crea por primera vez
        if(lineChart.getData() != null && lineChart.getData().getDataSetCount()>0)
        {
            ((LineDataSet) lineChart.getData().getDataSetByIndex(0)).setValues(yValores);

            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
        }else{
            LineDataSet set1 = new LineDataSet(yValores, "");
            set1.setColor(getContext().getResources().getColor(R.color.cosecha_acumulada_line));
            set1.setDrawCircles(false);
            set1.setDrawFilled(true);
            set1.setLineWidth(1.6f);

            set1.setFillAlpha(200);
            set1.setFillColor(getContext().getResources().getColor(R.color.cosecha_acumulada_fill));
            set1.setDrawHighlightIndicators(false);

            // Pone el dataset en la gráfica
            LineData data = new LineData(set1);
            data.setDrawValues(false);
            lineChart.setData(data);
        }

        // Loading is turned off only here on success. Error paths turn it off in solicitarDatos.
        listener.cargando(false);
        lineChart.animateXY(700, 700);
        lineChart.invalidate();
    }
}
