/*
 * Spinner adapter for a list of Temporada objects that shows each item's descripcion as the row
 * text, both in the closed spinner and in its dropdown. It keeps a reference to the caller's list
 * and answers count, item and id from that list instead of from ArrayAdapter's internal storage.
 * The dropdown row at the index given to setIndiceSeleccionado gets highlight colors, and every
 * other row gets a white background and black text.
 */
package mx.ralrovio.avojal.avoboard.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import mx.ralrovio.avojal.avoboard.R;
import mx.ralrovio.avojal.avoboard.modelos.Temporada;

public class TemporadasAdapter extends ArrayAdapter<Temporada> {
    private Context context;
    private ArrayList<Temporada> data;
    private Integer indiceSeleccionado = null;

    public TemporadasAdapter(Context context, int textViewResourceId, int dropDownRecurso, ArrayList<Temporada> objects) {
        // The base adapter is built with no items of its own; getCount, getItem and getItemId are
        // overridden to read data, so the list passed in is what the spinner shows.
        super(context, textViewResourceId);
        this.context = context;
        this.data = objects;
        setDropDownViewResource(dropDownRecurso);
    }

    public int getCount() {
        return data.size();
    }

    public Temporada getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // The id is the Temporada's own id, not its position, so a position of 0 can map to any
        // id.
        return data.get(position).getId();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The cast requires the root of the row layout to be a TextView.
        TextView label = (TextView) super.getView(position, convertView, parent);
        label.setTextColor(Color.BLACK);
        label.setText(data.get(position).getDescripcion());
        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                @NonNull ViewGroup parent) {
        TextView label = (TextView) super.getDropDownView(position, convertView, parent);
        label.setText(data.get(position).getDescripcion());
        // Rows are recycled, so both branches set the background and text color; a reused row
        // would otherwise keep an earlier highlight.
        if(indiceSeleccionado!=null && indiceSeleccionado.equals(position)) {
            label.setBackgroundColor(context.getResources().getColor(R.color.item_seleccionado_spinner));
            label.setTextColor(context.getResources().getColor(R.color.blanco));
        } else {
            label.setBackgroundColor(context.getResources().getColor(R.color.blanco));
            label.setTextColor(Color.BLACK);
        }
        return label;
    }

    public void setIndiceSeleccionado(Integer indiceSeleccionado) {
        // Only dropdown rows built after this call are affected, because nothing here triggers a
        // redraw; null clears the highlight.
        this.indiceSeleccionado = indiceSeleccionado;
    }
}
