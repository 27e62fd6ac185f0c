/*
 * Gson-mapped top level of the device-list response: a code string plus the licenses, each of
 * which holds its own devices, users and routers.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.device_list;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Example {

    @SerializedName("code")
    @Expose
    private String code;
    /**
     * Null rather than empty when the response has no licenses key.
     */
    @SerializedName("licenses")
    @Expose
    private List<License> licenses = null;

    public String getCode() {
        return code;
    }

    public List<License> getLicenses() {
        return licenses;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLicenses(List<License> licenses) {
        this.licenses = licenses;
    }
}
