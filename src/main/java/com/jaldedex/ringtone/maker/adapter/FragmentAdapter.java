/*
 * Pages a fixed list of fragments through FragmentPagerAdapter. A null list becomes empty, so the
 * page count is then 0. Titles are used only when there is exactly one title per fragment.
 */
package com.jaldedex.ringtone.maker.adapter;

import app.databinding.ui.list.base.BaseFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * android pager
 */
public class FragmentAdapter extends FragmentPagerAdapter {
    private ArrayList<BaseFragment> fragments;
    private ArrayList<String> titles;

    public FragmentAdapter(FragmentManager fm, ArrayList<BaseFragment> fs) {
        super(fm);
        this.fragments = fs;
        // Turns a null list into an empty one so that getCount returns 0 instead of failing.
        if (this.fragments == null) {
            this.fragments = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        // The index must lie within the list; the same fragment instances are handed back each
        // time.
        return fragments.get(i);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Example: 3 fragments with 2 titles fall back to the default title from PagerAdapter,
        // which is null.
        if (titles != null && titles.size() == fragments.size()) {
            return this.titles.get(position);
        }
        return super.getPageTitle(position);
    }

    /**
     * Same null handling as the other constructor, with optional per-page titles.
     */
    public FragmentAdapter(FragmentManager fm, ArrayList<BaseFragment> fs, ArrayList<String> titles) {
        super(fm);
        this.fragments = fs;
        if (this.fragments == null) {
            this.fragments = new ArrayList<>();
        }
        this.titles = titles;
    }
}
