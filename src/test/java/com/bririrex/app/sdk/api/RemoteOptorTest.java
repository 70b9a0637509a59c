/*
 * Checks RemoteOptor.synSendCtrlCmd against a JDK HttpServer on a loopback port that plays the
 * camera's cmd.cgi endpoint. Each test points NetworkContast.HTTP_PORT at the server, sends
 * commands, then checks the returned RspMsg and the fields written into the Device. The server
 * records each request's command, Cookie header and body in arrival order. The handler gives a
 * session cookie on log-on, answers base info only when that cookie comes back, and returns a
 * settable answer for the mail poll.
 */
package com.bririrex.app.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Camera commands through RemoteOptor over real HTTP to a loopback camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemoteOptorTest {
    private HttpServer server;
    /** "cmd|cookie|body" of every request. */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Answer for MAIL_CMD. It is volatile because a test changes it on the JUnit thread while the
     * server answers on its own thread.
     */
    private volatile String mailAnswer = "{\"errcode\":0,\"data\":{\"msg\":[]}}";

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back once the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/vcam/cmd.cgi", this::answer);
        server.start();
        NetworkContast.HTTP_PORT = server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once instead of waiting for exchanges still in
        // progress.
        server.stop(0);
    }

    private void answer(HttpExchange ex) throws java.io.IOException {
        // Strips the parameter name, e.g. the query "cmd=MAIL_CMD" gives "MAIL_CMD", which is then
        // matched exactly below.
        String cmd = ex.getRequestURI().getQuery().replace("cmd=", "");
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        // A missing Cookie header is recorded as "null" and an empty body as nothing, e.g. the
        // log-on request is "DEV_LOGIN_SESSION_REQ|null|".
        requests.add(cmd + "|" + cookie + "|" + read(ex.getRequestBody()));
        String rsp;
        if (cmd.equals("DEV_LOGIN_SESSION_REQ")) {
            // The Set-Cookie header has to be added before sendResponseHeaders, which writes all
            // headers out.
            ex.getResponseHeaders().add("Set-Cookie", "session=s42; Path=/");
            rsp = "{\"errcode\":0,\"data\":{\"session\":\"s42\"}}";
        } else if (cmd.equals("DEV_GET_BASE_INFO")) {
            // Base info is given only for the exact cookie "session=s42"; any other cookie, or
            // none, gets the error code. On success, data is a JSON string that itself holds JSON,
            // not a nested object.
            rsp = "session=s42".equals(cookie)
                    ? "{\"errcode\":0,\"data\":\"{\\\"model\\\":\\\"M1\\\",\\\"uuid\\\":\\\"u-1\\\",\\\"sn\\\":\\\"sn9\\\"}\"}"
                    : "{\"errcode\":1996488765,\"data\":{}}";
        } else if (cmd.equals("MAIL_CMD")) {
            rsp = mailAnswer;
        } else {
            // Every other command succeeds with empty data.
            rsp = "{\"errcode\":0,\"data\":{}}";
        }
        byte[] out = rsp.getBytes("UTF-8");
        // The length is the UTF-8 byte count, not the character count, so the response body is
        // framed correctly.
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /**
     * Reads the stream to its end in 1 KB chunks and decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void logOnSessionThenBaseInfoFillsTheDevice() {
        // The log-on and base-info results are checked only after all three sends, because each
        // send writes into this same Device.
        Device dev = new Device("127.0.0.1");
        dev.bssid = "aa:bb";

        RspMsg session = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_LOGIN_SESSION_REQ, null);
        RspMsg base = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_BASE_INFO, null);
        // Its result is not checked; only its request, the third one recorded, is.
        RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GENERAL_QUERY_PARAM, new String[]{"mic_switch"});

        assertEquals(0, session.faultNo);
        assertEquals("s42", dev.session);
        assertEquals(0, base.faultNo);
        assertEquals("M1", dev.model);
        assertEquals("u-1", dev.devUuid);
        assertEquals("sn9", dev.sn);
        assertTrue(dev.isLegal);
        // the session cookie goes with the later commands, the keys as a JSON body
        assertEquals("DEV_GET_BASE_INFO|session=s42|", requests.get(1));
        assertEquals("DEV_GENERAL_QUERY_PARAM|session=s42|{\"keys\":[\"mic_switch\"]}", requests.get(2));
    }

    @Test
    public void cameraFaultsReachTheCaller() {
        Device dev = new Device("127.0.0.1");
        // Set to true so the later mail answer can be seen turning it off.
        dev.isNeedAutoReConn = true;
        // no session yet: the camera's session-expired code comes back as faultNo
        assertEquals(1996488765, RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_BASE_INFO, null).faultNo);
        assertFalse(dev.isLegal);

        // a camera taken over by another phone: the mail poll turns auto reconnection off
        mailAnswer = "{\"errcode\":1996488770,\"data\":{}}";
        assertEquals(1996488770, RemoteOptor.synSendCtrlCmd(dev, AbsApi.MAIL_CMD, null).faultNo);
        assertFalse(dev.isNeedAutoReConn);

        // nobody listening: the send fault
        server.stop(0);
        // The connection now fails; synSendCtrlCmd reports this in faultNo rather than throwing.
        assertEquals(4117, RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_HEARTBEAT, null).faultNo);
    }
}
