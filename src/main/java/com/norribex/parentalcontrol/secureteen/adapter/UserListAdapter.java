/*
 * Passes profile names to ListRowAdapter with null step labels, and reports the static
 * selectedPosition through selected(). Being static, that value is shared by every instance; it
 * starts at -99.
 */
package com.norribex.parentalcontrol.secureteen.adapter;

import android.content.Context;

/**
 * Child profiles of the licence; selectedPosition is the chosen profile.
 */
public class UserListAdapter extends ListRowAdapter {
    public static int selectedPosition = -99;

    public UserListAdapter(Context context, int rowLayout, String[] names) {
        super(context, rowLayout, names, null);
    }

    @Override
    int selected() {
        return selectedPosition;
    }
}
