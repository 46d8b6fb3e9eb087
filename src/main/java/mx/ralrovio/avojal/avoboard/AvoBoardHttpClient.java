/*
 * Sends the app's web API requests through one shared asynchronous client. Each endpoint URL is
 * built from the base URL once, when the class loads, and the static block sets the user agent and
 * timeouts before any request goes out. Data requests start from the stored user id and token, add
 * their own filters and send a GET whose JSON reply goes to a CustomHttpJsonResponseHandler. Login
 * and registration send a POST with credentials only, since no token exists yet. Results arrive
 * later through the handler, not as return values.
 */
package mx.ralrovio.avojal.avoboard;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * Has only static members, and being abstract it cannot be instantiated.
 */
abstract public class AvoBoardHttpClient {
    /**
     * Both values are in milliseconds: 1000 * 10 = 10000 ms to open a connection, and 1000 * 30 =
     * 30000 ms to wait for the reply.
     */
    private static final int CONNECTION_TIMEOUT = 1000 * 10;
    private static final int RESPONSE_TIMEOUT = 1000 * 30;

    // The system property points the app at another server, such as the stand-in of stubs/webapi.
    private static final String BASE_URL = System.getProperty("avoboard.webapi", "https://webapi.company.example/Directivos/");

    /**
     * Each endpoint is BASE_URL plus a method name, joined during class initialization, so the
     * avoboard.webapi property must be set before this class is first used or it has no effect.
     */
    private static final String INFORMACION_COSECHA = BASE_URL + "MtdInformacionCosecha";
    private static final String INFORMACION_CORTES = BASE_URL + "MtdInformacionCortes";
    private static final String INFORMACION_ENVIOS = BASE_URL + "MtdInformacionEnvios";

    private static final String DATOS_GENERALES = BASE_URL + "MtdDatosGenerales";

    private static final String COSECHA_ACTUAL_VS_PASADA = BASE_URL + "MtdCosechaActualVsPasada";
    private static final String COSECHA_SEMANAL = BASE_URL + "MtdCosechaSemanal";
    private static final String COSECHA_ACUMULADA = BASE_URL + "MtdCosechaAcumulada";
    private static final String COSECHA_TIEMPO_REAL = BASE_URL + "MtdCosechaTiempoReal";
    private static final String COSECHA_ESTIMADO_COSECHADO = BASE_URL + "MtdCosechaEstimadoCosechado";

    private static final String CORTES_PROGRAMADOS_DIA = BASE_URL + "MtdCortesProgramadosDia";

    private static final String ENVIOS_SEMANALES = BASE_URL + "MtdEnviosSemanales";
    private static final String ENVIOS_ESTIMADO_VS_ENVIADO = BASE_URL + "MtdEnviosEstimadoVsEnviado";
    private static final String ENVIOS_ACTUAL_VS_PASADA = BASE_URL + "MtdEnviosActualVsPasada";
    private static final String ENVIOS_TIEMPO_REAL = BASE_URL + "MtdEnviosTiempoReal";

    private static final String LOGIN = BASE_URL + "MtdLogin";
    private static final String REGISTRO = BASE_URL + "MtdRegistro";

    /**
     * A single client serves the whole app, so every request shares the settings made in the
     * static block.
     */
    private static AsyncHttpClient asyncClient = new AsyncHttpClient();

    static {
        // The app id and version come first, followed by the platform's own agent string from the
        // http.agent property.
        asyncClient.setUserAgent("mx.ralrovio.avojal.avoboard/1.2.5 " + System.getProperty("http.agent"));
        asyncClient.setConnectTimeout(CONNECTION_TIMEOUT);
        asyncClient.setResponseTimeout(RESPONSE_TIMEOUT);
    }

    /**
     * Builds a fresh params object on each call and reads Preferencias each time, so a token saved
     * after login is used by the next request with no reset here.
     */
    private static RequestParams getBasicParams(Context context){
        RequestParams params = new RequestParams();
        params.put("IdCatUsuarios", Preferencias.getIdCatUsuarios(context));
        params.put("TokenUsuario", Preferencias.getTokenUsuario(context));
        return params;
    }

    public static void informacionCosecha(Context context, CustomHttpJsonResponseHandler h){
        // For a GET the library encodes the params into the query string, so the id and token
        // travel in the URL.
        asyncClient.get(INFORMACION_COSECHA, getBasicParams(context), h);
    }

    public static void informacionCortes(Context context, CustomHttpJsonResponseHandler h){
        asyncClient.get(INFORMACION_CORTES, getBasicParams(context), h);
    }

    public static void informacionEnvios(Context context, CustomHttpJsonResponseHandler h){
        asyncClient.get(INFORMACION_ENVIOS, getBasicParams(context), h);
    }

    public static void datosGenerales(Context context, CustomHttpJsonResponseHandler h){
        asyncClient.get(DATOS_GENERALES, getBasicParams(context), h);
    }

    /**
     * The season id and the municipalities string are sent as given, with no check or formatting
     * here.
     */
    public static void cosechaActualVsPasada(Context context, Integer temporada, String municipios, CustomHttpJsonResponseHandler h){
        RequestParams params = getBasicParams(context);
        params.put("IdsMunicipios",municipios);
        params.put("IdTemporada", temporada);
        asyncClient.get(COSECHA_ACTUAL_VS_PASADA, params, h);
    }

    public static void cosechaSemanal(Context context, Integer temporada, CustomHttpJsonResponseHandler h) {
        RequestParams params = getBasicParams(context);
        params.put("IdTemporada", temporada);
        asyncClient.get(COSECHA_SEMANAL, params, h);
    }

    public static void cosechaAcumulada(Context context, Integer temporada, CustomHttpJsonResponseHandler h) {
        RequestParams params = getBasicParams(context);
        params.put("IdTemporada", temporada);
        asyncClient.get(COSECHA_ACUMULADA, params, h);
    }

    public static void cosechaTiempoReal(Context context, String municipios, CustomHttpJsonResponseHandler h) {
        RequestParams params = getBasicParams(context);
        params.put("IdsMunicipios",municipios);
        asyncClient.get(COSECHA_TIEMPO_REAL, params, h);
    }

    public static void cosechaEstimadoCosechado(Context context, Integer temporada, String municipios, CustomHttpJsonResponseHandler h) {
        RequestParams params = getBasicParams(context);
        params.put("IdsMunicipios",municipios);
        params.put("IdTemporada", temporada);
        asyncClient.get(COSECHA_ESTIMADO_COSECHADO, params, h);
    }

    /**
     * The date goes under Fecha exactly as the caller formatted it; this class does no date
     * parsing.
     */
    public static void cortesProgramadosDia(Context context, String dateString, String municipios, CustomHttpJsonResponseHandler h){
        RequestParams params = getBasicParams(context);
        params.put("Fecha", dateString);
        params.put("IdsMunicipios",municipios);
        asyncClient.get(CORTES_PROGRAMADOS_DIA, params, h);
    }

    /**
     * Filters by week id rather than by season, unlike the other shipment requests.
     */
    public static void enviosSemanales(Context context, Integer semana, CustomHttpJsonResponseHandler h){
        RequestParams params = getBasicParams(context);
        params.put("IdSemana", semana);
        asyncClient.get(ENVIOS_SEMANALES, params, h);
    }

    public static void enviosEstimadoVsEnviado(Context context, Integer temporada, String paises, CustomHttpJsonResponseHandler h){
        RequestParams params = getBasicParams(context);
        params.put("IdsPaises", paises);
        params.put("IdTemporada", temporada);
        asyncClient.get(ENVIOS_ESTIMADO_VS_ENVIADO, params, h);
    }

    public static void enviosActualVsPasada(Context context, Integer temporada, String paises, CustomHttpJsonResponseHandler h){
        RequestParams params = getBasicParams(context);
        params.put("IdsPaises", paises);
        params.put("IdTemporada", temporada);
        asyncClient.get(ENVIOS_ACTUAL_VS_PASADA, params, h);
    }

    /**
     * Needs no filter beyond the stored id and token.
     */
    public static void enviosTiempoReal(Context context, CustomHttpJsonResponseHandler h) {
        RequestParams params = getBasicParams(context);
        asyncClient.get(ENVIOS_TIEMPO_REAL, params, h);
    }

    /**
     * Starts from empty params rather than getBasicParams, because the token comes from this call.
     * The app's versionCode is sent as version. Any ResponseHandlerInterface is accepted, so the
     * token check in CustomHttpJsonResponseHandler runs only if the caller passes one.
     */
    public static void login(String correo, String password, int versionCode, ResponseHandlerInterface h){
        RequestParams params = new RequestParams();
        params.put("correo", correo);
        params.put("pass", password);
        params.put("version", versionCode);
        // The password goes in the request body, not in the URL that logs keep.
        asyncClient.post(LOGIN, params, h);
    }

    /**
     * Like login, it sends no stored id or token; the three name parts and the credentials go in
     * the POST body.
     */
    public static void registro(String apaterno, String amaterno, String nombre, String correo, String password, ResponseHandlerInterface h){
        RequestParams params = new RequestParams();
        params.put("apaterno", apaterno);
        params.put("amaterno", amaterno);
        params.put("nombre", nombre);
        params.put("correo", correo);
        params.put("pass", password);
        asyncClient.post(REGISTRO, params, h);
    }
}
