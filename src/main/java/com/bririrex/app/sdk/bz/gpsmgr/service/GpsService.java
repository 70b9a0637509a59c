package com.bririrex.app.sdk.bz.gpsmgr.service;

import android.content.Context;
import android.location.LocationManager;

import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.utils.VLog;

/**
 * The phone's position, through BdLocationMgr (bdLocMgr).
 */
public class GpsService extends AbsService {
    private static final String TAG = "GpsService";
    public BdLocationMgr bdLocMgr;

    public GpsService(Context context) {
        super(context);
    }

    @Override
    public void preInit() {
        bdLocMgr = new BdLocationMgr(mContext);
    }

    @Override
    public void init() {
        bdLocMgr.init();
    }

    @Override
    public void initData() {
    }

    /** The position, waiting at most the given seconds for a fix. */
    public VLocationInfo getLocation(int second) {
        return bdLocMgr.getLocation(second);
    }

    /** True when GPS or network location is switched on in the phone's settings. */
    public static boolean isLocServiceEnable(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return false;
            }
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return false;
        }
    }
}
