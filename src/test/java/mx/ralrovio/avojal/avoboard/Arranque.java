package mx.ralrovio.avojal.avoboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts the app in its host here, Robolectric: the web API stand-in on its sample data, the app
 * pointed at it, the launcher activity opened as Android opens it, and a picture of the screen it
 * shows saved to target/arranque/pantalla.png. With -Dtarjeta=<card> the sample user signs in on
 * that screen, the main screen opens and the card is tapped, and the picture is of the detail
 * screen; -Dtoque=<share of the width> also taps its line chart there. Not part of the tests:
 * README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        ApiDePrueba.cargar(Files.readString(Path.of("stubs/webapi/muestra.txt")));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().visible().get();
        ApiDePrueba.esperar(() -> activity.findViewById(R.id.btnEntrar) != null);
        String tarjeta = System.getProperty("tarjeta");
        guardar(tarjeta == null ? activity : abrirTarjeta(activity, tarjeta));
    }

    private static Activity abrirTarjeta(Activity login, String tarjeta) throws Exception {
        ApiDePrueba.entrar(login, "directivo@avojal.mx", "aguacate");
        ApiDePrueba.esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity detalle = ApiDePrueba.tocarTarjeta(tarjeta).get();
        ApiDePrueba.esperarCarga(detalle, () -> true);
        View grafica = detalle.findViewById(R.id.lineChart);
        if (grafica != null && System.getProperty("toque") != null) {
            float x = grafica.getWidth() * Float.parseFloat(System.getProperty("toque"));
            long t = SystemClock.uptimeMillis();
            grafica.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, grafica.getHeight() / 2f, 0));
            grafica.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, grafica.getHeight() / 2f, 0));
        }
        return detalle;
    }

    private static void guardar(Activity activity) throws Exception {
        View pantalla = activity.getWindow().getDecorView();
        Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(imagen));
        Path archivo = Path.of("target/arranque/pantalla.png");
        Files.createDirectories(archivo.getParent());
        try (OutputStream salida = new FileOutputStream(archivo.toFile())) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Pantalla guardada en " + archivo.toAbsolutePath());
    }
}
