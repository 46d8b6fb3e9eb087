/*
 * Shows, for one season, the tonnes shipped per country in the current season against the previous
 * one, as a grouped bar chart, a table and a row of removable country chips. onCreateView builds
 * the views, fills the season spinner and sends a first request. Each answer goes through
 * procesarDatos, which rebuilds the chips, the table and the chart from scratch. Picking a season,
 * refreshing or adding countries in the dialog sends a new request with a comma-joined list of
 * country ids. Removing countries is done locally: paisesMostrados maps each country to its chip,
 * and the chip's tags hold that country's two bar entries, which are removed from the chart.
 */
package mx.ralrovio.avojal.avoboard.pantallas.envios;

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

public class ActualVsPasadosFragment extends RefreshableFragment implements ItemPickerDialogFiltrable.InteractionsInterface {

    public static final String nombre = "envios_actual_vs_pasada";
    private static final String PAISES_KEY = "PAISES_KEY";
    private static final String TEMPORADAS_KEY = "TEMPORADAS_KEY";
    private static final int MAX_LABELS = 5;
    /**
     * Static, so it is shared by every instance; onCreateView reloads it from a resource before
     * the formatter that uses it is built.
     */
    private static int MAX_CHARS_PER_LABEL;

    private GeneralInteractionsInterface listener;
    private ArrayList<ItemSeleccionable> paisesDialogData;
    /**
     * Holds the countries currently on screen, each with its chip. It is rebuilt on every answer,
     * and its keys are the ids sent in the next request.
     */
    private HashMap<ItemSeleccionable, Chip> paisesMostrados;

    private RecyclerView recyclerViewTabla;        // Tabla donde se muestran los datos
    private ItemTablaAdapter tablaAdapter;          // Adaptador para el RecyclerView de la tabla
    private ChipGroup chipGroup;                    // Contenedor de los chips que indican los paises a considerar en la grafica
    private BarChart chart;                         // Grafica
    private CustomValueFormatter etiquetasFormatter;
    private Spinner spinnerTemporadas;                // Para seleccionar la temporada de la cual se quiere consultar

    private ArrayList<Temporada> temporadas;          // Temporadas disponibles para consultar ([id-temporada, descripcion])
    /**
     * The spinner reports its current selection once its listener is set. The first onItemSelected
     * call is skipped so it does not send a second request right after the first one.
     */
    private boolean ignorarSpinnerListener = true;  // Para ignorar un manejo del listener por la carga inicial de los datos
    /**
     * Null until an answer arrives, so the first request names no season. procesarDatos then takes
     * the season from the response.
     */
    private Integer idTemporadaSeleccionada = null;
    /**
     * Position i holds the name for bar group i. The formatter keeps this same list, so it must
     * only be changed in place and never replaced.
     */
    private ArrayList<String> etiquetasEjeX;

    /**
     * Both lists travel as parcelable arguments and are read back in onCreate.
     */
    public static ActualVsPasadosFragment newInstance(ArrayList<ItemSeleccionable> paises, ArrayList<Temporada> temporadas) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(PAISES_KEY, paises);
        args.putParcelableArrayList(TEMPORADAS_KEY, temporadas);
        ActualVsPasadosFragment fragment = new ActualVsPasadosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement GeneralInteractionsInterface, or this cast throws
        // ClassCastException.
        listener = (GeneralInteractionsInterface) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments these stay null, and llenarSpinner then leaves the spinner empty.
            paisesDialogData = getArguments().getParcelableArrayList(PAISES_KEY);
            temporadas = getArguments().getParcelableArrayList(TEMPORADAS_KEY);
        }
        paisesMostrados = new HashMap<>();
        etiquetasEjeX = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_envios_actual_vs_pasada, container, false);
        MAX_CHARS_PER_LABEL = getResources().getInteger(R.integer.max_chars_per_label);
        inicializarVistas(view);
        llenarSpinner();
        // The first request sends no countries and no season, so both come from the server's
        // answer.
        solicitarDatos(null, null);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A null listener marks the fragment as detached, and the HTTP callbacks check for it
        // before they touch the UI.
        listener = null;
    }

    private void inicializarVistas(View view) {

        // Boton para mostrar el dialog para agregar mas paises a la comparacion en la grafica y actualizar la tabla
        view.findViewById(R.id.button_agregar_paises).setOnClickListener(v -> botonAgregarPaisClick(v));

        // Tabla para mostrar los datos
        recyclerViewTabla = view.findViewById(R.id.recyclerview_tabla);
        recyclerViewTabla.setHasFixedSize(true);
        // Each new view of the table needs its own layout manager; the adapter outlives it.
        recyclerViewTabla.setLayoutManager(new LinearLayoutManager(getContext()));

        // ChipGroup donde se muestran los paises consultados
        chipGroup = view.findViewById(R.id.chipgroup_paises);

        chart = view.findViewById(R.id.barChart);
        spinnerTemporadas = view.findViewById(R.id.spinner_temporada);

        // Configurar la grafica
        chart.getDescription().setEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(false);
        chart.setExtraBottomOffset(20f);
        Legend l = chart.getLegend();
        l.setWordWrapEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Granularity 1 and centered labels give one label per country index, placed under the
        // middle of its bar pair.
        xAxis.setGranularity(1f);
        xAxis.setSpaceMin(0.3f);
        xAxis.setSpaceMax(0.3f);
        xAxis.setLabelCount(MAX_LABELS);
        xAxis.setCenterAxisLabels(true);
        xAxis.setAxisMinimum(0f);     // Para que la primera barra sea visible

        chart.getAxisLeft().setAxisMinimum(0);
        chart.getAxisRight().setEnabled(false);

        // Uses a custom renderer for the X axis labels, built on the chart's own view port handler
        // and left-axis transformer.
        chart.setXAxisRenderer(new CustomXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(YAxis.AxisDependency.LEFT)));
    }

    // Mostrar el dialogo de items seleccionables para agregar mas paises a la grafica y la tabla
    private void botonAgregarPaisClick(View view) {
        // Collects the ids of the countries already shown so that the dialog opens with them
        // already checked.
        int[] idsItemsInicialmenteSeleccionados = new int[paisesMostrados.size()];
        int index = 0;
        for (ItemSeleccionable item : paisesMostrados.keySet()) {
            idsItemsInicialmenteSeleccionados[index] = item.getId();
            index++;
        }
        ItemPickerDialogFiltrable dialog = ItemPickerDialogFiltrable.newInstance(paisesDialogData, idsItemsInicialmenteSeleccionados, this);
        // The dialog is only shown while the fragment is attached to an activity.
        if (getActivity() != null)
            dialog.show(getChildFragmentManager(), "dialog fragment");
    }

    private void llenarSpinner() {
        if (getContext() == null || paisesDialogData == null) return;
        TemporadasAdapter adapter = new TemporadasAdapter(getContext(), R.layout.spinner_principal, R.layout.spinner_dropdown, temporadas);
        spinnerTemporadas.setAdapter(adapter);
        spinnerTemporadas.setSelection(0);
        // A new view, as after an error and a refresh, reports its first selection again.
        ignorarSpinnerListener = true;
        spinnerTemporadas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter gets the selected index before the skip check, so its record of the
                // selection is correct even for the skipped first call.
                adapter.setIndiceSeleccionado(position);
                if (ignorarSpinnerListener) {
                    ignorarSpinnerListener = false;
                    return;
                }
                // The row id that the adapter reports is used as the season id, and it is kept so
                // that refreshes and dialog requests reuse it.
                idTemporadaSeleccionada = (int) id;
                solicitarDatos(getIdsPaises(), idTemporadaSeleccionada);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void solicitarDatos(String idsPaises, Integer idTemporada) {
        if (getContext() == null || !isAdded()) return;
        // Without a connection the host is told, and no request or loading state begins.
        if (!Utils.hayInternet(getContext())) {
            listener.noInternet();
            return;
        }
        // Loading is turned off again at the end of procesarDatos or in one of the error branches
        // below.
        listener.cargando(true);
        AvoBoardHttpClient.enviosActualVsPasada(getContext(), idTemporada, idsPaises, new CustomHttpJsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // An answer that comes after the user left the screen is dropped.
                if (listener == null) return;
                try {
                    // A response with "exito" false is turned into an exception carrying the
                    // server's "mensaje". Any JSON parsing error from procesarDatos is reported
                    // the same way.
                    if (response.getBoolean("exito"))
                        procesarDatos(response.getJSONArray("datos"));
                    else throw new Exception(response.getString("mensaje"));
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

    @Override
    public void onRefresh() {
        solicitarDatos(getIdsPaises(), idTemporadaSeleccionada);
    }

    /**
     * Returns null when no country is shown. Otherwise each id is followed by a comma in HashMap
     * order, so countries 3 and 7 give "3,7," or "7,3,".
     */
    private String getIdsPaises() {
        if (paisesMostrados == null || paisesMostrados.keySet().isEmpty()) return null;

        StringBuilder result = new StringBuilder();
        for (ItemSeleccionable pais : paisesMostrados.keySet())
            result.append(pais.getId()).append(",");
        return result.toString();
    }

    private void procesarDatos(JSONArray datos) throws Exception {
        if (getContext() == null) return;
        // The chart shows at most MAX_LABELS labels, so with more than four countries the user is
        // asked to zoom.
        if (datos.length() > 4)
            Toast.makeText(getContext(), "Haz zoom en la gráfica para mostrar los datos completos.", Toast.LENGTH_LONG).show();
        // The old chips and map entries are dropped because the response now lists exactly the
        // countries to show.
        chipGroup.removeAllViews();
        paisesMostrados.clear();

        int cantidadDatos = datos.length();
        ArrayList<BarEntry> valoresTemporadaActual = new ArrayList<>(cantidadDatos);
        ArrayList<BarEntry> valoresTemporadaPasada = new ArrayList<>(cantidadDatos);
        etiquetasEjeX.clear();
        etiquetasEjeX.ensureCapacity(cantidadDatos);
        // Row 0 is the header, so row i+1 holds country i.
        ItemTabla[] dataTabla = new ItemTabla[cantidadDatos + 1];

        String nombreTemporadaActual = null;
        String nombreTemporadaPasada = null;

        // If the answer is empty or its first row has no season, the host is told it is empty. The
        // titles then fall back to generic strings, and any rows are still drawn.
        if (cantidadDatos == 0 || datos.getJSONObject(0).isNull("IdTemporada")) {
            listener.vacio();
        } else {
            // The season the server used becomes the selected one, and the spinner is moved to the
            // matching entry.
            idTemporadaSeleccionada = datos.getJSONObject(0).getInt("IdTemporada");
            int idTemporadaPasada = datos.getJSONObject(0).getInt("IdTemporadaPasada");
            nombreTemporadaActual = Temporada.getDescription(temporadas, idTemporadaSeleccionada);
            nombreTemporadaPasada = Temporada.getDescription(temporadas, idTemporadaPasada);
            for (int i = 0; i < temporadas.size(); i++) {
                if (temporadas.get(i).getId() == idTemporadaSeleccionada) {
                    spinnerTemporadas.setSelection(i);
                    break;
                }
            }
        }

        String tituloActual = (nombreTemporadaActual == null) ? getString(R.string.temporada_actual) : getString(R.string.toneladas_x_temporada, nombreTemporadaActual);
        String tituloPasado = (nombreTemporadaPasada == null) ? getString(R.string.temporada_pasada) : getString(R.string.toneladas_x_temporada, nombreTemporadaPasada);
        // The header row carries the id -1, which no country uses.
        dataTabla[0] = new ItemTabla(new String[]{getString(R.string.pais), tituloActual, tituloPasado, "Diferencia", "Tendencia"}, -1);
        Double maxTemporadaActual = 0d;
        Double maxTemporadaPasada = 0d;

        for (int i = 0; i < cantidadDatos; i++) {
            // Each getX call throws if its key is missing, and onSuccess reports that exception as
            // an error.
            int idPais = datos.getJSONObject(i).getInt("IdPais");       // Required
            String pais = datos.getJSONObject(i).getString("Pais");     // Required
            double toneladasTemporadaActual = datos.getJSONObject(i).getDouble("ToneladasActuales");
            double toneladasTemporadaPasada = datos.getJSONObject(i).getDouble("ToneladasPasadas");
            double diferencia = datos.getJSONObject(i).getDouble("Diferencia");
            String tendencia = datos.getJSONObject(i).getString("Tendencia");

            etiquetasEjeX.add(pais);
            if (maxTemporadaActual < toneladasTemporadaActual) maxTemporadaActual = toneladasTemporadaActual;
            if (maxTemporadaPasada < toneladasTemporadaPasada) maxTemporadaPasada = toneladasTemporadaPasada;

            // Both bars share x = i. groupBars later shifts them apart inside the group.
            BarEntry barActual = new BarEntry(i, (float) toneladasTemporadaActual);
            BarEntry barPasada = new BarEntry(i, (float) toneladasTemporadaPasada);

            valoresTemporadaActual.add(barActual);
            valoresTemporadaPasada.add(barPasada);

            dataTabla[i + 1] = new ItemTabla(new String[]{pais,
                    Utils.formatearNumero(toneladasTemporadaActual),
                    Utils.formatearNumero(toneladasTemporadaPasada),
                    Utils.formatearNumero(diferencia),
                    tendencia}, idPais);
            // Each chip keeps a reference to its two bar entries so that removerPaises can take
            // them out of the chart later.
            agregarPais(getContext(), new ItemSeleccionable(pais, idPais), barActual, barPasada);
        }

        // The adapter is kept across answers and attached again each time, because a rebuilt view
        // has a new RecyclerView.
        if (tablaAdapter == null) {
            tablaAdapter = new ItemTablaAdapter(dataTabla, 5);
        } else tablaAdapter.setData(dataTabla);
        recyclerViewTabla.setAdapter(tablaAdapter);

        // Dataset 0 is always the current season and dataset 1 the previous one. removerPaises
        // relies on that order.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            BarDataSet setActual = (BarDataSet) chart.getData().getDataSetByIndex(0);
            BarDataSet setPasada = (BarDataSet) chart.getData().getDataSetByIndex(1);
            setActual.setValues(valoresTemporadaActual);
            setPasada.setValues(valoresTemporadaPasada);
            setActual.setLabel(tituloActual);
            setPasada.setLabel(tituloPasado);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            BarDataSet setActual = new BarDataSet(valoresTemporadaActual, tituloActual);
            setActual.setDrawIcons(false);
            setActual.setDrawValues(false);
            setActual.setColors(getResources().getColor(R.color.cosecha_estimado_barra));
            BarDataSet setPasada = new BarDataSet(valoresTemporadaPasada, tituloPasado);
            setPasada.setColor(getResources().getColor(R.color.cosecha_estimado_punto));
            setPasada.setDrawValues(false);
            setPasada.setDrawIcons(false);

            BarData data = new BarData(setActual, setPasada);
            chart.setData(data);
        }

        // The two maxima are compared by their integer parts. For example, 120.5 against 98.2
        // gives maxY 120.5 and an axis top of 122.5.
        float maxY = (maxTemporadaActual.intValue() > maxTemporadaPasada.intValue()) ? maxTemporadaActual.floatValue() : maxTemporadaPasada.floatValue();
        chart.getAxisLeft().setAxisMaximum(maxY + 2);
        // With a bar width of 0.3, a bar space of 0.1 and a group space of 0.2, each group is
        // 2×(0.3+0.1)+0.2 = 1.0 wide. So group i fills [i, i+1], and an axis maximum equal to the
        // number of countries fits all groups.
        chart.getBarData().setBarWidth(0.3f);
        chart.getXAxis().setAxisMaximum(cantidadDatos);
        chart.groupBars(0, 0.2f, 0.1f);

        // The formatter is created once and then given the refreshed label list.
        if (etiquetasFormatter == null) {
            etiquetasFormatter = new CustomValueFormatter(MAX_CHARS_PER_LABEL, etiquetasEjeX);
        } else etiquetasFormatter.setEtiquetasEjeX(etiquetasEjeX);
        // A new view brings a new chart, so the formatter goes on it every time.
        chart.getXAxis().setValueFormatter(etiquetasFormatter);

        chart.animateXY(700, 700);
        chart.invalidate();
        listener.cargando(false);
    }

    // Mostrar el chip del pais en el contenedor de chips, en orden alfabetico
    private void agregarPais(Context context, final ItemSeleccionable pais, BarEntry barActual, BarEntry barPasada) {
        // The two tags link the chip to its bars, and the close icon removes only this country.
        final Chip chip = new Chip(context);
        chip.setText(pais.getNombre());
        chip.setCloseIconVisible(true);
        chip.setTextAppearance(R.style.chip_text_appareance);
        chip.setTag(R.id.chip_bar_tag_id, barActual);
        chip.setTag(R.id.chip_bar_tag_id2, barPasada);
        chip.setOnCloseIconClickListener(v -> removerPais(pais));
        paisesMostrados.put(pais, chip);

        // Keeps the chips sorted by name, ignoring case. With "Canadá" and "Japón" shown, "España"
        // passes Canadá, stops at Japón (i = 1) and is inserted between them.
        int i = 0;
        if (chipGroup.getChildCount() > 0)
            for (; i < chipGroup.getChildCount(); i++) {
                Chip currentChip = (Chip) chipGroup.getChildAt(i);
                int comparacion = String.CASE_INSENSITIVE_ORDER.compare(currentChip.getText().toString(), pais.getNombre());
                if (comparacion > -1) break; // Insertar antes del primer chip igual o mayor
            }
        chipGroup.addView(chip, i);
    }

    // Callback para cuando se devuelven la lista de items seleccionar desde el dialog
    // Con todos los items seleccionados, no solo los nuevos
    @Override
    public void onAddItems(ArrayList<ItemSeleccionable> items) {
        // Splits the dialog result three ways: shown but unchecked (aRemover), shown and still
        // checked (itemsComunes), and checked but not shown (nuevosItems). Membership uses
        // ItemSeleccionable.equals.
        ArrayList<ItemSeleccionable> aRemover = new ArrayList<>();
        ArrayList<ItemSeleccionable> itemsComunes = new ArrayList<>();
        ArrayList<ItemSeleccionable> nuevosItems = new ArrayList<>();
        for (ItemSeleccionable item : paisesMostrados.keySet()) {
            if (!items.contains(item))
                aRemover.add(item);
            else itemsComunes.add(item);
        }
        for (ItemSeleccionable item : items)
            if (!itemsComunes.contains(item))
                nuevosItems.add(item);

        // If only removals are needed, they are done locally with no request.
        if (nuevosItems.isEmpty()) {
            if (!aRemover.isEmpty())
                removerPaises(aRemover);
        } else {
            // If there are new countries, the kept and new ids are requested together. Unchecked
            // countries are simply left out, because procesarDatos rebuilds everything from the
            // answer.
            StringBuilder result = new StringBuilder();
            for (ItemSeleccionable pais : itemsComunes)
                result.append(pais.getId()).append(",");
            for (ItemSeleccionable pais : nuevosItems)
                result.append(pais.getId()).append(",");
            solicitarDatos(result.toString(), idTemporadaSeleccionada);
        }
    }

    private void removerPais(ItemSeleccionable pais) {
        removerPaises(Collections.singletonList(pais));
    }

    private void removerPaises(List<ItemSeleccionable> paises) {
        for (ItemSeleccionable pais : paises) {
            // The chip is removed from the map and from the group. Its table row is removed by
            // country id.
            Chip chip = paisesMostrados.remove(pais);
            chipGroup.removeView(chip);
            tablaAdapter.removerFila(pais.getId());

            // The chip is null when the country was not being shown, and then there are no bars to
            // remove.
            if (chip != null) {
                // Remover las barras del pais de cada dataset de la grafica
                BarEntry barActual = (BarEntry) chip.getTag(R.id.chip_bar_tag_id);
                BarEntry barPasada = (BarEntry) chip.getTag(R.id.chip_bar_tag_id2);

                chart.getData().getDataSetByIndex(0).removeEntry(barActual);
                chart.getData().getDataSetByIndex(1).removeEntry(barPasada);
            }

            // Remover etiqueta: se reemplaza por una etiqueta vacia en la misma posicion
            // para que las demas etiquetas sigan alineadas con sus barras agrupadas
            for (int i = 0; i < etiquetasEjeX.size(); i++) {
                if (etiquetasEjeX.get(i).equals(pais.getNombre())) {
                    etiquetasEjeX.add(i, "");
                    etiquetasEjeX.remove(++i);
                    break;
                }
            }

            // Passes the changed list to the formatter so that the X axis labels show the change.
            etiquetasFormatter.setEtiquetasEjeX(etiquetasEjeX);
        }

        // After the loop, the chart is told once about all the removed entries and then redrawn.
        chart.getData().notifyDataChanged();
        chart.notifyDataSetChanged();
        chart.invalidate();
    }

}
