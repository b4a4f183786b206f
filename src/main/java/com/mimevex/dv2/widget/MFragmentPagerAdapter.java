/*
 * Feeds a ViewPager from a fragment list supplied by the caller: page i is fragments.get(i), and
 * the page count is the list's size.
 */
package com.mimevex.dv2.widget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages over a fixed list of fragments.
 */
public class MFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Holds the caller's list itself, and getCount reads its size on every call.
     */
    private ArrayList<Fragment> fragments;

    public MFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
