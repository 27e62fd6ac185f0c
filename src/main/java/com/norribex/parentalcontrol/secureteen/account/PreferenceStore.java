/*
 * Static store over one private SharedPreferences file, app_settings, reached through four helpers
 * that read or write a string or a boolean for a key. Each public method is a thin named entry
 * over a single key, and many names share a key, so a write through one name changes what all its
 * aliases return. Writes use apply, except saveMappingId, which commits and reports whether the
 * write succeeded. Feature flags are the one group of keys built at run time: feature_ followed by
 * a code.
 */
package com.norribex.parentalcontrol.secureteen.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app's stored settings, in one SharedPreferences file. Screens read and write the same
 * stored value under several names; each group of names below shares one key. Getters return
 * "" when nothing is stored, except where callers test for null (noted on the getter).
 * Licence and subscription getters report only what a purchase or the server stored.
 */
public class PreferenceStore
{
    private static SharedPreferences prefs(Context ctx) {
        // The application context is preferred so the same file is reached from any activity or
        // service; the given context is used when getApplicationContext returns null.
        Context app = ctx.getApplicationContext();
        return (app != null ? app : ctx).getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    private static String get(Context ctx, String key, String def) {
        // SharedPreferences throws ClassCastException when a key stored as a boolean is read as a
        // string, so each key must always be written with one type.
        return prefs(ctx).getString(key, def);
    }

    private static void set(Context ctx, String key, String value) {
        // apply updates the in-memory values before it returns and writes the file in the
        // background, so a read right after sees the new value.
        prefs(ctx).edit().putString(key, value).apply();
    }

    private static boolean is(Context ctx, String key, boolean def) {
        return prefs(ctx).getBoolean(key, def);
    }

    private static void set(Context ctx, String key, boolean value) {
        prefs(ctx).edit().putBoolean(key, value).apply();
    }

    // Raw keys

    public static String getString(Context ctx, String key) {
        // Raw access for callers with their own keys, using the same file and the same "" default
        // as the named getters.
        return get(ctx, key, "");
    }

    public static void putString(Context ctx, String key, String value) {
        set(ctx, key, value);
    }

    public static void savePreference(Context ctx, String key, String value) {
        putString(ctx, key, value);
    }

    public static void saveString(Context ctx, String key, String value) {
        putString(ctx, key, value);
    }

    public static void saveSetting(Context ctx, String key, String value) {
        putString(ctx, key, value);
    }

    /** Never null: an empty object when nothing (or no valid JSON) is stored. */
    public static JSONObject getJsonObject(Context ctx, String key) {
        try {
            // The "{}" default makes a missing key parse to an empty object; stored text that is
            // not a JSON object is caught below.
            return new JSONObject(get(ctx, key, "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * json must not be null, since its toString result is what gets stored.
     */
    public static void putJsonObject(Context ctx, String key, JSONObject json) {
        set(ctx, key, json.toString());
    }

    /** The typed device name, saved under "phone_model"; the model name until one is saved. */
    public static String getDeviceModel(Context ctx) {
        // Build.MODEL is only the default: it is returned until a name is saved, and it is never
        // written itself.
        return get(ctx, "phone_model", Build.MODEL);
    }

    public static String getPhoneModel(Context ctx) {
        return getDeviceModel(ctx);
    }

    public static String getDeviceName(Context ctx) {
        return getDeviceModel(ctx);
    }

    // The parent account's email (its user name)

    public static void saveUserName(Context ctx, String email) {
        set(ctx, "user_name", email);
    }

    public static String getUserName(Context ctx) {
        return get(ctx, "user_name", "");
    }

    public static String getEmail(Context ctx) {
        return getUserName(ctx);
    }

    public static String getLoggedEmail(Context ctx) {
        return getUserName(ctx);
    }

    public static String getLastUsedEmail(Context ctx) {
        return getUserName(ctx);
    }

    public static String getSavedEmail(Context ctx) {
        return getUserName(ctx);
    }

    /** null when no account was saved. */
    public static String getRegisteredEmail(Context ctx) {
        // Same key as getUserName, but with a null default, so callers can tell that an account
        // was never saved.
        return get(ctx, "user_name", null);
    }

    public static String getSavedAccount(Context ctx) {
        return getRegisteredEmail(ctx);
    }

    // The parent password, kept so the child device can check it without the network

    public static void savePassword(Context ctx, String password) {
        set(ctx, "password", password);
    }

    public static void setPassword(Context ctx, String password) {
        savePassword(ctx, password);
    }

    public static void storePassword(Context ctx, String password) {
        savePassword(ctx, password);
    }

    public static String getPassword(Context ctx) {
        return get(ctx, "password", "");
    }

    public static String getLocalPassword(Context ctx) {
        return getPassword(ctx);
    }

    public static String getSavedPassword(Context ctx) {
        return getPassword(ctx);
    }

    public static String getStoredPassword(Context ctx) {
        return getPassword(ctx);
    }

    public static boolean isDeviceLockPasswordSet(Context ctx) {
        // True once any non-empty password is stored.
        return !getPassword(ctx).isEmpty();
    }

    // Logged-in flag

    public static void setLoggedInStatus(Context ctx, boolean loggedIn) {
        set(ctx, "logged_in", loggedIn);
    }

    public static void setSessionActive(Context ctx, boolean loggedIn) {
        setLoggedInStatus(ctx, loggedIn);
    }

    public static void setLoginState(Context ctx, String yesNo) {
        // Only "yes", in any letter case, stores true; null or any other text stores false, since
        // equalsIgnoreCase(null) returns false.
        setLoggedInStatus(ctx, "yes".equalsIgnoreCase(yesNo));
    }

    public static boolean isLoggedIn(Context ctx) {
        // This flag and the account, parent-app and initialized flags all read false until
        // something stores true.
        return is(ctx, "logged_in", false);
    }

    public static boolean isParentLoggedIn(Context ctx) {
        return isLoggedIn(ctx);
    }

    // Account set up on this device

    public static void setAccountActive(Context ctx, boolean active) {
        set(ctx, "account_active", active);
    }

    public static boolean isRegistered(Context ctx) {
        return is(ctx, "account_active", false);
    }

    public static boolean isAccountRegistered(Context ctx) {
        return isRegistered(ctx);
    }

    public static boolean isSetupComplete(Context ctx) {
        return isRegistered(ctx);
    }

    public static void setParentApp(Context ctx, boolean parentApp) {
        set(ctx, "parent_app", parentApp);
    }

    public static boolean isParentApp(Context ctx) {
        return is(ctx, "parent_app", false);
    }

    public static void setInitialized(Context ctx, boolean initialized) {
        set(ctx, "initialized", initialized);
    }

    public static boolean isInitialized(Context ctx) {
        return is(ctx, "initialized", false);
    }

    // Mapping of this (child) device to a child profile

    /** Returns whether the id was written. */
    public static boolean saveMappingId(Context ctx, String mappingId) {
        // commit blocks until the file is written and returns false when the write failed, unlike
        // the apply used everywhere else.
        return prefs(ctx).edit().putString("mapping_id", mappingId).commit();
    }

    public static void setMappingId(Context ctx, String mappingId) {
        set(ctx, "mapping_id", mappingId);
    }

    /** null when the device was never mapped. */
    public static String getMappingId(Context ctx) {
        return get(ctx, "mapping_id", null);
    }

    public static String getStoredUserKey(Context ctx) {
        return getMappingId(ctx);
    }

    public static String getServiceSession(Context ctx) {
        return getMappingId(ctx);
    }

    public static boolean isDeviceMapped(Context ctx) {
        // Any value stored under mapping_id counts as mapped, including one written through
        // setMappingId; getStoredUserKey and getServiceSession read the same value.
        return getMappingId(ctx) != null;
    }

    public static void setLastSelectedLicense(Context ctx, String licence) {
        setMappingId(ctx, licence);
    }

    // Protection on the child device: on unless explicitly turned off

    public static void setProtectionActive(Context ctx, boolean active) {
        set(ctx, "protection_active", active);
    }

    public static void setProtectionState(Context ctx, boolean active) {
        setProtectionActive(ctx, active);
    }

    public static boolean isProtectionActive(Context ctx) {
        // Defaults to true, so a fresh install counts as protected until false is saved.
        return is(ctx, "protection_active", true);
    }

    public static void setPromptShown(Context ctx, boolean shown) {
        setProtectionState(ctx, shown);
    }

    public static void setWakeUpCode(Context ctx, String code) {
        set(ctx, "wake_up_code", code);
    }

    // Licence type: from the server's licence list, or set after a purchase

    public static void setLicenseType(Context ctx, String type) {
        set(ctx, "license_type", type);
    }

    public static void saveLicenseType(Context ctx, String type) {
        setLicenseType(ctx, type);
    }

    public static void setUserType(Context ctx, String type) {
        setLicenseType(ctx, type);
    }

    public static String getLicenseType(Context ctx) {
        // All the licence-type names read this one key, written by setLicenseType and its aliases,
        // and give "" until a value is saved.
        return get(ctx, "license_type", "");
    }

    public static String getLicenceType(Context ctx) {
        return getLicenseType(ctx);
    }

    public static String getLicensePlan(Context ctx) {
        return getLicenseType(ctx);
    }

    public static String getUserType(Context ctx) {
        return getLicenseType(ctx);
    }

    public static String getSubscriptionType(Context ctx) {
        return getLicenseType(ctx);
    }

    public static String getParentAppUsageType(Context ctx) {
        return getLicenseType(ctx);
    }

    // Basic-licence flag ("yes" limits the feature screens); nothing in the app stores it yet

    public static String getBasicLicense(Context ctx) {
        // Eight names read this one key; SMS_Data compares it with "yes" regardless of letter
        // case, so a missing value means not basic.
        return get(ctx, "basic_license", "");
    }

    public static String getBasicLicenseFlag(Context ctx) {
        return getBasicLicense(ctx);
    }

    public static String getBasicMode(Context ctx) {
        return getBasicLicense(ctx);
    }

    public static String getIsBasic(Context ctx) {
        return getBasicLicense(ctx);
    }

    public static String getLicenseState(Context ctx) {
        return getBasicLicense(ctx);
    }

    public static String getLicenseStatus(Context ctx) {
        return getBasicLicense(ctx);
    }

    public static String getRegistrationStatus(Context ctx) {
        return getBasicLicense(ctx);
    }

    public static String getUpgradeRequired(Context ctx) {
        return getBasicLicense(ctx);
    }

    // Licence checks: only a purchase or the server's licence status may store these; nothing
    // here sets them, so they report no access until then.

    public static String getFeatureAccess(Context ctx) {
        return get(ctx, "feature_access", "");
    }

    public static boolean isLicenseValid(Context ctx) {
        return is(ctx, "license_valid", false);
    }

    public static boolean isSubscribed(Context ctx) {
        return is(ctx, "subscribed", false);
    }

    public static String getPremiumExpiredStatus(Context ctx) {
        return get(ctx, "premium_expired", "");
    }

    /** "Later" on the expired-licence screen; it does not count as a subscription. */
    public static void setExpiryPromptDeferred(Context ctx, boolean deferred) {
        set(ctx, "expiry_prompt_deferred", deferred);
    }

    public static void setLicenseStatus(Context ctx, String status) {
        set(ctx, "license_status", status);
    }

    public static void setLicenseKey(Context ctx, String key) {
        set(ctx, "license_key", key);
    }

    public static void setLicenseId(Context ctx, String id) {
        set(ctx, "license_id", id);
    }

    public static void saveLicenseId(Context ctx, String id) {
        setLicenseId(ctx, id);
    }

    // Device admin and blocking on the child device

    public static void setAdminStatus(Context ctx, String status) {
        set(ctx, "admin_status", status);
    }

    public static void setAdminEnabled(Context ctx, boolean enabled) {
        // Stored as the text "enabled" or "disabled", which getAdminRightsStatus returns
        // unchanged.
        setAdminStatus(ctx, enabled ? "enabled" : "disabled");
    }

    public static void setAdminRightsEnabled(Context ctx, boolean enabled) {
        setAdminEnabled(ctx, enabled);
    }

    public static String getAdminRightsStatus(Context ctx) {
        return get(ctx, "admin_status", "");
    }

    public static void setBlockingStatus(Context ctx, String status) {
        set(ctx, "blocking_status", status);
    }

    public static void setUninstallPending(Context ctx, String pending) {
        set(ctx, "uninstall_pending", pending);
    }

    public static void setUninstallRequested(Context ctx, String pending) {
        setUninstallPending(ctx, pending);
    }

    /** STOP_FUNCTIONING / STOP_PERMANENTLY as the server last reported; "" otherwise. */
    public static String getAppStatus(Context ctx) {
        return get(ctx, "app_status", "");
    }

    /** null when none is stored. */
    public static String getHomeNetData(Context ctx) {
        return get(ctx, "home_net_data", null);
    }

    /** Names at index 0 and numbers at index 1; null when none are stored. */
    public static ArrayList<String[]> getAllowedNumbers(Context ctx) {
        String names = get(ctx, "allowed_names", null);
        String numbers = get(ctx, "allowed_numbers", null);
        // Both keys must be present: if either one is missing, the whole result is null rather
        // than one half.
        if (names == null || numbers == null) {
            return null;
        }
        ArrayList<String[]> list = new ArrayList<>();
        // The two arrays pair up by index, so names "A\nB" with numbers "1\n2" give ["A","B"] and
        // ["1","2"]; String.split drops trailing empty parts, so a trailing newline adds no entry.
        list.add(names.split("\n"));
        list.add(numbers.split("\n"));
        return list;
    }

    public static void saveVpnEnabled(Context ctx, boolean enabled) {
        set(ctx, "vpn", enabled);
    }

    public static boolean isVpnActive(Context ctx) {
        // Defaults to false: the VPN counts as off until saveVpnEnabled(true) is stored.
        return is(ctx, "vpn", false);
    }

    public static void saveDashboardUrl(Context ctx, String url) {
        set(ctx, "dashboard_url", url);
    }

    public static String getDashboardUrl(Context ctx) {
        return get(ctx, "dashboard_url", "");
    }

    /** Stored as AppConfig.encode gave it. */
    public static void savePlatformList(Context ctx, String encoded) {
        set(ctx, "platform_list", encoded);
    }

    public static String getPlatformListJson(Context ctx) {
        // Returned exactly as stored; decoding is left to the caller.
        return get(ctx, "platform_list", "");
    }

    public static void setSkuListIds(Context ctx, String encrypted) {
        set(ctx, "sku_list", encrypted);
    }

    public static String getSkuList(Context ctx) {
        return get(ctx, "sku_list", "");
    }

    public static void setPendingReceipt(Context ctx, String receipt) {
        set(ctx, "pending_receipt", receipt);
    }

    public static void setPermissionScreenShown(Context ctx, boolean shown) {
        set(ctx, "permission_screen_shown", shown);
    }

    // Features the server enabled for this (child) device

    public static void saveFeatureCodes(Context ctx, String[] codes) {
        SharedPreferences.Editor editor = prefs(ctx).edit();
        // codes must not be null; every code in it is written in one edit.
        for (String code : codes) {
            // Codes are only ever added, so a code missing from this array keeps the flag from an
            // earlier call; clearFeatureSettings has to run first to replace the whole set.
            editor.putBoolean("feature_" + code, true);
        }
        editor.apply();
    }

    public static void clearFeatureSettings(Context ctx) {
        SharedPreferences.Editor editor = prefs(ctx).edit();
        // Removals are staged in the editor and take effect only at apply, so the key set being
        // walked does not change during the loop.
        for (String key : prefs(ctx).getAll().keySet()) {
            if (key.startsWith("feature_")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public static boolean isFeatureEnabled(Context ctx, String code) {
        // A code never saved reads as disabled: code X looks up feature_X and gets false.
        return is(ctx, "feature_" + code, false);
    }

    // Session values sent with some requests; the server hands out none, so they stay ""

    public static String getSessionToken(Context ctx) {
        // Every session name below reads this one key with a "" default.
        return get(ctx, "session_token", "");
    }

    public static String getSessionData(Context ctx) {
        return getSessionToken(ctx);
    }

    public static String loadAccount(Context ctx) {
        return getSessionToken(ctx);
    }

    public static String getAccountKey(Context ctx) {
        return getSessionToken(ctx);
    }

    public static String getResourceId(Context ctx) {
        return getSessionToken(ctx);
    }

    public static String getRegistrationId(Context ctx) {
        return getSessionToken(ctx);
    }

    public static String readPreferenceValue(Context ctx) {
        return getSessionToken(ctx);
    }

    public static String getDeviceToken(Context ctx) {
        return getSessionToken(ctx);
    }

    public static String getStoredSetting(Context ctx) {
        return getSessionToken(ctx);
    }
}
