/*
 * Sets up the app's global state when the process starts, but only in the main process. onCreate
 * stores the instance in a static field first, so getApplication and getContext return it in every
 * process. It then compares this process's name with the package name to decide whether to run the
 * rest of the setup. That setup covers configuration, crash handling, analytics and the Bluetooth
 * manager. The installed crash handler reports through AppLib and then ends the process. A
 * main-thread watchdog is also available: a timer task reposts itself to the UI handler and logs
 * stack traces when the main thread stays busy too long.
 */
package com.bririrex.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.StrictMode;

import com.github.symevik.BleManager;
import com.umeng.commonsdk.UMConfigure;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.utils.LogcatUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.ui.common.CrashHandler;
import com.bririrex.app.ui.util.VToast;

import java.util.TimerTask;

public class VApplication extends Application {
    /**是否初始化了StrictMode*/
    public static boolean isInitStrictModeCheck = false;
    private static final String TAG = "VApplication";
    /**
     * Assigned in onCreate before the main-process check, so static getters called before onCreate
     * return null.
     */
    private static VApplication mApplication;
    public Activity curActivity;
    private VTimer vTimer;

    /**
     * Created in initInner, which runs from onCreate on the main thread, so tasks posted here run
     * on the main thread; it stays null in secondary processes.
     */
    public Handler globalUiHanlder = null;
    public boolean isInited = false;

    @Override
    public void onCreate() {
        long startTime = System.currentTimeMillis();
        super.onCreate();
        mApplication = this;
        // Secondary processes keep the static instance but skip every initialisation step below.
        if(!isMainProcess())
            return;
        initInner();
        VLog.v(TAG, "APP 启动耗时--- onCreate：" + (System.currentTimeMillis()-startTime));
    }

    private void initInner() {
        //屏蔽系统字体放大设置
        initFontScale();
        // Must run before initUmeng, which reads GlobalConfig.isSupportUMeng.
        GlobalConfig.init(this);
        globalUiHanlder =  new Handler();
        initThreadUncaughtException();
        initUmeng();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            /* 设置虚拟机的内存策略  StrictMode.VmPolicy */
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }

        // getApplication returns the instance stored at the start of onCreate, so this depends on
        // that assignment having already happened.
        BleManager.getInstance().init(getApplication());
        BleManager.getInstance()
           .enableLog(true)
          .setReConnectCount(1, 5000)
          .setOperateTimeout(5000);
    }

    private void initUmeng() {
        VLog.v(TAG, "initUmeng issupport = "+ GlobalConfig.isSupportUMeng());
        if(GlobalConfig.isSupportUMeng())
            UMConfigure.init(this.getContext(), UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    private void initFontScale() {
        Resources res = this.getResources();
        //不要跟随手机字体的大小的改变而改变应用内的字体大小
        if(res.getConfiguration().fontScale != 1.0f){
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            res.updateConfiguration(configuration,res.getDisplayMetrics());
        }
    }

    public void initThreadUncaughtException(){
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(this,
                new CrashHandler.CrashHandleAble() {

            @Override
            public void sendErrorToServer(String errInfo) {
                // Called when the crash handler reports an error: it logs the error, counts the
                // crash through the config manager, writes logcat to the log folder, and restores
                // the original network only when AppLib has finished initialising.
                VLog.v(TAG, errInfo);
                AppLib.getInstance().configMgr.recordCrashNum();
                LogcatUtils.saveLogcat2File(VLog.FolderPath);
                if (AppLib.getInstance().isInit()) {
                    AppLib.getInstance().phoneMgr.netMgr.restoreOriginalNetwork(true);
                }
            }

            @Override
            public void exit() {
                // Clears the ready flag and drops the AppLib singleton before ending the process
                // with status 0.
                isInited = false;
                // 将AppLib实例对象置空
                AppLib.getInstance().destroy();
                // 结束进程
                System.exit(0);
            }
        }));
    }

    public static VApplication getApplication() {
        return mApplication;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The locale is refreshed only once AppLib has completed firstInit; configuration changes
        // that arrive earlier are ignored here.
        if (AppLib.getInstance().isInit() && AppLib.getInstance().configMgr != null) {
            VLog.v(TAG, "app onConfigurationChanged, update app locale.");
            AppLib.getInstance().configMgr.updateAppLocale();
        }
    }

    public static Context getContext() {
        return mApplication;
    }

    public String getCurrentProcessName() {
        // Finds this process's entry in the running-process list by pid; returns null when no
        // entry matches, which makes isMainProcess false.
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }

    public String getMainProcessName() {
        return this.getPackageName();
    }

    public boolean isMainProcess() {
        // The main process is the one named exactly after the package; calling equals on the
        // package name means a null current name gives false instead of throwing.
        return getMainProcessName().equals(getCurrentProcessName()) ;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void startUIAbilityTest() {
        // A second call does nothing because the timer is kept in vTimer; the task is scheduled
        // with both delay and period set to 30.
        if (vTimer!=null) {
            return;
        }
        vTimer = new VTimer("VApplication_"+"Fluency_Checker");
        vTimer.schedule(new mTimerTask("VApplication_Fluency_Checker")    , 30, 30);
    }

    /**
     * Main-thread watchdog; the thread that constructs the task is taken as the main thread. A run
     * on a thread named threadName acts as the sampler: it waits for the previous probe to finish,
     * resets the clock and posts this same task to globalUiHanlder. When the main thread executes
     * that post, the thread name differs, so run only sets idle, which ends the sampler's wait.
     * The time between posting and idle becoming true is the busy time being measured.
     */
    class mTimerTask extends TimerTask {
        Thread mainThread;
        String threadName;
        long startTime = System.currentTimeMillis();
        long lastReportTime;
        boolean idle = true;
        int minBusyMs = 200;          //小于该值不上报
        int sampleIntervalMs = 30;    //检测间隔
        int busyThresholdMs = 500;     //超过该阈值时额外弹出提示；也是两次上报之间的最小间隔
        long busyMs;                  //主线程执行任务的时间，单位 ms
        mTimerTask(String thName) {
            threadName = thName;
            mainThread = Thread.currentThread();
        }
        void checkMainThreadBusy() {
            // Example: the task is posted at t=0 and the main thread stays busy for 720 ms.
            // Samples below 200 do nothing. The sample near 210 logs a trace and sets
            // lastReportTime. Samples in the next 500 ms are skipped. The sample near 710 logs
            // again and also shows a toast, because busyMs is at least 500.
            busyMs = (System.currentTimeMillis() - startTime);
            if (busyMs < minBusyMs) {
                return;
            }

            //线程 busy 后，一段时间内不再检测，避免日志过多
            long currentTime = System.currentTimeMillis();
            // lastReportTime is zeroed at every new probe, so the first report of each probe is
            // never throttled.
            if (lastReportTime !=0   && (currentTime-lastReportTime) < busyThresholdMs) {
                return;
            }

            lastReportTime = System.currentTimeMillis();
            if (busyMs<busyThresholdMs) {
                VLog.e(TAG, "Main_Thread too busy(ms): " + busyMs+"\n"+ LogcatUtils.getThreadTrace(mainThread));
            }
            else {
                VLog.e(TAG, "Main_Thread too busy(ms): " + busyMs+"\n"+ LogcatUtils.getThreadTrace(mainThread));
                VToast.makeLong("Main_Thread too busy(ms): " + busyMs);
            }
        }
        @Override
        public void run() {
            if (!Thread.currentThread().getName().equals(threadName)) {
                idle = true;
            } else {
                while (!idle) {
                    // Returning leaves idle unchanged, so no probe is posted while a debugger is
                    // attached and a later run resumes the wait.
                    if(android.os.Debug.isDebuggerConnected()) {
                        return;
                    }
                    checkMainThreadBusy();
                    TimeUtils.sleep(sampleIntervalMs);
                }
                if(android.os.Debug.isDebuggerConnected()) {
                    return;
                }

                // idle is cleared before the post, so the main thread's idle = true cannot be
                // overwritten by this thread afterwards.
                idle = false;
                lastReportTime = 0;
                startTime = System.currentTimeMillis();
                globalUiHanlder .post(this);
            }
        }
    }
}
