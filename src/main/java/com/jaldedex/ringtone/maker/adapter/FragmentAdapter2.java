/*
 * Feeds a prebuilt list of fragments to ViewPager2 through FragmentStateAdapter, hosted by either
 * an activity or a fragment. setupWithViewPager links a TabLayout to the pager, and bindTabTitle
 * labels each tab when the title list matches the fragment count. Unlike FragmentAdapter, a null
 * fragment list is not replaced, so it must be non-null before the pager asks for its count.
 */
package com.jaldedex.ringtone.maker.adapter;

import app.databinding.ui.list.base.BaseFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

/**
 * android pager
 */
public class FragmentAdapter2 extends FragmentStateAdapter {
    /**
     * Final and never copied, so changes made to the caller's list change what the pager shows.
     */
    private final ArrayList<BaseFragment> fragments;
    private ArrayList<String> titles;

    public FragmentAdapter2(FragmentActivity fragmentActivity, ArrayList<BaseFragment> fragments) {
        super(fragmentActivity);
        this.fragments = fragments;
    }

    public FragmentAdapter2(FragmentActivity fragmentActivity, ArrayList<BaseFragment> fragments, ArrayList<String> titles) {
        super(fragmentActivity);
        this.fragments = fragments;
        this.titles = titles;
    }

    public FragmentAdapter2(Fragment fragment, ArrayList<BaseFragment> fragments) {
        super(fragment);
        this.fragments = fragments;
    }

    public FragmentAdapter2(Fragment fragment, ArrayList<BaseFragment> fragments, ArrayList<String> titles) {
        super(fragment);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment createFragment(int position) {
        // Returns the prebuilt instance at this position rather than creating a new one.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    /**
     * Call this after vp2 has this adapter set, because TabLayoutMediator.attach throws an
     * IllegalStateException when the ViewPager2 has no adapter.
     */
    public void setupWithViewPager(TabLayout tabLayout, ViewPager2 vp2) {
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(
                tabLayout,                 //参数TabLayout;
                vp2,                       //参数ViewPager2
                true,                      //参数autoRefresh,当Viewpager内容发生改变时，是否自动更新Tab内容
                (tab, position) -> {
                    //每创在一个tab，该方法就会被回调，在此可以为tab设置文本，图标和其他功能
                    bindTabTitle(tab, position);
                });
        // attach builds the tabs at once; with autoRefresh set to true, it rebuilds them whenever
        // the adapter's data changes.
        tabLayoutMediator.attach();
    }

    private void bindTabTitle(TabLayout.Tab tab, int position) {
        // On a count mismatch, for example 3 fragments and 2 titles, every tab is left without
        // text.
        if (titles != null && titles.size() == fragments.size()) {
            tab.setText(titles.get(position));
        }
    }
}
