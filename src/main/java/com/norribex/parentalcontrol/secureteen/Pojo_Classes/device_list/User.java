/*
 * Gson-mapped entry of a License's users list, with each field bound to its JSON key. Fields typed
 * Object take whatever runtime type Gson produces for the JSON value, and boxed Integer fields are
 * null when their key is missing.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.device_list;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {

    /**
     * Object-typed, so Gson yields an ArrayList for a JSON array, a LinkedTreeMap for an object,
     * or null.
     */
    @SerializedName("devices")
    @Expose
    private Object devices;
    /**
     * Boxed Integer, so unboxing a missing value throws NullPointerException.
     */
    @SerializedName("dob")
    @Expose
    private Integer dob;
    /**
     * Object-typed, so a string value arrives as String while other JSON types keep their own Gson
     * type.
     */
    @SerializedName("email")
    @Expose
    private Object email;
    @SerializedName("gender")
    @Expose
    private String gender;
    /**
     * Object-typed, so Gson turns a JSON true into Boolean and 1 into Double 1.0; check the type
     * before casting.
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

    /**
     * Returns the raw value, not a boolean.
     */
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

    /**
     * Accepts any Object, which Gson writes back under the isAdmin key.
     */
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
