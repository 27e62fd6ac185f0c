/*
 * Binds each usage entry of an ApplicationPojo to a row: the app name as title, usage and launches
 * as subtitle, and last use as the third value.
 */
package com.norribex.parentalcontrol.secureteen.adapter;

import android.content.Context;

import com.norribex.parentalcontrol.secureteen.Pojo_Classes.Application_Data.App;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.Application_Data.ApplicationPojo;

/**
 * App usage of the chosen period: name, usage time and launches, last use.
 */
public class AppsAdapter extends RowAdapter<App> {

    public AppsAdapter(Context context, ApplicationPojo apps) {
        super(context, apps == null ? null : apps.getApps());
    }

    @Override
    void bind(Holder holder, App app) {
        // The launch count follows the usage time in parentheses, after two spaces.
        holder.set(app.getAppName(), text(app.getUsageTime()) + "  (" + text(app.getLaunchCount()) + ")", app.getLastUsed());
    }
}
