/*
 * Closes a Closeable or a Socket, doing nothing on null and swallowing any exception from close,
 * so finally blocks need no nested try.
 */
package com.bririrex.app.sdk.utils;

import java.io.Closeable;
import java.net.Socket;

/**
 * Closing streams and sockets without throwing.
 */
public class IoUtils {

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignore) {
        }
    }

    public static void closeSocket(Socket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (Exception ignore) {
        }
    }
}
