/*
 * Feeds a spinner of Semana entries from its own list, whose index 0 is a blank placeholder Semana
 * inserted by the constructor and by setData. Count, items and ids come from that list, and each
 * view shows the entry's description in black. In the drop-down, the placeholder row is squeezed
 * to one pixel high, and the row at indiceSeleccionado gets a highlight color.
 */
package mx.ralrovio.avojal.avoboard.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import mx.ralrovio.avojal.avoboard.R;
import mx.ralrovio.avojal.avoboard.modelos.Semana;

public class SemanasAdapter extends ArrayAdapter<Semana> {
    private ArrayList<Semana> data;
    private Context context;
    private Integer indiceSeleccionado = null;


    public SemanasAdapter(Context context, int resource, int dropDownViewResId, ArrayList<Semana> data){
        // The base adapter gets no items; getCount, getItem and getItemId are overridden to read
        // data instead.
        super(context, resource);
        this.context = context;
        this.data = data;
        // The placeholder is inserted into the caller's list itself, shifting every real week up
        // by one index.
        this.data.add(0, new Semana("", -1,-1));
        setDropDownViewResource(dropDownViewResId);
    }

    @Override
    public int getCount(){
        return data.size();
    }

    @Override
    public Semana getItem(int position){
        return data.get(position);
    }

    @Override
    public long getItemId(int position){
        return data.get(position).getId();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTextColor(Color.BLACK);
        view.setText(data.get(position).getDescripcion());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);

        if(position == 0){
            // Oculta la primer semana ya que es la nula
            view.setLayoutParams(new LinearLayout.LayoutParams(100, 1));
        }else{
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        view.setTextColor(Color.BLACK);
        view.setText(data.get(position).getDescripcion());

        // Colorea el item seleccionado
        if (indiceSeleccionado == null || !indiceSeleccionado.equals(position)) {
            view.setBackgroundColor(context.getResources().getColor(R.color.blanco));
        } else {
            view.setBackgroundColor(context.getResources().getColor(R.color.item_seleccionado_spinner));
        }
        return view;
    }

    public void setData(ArrayList<Semana> data){
        this.data = data;
        // Passing a list that already starts with a placeholder adds a second one.
        this.data.add(0, new Semana("", -1,-1));
        notifyDataSetChanged();
    }

    public void setIndiceSeleccionado(Integer item){
        // Only stores the index; it shows on drop-down rows built after this call, because nothing
        // is notified here.
        indiceSeleccionado = item;
    }
}
