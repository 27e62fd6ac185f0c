/*
 * Gson-mapped license entry from Example's licenses list, carrying its key, label, type, status
 * and expiry plus the devices, users and routers listed under it. Dates and status are kept as the
 * raw strings the JSON supplies, with no parsing or validation.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.device_list;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class License {

    /**
     * Kept as the raw JSON string; any date parsing is left to callers.
     */
    @SerializedName("expirationDate")
    @Expose
    private String expirationDate;
    @SerializedName("licenseId")
    @Expose
    private Integer licenseId;
    @SerializedName("licenseKey")
    @Expose
    private String licenseKey;
    @SerializedName("licenseLabel")
    @Expose
    private String licenseLabel;
    @SerializedName("licenseType")
    @Expose
    private String licenseType;
    /**
     * Boxed, so null when absent; callers doing arithmetic on it must check for null first.
     */
    @SerializedName("remainingDays")
    @Expose
    private Integer remainingDays;
    /**
     * Also boxed and null when absent; it is stored as sent and is not computed from the devices
     * list.
     */
    @SerializedName("remainingDevices")
    @Expose
    private Integer remainingDevices;

    @SerializedName("status")
    @Expose
    private String status;

    /**
     * Each of the three lists below is null when its key is missing, so check before iterating.
     */
    @SerializedName("devices")
    @Expose
    private List<Device> devices = null;

    @SerializedName("users")
    @Expose
    private List<User> users = null;

    /**
     * Elements are Router objects, which carry the same keys and types as User.
     */
    @SerializedName("routers")
    @Expose
    private List<Router> routers = null;

    public List<Device> getDevices() {
        return devices;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public Integer getLicenseId() {
        return licenseId;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public String getLicenseLabel() {
        return licenseLabel;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public Integer getRemainingDays() {
        return remainingDays;
    }

    public Integer getRemainingDevices() {
        return remainingDevices;
    }

    /**
     * Returns the list reference itself, so changes made by a caller show up in this license.
     */
    public List<Router> getRouters() {
        return routers;
    }

    public String getStatus() {
        return status;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setLicenseId(Integer licenseId) {
        this.licenseId = licenseId;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public void setLicenseLabel(String licenseLabel) {
        this.licenseLabel = licenseLabel;
    }


    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public void setRemainingDays(Integer remainingDays) {
        this.remainingDays = remainingDays;
    }

    public void setRemainingDevices(Integer remainingDevices) {
        this.remainingDevices = remainingDevices;
    }

    /**
     * Replaces the routers list reference; no copy is made.
     */
    public void setRouters(List<Router> routers) {
        this.routers = routers;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Replaces the users list reference as given.
     */
    public void setUsers(List<User> users) {
        this.users = users;
    }
}
