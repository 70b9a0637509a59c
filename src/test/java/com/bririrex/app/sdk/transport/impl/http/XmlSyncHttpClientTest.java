/*
 * Starts a local HTTP server whose reply depends only on the query string, then checks how
 * XmlSyncHttpClient turns each XML body or HTTP status into a RspMsg fault number and data string.
 * setUp binds a fresh port before each test and builds the base URL that the test appends a query
 * value to, and tearDown stops the server.
 */
package com.bririrex.app.sdk.transport.impl.http;

import static org.junit.Assert.assertEquals;

import com.bririrex.app.sdk.transport.model.RspMsg;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The XML dialect's rule: Cmd 3012 carries its Status as data, any other Cmd its Status as fault. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XmlSyncHttpClientTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String q = ex.getRequestURI().getQuery();
            // Every request is built from base, so it always carries a query and q is never null.
            // "a=3012" gets a Status text, "a=7" gets Status -22, and anything else, 8 or 404,
            // gets a body with no Status.
            String body = q.equals("a=3012") ? "<Function><Cmd>3012</Cmd><Status>recording</Status></Function>"
                    : q.equals("a=7") ? "<Function><Cmd>7</Cmd><Status>-22</Status></Function>"
                    : "<Function><Cmd>8</Cmd></Function>";
            byte[] out = body.getBytes("UTF-8");
            // The 404 case still sends the Cmd 8 body, so its expected fault can come only from
            // the status code.
            ex.sendResponseHeaders(q.equals("a=404") ? 404 : 200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        // The handler ignores the "/x" path, so only the value after "a=" selects the reply.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/x?a=";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void cmdAndStatusDecideTheAnswer() {
        XmlSyncHttpClient client = new XmlSyncHttpClient();

        RspMsg status = client.get(base + "3012", null);
        assertEquals(0, status.faultNo);
        assertEquals("recording", status.dataStr);

        // With Cmd 7 the Status -22 becomes the fault number. With Cmd 8 and no Status, the fault
        // is 0.
        assertEquals(-22, client.get(base + "7", null).faultNo);
        assertEquals(0, client.get(base + "8", null).faultNo);
        assertEquals(4114, client.get(base + "404", null).faultNo);
    }
}
