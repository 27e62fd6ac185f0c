/*
 * Daily-limit tab built on SettingsTab. It names the setting "DAILY_QUOTA", keeps entries under
 * "intervals", and builds one row per interval of the parsed DailyQoutaPojo. Each time it parses,
 * it also copies those intervals into MyApplication.dailyQuotaIntervals. Its flags and instance
 * are static, so other code can query or reset it, recolour its save button or discard its edits
 * without a reference. instance tracks the fragment whose view currently exists.
 */
package com.norribex.parentalcontrol.secureteen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.norribex.parentalcontrol.secureteen.MyApplication;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.DailyQouta_Data.DailyQoutaPojo;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.DailyQouta_Data.Interval;

import java.util.ArrayList;
import java.util.List;

/**
 * Daily-limit tab of the time-control screen: the times of day the child may use the device, as a
 * DailyQoutaPojo saved under settingType DAILY_QUOTA.
 */
public class ParentalLock extends SettingsTab {
    /**
     * True while the tab holds unsaved edits.
     */
    public static boolean enabled = false;
    /**
     * Shared by all ParentalLock instances; once true, SettingsTab reuses the cached block for the
     * device instead of fetching again, until it is reset to false.
     */
    public static boolean dataLoaded = false;
    public static ParentalLock instance = null;

    /**
     * Safe to call before the view exists; it then changes nothing.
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
        // Comparing with this keeps an older fragment's late teardown from clearing the reference
        // a newer fragment already set.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected List<String> rows(String json) {
        // An empty draft "{}" parses to a pojo with null intervals, giving no rows and setting
        // dailyQuotaIntervals to null.
        DailyQoutaPojo quota = new Gson().fromJson(json, DailyQoutaPojo.class);
        MyApplication.dailyQuotaIntervals = quota.getIntervals();
        List<String> rows = new ArrayList<>();
        if (quota.getIntervals() != null) {
            for (Interval interval : quota.getIntervals()) {
                // Days ["Sat","Sun"] from "10:00" to "12:00" give "Sat, Sun   10:00 - 12:00".
                rows.add(schedule(interval.getDays(), interval.getStartAt(), interval.getEndAt()));
            }
        }
        return rows;
    }

    @Override
    protected String settingType() {
        return "DAILY_QUOTA";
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
