// Stand-in for the app's backend: settings per (device, settingType) with a version and an applied
// version. Any settingType is stored the same way.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class SettingsApi {
    /** What each known type holds before any save (PARENTAL_PROCESSES also lists the uploaded app inventory). */
    private static final Map<String, String> DEFAULTS = Map.of("PARENTAL_PROCESSES", "{\"appSettings\":[]}",
            "YOUTUBE_SAFE_SEARCH", "{\"youtubeSafeSearch\":\"ON\"}", "EMERGENCY_NUMBERS", "{\"emergencyNumbers\":[]}",
            "RESTRICTIONS", "{\"restrictions\":[]}", "LOCATION", "{\"interval\":\"30\"}");
    private static final String[] META = {"code", "ErrorCode", "settingsApplied", "message", "status"};

    private final Store store;

    SettingsApi(Store store) {
        this.store = store;
    }

    static JSONObject defaults(String type) {
        return Store.parse(DEFAULTS.getOrDefault(type, "{}"));
    }

    /** Adds each app of the device's uploaded inventory (logType APPLIST) missing from appSettings, as ALLOWED. */
    static void addInventory(JSONObject settings, List<Store.Entry> inventory) {
        JSONArray apps = settings.optJSONArray("appSettings");
        if (apps == null) {
            apps = new JSONArray();
            Store.put(settings, "appSettings", apps);
        }
        Set<String> have = new LinkedHashSet<>();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            have.add(app == null ? "" : app.optString("appIdentifier"));
        }
        for (Store.Entry e : inventory) {
            String id = e.data.optString("appIdentifier", e.data.optString("packageName"));
            if (!id.isEmpty() && have.add(id)) {
                apps.put(Store.obj("appIdentifier", id, "appName", e.data.optString("appName", id),
                        "iconUrl", e.data.optString("iconUrl"), "status", "ALLOWED", "uuid", e.data.optString("uuid", id)));
            }
        }
    }

    /**
     * GET /secure/settings/get and GET /secure/settings/status/get (deviceId, settingType):
     * 100 + the settings + "settingsApplied" ("1" unless a save is not yet fetched by the child, then "0").
     */
    JSONObject get(Req r) {
        Store.Device d = store.device(r);
        return merge(BackendServer.ok(), store.settingsOf(d, r.need("settingType")));
    }

    /**
     * POST /secure/settings/save?deviceId&settingType=T, body the settings JSON: the meta keys
     * (code, ErrorCode, settingsApplied, message, status) are dropped, the rest is stored and the version
     * goes up, so "settingsApplied" is "0" until the child fetches it.
     */
    JSONObject save(Req r) {
        Store.Device d = store.device(r);
        String type = r.need("settingType").toUpperCase(Locale.US);
        if (r.json.length() == 0) {
            throw new BackendServer.Fail("104", "settings JSON missing");
        }
        JSONObject json = Store.parse(r.json.toString());
        for (String k : META) {
            json.remove(k);
        }
        Store.Setting s = store.setting(d, type);
        if (s == null) {
            s = new Store.Setting();
            store.settings.put(d.id + "/" + type, s);
        }
        s.json = json;
        s.version++;
        return Store.put(BackendServer.ok(), "settingsApplied", "0");
    }

    /**
     * GET /secure/settings/get.do?deviceUniqueId=|deviceId=|mappingId=|subUserId=[&settingType=]: the child's
     * fetch. 100 + "settings": {TYPE: {...}} for every known or saved type (or just the one asked, whose keys
     * are then also at the top level), "whitelist": [urls], "syncRequested"; every returned type is marked applied.
     */
    JSONObject childGet(Req r) {
        Store.Device d = store.device(r);
        Set<String> types = new LinkedHashSet<>();
        if (!r.get("settingType").isEmpty()) {
            types.add(r.get("settingType").toUpperCase(Locale.US));
        } else {
            types.addAll(DEFAULTS.keySet());
            for (String key : new ArrayList<>(store.settings.keySet())) {
                if (key.startsWith(d.id + "/")) {
                    types.add(key.substring(key.indexOf('/') + 1));
                }
            }
        }
        JSONObject all = new JSONObject();
        JSONObject reply = BackendServer.ok();
        for (String type : types) {
            Store.Setting s = store.setting(d, type);
            if (s != null) {
                s.applied = s.version;
            }
            Store.put(all, type, store.settingsOf(d, type));
        }
        if (!r.get("settingType").isEmpty()) {
            merge(reply, all.optJSONObject(types.iterator().next()));
        }
        Store.put(reply, "settings", all);
        Store.put(reply, "whitelist", new JSONArray(d.whitelist));
        return Store.put(reply, "syncRequested", d.syncRequested);
    }

    private static JSONObject merge(JSONObject into, JSONObject from) {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            Store.put(into, k, from.opt(k));
        }
        return into;
    }
}
