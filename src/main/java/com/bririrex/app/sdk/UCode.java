package com.bririrex.app.sdk;

/**
 * Holder of a result code (uCode) that a caller sets and later reads.
 */
public interface UCode {
    void setUCode(int code);

    int getUCode();
}
