/*
 * Passes tip texts and step labels to ListRowAdapter, which reads the highlighted row through
 * selected(). selectedPosition is static, so one value is shared by every instance and lasts as
 * long as the process.
 */
package com.norribex.parentalcontrol.secureteen.adapter;

import android.content.Context;

/**
 * Steps of a permission tip, each with its step label. -99 selects none.
 */
public class TipListAdapter extends ListRowAdapter {
    public static int selectedPosition = -99;

    public TipListAdapter(Context context, int rowLayout, String[] tipTexts, String[] stepLabels) {
        super(context, rowLayout, tipTexts, stepLabels);
    }

    @Override
    int selected() {
        return selectedPosition;
    }
}
