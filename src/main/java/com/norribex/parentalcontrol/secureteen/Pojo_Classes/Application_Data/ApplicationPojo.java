/*
 * Top-level Gson model of the app usage reply: a result code kept as a string, and the list of App
 * entries.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.Application_Data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The app usage report. apps is an empty list, not null, when the key is absent.
 */
public class ApplicationPojo {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("apps")
    @Expose
    private List<App> apps = new ArrayList<>();

    public String getCode() {
        return code;
    }

    public List<App> getApps() {
        return apps;
    }
}
