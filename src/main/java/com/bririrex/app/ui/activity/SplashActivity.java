/*
 * Runs app startup. The user must first accept a privacy policy, and that choice is remembered in
 * VParams. Next the storage and location permissions are requested, and then the app initializes
 * and opens HicarMainActivity. Once permissions are settled, dohasPermissionThing shows a waiting
 * dialog and runs initInner on a plain thread. On its first call it also runs doInit, which builds
 * the thread pool, posts third-party SDK setup to the UI handler, and starts a worker that polls
 * every 40 ms. When statusList exists, every InitStatus reports initOk and initInner has set the
 * application's isInited flag, the worker's afterRun posts the jump to the home screen back to the
 * UI thread.
 */
package com.bririrex.app.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.cam.ddpplugin.R;
import com.mob.MobSDK;
import com.mob.tools.log.MobUncaughtExceptionHandler;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.sharedata.VSDK;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.ui.hicar.HicarUtils;
import com.bririrex.app.ui.hicar.activity.HicarMainActivity;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VCacheUtil;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * app启动页面
 */
public class SplashActivity extends AbsDftActivity {
    public static final String TAG = "SplashActivity";
    public static final String SPLASH_ACTIVITY = "com.bririrex.app.ui.activity.SplashActivity";
    /**
     * Set at the very start of onCreate; every startup timing log subtracts it to report
     * milliseconds since launch.
     */
    private long startTime;
    public static final String EXTRA_START_FROM_FLAG = "extra_start_from_flag";
    public static final int START_FROM_FLAG_LAUCHER = 0;
    public static final int START_FROM_FLAG_PUSH_MSG = 1;
    /**
     * Cleared right after doInit runs, so repeated calls to dohasPermissionThing (for example
     * after a permission retry) do not run doInit again; nothing in this class sets it back.
     */
    private boolean isFirstResume = true;
    /**
     * Application-wide main-thread handler, used to move work from background threads onto the UI
     * thread.
     */
    private Handler uiHandler = VApplication.getApplication().globalUiHanlder;
    private WaitingDialog waitDlg;
    private boolean isNeedInit = true;
    /**
     * Set right after finish() in jumpIntoMainHome and checked at its top, so a second posted jump
     * cannot start the home activity twice.
     */
    private boolean isCallFinish = false; //是否已执行finish

    //绑定手机广播
    private IMsgObserver phoneBindListener = new IMsgObserver() {

        // Registered in initInner and unregistered in onDestroy; on the force-bind message it
        // re-fetches the user, but only when the phone is not flagged as abroad and accountService
        // has been assigned.
        @Override
        public boolean msgArrival(int msgNo, Object data) {
            switch (msgNo) {
                case 655620: { // SVR_USER_FORCE_BIND_PHONE
                    VLog.v(TAG, "msgArrival SVR_USER_FORCE_BIND_PHONE");
                    if (accountService != null && !GlobalConfig.IS_ABROAD_PHONE) {
                        accountService.getUser();
                    }
                }
            }
            return false;
        }
    };

    /**
     * Stays null until initInner assigns it on its background thread, which is why the listener
     * and onDestroy both null-check it.
     */
    private AccountService accountService;
    /**
     * Only the entries not yet granted are passed to the runtime request in onCallPermission.
     */
    private String[] requestPermissions = new String[]{//请求权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * The subset whose denial clears isneedPermissionOk in isNeedPermissionOK.
     */
    private String[] needPermissions = new String[]{//必须权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE,};
    /**
     * Starts true, is cleared by isNeedPermissionOK on a denied required permission, and is reset
     * to true when the user retries from showFirmDlg.
     */
    private boolean isneedPermissionOk = true; //是否必须权限都打开

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate so the timing logs include base-class setup.
        startTime=System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        // The dialog is created here but dismissed at once; dohasPermissionThing shows it later,
        // once initialization really starts.
        if (waitDlg == null) {
            waitDlg = WaitingDialog.createGeneralDialog(this, getString(R.string.init_waiting));
        }
        waitDlg.dismiss();
        HicarUtils.initHicar(this);

        // The AppLib context is set here because initInner later reads appContext in initScreen.
        VApplication.getApplication().curActivity = this;
        AppLib.getInstance().appContext = VApplication.getContext();
        setContentView(R.layout.splash_activity_layout);

        // The key must match the one written in the dialog's onConfirm; once true, later launches
        // skip the dialog and go straight to the permission step.
        boolean isAgree = (boolean) VParams.getParam("app_privacy_policy_is_agree_tagboolean", false);
        if (isAgree) {
            onCallPermission();
        } else {
            showPrivacyPolicyDialog();
        }


        Intent intent = getIntent();
        // Extras are read only to log accessId and deviceId for diagnostics and do not affect the
        // startup path.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            VLog.v(TAG, "启动插件bundle信息：" + bundle.getString("accessId") + " " + bundle.get("deviceId"));
        }
        VLog.v(TAG, "APP 启动耗时---onCreate end：" + (System.currentTimeMillis()-startTime));
    }

    private void showPrivacyPolicyDialog() {
        // The dialog width is 80% of the screen width, e.g. 1080 px gives 864 px; the height wraps
        // its content.
        int simpleDlgW = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
        final SimpleDialog simpleDlg = new SimpleDialog(this);
        simpleDlg.setViewLayoutParams(simpleDlgW, ViewGroup.LayoutParams.WRAP_CONTENT);
        simpleDlg.setSimpleCancelTxt(R.string.disagree);
        simpleDlg.setSimpleConfirmTxt(R.string.agree);
        simpleDlg.setSimpleTitleBig(R.string.privacy_policy_dialog_title);
        String dialogContent = getString(R.string.privacy_policy_dialog_content);
        SpannableString spannableString = new SpannableString(dialogContent);
        // The span covers characters 143 up to but not including 157 of the localized content, so
        // every translation of privacy_policy_dialog_content must be at least 157 characters long
        // or setSpan throws IndexOutOfBoundsException. The offsets must also be kept in step with
        // where the link text sits.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.color_FF188AE2));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                VLog.v(TAG, "ClickableSpan");
                Intent intent = new Intent(SplashActivity.this, WebActivity.class);
                intent.putExtra("web_url", getString(R.string.app_treaty_address_url));
                intent.putExtra("title", getString(R.string.about_btn_treaty_text));
                startActivity(intent);
            }
        }, 143, 157, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, taps on the text view never reach the ClickableSpan, so the
        // policy link would not open.
        simpleDlg.mTvSimpleDes.setMovementMethod(LinkMovementMethod.getInstance());
        simpleDlg.setSimpleDesSmall("");
        simpleDlg.mTvSimpleDes.setText(spannableString);
        //Gravity.LEFT 该属性 在代码中是setGravity(Gravity.LEFT)，对应在android:gravity="left"。
        //Gravity.START 该属性 在代码中是setGravity(Gravity.START)，对应在android:gravity="start"
        simpleDlg.mTvSimpleDes.setGravity(0x00800003);
        // Back can close this dialog, and the listener's onBackPressed then finishes the activity,
        // the same as disagreeing; the activity's own onBackPressed does nothing.
        simpleDlg.isBackCancel = true;
        simpleDlg.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogWithBackClickListener() {
            @Override
            public void onConfirm(SimpleDialog dlg) {
                // Agreement is persisted before continuing, so a crash during the permission step
                // does not show the dialog again.
                super.onConfirm(dlg);
                VParams.putParam("app_privacy_policy_is_agree_tagboolean", true);
                onCallPermission();
            }

            @Override
            public void onCancel(SimpleDialog dlg) {
                // Declining finishes the splash, so no permission request or initialization
                // happens.
                super.onCancel(dlg);
                finish();
            }

            @Override
            public void onBackPressed() {
                super.onBackPressed();
                finish();
            }
        });
        simpleDlg.show();
    }

    private void initInnerAndDelay() {
        // initInner runs on a new thread each time this is called; because initInner is
        // synchronized, overlapping calls run one after the other rather than at the same time.
        new Thread() {
            @Override
            public void run() {
                initInner();
            }
        }.start();
    }

    /**
     * Each init step adds one entry, and waitInitOk only finishes when every entry's initOk is
     * true.
     */
    static class InitStatus {
        boolean initOk;
    }

    /**
     * Created on the UI thread by the posted doOnMainThread and read by the polling worker; a null
     * list counts as not ready yet.
     */
    private List<InitStatus> statusList;

    private void doOnMainThread() {
        // Must run on the UI thread, which is why doInit posts it rather than calling it directly.
        VToast.init();

        //初始化状态记录
        statusList = new ArrayList<>();
        statusList.add(initThirdSDK());
    }

    private void initVSDK() {
        VSDK.initBaiduAK(getString(R.string.vyou_baidu_map_key),
                getString(R.string.vyou_baidu_trans_app_id),
                getString(R.string.vyou_baidu_trans_secret));
    }

    private InitStatus initThirdSDK() {
        // initOk is set to true unconditionally, whether the third-party SDK step was skipped or
        // MobSDK.init threw.
        InitStatus status = new InitStatus();
        if (VerConstant.isSupportThirdSdk()) {
            initShareSDK();
        }
        status.initOk = true;
        return status;
    }

    private void initShareSDK() {
        long initTime = System.currentTimeMillis();
        // Mob's own uncaught-exception handler and its log are turned off before init. A failing
        // MobSDK.init is logged and swallowed, so ShareUtils is still initialized afterwards.
        MobUncaughtExceptionHandler.disable();
        MobUncaughtExceptionHandler.closeLog();
        try {
            MobSDK.init(VApplication.getContext());
        } catch (Exception e) {
            VLog.e(TAG, "init sms sdk failed.", e);
        }
        VLog.v(TAG, "MobSDK.init cost = " + (System.currentTimeMillis() - initTime));

        initTime = System.currentTimeMillis();
        ShareUtils.getInstance().init(VApplication.getContext());
        VLog.v(TAG, "ShareUtils.init cost = " + (System.currentTimeMillis() - initTime));
    }


    private void initThreadPool() {
        // The core size is 3 × CPUs clamped to 12..20, the queue is round(CPUs / 3) clamped to
        // 1..4, and the maximum is fixed at 45. With 8 CPUs: core 24 → 20, queue round(2.67) = 3.
        // With 2 CPUs: core 6 → 12, queue round(0.67) = 1.
        int cpuNum = PhoneMgr.getCpuNum();
        int corePoolSize = cpuNum * 3;
        int waitQueueSize = Math.round(cpuNum / 3f);
        int maximumPoolSize = 45;
        corePoolSize = corePoolSize < 12 ? 12 : corePoolSize;
        corePoolSize = corePoolSize > 20 ? 20 : corePoolSize;
        waitQueueSize = waitQueueSize < 1 ? 1 : waitQueueSize;
        waitQueueSize = waitQueueSize > 4 ? 4 : waitQueueSize;

        VThreadPool.init(corePoolSize, maximumPoolSize, waitQueueSize);
        // VLog is handed the new pool, which is why the pool is built before anything else in
        // doInit.
        VLog.setExecutor(VThreadPool.getInstance().getThreadPool());
        // Only in dev mode are the sizes logged and read back from the pool; a mismatch shows a
        // long toast.
        if (GlobalConfig.IS_DEV_MODE) {
            VLog.e(TAG, "cpuNum:" + cpuNum + " corePoolSize:" + corePoolSize
                    + " maximumPoolSize:" + maximumPoolSize + " waitQueueSize:" + waitQueueSize);
            //检测线程池加载是否成功
            if (VThreadPool.getInstance().getThreadPool().getCorePoolSize() != corePoolSize ||
                    VThreadPool.getInstance().getThreadPool().getMaximumPoolSize() != maximumPoolSize) {
                VToast.makeLong("VThreadPool init failed.");
            }
        }
    }

    private void doInit() {
        // The thread pool and VSDK keys are set up on the calling thread before the UI post and
        // the polling worker are started.
        initThreadPool();
        initVSDK();
        //UI线程内执行
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                //注意，不要放过多的数据在这里面执行初始化方法，可能会阻塞主线程导致启动界面卡在这，从而黑屏一段时间。
                doOnMainThread();
            }
        });

        //创建一个线程检测并等待初始化结束
        new VRunnable("splash_initInner") {

            @Override
            public void vrun() {
                VLog.v(TAG, "APP 启动耗时---waitInitOk start："+(System.currentTimeMillis()-startTime));
                waitInitOk();
                VLog.v(TAG, "APP 启动耗时---waitInitOk end："+(System.currentTimeMillis()-startTime));
            }

            @Override
            protected void afterRun() {
                super.afterRun();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        jumpIntoMainHomeIfReady();
                    }
                });
            }

            //等待初始化结束
            private void waitInitOk() {
                // The wait has no timeout: if any InitStatus stays false or isInited is never set,
                // this worker keeps polling.
                boolean isInitDone = false;
                while (!isInitDone) {
                    // isInited is set in initInner after VCacheUtil.init, before listener
                    // registration, initScreen and initDelay, so the jump does not wait for those
                    // later steps.
                    if (statusList != null && VApplication.getApplication().isInited) {
                        //检测初始化是否结束
                        boolean isAllInitOk = true;
                        for (int i = 0; i < statusList.size(); i++) {
                            InitStatus status = statusList.get(i);
                            if (!status.initOk) {
                                isAllInitOk = false;
                                break;
                            }
                        }
                        if (isAllInitOk) {
                            isInitDone = true;
                        }
                    }
                    if (!isInitDone) {
                        //休眠40ms再次检测
                        TimeUtils.sleep(40);
                    }
                }
            }

            //初始化结束，跳转主页面
            protected void jumpIntoMainHomeIfReady() {
                // The real guard against starting the home screen twice is the isCallFinish check
                // at the top of jumpIntoMainHome.
                if (!SplashActivity.this.isFinishing() || !isCallFinish) {
                    jumpIntoMainHome();
                }
            }
        }.start();
    }

    private void jumpIntoMainHome() {
        if (isCallFinish) {
            return;
        }
        // The waiting dialog is dismissed before finish() so it is not left attached to a
        // finishing activity.
        if (waitDlg != null) {
            waitDlg.dismiss();
        }
        Intent intent;
        if (HicarServiceMgr.isHiCarMode) {
            intent = new Intent(this, HicarMainActivity.class);
        } else {
            intent = new Intent(this, HicarMainActivity.class);
        }
        // If HicarMainActivity is already in the task, CLEAR_TOP removes the activities above it
        // instead of stacking a new copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        // The flag is set only after finish(), and jumpIntoMainHome is only entered via the UI
        // handler, so a second posted call sees it and returns.
        isCallFinish = true;
        VLog.v(TAG, "APP 启动耗时---jumpIntoMainHome ："+(System.currentTimeMillis()-startTime));
    }

    private synchronized void initInner() {
        String appVer;
        // The version name comes from the package manager, falling back to the app_ver string
        // resource if the package lookup fails.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            appVer = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVer = getResources().getString(R.string.app_ver);
        }
        // The handler and version are assigned before firstInit, and the locale is applied after
        // it.
        AppLib.getInstance().globalHandler = VApplication.getApplication().globalUiHanlder;
        AppLib.getInstance().appVer = appVer;
        AppLib.getInstance().firstInit();
        //配置多国语言
        AppLib.getInstance().configMgr.setCurLocal(AppLib.getInstance().configMgr.getCurLocale());
        VCacheUtil.init();
        VApplication.getApplication().isInited = true;
        //注册绑定手机广播
        accountService = AppLib.getInstance().userMgr;
        // The listener is registered only when userMgr exists and the phone is not flagged as
        // abroad; onDestroy unregisters it.
        if (accountService != null && !GlobalConfig.IS_ABROAD_PHONE) {
            VLog.v(TAG, "Register SVR_USER_FORCE_BIND_PHONE");
            accountService.register(655620, phoneBindListener);
        }

        initScreen();
        //在配置全加载完成后执行的方法
        AppLib.getInstance().initDelay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        VLog.v(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        VLog.v(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        VLog.v(TAG, "onDestroy");
        // accountService stays null if initInner never ran, for example when the user declined the
        // policy.
        if (accountService != null) {
            accountService.unRegister(phoneBindListener);
        }

        super.onDestroy();
    }

    private void initScreen() {
        // The sides are normalized so h is the longer one. 1080×2160 gives 2.0 and sets
        // IS_FULL_SCREEN, while 1080×1920 gives 1.78 and leaves it as it was; this method never
        // sets it to false.
        DisplayMetrics dm = DisplayUtils.getDisplaySize(AppLib.getInstance().appContext);
        float w = dm.widthPixels;
        float h = dm.heightPixels;
        if (w > h) {
            w = dm.heightPixels;
            h = dm.widthPixels;
        }
        if (h / w >= 1.8888888f) {
            PhoneMgr.IS_FULL_SCREEN = true;
        }
    }

    /**
     * These four overrides supply fade animation resources for the open and close transitions
     * declared by AbsDftActivity.
     */
    @Override
    public int getOpenEnter() {
        return R.anim.window_fade_open_enter;
    }

    @Override
    public int getOpenExit() {
        return R.anim.window_fade_open_exit;
    }

    @Override
    public int getCloseEnter() {
        return R.anim.window_fade_close_enter;
    }

    @Override
    public int getCloseExit() {
        return R.anim.window_fade_close_exit;
    }

    @Override
    public void onBackPressed() {//启动屏过程中不可取消
    }

    /**
     * Android 6.0动态申请权限 ---------------------------begin-------------------------------------------------------
     */
    public void onCallPermission() {
        // Below API 23, permissions are granted at install, so initialization continues directly.
        // Otherwise only the missing permissions are requested, with request code 1, which
        // onRequestPermissionsResult checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            for (String permission : requestPermissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(permission);
                }
            }
            if (permissions.isEmpty()) {
                dohasPermissionThing();
            } else {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 1);
            }

        } else {
            dohasPermissionThing();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {//动态获取权限回调函数
        VLog.v(TAG, "APP 启动耗时---onRequestPermissionsResult "+(System.currentTimeMillis()-startTime));
        // With request code 1 and non-empty results, each result is checked by index against
        // needPermissions, and initialization then continues whether or not they were granted. Any
        // other case shows the retry dialog and also continues.
        if (requestCode == 1 && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                //记录必须权限是否被拒绝
                isNeedPermissionOK(permissions[i], grantResults[i]);
            }
            if (!isneedPermissionOk) {
                dohasPermissionThing();
            } else {
                dohasPermissionThing();
            }
        } else {
            showFirmDlg(getString(R.string.request_permissions_result_tip));
            dohasPermissionThing();
        }
    }

    /**
     * 查看重要权限
     *
     * @param permission  请求的 permission
     * @param grantResult int
     */
    private void isNeedPermissionOK(String permission, int grantResult) {
        // Once cleared, the flag stays false and later results are skipped until showFirmDlg
        // resets it.
        if (!isneedPermissionOk)
            return;
        for (String need : needPermissions) {
            if (need.equals(permission) && grantResult != PackageManager.PERMISSION_GRANTED) {
                isneedPermissionOk = false;
                break;
            }
        }

    }

    /**
     * 有全部权限
     */
    private void dohasPermissionThing() {
        // This can run more than once, for example after a retry from showFirmDlg. Each call shows
        // the dialog and starts another initInner thread, but doInit runs only on the first call.
        if (waitDlg == null) {
            waitDlg = WaitingDialog.createGeneralDialog(this, getString(R.string.init_waiting));
        }
        waitDlg.show();
        VLog.v(TAG, "APP 启动耗时---dohasPermissionThing start："+(System.currentTimeMillis()-startTime));
        initInnerAndDelay();
        if (isNeedInit && isFirstResume) {
            doInit();
            isFirstResume = false;
            VLog.v(TAG, "APP 启动耗时---dohasPermissionThing doInit："+(System.currentTimeMillis()-startTime));
        }
    }

    //权限申请结果提示框，确认后重新申请权限
    private void showFirmDlg(String content) {
        // Back cannot dismiss this dialog. Confirm resets isneedPermissionOk and requests the
        // permissions again; no listener is set here for the cancel button.
        final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(this, content);
        dlg.isBackCancel = false;
        dlg.setConfirmBtnText(getString(R.string.request_permissions_result_too));
        dlg.setCancelBtnText(getString(R.string.sim_first_acitvate_user_know));
        dlg.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                isneedPermissionOk = true;
                onCallPermission();
            }
        });
        dlg.show();
    }
}
