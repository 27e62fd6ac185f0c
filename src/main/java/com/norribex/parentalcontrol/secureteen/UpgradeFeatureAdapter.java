/*
 * Subclass that only passes its arguments on, so the upgrade screen gets the same null handling
 * and icon choice as FeatureListAdapter.
 */
package com.norribex.parentalcontrol.secureteen;

import android.content.Context;

/**
 * The feature list of the upgrade screen; rows as in FeatureListAdapter.
 */
public class UpgradeFeatureAdapter extends FeatureListAdapter {

    public UpgradeFeatureAdapter(String[] features, boolean[] included, Context context) {
        super(features, included, context);
    }
}
