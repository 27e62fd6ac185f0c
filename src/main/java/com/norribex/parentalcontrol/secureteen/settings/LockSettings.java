package com.norribex.parentalcontrol.secureteen.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norribex.parentalcontrol.secureteen.fragment.SettingsTab;

/**
 * Blocked-sites tab of the web-settings screen: web addresses the child's browser may not open,
 * saved as {"blacklist":[...]} under settingType WEB_BLACKLIST.
 */
public class LockSettings extends SettingsTab {
    /**
     * True while the tab holds unsaved edits.
     */
    public static boolean lockEnabled = false;
    public static boolean dataLoaded = false;
    public static LockSettings instance = null;

    public static void applyColor(int colorRes) {
        if (instance != null) {
            instance.colorSaveButton(colorRes);
        }
    }

    /**
     * Shows the last saved list again, dropping edits.
     */
    public void refresh() {
        discard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected String settingType() {
        return "WEB_BLACKLIST";
    }

    @Override
    protected String listKey() {
        return "blacklist";
    }

    @Override
    protected boolean loaded() {
        return dataLoaded;
    }

    @Override
    protected void setLoaded() {
        dataLoaded = true;
    }

    @Override
    protected void setChanged(boolean changed) {
        lockEnabled = changed;
    }
}
