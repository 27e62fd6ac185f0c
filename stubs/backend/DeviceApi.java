// Stand-in for the app's backend: children (sub-users) and devices.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

class DeviceApi {
    /** The "features" of a mapping reply (code, title): the rules the parent app sets for a device. */
    private static final String[][] FEATURES = {{"PARENTAL_PROCESSES", "App Blocking"},
            {"YOUTUBE_SAFE_SEARCH", "YouTube Safe Search"}, {"LOCATION", "GPS Tracking"}, {"EMERGENCY_NUMBERS", "Emergency Numbers"}};
    private final Store store;

    DeviceApi(Store store) {
        this.store = store;
    }

    private static boolean truthy(String s) {
        return s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("yes");
    }

    /** The user described by a JSON object (or a plain name), created in the licence. */
    private Store.SubUser newUser(Store.Licence l, JSONObject u) {
        return store.createUser(l, u.optString("userName", u.optString("name")), u.optString("email"),
                u.optString("dob"), u.optString("gender"), truthy(u.optString("isAdmin")));
    }

    /** POST /secure/subuser/create {licenseKey|licenseId, userName, email, dob, gender, nickname, isAdmin}: 100 + "user". */
    JSONObject createSubUser(Req r) {
        Store.Licence l = store.licence(r.need("licenseKey", "licenseId"), null);
        Store.SubUser u = newUser(l, new JSONObject(r.params));
        return Store.put(BackendServer.ok(), "user", store.userJson(u));
    }

    /** GET /secure/subuser/{id}/update.do?licenseKey&userName&dob&gender: status "Ok", or "exists" for a name in use. */
    JSONObject updateSubUser(Req r) {
        String[] parts = r.path.split("/");
        Store.SubUser u = store.user(parts[parts.length - 2]);
        if (!r.get("licenseKey").isEmpty() && store.licence(r.get("licenseKey"), null).id != u.licenceId) {
            throw new BackendServer.Fail("105", "licence does not hold this sub-user");
        }
        String name = r.get("userName");
        Store.SubUser other = name.isEmpty() ? null : store.userNamed(u.licenceId, name);
        if (other != null && other != u) {
            return Store.put(BackendServer.ok(), "status", "exists");
        }
        u.name = name.isEmpty() ? u.name : name;
        u.dob = r.intOf("dob", u.dob);
        u.gender = r.get("gender").isEmpty() ? u.gender : r.get("gender").toLowerCase(Locale.US);
        return Store.put(BackendServer.ok(), "status", "Ok");
    }

    /**
     * POST /secure/add/device/new?userName= {licenseId|licenseKey, device:{deviceLabel, subUserId}, user}:
     * a pending device (and its user when subUserId is "0") with a registration code.
     */
    JSONObject addDevice(Req r) throws Exception {
        Store.Account a = store.account(r.need("userName"));
        Store.Licence l = store.licence(r.need("licenseId", "licenseKey"), a);
        JSONObject dev = r.json.optJSONObject("device");
        dev = dev == null ? new JSONObject() : dev;
        String subUserId = dev.optString("subUserId", "0");
        if (store.remainingDevices(l) <= 0) {
            throw new BackendServer.Fail("106", "no devices left on the licence");
        }
        if (store.deviceLabelled(l.id, dev.optString("deviceLabel")) != null) {
            throw new BackendServer.Fail("108", "device name already in use");
        }
        Store.SubUser u;
        if (Store.toInt(subUserId, 0) == 0) {
            Object given = r.json.opt("user");
            JSONObject spec = given instanceof JSONObject ? (JSONObject) given : Store.parse(String.valueOf(given));
            if (spec == null) {
                String name = given == null || given == JSONObject.NULL ? "" : given.toString().trim();
                spec = Store.obj("userName", name.isEmpty() ? "Child " + (store.users.size() + 1) : name);
            }
            u = newUser(l, spec);
        } else {
            u = store.user(subUserId);
            if (u.licenceId != l.id) {
                throw new BackendServer.Fail("107", "sub-user not in this licence");
            }
        }
        Store.Device d = store.createDevice(l, u, dev.optString("deviceLabel"));
        JSONObject device = Store.obj("registrationCode", d.code, "subUserId", String.valueOf(u.id),
                "licenseId", String.valueOf(l.id), "deviceId", String.valueOf(d.id), "deviceLabel", d.label);
        return Store.put(Store.put(BackendServer.ok(), "registrationCode", d.code), "device", device);
    }

    /** GET /secure/device/available?licenseKey&deviceLabel: "available" unless an installed device has the label. */
    JSONObject available(Req r) {
        Store.Licence l = store.licence(r.need("licenseKey", "licenseId"), null);
        Store.Device d = store.deviceLabelled(l.id, r.need("deviceLabel"));
        return Store.put(BackendServer.ok(), "available", d == null || !d.mapped);
    }

    /**
     * POST /secure/map/device/new | existing {deviceUniqueId, userKey, platform, deviceModel, deviceName,
     * deviceLabel, licenseKey, registrationCode, build}: binds this phone to the child; "mappingId", "features".
     * new: a pending device with the registration code or label is bound, otherwise one is created.
     * existing: the device with the label moves to the child.
     */
    JSONObject map(Req r, boolean existing) {
        Store.SubUser u = store.user(r.need("userKey"));
        Store.Licence l = store.licences.get(u.licenceId);
        if (!r.get("licenseKey").isEmpty() && store.licence(r.get("licenseKey"), null) != l) {
            throw new BackendServer.Fail("105", "licence does not hold this sub-user");
        }
        String label = r.get("deviceLabel", "deviceName");
        Store.Device d = null;
        for (Store.Device x : store.devicesOf(l.id)) {
            if (!x.mapped && !r.get("registrationCode").isEmpty() && x.code.equals(r.get("registrationCode"))) {
                d = x;
            }
        }
        if (d == null && !label.isEmpty()) {
            d = store.deviceLabelled(l.id, label);
        }
        if (existing && d == null) {
            throw new BackendServer.Fail("107", "no device with this name");
        }
        if (!existing && d != null && d.mapped) {
            throw new BackendServer.Fail("108", "device name already in use");
        }
        if (d == null) {
            d = store.createDevice(l, u, label);
        }
        String uniqueId = r.need("deviceUniqueId", "deviceId");
        for (Store.Device x : store.devices.values()) {
            if (x != d && x.uniqueId.equals(uniqueId)) {
                x.uniqueId = "";
                x.mapped = false;
            }
        }
        d.subUserId = u.id;
        d.uniqueId = uniqueId;
        d.mappingId = UUID.randomUUID().toString();
        d.installedOn = Store.fmt(System.currentTimeMillis());
        d.model = r.get("deviceModel");
        d.platform = r.get("platform").equalsIgnoreCase("iphone") ? "IPhone" : "Android";
        d.os = r.get("operatingSystem").isEmpty() ? d.platform : r.get("operatingSystem");
        d.build = r.get("build", "buildVersion");
        d.mapped = true;
        d.configState = 1;
        JSONArray features = new JSONArray();
        for (String[] f : FEATURES) {
            features.put(Store.obj("code", f[0], "title", f[1], "isVisible", true));
        }
        return Store.obj("code", "100", "ErrorCode", "100", "mappingId", d.mappingId, "deviceId", String.valueOf(d.id),
                "licenseId", String.valueOf(l.id), "subUserId", String.valueOf(u.id), "features", features);
    }
}
