/*
 * Lists email strings for an autocomplete view and passes taps to a callback: a click asks to fill
 * in that email, and a long click asks to remove it.
 */
package mx.ralrovio.avojal.avoboard.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class EmailAutoCompletationAdapter extends ArrayAdapter<String> {
    private EmailAutoCompletationAdapterInterface callback;

    public EmailAutoCompletationAdapter(Context context, int resource, String[] emails,
                                        EmailAutoCompletationAdapterInterface autoCompletationAdapterInterface){
        super(context, resource, emails);
        callback = autoCompletationAdapterInterface;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Listeners are set again on every getView call, so a recycled row reports the item at its
        // current position; returning true consumes the long click.
        view.setOnLongClickListener(v -> {
            String item = getItem(position);
            callback.remove(item);
            return true;
        });
        view.setOnClickListener(v -> {
            callback.autoComplete(getItem(position));
        });
        return view;
    }

    public interface EmailAutoCompletationAdapterInterface{
        void remove(String email);
        void autoComplete(String email);
    }
}
