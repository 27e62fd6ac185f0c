/*
 * Holds the app-wide state as public static fields that screens and worker threads read and write
 * directly, with no locking beyond volatile on the reply fields, plus stateless helpers grouped by
 * area: server and encoding, device and account, validation, views, time, and child-device
 * controls. Many methods are aliases that forward to one implementation, so changing that
 * implementation reaches every alias. Lasting values go through PreferenceStore; the fields here
 * live only as long as the process, and refreshState and initActiveRule reload some of them from
 * storage.
 */
package com.norribex.parentalcontrol.secureteen.support;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.norribex.parentalcontrol.secureteen.MyApplication;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.database.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Process-wide state shared by the screens, and small helpers. One value has one field: the
 * selected child device is deviceId, devicePlatform, subUserId, licenseId and licenseKey; the
 * parent's email is userEmail; the children of the licence are childNameList and childIdMap.
 */
public class AppConfig
{
    public static final String productName = "secureteen", parentAppProductName = productName;
    /**
     * All six names hold the same value, 3, taken from retryCount; as compile-time constants they
     * are copied into callers when those are compiled, so callers must be rebuilt after a change.
     */
    public static final int retryCount = 3, maxRetries = retryCount, serverRetryCount = retryCount,
            RETRY_COUNT = retryCount, retryLimit = retryCount, maxRetryCount = retryCount;
    /**
     * The bounds are 4 and 50 under three names each; no method in this class checks a password
     * against them.
     */
    public static final int minPasswordLength = 4, MIN_PASSWORD_LENGTH = minPasswordLength,
            PASSWORD_MIN_LENGTH = minPasswordLength;
    public static final int maxPasswordLength = 50, MAX_PASSWORD_LENGTH = maxPasswordLength,
            PASSWORD_MAX_LENGTH = maxPasswordLength;
    /**
     * isValidName checks only which characters are used, never this minimum length.
     */
    public static final int minNameLength = 3, minDeviceLabelLength = minNameLength;
    public static final String reportKey = "device_report";

    // Account and the selected child device
    public static String userEmail, userName, deviceId = "", subUserId = "", sessionId = "";
    /**
     * The licence and device fields start as empty strings, so equals or isEmpty on them cannot
     * throw; userEmail and userName start as null until refreshState or a caller sets them.
     */
    public static String licenseId = "", licenseKey = "", licenseStatus = "", licenseType = "";
    public static String devicePlatform = "", advanceMode = "", webApp = "", buildVersion = "",
            installedOn = "", monitoringApp = "", deviceToken = "", storedSetting = "", appStatus = "";
    /**
     * Build.MODEL is copied once, when the class is first loaded.
     */
    public static String deviceModel = Build.MODEL, childGender = "0";
    /**
     * The lists and the map are created once and shared; clearing them in place keeps every holder
     * of a reference in step, while assigning a new list leaves old references pointing at the old
     * one.
     */
    public static List<String> childNameList = new ArrayList<>(), childDetails = new ArrayList<>();
    public static HashMap<String, Integer> childIdMap = new HashMap<>();
    /**
     * parentPlatformList and userInfo stay null until some code assigns them.
     */
    public static List<String> parentPlatformList;
    public static JSONObject userInfo;

    // Replies stored by a worker thread for its screen's handler
    public static volatile JSONObject serverResponse, lastResponse, responseJson, deviceResponse,
            searchResult, appSettingsResponse, settingsResponse, restrictionsJson,
            settingsStatusResponse, settingsCheckJson;

    // Written before a request from the matching PreferenceStore getter; not read
    public static String accountData, accountKey, sessionData, registrationId, resourceId, preferenceValue;

    // Which screen opened the help page
    public static String helpTopic, helpPageSource, helpSection, helpSettingType, helpSource,
            helpSourceScreen, helpTitle, helpPageKey, helpPageSection, HELP_SOURCE, lastScreen,
            lastSource, previousScreen, sourceScreen;

    // Child-device blocking and protection
    public static String ACTIVE_RULE_NAME = "", lockType = "", blockedAppName = "", safeSearchState;
    public static Object blockedAppInfo;
    /**
     * These start false; in this class only refreshState sets protectionEnabled, from
     * PreferenceStore.
     */
    public static boolean protectionEnabled, blockingActive, isLocked;

    // Purchases
    public static String oneMonthProductId, oneYearProductId, oneYearPlusProductId = "", activationStatus;
    public static boolean purchaseCompleted;

    public static String INSTRUCTION_CODE, lastServerUrl;
    public static boolean isHomeVisible, refreshRequired, responseReceived, requestCompleted, requestSucceeded;
    public static int screenWidth;

    // Server

    /** The server base URL from the "server.url" setting, without a trailing slash. */
    public static String getServerUrl(Context ctx) {
        // The URL comes from a JVM system property, not app storage; AppTest sets it to its local
        // backend before each test, and when it is absent the default local address is used.
        String url = System.getProperty("server.url", "http://localhost:8080");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static String getBaseUrl(Context ctx) {
        return getServerUrl(ctx);
    }

    /** URL-encodes one query value ("" for null). */
    public static String encodeEmail(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            // This is reached only if UTF-8 is unsupported, and the raw value is then returned
            // unencoded.
            return value;
        }
    }

    public static String encodeParam(String value) {
        return encodeEmail(value);
    }

    public static String urlEncode(String value) {
        return encodeEmail(value);
    }

    /** Settings are sent to the server as the JSON text itself. */
    public static String encodeSettings(String json) {
        // The argument comes back unchanged, so encodeData, formatSettings and prepareJson all
        // pass the JSON through as it is; null comes back as null.
        return json;
    }

    public static String encodeData(String json) {
        return encodeSettings(json);
    }

    public static String formatSettings(String json) {
        return encodeSettings(json);
    }

    public static String prepareJson(String json) {
        return encodeSettings(json);
    }

    /** Stored text is kept Base64-encoded; decodeString gives back what encode took. */
    public static String encode(String text) {
        try {
            // NO_WRAP keeps the result on one line with no line breaks, so "hi" encodes to "aGk=";
            // a null text throws inside the try and yields "".
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decodeString(String encoded) {
        try {
            // This must use the same NO_WRAP flag as encode; text that is not valid Base64, or
            // null, yields "" instead of throwing.
            return new String(Base64.decode(encoded, Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * encrypt and decrypt return exactly what encode and decodeString return, so a value written
     * through one pair can be read through the other.
     */
    public static String encrypt(String text) {
        return encode(text);
    }

    public static String decrypt(String text) {
        return decodeString(text);
    }

    /**
     * The result is the Base64 of the products JSON array text, produced through encrypt.
     */
    public static String getSkuListIds(String productsJsonArray) {
        return encrypt(productsJsonArray);
    }

    /** Form fields of a purchase receipt (the code is the server's product id). */
    public static HashMap<String, Object> buildReceiptParameters(Context ctx, String orderId, String remoteTransactionId, String upgradeStatus, String code) {
        // The map reads the stored user name and the static licenseKey, so the selected licence
        // must be set before this is called; every value put here is a String despite the Object
        // value type.
        HashMap<String, Object> map = new HashMap<>();
        map.put("userName", PreferenceStore.getUserName(ctx));
        map.put("licenseKey", licenseKey);
        map.put("productId", code);
        map.put("orderId", orderId);
        map.put("remoteTransactionId", remoteTransactionId);
        map.put("upgradeStatus", upgradeStatus);
        // inAppPurchase, build and platform are fixed values sent with every receipt.
        map.put("inAppPurchase", "1");
        map.put("build", "DROID-1.251.0");
        map.put("platform", "android");
        return map;
    }

    /** Home_Page already stores each licence field it uses; nothing more is read here. */
    public static void parseLicenses(JSONArray licenses) {
    }

    /** Keeps the server's licence list as sent, under "licenses". */
    public static void saveLicenses(Context ctx, JSONArray licenses) {
        // The array's JSON text is stored; a null array throws NullPointerException, which is not
        // caught here.
        PreferenceStore.putString(ctx, "licenses", licenses.toString());
    }

    // Device and account

    /** A random id made once per installation. */
    public static String getDeviceId(Context ctx) {
        // An empty stored value counts as missing, so a new UUID is made and stored; every later
        // call returns that same id until the stored value is removed.
        String id = PreferenceStore.getString(ctx, "device_unique_id");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            PreferenceStore.putString(ctx, "device_unique_id", id);
        }
        return id;
    }

    public static String readDeviceId(Context ctx) {
        return getDeviceId(ctx);
    }

    public static String getDeviceUniqueId(Context ctx) {
        return getDeviceId(ctx);
    }

    public static String getDeviceInfo(Context ctx) {
        // Built from Build fields at each call, for example "Maker Model, Android 13".
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    }

    public static String getLanguage(Context ctx) {
        // Read from the current default Locale on each call, for example "en" here and "US" from
        // getCountry.
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry(Context ctx) {
        return Locale.getDefault().getCountry();
    }

    /** No phone number is stored on the device, so the sign-up field starts empty. */
    public static String getSavedPhone(Context ctx) {
        return "";
    }

    /** Reloads the stored account email and protection flag into the fields above. */
    public static void refreshState(Context ctx) {
        // Any value a screen put in userEmail is overwritten with the stored user name; all other
        // fields are left as they are.
        userEmail = PreferenceStore.getUserName(ctx);
        protectionEnabled = PreferenceStore.isProtectionActive(ctx);
    }

    public static void refreshSession(Activity activity) {
        refreshState(activity);
    }

    /** Home_Page has nothing else to update once its device list is shown. */
    public static void onDevicesLoaded(Activity activity) {
    }

    // Validation

    public static boolean isValidEmail(String email) {
        return email != null && email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    }

    /** Letters (any script), digits, spaces and . ' _ - only. */
    public static boolean isValidName(Context ctx, String name) {
        // The empty string fails because the pattern needs at least one character; "Tab 2-b"
        // passes and "a@b" fails.
        return name != null && name.matches("[\\p{L}\\p{N} .'_-]+");
    }

    public static boolean isValidUserName(Context ctx, String name) {
        return isValidName(ctx, name);
    }

    public static boolean isValidDeviceLabel(Context ctx, String label) {
        return isValidName(ctx, label);
    }

    public static boolean isValidDeviceName(Context ctx, String label) {
        return isValidName(ctx, label);
    }

    /** 6 to 15 digits, optionally a leading + and spaces, dashes or brackets between them. */
    public static boolean isValidPhone(String phone) {
        // Digits are counted after everything else is stripped: "+1 (555) 123-4567" has 11 digits
        // and passes, while "12-34" has 4 and fails; a plus is allowed only at the start.
        return phone != null && phone.matches("\\+?[0-9 ()-]+") && phone.replaceAll("[^0-9]", "").length() >= 6
                && phone.replaceAll("[^0-9]", "").length() <= 15;
    }

    /** The latest birth year accepted: the current year. */
    public static int getMaxBirthYear(Context ctx, int year) {
        // Read from the device clock on every call.
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getLatestBirthYear(Context ctx, int year) {
        return getMaxBirthYear(ctx, year);
    }

    // Views

    public static Intent createIntent(Context ctx, Class<?> cls) {
        return new Intent(ctx, cls);
    }

    public static Intent buildIntent(Context ctx, Class<?> cls) {
        return createIntent(ctx, cls);
    }

    public static Intent getLaunchIntent(Context ctx, Class<?> cls) {
        return createIntent(ctx, cls);
    }

    /** Tints the field's underline red; clearFieldError takes the tint off. */
    public static void markFieldError(Context ctx, EditText field) {
        try {
            // mutate() gives this field its own drawable, so the red tint does not spread to other
            // views that share the same background; a null background throws, and that is ignored.
            field.getBackground().mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
        } catch (Exception ignored) {
        }
    }

    public static void highlightFieldError(Context ctx, EditText field) {
        markFieldError(ctx, field);
    }

    public static void highlightField(Context ctx, EditText field) {
        markFieldError(ctx, field);
    }

    public static void clearFieldError(Context ctx, EditText field) {
        try {
            // Calling mutate again is harmless, because an already mutated drawable returns
            // itself, so the filter is cleared on the same drawable markFieldError tinted.
            field.getBackground().mutate().clearColorFilter();
        } catch (Exception ignored) {
        }
    }

    public static void resetField(Context ctx, EditText field) {
        clearFieldError(ctx, field);
    }

    public static void resetInputField(Context ctx, EditText field) {
        clearFieldError(ctx, field);
    }

    public static void resetFieldState(Context ctx, EditText field) {
        clearFieldError(ctx, field);
    }

    public static void showKeyboard(Context ctx, EditText field) {
        // SHOW_IMPLICIT lets the system decline to show the keyboard; any failure in the call is
        // ignored.
        try {
            ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception ignored) {
        }
    }

    public static void hideKeyboard(Context ctx, EditText field) {
        // The field's window token is used, so the field must be attached to a window; without one
        // nothing is hidden.
        try {
            ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(field.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    /** Colours a save/sync button: R.color.TopeBar for unsaved changes, R.color.grey when clean. */
    public static void setViewColor(Context ctx, View view, int colorRes) {
        // A null view is ignored; colorRes must be a resource id, not an ARGB colour value,
        // because setBackgroundResource looks it up as a resource.
        if (view != null) {
            view.setBackgroundResource(colorRes);
        }
    }

    public static void applyColor(Context ctx, View view, int colorRes) {
        setViewColor(ctx, view, colorRes);
    }

    public static void setSyncTextColor(Context ctx, View view, int colorRes) {
        setViewColor(ctx, view, colorRes);
    }

    public static void setButtonColor(Context ctx, View view, int colorRes) {
        setViewColor(ctx, view, colorRes);
    }

    public static void saveState(Context ctx, View view, int colorRes) {
        setViewColor(ctx, view, colorRes);
    }

    /** Loads url in the WebView itself, so Back walks its history; the bar shows while loading. */
    public static void loadWebPage(Context ctx, WebView webView, final ProgressBar progressBar, String url) {
        // JavaScript is turned on for every page in this WebView, and the client set here replaces
        // any earlier one; because it does not override URL loading, links open inside the
        // WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is optional: when it is null the page still loads, with no progress
                // shown.
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.loadUrl(url);
    }

    /** The ongoing "running" notification shown while the monitoring services run. */
    public static void showNotification(Context ctx, String text) {
        try {
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence appName = ctx.getApplicationInfo().loadLabel(ctx.getPackageManager());
            Notification.Builder builder;
            // From API 26 a channel is required; creating "running" again on every call does no
            // harm, because Android keeps an existing channel with the same id.
            if (Build.VERSION.SDK_INT >= 26) {
                nm.createNotificationChannel(new NotificationChannel("running", appName, NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(ctx, "running");
            } else {
                builder = new Notification.Builder(ctx);
            }
            // A notification needs a small icon, so a system icon is used when the app has none.
            int icon = ctx.getApplicationInfo().icon;
            builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_sys_warning)
                    .setContentTitle(appName).setContentText(text).setOngoing(true);
            // The fixed id 1 means each call replaces the previous notification instead of adding
            // another.
            nm.notify(1, builder.build());
        } catch (Exception e) {
            DebugLog.log("showNotification failed: " + e);
        }
    }

    // Time

    /** Calendar field of the current time, e.g. Calendar.DAY_OF_YEAR (6). */
    public static String getTimeField(int field) {
        // Calendar.MONTH counts from 0, so in March getTimeField(Calendar.MONTH) gives "2".
        return String.valueOf(Calendar.getInstance().get(field));
    }

    public static String getTimestamp(int field) {
        return getTimeField(field);
    }

    public static String getHistoryCode(int field) {
        return getTimeField(field);
    }

    /** Year, month (from 0), day, hour, minute and second of now, by index 0..5. */
    public static String datePart(int index) {
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
        // Indexes out of range are clamped: -3 reads the year and 9 reads the second.
        return getTimeField(fields[Math.max(0, Math.min(5, index))]);
    }

    /** "Resumes at:HH:MM"; callers read the hour and minute after the first ':'. */
    public static String formatTime(int hour, int minute) {
        // Hour 7 and minute 5 give "Resumes at:07:05", so the text after the first ':' is "07:05".
        return String.format(Locale.US, "Resumes at:%02d:%02d", hour, minute);
    }

    public static String formatTime(String pattern, long millis) {
        try {
            // Locale.US fixes the digits and names used; an invalid pattern throws
            // IllegalArgumentException, which yields "".
            return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
        } catch (Exception e) {
            return "";
        }
    }

    /** The price per month, two decimals. */
    public static String getMonthlyPrice(double price, int months) {
        // 59.99 over 12 months is 4.99916..., printed as "5.00"; months of 0 or less return the
        // price itself, which also avoids dividing by zero, and Locale.US keeps the decimal point
        // a dot.
        return String.format(Locale.US, "%.2f", months > 0 ? price / months : price);
    }

    // Child device: permissions, services, blocking

    /** True when READ_PHONE_STATE is granted; asks for nothing. */
    public static boolean hasRequiredPermissions(Context ctx, Activity activity) {
        // Only READ_PHONE_STATE is checked; the result is false when that permission was denied or
        // never requested.
        return ctx.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkPermissions(Context ctx, Activity activity) {
        return hasRequiredPermissions(ctx, activity);
    }

    public static boolean isAccessibilityServiceEnabled(Context ctx) {
        try {
            // The setting lists enabled services as package/class entries joined by ':', so
            // matching the package followed by '/' finds any service of this app; a null setting
            // means none is enabled.
            String services = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            return services != null && services.contains(ctx.getPackageName() + "/");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAccessibilityEnabled(Context ctx) {
        return isAccessibilityServiceEnabled(ctx);
    }

    public static boolean isAppUsageEnabled(Context ctx) {
        try {
            AppOpsManager ops = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
            // Only MODE_ALLOWED counts; MODE_DEFAULT, where the system decides from the
            // permission, is reported as not granted.
            return ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), ctx.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isUsageAccessGranted(Context ctx) {
        return isAppUsageEnabled(ctx);
    }

    /** Starts the monitoring service; from API 26 as a foreground service. */
    public static void startSecureService(boolean restart) {
        try {
            // The application context is used so this can be called where no Context is at hand,
            // and the service is named by a class string.
            Context ctx = MyApplication.getAppContext();
            Intent intent = new Intent().setClassName(ctx, "com.norribex.parentalcontrol.secureteen.service.SecureSecondService");
            if (Build.VERSION.SDK_INT >= 26) {
                // From API 26 the service must call startForeground within a few seconds of this
                // call or the system stops it; any failure to start is logged and swallowed.
                ctx.startForegroundService(intent);
            } else {
                ctx.startService(intent);
            }
        } catch (Exception e) {
            DebugLog.log("startSecureService failed: " + e);
        }
    }

    /** "REMOVE_ADMIN_RIGHTS" drops this app's device-admin rights (an active admin cannot be uninstalled). */
    public static void sendAdminCommand(String command, Context ctx) {
        try {
            // Any other command is ignored.
            if ("REMOVE_ADMIN_RIGHTS".equals(command)) {
                DevicePolicyManager dpm = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
                List<ComponentName> admins = dpm.getActiveAdmins();
                // Every active admin component of this package is removed, not only the first;
                // when no admin is active the list is null and nothing happens.
                for (int i = 0; admins != null && i < admins.size(); i++) {
                    if (admins.get(i).getPackageName().equals(ctx.getPackageName())) {
                        dpm.removeActiveAdmin(admins.get(i));
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log("sendAdminCommand failed: " + e);
        }
    }

    public static void applyAction(String command, Context ctx) {
        sendAdminCommand(command, ctx);
    }

    public static void sendCommand(String command, Context ctx) {
        sendAdminCommand(command, ctx);
    }

    /** Opens the system uninstall screen for pkg. */
    public static void launchUninstall(Activity activity, String pkg) {
        // The "package:" URI names the app to remove, and the user still confirms on the system
        // screen.
        activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg)));
    }

    public static void removeDeviceAdmin(Activity activity, String pkg) {
        launchUninstall(activity, pkg);
    }

    /** Goes to the home screen. */
    public static void exitApp(Context ctx) {
        // FLAG_ACTIVITY_NEW_TASK allows this start from a context that is not an activity; the
        // app's own tasks stay in the background.
        ctx.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void exitProtection(Activity activity) {
        // Finishing after the home intent removes this screen, so returning to the app does not
        // land on it.
        exitApp(activity);
        activity.finish();
    }

    /** The blocking service keeps the keyword block itself; nothing is stored here to reset. */
    public static void resetKeywordBlock(Context ctx) {
    }

    public static void clearBlockState(Context ctx) {
        resetKeywordBlock(ctx);
    }

    /** Loads the active rule's name as stored under "active_rule_name" ("" when none). */
    public static void initActiveRule(Context ctx) {
        ACTIVE_RULE_NAME = PreferenceStore.getString(ctx, "active_rule_name");
    }

    /**
     * Adds url to the listType list ("wl" = allowed) kept on this device under "local_whitelist",
     * where the web filter looks first. The child device has one active profile, so it is not
     * part of the key.
     */
    public static void addListEntry(Context ctx, String profile, String listType, String url) {
        try {
            // The whole object is read, changed and written back: the url is appended to the
            // listType array, which is created when missing, so {"wl":["a.com"]} plus "b.com"
            // becomes {"wl":["a.com","b.com"]}; the same url added twice appears twice.
            JSONObject lists = PreferenceStore.getJsonObject(ctx, "local_whitelist");
            JSONArray list = lists.optJSONArray(listType);
            lists.put(listType, (list == null ? new JSONArray() : list).put(url));
            PreferenceStore.putJsonObject(ctx, "local_whitelist", lists);
        } catch (Exception e) {
            DebugLog.log("addListEntry failed: " + e);
        }
    }

    /** The name of a web category from the categories table, or "" when it has none. */
    public static String getCategoryName(Context ctx, int code) {
        // The id is bound as a query argument, and try-with-resources closes the cursor on every
        // path.
        try (Cursor c = DatabaseHelper.getInstance(ctx).getReadableDatabase()
                .rawQuery("SELECT name FROM categories WHERE id = ?", new String[]{String.valueOf(code)})) {
            // No row, a NULL name or any database error gives "".
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageDetails(String pkg) {
        // The result is the hex form of String.hashCode, not a digest: "a" gives "61", a negative
        // hash gives eight hex digits, and different names can share a value; null gives "".
        return pkg == null ? "" : Integer.toHexString(pkg.hashCode());
    }

    public static String getPackageHash(String pkg) {
        return getPackageDetails(pkg);
    }
}
