/*
 * Lists device labels as single-line ListRowAdapter rows and highlights the one at
 * selectedPosition. The default -99 matches no row.
 */
package com.norribex.parentalcontrol.secureteen.adapter;

import android.content.Context;

/**
 * Devices already registered under the licence; selectedPosition is the chosen device.
 */
public class DeviceListAdapter extends ListRowAdapter {
    public static int selectedPosition = -99;

    public DeviceListAdapter(Context context, int rowLayout, String[] labels) {
        super(context, rowLayout, labels, null);
    }

    @Override
    int selected() {
        return selectedPosition;
    }
}
