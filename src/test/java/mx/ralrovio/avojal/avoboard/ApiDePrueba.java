package mx.ralrovio.avojal.avoboard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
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

    private ApiDePrueba() {
    }

    /** Loads the data into the stand-in, starting it first if needed. */
    public static void cargar(String datos) throws IOException {
        Path archivo = Files.createTempFile("datos", ".txt");
        Files.write(archivo, datos.getBytes(StandardCharsets.UTF_8));
        if (servidor == null) {
            servidor = ServidorWebApi.iniciar(archivo, 0);
            System.setProperty("avoboard.webapi", servidor.getUrlBase());
        } else {
            servidor.cargar(archivo);
        }
        Files.delete(archivo);
    }

    /** Signs ana in against the stand-in and stores the session as the app does. */
    public static void iniciarSesion(Context context) throws Exception {
        JSONObject datos = new JSONObject(get("MtdLogin?correo=ana@avojal.mx&pass=aguacate&version=5"))
                .getJSONArray("datos").getJSONObject(0);
        Preferencias.setLoginDatos(context, datos.getInt("IdCatUsuarios"), datos.getString("TokenUsuario"),
                "Ana", "López", "", "ana@avojal.mx");
    }

    public static String get(String ruta) throws IOException {
        try (InputStream in = new URL(servidor.getUrlBase() + ruta).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper, where the app's answers arrive, until the condition holds. */
    public static void esperar(BooleanSupplier condicion) throws InterruptedException {
        long limite = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean())
                return;
            if (System.currentTimeMillis() > limite)
                throw new AssertionError("the condition did not hold in time");
            Thread.sleep(10);
        }
    }

    /** Opens the main screen with a session and waits for the general data. */
    public static MainActivity abrirMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar(() -> {
            main.onItemClick("cosecha_semanal");
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        shadowOf(main).getNextStartedActivity();
        return main;
    }

    /** Opens a card's details as the main screen does: signed in, from its tap. */
    public static DetallesActivity abrirDetalle(Context context, String tarjeta) throws Exception {
        iniciarSesion(context);
        MainActivity main = abrirMain();
        main.onItemClick(tarjeta);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DetallesActivity.class, intent).setup().get();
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
}
