/*
 * Every public overload ends in send, which resolves the URL, chooses GET or POST by whether a
 * body is present, and parses the reply. Key/value arguments are first turned into an encoded form
 * string, by form or by the Map overload. The class holds no state between calls.
 */
package com.norribex.parentalcontrol.secureteen.network;

import android.content.Context;

import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP requests to the server, made on the caller's (worker) thread. Every method returns the
 * reply parsed as a JSON object, or null on any failure; none throws. A URL without a scheme is
 * taken relative to AppConfig.getServerUrl. A single String body is sent as JSON when it starts
 * with '{' or '[', otherwise as an already encoded form; key/value arguments are sent as a form.
 */
public class ServerClient
{
    public static JSONObject getJson(Context ctx, String url) {
        return send(ctx, url, null);
    }

    public static JSONObject sendGetRequest(Context ctx, String url) {
        return getJson(ctx, url);
    }

    public static JSONObject requestJson(Context ctx, String url) {
        return getJson(ctx, url);
    }

    public static JSONObject request(Context ctx, String url) {
        return getJson(ctx, url);
    }

    public static JSONObject request(Context ctx, String url, String body) {
        // A null body still posts, as an empty form, so this overload never issues a GET.
        return send(ctx, url, body == null ? "" : body);
    }

    /**
     * Takes alternating key and value arguments; form describes how an odd count is handled.
     */
    public static JSONObject request(Context ctx, String url, String... keyValues) {
        return send(ctx, url, form(keyValues));
    }

    public static JSONObject sendRequest(Context ctx, String url, String body) {
        return request(ctx, url, body);
    }

    public static JSONObject sendRequest(Context ctx, String url, String... keyValues) {
        return request(ctx, url, keyValues);
    }

    public static JSONObject post(Context ctx, String url, String body) {
        return request(ctx, url, body);
    }

    public static JSONObject post(Context ctx, String url, String... keyValues) {
        return request(ctx, url, keyValues);
    }

    public static JSONObject post(Context ctx, String url, JSONObject json) {
        // A null object leaves the body null, so send issues a GET instead of a POST.
        return send(ctx, url, json == null ? null : json.toString());
    }

    public static JSONObject post(Context ctx, String url, Map<String, ?> params) {
        // A null map throws into the catch and returns null. An empty map posts an empty form
        // body.
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, ?> e : params.entrySet()) {
                // Values pass through String.valueOf, so a null value is sent as the text null.
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            return send(ctx, url, body.toString());
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject postForm(Context ctx, String url, String... keyValues) {
        return request(ctx, url, keyValues);
    }

    public static JSONObject postJson(Context ctx, String url, JSONObject json) {
        return post(ctx, url, json);
    }

    public static JSONObject postRequest(Context ctx, String url, String json) {
        return request(ctx, url, json);
    }

    private static String form(String... keyValues) {
        StringBuilder body = new StringBuilder();
        try {
            // Stops before a key that has no value, so ("a","1","b") gives a=1. URLEncoder writes
            // spaces as '+', so ("n","a b") gives n=a+b.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(URLEncoder.encode(keyValues[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(keyValues[i + 1]), "UTF-8"));
            }
        } catch (Exception ignored) {
        }
        return body.toString();
    }

    /** GET when body is null, otherwise POST of body. */
    private static JSONObject send(Context ctx, String url, String body) {
        HttpURLConnection conn = null;
        try {
            // With a server URL of base, both "api/x" and "/api/x" become base/api/x.
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = AppConfig.getServerUrl(ctx) + (url.startsWith("/") ? "" : "/") + url;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read timeouts are 15 and 30 seconds. A timeout throws and ends as null
            // through the catch.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Accept", "application/json");
            if (body != null) {
                String trimmed = body.trim();
                // The JSON test ignores leading whitespace, but the body is sent untrimmed.
                boolean json = trimmed.startsWith("{") || trimmed.startsWith("[");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", json ? "application/json; charset=utf-8"
                        : "application/x-www-form-urlencoded; charset=utf-8");
                // The body must be written before the response is read, because HttpURLConnection
                // accepts no output once the response has been fetched.
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // For status 400 and above the error stream is read. An error reply with a JSON body
            // is therefore still returned as a JSONObject, and callers can't tell it from success
            // by null alone.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) != -1; ) {
                buf.write(chunk, 0, n);
            }
            in.close();
            String reply = buf.toString("UTF-8").trim();
            // Only a reply starting with '{' is parsed. A top-level array or plain text gives
            // null, and malformed JSON throws into the catch.
            return reply.startsWith("{") ? new JSONObject(reply) : null;
        } catch (Throwable e) {
            DebugLog.log("ServerClient", url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                // The connection is released on every path, early returns included.
                conn.disconnect();
            }
        }
    }
}
