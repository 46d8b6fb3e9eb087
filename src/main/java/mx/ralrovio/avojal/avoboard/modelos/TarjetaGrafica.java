/*
 * Holds the data for a chart card: a main numeric value with its display text, a secondary value
 * kept as a string, subtitles, a drawable id, a Tipo and a Color. Setters return this, so values
 * can be chained after either constructor. The main value's text is built lazily by
 * getValorPrincipalString, which formats it once and caches it. The secondary value's text starts
 * as the constructor's string and changes only through setValorSecundarioString.
 */
package mx.ralrovio.avojal.avoboard.modelos;

import java.util.Locale;

public class TarjetaGrafica {
    public enum Tipo {
        Superior, Inferior
    }

    public enum Color {
        Positivo, Negativo, Neutral
    }

    private Color color;
    private String subtituloPrincipal;
    private Double valorPrincipal;
    private String valorPrincipalString;
    private String subtituloSecundario;
    private String valorSecundario;
    private String valorSecundarioString;
    private Integer drawable;
    private Tipo tipo;
    private String nombre;
    private boolean mostrarDecimalesValPrin = false;
    /**
     * Main values strictly between 0 and this limit get one decimal when decimals are on; the
     * default is 10.
     */
    private int limiteParaMostrarDecimales = 10;


    public TarjetaGrafica(String nombre, Double valorPrincipal, String valorSecundario, boolean mostrarDecimalesValPrin) {
        this.nombre = nombre;
        this.valorPrincipal = valorPrincipal;
        this.valorSecundario = valorSecundario;
        // Null means the text is formatted on the first getValorPrincipalString call.
        this.valorPrincipalString = null;
        this.valorSecundarioString = valorSecundario;
        this.mostrarDecimalesValPrin = mostrarDecimalesValPrin;
    }

    public TarjetaGrafica(String nombre, Integer valorPrincipal, String valorSecundario, boolean mostrarDecimalesValPrin) {
        // Widens the Integer to a Double so both constructors share one path.
        this(nombre, valorPrincipal.doubleValue(), valorSecundario, mostrarDecimalesValPrin);
    }

    public String getNombre() {
        return nombre;
    }

    public String getSubtituloPrincipal() {
        return subtituloPrincipal;
    }

    public Double getValorPrincipal() {
        return valorPrincipal;
    }

    public String getSubtituloSecundario() {
        return subtituloSecundario;
    }

    public String getValorSecundario() {
        return valorSecundario;
    }

    public Integer getValorSecundarioInt() {
        // Parses as a double and truncates toward zero, so "7.9" gives 7 and "-2.5" gives -2.
        return (int) Double.parseDouble(valorSecundario);
    }

    public Double getValorSecundarioDouble() { return Double.valueOf(valorSecundario); }

    public Integer getDrawable() {
        return drawable;
    }

    public Tipo getTipo() {
        return tipo;
    }

    public Color getColor() {
        return color;
    }

    public TarjetaGrafica setSubtituloPrincipal(String subtituloPrincipal) {
        this.subtituloPrincipal = subtituloPrincipal;
        return this;
    }

    public TarjetaGrafica setValorPrincipal(Double valorPrincipal) {
        this.valorPrincipal = valorPrincipal;
        return this;
    }

    public TarjetaGrafica setSubtituloSecundario(String subtituloSecundario) {
        this.subtituloSecundario = subtituloSecundario;
        return this;
    }

    public TarjetaGrafica setValorSecundario(String valorSecundario) {
        // Changes only the raw value; getValorSecundarioString keeps returning its earlier text.
        this.valorSecundario = valorSecundario;
        return this;
    }

    public TarjetaGrafica setDrawable(Integer drawable) {
        this.drawable = drawable;
        return this;
    }

    public TarjetaGrafica setTipo(Tipo tipo) {
        this.tipo = tipo;
        return this;
    }

    public TarjetaGrafica setColor(Color color) {
        this.color = color;
        return this;
    }

    public String getValorPrincipalString() {
        // Formatting happens once; later setValorPrincipal or setMostrarDecimalesValPrin calls
        // leave the cached text unchanged unless setValorPrincipalString(null) clears it first.
        // For example, 3.46 with decimals on and limit 10 gives "3.5", while 12345.7 gives
        // "12,345" because intValue truncates and %,d groups digits, with separators taken from
        // the default locale.
        if (valorPrincipalString == null) {
            if(valorPrincipal > 0 && mostrarDecimalesValPrin && valorPrincipal < limiteParaMostrarDecimales)
                valorPrincipalString = String.format(Locale.getDefault(), "%.1f", valorPrincipal);
            else
                valorPrincipalString = String.format(Locale.getDefault(), "%,d", valorPrincipal.intValue());
        }
        return valorPrincipalString;
    }

    public String getValorSecundarioString() {
        return valorSecundarioString;
    }

    public TarjetaGrafica setValorPrincipalString(String valorPrincipalString) {
        this.valorPrincipalString = valorPrincipalString;
        return this;
    }

    public TarjetaGrafica setValorSecundarioString(String valorSecundarioString) {
        this.valorSecundarioString = valorSecundarioString;
        return this;
    }

    /**
     * Changes the text only if called before the first getValorPrincipalString call.
     */
    public void setMostrarDecimalesValPrin(boolean mostrarDecimalesValPrin, int limite) {
        this.mostrarDecimalesValPrin = mostrarDecimalesValPrin;
        limiteParaMostrarDecimales = limite;
    }

    public void setMostrarDecimalesValPrin(boolean mostrarDecimalesValPrin) {
        this.mostrarDecimalesValPrin = mostrarDecimalesValPrin;
    }
}
