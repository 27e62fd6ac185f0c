/*
 * Lists licence labels as single-line ListRowAdapter rows and highlights the one at
 * coloredPosition. That field starts at 0, so the first row is highlighted until it changes.
 */
package com.norribex.parentalcontrol.secureteen.adapter;

import android.content.Context;

/**
 * Licence labels to register the device under; coloredPosition is the highlighted licence.
 */
public class LicenseListAdapter extends ListRowAdapter {
    public static int coloredPosition = 0;

    public LicenseListAdapter(Context context, int rowLayout, String[] labels) {
        super(context, rowLayout, labels, null);
    }

    @Override
    int selected() {
        return coloredPosition;
    }
}
