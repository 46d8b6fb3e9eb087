package mx.ralrovio.avojal.avoboard.pantallas.envios;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Objects;

import mx.ralrovio.avojal.avoboard.AvoBoardHttpClient;
import mx.ralrovio.avojal.avoboard.CustomHttpJsonResponseHandler;
import mx.ralrovio.avojal.avoboard.PaletasColores;
import mx.ralrovio.avojal.avoboard.R;
import mx.ralrovio.avojal.avoboard.Utils;
import mx.ralrovio.avojal.avoboard.adapters.ItemTablaAdapter;
import mx.ralrovio.avojal.avoboard.adapters.PorcentajeValueFormatter;
import mx.ralrovio.avojal.avoboard.adapters.SemanasAdapter;
import mx.ralrovio.avojal.avoboard.adapters.TemporadasAdapter;
import mx.ralrovio.avojal.avoboard.modelos.ItemTabla;
import mx.ralrovio.avojal.avoboard.modelos.Semana;
import mx.ralrovio.avojal.avoboard.modelos.Temporada;
import mx.ralrovio.avojal.avoboard.pantallas.RefreshableFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SemanalesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SemanalesFragment extends RefreshableFragment
{
    private static final String TEMPORADAS_KEY="TEMPORADAS_KEY";
    private static final String SEMANAS_KEY="SEMANAS_KEY";
    public static final String nombre="envios_semanales";

    private GeneralInteractionsInterface listener;
    private Spinner spinnerTemporadas;              //Spinner para la temporada
    private Spinner spinnerSemanas;                 //Spinner para la semana
    private RecyclerView recyclerViewTabla;         //Tabla de datos
    private PieChart chart;                         //Gráfica
    private ArrayList<Temporada> temporadas;        //Lista de temporadas
    private ArrayList<Semana> semanas;              //Lista de semanas
    private ItemTablaAdapter tablaAdapter;          //Adaptador de la tabla
    private SemanasAdapter semanasAdapter;          //Adaptador del spinner de semanas
    private boolean ignorarSpinnerListenerSemanas;  //El cambio del spinner semana fue iniciado por el código
    private boolean ignorarSpinnerListenerTemporadas;  //El cambio del spinner temporada fue iniciado por el código
    private Integer idTemporadaSemanas;             //Temporada de las semanas del spinner
    private Integer idSemanaMostrada;               //Semana de los datos mostrados

    public SemanalesFragment()
    {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param temporadas Temporadas que se mostrarán.
     * @param semanas Semanas que se mostrarán.
     * @return A new instance of fragment SemanalesFragment.
     */
    public static SemanalesFragment newInstance(ArrayList<Temporada> temporadas, ArrayList<Semana> semanas)
    {
        // The lists go in the arguments Bundle rather than in fields, because the framework
        // restores arguments when it recreates the fragment through the empty constructor.
        SemanalesFragment fragment=new SemanalesFragment();
        Bundle args=new Bundle();
        args.putParcelableArrayList(TEMPORADAS_KEY,temporadas);
        args.putParcelableArrayList(SEMANAS_KEY,semanas);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host activity must implement GeneralInteractionsInterface; any other host fails here
        // with ClassCastException.
        listener=(GeneralInteractionsInterface) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args=getArguments();
        // Without arguments both lists stay null, while filtrarSemanasAdapter and procesarDatos
        // iterate them, so the fragment is meant to be built through newInstance.
        if(args!=null)
        {
            temporadas=args.getParcelableArrayList(TEMPORADAS_KEY);
            semanas=args.getParcelableArrayList(SEMANAS_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
        //Preparar el view
        View view=inflater.inflate(R.layout.fragment_envios_semanales,container,false);

        //Inicializar las vistas
        inicializarVistas(view);

        //Llenar el spinner
        llenarSpinner();

        // On a first load the weeks spinner has no adapter until the season listener fires after
        // layout. getIdSemana then returns null, so the response decides the week, and
        // procesarDatos moves both spinners to it.
        solicitarDatos(getIdSemana());

        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener=null;
    }

    /**
     * Inicializa las vistas del fragment
     * @param view View que contendrá las vistas.
     */
    private void inicializarVistas(View view)
    {
        spinnerTemporadas=view.findViewById(R.id.spinner_temporada);
        spinnerSemanas=view.findViewById(R.id.spinner_semana);

        recyclerViewTabla=view.findViewById(R.id.recyclerview_tabla);
        recyclerViewTabla.setHasFixedSize(true);
        // Each new view of the table needs its own layout manager; the adapter outlives it.
        recyclerViewTabla.setLayoutManager(new LinearLayoutManager(getContext()));

        //Configurar la gráfica
        chart=view.findViewById(R.id.pieChart);
        chart.getLegend().setWordWrapEnabled(true);
        // Slice values reach the formatter as percentages of the sum of all slices, not as tonnes.
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);
        chart.setCenterTextTypeface(Typeface.SANS_SERIF);
        chart.setCenterTextSize(17f);
        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);
        chart.setHoleRadius(58f);
        chart.setDrawCenterText(true);
        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(true);
        chart.setDrawEntryLabels(false);
        //SE DESACTIVAN LAS ETIQUETAS DENTRO DE LOS SLICE DE LA GRAFICA
        chart.animateY(1400,Easing.EaseInOutQuad);
    }

    /**
     * Llena los spinner de la temporada y la semana con los datos que el usuario tiene disponible.
     */
    private void llenarSpinner()
    {
        if(getContext()==null)
            return;

        //Configurar los adaptadores
        final TemporadasAdapter temporadasAdapter=new TemporadasAdapter(getContext(),R.layout.spinner_principal,R.layout.spinner_dropdown,temporadas);
        spinnerTemporadas.setAdapter(temporadasAdapter);
        // No listener is attached yet. Once laid out, the spinner still reports position 0 to the
        // listener below, and that fills the weeks for the first season.
        spinnerTemporadas.setSelection(0);

        //Se añade el listener para escuchar acciones en el spinner
        spinnerTemporadas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent,View view,int position,long id)
            {
                // The highlighted index is updated even for ignored callbacks, so the adapter
                // always matches the spinner.
                temporadasAdapter.setIndiceSeleccionado(position);
                if(ignorarSpinnerListenerTemporadas)
                {
                    // Each flag swallows exactly one callback, meant to be the one caused by a
                    // setSelection from code.
                    ignorarSpinnerListenerTemporadas=false;
                    return;
                }

                // The row id, not the position, is used as the season id, so TemporadasAdapter
                // must return the season id from getItemId; the long is narrowed to int. A season
                // change only refilters the weeks; data is requested when a week callback gets
                // through. The season whose weeks are listed already, as after procesarDatos,
                // keeps them: its selection callback can come after the flag is cleared.
                if(!Objects.equals(idTemporadaSemanas,(int)id))
                    filtrarSemanasAdapter((int)id);
            }

            public void onNothingSelected(AdapterView<?> parent){ }
        });

        //Configurar el listener para las semanas
        ignorarSpinnerListenerSemanas=true;
        // A new view, as after an error and a refresh, gets the weeks already filtered.
        if(semanasAdapter!=null)
            spinnerSemanas.setAdapter(semanasAdapter);
        // The flag set just above swallows the first week callback, which comes from
        // filtrarSemanasAdapter resetting the selection rather than from the user.
        spinnerSemanas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent,View view,int posicion,long id)
            {
                ((SemanasAdapter)spinnerSemanas.getAdapter()).setIndiceSeleccionado(posicion);

                if(ignorarSpinnerListenerSemanas)
                {
                    ignorarSpinnerListenerSemanas=false;
                    return;
                }

                // A week other than the one shown issues a new request. The week procesarDatos
                // selects is the one shown, and its callback can come after the flag is cleared.
                if(!Objects.equals(getIdSemana(),idSemanaMostrada))
                    solicitarDatos(getIdSemana());
            }

            public void onNothingSelected(AdapterView<?> parent){ }
        });
    }

    /**
     * Filtra las semanas basado en la temporada seleccionada.
     * @param idTemporada id de la temporada con la que se filtraran las semanas.
     */
    private void filtrarSemanasAdapter(int idTemporada)
    {
        Log.d("debug","llamando filtrarSemanas con idTemporada: "+idTemporada);
        if(getContext()==null)
            return;

        // Raised before the reset to position 0 below, so that reset does not issue a request by
        // itself.
        ignorarSpinnerListenerSemanas=true;
        idTemporadaSemanas=idTemporada;
        ArrayList<Semana> semanasFiltradas=new ArrayList<>();
        for(Semana semana:semanas)
        {
            // A season with no weeks leaves the spinner empty, and getIdSemana then returns null.
            if(semana.getTemporadaId()==idTemporada)
                semanasFiltradas.add(semana);
        }

        // The adapter is created and attached only on the first call; later calls only swap its
        // data.
        if(semanasAdapter==null)
        {
            semanasAdapter=new SemanasAdapter(getContext(),R.layout.spinner_principal,R.layout.spinner_dropdown,semanasFiltradas);
            spinnerSemanas.setAdapter(semanasAdapter);
        }
        else
            semanasAdapter.setData(semanasFiltradas);
        spinnerSemanas.setSelection(0);
    }

    /**
     * Solicita los datos al servidor.
     * @param idSemana id de la semana de la que se requieren los datos.
     */
    private void solicitarDatos(Integer idSemana)
    {
        Log.d("debug","Solicitando datos idSemana:"+idSemana);
        // Requests from a fragment that is not added or has no context are dropped.
        if(getContext()==null || !isAdded())
            return;

        if(!Utils.hayInternet(getContext()))
        {
            listener.noInternet();
            return;
        }

        listener.cargando(true);
        // idSemana is null when no week with a positive id is selected.
        AvoBoardHttpClient.enviosSemanales(getContext(),idSemana,new CustomHttpJsonResponseHandler()
        {
            @Override public void onSuccess(int statusCode,Header[] headers,JSONObject respuesta)
            {
                super.onSuccess(statusCode,headers,respuesta);
                // An answer that comes after the user left the screen is dropped.
                if(listener==null) return;
                try
                {
                    // A response with exito false is turned into an exception so it shares the
                    // catch path with JSON errors; its mensaje becomes the reported error.
                    if(!respuesta.getBoolean("exito"))
                        throw new Exception(respuesta.getString("mensaje"));

                    procesarDatos(respuesta.getJSONArray("datos"));
                }
                catch(Exception e)
                {
                    listener.onError(e.getMessage());
                    // Both error paths end the loading state; on success procesarDatos ends it.
                    listener.cargando(false);
                }
            }

            @Override public void onFailure(int statusCode,Header[] headers,String mensaje,Throwable e)
            {
                if(listener==null) return;
                listener.onError(mensaje);
                listener.cargando(false);
            }
        });
    }

    @Override
    public void onRefresh()
    {
        solicitarDatos(getIdSemana());
    }

    /**
     * Procesa el resultado obtenido del servidor.
     * @param datos Array con los datos de la gráfica
     */
    private void procesarDatos(JSONArray datos) throws Exception
    {
        Log.d("debug","Procesando datos");
        if(getContext()==null)
            return;

        //Decidir si se debe de avisar del zoom
        if(datos.length()>4)
            Toast.makeText(getContext(),"Haz zoom en la gráfica para mostrar los datos completos.",Toast.LENGTH_LONG).show();

        //Crear los arreglos
        int longitudArreglos=datos.length();
        final ArrayList<PieEntry> entradas=new ArrayList<>(longitudArreglos);
        // Row 0 is the header with id -1, so the array holds one more row than the response and
        // country i lands at index i+1. Example: 3 countries give 4 rows.
        final ItemTabla[] tabla=new ItemTabla[longitudArreglos+1];
        tabla[0]=new ItemTabla(new String[]{getString(R.string.pais),getString(R.string.toneladas_enviadas)},-1);

        // Sincronizar los spinner con la temporada y semana de la respuesta
        int idTemp;
        int idSem;
        if(longitudArreglos!=0)
        {
            // Season and week are read from the first row only; all rows are taken to belong to
            // the same week.
            idTemp=datos.getJSONObject(0).getInt("IdTemporada");
            idSem=datos.getJSONObject(0).getInt("IdSemana");
            idSemanaMostrada=idSem;

            //Encontrar el índice con el ID de la temporada y establecer la selección del spinner;
            for(int i=0;i<temporadas.size();i++)
            {
                if(temporadas.get(i).getId()==idTemp)
                {
                    // Raised only when a match exists, right before the selection it is meant to
                    // swallow.
                    ignorarSpinnerListenerTemporadas=true;
                    spinnerTemporadas.setSelection(i);
                    break;
                }
            }

            //Filtrar el adaptador de la semana a partir de la temporada seleccionada en la respuesta del servidor
            filtrarSemanasAdapter(idTemp);

            //Seleccionar la semana de la respuesta del servidor
            for(int i=0;i<semanasAdapter.getCount();i++)
            {
                // filtrarSemanasAdapter has just reset the weeks to position 0; this search moves
                // the spinner to the response's week if it is in the filtered list.
                Semana semana=semanasAdapter.getItem(i);
                if(semana!=null && semana.getId()==idSem)
                {
                    ignorarSpinnerListenerSemanas=true;
                    spinnerSemanas.setSelection(i);
                    break;
                }
            }
        }
        else
        {
            // With no rows the spinners keep their selection. The table is still rebuilt with only
            // its header, and the chart with no slices.
            idSemanaMostrada=null;
            listener.vacio();
        }

        //Procesar los datos
        int toneladasTotales=0;
        for(int i=0;i<longitudArreglos;i++)
        {
            int idPais=datos.getJSONObject(i).getInt("IdPais");
            String pais=datos.getJSONObject(i).getString("Pais");
            int toneladas=datos.getJSONObject(i).getInt("ToneladasEnviadas");
            // The total counts every row, but only positive tonnages become slices. Example: 10, 0
            // and 5 tonnes give two slices, three table rows plus the header, and a centre total
            // of 15.
            toneladasTotales+=toneladas;

            PieEntry entrada=new PieEntry(toneladas,pais);
            if(toneladas>0)
                entradas.add(entrada);

            tabla[i+1]=new ItemTabla(new String[]{pais,Utils.formatearNumero(toneladas)},idPais);
        }

        //Aplicar el adaptador a la tabla
        if(tablaAdapter==null)
        {
            tablaAdapter=new ItemTablaAdapter(tabla,2);
        }
        else
        {
            tablaAdapter.setData(tabla);
        }
        // setAdapter runs even for a reused adapter, so every row is rebound to the new table.
        recyclerViewTabla.setAdapter(tablaAdapter);

        //Actualizar los datos del chart
        if(chart.getData()!=null && chart.getData().getDataSetCount()>0)
        {
            // Reusing the existing data set keeps the colours and formatter set on the first load.
            // Both notify calls make the data and the chart recompute from the new entries.
            PieDataSet pieDataSet=(PieDataSet) chart.getData().getDataSetByIndex(0);
            pieDataSet.setValues(entradas);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        }
        else
        {
            PieDataSet datosGrafica = new PieDataSet(entradas,"");
            datosGrafica.setValueTextSize(11f);
            datosGrafica.setDrawIcons(false);
            datosGrafica.setSliceSpace(3f);
            datosGrafica.setSelectionShift(5f);
            datosGrafica.setColors(PaletasColores.GRAFICA_PAY);
            datosGrafica.setValueTextColor(Color.WHITE);
            datosGrafica.setValueFormatter(new PorcentajeValueFormatter());

            PieData pieData=new PieData(datosGrafica);
            chart.setData(pieData);
        }

        //Actualizar el título de la gráfica
        chart.setCenterText(getResources().getQuantityString(R.plurals.x_toneladas_enviadas,toneladasTotales,toneladasTotales));
        // The centre text set above uses toneladasTotales both as the shown number and to pick the
        // singular or plural form.
        chart.invalidate();

        //Desactivar las banderas
        ignorarSpinnerListenerSemanas=false;
        // Both flags end cleared after every load that reaches this point, whatever callbacks the
        // selections above produced.
        ignorarSpinnerListenerTemporadas=false;
        listener.cargando(false);
    }

    /**
     * @return Obtiene el id de la semana seleccionada o null si ninguna está seleccionada
     */
    private Integer getIdSemana()
    {
        // Null when the spinner has no adapter yet or its list is empty.
        if(spinnerSemanas.getSelectedItem()==null)
            return null;

        int id=((Semana) spinnerSemanas.getSelectedItem()).getId();
        //Si la id es <= 0 significa que no hay semana seleccionada.
        return id>0?id:null;
    }
}
