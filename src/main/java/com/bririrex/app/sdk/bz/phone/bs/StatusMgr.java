/*
 * Keeps the phone's battery and screen/lock state current from system broadcasts and reports
 * changes to PhoneMgr through notifyMessage. It also answers on demand whether a process is
 * running and whether the app counts as being in the background. init must run first: it creates
 * the system-service handles and info objects that the getters, queries and both receivers
 * dereference, registers the two receivers and seeds the screen state; destroy unregisters them.
 * Screen-lock and run-scene reports are debounced: each request flips a static flag and queues a
 * pool task that waits one second and reports only if no later request flipped the flag again.
 */
package com.bririrex.app.sdk.bz.phone.bs;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.model.VBatteryInfo;
import com.bririrex.app.sdk.bz.phone.model.VScreenLockInfo;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 
 * 电量、屏幕等状态管理
 *
 */
public class StatusMgr extends AbsMgr {
    private PhoneMgr phoneMgr;
    private Context context;
    private VBatteryInfo batteryInfo;
    private VScreenLockInfo screenLockInfo;
    private static final String TAG = "StatusMgr";
    private KeyguardManager keyguardMgr;
    private ActivityManager activityMgr;
    /**
     * These are static, so the debounce toggles are shared by every StatusMgr instance; only
     * whether the value changed since a task captured it matters, not the value itself.
     */
    private static boolean tagLockScene = true, tagRunScene = true;
    
    // app是否出后台
    private boolean isLastBgRun = true;
    
    public StatusMgr(PhoneMgr phoneMgr, Context context) {
        this.phoneMgr = phoneMgr;
        this.context = context;
    }
    
    @Override
    public void init() {
        keyguardMgr = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        batteryInfo = new VBatteryInfo();
        screenLockInfo = new VScreenLockInfo();
        IntentFilter baterry = new IntentFilter();
        baterry.addAction(Intent.ACTION_BATTERY_CHANGED);
        IntentFilter lockStatefilter = new IntentFilter();
        // 屏幕灭屏广播
        lockStatefilter.addAction(Intent.ACTION_SCREEN_OFF);
        // 屏幕亮屏广播
        lockStatefilter.addAction(Intent.ACTION_SCREEN_ON);
        lockStatefilter.addAction(Intent.ACTION_USER_PRESENT);
        lockStatefilter.setPriority(800);
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once and fills batteryInfo.
        context.registerReceiver(batteryRec, baterry);
        context.registerReceiver(lockStateRecv, lockStatefilter);
        // Screen on/off broadcasts deliver nothing at registration, so the initial screen and
        // keyguard state is read directly here and a first lock-scene report is queued.
        initLockScreenStatus();
    }
    
    private void initLockScreenStatus() {
        PowerManager pm;
        try {
            pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // isScreenOn is looked up reflectively; any failure in this block is swallowed,
            // leaving screenLockInfo at its defaults and queuing no report.
            Method isScreenOn = PowerManager.class.getMethod("isScreenOn");
            screenLockInfo.isScrrenOn = (Boolean)isScreenOn.invoke(pm);
            screenLockInfo.isScreenLocking = keyguardMgr.inKeyguardRestrictedInputMode();
            updateLockScreenStatus();
        } catch (Exception e) {
        }
    }
    
    public VBatteryInfo getBatteryInfo() {
        // A new object is returned so callers cannot change the state the battery receiver
        // compares against.
        return new VBatteryInfo(batteryInfo.level, batteryInfo.scale, batteryInfo.status);
    }
    
    public VScreenLockInfo getScreenLockInfo() {
        // The screen flag comes from the cached field, but the lock flag is queried live from the
        // keyguard, so it can differ from screenLockInfo.isScreenLocking.
        VScreenLockInfo lockInfo = new VScreenLockInfo(screenLockInfo.isScrrenOn, keyguardMgr.inKeyguardRestrictedInputMode());
        return lockInfo;
    }
    
    @Override
    public void destroy() {
        // Android throws IllegalArgumentException for a receiver that is not registered, so
        // calling this without a prior init, or twice, fails.
        context.unregisterReceiver(batteryRec);
        context.unregisterReceiver(lockStateRecv);
    }
    
    /**
     * 判断app后台是否一直在跑
     */
    public boolean isBgRunning() {
        return isBgRun(false, null);
    }
    
    /**
     * 判断进程是否已切到后台(注意--并不是说切到后台成功一定杀死进程)
     */
    public boolean isProcessBgRunning(String processName) {
        if(StringUtils.isEmpty(processName)) {
            return false;
        }
        return isBgRun(true, processName);
    }
    
    /**
     * 判断当前进程是否存在
     */
    public boolean isProcessLive(String processName) {
        if(StringUtils.isEmpty(processName)) {
            return false;
        }
        // 获取系统进程列表
        List<RunningAppProcessInfo> runningList = activityMgr.getRunningAppProcesses();
        if (runningList == null || runningList.isEmpty()) {
            return false;
        }
        for (RunningAppProcessInfo processInfo : runningList) {
            // The first process with an exactly equal name decides; later duplicates are not
            // checked.
            if (processInfo.processName.equals(processName)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 获取当前应用的进程信息
     */
    public ActivityManager.RunningAppProcessInfo getProcessInfo(){
        String packagename= context.getPackageName();
        
        // 获取系统进程列表
        List<RunningAppProcessInfo> runningList = activityMgr.getRunningAppProcesses();
        if (runningList == null || runningList.isEmpty()) {
            return null;
        }
        for (RunningAppProcessInfo processInfo : runningList) {
            // Only the process whose name equals the package name matches; the app's other named
            // processes are never returned.
            if (processInfo.processName.equals(packagename)) {
                return processInfo;
            }
        }
        return null;
    }
    
    /**
     * 判断进程是否已切到后台(注意--并不是说切到后台成功一定杀死进程)
     */
    public boolean isProcessBgRunning() {
        return isBgRun(true, null);
    }

    /**
     * A null or empty name falls back to the app's own package. The first matching entry decides:
     * the result is true when its importance is anything other than IMPORTANCE_FOREGROUND or when
     * the keyguard restricts input, e.g. a foreground process on a locked device yields true. No
     * list or no matching process yields false, so a process that is gone reads as not in the
     * background.
     */
    private boolean isBgRun(boolean isProcess, String processName) {
        if(StringUtils.isEmpty(processName)) {
            processName = context.getPackageName();
        }
        // 返回值
        boolean isBackground = false;
        // 获取系统进程列表
        List<RunningAppProcessInfo> runningList = activityMgr.getRunningAppProcesses();
        if (runningList == null || runningList.isEmpty()) {
            return false;
        }
        for (RunningAppProcessInfo processInfo : runningList) {
            if (processInfo.processName.equals(processName)) {
                // Both branches of the ternary evaluate to importance != IMPORTANCE_FOREGROUND, so
                // isProcess does not change the result.
                isBackground = isProcess?(processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? false : true):(processInfo.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
                boolean isLocked = keyguardMgr.inKeyguardRestrictedInputMode();
                VLog.i(TAG, "process.importance: " + processInfo.importance + "  RestrictedInputMode: "+isLocked);
                return isBackground || isLocked;
            }
        }
        return false;
    }
    
    private BroadcastReceiver batteryRec = new BroadcastReceiver() {
        // A single scratch object is reused for every broadcast; its values are copied into
        // batteryInfo only when they differ.
        VBatteryInfo lastBattery = new VBatteryInfo();
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(Intent.ACTION_BATTERY_CHANGED.equals(action)){
                // Missing extras default to level 0, scale 100 and status 1.
                lastBattery.level = intent.getIntExtra("level", 0);  
                lastBattery.scale = intent.getIntExtra("scale", 100);
                lastBattery.status = intent.getIntExtra("status", 1);
                // A notification goes out only when VBatteryInfo.equals reports a difference from
                // the stored state, and the message carries a copy, not batteryInfo itself.
                if(!lastBattery.equals(batteryInfo)) {
                    batteryInfo.level = lastBattery.level;
                    batteryInfo.scale = lastBattery.scale;
                    batteryInfo.status = lastBattery.status;
                    phoneMgr.notifyMessage(131073, getBatteryInfo());
                }
            }
        }
    };
    
    private BroadcastReceiver lockStateRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // USER_PRESENT leaves the screen flag unchanged but still refreshes the keyguard flag
            // and queues a report.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenLockInfo.isScrrenOn = false;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenLockInfo.isScrrenOn = true;
            }
            
            screenLockInfo.isScreenLocking = keyguardMgr.inKeyguardRestrictedInputMode();
            if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
                
            }
            updateLockScreenStatus();
        }
    };
    
    /**
     * Example: screen off at 0 s flips the flag to false and task A captures false; unlock at 0.5
     * s flips it to true and task B captures true; at 1 s A sees a mismatch and stops, at 1.5 s B
     * reports. A burst of broadcasts therefore yields one report, built from the state read at
     * send time.
     */
    private void updateLockScreenStatus() {
        tagLockScene = !tagLockScene;
        VThreadPool.start(new VRunnable("update_lock_scene_status") {
            boolean startTag = tagLockScene;
            @Override
            public void vrun() {
                TimeUtils.sleep(1000);
                if(tagLockScene == startTag) {
                    phoneMgr.notifyMessage(131074, getScreenLockInfo());
                }
            }
        });
    }
    
    /**
     * Uses the same one-second debounce as updateLockScreenStatus; the surviving task recomputes
     * the background state, stores it in isLastBgRun and sends code 131075 with true meaning
     * foreground.
     */
    public void updateRunSceneStatus() {
        tagRunScene = !tagRunScene;
        try {
            VThreadPool.start(new VRunnable("update_run_scene_status") {
                boolean startTag = tagRunScene;
                @Override
                public void vrun() {
                    TimeUtils.sleep(1000);
                    if(tagRunScene == startTag) {
                        boolean newRunScene = isBgRunning();
                        // 从后台切到前台时记录一下原来的网络
                        if(isLastBgRun && !newRunScene) {
                            phoneMgr.netMgr.recordOriginalNetwork();
                        }
                        isLastBgRun = newRunScene;
                        phoneMgr.notifyMessage(131075, !isLastBgRun, false);
                    }
                }
            });
        }catch (Exception e) {
            VLog.e(TAG, e);
        }
    }
    
    /**
     * 获取应用运行状态
     */
    public boolean isLastBgRun() {
        // Stays true until a run-scene task completes, and is written from the pool thread.
        return isLastBgRun;
    }
}
