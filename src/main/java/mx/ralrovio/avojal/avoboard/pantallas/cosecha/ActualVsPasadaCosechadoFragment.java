/*
 * Shows harvested tonnage per municipality for the current season next to the previous one, as a
 * grouped bar chart, a table and a row of removable chips. onCreateView builds the views, fills
 * the season spinner and asks the server with no filters. Each answer goes through procesarDatos,
 * which rebuilds chips, table rows, chart entries and x labels in one pass, all sharing the row
 * index. A spinner change, a refresh or a dialog choice that adds municipalities sends a new
 * request with the comma-joined ids in municipiosMostrados. Closing a chip, or only deselecting in
 * the dialog, removes rows locally through the BarEntry objects kept in each chip's tags.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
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

public class ActualVsPasadaCosechadoFragment extends RefreshableFragment implements ItemPickerDialogFiltrable.InteractionsInterface {

    public static final String nombre = "cosecha_actual_vs_pasada";
    /**
     * The two argument keys are written by newInstance and read back by onCreate, so both must
     * stay identical.
     */
    private static final String MUNICIPIOS_KEY = "MUNICIPIOS_KEY";
    private static final String TEMPORADAS_KEY = "TEMPORADAS_KEY";
    private static final int MAX_LABELS = 5;
    /**
     * Static, so it is shared by every instance; it is reread from resources in each onCreateView
     * but only reaches the formatter when that formatter is first built.
     */
    private static int MAX_CHARS_PER_LABEL;
    /**
     * Full list offered by the picker dialog; when it is null, llenarSpinner returns early and the
     * spinner stays empty.
     */
    private ArrayList<ItemSeleccionable> municipiosDialogData;
    private ArrayList<Temporada> temporadas;
    /**
     * Its key set is the current selection sent to the server, and each value is the chip that
     * carries the two bars of that municipality; lookups depend on ItemSeleccionable's equals and
     * hashCode.
     */
    private HashMap<ItemSeleccionable, Chip> municipiosMostrados;
    private GeneralInteractionsInterface listener;
    private BarChart chart;
    /**
     * Label at position i belongs to the bar group whose entries were created with x = i, so
     * positions must stay aligned with the chart values.
     */
    private ArrayList<String> etiquetasEjeX;
    private CustomValueFormatter etiquetasFormatter;
    private ChipGroup chipGroup;
    private RecyclerView recyclerViewTabla;
    private ItemTablaAdapter tablaAdapter;
    private Spinner spinnerTemporadas;
    /**
     * Starts true so the selection callback that follows setting the adapter does not send a
     * second request on top of the one in onCreateView.
     */
    private boolean ignorarSpinnerListener = true;

    /**
     * Stays null until a server answer or a spinner pick sets it; onRefresh and onAddItems pass it
     * on unchanged.
     */
    private Integer idTemporadaSeleccionada = null;

    // FRAGMENT INIT
    public static ActualVsPasadaCosechadoFragment newInstance(ArrayList<ItemSeleccionable> municipios, ArrayList<Temporada> temporadas) {
        // Both lists travel as fragment arguments, so Android restores them with the fragment when
        // it is recreated.
        Bundle args = new Bundle();
        args.putParcelableArrayList(MUNICIPIOS_KEY, municipios);
        args.putParcelableArrayList(TEMPORADAS_KEY, temporadas);
        ActualVsPasadaCosechadoFragment fragment = new ActualVsPasadaCosechadoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement GeneralInteractionsInterface, otherwise this cast
        // throws ClassCastException on attach.
        listener = (GeneralInteractionsInterface) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both lists stay null.
        if (getArguments() != null) {
            municipiosDialogData = getArguments().getParcelableArrayList(MUNICIPIOS_KEY);
            temporadas = getArguments().getParcelableArrayList(TEMPORADAS_KEY);
        }

        // Map and label list are created once per fragment instance and reused by every later
        // answer.
        municipiosMostrados = new HashMap<>();
        etiquetasEjeX = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cosecha_actual_vs_pasada, container, false);

        // Read before any data arrives, because procesarDatos hands this value to the formatter
        // the first time it builds it.
        MAX_CHARS_PER_LABEL = getResources().getInteger(R.integer.max_chars_per_label);

        inicializarVistas(view);
        llenarSpinner();
        // First request carries neither municipalities nor a season.
        solicitarDatos(null, null);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Response handlers check for this null to drop answers that arrive after detaching.
        listener = null;
    }

    // INICIALIZACIÓN DE LA UI
    private void inicializarVistas(View view) {
        // eventos
        view.findViewById(R.id.button_agregar_municipios).setOnClickListener(v -> this.botonAgregarMunicipioClick(v));

        // vistas
        recyclerViewTabla = view.findViewById(R.id.recyclerview_tabla);
        recyclerViewTabla.setHasFixedSize(true);
        // Each new view of the table needs its own layout manager; the adapter outlives it.
        recyclerViewTabla.setLayoutManager(new LinearLayoutManager(getContext()));
        chipGroup = view.findViewById(R.id.chipgroup_municipios);
        chart = view.findViewById(R.id.barChart);
        spinnerTemporadas = view.findViewById(R.id.spinner_temporada);

        // chart
        chart.getDescription().setEnabled(false);
        // Tapping a bar does not highlight it.
        chart.setHighlightPerTapEnabled(false);

        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(false);
        // Extra space under the axis leaves room for the multi-line labels drawn by the custom
        // renderer.
        chart.setExtraBottomOffset(20);

        Legend legend = chart.getLegend();
        legend.setWordWrapEnabled(true);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Granularity 1 keeps at most one label per municipality index, since bar groups sit on
        // whole x values.
        xAxis.setGranularity(1f);
        xAxis.setSpaceMin(.3f);
        xAxis.setSpaceMax(.3f);
        xAxis.setLabelCount(MAX_LABELS);
        // Labels are centered between whole x values, so each one sits under the middle of its
        // group after groupBars.
        xAxis.setCenterAxisLabels(true);
        // The axis starts at 0 because groupBars places the first group at x = 0.
        xAxis.setAxisMinimum(-.0f);

        chart.getAxisLeft().setAxisMinimum(0);
        chart.getAxisRight().setEnabled(false);

        // mostrar etiquetas multilínea
        CustomXAxisRenderer xAxisRenderer = new CustomXAxisRenderer(
                chart.getViewPortHandler(),
                chart.getXAxis(),
                chart.getTransformer(YAxis.AxisDependency.LEFT)
        );
        chart.setXAxisRenderer(xAxisRenderer);
    }

    /**
     * Passes the ids of the chips now shown so the dialog can mark them; the dialog's answer
     * returns through onAddItems.
     */
    private void botonAgregarMunicipioClick(View view) {
        int[] municipiosIds = new int[municipiosMostrados.size()];
        int i = 0;
        for (ItemSeleccionable municipio : municipiosMostrados.keySet()) {
            municipiosIds[i] = municipio.getId();
            i++;
        }

        ItemPickerDialogFiltrable dialog =
                ItemPickerDialogFiltrable.newInstance(municipiosDialogData, municipiosIds, this);
        // The dialog is only shown while the fragment has an activity.
        if (getActivity() != null)
            dialog.show(getChildFragmentManager(), "dialog fragment");
    }

    // LOGICA DE DATOS
    private void llenarSpinner() {
        // The guard tests the municipality list, although the adapter is built from temporadas.
        if (getContext() == null || municipiosDialogData == null) { return; }

        TemporadasAdapter adapter =
                new TemporadasAdapter(getContext(), R.layout.spinner_principal, R.layout.spinner_dropdown, temporadas);
        spinnerTemporadas.setAdapter(adapter);
        // Position 0 is shown first; a later answer may move the spinner to the season the server
        // returned.
        spinnerTemporadas.setSelection(0);
        // A new view, as after an error and a refresh, reports its first selection again.
        ignorarSpinnerListener = true;
        spinnerTemporadas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter learns the position before the ignore check, so its marked row
                // follows even the skipped callback.
                adapter.setIndiceSeleccionado(position);
                // ignorar listener una vez
                if (ignorarSpinnerListener) {
                    ignorarSpinnerListener = false;
                    return;
                }

                // The row id reported by the adapter is taken as the season id and kept for later
                // requests.
                idTemporadaSeleccionada = (int) id;
                solicitarDatos(getIdsMunicipios(), idTemporadaSeleccionada);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * idsMunicipios is a comma-joined list or null; both arguments may be null. Loading is
     * switched on here and off at the end of procesarDatos or in either error path.
     */
    private void solicitarDatos(String idsMunicipios, Integer idTemporada) {
        Log.d("debug_tag", "llamando solicitar datos " + idTemporada);

        if (getContext() == null || !isAdded()) {
            // si no esta agregado a la activity ignorar
            return;
        }

        // checar conexion a internet
        if (!Utils.hayInternet(getContext())) { listener.noInternet(); return; }

        // mostrar animacion de carga
        listener.cargando(true);

        AvoBoardHttpClient.cosechaActualVsPasada(getContext(), idTemporada, idsMunicipios, new CustomHttpJsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                super.onSuccess(statusCode, headers, json);
                // An answer that comes after the user left the screen is dropped.
                if (listener == null) return;

                try {
                    // A false "exito" becomes an exception carrying the server message, so it
                    // reaches onError by the same catch as JSON parse errors and number errors
                    // from procesarDatos.
                    if (!json.getBoolean("exito"))
                        throw new Exception(json.getString("mensaje"));

                    procesarDatos(json.getJSONArray("datos"));

                } catch (Exception e) {
                    listener.onError(e.getMessage());
                    listener.cargando(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                if (listener == null) return;
                // The raw error body is passed on as the message.
                listener.onError(errorResponse);
                listener.cargando(false);
            }

        });
    }

    @Override
    public void onRefresh() {
        // Refresh repeats the request with the municipalities and season now shown.
        solicitarDatos(getIdsMunicipios(), idTemporadaSeleccionada);
    }

    /**
     * Returns null when nothing is shown; otherwise ids 3 and 7 give "3,7," with a trailing comma,
     * in HashMap iteration order.
     */
    private String getIdsMunicipios() {
        if (municipiosMostrados == null || municipiosMostrados.keySet().isEmpty()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (ItemSeleccionable municipio : municipiosMostrados.keySet()) {
            sb.append(municipio.getId()).append(",");
        }

        return sb.toString();
    }

    private void procesarDatos(JSONArray jsonArray) throws Exception {
        if (getContext() == null) {
            // si no esta agregado a la activity ignorar
            return;
        }

        // More than four rows adds a hint to zoom the chart.
        if (jsonArray.length() > 4) {
            Toast.makeText(getContext(), "Haz zoom en la gráfica para mostrar los datos completos.", Toast.LENGTH_LONG).show();
        }

        // limpiar todo
        chipGroup.removeAllViews();
        // Chips and the map are emptied, so the rows of this answer become the new selection.
        municipiosMostrados.clear();

        // variables auxiliares
        int size = jsonArray.length();
        ArrayList<BarEntry> valoresActuales = new ArrayList<>(size);
        ArrayList<BarEntry> valoresPasadas = new ArrayList<>(size);
        etiquetasEjeX.clear();
        etiquetasEjeX.ensureCapacity(size);
        // Index 0 holds the header, so row i of the answer is stored at i + 1.
        ItemTabla[] items = new ItemTabla[size + 1]; // +1 por el header

        String temporadaActual = null;
        String temporadaPasada = null;

        // An empty answer, or a first row without IdTemporada, is reported as empty; the season
        // headers then fall back to generic texts while any rows are still drawn.
        if (size == 0 || (size > 0 &&  jsonArray.getJSONObject(0).isNull("IdTemporada"))) {
            listener.vacio();
        } else {
            // Both season ids come from the first row only; the current one is kept so later
            // requests ask for the same season.
            int idTemporadaActual = jsonArray.getJSONObject(0).getInt("IdTemporada");
            idTemporadaSeleccionada = idTemporadaActual;

            int idTemporadaPasada = jsonArray.getJSONObject(0).getInt("IdTemporadaPasada");
            // obtener label de temporada actual y pasada
            temporadaActual = Temporada.getDescription(temporadas, idTemporadaActual);
            temporadaPasada = Temporada.getDescription(temporadas, idTemporadaPasada);

            // seleccionar la temporada del spinner
            for (int i = 0; i < temporadas.size(); i++) {
                Temporada temporada = temporadas.get(i);
                if (temporada.getId() == idTemporadaActual) {
                    spinnerTemporadas.setSelection(i);
                    break;
                }
            }
        }

        // A known season description is put into toneladas_x_temporada; otherwise the generic
        // label is used. The same text serves as table header and chart legend.
        if (temporadaActual == null) {
            temporadaActual = getString(R.string.temporada_actual);
        } else {
            temporadaActual = getString(R.string.toneladas_x_temporada, temporadaActual);
        }

        if (temporadaPasada == null) {
            temporadaPasada = getString(R.string.temporada_pasada);
        } else {
            temporadaPasada = getString(R.string.toneladas_x_temporada, temporadaPasada);
        }


        // header
        items[0] = new ItemTabla(new String[] { getString(R.string.municipio), temporadaActual, temporadaPasada }, -1);

        // datos
        double maxPasada = 0;
        double maxActual = 0;

        for (int i = 0; i < size; i++) {
            int idMunicipio = jsonArray.getJSONObject(i).getInt("IdCatMunicipios");
            String etiquetaX = jsonArray.getJSONObject(i).getString("Municipio");

            // The table keeps the server text while the chart parses it with commas removed, so
            // "1,234.5" becomes 1234.5; text that is not a number throws and ends in onError.
            String actual = jsonArray.getJSONObject(i).getString("ToneladasActuales");
            String pasada = jsonArray.getJSONObject(i).getString("ToneladasPasadas");

            double valorActual = Double.parseDouble(jsonArray.getJSONObject(i).getString("ToneladasActuales").replace(",", ""));
            double valorPasada = Double.parseDouble(jsonArray.getJSONObject(i).getString("ToneladasPasadas").replace(",", ""));

            etiquetasEjeX.add(etiquetaX);

            if (maxActual < valorActual) {
                maxActual = valorActual;
            }

            if (maxPasada < valorPasada) {
                maxPasada = valorPasada;
            }

            // Both entries start at x = i; groupBars later shifts them apart inside their group.
            BarEntry valorGraficaActual = new BarEntry(i, (float) valorActual);
            BarEntry valorGraficaPasada = new BarEntry(i, (float) valorPasada);

            valoresActuales.add(valorGraficaActual);
            valoresPasadas.add(valorGraficaPasada);

            items[i + 1] = new ItemTabla(new String[] { etiquetaX, actual, pasada }, idMunicipio);

            // The chip gets the very entries added to the data sets, so removing a chip can later
            // drop exactly those bars.
            agregarMunicipio(getContext(), new ItemSeleccionable(etiquetaX, idMunicipio), valorGraficaActual, valorGraficaPasada);
        }

        // actualizar tabla
        if (tablaAdapter == null) {
            // The adapter is built once with three columns and refilled afterwards; it is set
            // again because a new view brings a new RecyclerView.
            tablaAdapter = new ItemTablaAdapter(items, 3);
        } else {
            tablaAdapter.setData(items);
        }
        recyclerViewTabla.setAdapter(tablaAdapter);


        // actualizar grafica
        if (chart.getData() != null &&  chart.getData().getDataSetCount() > 0) {
            // Set 0 always holds the current season and set 1 the past one; removerMunicipios
            // relies on the same order.
            BarDataSet setActual = (BarDataSet) chart.getData().getDataSetByIndex(0);
            setActual.setLabel(temporadaActual);
            BarDataSet setPasada = (BarDataSet) chart.getData().getDataSetByIndex(1);
            setPasada.setLabel(temporadaPasada);
            setActual.setValues(valoresActuales);
            setPasada.setValues(valoresPasadas);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            // crear un nuevo set si no existe
            BarDataSet set1 = new BarDataSet(valoresActuales, temporadaActual);
            set1.setDrawIcons(false);
            set1.setDrawValues(false);

            // Current-season bars use the bar color and past-season bars the point color.
            int startColor = getResources().getColor(R.color.cosecha_estimado_barra); // primero el valor de la temporada actual
            int startColor2 = getResources().getColor(R.color.cosecha_estimado_punto);

            ArrayList<Integer> colors = new ArrayList<>();
            colors.add(startColor);

            set1.setColors(colors);

            BarDataSet set2 = new BarDataSet(valoresPasadas, temporadaPasada);
            set2.setColor(startColor2);
            set2.setDrawValues(false);
            set2.setDrawIcons(false);

            BarData data = new BarData(set1, set2);
            chart.setData(data);
        }

        // The top is the larger maximum plus 2; with maxActual 12.4 and maxPasada 8 the axis ends
        // at 14.4.
        chart.getAxisLeft().setAxisMaximum(((int) maxActual > (int) maxPasada ? (float) maxActual : (float) maxPasada) + 2);

        // With width 0.3, bar space 0.1 and group space 0.2 each group spans 2 × (0.3 + 0.1) + 0.2
        // = 1.0, so group i fills [i, i + 1] and the last ends at size, matching this axis
        // maximum.
        chart.getBarData().setBarWidth(.3f);
        chart.getXAxis().setAxisMaximum(size);

        // Must run after the width is set and the data is in place, since it moves every entry
        // from x = i to its grouped position.
        chart.groupBars(0, .2f, .1f);

        // actualizar y usar el formatter; a new view brings a new chart
        if (etiquetasFormatter == null) {
            // The formatter is built once with MAX_CHARS_PER_LABEL and later only given the new
            // label list.
            etiquetasFormatter = new CustomValueFormatter(MAX_CHARS_PER_LABEL, etiquetasEjeX);
        } else {
            etiquetasFormatter.setEtiquetasEjeX(etiquetasEjeX);
        }
        chart.getXAxis().setValueFormatter(etiquetasFormatter);

        chart.animateXY(700, 700);
        chart.invalidate();

        // Loading ends only after the table and chart are updated.
        listener.cargando(false);
    }

    /**
     * Builds a chip with the municipality name and its two bars stored in tags; the close icon
     * removes it locally without a new request.
     */
    private void agregarMunicipio(Context context, ItemSeleccionable municipio, BarEntry actual, BarEntry pasada) {
        Chip chip = new Chip(context);
        chip.setText(municipio.getNombre());
        chip.setCloseIconVisible(true);
        chip.setTextAppearance(R.style.chip_text_appareance);
        chip.setTag(R.id.chip_bar_tag_id, actual);
        chip.setTag(R.id.chip_bar_tag_id2, pasada);
        chip.setOnCloseIconClickListener(v -> {
            removerMunicipio(municipio);
        });

        // guardar en el mapa el municipio y su chip
        municipiosMostrados.put(municipio, chip);

        // agregar en orden alfabetico
        int indexParaAgregar = 0;
        // Inserts before the first chip whose name is not smaller ignoring case: with chips "Alfa"
        // and "Gamma", a new "Beta" stops at index 1; with no larger name it goes last.
        if (chipGroup.getChildCount() > 0) {
            for (; indexParaAgregar < chipGroup.getChildCount(); indexParaAgregar++) {
                final String str1 = ((Chip) chipGroup.getChildAt(indexParaAgregar)).getText().toString();
                final String str2 = municipio.getNombre();
                final int compare = String.CASE_INSENSITIVE_ORDER.compare(str1, str2);
                if (compare > -1) {
                    break;
                }
            }
        }

        chipGroup.addView(chip, indexParaAgregar);
    }

    // implementacion del dialog -- "agregar municipio a la grafica"
    @Override
    public void onAddItems(ArrayList<ItemSeleccionable> items) {
        final ArrayList<ItemSeleccionable> municipiosParaQuitar = new ArrayList<>();
        final ArrayList<ItemSeleccionable> municipiosQueYaEstabanAgregados = new ArrayList<>();
        final ArrayList<ItemSeleccionable> municipiosParaAgregar = new ArrayList<>();

        // buscar Municipios que ya estaban agregados y que se deben quitar
        for (ItemSeleccionable municipioMostrado : municipiosMostrados.keySet()) {
            if (!items.contains(municipioMostrado)) {
                municipiosParaQuitar.add(municipioMostrado);
            } else {
                municipiosQueYaEstabanAgregados.add(municipioMostrado);
            }
        }

        // buscar Municipios que se deben agregar
        for (ItemSeleccionable municipioMostrado : items) {
            if (!municipiosQueYaEstabanAgregados.contains(municipioMostrado)) {
                municipiosParaAgregar.add(municipioMostrado);
            }
        }

        // si no hay municipios nuevos, solo quitar los que ya no estan seleccionados
        if (municipiosParaAgregar.isEmpty()) {
            // Nothing added and nothing removed means no work.
            if (municipiosParaQuitar.isEmpty()) {
                return; // no se quitaron ni se agregaron
            }

            // hay municipios que quitar --- quitarlos
            removerMunicipios(municipiosParaQuitar);
            return;
        }

        // When anything is added, kept and new ids are joined, for example "3,7,9,", and
        // deselected ones are left out; procesarDatos then rebuilds chips, table and chart from
        // that answer.
        StringBuilder sb = new StringBuilder();

        for (ItemSeleccionable municipio : municipiosQueYaEstabanAgregados) {
            sb.append(municipio.getId()).append(",");
        }

        for (ItemSeleccionable municipio : municipiosParaAgregar) {
            sb.append(municipio.getId()).append(",");
        }

        // solicitar datos con los municipios nuevos
        solicitarDatos(sb.toString(), idTemporadaSeleccionada);
    }

    // Otros métodos
    private void removerMunicipio(ItemSeleccionable municipio) {
        // Wraps one municipality so chip closing shares the list path.
        removerMunicipios(Collections.singletonList(municipio));
    }

    /**
     * For each municipality the map entry, chip, table row, both bars and x label are dropped, and
     * the chart is notified once at the end.
     */
    private void removerMunicipios(List<ItemSeleccionable> municipios) {
        // remover 1 municipio
        for (ItemSeleccionable seleccionable : municipios) {
            // remove returns the chip stored for this municipality, or null when it was not shown.
            Chip chip = municipiosMostrados.remove(seleccionable);
            chipGroup.removeView(chip);

            tablaAdapter.removerFila(seleccionable.getId());

            if (chip != null) {
                // The tags hold the same BarEntry objects placed in the data sets, so they can be
                // removed directly.
                BarEntry actual = (BarEntry) chip.getTag(R.id.chip_bar_tag_id);
                BarEntry pasada = (BarEntry) chip.getTag(R.id.chip_bar_tag_id2);
                chart.getBarData().getDataSetByIndex(0).removeEntry(actual);
                chart.getBarData().getDataSetByIndex(1).removeEntry(pasada);
            }

            // dejar vacia la etiqueta del municipio quitado
            for (int i = 0; i < etiquetasEjeX.size(); i++) {
                if (etiquetasEjeX.get(i).equals(seleccionable.getNombre())) {
                    etiquetasEjeX.add(i, "");
                    etiquetasEjeX.remove(i + 1);
                    break;
                }
            }

            etiquetasFormatter.setEtiquetasEjeX(etiquetasEjeX);
        }
        
        // The axis maximum and bar grouping are left as they were, so the removed group stays as
        // an empty slot.
        chart.getData().notifyDataChanged();
        chart.notifyDataSetChanged();
        chart.invalidate();
    }
}
