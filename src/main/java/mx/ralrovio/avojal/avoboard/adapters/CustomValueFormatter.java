/*
 * Maps a chart's x-axis position to a label from a list and breaks labels of maxCharsPerLabel
 * characters or more into two lines. getFormattedValue truncates the float to an index and picks
 * the label. ajustarLineas builds the wrapped text: the first line ends in a newline, and the
 * second line is capped, ending in an ellipsis when words are left over.
 */
package mx.ralrovio.avojal.avoboard.adapters;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class CustomValueFormatter extends ValueFormatter {

    private List<String> etiquetasEjeX;
    private int maxCharsPerLabel;

    public CustomValueFormatter(int maxCharsPerLabel, List<String> etiquetasEjeX){
        this.maxCharsPerLabel = maxCharsPerLabel;
        this.etiquetasEjeX = etiquetasEjeX;
    }

    public List<String> getEtiquetasEjeX() {
        return etiquetasEjeX;
    }

    public void setEtiquetasEjeX(List<String> etiquetasEjeX) {
        this.etiquetasEjeX = etiquetasEjeX;
    }

    @Override
    public String getFormattedValue(float value) {
        // Positions outside the list, such as -1 or size, give an empty label; 2.7 is read as
        // index 2 by the cast.
        if(value < 0 || value >= etiquetasEjeX.size())
            return "";
        String original = etiquetasEjeX.get((int) value);
        // cortamos la etiqueta si no cabe
        return original.length() >= maxCharsPerLabel ? ajustarLineas(original) : original;
    }

    private String ajustarLineas(String original) {
        StringBuilder builder = new StringBuilder();
        String[] palabras = original.split("\\s");
        int ultimoIndice;
        int numeroLetras=0;
        // A first word longer than the limit gets a hyphen. With a limit of 4, "Producción"
        // becomes "Prod-", and "ucción " goes on the second line, whose count starts at 6.
        if(palabras[0].length() > maxCharsPerLabel){
            builder.append(palabras[0].substring(0,maxCharsPerLabel));
            builder.append('-');
            builder.append('\n');
            numeroLetras=palabras[0].substring(maxCharsPerLabel).length();
            builder.append(palabras[0].substring(maxCharsPerLabel));
            builder.append(' ');
            ultimoIndice=1;
        }else{
            ultimoIndice=0;
            int suma=0;
            // Letter counts ignore the spaces added between words. With a limit of 10, "Precio
            // promedio semanal" puts "Precio " on line one and "promedio " on line two, then ends
            // with "se…".
            while(ultimoIndice < palabras.length &&
                    palabras[ultimoIndice].length() + suma <= maxCharsPerLabel){
                suma += palabras[ultimoIndice].length();
                builder.append(palabras[ultimoIndice]);
                builder.append(' ');
                ultimoIndice++;
            }
            builder.append('\n');
        }
        while(ultimoIndice < palabras.length &&
                palabras[ultimoIndice].length() + numeroLetras <= maxCharsPerLabel){
            numeroLetras += palabras[ultimoIndice].length();
            builder.append(palabras[ultimoIndice]);
            builder.append(' ');
            ultimoIndice++;
        }
        // The first word that does not fit is cut to the room left and ends with an ellipsis. Any
        // words after it are dropped. A second line already past the limit leaves no room.
        if(ultimoIndice < palabras.length){
            builder.append(palabras[ultimoIndice].substring(0,Math.max(0, maxCharsPerLabel - numeroLetras)));
            builder.append('\u2026');
        }
        return builder.toString();
    }
}
