/*
 * Supplies the two tabs of the web-settings pager. Position 0 builds a new LockSettings titled
 * with tab_blocked_sites; every other position builds a new ParentLockState titled with
 * tab_allowed_sites. The context is kept only to read those titles, and FragmentPagerAdapter asks
 * getItem for a fragment only when it has none for that position.
 */
package com.norribex.parentalcontrol.secureteen.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.settings.LockSettings;
import com.norribex.parentalcontrol.secureteen.settings.ParentLockState;

/**
 * Tabs of the web-settings screen: blocked sites, then allowed sites.
 */
public class TabPagerAdapter2 extends FragmentPagerAdapter {
    private final Context context;

    public TabPagerAdapter2(Context context, FragmentManager manager) {
        super(manager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new LockSettings() : new ParentLockState();
    }

    @Override
    public int getCount() {
        // Fixed at 2 because both getItem and getPageTitle treat any index above 0 as the second
        // tab.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.tab_blocked_sites : R.string.tab_allowed_sites);
    }
}
