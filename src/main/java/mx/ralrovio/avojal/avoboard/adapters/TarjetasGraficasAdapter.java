/*
 * Shows dashboard cards in a RecyclerView, choosing an upper or lower card layout from each
 * TarjetaGrafica's tipo. Binding fills the main value and subtitle. It shows or hides the
 * secondary value group and the icon depending on whether the model has them, and colors the
 * secondary value from the model's color. A tap on a card passes its nombre to the
 * InteractionInterface given at construction. The list is held by reference, and nothing here
 * sends change notifications for it.
 */
package mx.ralrovio.avojal.avoboard.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mx.ralrovio.avojal.avoboard.R;
import mx.ralrovio.avojal.avoboard.modelos.TarjetaGrafica;

public class TarjetasGraficasAdapter extends RecyclerView.Adapter<TarjetasGraficasAdapter.TarjetaViewHolder> {

    private static final int VISTA_SUPERIOR = 1;

    private InteractionInterface listener;

    private static final int VISTA_INFERIOR = 2;

    private List<TarjetaGrafica> tarjetas;

    public TarjetasGraficasAdapter(List<TarjetaGrafica> tarjetas, InteractionInterface listener){
        this.tarjetas = tarjetas;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        TarjetaGrafica tarjetaGrafica = tarjetas.get(position);
        // A tipo other than Inferior or Superior yields 0, which onCreateViewHolder treats like
        // Superior, since only VISTA_INFERIOR selects the lower layout.
        switch (tarjetaGrafica.getTipo()){
            case Inferior:
                return VISTA_INFERIOR;
            case Superior:
                return VISTA_SUPERIOR;
            default:
                return 0;
        }
    }

    @NonNull
    @Override
    public TarjetaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View vista;

        if(viewType == VISTA_INFERIOR){
            vista = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_tarjeta_inferior, parent, false);
        }else{
            vista = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_tarjeta_superior, parent, false);
        }

        return new TarjetaViewHolder(vista);
    }

    @Override
    public void onBindViewHolder(@NonNull TarjetaViewHolder holder, int position) {

        TarjetaGrafica tarjetaGrafica = tarjetas.get(position);

        // The lambda captures this position's model, and each bind replaces the listener, so a
        // recycled view reports its current card.
        holder.itemView.setOnClickListener(v -> {
            listener.onItemClick(tarjetaGrafica.getNombre());
        });

        holder.textViewValorPrincipal.setText(tarjetaGrafica.getValorPrincipalString());
        holder.textViewSubtituloPrincipal.setText(tarjetaGrafica.getSubtituloPrincipal());

        //Dependiendo de si hay o no valor secundario en el modelo se escribe o no en el cardView
        if(tarjetaGrafica.getValorSecundarioString() == null){
            holder.grupoSecundario.setVisibility(View.GONE);
        }else{
            holder.grupoSecundario.setVisibility(View.VISIBLE);
            holder.textViewValorSecundario.setText(tarjetaGrafica.getValorSecundarioString());
            holder.textViewSubtituloSecundario.setText(tarjetaGrafica.getSubtituloSecundario());
        }


        //Dependiendo de si hay o no un drawable en el modelo se escribe o no en el cardView
        if(tarjetaGrafica.getDrawable() == null){
            holder.imageView.setVisibility(View.GONE);
        }else{
            holder.imageView.setVisibility(View.VISIBLE);
            // The model's getDrawable value is a boxed resource id: it is compared to null above
            // and unboxed here for Resources.getDrawable with the current theme.
            holder.imageView.setImageDrawable(holder.itemView.getContext()
                    .getResources().getDrawable(tarjetaGrafica.getDrawable(),
                            holder.itemView.getContext().getTheme()));
        }

        // The color applies to the secondary value text even when its group is hidden. Positivo
        // and Negativo use their own color resources, and Neutral uses texto_valor_principal.
        switch (tarjetaGrafica.getColor()){
            case Positivo:
                holder.textViewValorSecundario.setTextColor(holder.itemView.getContext()
                        .getResources().getColor(R.color.positivo));
                break;
            case Negativo:
                holder.textViewValorSecundario.setTextColor(holder.itemView.getContext()
                        .getResources().getColor(R.color.negativo));
                break;
            case Neutral:
                holder.textViewValorSecundario.setTextColor(holder.itemView.getContext()
                        .getResources().getColor(R.color.texto_valor_principal));
                break;
        }

    }

    @Override
    public int getItemCount() {
        return tarjetas.size();
    }

    /**
     * Both card layouts are read with the same six ids, and binding dereferences each field, so
     * each layout needs all of them.
     */
    public static class TarjetaViewHolder extends RecyclerView.ViewHolder{

        TextView textViewSubtituloPrincipal;
        TextView textViewSubtituloSecundario;
        TextView textViewValorPrincipal;
        TextView textViewValorSecundario;
        ImageView imageView;
        Group grupoSecundario;

        public TarjetaViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewSubtituloPrincipal = itemView.findViewById(R.id.textview_subtitulo_principal);
            textViewSubtituloSecundario = itemView.findViewById(R.id.textview_subtitulo_secundario);
            textViewValorPrincipal = itemView.findViewById(R.id.textview_valor_principal);
            textViewValorSecundario = itemView.findViewById(R.id.textview_valor_secundario);
            imageView = itemView.findViewById(R.id.imageview_icono);
            grupoSecundario = itemView.findViewById(R.id.group_secundario);
        }

    }

    public interface InteractionInterface {
        void onItemClick(String nombre);
    }

}
