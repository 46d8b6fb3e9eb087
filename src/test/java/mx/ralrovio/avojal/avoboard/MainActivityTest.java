package mx.ralrovio.avojal.avoboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void datos() throws Exception {
        ApiDePrueba.cargar(ApiDePrueba.DATOS);
        ApiDePrueba.iniciarSesion(RuntimeEnvironment.getApplication());
    }

    @Test
    public void lasTarjetasMuestranLosValoresDelServidor() throws Exception {
        MainActivity main = ApiDePrueba.abrirMain();
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        ApiDePrueba.esperar(() -> {
            RecyclerView lista = pager.getChildAt(0).findViewById(R.id.recyclerview);
            return lista.getAdapter() != null;
        });
        List<String> textos = ApiDePrueba.textos(pager.getChildAt(0));
        System.out.println(textos);
        pager.setCurrentItem(2);
        ApiDePrueba.esperar(() -> pager.getChildCount() == 3 && ((RecyclerView) pager.getChildAt(2).findViewById(R.id.recyclerview)).getAdapter() != null);
        System.out.println(ApiDePrueba.textos(pager.getChildAt(1)));
        System.out.println(ApiDePrueba.textos(pager.getChildAt(2)));
    }
}
