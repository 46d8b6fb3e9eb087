/*
 * Chart marker that writes the highlighted entry's y value into its textview_marcador view,
 * rounded and with thousands separators.
 */
package mx.ralrovio.avojal.avoboard;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Marker of the line charts: shows the value of the tapped entry.
 */
public class MyMarkerView extends MarkerView {
    private final TextView textViewValor;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        textViewValor = findViewById(R.id.textview_marcador);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The text is set before super.refreshContent so the marker is laid out with the new
        // value; 1200.5 shows "1,201".
        textViewValor.setText(Utils.formatearNumero(e.getY()));
        super.refreshContent(e, highlight);
    }
}
