/*
 * Receives the HiCar SDK's lifecycle and card callbacks. Start and stop reset the card state, and
 * stop also tears down WiFi monitoring, the background timer and the current connection record.
 * Taps on the card button arrive in callBackApp and become ADAS switch commands or card refreshes.
 * Static helpers start and stop HicarBgService. The media callbacks only log and return empty
 * bundles.
 */
package com.bririrex.app.ui.hicar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.cam.ddpplugin.R;
import com.huawei.hicarsdk.controller.AbstractCarOperationService;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.bz.hicar.HicarAdasMgr;
import com.bririrex.app.sdk.bz.hicar.HicarBgService;
import com.bririrex.app.sdk.bz.hicar.HicarCtrlCmd;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.hicar.HicarWifiMgr;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.ui.util.VToast;

public class HicarConnectService extends AbstractCarOperationService {
    private static final String TAG = HicarConnectService.class.getSimpleName();

    /**
     * True from hiCarStarted until clearRes runs.
     */
    public static boolean isHicarConnectService;

    @Override
    public void onCreate() {
        super.onCreate();
        VLog.v(TAG, "onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        VLog.v(TAG, "onBind:"+intent);
        return super.onBind(intent);
    }

    public static void startBgService(Context context){
        VLog.v(TAG, "startBgService");
        Intent starter = new Intent();
        starter.setClass(context, HicarBgService.class);
        context.startService(starter);
    }

    public static void stopBgService(Context context){
        VLog.v(TAG, "stopBgService");
        Intent stopIntent = new Intent();
        stopIntent.setClass(context, HicarBgService.class);
        context.stopService(stopIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VLog.v(TAG, "onStartCommand:"+intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void hiCarStarted(Bundle bundle) {
        VLog.v(TAG, "hiCarStarted:"+bundle);
        isHicarConnectService = true;
        // Managers are initialised first, then any cards left from an earlier session are removed.
        HicarUtils.initMgr(VApplication.getContext(), true);
        HicarCardMgr.getInstance().removeCards();
    }

    @Override
    public void hiCarStopped(Bundle bundle) {
        VLog.v(TAG, "hiCarStopped:"+bundle);
        clearRes();
    }

    @Override
    public void removeCard(int cardId) {
        VLog.v(TAG, "removeCard:"+cardId);
    }

    @Override
    public void callBackApp(Bundle bundle) {
        docallBackApp(bundle);
    }

    @Override
    public boolean isKeepConnect() {
        VLog.v(TAG, "isKeepConnect");
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VLog.v(TAG, "onDestroy");
        // Both hiCarStopped and onDestroy run clearRes. A second run finds an empty id cache
        // unless the first removal failed.
        clearRes();
    }

    private void docallBackApp(Bundle bundle){
        // The action is the card status that HicarCardMgr put into the button bundle. A missing
        // key reads as 0 and is treated like a tap. Values outside 0 to 5 are ignored.
        int cardAction = bundle.getInt(HicarCardMgr.ACTION);
        VLog.v(TAG, "callBackApp:"+bundle+" action:"+cardAction);
        switch (cardAction) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:{
                // While the status is not 5, a tap only refreshes the normal view and sends no
                // command.
                if(HicarAdasMgr.getInstance().adasConnectStatus!=5){
                    HicarServiceMgr.getInstance().updateOngoingCard(false);
                    return;
                }
                sendAdasOpen();
                break;
            }
            default:{
                break;
            }
        }
    }

    /**
     * Requests the opposite of the current switch state. On faultNo 0 the requested state is
     * recorded: 1 becomes 2, and any other value becomes 1 (for example 2 to 1, 0 to 1). The card is then refreshed.
     */
    private void sendAdasOpen(){
        new VRunnable("") {
            @Override
            public void vrun() {
                // t is the requested state: true when the switch is not currently on (1).
                boolean t = HicarAdasMgr.getInstance().adasSwitch!=1;
                if (HicarCtrlCmd.switchAdasOpen(t).faultNo == 0) {
                    HicarAdasMgr.getInstance().adasSwitch = t?1:2;
                    HicarCardMgr.getInstance().updateOngoingCard(false);
                } else {
                    // On a non-zero faultNo, adasSwitch is left unchanged and only a toast is
                    // shown.
                    VToast.makeLong(HicarConnectService.this.getString((HicarAdasMgr.getInstance().adasSwitch!=1)?R.string.hicar_device_to_open_adas_ok:R.string.hicar_device_to_open_adas_fail));
                }
            }
        }.start();
    }

    @Override
    public Bundle callMediaStart(Bundle bundle) {
        VLog.v(TAG, "callMediaStart:"+bundle);
        return new Bundle();
    }

    @Override
    public Bundle callMediaDestroy(Bundle bundle) {
        VLog.v(TAG, "callMediaDestroy:"+bundle);
        return new Bundle();
    }

    @Override
    public Bundle callMediaRestart(Bundle bundle) {
        VLog.v(TAG, "callMediaRestart:"+bundle);
        return new Bundle();
    }

    /**
     * The current connection record is marked disconnected before the reference is dropped, so any
     * other holder of that object sees isConnected false.
     */
    private void clearRes(){
        isHicarConnectService = false;
        HicarCardMgr.getInstance().removeCards();
        HicarWifiMgr.getInstance().unRegisterWifiReceiver();
        HicarBgService.stopTimer();
        if(HicarServiceMgr.getInstance().curHicarWifiInfo != null) {
            HicarServiceMgr.getInstance().curHicarWifiInfo.isConnected = false;
            HicarServiceMgr.getInstance().curHicarWifiInfo = null;
        }
    }
}
