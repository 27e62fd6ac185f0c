package com.norribex.parentalcontrol.secureteen.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.fragment.SettingsTab;

/**
 * Allowed-sites tab of the web-settings screen: web addresses always allowed on the child's
 * browser, saved as {"whitelist":[...]} under settingType WEB_WHITELIST.
 */
public class ParentLockState extends SettingsTab {
    /**
     * True while the tab holds unsaved edits.
     */
    public static boolean pendingLock = false;
    public static boolean dataLoaded = false;
    public static ParentLockState instance = null;
    /**
     * The tab's save button; its colour shows whether edits are unsaved.
     */
    public static TextView savedState = null;

    /**
     * Shows the last saved list again, dropping edits.
     */
    public void refresh() {
        discard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        savedState = saveButton;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (instance == this) {
            instance = null;
            savedState = null;
        }
    }

    @Override
    protected String settingType() {
        return "WEB_WHITELIST";
    }

    @Override
    protected String listKey() {
        return "whitelist";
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
        pendingLock = changed;
    }
}
