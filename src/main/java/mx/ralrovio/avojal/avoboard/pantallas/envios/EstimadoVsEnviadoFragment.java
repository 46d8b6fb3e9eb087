/*
 * Shows, for one season, each country's shipped tonnes as bars and estimated tonnes as triangle
 * points on one combined chart, with the same figures in a table and one removable chip per
 * country. onCreateView sets up the chart and season spinner, then asks the server for data. Each
 * successful answer goes to procesarDatos, which rebuilds the chips, table rows, chart entries and
 * axis labels from scratch. A season change, a refresh or adding countries in the picker dialog
 * sends a new request with the shown country ids. Removing countries, by a chip's close icon or by
 * unticking them in the dialog, is done locally through removerPaises, with no request.
 * paisesMostrados, etiquetasEjeX and the chart's two datasets are shared state that these paths
 * must keep in step.
 */
package mx.ralrovio.avojal.avoboard.pantallas.envios;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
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

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import mx.ralrovio.avojal.avoboard.AvoBoardHttpClient;
import mx.ralrovio.avojal.avoboard.CustomHttpJsonResponseHandler;
import mx.ralrovio.avojal.avoboard.ItemPickerDialogFiltrable;
import mx.ralrovio.avojal.avoboard.R;
import mx.ralrovio.avojal.avoboard.Utils;
import mx.ralrovio.avojal.avoboard.adapters.CustomValueFormatter;
import mx.ralrovio.avojal.avoboard.adapters.CustomXAxisRenderer;
import mx.ralrovio.avojal.avoboard.adapters.ItemTablaAdapter;
import mx.ralrovio.avojal.avoboard.adapters.TemporadasAdapter;
import mx.ralrovio.avojal.avoboard.modelos.ItemSeleccionable;
import mx.ralrovio.avojal.avoboard.modelos.ItemTabla;
import mx.ralrovio.avojal.avoboard.modelos.Temporada;
import mx.ralrovio.avojal.avoboard.pantallas.RefreshableFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must implement GeneralInteractionsInterface, because onAttach casts the
 * context to it, and this class receives the picker dialog's result through onAddItems.
 */
public class EstimadoVsEnviadoFragment extends RefreshableFragment implements ItemPickerDialogFiltrable.InteractionsInterface {
    public static final String nombre = "envios_enviado_vs_estimado";
    private static final String PAISES_KEY = "PAISES_KEY";
    private static final String TEMPORADAS_KEY = "TEMPORADAS_KEY";
    /**
     * Static and filled from resources in onCreateView, so the value is in place before
     * procesarDatos builds the label formatter with it.
     */
    private static int MAX_CHARS_PER_LABEL; //truncar etiquetas
    private static final int MAX_LABELS = 5; //máximo de etiquetas horizontales en la gráfica

    private RecyclerView recyclerViewTabla;
    private Spinner spinnerTemporadas;
    private ChipGroup chipGroup;
    private CombinedChart chart;
    private GeneralInteractionsInterface listener;

    private ArrayList<ItemSeleccionable> paisesDialogData;
    private ItemTablaAdapter tablaAdapter;
    private ArrayList<Temporada> temporadas;

    /**
     * Keys are exactly the countries now on the chart. Each chip carries that country's bar and
     * scatter entries as view tags, so removerPaises can take them out of the datasets. Lookups
     * use ItemSeleccionable's own equality.
     */
    private HashMap<ItemSeleccionable, Chip> paisesMostrados;
    /**
     * Index i holds the label for x value i. Removal puts an empty string in a slot instead of
     * shrinking the list, so later indices stay aligned with their entries.
     */
    private ArrayList<String> etiquetasEjeX;
    private CustomValueFormatter etiquetasFormatter;
    /**
     * Starts true so that the selection event the spinner fires when its adapter is set does not
     * cause a second request.
     */
    private boolean ignorarSpinnerListener = true;

    /**
     * Null until a response reports a season or the user picks one; it is sent with every request.
     */
    private Integer idTemporada = null;

    /**
     * The lists travel in the arguments Bundle and are read back in onCreate.
     */
    public static EstimadoVsEnviadoFragment newInstance(ArrayList<ItemSeleccionable> paisesDialogData, ArrayList<Temporada> temporadas) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(PAISES_KEY, paisesDialogData);
        args.putParcelableArrayList(TEMPORADAS_KEY, temporadas);

        EstimadoVsEnviadoFragment fragment = new EstimadoVsEnviadoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (GeneralInteractionsInterface) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments both lists stay null, and llenarSpinner then returns without
            // setting up the spinner.
            paisesDialogData = args.getParcelableArrayList(PAISES_KEY);
            temporadas = args.getParcelableArrayList(TEMPORADAS_KEY);
        }

        // Created here rather than in onCreateView, so they survive when the view is rebuilt.
        paisesMostrados = new HashMap<>();
        etiquetasEjeX = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflated = inflater.inflate(R.layout.fragment_envios_estimado_enviado, container, false);
        MAX_CHARS_PER_LABEL = getResources().getInteger(R.integer.max_chars_per_label);
        inicializarVistas(inflated);

        llenarSpinner();
        // The first request carries no country list and whatever idTemporada holds, null on first
        // creation.
        solicitarDatos(null);

        return inflated;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The response handlers check for this null listener and drop answers that arrive after
        // detach.
        listener = null;
    }

    private void inicializarVistas(View inflated){
        inflated.findViewById(R.id.button_agregar_paises).setOnClickListener(v -> {
            botonAgregarPaisClick(v);
        });
        recyclerViewTabla = inflated.findViewById(R.id.recyclerview_tabla);
        recyclerViewTabla.setHasFixedSize(true);
        // Each new view of the table needs its own layout manager; the adapter outlives it.
        recyclerViewTabla.setLayoutManager(new LinearLayoutManager(getContext()));
        chipGroup = inflated.findViewById(R.id.chipgroup_paises);
        chart = inflated.findViewById(R.id.combinedChart);
        spinnerTemporadas = inflated.findViewById(R.id.spinner_temporada);

        //chart
        chart.getDescription().setEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        // Bars are drawn first, so the estimate triangles appear on top of them.
        chart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.SCATTER
        });
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(false);
        chart.setExtraBottomOffset(20);

        Legend l = chart.getLegend();
        l.setWordWrapEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f); // solo muestra los labels cuando haya cambios significativos en la data, evitar repetidos
        // Leaves 0.3 x units of room at each end so the outer bars, 0.5 wide, are not cut off at
        // the chart edges.
        xAxis.setSpaceMin(0.3f);
        xAxis.setSpaceMax(0.3f);
        xAxis.setLabelCount(MAX_LABELS);

        YAxis leftAxis = chart.getAxisLeft();
        // Sets a floor of zero for the left axis; procesarDatos sets its top after each response.
        leftAxis.setAxisMinimum(0f); // this takes the bar chart always start from 0

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        chart.setXAxisRenderer(new CustomXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(YAxis.AxisDependency.LEFT)));
    }

    // BOTON AGREGAR PAIS - EVENTO
    private void botonAgregarPaisClick(View v) {
        // Collects the ids of the countries on the chart so they can be passed to the picker
        // dialog.
        int[] idsMostrados = new int[paisesMostrados.size()];
        int index = 0;
        for(ItemSeleccionable item : paisesMostrados.keySet()){
            idsMostrados[index] = item.getId();
            index++;
        }

        ItemPickerDialogFiltrable dialog = ItemPickerDialogFiltrable.newInstance(paisesDialogData, idsMostrados, this);
        // The dialog is shown only while the fragment is attached to an activity.
        if(getActivity() != null)
            dialog.show(getChildFragmentManager(), "dialog fragment" );
    }

    // LLENADO DE SPINNER
    private void llenarSpinner() {
        if(getContext() == null || paisesDialogData == null)
            return;

        final TemporadasAdapter adapter = new TemporadasAdapter(getContext(), R.layout.spinner_principal, R.layout.spinner_dropdown, temporadas);
        spinnerTemporadas.setAdapter(adapter);
        // Position 0 is the default; procesarDatos may later move the selection to the season the
        // server reports.
        spinnerTemporadas.setSelection(0);
        // A new view, as after an error and a refresh, reports its first selection again.
        ignorarSpinnerListener = true;
        spinnerTemporadas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is told the position on every call, including the first one, which
                // is ignored.
                adapter.setIndiceSeleccionado(position);

                if(ignorarSpinnerListener){ // para ignorar el primer llamado del event handler que sí se llama al llenar el spinner
                    ignorarSpinnerListener = false;
                }
                else{ // si el spinner fue cambiado por el usuario
                    // The adapter's item id for the chosen row is taken as the season id. The
                    // request keeps the countries now shown.
                    idTemporada = (int) id;
                    solicitarDatos(getIdsPaises());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    // ** SOLICITAR DATOS **
    private void solicitarDatos(String paisesIds) {
        if(getContext() == null || !isAdded())
            return;

        // With no connection the host is told, and no loading state is started.
        if (!Utils.hayInternet(getContext())) {
            listener.noInternet();
            return;
        }
        // Loading is turned off at the end of procesarDatos or in either error path.
        listener.cargando(true);

        AvoBoardHttpClient.enviosEstimadoVsEnviado(getContext(), idTemporada, paisesIds,new CustomHttpJsonResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // An answer that comes after the user left the screen is dropped.
                if(listener == null) return;
                try
                {
                    // The server wraps data in an envelope. When exito is false, its mensaje is
                    // thrown so the catch below reports it like any JSON error.
                    if (!response.getBoolean("exito"))
                        throw new Exception(response.getString("mensaje"));

                    JSONArray arregloPrincipal = response.getJSONArray("datos"); // arreglo de diferentes paises
                    // A missing key or wrong type inside procesarDatos also lands in the catch and
                    // reaches the host as an error.
                    procesarDatos(arregloPrincipal);
                }
                catch (Exception e)
                {
                    listener.onError(e.getMessage());
                    listener.cargando(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorMessage, Throwable throwable) {
                if(listener == null) return;
                listener.onError(errorMessage);
                listener.cargando(false);
            }
        });
    }

    // REFRESH
    @Override
    public void onRefresh() {
        // A refresh keeps the current country selection, or sends null when none is shown.
        solicitarDatos(getIdsPaises());
    }

    /**
     * Builds a comma list with a trailing comma, e.g. ids 3 and 7 give "3,7,". With no countries
     * shown it returns null, meaning no filter.
     */
    private String getIdsPaises(){
        String ids = null;

        if(paisesMostrados != null && !paisesMostrados.keySet().isEmpty()){
            StringBuilder stringBuilder = new StringBuilder();
            for(ItemSeleccionable pais : paisesMostrados.keySet()){
                stringBuilder.append(pais.getId());
                stringBuilder.append(",");
            }
            ids = stringBuilder.toString();
        }

        return ids;
    }

    /**
     * También procesa todos los datos en la tabla y otra información (ej: summary), pues están en el mismo arreglo.
     * @param datos Principal de la respuesta
     * @throws Exception Informar al listener
     */
    private void procesarDatos(JSONArray datos) throws Exception{
        if(getContext() == null)
            return;

        // With more than four countries, the user is told to zoom to see every bar.
        if(datos.length() > 4)
            Toast.makeText(getContext(), "Haz zoom en la gráfica para mostrar los datos completos.", Toast.LENGTH_LONG).show();

        chipGroup.removeAllViews();

        JSONObject actual;
        // The chips and map are rebuilt only from the response, so countries missing from it
        // vanish from the screen.
        paisesMostrados.clear();
        int cantidadDatos = datos.length();
        ArrayList<BarEntry> entradasBarChart = new ArrayList<>(cantidadDatos);
        ArrayList<Entry> entradasScatterChart = new ArrayList<>(cantidadDatos);
        etiquetasEjeX.clear();
        etiquetasEjeX.ensureCapacity(cantidadDatos);

        // Row 0 is the header with id -1. Country i goes in row i + 1, so the array holds one more
        // slot than the response.
        final ItemTabla[] datosFilas = new ItemTabla[cantidadDatos + 1];
        final String[] encabezados = {getString(R.string.pais), getString(R.string.estimado), getString(R.string.enviado)};
        datosFilas[0] = new ItemTabla(encabezados, -1);

        // The season is read from the first element only. An empty response, or a null season
        // there, tells the host the result is empty, but processing still runs and clears the
        // chart.
        if(cantidadDatos != 0 && !datos.getJSONObject(0).isNull("IdTemporada")) {
            idTemporada = datos.getJSONObject(0).getInt("IdTemporada");
            // Moves the spinner to the reported season; if no season matches, the selection is
            // left as it is.
            for(int i = 0; i < temporadas.size(); i++){
                if(temporadas.get(i).getId() == idTemporada){
                    spinnerTemporadas.setSelection(i);
                    break;
                }
            }
        }else{
            listener.vacio();
        }

        //Valores más altos, para el tope del eje Y
        float maxEnviado = 0;
        float maxEstimado = 0;

        for (int i = 0; i < cantidadDatos; i++) {
            actual = datos.getJSONObject(i);

            int id = actual.getInt("IdPais");
            String nombre = actual.getString("Pais");
            double estimadoDouble = actual.getDouble("ToneladasEstimadas");
            double enviadoDouble = actual.getDouble("ToneladasEnviadas");

            etiquetasEjeX.add(nombre);
            // Both entries use the response index as x, so each triangle sits over its own
            // country's bar and label.
            BarEntry barEntry = new BarEntry(i, (float) enviadoDouble);
            Entry scatterEntry = new Entry(i, (float) estimadoDouble);

            entradasBarChart.add(barEntry);
            entradasScatterChart.add(scatterEntry);

            final String[] valoresFila = {nombre, Utils.formatearNumero(estimadoDouble), Utils.formatearNumero(enviadoDouble)};
            datosFilas[i + 1] = new ItemTabla(valoresFila, id);

            ItemSeleccionable nuevoPais = new ItemSeleccionable(nombre, id);
            // The chip gets the same entry objects that go into the lists, so removeEntry can
            // later find them in the datasets.
            agregarPais(getContext(), nuevoPais, barEntry, scatterEntry);

            maxEnviado = Math.max(maxEnviado, (float) enviadoDouble);
            maxEstimado = Math.max(maxEstimado, (float) estimadoDouble);
        }

        // The adapter is created once. Later responses reuse it with new rows.
        if(tablaAdapter == null){ // primera ejecución
            tablaAdapter = new ItemTablaAdapter(datosFilas, 3);
        }
        else{
            tablaAdapter.setData(datosFilas);
        }
        // It is set again on every response, because a rebuilt view brings a new RecyclerView.
        recyclerViewTabla.setAdapter(tablaAdapter);

        //chart
        CombinedData data;

        // When the chart already has data, dataset 0 is the bars and dataset 1 the scatter, in the
        // order they were added to CombinedData below. Only their values are replaced.
        if(chart.getData() != null && chart.getData().getDataSetCount() > 0){
            ((BarDataSet) chart.getData().getDataSetByIndex(0)).setValues(entradasBarChart);
            ((ScatterDataSet) chart.getData().getDataSetByIndex(1)).setValues(entradasScatterChart);

            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        }
        else {
            //Bar
            BarDataSet set1 = new BarDataSet(entradasBarChart, "Enviado");
            set1.setDrawIcons(false);
            set1.setDrawValues(false);
            set1.setColors(getResources().getColor(R.color.cosecha_estimado_barra));

            //Scatter
            ScatterDataSet scatterDataSet = new ScatterDataSet(entradasScatterChart, "Estimado");
            scatterDataSet.setColor(getResources().getColor(R.color.envios_estimado_punto));
            scatterDataSet.setDrawValues(false);
            scatterDataSet.setScatterShapeSize(25f);
            scatterDataSet.setScatterShape(ScatterChart.ScatterShape.TRIANGLE);
            ScatterData sd = new ScatterData(scatterDataSet);

            BarData bd = new BarData(set1);
            // Bars take half of each x unit.
            bd.setBarWidth(0.5f);

            data = new CombinedData();
            data.setData(bd);
            data.setData(sd);

            chart.setData(data);
        }

        //Etiquetas
        float globalMax = maxEnviado > maxEstimado ? maxEnviado + 1 : maxEstimado + 1;
        chart.getAxisLeft().setAxisMaximum(globalMax);

        // A new view brings a new chart, so the formatter goes on it every time.
        if (etiquetasFormatter == null) {
            etiquetasFormatter = new CustomValueFormatter(MAX_CHARS_PER_LABEL, etiquetasEjeX);
        } else {
            etiquetasFormatter.setEtiquetasEjeX(etiquetasEjeX);
        }
        chart.getXAxis().setValueFormatter(etiquetasFormatter);

        chart.animateXY(700, 700);
        chart.invalidate();

        // Loading is turned off only after the chart has been given its new data.
        listener.cargando(false);
    }

    @SuppressLint("ResourceType")
    private void agregarPais(Context context, final ItemSeleccionable pais, BarEntry barEntry, Entry scatterEntry) {
        Chip chipPais = new Chip(context);
        chipPais.setText(pais.getNombre());
        chipPais.setCloseIconVisible(true);
        chipPais.setTextAppearance(R.style.chip_text_appareance);
        chipPais.setTag(R.id.chip_bar_tag_id, barEntry);
        chipPais.setTag(R.id.chip_scatter_tag_id, scatterEntry);

        chipPais.setOnCloseIconClickListener(v -> {
            removerPais(pais);
        });

        paisesMostrados.put(pais, chipPais);

        //insertar en orden alfabético
        int index = 0;
        if(chipGroup.getChildCount() > 0){
            do {
                Chip actual = (Chip) chipGroup.getChildAt(index);
                int comparacion = String.CASE_INSENSITIVE_ORDER.compare(actual.getText().toString(), pais.getNombre());

                if(comparacion > -1)
                    break;
                index++;
            } while (index < chipGroup.getChildCount());
        }

        chipGroup.addView(chipPais, index);
    }

    // DIALOG PAISES POLL
    @Override
    public void onAddItems(ArrayList<ItemSeleccionable> seleccionados) {
        // Compares the dialog's selection with the shown countries: shown but unticked are
        // removidos, still ticked are conservados, and ticked but not shown are nuevos.
        ArrayList<ItemSeleccionable> removidos = new ArrayList<>();
        ArrayList<ItemSeleccionable> conservados = new ArrayList<>();
        ArrayList<ItemSeleccionable> nuevos = new ArrayList<>();

        for(ItemSeleccionable pais : paisesMostrados.keySet()) {
            if(!seleccionados.contains(pais))
                removidos.add(pais);
            else
                conservados.add(pais);
        }

        for(ItemSeleccionable nuevo: seleccionados) {
            if(!conservados.contains(nuevo))
                nuevos.add(nuevo);
        }

        // Pure removals are applied locally. Any new country triggers one request for kept plus
        // new ids, and the rebuilt response drops the removed ones. With no change at all, nothing
        // happens.
        if(nuevos.isEmpty()){
            if(!removidos.isEmpty())
                removerPaises(removidos);
        }
        else{
            StringBuilder stringBuilder = new StringBuilder();
            for(ItemSeleccionable pais: conservados) {
                stringBuilder.append(pais.getId());
                stringBuilder.append(",");
            }
            for(ItemSeleccionable pais: nuevos) {
                stringBuilder.append(pais.getId());
                stringBuilder.append(",");
            }

            solicitarDatos(stringBuilder.toString());
        }
    }

    private void removerPais(ItemSeleccionable pais){
        removerPaises(Collections.singletonList(pais));
    }

    /**
     * For each country it removes the map entry, chip, table row by id, and the chart entries
     * found through the chip's tags, then blanks its axis label. The chart is refreshed once after
     * the loop.
     */
    private void removerPaises(List<ItemSeleccionable> paises){
        for(ItemSeleccionable pais : paises){
            Chip removido = paisesMostrados.remove(pais);
            chipGroup.removeView(removido);
            tablaAdapter.removerFila(pais.getId());

            // Entries are removed only for a country that had a chip in the map.
            if(removido != null) {
                BarEntry entryBarRemovido = (BarEntry) removido.getTag(R.id.chip_bar_tag_id);
                ((BarDataSet) chart.getData().getDataSetByIndex(0)).removeEntry(entryBarRemovido);

                Entry entryPointRemovido = (Entry) removido.getTag(R.id.chip_scatter_tag_id);
                ((ScatterDataSet) chart.getData().getDataSetByIndex(1)).removeEntry(entryPointRemovido);
            }

            // Puts an empty string in the label's slot so the list keeps its size. For example,
            // removing B from A, B, C gives A, "", C, and C's entry at x 2 keeps its label.
            for(int j = 0; j < etiquetasEjeX.size(); j++){
                if(etiquetasEjeX.get(j).equals(pais.getNombre())){
                    etiquetasEjeX.add(j, "");
                    etiquetasEjeX.remove(j + 1);
                    break;
                }
            }
            etiquetasFormatter.setEtiquetasEjeX(etiquetasEjeX);
        }

        chart.getData().notifyDataChanged();
        chart.notifyDataSetChanged();
        chart.invalidate();
    }
}
