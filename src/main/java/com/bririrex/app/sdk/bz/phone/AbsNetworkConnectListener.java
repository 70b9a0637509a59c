package com.bririrex.app.sdk.bz.phone;

/**
 * A NetworkConnectListener for callers that only care about the result and the cancel check:
 * onPreConn lets every connect go on (returns false) and exceptions are only kept as the code.
 */
public abstract class AbsNetworkConnectListener extends NetworkConnectListener {

    @Override
    public boolean onPreConn(boolean isWifi, boolean isReConn) {
        return false;
    }

    @Override
    public void onException(int type) {
        setUCode(type);
    }
}
