package mx.ralrovio.avojal.avoboard;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Session data and saved login emails, kept in one SharedPreferences file. Without a session the
 * user id reads as -1.
 */
public abstract class Preferencias {
    private static final String ARCHIVO = "mx.ralrovio.avojal.avoboard.PREFERENCIAS";

    private static final String ID_CAT_USUARIOS = "IdCatUsuarios";
    private static final String TOKEN_USUARIO = "TokenUsuario";
    private static final String NOMBRE = "Nombre";
    private static final String PATERNO = "Paterno";
    private static final String MATERNO = "Materno";
    private static final String CORREOS = "Correos";

    private static SharedPreferences getPreferencias(Context context) {
        return context.getSharedPreferences(ARCHIVO, Context.MODE_PRIVATE);
    }

    public static int getIdCatUsuarios(Context context) {
        return getPreferencias(context).getInt(ID_CAT_USUARIOS, -1);
    }

    public static String getTokenUsuario(Context context) {
        return getPreferencias(context).getString(TOKEN_USUARIO, null);
    }

    /**
     * Stores the session and adds the email to the saved emails offered by the login screen.
     */
    public static void setLoginDatos(Context context, int idUsuario, String token, String nombre,
                                     String paterno, String materno, String email) {
        Set<String> correos = getAutoCompletionEmails(context);
        correos.add(email);
        getPreferencias(context).edit()
                .putInt(ID_CAT_USUARIOS, idUsuario)
                .putString(TOKEN_USUARIO, token)
                .putString(NOMBRE, nombre)
                .putString(PATERNO, paterno)
                .putString(MATERNO, materno)
                .putStringSet(CORREOS, correos)
                .apply();
    }

    /**
     * Returns a copy, since the set kept by SharedPreferences must not be changed in place.
     */
    public static Set<String> getAutoCompletionEmails(Context context) {
        return new HashSet<>(getPreferencias(context).getStringSet(CORREOS, new HashSet<>()));
    }

    public static void removeAutoCompletationEmail(String email, Context context) {
        Set<String> correos = getAutoCompletionEmails(context);
        correos.remove(email);
        getPreferencias(context).edit().putStringSet(CORREOS, correos).apply();
    }

    /**
     * Ends the session. The saved emails stay for the login screen that follows.
     */
    public static void clear(Context context) {
        getPreferencias(context).edit()
                .remove(ID_CAT_USUARIOS)
                .remove(TOKEN_USUARIO)
                .remove(NOMBRE)
                .remove(PATERNO)
                .remove(MATERNO)
                .apply();
    }
}
