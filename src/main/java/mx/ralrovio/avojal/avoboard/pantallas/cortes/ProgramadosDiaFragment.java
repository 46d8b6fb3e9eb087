/*
 * Shows the scheduled cuts for one chosen day, one row per municipality, as a pie chart, a
 * two-column table and one removable chip for each municipality. solicitarDatos sends a request
 * through AvoBoardHttpClient, and procesarDatos rebuilds the chips, the table rows and the chart
 * slices from the returned JSON array. municipiosMostrados maps each shown municipality to its
 * chip, and each chip carries its PieEntry as a tag, so closing a chip updates the chart and table
 * without a new request. Date changes and refreshes go through onRefresh, while picker results
 * send a request only when new municipalities appear. The host activity must implement
 * GeneralInteractionsInterface, which receives the loading, error, empty and no-internet signals.
 */
package mx.ralrovio.avojal.avoboard.pantallas.cortes;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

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

public class ProgramadosDiaFragment extends RefreshableFragment implements ItemPickerDialogFiltrable.InteractionsInterface {
    /**
     * Bundle key under which newInstance stores the picker's municipality list.
     */
    private static final String MUNICIPIOS_KEY = "MUNICIPIOS_KEY";

    public static final String nombre = "cortes_programados_dia";


    private RecyclerView recyclerViewTabla;

    private TextView fechaTextView;
    private PieChart chart;
    private ChipGroup chipGroup;

    private GeneralInteractionsInterface listener;

    private SimpleDateFormat fechaCortaFormatter;
    private SimpleDateFormat fechaLargaFormatter;

    /**
     * Starts at the current moment; the date picker changes it in place and every request formats
     * it as yyyy-MM-dd.
     */
    private Calendar fechaSeleccionada = GregorianCalendar.getInstance();

    /**
     * Created on first use and then reused, so its starting fields come from fechaSeleccionada
     * only at the first open.
     */
    private DatePickerDialog datePickerDialog;

    private ArrayList<ItemSeleccionable> municipiosDialogData;

    /**
     * Keys are the municipalities on screen and values are their chips. Lookups and removals
     * depend on ItemSeleccionable equality, and the key set is the source of the ids for requests
     * and for the picker's preselection.
     */
    private HashMap<ItemSeleccionable, Chip> municipiosMostrados;

    /**
     * Built on the first response and afterwards fed through setData; removerMunicipios relies on
     * it existing, which holds because chips appear only after procesarDatos has run.
     */
    private ItemTablaAdapter tablaAdapter;


    public ProgramadosDiaFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param municipiosDialog la información de municipios para el dialog que selecciona los municipios
     * @return A new instance of fragment ProgramadosDiaFragment.
     */
    public static ProgramadosDiaFragment newInstance(ArrayList<ItemSeleccionable> municipiosDialog) {
        // Keeping the list in the arguments Bundle lets it survive fragment recreation, when the
        // system calls the empty constructor.
        ProgramadosDiaFragment fragment = new ProgramadosDiaFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(MUNICIPIOS_KEY, municipiosDialog);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement
        // GeneralInteractionsInterface.
        listener = (GeneralInteractionsInterface) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The short format is what the server receives; the long Spanish (Mexico) format is only
        // for the on-screen date label.
        fechaCortaFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.forLanguageTag("es-mx"));
        fechaLargaFormatter = new SimpleDateFormat("EEEE d 'de' MMMM yyyy", Locale.forLanguageTag("es-mx"));

        Bundle args = getArguments();
        if (args != null) {
            municipiosDialogData = args.getParcelableArrayList(MUNICIPIOS_KEY);
        }

        municipiosMostrados = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cortes_programados_dia, container, false);

        inicializarVistas(view);

        llenarControles();

        // The first load sends neither ids nor a date, so the response alone decides which
        // municipalities become chips.
        solicitarDatos(null, null);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener is how late HTTP callbacks detect that the fragment is gone.
        listener = null;
    }


    private void inicializarVistas(View view) {
        view.findViewById(R.id.button_agregar_municipios).setOnClickListener(v -> botonAgregarMunicipioClick(v));

        fechaTextView = view.findViewById(R.id.textview_fecha);
        fechaTextView.setOnClickListener(v -> cambiarFecha(v));


        recyclerViewTabla = view.findViewById(R.id.recyclerview_tabla);
        // Each new view of the table needs its own layout manager; the adapter outlives it.
        recyclerViewTabla.setHasFixedSize(true);
        // Each new view of the table needs its own layout manager; the adapter outlives it.
        recyclerViewTabla.setLayoutManager(new LinearLayoutManager(getContext()));


        chipGroup = view.findViewById(R.id.chipgroup_municipios);

        chart = view.findViewById(R.id.pieChart);
        chart.getLegend().setWordWrapEnabled(true);
        chart.setUsePercentValues(true);

        chart.getDescription().setEnabled(false);
        chart.setCenterTextTypeface(Typeface.SANS_SERIF);
        chart.setCenterTextSize(20f);
        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);
        chart.setHoleRadius(58f);
        chart.setDrawCenterText(true);

        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(true);

        chart.setDrawEntryLabels(false);
        chart.animateY(1400, Easing.EaseInOutQuad);
    }

    private void botonAgregarMunicipioClick(View view) {
        // Sends the ids of the shown municipalities so the picker can preselect them; their order
        // follows HashMap iteration.
        int[] municipiosSeleccionados = new int[municipiosMostrados.size()];
        int i = 0;
        for (ItemSeleccionable municipio : municipiosMostrados.keySet()) {
            municipiosSeleccionados[i] = municipio.getId();
            i++;
        }
        ItemPickerDialogFiltrable dialog = ItemPickerDialogFiltrable.newInstance(municipiosDialogData, municipiosSeleccionados, this);
        if (getActivity() != null) {
            dialog.show(getChildFragmentManager(), "dialog fragment");
        }
    }

    private void cambiarFecha(View view) {
        if (getContext() == null) return;

        if (datePickerDialog == null) {
            datePickerDialog = new DatePickerDialog(getContext(), (datePicker, anio, mes, dia) -> {
                // The picker's month is zero-based, as Calendar expects, so it is passed through
                // unchanged; the time of day is kept.
                fechaSeleccionada.set(anio, mes, dia);
                fechaTextView.setText(fechaLargaFormatter.format(fechaSeleccionada.getTime()));

                // onRefresh rebuilds the id list from the chips and formats the new date, so the
                // current municipality filter is kept.
                this.onRefresh();

            }, fechaSeleccionada.get(Calendar.YEAR), fechaSeleccionada.get(Calendar.MONTH), fechaSeleccionada.get(Calendar.DAY_OF_MONTH));
        }

        datePickerDialog.show();
    }


    private void llenarControles() {
        // Without picker data the date label is left unset.
        if (getContext() == null || municipiosDialogData == null) return;

        fechaTextView.setText(fechaLargaFormatter.format(fechaSeleccionada.getTime()));
    }

    private void solicitarDatos(String municipiosSolicitados, String fechaSolicitada) {
        if (getContext() == null || !isAdded()) return;

        if (!Utils.hayInternet(getContext())) {
            listener.noInternet();
            return;
        }
        // Each request turns loading on; procesarDatos or the error branches turn it off.
        listener.cargando(true);

        AvoBoardHttpClient.cortesProgramadosDia(getContext(), fechaSolicitada, municipiosSolicitados, new CustomHttpJsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // An answer that comes after the user left the screen is dropped.
                if (listener == null) return;
                try {
                    // A response with exito false becomes an exception carrying the server's
                    // mensaje, so it reaches the same onError path as a JSON parse failure.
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
            public void onFailure(int statusCode, Header[] headers, String err, Throwable t) {
                if (listener == null) return;
                listener.onError(err);
                listener.cargando(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Null when no chips are shown, which matches the unfiltered first request.
        String municipiosMostradosIds = getIdsMunicipios();
        String fechaFormateada = fechaCortaFormatter.format(fechaSeleccionada.getTime());
        solicitarDatos(municipiosMostradosIds, fechaFormateada);
    }

    /**
     * Joins the shown ids with a trailing comma, for example ids 3 and 7 give "3,7," or "7,3,"
     * depending on HashMap order; returns null when nothing is shown.
     */
    private String getIdsMunicipios() {
        String municipiosMostradosIds = null;
        if (municipiosMostrados != null && !municipiosMostrados.keySet().isEmpty()) {
            StringBuilder sbIds = new StringBuilder();
            for (ItemSeleccionable item : municipiosMostrados.keySet()) {
                sbIds.append(item.getId()).append(",");
            }
            municipiosMostradosIds = sbIds.toString();
        }
        return municipiosMostradosIds;
    }

    private void procesarDatos(JSONArray datos) throws Exception {
        if (getContext() == null) return;

        // More than four rows give a crowded chart, so the user is told to zoom.
        if (datos.length() > 4) {
            Toast.makeText(getContext(), "Haz zoom en la gráfica para mostrar los datos completos.", Toast.LENGTH_LONG).show();
        }

        // Chips and the map are rebuilt from scratch, so after each response they match the
        // returned rows exactly.
        chipGroup.removeAllViews();
        municipiosMostrados.clear();

        int totalEntries = datos.length();
        ArrayList<PieEntry> entries = new ArrayList<>(totalEntries);
        // Row 0 is the header with id -1 and rows 1 to n hold the data; three municipalities give
        // an array of four.
        ItemTabla[] tablaDatos = new ItemTabla[totalEntries + 1];
        tablaDatos[0] = new ItemTabla(new String[]{getString(R.string.municipio), getString(R.string.cantidad_cortes)}, -1);

        if (totalEntries == 0) {
            // Processing continues after the empty signal, which leaves a header-only table and a
            // chart with no slices.
            listener.vacio();
        }

        int totalCortes = 0;
        for (int i = 0, fila = 1; i < totalEntries; i++, fila++) {
            int idMunicipio = datos.getJSONObject(i).getInt("IdCatMunicipios");
            String municipio = datos.getJSONObject(i).getString("Municipio");
            int cortes = datos.getJSONObject(i).getInt("CantidadCortes");
            totalCortes += cortes;

            PieEntry p = new PieEntry(cortes, municipio);
            // A municipality with zero cuts gets a table row and a chip but no slice; its chip
            // still carries the unused entry.
            if (cortes > 0) {
                entries.add(p);
            }
            tablaDatos[fila] = new ItemTabla(new String[]{municipio, String.valueOf(cortes)}, idMunicipio);

            agregarMunicipio(getContext(), new ItemSeleccionable(municipio, idMunicipio), p);
        }
        if (tablaAdapter == null) {
            tablaAdapter = new ItemTablaAdapter(tablaDatos, 2);
        } else {
            tablaAdapter.setData(tablaDatos);
        }
        // Set again on every response because a recreated view has a new RecyclerView without the
        // adapter.
        recyclerViewTabla.setAdapter(tablaAdapter);


        // The first response builds and styles the data set; later ones only swap its values,
        // which keeps colors, formatter and sizes.
        if (chart.getData() == null || chart.getData().getDataSetCount() <= 0) {
            PieDataSet dataSet = new PieDataSet(entries, "");

            dataSet.setValueTextSize(11f);
            dataSet.setDrawIcons(false);
            dataSet.setSliceSpace(3f);
            dataSet.setSelectionShift(5f);

            dataSet.setColors(PaletasColores.GRAFICA_PAY);
            dataSet.setValueTextColor(Color.WHITE);

            dataSet.setValueFormatter(new PorcentajeValueFormatter());

            PieData data = new PieData(dataSet);

            chart.setData(data);
        } else {
            ((PieDataSet) chart.getData().getDataSetByIndex(0)).setValues(entries);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        }
        // The centre shows the day's total and picks the plural form by it, for example 1 against
        // 12.
        chart.setCenterText(getResources().getQuantityString(R.plurals.x_cortes, totalCortes, totalCortes));
        chart.invalidate();


        listener.cargando(false);
    }


    /**
     * Inserts the chip in case-insensitive alphabetical order. With chips "Apulco" and "Colima",
     * adding "Bravo" passes "Apulco" (negative comparison) and stops at "Colima" (positive), so it
     * goes in at index 1.
     */
    private void agregarMunicipio(Context context, ItemSeleccionable item, PieEntry entry) {
        Chip chip = new Chip(context);
        chip.setText(item.getNombre());
        chip.setCloseIconVisible(true);
        chip.setTextAppearance(R.style.chip_text_appareance);
        chip.setTag(R.id.chip_pie_tag_id, entry);
        // Closing a chip removes it locally, without a server request.
        chip.setOnCloseIconClickListener(view -> removerMunicipio(item));
        municipiosMostrados.put(item, chip);

        int index = 0;
        if (chipGroup.getChildCount() > 0) {
            // The loop runs only when chips exist; if no chip sorts at or after the name, index
            // ends at the child count and the chip is appended.
            do {
                Chip c = (Chip) chipGroup.getChildAt(index);
                if (String.CASE_INSENSITIVE_ORDER.compare(c.getText().toString(), item.getNombre()) > -1)
                    break;
                index++;
            } while (index < chipGroup.getChildCount());
        }
        chipGroup.addView(chip, index);
    }


    @Override
    public void onAddItems(ArrayList<ItemSeleccionable> municipios) {
        ArrayList<ItemSeleccionable> municipiosMostradosRemover = new ArrayList<>();
        ArrayList<ItemSeleccionable> municipiosMostradosConservar = new ArrayList<>();
        ArrayList<ItemSeleccionable> municipiosMostradosAgregar = new ArrayList<>();
        //verificar cualés municipios mostrados deben ser removidos y cuales no
        for (ItemSeleccionable municipioMostrado : municipiosMostrados.keySet()) {
            if (!municipios.contains(municipioMostrado)) {
                municipiosMostradosRemover.add(municipioMostrado);
            } else {
                municipiosMostradosConservar.add(municipioMostrado);
            }
        }

        //verificar cualés municipios no se están mostrando para hacer una petición de los datos completos
        for (ItemSeleccionable municipio : municipios) {
            if (!municipiosMostradosConservar.contains(municipio)) {
                municipiosMostradosAgregar.add(municipio);
            }
        }

        if (municipiosMostradosAgregar.isEmpty()) {
            if (!municipiosMostradosRemover.isEmpty()) {
                removerMunicipios(municipiosMostradosRemover);
            }
        } else {

            StringBuilder sbIdsMunicipios = new StringBuilder();

            for (ItemSeleccionable municipio : municipiosMostradosConservar) {
                sbIdsMunicipios.append(municipio.getId()).append(",");
            }

            for (ItemSeleccionable municipio : municipiosMostradosAgregar) {
                sbIdsMunicipios.append(municipio.getId()).append(",");
            }

            // The request uses the currently selected day, so added municipalities match the rows
            // already shown.
            solicitarDatos(sbIdsMunicipios.toString(), fechaCortaFormatter.format(fechaSeleccionada.getTime()));
        }
    }

    private void removerMunicipio(ItemSeleccionable municipio) {
        removerMunicipios(Collections.singletonList(municipio));
    }

    private void removerMunicipios(List<ItemSeleccionable> municipios) {
        for (ItemSeleccionable municipio : municipios) {
            Chip chip = municipiosMostrados.remove(municipio);
            chipGroup.removeView(chip);

            // The table row is found by municipality id, not by position.
            tablaAdapter.removerFila(municipio.getId());

            if (chip != null) {
                PieEntry entry = (PieEntry) chip.getTag(R.id.chip_pie_tag_id);
                // The chart holds a single data set, index 0, built in procesarDatos.
                this.chart.getData().getDataSetByIndex(0).removeEntry(entry);
            }
        }
        //actualizar el valor de total centrado en la gráfica
        float sum = 0f;
        // The total is recomputed from the remaining slices; with slices 5 and 3, removing the 3
        // leaves the centre at 5.
        for (int i = 0; i < this.chart.getData().getDataSetByIndex(0).getEntryCount(); i++) {
            sum += this.chart.getData().getDataSetByIndex(0).getEntryForIndex(i).getValue();
        }
        this.chart.setCenterText(getResources().getQuantityString(R.plurals.x_cortes, (int) sum, (int) sum));

        // The data and the chart must both be notified before invalidate, otherwise the chart
        // draws with stale totals and angles.
        this.chart.getData().notifyDataChanged();
        this.chart.notifyDataSetChanged();
        this.chart.invalidate();
    }
}
