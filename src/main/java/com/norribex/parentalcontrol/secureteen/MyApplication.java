/*
 * Holds process-wide state: static interval lists and a device list that other classes can read
 * and assign, plus the application context captured in onCreate. onCreate also registers the app's
 * job creator with the Android-Job scheduler and sets the default font for Calligraphy-styled
 * text.
 */
package com.norribex.parentalcontrol.secureteen;

import android.app.Application;
import android.content.Context;

import com.evernote.android.job.JobManager;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.BedData.Interval;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.device_list.Example;
import com.norribex.parentalcontrol.secureteen.jobs.AppJobCreator;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MyApplication extends Application
{

    /**
     * Static and shared by the whole process. They are null until some other code assigns them and
     * are lost when the process ends.
     */
    public static List<Interval> bedIntervals;
    public static List<com.norribex.parentalcontrol.secureteen.Pojo_Classes.DailyQouta_Data.Interval> dailyQuotaIntervals;
    public static Example deviceList;
    private static Context appContext;

    /* Begin  Changing app Fonts */
    public static String defaultFontPath;
    /* End Changing app Fonts */

    static {
        defaultFontPath = "fonts/Roboto-Regular.ttf";
    }


    /**
     * Returns null if called before onCreate has stored the context.
     */
    public static Context getAppContext() {
        return appContext;
    }
    @Override
    protected void attachBaseContext(Context base){

        super.attachBaseContext(base);
    }
    @Override
    public void onCreate() {
        super.onCreate();

        // The application context lives as long as the process, so keeping it in a static field
        // does not hold on to any activity.
        appContext = getApplicationContext();
        /**
         * Initializing the AndroidJob scheduler to run jobs in the background
         */
        JobManager.create(this).addJobCreator(new AppJobCreator());
        /* Begin  Changing app Fonts */
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(defaultFontPath)
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        /* End Changing app Fonts */
    }
}
