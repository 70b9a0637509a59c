package com.bririrex.app.sdk.framework;

/**
 * Receiver of the messages an AbsService sends under int ids.
 */
public interface IMsgObserver {
    /**
     * @return true to stop the message from reaching the observers of lower priority
     */
    boolean msgArrival(int what, Object obj);
}
