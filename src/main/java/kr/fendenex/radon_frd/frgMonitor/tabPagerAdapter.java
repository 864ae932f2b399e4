package kr.fendenex.radon_frd.frgMonitor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class tabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Fragments are created once and the same instances are returned on every getItem call, so
     * callers can update them through these fields.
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
    public int getCount() {
        return tabCount;
    }
}
