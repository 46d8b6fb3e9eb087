/*
 * Renders a table in a RecyclerView where each row is an ItemTabla holding one string per column.
 * Row 0 always gets the title view type, with padding and title text size; every other row gets
 * the data background and black text. onCreateViewHolder builds each row as a horizontal
 * LinearLayout of columnas TextViews tagged with their index, and ViewHolder finds them by that
 * tag. When the header's fourth column reads "Diferencia", onBindViewHolder colors the fourth and
 * fifth cells by the sign of the difference.
 */
package mx.ralrovio.avojal.avoboard.adapters;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mx.ralrovio.avojal.avoboard.R;
import mx.ralrovio.avojal.avoboard.modelos.ItemTabla;

public class ItemTablaAdapter extends RecyclerView.Adapter<ItemTablaAdapter.ViewHolder> {
    /**
     * Its ids serve as the RecyclerView view types that getItemViewType returns.
     */
    enum TiposVistas {
        Titulo(1),
        Datos(2);

        private final int id;

        TiposVistas(int value) {
            this.id = value;
        }

        public int getId() {
            return id;
        }
    }

    private ArrayList<ItemTabla> filas;
    private int columnas;
    private boolean primerColumnaIndice;

    public ItemTablaAdapter(List<ItemTabla> data, int columnas) {
        // Both constructors copy the rows into a new ArrayList, so removerFila never changes the
        // caller's collection.
        this.filas = new ArrayList<>(data);
        this.columnas = columnas;
        primerColumnaIndice = false;
    }

    public ItemTablaAdapter(ItemTabla[] data, int columnas, boolean primerColumnaIndice) {
        this.filas = new ArrayList<>(Arrays.asList(data));
        this.columnas = columnas;
        this.primerColumnaIndice = primerColumnaIndice;
    }

    public ItemTablaAdapter(ItemTabla[] data, int columnas) {
        this(data, columnas, false);
    }

    public void setData(ItemTabla[] data) {
        this.filas = new ArrayList<>(Arrays.asList(data));
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0 ? TiposVistas.Titulo.getId() : TiposVistas.Datos.getId());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout layout = new LinearLayout(parent.getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        if (TiposVistas.Titulo.getId() == viewType) {
            int padding = parent.getResources().getDimensionPixelSize(R.dimen.item_tabla_padding);
            layout.setPadding(padding, padding, padding, padding);
        } else {
            layout.setBackground(parent.getResources().getDrawable(R.drawable.item_tabla_background,
                    parent.getContext().getTheme()));
        }
        layout.setLayoutParams(params);

        for (int i = 0; i < columnas; i++) {
            TextView celda = new TextView(parent.getContext());
            // With primerColumnaIndice, the first cell takes weight 0.25 against 1 for the rest:
            // with four columns it gets 0.25/3.25 of the width, about 8%.
            if (i == 0 && primerColumnaIndice) {
                celda.setLayoutParams(new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.25f));
                celda.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            } else {
                celda.setLayoutParams(new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                celda.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            }
            // The tag is the column index that ViewHolder uses to find each cell.
            celda.setTag(i);

            if (TiposVistas.Titulo.getId() == viewType)
                celda.setTextSize(parent.getResources().getInteger(R.integer.titulo_tabla_largo_sp));
            else {
                celda.setTextSize(parent.getResources().getInteger(R.integer.item_tabla_largo_sp));
                celda.setTextColor(Color.BLACK);
            }

            layout.addView(celda);
        }
        return new ViewHolder(layout);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        for (int i = 0; i < columnas; i++) {
            viewHolder.celdas[i].setText(filas.get(position).getValores()[i]);

            // Reads indices 3 and 4, so this path needs at least five columns.
            if(i == 3){
                if(filas.get(0).getValores()[i].equals("Diferencia")){
                    if (position > 0) {
                        // Commas are stripped before parsing, so "1,250" gives 1250 and turns
                        // green; zero or a negative value turns red, and any other non-integer
                        // text makes parseInt throw NumberFormatException.
                        int diferencia = Integer.parseInt(filas.get(position).getValores()[i].replace(",", ""));
                        if(diferencia > 0){
                            viewHolder.celdas[i].setTextColor(Color.rgb(84,192,16));
                            viewHolder.celdas[i+1].setTextColor(Color.rgb(84,192,16));
                        }else {
                            viewHolder.celdas[i].setTextColor(Color.rgb(213, 0, 0));
                            viewHolder.celdas[i+1].setTextColor(Color.rgb(213, 0, 0));
                        }
                    }
                }
            }else if(i == 4 && filas.get(position).getValores()[i].equals("—")){
                viewHolder.celdas[i].setTextColor(Color.BLACK);
            }
        }
    }

    @Override
    public int getItemCount() {
        return filas.size();
    }

    /**
     * Removes only the first row with that id, and notifyDataSetChanged runs even if none matched.
     * Whichever row ends up at index 0 is drawn as the title.
     */
    public void removerFila(int idFila) {
        for(int i=0; i<filas.size(); i++){
            if(filas.get(i).getId() == idFila) {
                filas.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView[] celdas;

        ViewHolder(View layout) {
            super(layout);
            // The class is non-static so it can size the array from the adapter's columnas.
            celdas = new TextView[columnas];
            for (int i=0; i < columnas; i++) {
                celdas[i] = layout.findViewWithTag(i);
            }

        }
    }
}
