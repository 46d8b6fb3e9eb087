/*
 * Login and registration entry screen. If a stored IdCatUsuarios other than -1 exists, it goes
 * straight to MainActivity. Otherwise a two-page ViewPager with tabs holds a LoginFragment at
 * position 0 and a RegistroFragment at position 1. The pager is first sized to the screen height
 * left below the header and tabs, then resized on each page change to the height that page's
 * fragment reports. Both fragments call back through their interfaces to switch pages, show
 * snackbars and open MainActivity.
 */
package mx.ralrovio.avojal.avoboard;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import mx.ralrovio.avojal.avoboard.adapters.LoginPageAdapter;
import mx.ralrovio.avojal.avoboard.pantallas.LoginFragment;
import mx.ralrovio.avojal.avoboard.pantallas.RegistroFragment;

public class LoginActivity extends AppCompatActivity
            implements LoginFragment.InteraccionesLoginFragment,
                        RegistroFragment.InteraccionRegistroFragment {

    private ViewPager viewPager;
    private LoginPageAdapter pageAdapter;
    private TabLayout tabLayout;
    private ImageView imageViewHeader;

    private CoordinatorLayout coordinatorLayout;

    /**
     * Filled from Preferencias by hayLogin; -1 means no stored login. The value is passed to
     * LoginFragment.newInstance.
     */
    int IdCatUsuarios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so the view fields stay null on this path. The flags set
        // in mostrarMainActivity clear this activity from the task.
        if(hayLogin()){
            mostrarMainActivity();
            return;
        }

        setContentView(R.layout.activity_login);

        viewPager = findViewById(R.id.login_view_pager);
        tabLayout = findViewById(R.id.login_tabLayout);
        coordinatorLayout = findViewById(R.id.coordinator);
        imageViewHeader = findViewById(R.id.header_principal);

        pageAdapter = new LoginPageAdapter(getSupportFragmentManager());

        // Extending TabLayoutOnPageChangeListener keeps the tabs in step with swipes. The casts
        // rely on the add order further down: LoginFragment at 0 and RegistroFragment at 1.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                switch(position){
                    case 0:
                        setPagerHeight(((LoginFragment) pageAdapter.getItem(position)).getHeight());
                        break;
                    case 1:
                        setPagerHeight(((RegistroFragment)pageAdapter.getItem(position)).getHeight());
                        break;
                }
            }
        });

        // post runs after the tab layout is measured, when the header and tab heights that
        // getFreeHeight subtracts are known. The pages are added only after the pager is sized.
        tabLayout.post(() -> {
            setPagerHeight(this.getFreeHeight());

            pageAdapter.addFragment(LoginFragment.newInstance(IdCatUsuarios), getString(R.string.login));
            pageAdapter.addFragment(RegistroFragment.newInstance(), getString(R.string.sign_up));

            viewPager.setAdapter(pageAdapter);
            tabLayout.setupWithViewPager(viewPager);
        });
    }

    private boolean hayLogin(){
        IdCatUsuarios = Preferencias.getIdCatUsuarios(this);
        return IdCatUsuarios != -1;
    }

    @Override
    public void onBackPressed() {
        // Back from the registration tab returns to login instead of leaving the screen.
        if(tabLayout.getSelectedTabPosition() == 1)
            viewPager.setCurrentItem(0);
        else
            super.onBackPressed();
    }


    private void setPagerHeight(int height) {
        // The cast requires the pager to sit in a LinearLayout, whose LayoutParams carry the new
        // height.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        layoutParams.height = height;
        viewPager.setLayoutParams(layoutParams);
    }


    @Override
    public Snackbar getSnackBar(String mensaje, int duracion, boolean cargar) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout,mensaje, duracion);
        if(cargar)
            ((Snackbar.SnackbarLayout) snackbar.getView()).addView(new ProgressBar(this));
        return  snackbar;
    }

    @Override
    public void mostrarSnack(String mensaje, int duracion, boolean cargar) {
        // Same construction as getSnackBar, but shown at once.
        Snackbar snackbar = Snackbar.make(coordinatorLayout,mensaje, duracion);
        if(cargar)
            ((Snackbar.SnackbarLayout) snackbar.getView()).addView(new ProgressBar(this));
        snackbar.show();
    }

    @Override
    public int getFreeHeight(){

        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;

        // The visible frame starts below the status bar. Example: a 1920 px display minus a 72 px
        // status bar, a 600 px header and 144 px tabs leaves 1104 px for the pager.
        return screenHeight - rectangle.top - imageViewHeader.getHeight() - tabLayout.getHeight();
    }


    @Override
    public void mostrarRegistroFragment() {
        // Switches only from the login tab. A call while registration is already showing does
        // nothing.
        if(tabLayout.getSelectedTabPosition() == 0) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void MostrarLogin() {
        if(tabLayout.getSelectedTabPosition() == 1){
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void mostrarMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // The flags clear the task, so LoginActivity is removed and Back from MainActivity leaves
        // the app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void NotificarInternet() {
        // A long snackbar with no spinner, because nothing is loading.
        mostrarSnack(getString(R.string.no_internet), Snackbar.LENGTH_LONG, false);
    }
}
