/*
 * Gson-mapped description of one device inside a License's devices list, with each field bound to
 * the JSON key in its @SerializedName. Gson reads and writes the fields directly, so the accessor
 * names, which do not all follow one pattern, have no effect on the JSON. @Expose only matters if
 * the Gson instance is built to exclude fields without it.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.device_list;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Device {

    /**
     * Boxed Integer fields such as this one are null when their key is missing, so unboxing them
     * needs a null check.
     */
    @SerializedName("childDeviceConfigState")
    @Expose
    private Integer childDeviceConfigState;
    @SerializedName("deviceId")
    @Expose
    private Integer deviceId;
    @SerializedName("deviceKey")
    @Expose
    private String deviceKey;
    @SerializedName("deviceLabel")
    @Expose
    private String deviceLabel;
    @SerializedName("deviceModel")
    @Expose
    private String deviceModel;
    /**
     * Typed as Object, so Gson picks the runtime type from the JSON: a String, Boolean, Double for
     * any number (1 becomes 1.0), ArrayList for an array or LinkedTreeMap for an object.
     */
    @SerializedName("enrollmentStatus")
    @Expose
    private Object enrollmentStatus;
    @SerializedName("installedOn")
    @Expose
    private String installedOn;
    /**
     * Primitive, so a missing key leaves it false rather than null.
     */
    @SerializedName("isControlling")
    @Expose
    private boolean isControlling;
    @SerializedName("isMonitoring")
    @Expose
    private boolean isMonitoring;
    @SerializedName("licenseId")
    @Expose
    private Integer licenseId;
    @SerializedName("mappingId")
    @Expose
    private String mappingId;
    /**
     * The JSON key is notifications while the field and its accessors use notificationsCount.
     */
    @SerializedName("notifications")
    @Expose
    private Integer notificationsCount;
    @SerializedName("operatingSystem")
    @Expose
    private String operatingSystem;
    @SerializedName("platform")
    @Expose
    private String platform;
    @SerializedName("registrationCode")
    @Expose
    private String registrationCode;
    @SerializedName("subUserId")
    @Expose
    private Integer subUserId;
    @SerializedName("webApp")
    @Expose
    private String webApp;
    /**
     * Null when the key is absent, not an empty list, so callers must check before iterating.
     */
    @SerializedName("users")
    @Expose
    private List<String> users = null;
    /**
     * An absent key leaves the empty-string initializer in place, unlike the other String fields,
     * which default to null.
     */
    @SerializedName("buildVersion")
    @Expose
    private String buildVersion = "";

    public String getBuildVersion() {
        return buildVersion;
    }

    public Integer getChildDeviceConfigState() {
        return childDeviceConfigState;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getDeviceLabel() {
        return deviceLabel;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    /**
     * Returns the raw deserialized value; callers must check its type before casting.
     */
    public Object getEnrollmentStatus() {
        return enrollmentStatus;
    }

    public String getInstalledOn() {
        return installedOn;
    }

    /**
     * Paired with setIsMonitoring, while the other flag uses isControlling and setControlling;
     * renaming either pair does not change the JSON key.
     */
    public boolean getIsMonitoring() {
        return isMonitoring;
    }

    public Integer getLicenseId() {
        return licenseId;
    }

    public String getMappingId() {
        return mappingId;
    }

    public Integer getNotificationsCount() {
        return notificationsCount;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public String getPlatform() {
        return platform;
    }

    public String getRegistrationCode() {
        return registrationCode;
    }

    public Integer getSubUserId() {
        return subUserId;
    }

    public List<String> getUsers() {
        return users;
    }

    public String getWebApp() {
        return webApp;
    }

    /**
     * Getter for the isControlling field, named without a get prefix.
     */
    public boolean isControlling() {
        return isControlling;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public void setChildDeviceConfigState(Integer childDeviceConfigState) {
        this.childDeviceConfigState = childDeviceConfigState;
    }

    public void setControlling(boolean controlling) {
        isControlling = controlling;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setDeviceLabel(String deviceLabel) {
        this.deviceLabel = deviceLabel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setEnrollmentStatus(Object enrollmentStatus) {
        this.enrollmentStatus = enrollmentStatus;
    }

    public void setInstalledOn(String installedOn) {
        this.installedOn = installedOn;
    }

    public void setIsMonitoring(boolean isMonitoring) {
        this.isMonitoring = isMonitoring;
    }

    public void setLicenseId(Integer licenseId) {
        this.licenseId = licenseId;
    }

    public void setMappingId(String mappingId) {
        this.mappingId = mappingId;
    }

    public void setNotificationsCount(Integer notificationsCount) {
        this.notificationsCount = notificationsCount;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setRegistrationCode(String registrationCode) {
        this.registrationCode = registrationCode;
    }

    public void setSubUserId(Integer subUserId) {
        this.subUserId = subUserId;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show through
     * getUsers().
     */
    public void setUsers(List<String> users) {
        this.users = users;
    }

    /**
     * Stores the webApp value as given; no format is checked.
     */
    public void setWebApp(String webApp) {
        this.webApp = webApp;
    }
}
