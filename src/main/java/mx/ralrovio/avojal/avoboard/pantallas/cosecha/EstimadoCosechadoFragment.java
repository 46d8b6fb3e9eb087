/*
 * Shows, for one season and a set of municipalities, each municipality's harvested tonnage as a
 * bar and its estimated tonnage as a scatter point on one combined chart, next to a three-column
 * table and a row of removable chips. onCreate reads the municipality and season lists from the
 * arguments, and onCreateView sets up the chart and spinner and sends a first request with no
 * municipality filter. Each later change (spinner pick, picker dialog, refresh) sends a new
 * request through solicitarDatos, and procesarDatos rebuilds chips, table, chart entries and axis
 * labels from each reply. Removing chips edits the table, chart and labels in place without a
 * request, so the chip map, label list, table adapter and formatter must stay aligned by x
 * position.
 */
package mx.ralrovio.avojal.avoboard.pantallas.cosecha;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.CombinedChart;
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
 * Pantalla de ToneladasEstimado vs ToneladasCosechado
 */
public class EstimadoCosechadoFragment extends RefreshableFragment implements ItemPickerDialogFiltrable.InteractionsInterface {
    public static final String nombre = "cosecha_estimado_cosechado";
    /**Máxima cantidad de etiquetas visibles en el eje de las X*/
    private static final int MAX_LABELS = 5;
    /**
     * Static, yet set from resources in every onCreateView; it only reaches the formatter when
     * that formatter is first created in procesarDatos.
     */
    private static int MAX_CHARS_PER_LABEL;
    private static final String MUNICIPIOS_KEY = "MUNICIPIOS_KEY";
    private static final String TEMPORADAS_KEY = "TEMPORADAS_KEY";

    /**
     * Items offered in the picker dialog, taken from the arguments; stays null when the fragment
     * has no arguments.
     */
    private ArrayList<ItemSeleccionable> municipiosDialogData;
    /**
     * Seasons in spinner order, so a list index is also a spinner position; procesarDatos uses
     * this to move the spinner to the season in a reply.
     */
    private ArrayList<Temporada> temporadas;
    /**
     * Municipalities now on screen, each mapped to its chip; the keys are also the source of the
     * id list sent with each request. Lookups in onAddItems and removerMunicipios depend on how
     * ItemSeleccionable implements equals and hashCode.
     */
    private HashMap<ItemSeleccionable, Chip> municipiosMostrados;
    // Lista temporal para las etiquetas del eje de las X
    private ArrayList<String> etiquetasEjeX;
    /**
     * Starts true so the selection callback a spinner delivers once its listener is attached does
     * not send a second request on top of the one from onCreateView.
     */
    private boolean ignorarSpinnerListener = true;
    /**
     * Null sends the request without a season; procesarDatos then takes the season from the first
     * row of the reply.
     */
    private Integer idTemporada = null;

    /**
     * Host activity, set in onAttach and cleared in onDetach; the response handlers check it for
     * null before doing anything.
     */
    private GeneralInteractionsInterface listener;
    private CombinedChart chart;
    private RecyclerView recyclerViewTabla;
    private ChipGroup chipGroup;
    private Spinner spinnerTemporadas;
    /**
     * Built on the first reply and reused afterwards, with only its rows replaced.
     */
    private ItemTablaAdapter tablaAdapter;
    private CustomValueFormatter etiquetasFormatter;

    public EstimadoCosechadoFragment(){

    }

    /**
     * Both lists go into the arguments bundle, so they are available again when the framework
     * recreates the fragment.
     */
    public static EstimadoCosechadoFragment newInstance(ArrayList<ItemSeleccionable> municipiosDialogData, ArrayList<Temporada> temporadas){
        Bundle args = new Bundle();
        args.putParcelableArrayList(MUNICIPIOS_KEY, municipiosDialogData);
        args.putParcelableArrayList(TEMPORADAS_KEY, temporadas);
        EstimadoCosechadoFragment fragment = new EstimadoCosechadoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement
        // GeneralInteractionsInterface.
        listener = (GeneralInteractionsInterface)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null){
            municipiosDialogData = args.getParcelableArrayList(MUNICIPIOS_KEY);
            temporadas = args.getParcelableArrayList(TEMPORADAS_KEY);
        }
        municipiosMostrados = new HashMap<>();
        etiquetasEjeX = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cosecha_estimado_cosechado, container, false);
        MAX_CHARS_PER_LABEL = getResources().getInteger(R.integer.max_chars_per_label);
        inicializarVistas(v);
        llenarSpinner();
        // Null means no municipality filter, so the first load shows whatever the server returns
        // for the default request.
        solicitarDatos(null);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void inicializarVistas(View view){
        view.findViewById(R.id.button_agregar_municipios).setOnClickListener(v -> botonAgregarMunicipioClick(v));

        recyclerViewTabla = view.findViewById(R.id.recyclerview_tabla);
        recyclerViewTabla.setHasFixedSize(true);
        // Each new view of the table needs its own layout manager; the adapter outlives it.
        recyclerViewTabla.setLayoutManager(new LinearLayoutManager(getContext()));
        chipGroup = view.findViewById(R.id.chipgroup_municipios);
        chart = view.findViewById(R.id.combinedChart);
        spinnerTemporadas = view.findViewById(R.id.spinner_temporada);

        //Configuración de la gráfica
        chart.getDescription().setEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        // Bars are drawn first, so the estimate points stay visible on top of them.
        chart.setDrawOrder(new CombinedChart.DrawOrder[] {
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
        //Si no desactivamos esto, se dibuja una linea entre cada etiqueta y cada barra
        xAxis.setDrawGridLines(false);
        //El eje de las X se dibuja abajo
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //De 1 en 1, para que no se generen múltiples etiquetas iguales
        xAxis.setGranularity(1);
        //Espacio antes de la primera barra
        xAxis.setSpaceMin(.3f);
        //Espacio después de la última barra
        xAxis.setSpaceMax(.3f);
        //Cantidad máxima de etiquetas mostradas al tiempo
        xAxis.setLabelCount(MAX_LABELS);

        YAxis axisLeft = chart.getAxisLeft();
        // The left axis always starts at zero; its maximum is set again on every reply in
        // procesarDatos.
        axisLeft.setAxisMinimum(0);
        chart.getAxisRight().setEnabled(false);
        //Renderer personalizado para las etiquetas del eje X
        chart.setXAxisRenderer(new CustomXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(YAxis.AxisDependency.LEFT)));
    }

    private void botonAgregarMunicipioClick(View view){
        int[] idsMostrados;
        // Collects the ids of the municipalities on screen so the dialog opens with them already
        // checked; the order follows the map and carries no meaning.
        idsMostrados = new int[municipiosMostrados.size()];
        int i = 0;
        for(ItemSeleccionable item : municipiosMostrados.keySet()){
            idsMostrados[i] = item.getId();
            i++;
        }

        //Muestra la lista con los municipios mostrados como seleccionados
        ItemPickerDialogFiltrable dialog = ItemPickerDialogFiltrable.newInstance(municipiosDialogData, idsMostrados, this);
        // The dialog is shown only while the fragment is attached to an activity.
        if(getActivity() != null){
            dialog.show(getChildFragmentManager(), "dialog fragment");
        }
    }

    private void llenarSpinner(){
        // Both lists come from the same arguments, so a null here means there were none; the
        // spinner then gets no adapter and no listener, and season changes never send a request.
        if(getContext() == null || municipiosDialogData == null){
            return;
        }
        TemporadasAdapter adapter = new TemporadasAdapter(getContext(), R.layout.spinner_principal, R.layout.spinner_dropdown, temporadas);
        spinnerTemporadas.setAdapter(adapter);
        // Shows the first season, while idTemporada stays null until a reply supplies the real
        // one.
        spinnerTemporadas.setSelection(0);

        // A new view, as after an error and a refresh, reports its first selection again.
        ignorarSpinnerListener = true;
        spinnerTemporadas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter is told the position before the skip check, so even the ignored
                // first callback updates it.
                adapter.setIndiceSeleccionado(i);
                //El listener se activa inmediatamente al iniciar el Spinner. Ignorarlo para no realizar
                //una petición de más en primera instancia.
                if(ignorarSpinnerListener){
                    ignorarSpinnerListener = false;
                    return;
                }
                // The row id the adapter reports is used as the season id for every later request.
                idTemporada = (int)l;
                // Keeps the current municipality filter and changes only the season.
                solicitarDatos(getIdsMunicipios());

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    private void solicitarDatos(String municipios){
        // While detached, or without a context, nothing is sent and no callback runs.
        if(getContext() != null && isAdded()){
            // Without a connection the host is told once and the loading indicator is never
            // switched on.
            if(!Utils.hayInternet(getContext())){
                listener.noInternet();
                return;
            }
            // Switched off again in the error paths and at the end of procesarDatos.
            listener.cargando(true);
            AvoBoardHttpClient.cosechaEstimadoCosechado(getContext(), idTemporada, municipios, new CustomHttpJsonResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // An answer that comes after the user left the screen is dropped.
                    if(listener == null) return;
                    try{
                        // A reply with exito false has its mensaje turned into an exception, so it
                        // reaches onError by the same path as a parse error.
                        if(!response.getBoolean("exito")){
                            throw new Exception(response.getString("mensaje"));
                        }
                        JSONArray datos = response.getJSONArray("datos");
                        procesarDatos(datos);
                    }
                    catch (Exception ex){

                        // Also catches anything procesarDatos throws, such as a missing JSON key
                        // or a number that fails to parse, which leaves the screen partly updated.
                        listener.onError(ex.getMessage());
                        listener.cargando(false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if(listener == null) return;
                    listener.onError(responseString);
                    listener.cargando(false);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // A refresh keeps both the current season and the current municipality filter.
        solicitarDatos(getIdsMunicipios());
    }

    private String getIdsMunicipios(){
        // Null means no filter. Otherwise each id is followed by a comma, so ids 14 and 3 give
        // "14,3," in whatever order the map iterates.
        if(municipiosMostrados == null || municipiosMostrados.keySet().isEmpty()){
            return null;
        }
        StringBuilder ids = new StringBuilder();
        for(ItemSeleccionable elemento : municipiosMostrados.keySet()){
            ids.append(elemento.getId()).append(",");
        }
        return ids.toString();
    }

    /**
     * Maneja los datos recibidos del servidor, mostrando los datos en texto y gráfica de barras.
     * Se puede actualizar o reconstruir, dependiendo de si ya existen datos previos o no.
     * @param jsonArray datos recibidos del servidor
     */
    private void procesarDatos(JSONArray jsonArray) throws Exception{
        if(getContext() == null){
            return;
        }
        // More than four rows only adds a hint to zoom; every row is still drawn.
        if(jsonArray.length() > 4){
            Toast.makeText(getContext(), "Haz zoom en la gráfica para mostrar los datos completos.", Toast.LENGTH_LONG).show();
        }
        // Chips and the map are rebuilt from the reply alone, so the municipalities shown are
        // those the server returned, not those requested.
        chipGroup.removeAllViews();
        municipiosMostrados.clear();

        int tamanio = jsonArray.length();
        ArrayList<BarEntry> barEntries = new ArrayList<>(tamanio);
        ArrayList<Entry> scatterEntries = new ArrayList<>(tamanio);
        etiquetasEjeX.clear();
        etiquetasEjeX.ensureCapacity(tamanio);

        double estimado, cosechado;
        float maxEstimado = 0, maxCosechado = 0;
        int idMunicipio;
        String nombreMunicipio, estimadoStr, cosechadoStr;
        // Slot 0 is the header row with id -1, so data row i goes into slot i + 1 and the array
        // holds one entry more than the reply.
        ItemTabla[] datosTabla = new ItemTabla[tamanio + 1];
        datosTabla[0] = new ItemTabla(new String[]{getString(R.string.municipio),
                getString(R.string.estimado),
                getString(R.string.cosechado)},
                -1);

        // An empty reply, or one whose first row has no season, is reported as empty, but the code
        // below still runs and clears the chart, table and labels.
        if(tamanio == 0 || jsonArray.getJSONObject(0).isNull("IdTemporada")){
            listener.vacio();
        }
        else{
            // Only the first row sets the season; the spinner then moves to the matching season,
            // if the list holds one.
            idTemporada = jsonArray.getJSONObject(0).getInt("IdTemporada");
            for(int i = 0; i < temporadas.size(); i++){
                if(temporadas.get(i).getId() == idTemporada){
                    spinnerTemporadas.setSelection(i);
                    break;
                }
            }
        }

        for(int i = 0; i < tamanio; i++){
            idMunicipio = jsonArray.getJSONObject(i).getInt("IdCatMunicipios");
            nombreMunicipio = jsonArray.getJSONObject(i).getString("Municipio");
            // Thousands separators are removed before parsing, so "1,250.5" becomes 1250.5, while
            // the table shows the strings exactly as received.
            estimado = Double.parseDouble(jsonArray.getJSONObject(i).getString("ToneladasEstimado").replace(",", ""));
            cosechado = Double.parseDouble(jsonArray.getJSONObject(i).getString("ToneladasCosechado").replace(",", ""));
            estimadoStr = jsonArray.getJSONObject(i).getString("ToneladasEstimado");
            cosechadoStr = jsonArray.getJSONObject(i).getString("ToneladasCosechado");

            etiquetasEjeX.add(nombreMunicipio);
            maxEstimado = Math.max(maxEstimado, (float) estimado);

            // The x value is the row index i, which is also the index of the municipality's label,
            // so label i names bar i and point i.
            BarEntry barra = new BarEntry(i, (float) cosechado);
            Entry punto = new Entry(i, (float)estimado);
            barEntries.add(barra);
            scatterEntries.add(punto);
            datosTabla[i+1] = new ItemTabla(new String[]{nombreMunicipio, estimadoStr, cosechadoStr}, idMunicipio);
            // The chip keeps these same entry objects, so removing it later can take exactly its
            // bar and point off the chart.
            agregarMunicipio(getContext(), new ItemSeleccionable(nombreMunicipio, idMunicipio), barra, punto);
            maxCosechado = Math.max(maxCosechado, (float) cosechado);
        }
        //Añadir datos a la tabla
        if(tablaAdapter == null){
            // Three columns, matching the header row: municipality, estimated, harvested.
            tablaAdapter = new ItemTablaAdapter(datosTabla, 3);
        }
        else{
            tablaAdapter.setData(datosTabla);
        }
        // Attached again every time, because a recreated view brings a new RecyclerView.
        recyclerViewTabla.setAdapter(tablaAdapter);
        //Añadir datos a la gráfica
        if(chart.getData() != null && chart.getData().getDataSetCount() > 0){
            //Si existe el DataSet con datos, se actualizan los valores
            ((BarDataSet)chart.getData().getDataSetByIndex(0)).setValues(barEntries);
            ((ScatterDataSet)chart.getData().getDataSetByIndex(1)).setValues(scatterEntries);

            // Index 0 is taken to be the bar set and index 1 the scatter set, matching the order
            // in which the else branch adds them.
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        }
        else{
            //Si no, se crea un DATASET NUEVO
            BarDataSet dataSetBarras = new BarDataSet(barEntries, "Cosechado");
            dataSetBarras.setDrawIcons(false);
            dataSetBarras.setDrawValues(false);
            // One color for every bar.
            dataSetBarras.setColors(new int[]{ getResources().getColor(R.color.cosecha_estimado_barra)});

            ScatterDataSet dataSetPuntos = new ScatterDataSet(scatterEntries, "Estimado");
            dataSetPuntos.setColor(getResources().getColor(R.color.cosecha_estimado_punto));
            dataSetPuntos.setDrawValues(false);
            dataSetPuntos.setScatterShapeSize(25);
            ScatterData puntos = new ScatterData(dataSetPuntos);

            BarData barData = new BarData(dataSetBarras);
            // Each bar takes half of one x unit, leaving a gap between neighbours.
            barData.setBarWidth(0.5f);

            CombinedData combinedData = new CombinedData();
            combinedData.setData(barData);
            combinedData.setData(puntos);
            chart.setData(combinedData);
        }
        // The axis ceiling is the largest single value, estimated or harvested, plus 1. For example,
        // a largest estimate of 120.5 and a largest harvest of 98 give a maximum of 121.5.
        chart.getAxisLeft().setAxisMaximum(maxCosechado > maxEstimado ? maxCosechado + 1 : maxEstimado + 1);
        // The formatter is created once, holding the label list. Later responses only hand it the
        // refilled list. It goes on the chart every time, since a new view brings a new chart.
        if(etiquetasFormatter == null){
            etiquetasFormatter = new CustomValueFormatter(MAX_CHARS_PER_LABEL, etiquetasEjeX);
        }
        else{
            etiquetasFormatter.setEtiquetasEjeX(etiquetasEjeX);
        }
        chart.getXAxis().setValueFormatter(etiquetasFormatter);
        // Animation runs on every reply, updates included.
        chart.animateXY(700, 700);
        chart.invalidate();
        // Loading ends only after the chart and table hold the new data.
        listener.cargando(false);
    }

    /**
     * Añade un Chip representando un municipio al CHIP GROUP, guardando sus entradas de la gráfica.
     * @param ctx contexto para crear el Chip
     * @param elementoSeleccionable municipio a mostrar
     */
    private void agregarMunicipio(Context ctx, ItemSeleccionable elementoSeleccionable, BarEntry barEntry, Entry scatterEntry){
        // The close icon removes just this municipality locally, without a new request.
        Chip chip = new Chip(ctx);
        chip.setText(elementoSeleccionable.getNombre());
        chip.setCloseIconVisible(true);
        chip.setTextAppearance(R.style.chip_text_appareance);
        chip.setTag(R.id.chip_bar_tag_id, barEntry);
        chip.setTag(R.id.chip_scatter_tag_id, scatterEntry);
        chip.setOnCloseIconClickListener(view -> {
            removerMunicipio(elementoSeleccionable);
        });
        // Entered in the map before the sorted insert, which reads only the chips already in the
        // group.
        municipiosMostrados.put(elementoSeleccionable, chip);
        //Ordenamos los municipios por orden alfabético al añadirlos al ChipGroup
        int i = 0;
        // Linear scan for the first chip whose text compares equal to or greater than the new
        // name, ignoring case; the new chip goes before it, or at the end if none is found. With
        // "Ameca" and "Tala" present, "Colima" stops at index 1 and lands between them.
        if(chipGroup.getChildCount() > 0){
            do{
                if(String.CASE_INSENSITIVE_ORDER.compare(((Chip)chipGroup.getChildAt(i)).getText().toString(), elementoSeleccionable.getNombre()) > -1){
                    break;
                }
                i++;
            }
            while(i < chipGroup.getChildCount());
        }
        chipGroup.addView(chip, i);
    }

    @Override
    public void onAddItems(ArrayList<ItemSeleccionable> itemsSeleccionados) {
        // Shown items split into those to drop and those to keep; selected items not kept become
        // the ones to add.
        ArrayList<ItemSeleccionable> itemsRemover = new ArrayList<>();
        ArrayList<ItemSeleccionable> itemsConservar = new ArrayList<>();
        ArrayList<ItemSeleccionable> itemsAgregar = new ArrayList<>();
        for(ItemSeleccionable itemMostrado : municipiosMostrados.keySet()){
            if(!itemsSeleccionados.contains(itemMostrado)){
                itemsRemover.add(itemMostrado);
            }
            else{
                itemsConservar.add(itemMostrado);
            }
        }
        for(ItemSeleccionable itemSeleccionado : itemsSeleccionados){
            if(!itemsConservar.contains(itemSeleccionado)){
                itemsAgregar.add(itemSeleccionado);
            }
        }
        // With nothing new selected, deselected municipalities are removed locally and no request
        // is sent.
        if(itemsAgregar.isEmpty()){
            //Si no se agregó nada, se revisa que se haya des-seleccionado algún municipio
            if(!itemsRemover.isEmpty()){
                removerMunicipios(itemsRemover);
            }
            return;
        }
        //Solicitar los datos de los nuevos municipios
        StringBuilder idMunicipios = new StringBuilder();
        for(ItemSeleccionable item : itemsConservar){
            idMunicipios.append(item.getId()).append(",");
        }
        for(ItemSeleccionable item : itemsAgregar){
            idMunicipios.append(item.getId()).append(",");
        }
        solicitarDatos(idMunicipios.toString());
    }

    private void removerMunicipio(ItemSeleccionable elemento){
        removerMunicipios(Collections.singletonList(elemento));
    }

    private void removerMunicipios(List<ItemSeleccionable> municipios){
        Chip chip;
        for(ItemSeleccionable municipio : municipios){
            // Removes the map entry first; the table row is removed by id whether or not a chip
            // was found.
            chip = municipiosMostrados.remove(municipio);
            chipGroup.removeView(chip);
            tablaAdapter.removerFila(municipio.getId());
            if(chip != null){
                // The exact entries stored on the chip are removed, so the others keep their x
                // values and still line up with their labels.
                BarEntry barra = (BarEntry) chip.getTag(R.id.chip_bar_tag_id);
                Entry punto = (Entry) chip.getTag(R.id.chip_scatter_tag_id);
                ((BarDataSet)chart.getData().getDataSetByIndex(0)).removeEntry(barra);
                ((ScatterDataSet)chart.getData().getDataSetByIndex(1)).removeEntry(punto);
            }
            //Actualizar etiquetas en el eje X
            for(int i = 0; i < etiquetasEjeX.size(); i++){
                if(etiquetasEjeX.get(i).equals(municipio.getNombre())){
                    // The label is blanked rather than deleted so the labels after it keep their
                    // positions. For [A, B, C], removing B gives [A, "", C], and C stays at x 2.
                    etiquetasEjeX.add(i, "");
                    etiquetasEjeX.remove(i+1);
                    break;
                }
            }
            //Actualizar Formatter para cambiar etiquetas
            etiquetasFormatter.setEtiquetasEjeX(etiquetasEjeX);
        }

        // The chart is refreshed once, after every municipality in the list has been removed.
        chart.getData().notifyDataChanged();
        chart.notifyDataSetChanged();
        chart.invalidate();
    }

}
