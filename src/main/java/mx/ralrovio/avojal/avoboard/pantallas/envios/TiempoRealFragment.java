/*
 * Shows the tonnes shipped per country as a pie chart of percentages and a table, both filled from
 * one server request. onCreateView builds the views and starts the request, and onRefresh repeats
 * it; a successful answer passes its "datos" array to procesarDatos, which rebuilds the table rows
 * and the chart entries. The host activity, kept in listener between onAttach and onDetach, gets
 * the loading, empty, no-internet and error signals, and the response callbacks do nothing once it
 * is null.
 */
package mx.ralrovio.avojal.avoboard.pantallas.envios;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import mx.ralrovio.avojal.avoboard.AvoBoardHttpClient;
import mx.ralrovio.avojal.avoboard.CustomHttpJsonResponseHandler;
import mx.ralrovio.avojal.avoboard.PaletasColores;
import mx.ralrovio.avojal.avoboard.R;
import mx.ralrovio.avojal.avoboard.Utils;
import mx.ralrovio.avojal.avoboard.adapters.ItemTablaAdapter;
import mx.ralrovio.avojal.avoboard.adapters.PorcentajeValueFormatter;
import mx.ralrovio.avojal.avoboard.modelos.ItemTabla;
import mx.ralrovio.avojal.avoboard.pantallas.RefreshableFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment que muestra las toneladas enviadas en tiempo real.
 */
public class TiempoRealFragment extends RefreshableFragment
{
    public static final String nombre="envios_tiempo_real";

    /**
     * The host activity; it is null after onDetach, and the HTTP callbacks use that to drop late
     * answers.
     */
    private GeneralInteractionsInterface listener;
    private RecyclerView recyclerViewTabla;         //Tabla de datos
    private PieChart chart;                         //Gráfica
    /**
     * Created on the first result and reused afterwards through setData, so it outlives each view
     * built in onCreateView.
     */
    private ItemTablaAdapter tablaAdapter;          //Adaptador de la tabla

    public TiempoRealFragment()
    {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment TiempoRealFragment.
     */
    public static TiempoRealFragment newInstance()
    {
        return new TiempoRealFragment();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement
        // GeneralInteractionsInterface.
        listener=(GeneralInteractionsInterface) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
        //Preparar el view
        View view=inflater.inflate(R.layout.fragment_envios_tiempo_real,container,false);

        //Inicializar las vistas
        inicializarVistas(view);

        // Every newly created view sends its own request, so coming back to this screen reloads
        // the data.
        solicitarDatos();

        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so that a response arriving after detachment is ignored instead of calling into
        // a gone activity.
        listener=null;
    }

    /** Inicializa las vistas del fragment. */
    private void inicializarVistas(View view)
    {
        recyclerViewTabla=view.findViewById(R.id.recyclerview_tabla);
        recyclerViewTabla.setHasFixedSize(true);
        // Each new view of the table needs its own layout manager; the adapter outlives it.
        recyclerViewTabla.setLayoutManager(new LinearLayoutManager(getContext()));

        //Configurar la gráfica
        chart=view.findViewById(R.id.pieChart);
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
        chart.animateY(1400,Easing.EaseInOutQuad);
    }

    /** Solicita los datos al servidor. */
    private void solicitarDatos()
    {
        // No request is made while the fragment is not attached, for example when onRefresh
        // arrives at that time.
        if(getContext()==null || !isAdded())
            return;

        if(!Utils.hayInternet(getContext()))
        {
            // Returns before cargando(true), so no loading state is started on this path.
            listener.noInternet();
            return;
        }

        // Loading stays on until procesarDatos ends or one of the error paths turns it off.
        listener.cargando(true);
        AvoBoardHttpClient.enviosTiempoReal(getContext(), new CustomHttpJsonResponseHandler()
        {
            @Override public void onSuccess(int statusCode,Header[] headers,JSONObject respuesta)
            {
                super.onSuccess(statusCode,headers,respuesta);
                // An answer that comes after the user left the screen is dropped.
                if(listener==null) return;
                try
                {
                    // A response with exito false becomes an exception carrying the server's
                    // mensaje, so it takes the same catch path as missing JSON keys.
                    if(!respuesta.getBoolean("exito"))
                        throw new Exception(respuesta.getString("mensaje"));

                    procesarDatos(respuesta.getJSONArray("datos"));
                }
                catch(Exception e)
                {
                    // The catch also covers procesarDatos; a malformed row throws before the table
                    // and chart are touched, so they keep the previous result.
                    listener.onError(e.getMessage());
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
        solicitarDatos();
    }

    /**
     * Procesa el resultado obtenido del servidor.
     * @param datos Array con los datos de la gráfica
     */
    private void procesarDatos(JSONArray datos) throws Exception
    {
        // Without a context nothing is shown and cargando(false) is not reached here.
        if(getContext()==null)
            return;

        //Decidir si se debe de avisar del zoom
        if(datos.length()>4)
            Toast.makeText(getContext(),"Haz zoom en la gráfica para mostrar los datos completos.",Toast.LENGTH_LONG).show();

        //Crear los arreglos
        int longitudArreglos=datos.length();
        final ArrayList<PieEntry> entradas=new ArrayList<>(longitudArreglos);
        // One more item than rows: index 0 is the header with id -1, and row i goes to tabla[i+1];
        // three countries give four items.
        final ItemTabla[] tabla=new ItemTabla[longitudArreglos+1];
        tabla[0]=new ItemTabla(new String[]{getString(R.string.pais),getString(R.string.toneladas_enviadas)},-1);

        // Processing continues after vacio, so the table shows only the header, the chart gets no
        // entries and the centre text uses 0.
        if(longitudArreglos==0)
            listener.vacio();

        //Procesar los datos
        double toneladasTotales=0;
        for(int i=0;i<longitudArreglos;i++)
        {
            int idPais=datos.getJSONObject(i).getInt("IdPais");
            String pais=datos.getJSONObject(i).getString("Pais");
            // Tonnes are fractional here; the total is rounded only for the centre text. Example:
            // rows of 2.7 and 3.6 give 6.3, shown as 6.
            double toneladas=datos.getJSONObject(i).getDouble("ToneladasEnviadas");
            toneladasTotales+=toneladas;

            PieEntry entrada=new PieEntry((float) toneladas,pais);
            // Rows of zero or negative tonnes stay in the table but get no slice, so the
            // percentages are shares of the positive rows only.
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
        // Set again every time because the RecyclerView may belong to a newer view than the one
        // the adapter was first attached to.
        recyclerViewTabla.setAdapter(tablaAdapter);

        //Actualizar los datos del chart
        if(chart.getData()!=null && chart.getData().getDataSetCount()>0)
        {
            // Later results replace only the entry values of the existing data set, keeping the
            // styling; both notify calls make the chart recompute before drawing.
            PieDataSet pieDataSet=(PieDataSet) chart.getData().getDataSetByIndex(0);
            pieDataSet.setValues(entradas);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        }
        else
        {
            // The first result builds the data set with its styling and percentage formatter.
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
        chart.setCenterText(getResources().getQuantityString(R.plurals.x_toneladas_enviadas,(int) Math.round(toneladasTotales),Math.round(toneladasTotales)));
        // Redraws the chart with the new entries and centre text.
        chart.invalidate();

        listener.cargando(false);
    }
}
