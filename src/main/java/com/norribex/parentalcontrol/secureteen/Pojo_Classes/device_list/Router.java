/*
 * Gson-mapped entry of a License's routers list, with the same JSON keys and field types as User.
 * Several fields are typed Object, so their runtime type depends on the JSON value Gson reads.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.device_list;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Router  {

    /**
     * Object-typed: a JSON array arrives as an ArrayList, an object as a LinkedTreeMap and null
     * stays null.
     */
    @SerializedName("devices")
    @Expose
    private Object devices;
    /**
     * Boxed Integer, null when absent; the value is stored as sent.
     */
    @SerializedName("dob")
    @Expose
    private Integer dob;
    /**
     * Object-typed, so a string value arrives as String but any other JSON type keeps its own Gson
     * type.
     */
    @SerializedName("email")
    @Expose
    private Object email;
    @SerializedName("gender")
    @Expose
    private String gender;
    /**
     * Object-typed, so a JSON true arrives as Boolean, 1 as Double 1.0 and a string as String;
     * callers must check before casting.
     */
    @SerializedName("isAdmin")
    @Expose
    private Object isAdmin;
    @SerializedName("licenseId")
    @Expose
    private Integer licenseId;
    @SerializedName("subUserId")
    @Expose
    private Integer subUserId;
    @SerializedName("userKey")
    @Expose
    private String userKey;
    @SerializedName("userName")
    @Expose
    private String userName;

    /**
     * Returns the raw value; a cast is needed to use it as a list or map.
     */
    public Object getDevices() {
        return devices;
    }

    public Integer getDob() {
        return dob;
    }

    public Object getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public Object getIsAdmin() {
        return isAdmin;
    }

    public Integer getLicenseId() {
        return licenseId;
    }

    public Integer getSubUserId() {
        return subUserId;
    }

    public String getUserKey() {
        return userKey;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Accepts any Object; whatever is set here is what Gson serializes under the devices key.
     */
    public void setDevices(Object devices) {
        this.devices = devices;
    }

    public void setDob(Integer dob) {
        this.dob = dob;
    }

    public void setEmail(Object email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIsAdmin(Object isAdmin) {
        this.isAdmin = isAdmin;
    }

    public void setLicenseId(Integer licenseId) {
        this.licenseId = licenseId;
    }

    public void setSubUserId(Integer subUserId) {
        this.subUserId = subUserId;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
