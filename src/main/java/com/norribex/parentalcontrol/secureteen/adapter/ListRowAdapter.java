/*
 * Base for the string-list adapters; the subclasses differ only in where the highlighted position
 * comes from.
 */
package com.norribex.parentalcontrol.secureteen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.R;

/**
 * ListView rows of the caller's strings in array order, so a click position indexes the caller's
 * arrays directly. A row layout may carry a second line (row_detail) taken from details. The row
 * at selected() is highlighted; the activities own the clicks.
 */
public abstract class ListRowAdapter extends ArrayAdapter<String> {
    private final int rowLayout;
    private final String[] details;

    ListRowAdapter(Context context, int rowLayout, String[] items, String[] details) {
        // A null items array becomes an empty one, which gives an empty list.
        super(context, rowLayout, items == null ? new String[0] : items);
        this.rowLayout = rowLayout;
        this.details = details;
    }

    /**
     * Read on every getView, so a change to a subclass's static field shows once the list redraws.
     * A value that matches no position, such as -99, highlights nothing.
     */
    abstract int selected();

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        }
        ((TextView) row.findViewById(R.id.row_title)).setText(getItem(position));
        TextView detail = (TextView) row.findViewById(R.id.row_detail);
        if (detail != null) {
            // A layout without row_detail is skipped. A null or too-short details array gives an
            // empty second line.
            detail.setText(details != null && position < details.length ? details[position] : "");
        }
        // The background is set both ways, so a recycled row that was highlighted gets cleared.
        row.setBackgroundResource(position == selected() ? R.color.table_2_row : android.R.color.transparent);
        return row;
    }
}
