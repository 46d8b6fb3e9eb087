/*
 * Base for fragments that can reload their content on demand; it also declares callbacks for short
 * messages, loading state, empty results, lost connection and errors.
 */
package mx.ralrovio.avojal.avoboard.pantallas;

import androidx.fragment.app.Fragment;

public abstract class RefreshableFragment  extends Fragment {
    public interface GeneralInteractionsInterface {
        void mostrarMensajeCorto(String msg);
        void cargando(boolean cargando);
        void vacio();
        void noInternet();
        void onError(String msg);
    }

    public abstract void onRefresh();
}
