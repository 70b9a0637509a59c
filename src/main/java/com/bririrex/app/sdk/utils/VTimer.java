package com.bririrex.app.sdk.utils;

import java.util.Timer;

/**
 * A Timer whose thread carries the given name (callers compare the thread name), run as a daemon.
 */
public class VTimer extends Timer {

    public VTimer(String name) {
        super(name == null ? "VTimer" : name, true);
    }
}
