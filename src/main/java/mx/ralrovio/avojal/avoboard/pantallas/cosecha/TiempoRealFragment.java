/*
 * Shows real-time harvest tonnage per municipality as a pie chart, a table and a row of removable
 * chips. Every reply clears and rebuilds the chips and municipiosMostrados, so the municipalities
 * on screen are the ones the server returned. The picker dialog reports its selection to
 * onAddItems. If the selection adds anything, a new request goes out with the kept and the new
 * ids. If it only removes, the removal is applied locally to the chips, the table rows and the pie
 * slices, and the center total is summed again. The host activity must implement
 * GeneralInteractionsInterface for the loading, empty, error and no-internet signals.
 */
package mx.ralrovio.avojal.avoboard.pantallas.cosecha;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import mx.ralrovio.avojal.avoboard.AvoBoardHttpClient;
import mx.ralrovio.avojal.avoboard.CustomHttpJsonResponseHandler;
import mx.ralrovio.avojal.avoboard.ItemPickerDialogFiltrable;
import mx.ralrovio.avojal.avoboard.PaletasColores;
import mx.ralrovio.avojal.avoboard.R;
import mx.ralrovio.avojal.avoboard.Utils;
import mx.ralrovio.avojal.avoboard.adapters.ItemTablaAdapter;
import mx.ralrovio.avojal.avoboard.adapters.PorcentajeValueFormatter;
import mx.ralrovio.avojal.avoboard.modelos.ItemSeleccionable;
import mx.ralrovio.avojal.avoboard.modelos.ItemTabla;
import mx.ralrovio.avojal.avoboard.pantallas.RefreshableFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class TiempoRealFragment extends RefreshableFragment implements ItemPickerDialogFiltrable.InteractionsInterface {

    public static final String nombre = "cosecha_tiempo_real";
    private static final String MUNICIPIOS_KEY = "MUNICIPIOS_KEY";

    private PieChart chart;
    private ChipGroup chipGroup;
    /**
     * Created on the first reply and kept in the fragment, so later replies and a new view reuse
     * the same adapter.
     */
    private ItemTablaAdapter tablaAdapter;
    private RecyclerView recyclerViewTabla;

    /**
     * Every municipality the picker dialog offers, taken from the arguments.
     */
    private ArrayList<ItemSeleccionable> municipiosDialogData;
    /**
     * Maps each municipality on screen to its chip. The keys supply the ids for refreshes and for
     * preselection in the picker. Lookups with an ItemSeleccionable built from a reply row depend
     * on that class's equals and hashCode.
     */
    private HashMap<ItemSeleccionable, Chip> municipiosMostrados;

    private GeneralInteractionsInterface listener;

    public static TiempoRealFragment newInstance(ArrayList<ItemSeleccionable> municipios) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(MUNICIPIOS_KEY, municipios);

        TiempoRealFragment fragment = new TiempoRealFragment();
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
            municipiosDialogData = args.getParcelableArrayList(MUNICIPIOS_KEY);
        }
        // Created in onCreate rather than with the view, so it lasts as long as the fragment
        // instance.
        municipiosMostrados = new HashMap<>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cosecha_tiempo_real, container, false);

        inicializarVistas(v);
        llenarControles();
        // The first load sends null ids.
        solicitarDatos(null);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void inicializarVistas(View v) {
        v.findViewById(R.id.button_agregar_municipios).setOnClickListener(this::botonAgregarMunicipioClick);

        recyclerViewTabla = v.findViewById(R.id.recyclerview_tabla);
        recyclerViewTabla.setHasFixedSize(true);
        // Each new view of the table needs its own layout manager; the adapter outlives it.
        recyclerViewTabla.setLayoutManager(new LinearLayoutManager(getContext()));

        chipGroup = v.findViewById(R.id.chipgroup_municipios);

        chart = v.findViewById(R.id.pieChart);
        chart.getLegend().setWordWrapEnabled(true);


        // Slices show each municipality's share of the total, and PorcentajeValueFormatter formats
        // those values.
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);

        chart.setCenterTextTypeface(Typeface.SANS_SERIF);
        chart.setCenterTextSize(20);

        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);
        chart.setHoleRadius(58f);

        chart.setDrawCenterText(true);

        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(true);
        chart.setDrawEntryLabels(false);
        // This animation runs when the view is set up, before any data has arrived.
        chart.animateY(1400, Easing.EaseInOutQuad);
    }

    private void botonAgregarMunicipioClick(View view) {
        // Collects the ids of the municipalities on screen so the picker can open with them
        // preselected. For example, two chips give an array of two ids in the map's iteration
        // order.
        int ids[] = new int[municipiosMostrados.size()];
        Iterator<ItemSeleccionable> it = municipiosMostrados.keySet().iterator();
        int i = 0;
        while(it.hasNext()) {
            ids[i++] = it.next().getId();
        }
        ItemPickerDialogFiltrable d = ItemPickerDialogFiltrable.newInstance(municipiosDialogData, ids, this);

        if(getActivity() != null) {
            d.show(getChildFragmentManager(), "dialog fragment");
        }
    }

    private void llenarControles() {
        if(getContext() == null || municipiosDialogData == null) {
            return;
        }
    }

    /**
     * idsMunicipios is null on the first load and otherwise a comma-separated list ending in a
     * comma, such as "4,9,".
     */
    private void solicitarDatos(String idsMunicipios) {
        if(getContext() == null || !isAdded()) {
            return;
        }

        if(!Utils.hayInternet(getContext())) {
            listener.noInternet();
            return;
        }
        listener.cargando(true);

        AvoBoardHttpClient.cosechaTiempoReal(getContext(), idsMunicipios, new CustomHttpJsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The listener check drops replies that arrive after onDetach.
                super.onSuccess(statusCode, headers, response);
                // An answer that comes after the user left the screen is dropped.
                if(listener == null) return;
                try {
                    if(!response.getBoolean("exito")) {
                        // When the server answers exito false, its mensaje becomes the error text
                        // passed to the host.
                        throw new Exception(response.getString("mensaje"));
                    }
                    procesarDatos(response.getJSONArray("datos"));
                } catch (Exception e) {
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
        // Sends the municipalities now on screen. With no chips this is an empty string, not null.
        StringBuilder ids = new StringBuilder();
        for(ItemSeleccionable municipio : municipiosMostrados.keySet()) {
            ids.append(municipio.getId()).append(",");
        }

        solicitarDatos(ids.toString());
    }

    /**
     * Rebuilds the whole screen from the reply rows (IdCatMunicipios, Municipio, Toneladas):
     * chips, map, table rows, pie slices and center total.
     */
    private void procesarDatos(JSONArray datos) throws Exception {
        if(getContext() == null) {
            return;
        }

        // Clearing first means that municipalities missing from the reply disappear from the
        // screen.
        chipGroup.removeAllViews();
        municipiosMostrados.clear();

        if(datos.length() > 4) {
            Toast.makeText(getContext(), "Haz zoom en la gráfica para mostrar los datos completos.", Toast.LENGTH_LONG).show();
        }
        int length = datos.length();
        ArrayList<PieEntry> entries = new ArrayList<>(length);

        ItemTabla[] items = new ItemTabla[length + 1];

        // The header row carries -1 as its id, while data rows carry the municipality id that
        // removerFila matches on.
        items[0] = new ItemTabla(new String[] { getString(R.string.municipio), getString(R.string.toneladas) }, -1);

        if(length == 0) {
            listener.vacio();
        }

        double toneladasTotales = 0;
        for(int i = 0; i < length; i++) {
            int idMunicipio = datos.getJSONObject(i).getInt("IdCatMunicipios");
            String municipio = datos.getJSONObject(i).getString("Municipio");
            double toneladas = datos.getJSONObject(i).getDouble("Toneladas");
            toneladasTotales += toneladas;

            PieEntry entrada = new PieEntry((float) toneladas, municipio);
            // A municipality with zero or negative tonnage gets a table row and a chip but no
            // slice. Its chip still holds the entry even though the data set does not contain it.
            if(toneladas > 0) {
                entries.add(entrada);
            }

            items[i+1] = new ItemTabla(new String[]{ municipio, Utils.formatearNumero(toneladas) }, idMunicipio);

            agregarMunicipio(getContext(), new ItemSeleccionable(municipio, idMunicipio), entrada);
        }

        // The adapter is created once and then reused. Later loads only swap the rows.
        if(tablaAdapter == null) {
            tablaAdapter = new ItemTablaAdapter(items, 2);
        }
        else {
            tablaAdapter.setData(items);
        }
        // The adapter is attached again because the RecyclerView may belong to a newly created
        // view.
        recyclerViewTabla.setAdapter(tablaAdapter);

        if(chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            PieDataSet dataSet = (PieDataSet) chart.getData().getDataSetByIndex(0);
            dataSet.setValues(entries);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        }
        else {
            PieDataSet dataSet = new PieDataSet(entries, "");
            dataSet.setValueTextSize(11);
            dataSet.setDrawIcons(false);
            dataSet.setSliceSpace(3f);
            dataSet.setSelectionShift(5f);
            dataSet.setColors(PaletasColores.GRAFICA_PAY);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueFormatter(new PorcentajeValueFormatter());

            PieData chartData = new PieData(dataSet);
            chart.setData(chartData);
        }
        // The quantity is truncated only to choose the plural form, while the full total is passed
        // for formatting. For example, 12.6 tons picks the form for 12 and formats 12.6.
        int toneladas = (int) toneladasTotales;
        chart.setCenterText(getResources().getQuantityString(R.plurals.x_toneladas, toneladas, toneladasTotales));
        chart.invalidate();

        listener.cargando(false);
    }

    private void agregarMunicipio(Context c, ItemSeleccionable municipio, PieEntry entrada) {
        Chip chip = new Chip(c);
        chip.setText(municipio.getNombre());
        chip.setCloseIconVisible(true);
        chip.setTextAppearance(R.style.chip_text_appareance);
        // The pie entry is stored on the chip so that removing the chip can also remove its slice.
        chip.setTag(R.id.chip_pie_tag_id, entrada);

        // Closing a chip removes only that municipality, locally and without a new request.
        chip.setOnCloseIconClickListener(v -> removerMunicipio(municipio));

        municipiosMostrados.put(municipio, chip);

        // Inserta el chip en orden alfabético
        int index = 0;
        if(chipGroup.getChildCount() > 0) {
            for(; index < chipGroup.getChildCount(); index++) {
                Chip c2 = (Chip) chipGroup.getChildAt(index);
                if(String.CASE_INSENSITIVE_ORDER.compare(c2.getText().toString(), municipio.getNombre()) > -1) {
                    break;
                }
            }
        }

        chipGroup.addView(chip, index);
    }

    @Override
    public void onAddItems(ArrayList<ItemSeleccionable> selectedItems) {
        // Splits the picker's selection against the screen into three lists: to remove (on screen
        // but not selected), kept (on screen and selected) and to add (selected but not on
        // screen). contains relies on ItemSeleccionable equals.
        ArrayList<ItemSeleccionable> aRemover = new ArrayList<>();
        ArrayList<ItemSeleccionable> conservados = new ArrayList<>();
        ArrayList<ItemSeleccionable> aAgregar = new ArrayList<>();

        for(ItemSeleccionable municipio : municipiosMostrados.keySet()) {
            if(!selectedItems.contains(municipio)) {
                aRemover.add(municipio);
            }
            else {
                conservados.add(municipio);
            }
        }

        for(ItemSeleccionable municipio : selectedItems) {
            if(!conservados.contains(municipio)) {
                aAgregar.add(municipio);
            }
        }

        // With nothing to add, the removals are applied locally without contacting the server.
        // With nothing to add or remove, nothing happens.
        if(aAgregar.isEmpty()) {
            if (!aRemover.isEmpty()) {
                removerMunicipios(aRemover);
            }
        }
        else {
            // Any addition reloads everything. The request lists the kept ids followed by the new
            // ids, so the municipalities being removed drop out when procesarDatos clears and
            // rebuilds.
            StringBuilder ids = new StringBuilder();
            for(ItemSeleccionable municipio : conservados) {
                ids.append(municipio.getId()).append(",");
            }
            for(ItemSeleccionable municipio : aAgregar) {
                ids.append(municipio.getId()).append(",");
            }

            solicitarDatos(ids.toString());
        }
    }

    private void removerMunicipio(ItemSeleccionable municipio) {
        removerMunicipios(Collections.singletonList(municipio));
    }

    /**
     * Removes each municipality's chip, table row and pie entry, then sums the remaining slices to
     * update the center text and redraws the chart.
     */
    private void removerMunicipios(List<ItemSeleccionable> municipios) {
        for(ItemSeleccionable municipio : municipios) {
            // remove returns null for a municipality that is not on screen, and in that case no
            // pie entry is looked up.
            Chip chip = municipiosMostrados.remove(municipio);
            chipGroup.removeView(chip);
            tablaAdapter.removerFila(municipio.getId());

            if(chip != null) {
                PieEntry entrada = (PieEntry) chip.getTag(R.id.chip_pie_tag_id);
                chart.getData().getDataSetByIndex(0).removeEntry(entrada);
            }
        }
        // The total comes from the slices left in the chart, so zero-tonnage rows (which have no
        // slice) add nothing. For example, slices of 5.5 and 3 give 8.5, shown with the plural
        // form for 8.
        float toneladasTotales = 0;
        for(int i = 0; i < chart.getData().getDataSetByIndex(0).getEntryCount(); i++) {
            toneladasTotales += chart.getData().getDataSetByIndex(0).getEntryForIndex(i).getValue();
        }
        int toneladas = (int) toneladasTotales;
        chart.setCenterText(getResources().getQuantityString(R.plurals.x_toneladas, toneladas, toneladasTotales));

        chart.getData().notifyDataChanged();
        chart.notifyDataSetChanged();
        chart.invalidate();
    }
}
