package mx.ralrovio.avojal.avoboard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

public abstract class Utils {

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * True when there is an active network that is connected.
     */
    public static boolean hayInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo red = cm == null ? null : cm.getActiveNetworkInfo();
        return red != null && red.isConnected();
    }

    /**
     * Rounds to a whole number with comma thousands separators, e.g. 1249.6 gives "1,250" and
     * -3.2 gives "-3". ItemTablaAdapter removes the commas to parse the number back.
     */
    public static String formatearNumero(double numero) {
        return String.format(Locale.US, "%,d", Math.round(numero));
    }
}
