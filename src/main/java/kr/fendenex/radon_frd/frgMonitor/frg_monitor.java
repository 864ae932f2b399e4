/*
 * Inflates a TabLayout and a ViewPager, adds the Radon and Data tabs, and links the two both ways:
 * a swipe selects the tab and a tab selects the page. pagerAdapter is created in onCreateView, so
 * it is null until the view exists and is replaced when the view is created again.
 */
package kr.fendenex.radon_frd.frgMonitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import kr.fendenex.radon_frd.R;

/**
 * The detail screen's two tabs, Radon and Data, over a pager that keeps both pages alive so
 * DetailActivity can update either through pagerAdapter.
 */
public class frg_monitor extends Fragment {
    public tabPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_monitor, container, false);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_radon));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_data));

        ViewPager viewPager = view.findViewById(R.id.view_pager);
        // The child fragment manager ties the pages to this fragment's lifecycle. The page count
        // comes from the tabs just added, which is two.
        pagerAdapter = new tabPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        // With two tabs the limit is 1, so the page not shown stays created and can be updated at
        // any time.
        viewPager.setOffscreenPageLimit(tabLayout.getTabCount() - 1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        return view;
    }
}
