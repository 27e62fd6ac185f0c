/*
 * Shows allowed numbers as ListRowAdapter rows, with each number as the title and its name as the
 * second line, and highlights the row at selectedPosition.
 */
package com.norribex.parentalcontrol.secureteen.adapter;

import android.content.Context;

/**
 * Allowed phone numbers (with the contact names) the child may call. -99 selects none.
 */
public class AllowedNumbersAdapter extends ListRowAdapter {
    /**
     * Static, so one value serves every instance and the activity that sets it.
     */
    public static int selectedPosition = -99;

    public AllowedNumbersAdapter(Context context, int rowLayout, String[] numbers, String[] names) {
        super(context, rowLayout, numbers, names);
    }

    @Override
    int selected() {
        return selectedPosition;
    }
}
