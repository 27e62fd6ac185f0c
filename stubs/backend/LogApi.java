// Stand-in for the app's backend: reports (logs, notifications) and the child-side feeds
// that fill them (logs, alerts, whitelist, push token). Any logType is stored the same way.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class LogApi {
    static final int PAGE = 25;
    private static final String[] TIME_KEYS = {"timestamp", "startedAt", "receivedAt", "lastUsed"};
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
    /** The reply key of each logType whose entries come grouped by hour; other logTypes give a flat list. */
    private static final Map<String, String> GROUPED = Map.of("CALL", "calls", "LOCATION", "location", "WEBHISTORY", "webHistory");
    private static final Map<String, String> FLAT = Map.of("SMS", "sms", "APPLIST", "apps");

    private final Store store;
    private final BackendServer server;

    LogApi(Store store, BackendServer server) {
        this.store = store;
        this.server = server;
    }

    /** The time an entry stands for: its first time key as epoch (s or ms) or a date text; otherwise now. */
    static long timeOf(JSONObject e, long now) {
        for (String key : TIME_KEYS) {
            String v = e.optString(key).trim();
            if (v.matches("\\d{9,13}")) {
                long n = Long.parseLong(v);
                return n < 100000000000L ? n * 1000 : n;
            }
            for (String f : DATE_FORMATS) {
                try {
                    return new SimpleDateFormat(f, Locale.US).parse(v).getTime();
                } catch (Exception ignored) {
                    // next format
                }
            }
        }
        return now;
    }

    /**
     * GET /secure/logs/get?deviceId&logType&index[&syncNow=Yes][&type=BLOCKED|ALLOWED][&period=]:
     * newest first, PAGE entries from "index" (syncNow=Yes: the child is also asked to sync).
     * CALL "calls", LOCATION "location", WEBHISTORY "webHistory" come as [{tillDate, tillHour, data}];
     * CALL and WEBHISTORY add "summary"; SMS gives "sms" and "threads"; PROCESS gives "apps" (one page, per app,
     * summed over "period": "" all, "today", or N days); any other logType gives "entries".
     */
    JSONObject get(Req r) throws Exception {
        Store.Device d = store.device(r);
        String logType = r.need("logType").toUpperCase(Locale.US);
        boolean sync = r.get("syncNow").equalsIgnoreCase("yes");
        d.syncRequested |= sync;
        List<Store.Entry> all = store.logs(d, logType);
        JSONObject reply = BackendServer.ok();
        if (logType.equals("PROCESS")) {
            return Store.put(reply, "apps", usage(all, r.get("period")));
        }
        String type = r.get("type");
        List<Store.Entry> list = new ArrayList<>();
        int in = 0;
        int blocked = 0;
        for (Store.Entry e : all) {
            blocked += e.data.optString("status").equalsIgnoreCase("BLOCKED") ? 1 : 0;
            in += e.data.optString("direction").toLowerCase(Locale.US).startsWith("out") ? 0 : 1;
            if (type.isEmpty() || e.data.optString("status", "ALLOWED").equalsIgnoreCase(type)) {
                list.add(e);
            }
        }
        list.sort((a, b) -> Long.compare(b.t, a.t));
        int from = Math.min(Math.max(0, r.intOf("index", 0)), list.size());
        List<Store.Entry> page = list.subList(from, Math.min(from + PAGE, list.size()));
        JSONArray out = new JSONArray();
        JSONObject group = null;
        for (Store.Entry e : page) {
            if (!GROUPED.containsKey(logType)) {
                out.put(e.data);
                continue;
            }
            String when = Store.fmt(e.t);
            int hour = Integer.parseInt(when.substring(11, 13));
            if (group == null || !group.getString("tillDate").equals(when.substring(0, 10)) || group.getInt("tillHour") != hour) {
                group = Store.obj("tillDate", when.substring(0, 10), "tillHour", hour, "data", new JSONArray());
                out.put(group);
            }
            group.getJSONArray("data").put(e.data);
        }
        Store.put(reply, GROUPED.getOrDefault(logType, FLAT.getOrDefault(logType, "entries")), out);
        if (logType.equals("CALL")) {
            Store.put(reply, "summary", Store.obj("incoming", String.valueOf(in), "outgoing", String.valueOf(all.size() - in)));
        } else if (logType.equals("WEBHISTORY")) {
            Store.put(reply, "summary", Store.obj("allowedUrl", String.valueOf(all.size() - blocked), "blockedUrl", String.valueOf(blocked)));
        } else if (logType.equals("SMS")) {
            Store.put(reply, "threads", threads(all));
        }
        return reply;
    }

    /** One row per app over the period: numeric usageTime and launchCount summed, the rest from its last upload. */
    private static JSONArray usage(List<Store.Entry> all, String period) throws Exception {
        long now = System.currentTimeMillis();
        int days = Store.toInt(period, 0);
        long since = period.equalsIgnoreCase("today") ? timeOf(Store.obj("timestamp", Store.fmt(now).substring(0, 10)), 0)
                : days > 0 ? now - days * 86400000L : 0;
        Map<String, JSONObject> apps = new LinkedHashMap<>();
        for (Store.Entry e : all) {
            if (e.t < since) {
                continue;
            }
            String id = e.data.optString("appIdentifier", e.data.optString("appName"));
            JSONObject row = Store.parse(e.data.toString());
            JSONObject old = apps.get(id);
            for (String k : new String[]{"usageTime", "launchCount"}) {
                if (old != null && old.optString(k).matches("\\d+") && row.optString(k).matches("\\d+")) {
                    row.put(k, String.valueOf(Long.parseLong(old.getString(k)) + Long.parseLong(row.getString(k))));
                }
            }
            apps.put(id, row);
        }
        return new JSONArray(apps.values());
    }

    /** SMS conversations: one per phone number, with the count and the newest message. */
    private static JSONArray threads(List<Store.Entry> all) throws Exception {
        Map<String, JSONObject> byNumber = new LinkedHashMap<>();
        for (Store.Entry e : all) {
            String number = e.data.optString("phoneNumber");
            JSONObject t = byNumber.get(number);
            if (t == null) {
                t = Store.obj("phoneNumber", number, "count", 0, "time", 0L);
                byNumber.put(number, t);
            }
            t.put("count", t.getInt("count") + 1);
            if (e.t >= t.getLong("time")) {
                t.put("time", e.t).put("name", e.data.optString("name")).put("lastMessage", e.data.optString("body"));
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject t : byNumber.values()) {
            t.remove("time");
            out.put(t);
        }
        return out;
    }

    /**
     * POST /secure/logs/add {deviceId|deviceUniqueId|mappingId, logType, entries:[...]}: appends the entries
     * (APPLIST replaces the app inventory). 100 + "syncRequested" (a parent's syncNow), which is then cleared.
     */
    JSONObject add(Req r) {
        Store.Device d = store.device(r);
        String logType = r.need("logType").toUpperCase(Locale.US);
        JSONArray entries = r.json.optJSONArray("entries");
        if (entries == null) {
            throw new BackendServer.Fail("104", "entries missing");
        }
        List<Store.Entry> list = store.logs(d, logType);
        if (logType.equals("APPLIST")) {
            list.clear();
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject data = entries.optJSONObject(i);
            if (data == null) {
                continue;
            }
            Store.Entry e = new Store.Entry();
            e.t = timeOf(data, now);
            e.data = data.has("timestamp") ? data : Store.put(data, "timestamp", Store.fmt(e.t));
            list.add(e);
        }
        JSONObject reply = Store.put(BackendServer.ok(), "syncRequested", d.syncRequested);
        d.syncRequested = false;
        return reply;
    }

    /** GET /secure/device/notifications?deviceId: newest first, each then marked read. */
    JSONObject notifications(Req r) {
        Store.Device d = store.device(r);
        JSONArray out = new JSONArray();
        for (Store.Note n : store.notes(d)) {
            out.put(store.noteJson(n, server.getBaseUrl()));
            n.read = true;
        }
        return Store.put(BackendServer.ok(), "notifications", out);
    }

    /** POST /secure/device/alert (deviceUniqueId, appName, packageName, message): a parent notification. */
    JSONObject alert(Req r) {
        Store.Device d = store.device(r);
        String app = r.get("appName", "packageName");
        String message = r.get("message");
        store.addNote(d, "ALERT", app.isEmpty() ? "Alert" : app, message.isEmpty() ? "Alert from " + d.label : message);
        return BackendServer.ok();
    }

    /** POST /secure/device/whitelist (deviceUniqueId, url): added to the device's allow list, and a notification. */
    JSONObject whitelist(Req r) {
        Store.Device d = store.device(r);
        String url = r.need("url");
        if (!d.whitelist.contains(url)) {
            d.whitelist.add(url);
        }
        store.addNote(d, "WHITELIST", "Website allowed", url + " was allowed on " + d.label);
        return BackendServer.ok();
    }

    /** POST /secure/device/push/register (deviceUniqueId, token). */
    JSONObject pushRegister(Req r) {
        Store.Device d = store.device(r);
        d.pushToken = r.need("token");
        return BackendServer.ok();
    }
}
