// Stand-in for the app's backend: the in-memory state of the stand-in server and the JSON shapes
// the app reads (Pojo_Classes.device_list License, Device, User).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/** All state; callers hold the lock on this object. */
class Store {

    static class Account {
        String email, password;
    }

    /** Its status is always EXPIRED and its type BASIC: nothing here makes a licence look paid. */
    static class Licence {
        int id, maxDevices = 5;
        String key, label, owner, expirationDate;
    }

    static class SubUser {
        int id, licenceId, dob;
        String name, email, gender, key;
        boolean admin;
    }

    static class Device {
        int id, licenceId, subUserId, configState;
        String label, key, code, mappingId = "", uniqueId = "", model = "", platform = "Android", os = "Android";
        String installedOn = "", build = "", pushToken = "";
        boolean mapped, syncRequested;
        final List<String> whitelist = new ArrayList<>();
    }

    static class Setting {
        JSONObject json;
        int version, applied;
    }

    /** One uploaded log entry and the time it stands for. */
    static class Entry {
        long t;
        JSONObject data;
    }

    static class Note {
        int id, deviceId;
        long t;
        String title, message, type;
        boolean read;
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<Integer, Licence> licences = new LinkedHashMap<>();
    final Map<Integer, SubUser> users = new LinkedHashMap<>();
    final Map<Integer, Device> devices = new LinkedHashMap<>();
    final Map<String, Setting> settings = new LinkedHashMap<>();
    final Map<String, List<Entry>> logs = new LinkedHashMap<>();
    final List<Note> notes = new ArrayList<>();
    final List<JSONObject> receipts = new ArrayList<>();
    final List<JSONObject> outbox = new ArrayList<>();
    final Random random = new Random();
    int nextLicence = 1001, nextUser = 2001, nextDevice = 5001, nextNote = 1;

    // ---- JSON helpers (org.json's exception is checked on Android) ----

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The text as a JSON object, or null if it is not one. */
    static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    static String fmt(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t));
    }

    /** E-mail as stored: trimmed, lower case, a '+' that was decoded to a space put back. */
    static String norm(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.US).replace(' ', '+');
    }

    static String newKey() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase(Locale.US);
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    // ---- lookups (a miss throws the code the reply carries) ----

    Account account(String email) {
        Account a = accounts.get(norm(email));
        if (a == null) {
            throw new BackendServer.Fail("103", "account not found");
        }
        return a;
    }

    /** A licence by id or key; if owner is given it must be the owner's. */
    Licence licence(String idOrKey, Account owner) {
        Licence found = licences.get(toInt(idOrKey, -1));
        for (Licence l : licences.values()) {
            if (found == null && l.key.equalsIgnoreCase(idOrKey.trim())) {
                found = l;
            }
        }
        if (found == null || (owner != null && !found.owner.equals(owner.email))) {
            throw new BackendServer.Fail("105", "licence not found");
        }
        return found;
    }

    Licence createLicence(Account a) {
        Licence l = new Licence();
        l.id = nextLicence++;
        l.key = newKey();
        l.owner = a.email;
        l.label = "Family licence";
        l.expirationDate = fmt(System.currentTimeMillis()).substring(0, 10);
        licences.put(l.id, l);
        return l;
    }

    SubUser user(String id) {
        SubUser u = users.get(toInt(id, -1));
        for (SubUser x : users.values()) {
            if (u == null && x.key.equals(id.trim())) {
                u = x;
            }
        }
        if (u == null) {
            throw new BackendServer.Fail("107", "sub-user not found");
        }
        return u;
    }

    SubUser userNamed(int licenceId, String name) {
        for (SubUser u : users.values()) {
            if (u.licenceId == licenceId && u.name.equalsIgnoreCase(name.trim())) {
                return u;
            }
        }
        return null;
    }

    SubUser createUser(Licence l, String name, String email, String dob, String gender, boolean admin) {
        if (name.trim().isEmpty()) {
            throw new BackendServer.Fail("104", "userName missing");
        }
        if (userNamed(l.id, name) != null) {
            throw new BackendServer.Fail("108", "name already in use");
        }
        SubUser u = new SubUser();
        u.id = nextUser++;
        u.licenceId = l.id;
        u.name = name.trim();
        u.email = email;
        u.dob = toInt(dob, 0);
        u.gender = gender.toLowerCase(Locale.US);
        u.key = UUID.randomUUID().toString();
        u.admin = admin;
        users.put(u.id, u);
        return u;
    }

    List<Device> devicesOf(int licenceId) {
        List<Device> out = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.licenceId == licenceId) {
                out.add(d);
            }
        }
        return out;
    }

    Device deviceLabelled(int licenceId, String label) {
        for (Device d : devicesOf(licenceId)) {
            if (d.label.equalsIgnoreCase(label.trim())) {
                return d;
            }
        }
        return null;
    }

    Device createDevice(Licence l, SubUser u, String label) {
        if (remainingDevices(l) <= 0) {
            throw new BackendServer.Fail("106", "no devices left on the licence");
        }
        if (label.trim().isEmpty()) {
            label = "Device " + (devicesOf(l.id).size() + 1);
        }
        if (deviceLabelled(l.id, label) != null) {
            throw new BackendServer.Fail("108", "device name already in use");
        }
        Device d = new Device();
        d.id = nextDevice++;
        d.licenceId = l.id;
        d.subUserId = u.id;
        d.label = label.trim();
        d.key = newKey();
        d.code = String.valueOf(100000 + random.nextInt(900000));
        devices.put(d.id, d);
        return d;
    }

    int remainingDevices(Licence l) {
        return Math.max(0, l.maxDevices - devicesOf(l.id).size());
    }

    /** A device by numeric deviceId, deviceUniqueId or mappingId; null if none. */
    Device findDevice(String ref) {
        if (ref == null || ref.trim().isEmpty()) {
            return null;
        }
        Device d = devices.get(toInt(ref, -1));
        for (Device x : devices.values()) {
            if (d == null && (ref.equals(x.uniqueId) || ref.equals(x.mappingId))) {
                d = x;
            }
        }
        return d;
    }

    /** The device a request names by deviceId, deviceUniqueId, mappingId or subUserId. */
    Device device(Req r) {
        for (String name : new String[]{"deviceId", "deviceUniqueId", "deviceUniqueID", "mappingId"}) {
            Device d = findDevice(r.get(name));
            if (d != null) {
                return d;
            }
        }
        int sub = toInt(r.get("subUserId"), -1);
        for (Device d : devices.values()) {
            if (d.subUserId == sub) {
                return d;
            }
        }
        throw new BackendServer.Fail("107", "device not found");
    }

    List<Entry> logs(Device d, String logType) {
        return logs.computeIfAbsent(d.id + "/" + logType.toUpperCase(Locale.US), k -> new ArrayList<>());
    }

    Setting setting(Device d, String type) {
        return settings.get(d.id + "/" + type.toUpperCase(Locale.US));
    }

    /** Saved settings of one type (or its default) with "settingsApplied": "1" unless a save is pending. */
    JSONObject settingsOf(Device d, String type) {
        type = type.toUpperCase(Locale.US);
        Setting s = setting(d, type);
        JSONObject out = s == null ? SettingsApi.defaults(type) : parse(s.json.toString());
        if (type.equals("PARENTAL_PROCESSES")) {
            SettingsApi.addInventory(out, logs(d, "APPLIST"));
        }
        return put(out, "settingsApplied", s == null || s.applied >= s.version ? "1" : "0");
    }

    List<Note> notes(Device d) {
        List<Note> out = new ArrayList<>();
        for (Note n : notes) {
            if (n.deviceId == d.id) {
                out.add(0, n);
            }
        }
        return out;
    }

    void addNote(Device d, String type, String title, String message) {
        Note n = new Note();
        n.id = nextNote++;
        n.deviceId = d.id;
        n.t = System.currentTimeMillis();
        n.type = type;
        n.title = title;
        n.message = message;
        notes.add(n);
    }

    // ---- JSON shapes the app reads ----

    JSONObject noteJson(Note n, String baseUrl) {
        return obj("id", String.valueOf(n.id), "title", n.title, "message", n.message, "type", n.type,
                "timestamp", fmt(n.t), "isRead", n.read, "notiUrl", baseUrl + "/notification?id=" + n.id);
    }

    JSONObject userJson(SubUser u) {
        JSONArray devs = new JSONArray();
        for (Device d : devices.values()) {
            if (d.subUserId == u.id) {
                devs.put(d.label);
            }
        }
        return obj("userName", u.name, "subUserId", u.id, "userKey", u.key, "dob", u.dob, "gender", u.gender,
                "email", u.email, "licenseId", u.licenceId, "isAdmin", u.admin, "devices", devs);
    }

    JSONObject deviceJson(Device d) {
        int unread = 0;
        for (Note n : notes) {
            unread += n.deviceId == d.id && !n.read ? 1 : 0;
        }
        SubUser u = users.get(d.subUserId);
        JSONArray names = new JSONArray();
        if (u != null) {
            names.put(u.name);
        }
        return obj("deviceId", d.id, "deviceKey", d.key, "deviceLabel", d.label, "deviceModel", d.model,
                "enrollmentStatus", d.mapped ? "ENROLLED" : "PENDING", "installedOn", d.installedOn,
                "isControlling", d.mapped, "isMonitoring", d.mapped, "licenseId", d.licenceId, "mappingId", d.mappingId,
                "notifications", unread, "operatingSystem", d.os, "platform", d.platform, "registrationCode", d.code,
                "subUserId", d.subUserId, "webApp", d.mapped ? "yes" : "false", "users", names,
                "buildVersion", d.build, "childDeviceConfigState", d.configState);
    }

    JSONObject licenceJson(Licence l) {
        JSONArray devs = new JSONArray();
        for (Device d : devicesOf(l.id)) {
            devs.put(deviceJson(d));
        }
        JSONArray subs = new JSONArray();
        for (SubUser u : users.values()) {
            if (u.licenceId == l.id) {
                subs.put(userJson(u));
            }
        }
        return obj("licenseId", l.id, "licenseKey", l.key, "licenseLabel", l.label, "licenseType", "BASIC",
                "status", "EXPIRED", "expirationDate", l.expirationDate, "remainingDays", 0,
                "remainingDevices", remainingDevices(l), "devices", devs, "users", subs, "routers", new JSONArray());
    }

    /** C100 plus every licence of the account (sign-in, sign-up and dashboard replies). */
    JSONObject licencesReply(Account a) {
        JSONArray list = new JSONArray();
        for (Licence l : licences.values()) {
            if (l.owner.equals(a.email)) {
                list.put(licenceJson(l));
            }
        }
        return put(BackendServer.ok(), "licenses", list);
    }
}
