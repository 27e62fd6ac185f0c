/*
 * Bedtime tab built on SettingsTab: it names the setting "BED_TIME", keeps entries under
 * "intervals", and turns the JSON into one row per interval. Each time rows runs, it also copies
 * the intervals into MyApplication.bedIntervals. The state lives in static fields, so other code
 * can read enabled, clear dataLoaded, recolour the save button or discard edits without holding
 * the fragment. instance points at the fragment whose view exists.
 */
package com.norribex.parentalcontrol.secureteen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.norribex.parentalcontrol.secureteen.MyApplication;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.BedData.BedPojo;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.BedData.Interval;

import java.util.ArrayList;
import java.util.List;

/**
 * Bedtime tab of the time-control screen: the times of day the child's device is locked, as a
 * BedPojo saved under settingType BED_TIME.
 */
public class AppLock extends SettingsTab {
    /**
     * True while the tab holds unsaved edits.
     */
    public static boolean enabled = false;
    /**
     * Static, so it stays true across new AppLock instances; while true, and while a cached copy
     * exists for the device, SettingsTab shows that copy instead of reloading.
     */
    public static boolean dataLoaded = false;
    public static AppLock instance = null;

    /**
     * Does nothing while no view exists, because instance is null then.
     */
    public static void setButtonColor(int colorRes) {
        if (instance != null) {
            instance.colorSaveButton(colorRes);
        }
    }

    public void discardChanges() {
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
        // Only the fragment that set instance clears it, so a late onDestroyView of an older
        // fragment cannot drop a newer one's reference.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected List<String> rows(String json) {
        // With the draft "{}", Gson gives a BedPojo whose intervals are null, so there are no rows
        // and bedIntervals becomes null.
        BedPojo bedtime = new Gson().fromJson(json, BedPojo.class);
        MyApplication.bedIntervals = bedtime.getIntervals();
        List<String> rows = new ArrayList<>();
        if (bedtime.getIntervals() != null) {
            for (Interval interval : bedtime.getIntervals()) {
                // Days ["Mon","Tue"] from "21:00" to "07:00" give the row "Mon, Tue   21:00 -
                // 07:00".
                rows.add(schedule(interval.getDays(), interval.getStartAt(), interval.getEndAt()));
            }
        }
        return rows;
    }

    @Override
    protected String settingType() {
        return "BED_TIME";
    }

    @Override
    protected String listKey() {
        return "intervals";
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
        enabled = changed;
    }
}
