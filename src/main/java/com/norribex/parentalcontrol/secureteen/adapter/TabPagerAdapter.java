/*
 * Supplies the two tabs of the time-control pager. Position 0 builds a new AppLock and every other
 * position a new ParentalLock, with titles read from string resources through the stored context.
 * FragmentPagerAdapter calls getItem only when it holds no fragment for that position, so each tab
 * is built once while the pager keeps it.
 */
package com.norribex.parentalcontrol.secureteen.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.fragment.AppLock;
import com.norribex.parentalcontrol.secureteen.fragment.ParentalLock;

/**
 * Tabs of the time-control screen: bedtime, then daily limit.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private final Context context;

    public TabPagerAdapter(Context context, FragmentManager manager) {
        super(manager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new AppLock() : new ParentalLock();
    }

    @Override
    public int getCount() {
        // Must stay 2: getItem and getPageTitle map every index other than 0 to the second tab, so
        // a larger count would repeat it.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.tab_bed_time : R.string.tab_daily_quota);
    }
}
