package com.bririrex.app.sdk.bz.alarmmgr.model;

/**
 * An alarm raised or cleared by a service: state 1 raised, 2 cleared.
 */
public class Alarm {
    public static final int STATE_ON = 1;

    public int state;
    public long time = System.currentTimeMillis();

    public Alarm(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "Alarm [state=" + state + ", time=" + time + "]";
    }
}
