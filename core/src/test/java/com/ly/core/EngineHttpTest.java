/*
 * Runs JSystem.Internal.httpGet and httpPost against an in-process HTTP server on a free loopback
 * port. It checks that the callback fires on the main thread with code 0, the server's status and
 * the echoed request. awaitMainThread enforces the order: the worker must queue the result on the
 * main looper, and the result is recorded only when that looper is idled.
 */
package com.ly.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ly.core.jni.JSystem;
import com.ly.core.utils.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** HTTP through the engine, against a local server; the result comes on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class EngineHttpTest {
    private final List<String> results = new ArrayList<>();
    /**
     * Each result reads "<on main thread> <code> <status> <body>"; a 201 reply is expected to give
     * code 0.
     */
    private final HttpUtil.RequestHttpCallback callback = (code, msg, status, body) ->
            results.add((Looper.myLooper() == Looper.getMainLooper()) + " " + code + " " + status + " " + body);

    @Test
    public void getAndPostAnswerOnTheMainThread() throws Exception {
        TestSdk.start();
        // Port 0 lets the system pick a free port, read back into the URL below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The server echoes method, query, Content-Type and body, so the GET comes back as
            // "GET a=1 null " and the POST as "POST null application/json" plus its JSON.
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
            JSystem.Internal.httpGet(url + "?a=1", 5000, callback);
            awaitMainThread();
            assertEquals("true 0 201 GET a=1 null ", results.get(0));

            JSystem.Internal.httpPost(url, "{\"x\":1}", "application/json", 5000, callback);
            awaitMainThread();
            assertEquals("true 0 201 POST null application/json {\"x\":1}", results.get(1));
        } finally {
            // stop(0) in finally frees the port at once, even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * Waits until work is queued on the main looper and checks that no result was recorded before
     * that looper runs. It then idles the looper and expects at least one new result.
     */
    private void awaitMainThread() throws InterruptedException {
        int before = results.size();
        TestSdk.await(() -> !shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals(before, results.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.size() > before);
    }
}
