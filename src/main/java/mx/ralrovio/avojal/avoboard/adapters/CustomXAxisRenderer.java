/*
 * Draws x-axis labels that may hold a newline. The text before the first newline is drawn at the
 * normal spot, and the text after it is drawn one text size lower and one text size to the right;
 * any further lines are not drawn. A label without a newline draws as usual, matching the two-line
 * labels CustomValueFormatter builds.
 */
package mx.ralrovio.avojal.avoboard.adapters;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CustomXAxisRenderer extends XAxisRenderer{

    public CustomXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    @Override
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float
            angleDegrees) {
        String line[] = formattedLabel.split("\n");
        Utils.drawXAxisValue(c, line[0], x, y, mAxisLabelPaint, anchor, angleDegrees);
        if(line.length > 1){
            Utils.drawXAxisValue(c, line[1], x + mAxisLabelPaint.getTextSize(),
                    y + mAxisLabelPaint.getTextSize(), mAxisLabelPaint, anchor, angleDegrees);
        }
    }
}
