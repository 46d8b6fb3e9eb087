package mx.ralrovio.avojal.avoboard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
 * shows saved to target/arranque/pantalla.png. Not part of the tests: README says how to run it.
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
