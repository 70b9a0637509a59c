/*
 * Plays the camera side of the TCP push channel with a local ServerSocket. It checks that
 * TcpTransport hands each NUL-terminated JSON message to the handler once, parsed into an
 * AsynRspMsg, even when one write holds two messages and another message is split across writes.
 * The handler keeps raw chunks and parsed messages apart, and a latch lets the test wait for all
 * three. init receives the ConnInfo before start, which connects to the socket the test then
 * accepts.
 */
package com.bririrex.app.sdk.transport.impl.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.transport.IDataHandler;
import com.bririrex.app.sdk.transport.model.AsynRspMsg;
import com.bririrex.app.sdk.transport.model.ConnInfo;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Push messages on the quick TCP channel, split on NUL. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TcpTransportTest {

    @Test
    public void pushedMessagesArriveWholeAndSplitOnNul() throws Exception {
        // A backlog of 1 is enough for the single connection the transport makes.
        ServerSocket camera = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final List<String> chunks = new ArrayList<String>();
        final List<AsynRspMsg> msgs = new ArrayList<AsynRspMsg>();
        // The count of 3 matches the three messages written, and await gives up after 5 seconds if
        // fewer arrive.
        final CountDownLatch got = new CountDownLatch(3);
        TcpTransport tcp = new TcpTransport();
        tcp.setDataHandler(new IDataHandler() {
            @Override
            public void handleData(byte[] data, int size) {
                chunks.add(new String(data, 0, size));
            }

            @Override
            public void handleData(AsynRspMsg rspMsg) {
                msgs.add(rspMsg);
                got.countDown();
            }

            @Override
            public void handleDataException(int exceptionType) {
            }
        });
        ConnInfo info = new ConnInfo();
        info.ipAddr = "127.0.0.1";
        info.port = camera.getLocalPort();
        tcp.init(info);
        tcp.start();
        try {
            Socket s = camera.accept();
            OutputStream out = s.getOutputStream();
            // two messages in one write, the third cut in two writes
            out.write(("{\"msgid\":\"MSG_AdasState\",\"data\":\"{\\\"adasstate\\\":3}\"}\0"
                    + "{\"msgid\":\"MSG_GpsState\",\"data\":{}}\0{\"msgid\":\"MSG_Pow").getBytes("UTF-8"));
            out.flush();
            // The pause lets the first write arrive on its own, so the transport holds the cut
            // "MSG_Pow" tail before the rest comes.
            Thread.sleep(200);
            out.write("erDown\",\"data\":{}}\0".getBytes("UTF-8"));
            out.flush();
            assertTrue(got.await(5, TimeUnit.SECONDS));
            s.close();
        } finally {
            // stop and close sit in finally so the reader thread ends even when an assertion
            // fails.
            tcp.stop(true);
            camera.close();
        }
        assertEquals("MSG_AdasState", msgs.get(0).msgId);
        // The data field is sent as a JSON string with escaped quotes, yet jsonData reads it as an
        // object.
        assertEquals(3, msgs.get(0).jsonData.getInt("adasstate"));
        assertEquals("MSG_GpsState", msgs.get(1).msgId);
        assertEquals("MSG_PowerDown", msgs.get(2).msgId);
        // the handler never sees a cut message: each chunk ends at a NUL
        for (String c : chunks) {
            // The chunk is the failure message, so a bad chunk shows up in the test output.
            assertTrue(c, c.endsWith("\0"));
        }
    }
}
