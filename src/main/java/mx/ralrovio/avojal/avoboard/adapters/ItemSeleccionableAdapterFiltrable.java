/*
 * Shows a checkbox list of ItemSeleccionable in a RecyclerView, kept in comparator order by a
 * SortedList whose callback sends change notifications to this adapter. Checked ids are kept in a
 * SparseBooleanArray apart from the shown list, so checks survive when reemplazarTodos swaps in a
 * filtered set. Each checkbox click stores the new state and then notifies checkInterface.
 * getCheckedItems and getAllItems read allData, the list passed to the constructor, not what is
 * currently shown.
 */
package mx.ralrovio.avojal.avoboard.adapters;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import mx.ralrovio.avojal.avoboard.R;
import mx.ralrovio.avojal.avoboard.modelos.ItemSeleccionable;

public class ItemSeleccionableAdapterFiltrable extends RecyclerView.Adapter<ItemSeleccionableAdapterFiltrable.ViewHolder> {
    /**
     * Rows are matched by id, and a matched row is redrawn only when equals reports a change;
     * ordering comes from the comparator field.
     */
    private SortedListAdapterCallback<ItemSeleccionable> sortedListCallback = new SortedListAdapterCallback<ItemSeleccionable>(this) {
        @Override
        public int compare(ItemSeleccionable o1, ItemSeleccionable o2) {
            return comparator.compare(o1, o2);
        }

        @Override
        public boolean areContentsTheSame(ItemSeleccionable oldItem, ItemSeleccionable newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(ItemSeleccionable item1, ItemSeleccionable item2) {
            return item1.getId() == item2.getId();
        }
    };

    private SortedList<ItemSeleccionable> sortedList = new SortedList<>(ItemSeleccionable.class, sortedListCallback);
    private ItemSeleccionableAdapterInterface checkInterface;
    private SparseBooleanArray idsSparseBooleanArray;
    /**
     * This is the constructor's list, held by reference; items added later through agregar or
     * reemplazarTodos are not put here.
     */
    private ArrayList<ItemSeleccionable> allData;
    private Comparator<ItemSeleccionable> comparator;

    public ItemSeleccionableAdapterFiltrable(Comparator<ItemSeleccionable> comparator, ArrayList<ItemSeleccionable> data,
                                             int[] selectedId, ItemSeleccionableAdapterInterface checkInterface){
        allData = data;
        // Assigned before addAll, because inserting items calls compare, which reads this field.
        this.comparator = comparator;
        sortedList.addAll(data);
        this.checkInterface = checkInterface;
        idsSparseBooleanArray = new SparseBooleanArray();
        // A null selectedId starts with nothing checked.
        if(selectedId != null) {
            for (int i : selectedId) {
                idsSparseBooleanArray.put(i, true);
            }
        }
    }

    public SortedList<ItemSeleccionable> getItems(){
        return sortedList;
    }

    public void agregar(List<ItemSeleccionable> data){
        sortedList.addAll(data);
    }

    public void reemplazarTodos(List<ItemSeleccionable> data){
        sortedList.beginBatchedUpdates();
        // Walks backwards so removing an item never shifts the indices still to be visited; the
        // batch merges all removals and the replaceAll into one round of notifications.
        for (int i= sortedList.size() - 1; i >= 0; i--) {
            ItemSeleccionable model = sortedList.get(i);
            if (!data.contains(model)) {
                sortedList.remove(model);
            }
        }
        sortedList.replaceAll(data);
        sortedList.endBatchedUpdates();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_seleccionable_simple, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        ItemSeleccionable item = holder.model = sortedList.get(position);
        holder.checkBox.setText(item.getNombre());
        // Ids never stored read as unchecked.
        holder.checkBox.setChecked(idsSparseBooleanArray.get(holder.model.getId(),
                false));
        holder.checkBox.setOnClickListener(v -> {
            // holder.model is read at click time, so a recycled holder reports the item it was
            // bound to last, not the one it first showed.
            idsSparseBooleanArray.put(holder.model.getId(), holder.checkBox.isChecked());
            checkInterface.onItemClicked(holder.model);
        });
    }

    @Override
    public int getItemCount() {
        return sortedList.size();
    }

    public ArrayList<ItemSeleccionable> getCheckedItems() {
        ArrayList<ItemSeleccionable> checkedItemHolders = new ArrayList<>();
        // Results follow the array's ascending id order; an id that is checked but absent from
        // allData is skipped.
        for (int i = 0; i < idsSparseBooleanArray.size(); i++) {
            if (idsSparseBooleanArray.valueAt(i)){
                for(ItemSeleccionable currentItem:allData){
                    if(currentItem.getId() == idsSparseBooleanArray.keyAt(i)){
                        checkedItemHolders.add(currentItem);
                        break;
                    }
                }
            }
        }
        return checkedItemHolders;
    }

    public ArrayList<ItemSeleccionable> getAllItems() {
        ArrayList<ItemSeleccionable> allItemHolders = new ArrayList<>();
        for(ItemSeleccionable currentItem:allData){
            allItemHolders.add(currentItem);
        }
        return allItemHolders;
    }

    public int getCheckedCount() {
        int elementos = 0;
        // Unchecking stores false instead of deleting the key, so the array size can be larger
        // than this count.
        for (int i = 0; i < idsSparseBooleanArray.size(); i++) {
            if (idsSparseBooleanArray.valueAt(i))
                elementos++;
        }
        return elementos;
    }

    public interface ItemSeleccionableAdapterInterface{
        void onItemClicked(ItemSeleccionable model);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ItemSeleccionable model;
        CheckBox checkBox;

        ViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.checkbox_item_seleccionable);
        }
    }
}
