package com.bririrex.app.sdk.transport;

import com.bririrex.app.sdk.transport.model.AsynRspMsg;

/**
 * Receives what a stream transport reads: raw chunks, decoded messages and failures.
 */
public interface IDataHandler {
    /** Exception types given to handleDataException. */
    int EXCEPTION_CONNECT_FAILED = 1;
    int EXCEPTION_DISCONNECTED = 2;

    /** One read: size bytes of data, which may hold several NUL-separated messages. */
    void handleData(byte[] data, int size);

    void handleData(AsynRspMsg rspMsg);

    void handleDataException(int exceptionType);
}
