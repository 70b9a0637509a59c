package com.bririrex.app.sdk.bz.hicar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.hicar.HicarCardMgr;
import com.bririrex.app.ui.hicar.HicarConnectService;
import com.bririrex.app.ui.hicar.HicarUtils;

/**
 * The HiCar broadcasts HicarCardMgr registers for (senders must hold the HiCar permission): the
 * broadcast form of what the car host tells HicarConnectService through its binder. Started sets
 * the managers up, stopped drops the cards and the Wi-Fi state, a card update redraws the card.
 */
public class HicarBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "HicarBroadcastReceiver";
    public static final String ACTION_HICAR_STARTED = "com.huawei.hicar.ACTION_HICAR_STARTED";
    public static final String ACTION_HICAR_STOPPED = "com.huawei.hicar.ACTION_HICAR_STOPPED";
    public static final String ACTION_CARD_UPDATE = "com.huawei.hicar.ACTION_CARD_UPDATE";
    public static final String ACTION_CARD_REMOVE = "com.huawei.hicar.ACTION_CARD_REMOVE";
    public static final String ACTION_CARD_PAUSE = "com.huawei.hicar.ACTION_CARD_PAUSE";
    public static final String ACTION_CARD_RESUME = "com.huawei.hicar.ACTION_CARD_RESUME";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        VLog.v(TAG, "onReceive:" + action);
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_HICAR_STARTED:
                HicarConnectService.isHicarConnectService = true;
                HicarUtils.initMgr(context.getApplicationContext(), true);
                HicarCardMgr.getInstance().removeCards();
                break;
            case ACTION_HICAR_STOPPED:
                HicarConnectService.isHicarConnectService = false;
                HicarCardMgr.getInstance().removeCards();
                HicarWifiMgr.getInstance().unRegisterWifiReceiver();
                HicarBgService.stopTimer();
                if (HicarServiceMgr.getInstance().curHicarWifiInfo != null) {
                    HicarServiceMgr.getInstance().curHicarWifiInfo.isConnected = false;
                    HicarServiceMgr.getInstance().curHicarWifiInfo = null;
                }
                break;
            case ACTION_CARD_UPDATE:
            case ACTION_CARD_RESUME:
                HicarCardMgr.getInstance().updateOngoingCard(false);
                break;
            case ACTION_CARD_REMOVE:
            case ACTION_CARD_PAUSE:
            default:
                // The host removed or hid the card by itself; the ids stay until removeCards.
                break;
        }
    }
}
