/*
 * List adapter that pairs each feature string with the boolean at the same index and draws every
 * row from feature_list_item.
 */
package com.norribex.parentalcontrol.secureteen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the premium feature list, each marked included (green) or not (grey) by its flag. A
 * feature without a flag counts as not included.
 */
public class FeatureListAdapter extends BaseAdapter {
    private final String[] features;
    private final boolean[] included;
    private final Context context;

    public FeatureListAdapter(String[] features, boolean[] included, Context context) {
        // Null arrays become empty ones, so getCount returns 0 instead of failing.
        this.features = features == null ? new String[0] : features;
        this.included = included == null ? new boolean[0] : included;
        this.context = context;
    }

    @Override
    public int getCount() {
        return features.length;
    }

    @Override
    public Object getItem(int position) {
        return features[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            // A row handed back by the list is reused, and only a missing one is inflated; both
            // kinds get their text and icon set below.
            row = LayoutInflater.from(context).inflate(R.layout.feature_list_item, parent, false);
        }
        ((TextView) row.findViewById(R.id.feature_text)).setText(features[position]);
        // The bounds check covers a flags array shorter than the features: with 5 features and 3
        // flags, rows 3 and 4 get the grey icon.
        boolean on = position < included.length && included[position];
        ((ImageView) row.findViewById(R.id.feature_icon)).setImageResource(on ? R.drawable.green_round_image : R.drawable.grey_round_image);
        return row;
    }
}
