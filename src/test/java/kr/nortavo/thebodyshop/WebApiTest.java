/*
 * Exercises the web API layer against small servers started inside each test. The first test
 * checks that a request carries a header added on the client, cookies from the WebView's
 * CookieManager, and the platform and format query defaults. It also checks that a Set-Cookie
 * answer lands back in the CookieManager. The init result arrives over the Otto bus, so the test
 * registers itself and waits for onInit. The other two tests check that device registration
 * survives dropped connections and that a port refusing every connection gives the callback false.
 */
package kr.nortavo.thebodyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kr.nortavo.thebodyshop.api.WebApiAccessHelper;
import kr.nortavo.thebodyshop.api.WebApiClient;
import kr.nortavo.thebodyshop.api.model.AppInitModel;
import kr.nortavo.thebodyshop.eventbus.BusGarage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.squareup.otto.Subscribe;

/** The web API layer. */
@RunWith(RobolectricTestRunner.class)
public class WebApiTest extends AppTestBase {
    /**
     * Stays null until onInit receives the posted AppInitModel; the first test waits on it.
     */
    private AppInitModel init;

    @Subscribe
    public void onInit(AppInitModel model) {
        init = model;
    }

    @Test
    public void requestsCarryHeadersCookiesAndDefaultsAndShareCookiesWithTheWebView() throws Exception {
        // One-element arrays hold what the handler sees, since a lambda can only capture
        // effectively final locals.
        Headers[] seen = new Headers[1];
        String[] query = new String[1];
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            seen[0] = exchange.getRequestHeaders();
            query[0] = exchange.getRequestURI().getQuery();
            // The answer sets a session cookie that is expected back in the WebView's
            // CookieManager, and a body with isLogin true.
            exchange.getResponseHeaders().add("Set-Cookie", "session=s1; Path=/");
            byte[] body = "{\"isLogin\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        try {
            String base = "http://127.0.0.1:" + http.getAddress().getPort();
            pointAppAt("127.0.0.1:" + http.getAddress().getPort());
            CookieManager.getInstance().setCookie(base, "isApp=Y");
            // An entry without a name, which OkHttp cannot read, is passed over.
            CookieManager.getInstance().setCookie(base, "nameless");
            WebApiClient.getInstance().addHeader("X-App", "thebodyshop");
            BusGarage.getBus().register(this);

            WebApiAccessHelper.requestAppInitApi();
            waitFor(() -> init != null);

            assertTrue(init.isSuccess() && init.isLogin());
            assertEquals("thebodyshop", seen[0].getFirst("X-App"));
            assertTrue(seen[0].getFirst("Cookie").contains("isApp=Y"));
            assertTrue(query[0].contains("platform=Android") && query[0].contains("_format=json"));
            assertTrue(CookieManager.getInstance().getCookie(base).contains("session=s1"));
        } finally {
            // Stopping in finally frees the port and the server's thread even when an assertion
            // fails.
            http.stop(0);
        }
    }

    @Test
    public void failedCallsAreRetriedBeforeTheFinalAnswer() throws Exception {
        AtomicInteger connections = new AtomicInteger();
        try (ServerSocket socket = new ServerSocket(0)) {
            Thread serving = new Thread(() -> {
                try {
                    // Loops until accept throws, which happens when the enclosing
                    // try-with-resources closes the server socket; the catch swallows that.
                    while (true) {
                        // Closing an accepted socket without writing drops the connection, which
                        // the client sees as a failed call.
                        try (Socket client = socket.accept()) {
                            // The first two connections are dropped; the third is answered.
                            if (connections.incrementAndGet() > 2) {
                                InputStream in = client.getInputStream();
                                // One read takes in the small request; Content-Length 0 with
                                // Connection: close makes a complete empty answer.
                                in.read(new byte[8192]);
                                OutputStream out = client.getOutputStream();
                                out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                                out.flush();
                            }
                        }
                    }
                } catch (Exception closed) {
                }
            });
            serving.start();
            pointAppAt("127.0.0.1:" + socket.getLocalPort());
            Boolean[] registered = new Boolean[1];

            WebApiAccessHelper.requestRegistDevice(new HashMap<>(), result -> registered[0] = result);
            waitFor(() -> registered[0] != null);
            assertTrue(registered[0]);
            // At least three connections: the two dropped ones and the answered one.
            assertTrue(connections.get() >= 3);
        }
    }

    @Test
    public void aCallThatKeepsFailingEndsInTheFailureBranch() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        pointAppAt("127.0.0.1:" + closedPort);
        Boolean[] failed = new Boolean[1];
        // Every attempt on the closed port is refused, so the callback is expected to get false.
        WebApiAccessHelper.requestRegistDevice(new HashMap<>(), result -> failed[0] = result);
        waitFor(() -> failed[0] != null);
        assertEquals(Boolean.FALSE, failed[0]);
    }
}
