/*
 * Sets up HiCar state when an activity starts. It records whether the launch intent asked for
 * HiCar mode and whether the HiCar remote service is alive. It then either points the card, Wi-Fi
 * and screen managers at a shared context or turns quick transport off. initMgr can also be called
 * on its own and can restart the background service.
 */
package com.bririrex.app.ui.hicar;

import android.app.Activity;
import android.content.Context;

import com.huawei.hicarsdk.util.CommonUtils;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.bz.hicar.HicarBgService;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.hicar.HicarWifiHandler;
import com.bririrex.app.sdk.bz.hicar.HicarWifiMgr;
import com.bririrex.app.sdk.utils.VLog;

public class HicarUtils {
    public static String TAG = "HicarUtils";

    public static void initHicar(Activity mContext) {
        try {
            // A missing extra reads as false, meaning the activity was not launched in HiCar mode.
            HicarServiceMgr.isHiCarMode = mContext.getIntent().getBooleanExtra("isHiCarMode", false);
            HicarServiceMgr.isHicarRunning = CommonUtils.checkRemoteServiceAlive(mContext);
            VLog.v(TAG, "initHicar: isHiCarMode=" + HicarServiceMgr.isHiCarMode + " isHicarRunning:" + HicarServiceMgr.isHicarRunning);
            if (HicarServiceMgr.isHicarRunning) {
                HicarCardMgr.getInstance().mContext = mContext;
            }
            // Once set, the connect-service flag stays true, so later launches initialize the
            // managers even without the intent extra.
            if(HicarConnectService.isHicarConnectService || HicarServiceMgr.isHiCarMode){
                HicarConnectService.isHicarConnectService = true;
                // Passes the application context rather than the activity, and asks for no
                // restart.
                initMgr(VApplication.getContext(), false);
            }else{
                HicarBgService.setQuickTransportEnable(false);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * 初始化卡片、wifi等管理器，needRestart 为 true 时重启后台服务
     */
    public static void initMgr(Context mContext, boolean needRestart){
        HicarCardMgr.getInstance().mContext = mContext;
        HicarWifiMgr.getInstance().mContext = mContext;
        HicarWifiHandler.getInstance().mContext = mContext;
        HicarWifiHandler.getInstance().init();
        // The card manager is stored as the Wi-Fi manager's fistHicarStateListener.
        HicarWifiMgr.getInstance().fistHicarStateListener = HicarCardMgr.getInstance();
        AdaptiveMgr.getInstance().initScreen(mContext);
        if(needRestart){
            // Stops before starting only when a restart is requested; with false the background
            // service is left untouched.
            HicarConnectService.stopBgService(mContext);
            HicarConnectService.startBgService(mContext);
        }
    }
}
