package com.bririrex.app.sdk.bz.hicar.model;

/**
 * The car side's own settings, saved as JSON in HicarServiceMgr's VCacheObject
 * ("cache_obj_hicarconfig"). A fresh config (nothing saved yet) has auto-connect on.
 */
public class HicarConfig {
    /** Join a saved camera Wi-Fi by itself when HiCar starts (HicarBgService, HicarMainActivity). */
    public boolean isAutoConnect = true;

    public HicarConfig() {
    }

    @Override
    public String toString() {
        return "HicarConfig{isAutoConnect=" + isAutoConnect + "}";
    }
}
