/*
 * The fields are process-wide statics and nothing here saves them, so they last only while the
 * process lives and every screen sees the same values. AppHistoryReporter.buildMappingJson reads
 * selectedLicenseKey and deviceLabel from here.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the child-device registration wizard carries from one screen to the next: the licences
 * from sign-in, the chosen licence, the device label and the chosen child profile.
 */
public class RegistrationState
{
    /** The "licenses" array of the sign-in reply; screens edit it in place. */
    public static JSONArray licenseList;
    public static String[] licenseLabels;
    /**
     * The indexes start at 0 and are not checked against licenseList here.
     */
    public static int selectedLicenseIndex = 0;
    public static String selectedLicenseKey = "";
    public static int selectedSubUserIndex = 0;
    public static String userKey;
    public static String deviceLabel = "";
    public static int selectedDeviceIndex = 0;
    /** "1. Title" per feature the server enabled for the mapped device. */
    public static String[] featureTitles;
    public static String registeredEmail = "", registeredPassword = "";

    /** The licence key at index i, or "" when it is missing. */
    public static String getLicenseKeyAt(Context context, int i) {
        try {
            // A null licenseList, an index out of range or an entry that is not an object all
            // throw into the catch and give "".
            JSONObject licence = licenseList.getJSONObject(i);
            // A JSON null is read as "" rather than as text.
            return licence.isNull("licenseKey") ? "" : licence.getString("licenseKey");
        } catch (Exception e) {
            return "";
        }
    }
}
