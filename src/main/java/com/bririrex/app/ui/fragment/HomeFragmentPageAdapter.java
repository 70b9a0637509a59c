/*
 * ViewPager adapter that serves pages from the given fragment list and takes each page's title
 * from a second list at the same index. A null fragment list gives zero pages. When there are
 * fewer titles than pages, the remaining pages get empty titles, so both lists need not be the
 * same length.
 */
package com.bririrex.app.ui.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 标签页适配器：页面与标题一一对应
 */
public class HomeFragmentPageAdapter extends FragmentPagerAdapter {

    private List<? extends AbsFragment> fragments;
    private List<String> titles;

    public HomeFragmentPageAdapter(FragmentManager fm, List<? extends AbsFragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing title reads as empty, so a tab is still created for the page.
        if (titles == null || position >= titles.size()) {
            return "";
        }
        return titles.get(position);
    }
}
