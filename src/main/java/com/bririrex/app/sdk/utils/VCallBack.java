package com.bririrex.app.sdk.utils;

/**
 * A callback handing one value back; the return value is the callee's answer, if any.
 */
public interface VCallBack {
    Object callBack(Object obj);
}
