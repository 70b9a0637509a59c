package com.bririrex.app.sdk.transport;

import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.model.ConnInfo;
import com.bririrex.app.sdk.transport.model.SendMsg;

import java.io.File;

/**
 * A channel to a camera: commands (sendSynCmd), file downloads and, for stream transports, data
 * pushed to an IDataHandler between start and stop.
 */
public interface ITransport {
    void init(ConnInfo connInfo) throws TransportUnInitiallizedException;

    /** Sends one command and waits for its answer, a RspMsg. Failures come back as a fault number. */
    Object sendSynCmd(SendMsg msg);

    /**
     * Fetches the camera file remoteName into dest. The outcome (finish, stop or error) is told
     * to the listener only; nothing is thrown.
     */
    void download(String remoteName, File dest, DownloadProgressListener listener, boolean unLimitBandwidth);

    void setDataHandler(IDataHandler handler);

    void start();

    /** Stops the transport; force also drops data not yet handled. */
    void stop(boolean force);

    boolean isRunning();
}
