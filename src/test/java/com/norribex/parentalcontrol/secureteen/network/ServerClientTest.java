/*
 * Runs a local HttpServer on a free port that echoes each request, and points ServerClient at it
 * through the server.url system property. The tests then check how GET, form POST and JSON POST
 * requests are built, and that failures give null. start() runs before each test so the property
 * is always set, and stop() shuts the server and clears the property so that later tests see no
 * stale address.
 */
package com.norribex.parentalcontrol.secureteen.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/** Each reply echoes the request: method, path with query, content type and body. */
@RunWith(RobolectricTestRunner.class)
public class ServerClientTest {

    private HttpServer server;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port; the real port is read back after start() to
        // build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> echo = new HashMap<>();
            echo.put("method", exchange.getRequestMethod());
            echo.put("uri", exchange.getRequestURI().toString());
            echo.put("type", exchange.getRequestHeaders().getFirst("Content-Type"));
            echo.put("body", new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            // The path /broken answers "<html>", which is not JSON, to drive the parse-failure
            // case; every other path gets the echo as a JSON object.
            String reply = exchange.getRequestURI().getPath().equals("/broken") ? "<html>" : new JSONObject(echo).toString();
            byte[] bytes = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The base ends with a slash and the tested paths start with one; the GET test's expected
        // URI shows that the client joins them with a single slash.
        System.setProperty("server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stop() {
        // The field is null when failuresGiveNull has already stopped the server, so the server is
        // not stopped a second time.
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty("server.url");
    }

    @Test
    public void getResolvesRelativeUrlAgainstServerBase() throws Exception {
        JSONObject reply = ServerClient.getJson(null, "/secure/logs/get?&deviceId=7");
        assertEquals("GET", reply.getString("method"));
        assertEquals("/secure/logs/get?&deviceId=7", reply.getString("uri"));
    }

    @Test
    public void keyValuePostIsAnEncodedForm() throws Exception {
        JSONObject reply = ServerClient.post(null, "/secure/validate/usr/pwd", "userName", "a+b@mail.example", "password", "p w");
        assertEquals("POST", reply.getString("method"));
        assertEquals("application/x-www-form-urlencoded; charset=utf-8", reply.getString("type"));
        // Form encoding is shown here: '+' becomes %2B, '@' becomes %40 and a space becomes '+',
        // and the pairs are joined by '&' in argument order.
        assertEquals("userName=a%2Bb%40mail.example&password=p+w", reply.getString("body"));
    }

    @Test
    public void jsonBodyIsPostedAsJson() throws Exception {
        JSONObject reply = ServerClient.postRequest(null, "/secure/add/device/new?userName=ann", "{\"licenseId\":\"5\"}");
        assertEquals("application/json; charset=utf-8", reply.getString("type"));
        assertEquals("{\"licenseId\":\"5\"}", reply.getString("body"));
        // request posts its third argument as it is, so the body arrives unchanged, including the
        // leading '&'.
        assertEquals("&oldPassword=x", ServerClient.request(null, "/secure/user/change/password", "&oldPassword=x").getString("body"));
    }

    @Test
    public void failuresGiveNull() {
        assertNull(ServerClient.getJson(null, "/broken"));
        // Stopping the server makes the next call fail to connect, and that must also give null
        // rather than throw. Nulling the field tells stop() to skip the server.
        server.stop(0);
        server = null;
        assertNull(ServerClient.sendGetRequest(null, "/secure/logs/get"));
    }
}
