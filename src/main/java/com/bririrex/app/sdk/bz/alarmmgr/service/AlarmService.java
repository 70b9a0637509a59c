/*
 * Tracks the currently active alarms by message key and republishes each alarm change, followed by
 * a per-module summary. A key's upper bits hold its module: 328193>>8 is 1282 (phone SD card), and
 * 327936>>8 is 1281 (device SD card). notifyMessage stores an alarm whose state is 1 and removes
 * any other, forwards it, then sends a Boolean on the module's summary key. That Boolean is true
 * when no alarm of that module remains. A phone message on key 131331 is turned into an alarm on
 * 328193, and device connects and disconnects refresh the device SD-card summary.
 */
package com.bririrex.app.sdk.bz.alarmmgr.service;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.alarmmgr.model.Alarm;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.framework.IMsgObserver;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 处理各种警告信息服务
 *
 */
public class AlarmService extends AbsService implements IDeviceStateListener, IMsgObserver {
    /**存放所有警告的key*/
    public ConcurrentHashMap<Integer, Alarm> alarmMap = new ConcurrentHashMap<>();
    /**用于存放具体警告mode对应一个key，每个模块的警告mode*/
    public static final int MODE_KEY_DEVICE_SDCARD = 1281;
    public static final int MODE_KEY_PHONE_SDCARD = 1282;

    public AlarmService(Context context) {
        super(context);
    }

    @Override
    public void preInit() {
        // This registration is what makes msgArrival receive key 131331.
        AppLib.getInstance().phoneMgr
                .register(131331, 1000, this);
    }

    @Override
    public void init() {
        AppLib.getInstance().devMgr.registerDeviceStateListener(this);
    }

    @Override
    public void initData() {

    }

    /**
     * 判断是否包含这类警告
     */
    public boolean isContainWarnWithModeKey(int key){
        for(Integer warnKey : alarmMap.keySet()) {
            // Matches on the module part only. For example, 328193>>8 = 1282 matches
            // MODE_KEY_PHONE_SDCARD.
            if(key == (warnKey>>8)) {
                return true;
            }
        }
        return false;
    }

    public void cleanWarnByModeKey(int key){
        for(Integer warnKey : alarmMap.keySet()) {
            if(key == (warnKey>>8)) {
                // ConcurrentHashMap's key set allows removal while iterating, so all matching keys
                // are cleared in one pass.
                alarmMap.remove(warnKey);
            }
        }
    }

    @Override
    public void notifyMessage(int msgId, Object msgData) {
        notifyMessage(msgId, msgData, true);
    }

    @Override
    public void notifyMessage(int msgKey, Object msgData, boolean isDeviceMsg) {
        if(msgData == null || !(msgData instanceof Alarm)) {
            return;
        }
        Alarm warn = (Alarm) msgData;

        // Only state 1 keeps an alarm active; any other state removes its key.
        if(warn.state == 1) {
            alarmMap.put(msgKey, warn);
        }else {
            alarmMap.remove(msgKey);
        }

        super.notifyMessage(msgKey, msgData, isDeviceMsg);

        // Runs after the map update, so the summary already reflects this alarm. The summary key
        // is the module key shifted left by 8 (1281<<8 = 327936).
        int subKey = msgKey>>8;
        if(MODE_KEY_DEVICE_SDCARD == subKey) {
            super.notifyMessage(327936,
                    !isContainWarnWithModeKey(MODE_KEY_DEVICE_SDCARD));
        }else if(MODE_KEY_PHONE_SDCARD == subKey) {
            super.notifyMessage(328192,
                    !isContainWarnWithModeKey(MODE_KEY_PHONE_SDCARD));
        }
    }

    @Override
    public boolean msgArrival(int key, Object msgObj) {
        if(key == 131331) {
            // true becomes Alarm(2), which removes key 328193; false becomes Alarm(1), which
            // stores it. A null or non-Boolean payload would throw here.
            if((Boolean)msgObj) {
                notifyMessage(328193, new Alarm(2));
            }else {
                notifyMessage(328193, new Alarm(1));
            }
        }
        return false;
    }

    @Override
    public void disconnected(Device device) {
        //卡未插入不需要提示卡空间
        cleanWarnByModeKey(MODE_KEY_DEVICE_SDCARD);
        // With every device SD-card alarm cleared, the summary is always true here.
        super.notifyMessage(327936, true);

    }

    @Override
    public void connected(Device device) {
        super.notifyMessage(327936,
                !isContainWarnWithModeKey(MODE_KEY_DEVICE_SDCARD));
    }
}
