// Stand-in for the app's backend: a small in-memory HTTP server that answers the requests the app
// sends. It runs on 127.0.0.1 on a free port, for tests and
// the README start command only.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every reply is HTTP 200, application/json, and carries "code" and "ErrorCode" (the same string):
 * 100 ok, 101 wrong password, 102 account exists, 103 account not found, 104 missing or bad
 * parameter (also an unknown path), 105 licence not found or not owned, 106 no devices left,
 * 107 device or sub-user not found, 108 name already in use, 420 receipt already recorded,
 * 500 internal. 402 (licence expired) is never answered: every licence is listed as EXPIRED and
 * the app's own checks act on that.
 */
public class BackendServer {

    interface Api {
        JSONObject handle(Req r) throws Exception;
    }

    /** A failure with the code the reply carries. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final Map<String, Api> routes = new LinkedHashMap<>();
    final Store store = new Store();

    private BackendServer(HttpServer http) {
        this.http = http;
        AccountApi accounts = new AccountApi(store);
        DeviceApi devices = new DeviceApi(store);
        SettingsApi settings = new SettingsApi(store);
        LogApi logs = new LogApi(store, this);
        routes.put("/validate/user", accounts::validateUser);
        routes.put("/secure/user/signup", accounts::signUp);
        routes.put("/secure/user/signin", accounts::signIn);
        routes.put("/secure/usr/sendPassword.do", accounts::sendPassword);
        routes.put("/secure/user/change/password", accounts::changePassword);
        routes.put("/secure/validate/usr/pwd", accounts::checkPassword);
        routes.put("/info/get/new", accounts::info);
        routes.put("/device/remap.do", accounts::remap);
        routes.put("/app/ord/receipt/update.do", accounts::receipt);
        routes.put("/secure/subuser/create", devices::createSubUser);
        routes.put("/secure/subuser/*/update.do", devices::updateSubUser);
        routes.put("/secure/add/device/new", devices::addDevice);
        routes.put("/secure/device/available", devices::available);
        routes.put("/secure/map/device/new", r -> devices.map(r, false));
        routes.put("/secure/map/device/existing", r -> devices.map(r, true));
        routes.put("/secure/settings/get", settings::get);
        routes.put("/secure/settings/status/get", settings::get);
        routes.put("/secure/settings/save", settings::save);
        routes.put("/secure/settings/get.do", settings::childGet);
        routes.put("/secure/logs/get", logs::get);
        routes.put("/secure/logs/add", logs::add);
        routes.put("/secure/device/notifications", logs::notifications);
        routes.put("/secure/device/alert", logs::alert);
        routes.put("/secure/device/whitelist", logs::whitelist);
        routes.put("/secure/device/push/register", logs::pushRegister);
        http.createContext("/", this::serve);
    }

    /** Starts a server on 127.0.0.1 on a free port. */
    public static BackendServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            BackendServer server = new BackendServer(http);
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    /** "http://127.0.0.1:port", no trailing slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String target = ex.getRequestURI().toString();
            int q = target.indexOf('?');
            String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Req r = new Req(path, q < 0 ? null : target.substring(q + 1), new String(body, StandardCharsets.UTF_8));
            if (path.equals("/notification")) {
                type = "text/html; charset=utf-8";
                out = noticePage(r).getBytes(StandardCharsets.UTF_8);
            } else {
                out = answer(r).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Throwable t) {
            out = Store.put(reply("500"), "message", String.valueOf(t)).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(Req r) throws Exception {
        Api api = routes.get(r.path.replaceFirst("^/secure/subuser/[^/]+/update\\.do$", "/secure/subuser/*/update.do"));
        if (api == null) {
            return Store.put(reply("104"), "message", "unknown path " + r.path);
        }
        synchronized (store) {
            try {
                return api.handle(r);
            } catch (Fail f) {
                return Store.put(reply(f.code), "message", f.getMessage());
            }
        }
    }

    /** The page a notification's notiUrl opens (the app appends "&ln="). */
    private String noticePage(Req r) {
        String text = "Notification not found";
        synchronized (store) {
            for (Store.Note n : store.notes) {
                text = n.id == r.intOf("id", -1) ? "<h3>" + esc(n.title) + "</h3><p>" + esc(n.message) + "</p>" : text;
            }
        }
        return "<html><body>" + text + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static JSONObject reply(String code) {
        return Store.obj("code", code, "ErrorCode", code);
    }

    static JSONObject ok() {
        return reply("100");
    }

    // ---- read access for tests (state is changed only through requests) ----

    /** The password mails sent by /secure/usr/sendPassword.do, oldest first: {to, subject, body, password}. */
    public List<JSONObject> getOutbox() {
        synchronized (store) {
            return copy(store.outbox);
        }
    }

    /** The receipts recorded by /app/ord/receipt/update.do, oldest first, with the keys that were sent plus months and planType. */
    public List<JSONObject> getReceipts() {
        synchronized (store) {
            return copy(store.receipts);
        }
    }

    /** What /info/get/new answers for this account ({"code","ErrorCode","licenses":[...]}), or null for an unknown account. */
    public JSONObject getAccount(String email) {
        synchronized (store) {
            Store.Account a = store.accounts.get(Store.norm(email));
            return a == null ? null : store.licencesReply(a);
        }
    }

    /**
     * A device (by deviceId, deviceUniqueId or mappingId) as the dashboard lists it, plus deviceUniqueId,
     * syncRequested, pushToken and whitelist; null if there is none.
     */
    public JSONObject getDevice(String device) {
        synchronized (store) {
            Store.Device d = store.findDevice(device);
            if (d == null) {
                return null;
            }
            JSONObject o = store.deviceJson(d);
            Store.put(o, "deviceUniqueId", d.uniqueId);
            Store.put(o, "syncRequested", d.syncRequested);
            Store.put(o, "pushToken", d.pushToken);
            return Store.put(o, "whitelist", new JSONArray(d.whitelist));
        }
    }

    /** The stored settings of a device and type as /secure/settings/get answers them (without "code"), or null for an unknown device. */
    public JSONObject getSettings(String device, String settingType) {
        synchronized (store) {
            Store.Device d = store.findDevice(device);
            return d == null ? null : store.settingsOf(d, settingType);
        }
    }

    /** The log entries uploaded for a device and logType, in upload order. */
    public List<JSONObject> getLogs(String device, String logType) {
        List<JSONObject> out = new ArrayList<>();
        synchronized (store) {
            Store.Device d = store.findDevice(device);
            for (Store.Entry e : d == null ? new ArrayList<Store.Entry>() : store.logs(d, logType)) {
                out.add(e.data);
            }
            return copy(out);
        }
    }

    /** The notifications of a device, newest first, without marking them read. */
    public List<JSONObject> getNotifications(String device) {
        List<JSONObject> out = new ArrayList<>();
        synchronized (store) {
            Store.Device d = store.findDevice(device);
            for (Store.Note n : d == null ? new ArrayList<Store.Note>() : store.notes(d)) {
                out.add(store.noteJson(n, getBaseUrl()));
            }
            return out;
        }
    }

    private static List<JSONObject> copy(List<JSONObject> list) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : list) {
            out.add(Store.parse(o.toString()));
        }
        return out;
    }
}
