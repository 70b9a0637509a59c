package com.bririrex.app.sdk.bz.phone.bs;

/**
 * Base of the phone-side managers that PhoneMgr owns (network, status, storage): each registers
 * what it needs in init() and releases it in destroy().
 */
public abstract class AbsMgr {

    public abstract void init();

    public abstract void destroy();
}
