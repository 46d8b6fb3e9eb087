/*
 * Stand-in for the company's web API, which cannot be had here. It answers the calls of
 * AvoBoardHttpClient as ../shared/webapi.md describes them, computing every answer from a data
 * file and the request; "today" is this machine's date. It runs standalone:
 *     java stubs/webapi/webapi/ServidorWebApi.java stubs/webapi/muestra.txt 8080
 * and in-process for the app's start and the tests (iniciar). See stubs/webapi/README.md for the
 * data file's format.
 */
package webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public class ServidorWebApi {

    /** A record of the data file: its fields after the type. */
    private static final class Fila {
        final String[] c;

        Fila(String[] c) {
            this.c = c;
        }

        int entero(int i) {
            return Integer.parseInt(c[i].trim());
        }

        double numero(int i) {
            return Double.parseDouble(c[i].trim());
        }

        LocalDate fecha(int i) {
            return ServidorWebApi.fecha(c[i].trim());
        }

        String texto(int i) {
            return i < c.length && !c[i].isEmpty() ? c[i] : null;
        }
    }

    private final HttpServer servidor;
    private final Map<String, List<Fila>> datos = new HashMap<>();
    private final Map<Integer, String> tokens = new HashMap<>();
    private int versionMinima;

    private ServidorWebApi(Path archivo, int puerto) throws IOException {
        cargar(archivo);
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        servidor.createContext("/Directivos/", this::atender);
        servidor.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static ServidorWebApi iniciar(Path archivo, int puerto) throws IOException {
        return new ServidorWebApi(archivo, puerto);
    }

    public static void main(String[] args) throws IOException {
        ServidorWebApi s = iniciar(Path.of(args[0]), Integer.parseInt(args[1]));
        System.out.println("Web API stand-in at " + s.getUrlBase());
    }

    public String getUrlBase() {
        return "http://127.0.0.1:" + servidor.getAddress().getPort() + "/Directivos/";
    }

    public void detener() {
        servidor.stop(0);
    }

    /** Reads the data file again; sessions and registrations made since then are dropped. */
    public synchronized void cargar(Path archivo) throws IOException {
        datos.clear();
        tokens.clear();
        for (String linea : Files.readAllLines(archivo, StandardCharsets.UTF_8)) {
            if (linea.isBlank() || linea.startsWith("#"))
                continue;
            String[] campos = linea.split(";", -1);
            String[] resto = new String[campos.length - 1];
            System.arraycopy(campos, 1, resto, 0, resto.length);
            datos.computeIfAbsent(campos[0].trim(), k -> new ArrayList<>()).add(new Fila(resto));
        }
        versionMinima = filas("version_minima").isEmpty() ? 5 : filas("version_minima").get(0).entero(0);
    }

    /** A date as yyyy-MM-dd, or relative to today: "hoy", "hoy-3", "hoy+10". */
    static LocalDate fecha(String texto) {
        if (!texto.startsWith("hoy"))
            return LocalDate.parse(texto);
        return texto.length() == 3 ? LocalDate.now() : LocalDate.now().plusDays(Integer.parseInt(texto.substring(3)));
    }

    private List<Fila> filas(String tipo) {
        return datos.getOrDefault(tipo, List.of());
    }

    // HTTP -------------------------------------------------------------------------------------

    private void atender(HttpExchange intercambio) throws IOException {
        String metodo = intercambio.getRequestURI().getPath().substring("/Directivos/".length());
        // Sign-in and registration carry a password: their fields come in a POST body only, never
        // in the URL.
        boolean conClave = metodo.equals("MtdLogin") || metodo.equals("MtdRegistro");
        Map<String, String> p = new HashMap<>();
        String consulta = conClave
                ? new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : intercambio.getRequestURI().getRawQuery();
        if (consulta != null) {
            for (String par : consulta.split("&")) {
                int igual = par.indexOf('=');
                if (igual > 0)
                    p.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                            URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
            }
        }
        int estado = 405;
        String salida = "Method Not Allowed";
        synchronized (this) {
            if (!conClave || intercambio.getRequestMethod().equals("POST")) {
                estado = 200;
                salida = escribir(responder(metodo, p));
            }
            // A failure record with an HTTP status answers with that status and its message as
            // plain text, as a server does when it breaks.
            for (Fila falla : filas("falla"))
                if (falla.c[0].equals(metodo) && falla.texto(2) != null) {
                    estado = falla.entero(2);
                    salida = falla.c[1];
                }
        }
        byte[] cuerpo = salida.getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", (estado == 200 ? "application/json" : "text/plain") + "; charset=utf-8");
        intercambio.sendResponseHeaders(estado, cuerpo.length);
        try (OutputStream os = intercambio.getResponseBody()) {
            os.write(cuerpo);
        }
    }

    private static Map<String, Object> respuesta(boolean exito, String mensaje, Object datos) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("exito", exito);
        r.put("mensaje", mensaje);
        r.put("datos", datos);
        return r;
    }

    private Map<String, Object> responder(String metodo, Map<String, String> p) {
        for (Fila falla : filas("falla"))
            if (falla.c[0].equals(metodo))
                return respuesta(false, falla.c[1], null);
        switch (metodo) {
            case "MtdLogin":
                return login(p);
            case "MtdRegistro":
                return registro(p);
        }
        String token = tokens.get(entero(p.get("IdCatUsuarios")));
        if (token == null || !token.equals(p.get("TokenUsuario")))
            return respuesta(false, "token no encontrado", null);
        Object datos;
        switch (metodo) {
            case "MtdDatosGenerales": datos = datosGenerales(); break;
            case "MtdInformacionCosecha": datos = tarjetasCosecha(); break;
            case "MtdInformacionCortes": datos = tarjetasCortes(); break;
            case "MtdInformacionEnvios": datos = tarjetasEnvios(); break;
            case "MtdCosechaSemanal": datos = cosechaPorSemana(p, false); break;
            case "MtdCosechaAcumulada": datos = cosechaPorSemana(p, true); break;
            case "MtdCosechaTiempoReal": datos = cosechaTiempoReal(p); break;
            case "MtdCosechaActualVsPasada": datos = cosechaActualVsPasada(p); break;
            case "MtdCosechaEstimadoCosechado": datos = cosechaEstimadoCosechado(p); break;
            case "MtdCortesProgramadosDia": datos = cortesProgramadosDia(p); break;
            case "MtdEnviosSemanales": datos = enviosSemanales(p); break;
            case "MtdEnviosTiempoReal": datos = enviosTiempoReal(); break;
            case "MtdEnviosActualVsPasada": datos = enviosActualVsPasada(p); break;
            case "MtdEnviosEstimadoVsEnviado": datos = enviosEstimadoVsEnviado(p); break;
            default: return respuesta(false, "metodo no encontrado: " + metodo, null);
        }
        return respuesta(true, "", datos);
    }

    private static Integer entero(String texto) {
        try {
            return texto == null || texto.isEmpty() ? null : Integer.valueOf(texto);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // Session -----------------------------------------------------------------------------------
    // usuario;id;correo;contraseña;nombre;paterno;materno;autorizado (1 or 0)

    private Map<String, Object> login(Map<String, String> p) {
        Integer version = entero(p.get("version"));
        if (version == null || version < versionMinima)
            return respuesta(false, "version vieja", null);
        for (Fila u : filas("usuario")) {
            if (!u.c[1].equalsIgnoreCase(p.get("correo")) || !u.c[2].equals(p.get("pass")))
                continue;
            if (u.entero(6) != 1)
                return respuesta(false, "usuario no autorizado", null);
            String token = UUID.randomUUID().toString();
            tokens.put(u.entero(0), token);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("IdCatUsuarios", u.entero(0));
            d.put("TokenUsuario", token);
            d.put("Nombre", u.texto(3));
            d.put("Paterno", u.texto(4));
            d.put("Materno", u.texto(5));
            return respuesta(true, "", List.of(d));
        }
        return respuesta(false, "login incorrecto", null);
    }

    private Map<String, Object> registro(Map<String, String> p) {
        int id = 0;
        for (Fila u : filas("usuario")) {
            if (u.c[1].equalsIgnoreCase(p.get("correo")))
                return respuesta(false, "Violation of UNIQUE KEY constraint 'UC_CatUsuarios_Correo'. "
                        + "Cannot insert duplicate key in object 'dbo.CatUsuarios'.", null);
            id = Math.max(id, u.entero(0));
        }
        datos.computeIfAbsent("usuario", k -> new ArrayList<>()).add(new Fila(new String[]{
                String.valueOf(id + 1), p.get("correo"), p.get("pass"), p.get("nombre"),
                p.get("apaterno"), p.get("amaterno"), "0"}));
        return respuesta(true, "", List.of());
    }

    // Catalogues --------------------------------------------------------------------------------
    // temporada;id;descripcion;inicio;fin   semana;id;temporada;descripcion;inicio;fin
    // municipio;id;nombre   pais;id;nombre

    /** Seasons ordered by their first day. */
    private List<Fila> temporadas() {
        List<Fila> t = new ArrayList<>(filas("temporada"));
        t.sort(Comparator.comparing(f -> f.fecha(2)));
        return t;
    }

    private static boolean contiene(Fila periodo, int inicio, LocalDate dia) {
        return !dia.isBefore(periodo.fecha(inicio)) && !dia.isAfter(periodo.fecha(inicio + 1));
    }

    private Fila temporadaActual() {
        for (Fila t : temporadas())
            if (contiene(t, 2, LocalDate.now()))
                return t;
        return null;
    }

    /** The season asked for by IdTemporada, or the current one when none is given. */
    private Fila temporada(Map<String, String> p) {
        Integer id = entero(p.get("IdTemporada"));
        if (id == null)
            return temporadaActual();
        for (Fila t : temporadas())
            if (t.entero(0) == id)
                return t;
        return null;
    }

    private Fila temporadaAnterior(Fila temporada) {
        Fila anterior = null;
        for (Fila t : temporadas()) {
            if (t == temporada)
                return anterior;
            anterior = t;
        }
        return null;
    }

    private List<Fila> semanas(Fila temporada) {
        List<Fila> s = new ArrayList<>();
        for (Fila f : filas("semana"))
            if (temporada != null && f.entero(1) == temporada.entero(0))
                s.add(f);
        s.sort(Comparator.comparing(f -> f.fecha(3)));
        return s;
    }

    private Fila semanaActual() {
        for (Fila s : filas("semana"))
            if (contiene(s, 3, LocalDate.now()))
                return s;
        return null;
    }

    private Map<String, Object> datosGenerales() {
        List<Object> temporadas = new ArrayList<>();
        List<Fila> orden = temporadas();
        for (int i = orden.size() - 1; i >= 0; i--)
            temporadas.add(objeto("IdTemporada", orden.get(i).entero(0), "Temporada", orden.get(i).c[1]));
        List<Object> semanas = new ArrayList<>();
        for (Fila t : orden)
            for (Fila s : semanas(t))
                semanas.add(objeto("IdSemana", s.entero(0), "IdTemporada", s.entero(1), "Semana", s.c[2]));
        List<Object> municipios = new ArrayList<>();
        for (Fila m : filas("municipio"))
            municipios.add(objeto("IdCatMunicipios", m.entero(0), "Municipio", m.c[1]));
        List<Object> paises = new ArrayList<>();
        for (Fila m : filas("pais"))
            paises.add(objeto("IdPais", m.entero(0), "Pais", m.c[1]));
        return objeto("Temporadas", temporadas, "Semanas", semanas, "Municipios", municipios, "Paises", paises);
    }

    // Sums --------------------------------------------------------------------------------------
    // cosecha;dia;municipio;toneladas   corte;dia;municipio;cantidad   envio;dia;pais;toneladas
    // estimado_cosecha;temporada;municipio;toneladas   estimado_envio;temporada;pais;toneladas

    /** Sum of the amounts of a day-based record type for one place (or all, null) in [desde, hasta]. */
    private double suma(String tipo, Integer lugar, LocalDate desde, LocalDate hasta) {
        double total = 0;
        for (Fila f : filas(tipo)) {
            LocalDate dia = f.fecha(0);
            if ((lugar == null || f.entero(1) == lugar) && !dia.isBefore(desde) && !dia.isAfter(hasta))
                total += f.numero(2);
        }
        return total;
    }

    private double estimado(String tipo, Fila temporada, Integer lugar) {
        double total = 0;
        for (Fila f : filas(tipo))
            if (temporada != null && f.entero(0) == temporada.entero(0) && (lugar == null || f.entero(1) == lugar))
                total += f.numero(2);
        return total;
    }

    /** Places with an amount of the record type on the day. */
    private int lugaresDelDia(String tipo, LocalDate dia) {
        Set<Integer> lugares = new HashSet<>();
        for (Fila f : filas(tipo))
            if (f.fecha(0).equals(dia) && f.numero(2) > 0)
                lugares.add(f.entero(1));
        return lugares.size();
    }

    /** The last day counted for a season: today while it lasts, else its last day. */
    private static LocalDate corte(Fila temporada) {
        LocalDate hoy = LocalDate.now();
        return temporada.fecha(3).isBefore(hoy) ? temporada.fecha(3) : hoy;
    }

    /** A season to date. */
    private double aLaFecha(String tipo, Fila temporada, Integer lugar) {
        return temporada == null ? 0 : suma(tipo, lugar, temporada.fecha(2), corte(temporada));
    }

    /** The season before, up to the same cut one year back. */
    private double anioAnterior(String tipo, Fila temporada, Integer lugar) {
        Fila anterior = temporada == null ? null : temporadaAnterior(temporada);
        return anterior == null ? 0 : suma(tipo, lugar, anterior.fecha(2), corte(temporada).minusYears(1));
    }

    private double temporadaCompleta(String tipo, Fila temporada, Integer lugar) {
        return temporada == null ? 0 : suma(tipo, lugar, temporada.fecha(2), temporada.fecha(3));
    }

    private double semana(String tipo, Fila semana) {
        return semana == null ? 0 : suma(tipo, null, semana.fecha(3), semana.fecha(4));
    }

    // Cards -------------------------------------------------------------------------------------

    private static Map<String, Object> tarjeta(String nombre, double principal, String secundario) {
        return objeto("Nombre", nombre, "ValorPrincipal", principal, "ValorSecundario", secundario);
    }

    private List<Object> tarjetasCosecha() {
        Fila t = temporadaActual();
        LocalDate hoy = LocalDate.now();
        double aLaFecha = aLaFecha("cosecha", t, null);
        double completa = temporadaCompleta("cosecha", t, null);
        return List.of(
                tarjeta("cosecha_actual_vs_pasada", aLaFecha, texto(aLaFecha - anioAnterior("cosecha", t, null))),
                tarjeta("cosecha_semanal", semana("cosecha", semanaActual()), null),
                tarjeta("cosecha_acumulada", aLaFecha, null),
                tarjeta("cosecha_estimado_cosechado", completa, texto(completa - estimado("estimado_cosecha", t, null))),
                tarjeta("cosecha_tiempo_real", suma("cosecha", null, hoy, hoy), texto(lugaresDelDia("cosecha", hoy))));
    }

    private List<Object> tarjetasCortes() {
        LocalDate hoy = LocalDate.now();
        return List.of(tarjeta("cortes_programados_dia", Math.round(suma("corte", null, hoy, hoy)),
                texto(lugaresDelDia("corte", hoy))));
    }

    private List<Object> tarjetasEnvios() {
        Fila t = temporadaActual();
        Fila s = semanaActual();
        LocalDate hoy = LocalDate.now();
        double aLaFecha = aLaFecha("envio", t, null);
        double completa = temporadaCompleta("envio", t, null);
        return List.of(
                tarjeta("envios_semanales", semana("envio", s), s == null ? null : s.c[2]),
                tarjeta("envios_tiempo_real", suma("envio", null, hoy, hoy), texto(lugaresDelDia("envio", hoy))),
                tarjeta("envios_actual_vs_pasada", aLaFecha, texto(aLaFecha - anioAnterior("envio", t, null))),
                tarjeta("envios_enviado_vs_estimado", completa, texto(completa - estimado("estimado_envio", t, null))));
    }

    // Details -----------------------------------------------------------------------------------

    private List<Object> cosechaPorSemana(Map<String, String> p, boolean acumulada) {
        Fila t = temporada(p);
        List<Object> filas = new ArrayList<>();
        double acumulado = 0;
        for (Fila s : semanas(t)) {
            double toneladas = semana("cosecha", s);
            acumulado += toneladas;
            filas.add(acumulada
                    ? objeto("IdTemporada", t.entero(0), "Semana", s.c[2], "Toneladas", separadores(toneladas), "Acumulado", separadores(acumulado))
                    : objeto("IdTemporada", t.entero(0), "Semana", s.c[2], "Toneladas", toneladas));
        }
        return filas;
    }

    /**
     * The catalogue's places (municipio or pais) asked for by the ids ("3,7,"), or with no ids
     * those for which conDatos holds.
     */
    private List<Fila> lugares(String catalogo, String ids, Predicate<Integer> conDatos) {
        Set<Integer> pedidos = new HashSet<>();
        if (ids != null)
            for (String id : ids.split(","))
                if (entero(id.trim()) != null)
                    pedidos.add(entero(id.trim()));
        List<Fila> lugares = new ArrayList<>();
        for (Fila f : filas(catalogo))
            if (pedidos.isEmpty() ? conDatos.test(f.entero(0)) : pedidos.contains(f.entero(0)))
                lugares.add(f);
        return lugares;
    }

    private List<Object> cosechaTiempoReal(Map<String, String> p) {
        LocalDate hoy = LocalDate.now();
        List<Object> filas = new ArrayList<>();
        for (Fila m : lugares("municipio", p.get("IdsMunicipios"), id -> suma("cosecha", id, hoy, hoy) > 0))
            filas.add(objeto("IdCatMunicipios", m.entero(0), "Municipio", m.c[1], "Toneladas", suma("cosecha", m.entero(0), hoy, hoy)));
        return filas;
    }

    private List<Object> cosechaActualVsPasada(Map<String, String> p) {
        Fila t = temporada(p);
        List<Object> filas = new ArrayList<>();
        if (t == null)
            return filas;
        Fila anterior = temporadaAnterior(t);
        for (Fila m : lugares("municipio", p.get("IdsMunicipios"),
                id -> aLaFecha("cosecha", t, id) > 0 || anioAnterior("cosecha", t, id) > 0))
            filas.add(objeto("IdTemporada", t.entero(0), "IdTemporadaPasada", anterior == null ? 0 : anterior.entero(0),
                    "IdCatMunicipios", m.entero(0), "Municipio", m.c[1],
                    "ToneladasActuales", separadores(aLaFecha("cosecha", t, m.entero(0))),
                    "ToneladasPasadas", separadores(anioAnterior("cosecha", t, m.entero(0)))));
        return filas;
    }

    private List<Object> cosechaEstimadoCosechado(Map<String, String> p) {
        Fila t = temporada(p);
        List<Object> filas = new ArrayList<>();
        if (t == null)
            return filas;
        for (Fila m : lugares("municipio", p.get("IdsMunicipios"),
                id -> temporadaCompleta("cosecha", t, id) > 0 || estimado("estimado_cosecha", t, id) > 0))
            filas.add(objeto("IdTemporada", t.entero(0), "IdCatMunicipios", m.entero(0), "Municipio", m.c[1],
                    "ToneladasEstimado", separadores(estimado("estimado_cosecha", t, m.entero(0))),
                    "ToneladasCosechado", separadores(temporadaCompleta("cosecha", t, m.entero(0)))));
        return filas;
    }

    private List<Object> cortesProgramadosDia(Map<String, String> p) {
        String texto = p.get("Fecha");
        LocalDate dia = texto == null || texto.isEmpty() ? LocalDate.now() : LocalDate.parse(texto);
        List<Object> filas = new ArrayList<>();
        for (Fila m : lugares("municipio", p.get("IdsMunicipios"), id -> suma("corte", id, dia, dia) > 0))
            filas.add(objeto("IdCatMunicipios", m.entero(0), "Municipio", m.c[1],
                    "CantidadCortes", Math.round(suma("corte", m.entero(0), dia, dia))));
        return filas;
    }

    private List<Object> enviosSemanales(Map<String, String> p) {
        Integer id = entero(p.get("IdSemana"));
        Fila semana = null;
        for (Fila s : filas("semana"))
            if (id == null ? contiene(s, 3, LocalDate.now()) : s.entero(0) == id)
                semana = s;
        List<Object> filas = new ArrayList<>();
        if (semana == null)
            return filas;
        Fila s = semana;
        for (Fila pais : lugares("pais", null, i -> suma("envio", i, s.fecha(3), s.fecha(4)) > 0))
            filas.add(objeto("IdTemporada", s.entero(1), "IdSemana", s.entero(0), "IdPais", pais.entero(0), "Pais", pais.c[1],
                    "ToneladasEnviadas", Math.round(suma("envio", pais.entero(0), s.fecha(3), s.fecha(4)))));
        return filas;
    }

    private List<Object> enviosTiempoReal() {
        LocalDate hoy = LocalDate.now();
        List<Object> filas = new ArrayList<>();
        for (Fila pais : lugares("pais", null, id -> suma("envio", id, hoy, hoy) > 0))
            filas.add(objeto("IdPais", pais.entero(0), "Pais", pais.c[1], "ToneladasEnviadas", suma("envio", pais.entero(0), hoy, hoy)));
        return filas;
    }

    private List<Object> enviosActualVsPasada(Map<String, String> p) {
        Fila t = temporada(p);
        List<Object> filas = new ArrayList<>();
        if (t == null)
            return filas;
        Fila anterior = temporadaAnterior(t);
        for (Fila pais : lugares("pais", p.get("IdsPaises"),
                id -> aLaFecha("envio", t, id) > 0 || anioAnterior("envio", t, id) > 0)) {
            double actual = aLaFecha("envio", t, pais.entero(0));
            double pasada = anioAnterior("envio", t, pais.entero(0));
            double diferencia = actual - pasada;
            filas.add(objeto("IdTemporada", t.entero(0), "IdTemporadaPasada", anterior == null ? 0 : anterior.entero(0),
                    "IdPais", pais.entero(0), "Pais", pais.c[1], "ToneladasActuales", actual, "ToneladasPasadas", pasada,
                    "Diferencia", diferencia, "Tendencia", diferencia > 0 ? "\u25b2" : diferencia < 0 ? "\u25bc" : "\u2014"));
        }
        return filas;
    }

    private List<Object> enviosEstimadoVsEnviado(Map<String, String> p) {
        Fila t = temporada(p);
        List<Object> filas = new ArrayList<>();
        if (t == null)
            return filas;
        for (Fila pais : lugares("pais", p.get("IdsPaises"),
                id -> temporadaCompleta("envio", t, id) > 0 || estimado("estimado_envio", t, id) > 0))
            filas.add(objeto("IdTemporada", t.entero(0), "IdPais", pais.entero(0), "Pais", pais.c[1],
                    "ToneladasEstimadas", estimado("estimado_envio", t, pais.entero(0)),
                    "ToneladasEnviadas", temporadaCompleta("envio", t, pais.entero(0))));
        return filas;
    }

    // JSON --------------------------------------------------------------------------------------

    private static Map<String, Object> objeto(Object... claveValor) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < claveValor.length; i += 2)
            o.put((String) claveValor[i], claveValor[i + 1]);
        return o;
    }

    /** A number as plain text: "120", "-35.5". */
    private static String texto(double numero) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(numero);
    }

    /** A number with thousands separators: "1,234.5". */
    private static String separadores(double numero) {
        return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(numero);
    }

    private static String escribir(Object valor) {
        if (valor == null)
            return "null";
        if (valor instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) valor).entrySet())
                sb.append(sb.length() > 1 ? "," : "").append(escribir(e.getKey())).append(':').append(escribir(e.getValue()));
            return sb.append('}').toString();
        }
        if (valor instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : (List<?>) valor)
                sb.append(sb.length() > 1 ? "," : "").append(escribir(o));
            return sb.append(']').toString();
        }
        if (valor instanceof Double)
            return texto((Double) valor);
        if (valor instanceof Number || valor instanceof Boolean)
            return valor.toString();
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : valor.toString().toCharArray()) {
            if (ch == '"' || ch == '\\')
                sb.append('\\').append(ch);
            else if (ch < 0x20)
                sb.append(String.format("\\u%04x", (int) ch));
            else
                sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
