package mx.ralrovio.avojal.avoboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.data.DataSet;
import com.loopj.android.http.AsyncHttpClient;

import org.json.JSONObject;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import webapi.ServidorWebApi;

/**
 * Runs the web API stand-in in-process on data written by each test and points the app at it.
 * The app reads the address once per class loader, so one server serves every test.
 */
public final class ApiDePrueba {
    /** A season around today with its weeks, the previous one, two municipalities, two countries. */
    public static final String DATOS = String.join("\n",
            "usuario;1;ana@avojal.mx;aguacate;Ana;López;;1",
            "usuario;2;luis@avojal.mx;aguacate;Luis;;;0",
            "temporada;1;Temporada pasada;hoy-400;hoy-300",
            "temporada;2;Temporada actual;hoy-13;hoy+7",
            "semana;10;1;Semana A;hoy-400;hoy-300",
            "semana;21;2;Semana 1;hoy-13;hoy-7",
            "semana;22;2;Semana 2;hoy-6;hoy",
            "semana;23;2;Semana 3;hoy+1;hoy+7",
            "municipio;1;Uruapan",
            "municipio;2;Tancítaro",
            "pais;1;Estados Unidos",
            "pais;2;Canadá",
            "cosecha;hoy-10;1;1200.5",
            "cosecha;hoy;1;30",
            "cosecha;hoy;2;10",
            "cosecha;hoy-380;1;100",
            "estimado_cosecha;2;1;1500",
            "estimado_cosecha;2;2;40",
            "corte;hoy;1;3",
            "corte;hoy;2;1",
            "corte;hoy+1;2;5",
            "envio;hoy;1;60",
            "envio;hoy;2;20",
            "envio;hoy-9;1;100",
            "envio;hoy-390;1;50",
            "envio;hoy-390;2;30",
            "estimado_envio;2;1;200",
            "estimado_envio;2;2;50",
            "");

    private static ServidorWebApi servidor;
    /** Requests the app has handed to its HTTP client and whose answers are not yet posted back. */
    private static final AtomicInteger enCurso = new AtomicInteger();
    /** Requests the app has handed to its HTTP client since the server started. */
    static final AtomicInteger enviadas = new AtomicInteger();
    /** Requests wait for it before they go out. */
    private static volatile CountDownLatch paso = new CountDownLatch(0);

    private ApiDePrueba() {
    }

    /**
     * Loads the data into the stand-in, starting it first if needed. Earlier requests are answered
     * first, so that none meets the new data, where their session no longer exists.
     */
    public static void cargar(String datos) throws Exception {
        Path archivo = Files.createTempFile("datos", ".txt");
        Files.write(archivo, datos.getBytes(StandardCharsets.UTF_8));
        if (servidor == null) {
            servidor = ServidorWebApi.iniciar(archivo, 0);
            System.setProperty("avoboard.webapi", servidor.getUrlBase());
            // The app's client sends its requests on this pool, which counts them and sends one at
            // a time: the client shares one context among its requests, and two at once can mix up
            // their connections ("Connection has been shut down").
            Field cliente = AvoBoardHttpClient.class.getDeclaredField("asyncClient");
            cliente.setAccessible(true);
            ((AsyncHttpClient) cliente.get(null)).setThreadPool(new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>()) {
                @Override
                public void execute(Runnable peticion) {
                    enCurso.incrementAndGet();
                    enviadas.incrementAndGet();
                    super.execute(() -> {
                        try {
                            paso.await();
                            peticion.run();
                        } catch (InterruptedException e) {
                            throw new IllegalStateException(e);
                        } finally {
                            enCurso.decrementAndGet();
                        }
                    });
                }
            });
        } else {
            esperarQuietos(() -> true);
            servidor.cargar(archivo);
        }
        Files.delete(archivo);
    }

    /** Signs ana in against the stand-in and stores the session as the app does. */
    public static void iniciarSesion(Context context) throws Exception {
        JSONObject datos = new JSONObject(login("ana@avojal.mx", "aguacate"))
                .getJSONArray("datos").getJSONObject(0);
        Preferencias.setLoginDatos(context, datos.getInt("IdCatUsuarios"), datos.getString("TokenUsuario"),
                "Ana", "López", "", "ana@avojal.mx");
    }

    /** Fills the login form and taps its button. */
    public static void entrar(Activity login, String correo, String pass) {
        ((EditText) login.findViewById(R.id.autoCompleteTextView_email)).setText(correo);
        ((EditText) login.findViewById(R.id.txtPassLogin)).setText(pass);
        login.findViewById(R.id.btnEntrar).performClick();
    }

    /** Signs in at the stand-in as the app does, with the fields in a POST body; its answer. */
    public static String login(String correo, String pass) throws IOException {
        HttpURLConnection conexion = (HttpURLConnection) new URL(servidor.getUrlBase() + "MtdLogin").openConnection();
        conexion.setDoOutput(true);
        try (OutputStream out = conexion.getOutputStream()) {
            out.write(("correo=" + correo + "&pass=" + pass + "&version=5").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conexion.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Runs the main looper, where the app's answers arrive, a frame at a time until the condition
     * holds.
     */
    public static void esperar(BooleanSupplier condicion) throws InterruptedException {
        long limite = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condicion.getAsBoolean())
                return;
            if (System.currentTimeMillis() > limite)
                throw new AssertionError("the condition did not hold in time");
            Thread.sleep(10);
        }
    }

    /**
     * Opens the main screen with a session and waits for the general data and the cards of the
     * two sections it creates, so that no answer reaches a later test.
     */
    public static MainActivity abrirMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar(() -> {
            main.onItemClick("cosecha_semanal");
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        shadowOf(main).getNextStartedActivity();
        ViewGroup secciones = main.findViewById(R.id.main_view_pager);
        esperar(() -> secciones.getChildCount() == 2
                && ((RecyclerView) secciones.getChildAt(0)).getAdapter() != null
                && ((RecyclerView) secciones.getChildAt(1)).getAdapter() != null);
        return main;
    }

    /** Opens a card's details as the main screen does: signed in, from its tap. */
    public static DetallesActivity abrirDetalle(String tarjeta) throws Exception {
        return controlarDetalle(tarjeta).get();
    }

    /** Opens a card's details as abrirDetalle does; its controller takes it through its lifecycle. */
    public static ActivityController<DetallesActivity> controlarDetalle(String tarjeta) throws Exception {
        iniciarSesion(RuntimeEnvironment.getApplication());
        return tocarTarjeta(tarjeta);
    }

    /** With a stored session, opens the main screen and taps the card; its details, opened. */
    public static ActivityController<DetallesActivity> tocarTarjeta(String tarjeta) throws Exception {
        MainActivity main = abrirMain();
        main.onItemClick(tarjeta);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DetallesActivity.class, intent).setup();
    }

    /** Every text shown in the view tree, in order. */
    public static List<String> textos(View vista) {
        List<String> textos = new ArrayList<>();
        if (vista instanceof TextView && vista.isShown())
            textos.add(((TextView) vista).getText().toString());
        if (vista instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
                textos.addAll(textos(((ViewGroup) vista).getChildAt(i)));
        return textos;
    }

    /** The texts of the detail screen's table, row after row. */
    public static List<String> tabla(Activity a) {
        RecyclerView tabla = a.findViewById(R.id.recyclerview_tabla);
        return tabla == null ? List.of() : textos(tabla);
    }

    /**
     * Waits until the condition holds and the detail screen has stopped loading for a few frames,
     * so that no request the screen makes on its own is still under way.
     */
    public static void esperarCarga(Activity a, BooleanSupplier condicion) throws InterruptedException {
        SwipeRefreshLayout carga = a.findViewById(R.id.swiperefresh_layout);
        esperarQuietos(() -> !carga.isRefreshing() && condicion.getAsBoolean());
    }

    /**
     * Waits until the condition has held for five frames with no request on its way: one answer
     * can hide the loading animation while another is still coming.
     */
    static void esperarQuietos(BooleanSupplier condicion) throws InterruptedException {
        int[] quietos = {0};
        esperar(() -> {
            quietos[0] = enCurso.get() > 0 || !condicion.getAsBoolean() ? 0 : quietos[0] + 1;
            return quietos[0] >= 5;
        });
    }

    /**
     * Runs the action and holds the requests it makes while the screen draws a few frames, as a
     * network is slower than a frame, then lets them go.
     */
    static void responderDespuesDeDibujar(Runnable accion) {
        paso = new CountDownLatch(1);
        accion.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        paso.countDown();
    }

    /**
     * Runs the action, which makes the activity send requests, closes the activity before any of
     * them goes out, then lets them go and waits for their answers.
     */
    static void cerrarAntesDeResponder(Callable<ActivityController<?>> accion) throws Exception {
        paso = new CountDownLatch(1);
        accion.call().pause().stop().destroy();
        paso.countDown();
        esperarQuietos(() -> true);
    }

    /** Waits until the table shows these texts and the screen has stopped loading. */
    public static void esperarTabla(Activity a, String... esperado) throws InterruptedException {
        List<String> filas = Arrays.asList(esperado);
        try {
            esperarCarga(a, () -> tabla(a).equals(filas));
        } catch (AssertionError e) {
            Assert.assertEquals(filas, tabla(a));
            throw e;
        }
    }

    /** The entries of a chart's data set as "x:y". */
    public static List<String> entradas(DataSet<?> set) {
        List<String> entradas = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++)
            entradas.add(String.format(Locale.US, "%.1f:%.1f", set.getEntryForIndex(i).getX(), set.getEntryForIndex(i).getY()));
        return entradas;
    }

    /** The texts a view draws. */
    public static List<String> dibujado(View vista) {
        List<String> textos = new ArrayList<>();
        vista.draw(new Canvas(Bitmap.createBitmap(vista.getWidth(), vista.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String texto, float x, float y, Paint paint) {
                textos.add(texto);
            }
        });
        return textos;
    }
}
