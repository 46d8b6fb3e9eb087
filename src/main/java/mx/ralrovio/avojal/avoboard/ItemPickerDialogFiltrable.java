/*
 * Searchable dialog for checking items from a list of ItemSeleccionable. Each change to the search
 * text filters the full list by a case-insensitive substring of getNombre, and the result goes to
 * the adapter. The add button hands the checked items to the listener, or every item when none is
 * checked. Items and preselected values travel in the arguments Bundle. The listener lives in a
 * field, and onAttach falls back to the parent fragment when that field is empty.
 */
package mx.ralrovio.avojal.avoboard;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import mx.ralrovio.avojal.avoboard.adapters.ItemSeleccionableAdapterFiltrable;
import mx.ralrovio.avojal.avoboard.modelos.ItemSeleccionable;

/**
 * Dialog with a searchable list of items to check. The chosen items go to the listener passed to
 * newInstance, the screen that shows the dialog with its child fragment manager.
 */
public class ItemPickerDialogFiltrable extends DialogFragment
        implements ItemSeleccionableAdapterFiltrable.ItemSeleccionableAdapterInterface {

    private static final String TAG = "PaisesDialogFragment";
    private static final String ITEMS_KEY = "ITEMS_KEY";
    private static final String SELECTED_ITEMS_KEY = "SELECTED_ITEMS_KEY";

    public interface InteractionsInterface {
        void onAddItems(ArrayList<ItemSeleccionable> items);
    }

    private InteractionsInterface listener;

    /**
     * Full unfiltered list read from the arguments. Every filter starts from it, so clearing the
     * query brings back all items.
     */
    private ArrayList<ItemSeleccionable> itemSeleccionables;

    private RecyclerView recyclerView;
    private TextView textViewSeleccionados;
    private ItemSeleccionableAdapterFiltrable adapter;
    private Button buttonAdd;
    /**
     * Orders by getNombre with String.compareTo, which is case-sensitive. It is handed to the
     * adapter with the items.
     */
    private Comparator<ItemSeleccionable> comparator =
            (seleccionable, t1) -> seleccionable.getNombre().compareTo(t1.getNombre());


    private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false lets SearchView run its default submit action. Filtering has already
            // happened on text change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Each change filters the full list rather than the previous result, so deleting
            // characters widens the list again. Scrolling to 0 avoids keeping an old position past
            // the end of a shorter list.
            if(newText != null){
                List<ItemSeleccionable> items = filtrar(itemSeleccionables, newText);

                adapter.reemplazarTodos(items);
                recyclerView.scrollToPosition(0);
            }
            return true;
        }
    };
    

    /**
     * Both the query and each name are lowercased in the default locale. For example, "TAN"
     * becomes "tan" and matches "Tancitaro" but not "Uruapan". An empty query matches every item,
     * because contains("") is true.
     */
    private List<ItemSeleccionable>
    filtrar(List<ItemSeleccionable> items,String query) {
        query = query.toLowerCase();

        List<ItemSeleccionable> filteredModelList = new ArrayList<>();
        for (ItemSeleccionable model : items) {
            final String text = model.getNombre().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }


    @Override
    public void onResume() {
        super.onResume();

        // The window can be null before the dialog is shown. The dialog then keeps its default
        // size.
        if(getDialog().getWindow() == null)
            return;

        // Example: a display 1920 px tall gives round(1920 × 0.65) = 1248 px for the dialog
        // height.
        Display display = getDialog().getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        // Ancho completo y 65% del alto de la pantalla
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT
                , (int) Math.round(height*0.65));
    }

    /**
     * checkedItems may be null. In that case no selected count is written in onCreateView.
     * Otherwise its length is shown as the count.
     */
    public static ItemPickerDialogFiltrable newInstance(
            ArrayList<ItemSeleccionable> itemSeleccionables,
            int[] checkedItems,
            InteractionsInterface listener
    )
    {
        ItemPickerDialogFiltrable f = new ItemPickerDialogFiltrable();

        Bundle args = new Bundle();
        args.putParcelableArrayList(ITEMS_KEY, itemSeleccionables);
        args.putIntArray(SELECTED_ITEMS_KEY, checkedItems);
        f.setArguments(args);

        // The listener is kept in a field, not in the arguments Bundle, because it cannot be
        // parcelled. A dialog the system recreates takes it again in onAttach.
        f.listener = listener;

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_item_picker, container, false);

        recyclerView = v.findViewById(R.id.recyclerview_dialog);
        buttonAdd = v.findViewById(R.id.button_add);
        Button buttonCancel = v.findViewById(R.id.button_cancel);
        textViewSeleccionados = v.findViewById(R.id.textview_selected);

        SearchView searchView = v.findViewById(R.id.searchview_dialog);
        searchView.setOnQueryTextListener(queryTextListener);

        buttonCancel.setOnClickListener( view -> dismiss());

        buttonAdd.setOnClickListener( view -> {
            // The listener gets the checked items, or every item when nothing is checked. With
            // more than four checked it also gets a zoom hint.
            ArrayList<ItemSeleccionable> marcados = adapter.getCheckedItems();
            // One to four checked items go to the listener without a hint.
            if(marcados.size() > 0)
                listener.onAddItems(marcados);
            if(marcados.size() > 4)
                Toast.makeText(getContext(), "Haz zoom en la gr\u00e1fica para mostrar los datos completos.", Toast.LENGTH_LONG).show();
            else if(marcados.size() == 0)
                listener.onAddItems(adapter.getAllItems());
            dismiss();
        });

        

        Bundle args = getArguments();
        if(args != null){

            // Read each time the view is built, so a recreated dialog rebuilds its list from the
            // same Bundle.
            itemSeleccionables = args.getParcelableArrayList(ITEMS_KEY);
            int[] checkedItems = args.getIntArray(SELECTED_ITEMS_KEY);

            // The adapter gets this dialog as its click callback, which keeps the count and the
            // button label current through onItemClicked.
            adapter = new ItemSeleccionableAdapterFiltrable(comparator, itemSeleccionables, checkedItems, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            if(checkedItems != null)
                textViewSeleccionados.setText(getResources()
                        .getQuantityString(R.plurals.x_seleccionados,
                                checkedItems.length, checkedItems.length));
        }
        return v;
    }

    @Override
    public void onAttach(Context context) {
        // After a recreation, or after onDetach has cleared the field, the parent fragment must
        // implement InteractionsInterface or this cast throws.
        super.onAttach(context);
        // A dialog the system recreates has no listener; the screen that shows it is its parent.
        if(listener == null)
            listener = (InteractionsInterface) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the dialog from holding its caller after detach. A later
        // onAttach takes the parent fragment instead.
        listener = null;
    }

    @Override
    public void onItemClicked(ItemSeleccionable itemSeleccionable) {
        int seleccionados = adapter.getCheckedCount();

        textViewSeleccionados.setText(getResources()
                .getQuantityString(R.plurals.x_seleccionados,
                        seleccionados, seleccionados));

        if(seleccionados == 0) {
            buttonAdd.setEnabled(true);
            buttonAdd.setText("TODOS");
        }
        else{
            buttonAdd.setEnabled(true);
            buttonAdd.setText("AGREGAR");
        }
    }
}
