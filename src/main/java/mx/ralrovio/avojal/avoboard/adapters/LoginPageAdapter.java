/*
 * Pager adapter that keeps fragments and their tab titles in two parallel lists. Position i
 * returns the i-th fragment and the i-th title. Nothing here notifies the pager of changes, so
 * every addFragment call comes before setAdapter.
 */
package mx.ralrovio.avojal.avoboard.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of fragments with a tab title each, kept in the order they are added.
 */
public class LoginPageAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titulos = new ArrayList<>();

    public LoginPageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Both lists grow together, which keeps each title at the index of its fragment.
     */
    public void addFragment(Fragment fragment, String titulo) {
        fragments.add(fragment);
        titulos.add(titulo);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titulos.get(position);
    }
}
