// Stand-in for the app's backend: one request's parameters, merged from the query string, a form
// body and the top level of a JSON body.
package backend;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Empty pairs ("?&a=b") are skipped; for a name sent twice the first non-empty value wins, query
 * before body. A JSON body (one that starts with '{', also when URL-encoded) is kept whole in
 * {@link #json}; its top-level values also become parameters (objects and arrays as JSON text).
 */
class Req {
    final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    final JSONObject json;

    Req(String path, String rawQuery, String body) {
        this.path = path;
        addPairs(rawQuery);
        String text = body.trim();
        if (text.startsWith("%7B") || text.startsWith("%7b")) {
            text = decode(text);
        }
        JSONObject parsed = text.startsWith("{") ? Store.parse(text) : null;
        if (parsed == null && !text.startsWith("{") && !text.startsWith("[")) {
            addPairs(text);
        }
        json = parsed == null ? new JSONObject() : parsed;
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            Object v = json.opt(key);
            add(key, v == null || v == JSONObject.NULL ? "" : v.toString());
        }
    }

    private void addPairs(String s) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq)).trim();
            if (!key.isEmpty()) {
                add(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private void add(String key, String value) {
        String old = params.get(key);
        if (old == null || old.isEmpty()) {
            params.put(key, value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The first non-empty value among the names, or "". */
    String get(String... names) {
        for (String n : names) {
            String v = params.get(n);
            if (v != null && !v.trim().isEmpty()) {
                return v.trim();
            }
        }
        return "";
    }

    /** Like get, but a missing value fails with 104. */
    String need(String... names) {
        String v = get(names);
        if (v.isEmpty()) {
            throw new BackendServer.Fail("104", "missing parameter " + names[0]);
        }
        return v;
    }

    int intOf(String name, int def) {
        return Store.toInt(get(name), def);
    }
}
