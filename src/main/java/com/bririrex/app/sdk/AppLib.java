/*
 * Holds the app's business services as a process-wide singleton and brings them up in stages in
 * firstInit. Every service is built with appContext. Four services run preInit on worker threads
 * while the others run it on the calling thread, and the caller blocks until those four report
 * done. Then init runs for all services in order and the library is marked ready. Data loading
 * through initData follows later on a background thread, one worker per service, without blocking
 * anyone. Other code checks isInit before touching services, and destroy drops the singleton so
 * the next getInstance builds an empty one.
 */
package com.bririrex.app.sdk;

import android.content.Context;
import android.os.Handler;

import com.bririrex.app.sdk.bz.alarmmgr.service.AlarmService;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.bz.confmgr.service.ConfigMgr;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.gpsmgr.service.GpsService;
import com.bririrex.app.sdk.bz.livemgr.service.LiveVideoService;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.statistic.service.FunctionCountService;
import com.bririrex.app.sdk.bz.statistic.service.StatisticService;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.sharedata.VSingleFile;
import com.bririrex.app.sdk.utils.LogcatUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VTimer;

import java.io.File;
import java.util.ArrayList;
import java.util.TimerTask;

public class AppLib {

    public Context appContext;
    public String appVer="";
    public Handler globalHandler;

    public AlarmService alarmMgr;
    public ConfigMgr configMgr;
    public PhoneMgr phoneMgr;
    public UpdateMgr updateMgr;
    public DeviceService devMgr;
    public LiveVideoService liveMgr;
    public LocalResService localResMgr;
    public AccountService userMgr;
    public GpsService gpsMgr;
    public VideoOperateService videoMgr;
    public FunctionCountService fcMgr;
    public StatisticService statisticMgr;

    /**
     * Set to true by the constructor and never reset here, so once any instance exists,
     * getInstance takes the lock only when instance is null.
     */
    private volatile static boolean inited;
    private volatile static AppLib instance;
    /**
     * Cleared only at the end of firstInit's init phase; isInit reports false until then.
     */
    private boolean waitIniting = true;

    /**
     * 获取AppLib单例对象
     *
     * @return AppLib
     */
    public static AppLib getInstance() {
        // Double-checked creation: the volatile field lets the unlocked read see a fully built
        // object, and the second null check inside the lock stops two racing threads from creating
        // two instances.
        if (null == instance || !inited) {
            synchronized (AppLib.class) {
                if (null == instance) {
                    instance = new AppLib();
                }
            }
        }

        return instance;
    }

    /**默认构造函数*/
    public AppLib() {
        inited = true;
        waitIniting = true;
    }

    /**
     * 销毁单例对象
     */
    public void destroy() {
        // Only the static reference is cleared; the services held by this object are not stopped
        // here, and code holding the old reference keeps using it.
        instance = null;
    }

    /**初始化各业务模块*/
    public void firstInit() {
        // alarmMgr is the first service assigned below, so repeated calls return at once;
        // appContext must already be set, since every service is constructed with it.
        if(alarmMgr != null) {
            return;
        }

        ArrayList<AbsService> services = new ArrayList<AbsService>();
        ArrayList<InitStatus> statusList = new ArrayList<InitStatus>();
        long startMs = System.currentTimeMillis();
        services.add(alarmMgr = new AlarmService(appContext));
        services.add(configMgr = new ConfigMgr(appContext));
        services.add(phoneMgr = new PhoneMgr(appContext));
        services.add(updateMgr = new UpdateMgr(appContext));
        services.add(devMgr = new DeviceService(appContext));
        services.add(liveMgr = new LiveVideoService(appContext));
        services.add(localResMgr = new LocalResService(appContext));
        services.add(userMgr = new AccountService(appContext));
        services.add(gpsMgr = new GpsService(appContext));
        services.add(videoMgr = new VideoOperateService(appContext));
        services.add(fcMgr = new FunctionCountService(appContext));
        services.add(statisticMgr = new StatisticService(appContext));

        VLog.v("firstInit", "******* step 1 --- new ******* "+ (System.currentTimeMillis()-startMs));
        startMs = System.currentTimeMillis();

        InitStatus cur = null;
        // Phase 1: these four run preInit concurrently, each on its own thread, and their statuses
        // are collected for the wait below.
        cur = doInitOnThread(new InitStatus(1), configMgr);
        statusList.add(cur);
        cur = doInitOnThread(new InitStatus(1), phoneMgr);
        statusList.add(cur);
        cur = doInitOnThread(new InitStatus(1), localResMgr);
        statusList.add(cur);
        cur = doInitOnThread(new InitStatus(1), devMgr);
        statusList.add(cur);

        //以上四个已在线程中预初始化，不需要再预初始化
        for (AbsService service : services) {
            // The four threaded services are skipped; every other service runs preInit here on the
            // calling thread while those threads work in parallel.
            if(configMgr == service || phoneMgr == service || localResMgr == service || devMgr == service)
                continue;

            service.preInit();
        }

        // Blocks the caller until the four threaded preInits report done, so no init starts before
        // every preInit has finished.
        waitInitOk(statusList);
        statusList.clear();
        VLog.v("firstInit", "******* step 2 --- preInit ******* "+ (System.currentTimeMillis()-startMs));
        startMs = System.currentTimeMillis();

        // Phase 2 runs init on the calling thread in list order, so a service's init runs after
        // the init of every service added before it.
        for (AbsService service : services) {
            service.init();
        }
        // statusList was cleared and nothing is added in phase 2, so this returns at once.
        waitInitOk(statusList);

        waitIniting = false;
        VLog.v("firstInit", "******* step 3 --- init ******* "+ (System.currentTimeMillis()-startMs));

        // Phase 3 runs after the library is marked ready. One background thread sleeps 1000, then
        // starts a separate initData thread for each service, with a 200 sleep between them, and
        // does not wait for them. With the twelve services here, the sleeps before the last start
        // total 1000 + 12 × 200 = 3400.
        new VRunnable("doInitOnThread_start_init_data"){
            @Override
            public void vrun() {
                TimeUtils.sleep(1000);
                for (final AbsService service : services) {
                    TimeUtils.sleep(200);
                    doInitOnThread(new InitStatus(3), service);
                }
            }
        }.start();
    }

    /**阻塞等待列表中的初始化任务全部完成*/
    private void waitInitOk(ArrayList<InitStatus> statusList) {
        // Polls every 10 until every status is done; an empty list returns on the first pass, and
        // a status that never becomes done keeps the caller blocked with no timeout.
        boolean isInitOK = false;
        while (!isInitOK) {
            isInitOK = true;
            for (InitStatus status : statusList) {
                if(!status.done) {
                    isInitOK = false;
                    TimeUtils.sleep(10);
                    break;
                }
            }
        }
    }

    private InitStatus doInitOnThread(final InitStatus status, final AbsService service) {
        new VRunnable("doInitOnThread_" + status.step + "_" + service.TAG){
            @Override
            public void vrun() {
                // Step 1 runs preInit, 2 runs init, 3 runs initData; any other step runs nothing
                // but is still marked done.
                switch (status.step) {
                    case 1:
                        service.preInit();
                        break;
                    case 2:
                        service.init();
                        break;
                    case 3:
                        service.initData();
                        break;
                    default:
                        break;
                }

                // The done flag is set by vrun in dev mode and by afterRun otherwise, never by
                // both.
                if(GlobalConfig.IS_DEV_MODE)
                    status.done = true;
            }

            @Override
            protected void afterRun() {
                super.afterRun();
                if(!GlobalConfig.IS_DEV_MODE)
                    status.done = true;
            }
        }.start();
        // Returns the same status object the worker thread writes to, so callers can poll it while
        // the work is still running.
        return status;
    }

    /**当前初始化是否完成*/
    public boolean isInit() {
        // Ready only when an instance has been constructed, appContext has been assigned and
        // firstInit has finished phase 2.
        if(!inited) {
            return false;
        }
        if(appContext == null) {
            return false;
        }
        return !waitIniting;
    }

    public void preUiInit(){
    }

    /**清理临时文件夹及旧的日志文件*/
    public void initDelay(){
        VSingleFile.cleanFolder(false);
        LogcatUtils.cleanLogcatFile(VLog.FolderPath, 5);
    }

    private void fileScanlt(String path) {
        final File file = new File(path);
        // 定时器，每200毫秒执行一次，循环执行
        new VTimer( "capture_img_tip").schedule( new TimerTask() {
            @Override
            public void run() {
                if (!file.exists()) {
                    VLog.e( "fileScan", path + "被删除了" );
                } else {
                    VLog.e( "fileScan", path + "存在" );
                }

            }
        }, 0, 200);
    }

    /**
     * Tracks progress for one threaded phase step; done is volatile so the polling thread sees the
     * write made by the worker thread.
     */
    static class InitStatus {
        int step;
        volatile boolean done;
        InitStatus(int step) {
            this.step = step;
        }
    }
}
