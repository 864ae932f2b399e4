package kr.fendenex.radon_frd.frgMonitor;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class tabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Fragments are created once and the same instances are returned on every getItem call, so
     * callers can update them through these fields. A page restored from saved state takes its
     * field's place in instantiateItem.
     */
    public tabRadon mTabRadon = new tabRadon();
    public tabData      mTabData = new tabData();
    private int tabCount;

    tabPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }


    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return mTabRadon;
            case 1:
                return mTabData;
            // Only positions 0 and 1 have a fragment, so tabCount should not exceed 2.
            default:
                return null;
        }

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == 0) mTabRadon = (tabRadon) fragment;
        else if (position == 1) mTabData = (tabData) fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
