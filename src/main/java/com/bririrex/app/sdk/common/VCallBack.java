package com.bririrex.app.sdk.common;

/**
 * The same callback as com.bririrex.app.sdk.utils.VCallBack under the name the connection code
 * uses; an instance fits either.
 */
public interface VCallBack extends com.bririrex.app.sdk.utils.VCallBack {
}
