/*
 * Fragment that shows one message. newInstance stores the message in the arguments, and
 * onCreateView inflates fragment_error, whose root must be a TextView, and writes the message into
 * it.
 */
package mx.ralrovio.avojal.avoboard.pantallas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import mx.ralrovio.avojal.avoboard.R;

/**
 * Shows an error message in place of a detail screen until the next refresh.
 */
public class ErrorFragment extends Fragment {
    private static final String MENSAJE_KEY = "MENSAJE_KEY";

    public static ErrorFragment newInstance(String mensaje) {
        Bundle args = new Bundle();
        // Kept in the arguments rather than a field, so the message survives when the system
        // recreates the fragment.
        args.putString(MENSAJE_KEY, mensaje);
        ErrorFragment fragment = new ErrorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView v = (TextView) inflater.inflate(R.layout.fragment_error, container, false);
        // Without arguments, as with a fragment built by the plain constructor, the layout's own
        // text stays.
        if (getArguments() != null)
            v.setText(getArguments().getString(MENSAJE_KEY));
        return v;
    }
}
