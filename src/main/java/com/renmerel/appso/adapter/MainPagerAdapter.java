package com.renmerel.appso.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renmerel.appso.module.appwall.ui.fragment.AppWallListFragment;
import com.renmerel.appso.module.column.ui.fragment.ColumnFragment;
import com.renmerel.appso.module.home.ui.fragment.HomeFragment;
import com.renmerel.appso.module.profile.ui.fragment.ProfileFragment;

/**
 * The four pages of the home screen. MainTab has one more entry, the placeholder under the publish
 * button, so page p from 2 on belongs to tab p + 1.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new HomeFragment();
            case 1:
                return new AppWallListFragment();
            case 2:
                return new ColumnFragment();
            default:
                return new ProfileFragment();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
