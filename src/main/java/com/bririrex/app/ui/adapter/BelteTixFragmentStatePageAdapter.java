package com.bririrex.app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器，页面直接取自 fragmentList
 */
public class BelteTixFragmentStatePageAdapter extends FragmentStatePagerAdapter {

    public List<Fragment> fragmentList;

    public BelteTixFragmentStatePageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList == null ? 0 : fragmentList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is rebuilt on notifyDataSetChanged, so a page removed from fragmentList
        // disappears and the others shift into its place.
        return POSITION_NONE;
    }
}
