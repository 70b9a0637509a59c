/*
 * Base activity that runs the app's shared lifecycle work: it tracks live instances in a static
 * list, refuses to run unless the application has finished booting, and forces the configured
 * locale. It applies slide transitions, optional screen-rotation rules and a status-bar overlay.
 * Each resume and pause is timed into statistics, and the time between onStart and onStop is added
 * to a persisted total. Subclasses must implement needReconnectApNetwork and can override the
 * slide, message and action-bar hooks.
 */
package com.bririrex.app.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.cam.ddpplugin.R;
import com.umeng.analytics.MobclickAgent;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.IAnimAdapter;
import com.bririrex.app.ui.UiMsgId;
import com.bririrex.app.ui.common.ApplicationBootException;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.TouchUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.util.widget.IWeakMgr;
import com.bririrex.app.ui.util.widget.IWeakTool;
import com.bririrex.app.ui.util.widget.VWeakMgr;
import com.bririrex.app.ui.widget.dialog.VDialog;

import java.util.LinkedList;
import java.util.List;

/**
 * 根Activity类
 */
public abstract class AbsActionbarActivity extends AppCompatActivity implements IMsgObserver, IAnimAdapter, UiMsgId,IWeakMgr {

    /**
     * Replaced in onCreate by the concrete subclass's simple name, so log lines identify the real
     * screen.
     */
    private String TAG = "AbsActionbarActivity";

    // 当前存在的Activity列表
    public final static List<AppCompatActivity> mActivities = new LinkedList<>();

    /**
     * 屏幕方向是否跟随传感器
     */
    protected boolean autoRotateEnabled = false;

    /**
     * True from onResume until onStop.
     */
    private boolean isActivityShow = false;
    private Context mContext;
    // UI线程Handler
    private WeakHandler<AbsActionbarActivity> uiHandlerr;

    private long onResumeTime;
    private long onPauseTime;
    /**
     * Whole seconds between the last onResume and onPause, computed in onPause.
     */
    private int onLineTime;

    //手势识别器
    private GestureDetector mGestureDetector;
    /**
     * Its isConsume flag is read by dispatchTouchEvent to swallow events after a handled fling.
     */
    private mOnGestureListener onGestureListener;
    /**
     * Created lazily by addWeakTool and destroyed in onDestroy.
     */
    private VWeakMgr weakMgr;

    protected PhoneMgr phoneMgr;
    protected NetworkMgr netMgr;

    /**
     * Set once by createStatusView; the null check in openStatusBarMdStyle keeps a second overlay
     * from being added to the decor view.
     */
    private View statusView;
    /**
     * Holds a color resource id, not a color value; it is resolved when the overlay is created or
     * recolored.
     */
    private int statusBarColorResource = R.color.comm_theme_color;

    protected AccountService accountService;

    private boolean isDestroy = false;

    private String TAGTIME = "RunningTime";
    /**
     * Stamped in onStart and consumed by updateAppRunningTime in onStop.
     */
    private long lastActivityRunningTime;
    private long activityRunningTime;

    public AbsActionbarActivity() {
        // Created in the constructor so runOnUi works from the start; destroyed in onDestroy.
        uiHandlerr = new WeakHandler<AbsActionbarActivity>(this) {
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        synchronized (mActivities) {
            mActivities.add(this);
        }
        isDestroy = false;
        // The simple name gives log lines the concrete screen.
        TAG = this.getClass().getSimpleName();
        mContext = this;
        VLog.v(TAG, "onCreate");
        // Throws ApplicationBootException before any setup if the application or AppLib has not
        // finished initializing.
        checkInitStatus();

        //切换动画效果
        overridePendingTransition(getOpenEnter(), getOpenExit());

        // The transition is overridden before super.onCreate so the open animation applies to this
        // launch.
        super.onCreate(savedInstanceState);

        phoneMgr = AppLib.getInstance().phoneMgr;
        netMgr = phoneMgr.netMgr;
        accountService = AppLib.getInstance().userMgr;
        if (GlobalConfig.isCarVersion()) {
            // In the car version enableAutoGrivate ignores its arguments and forces sensor
            // landscape.
            enableAutoGrivate(true, false);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white_full),true,0.5f);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);//去除阴影
            checkUpdateActionBarBg();
        }
        Configuration config = getContext().getResources().getConfiguration();
        // Forces the resources onto the app's chosen locale. Example: the device is in English and
        // GlobalConfig.curLocale is another language, so config.locale is rewritten and the
        // resources are updated before the subclass inflates views.
        if (config != null && !config.locale.equals(GlobalConfig.curLocale)) {
            VLog.v(TAG, "onConfigurationChanged newConfig.locale = " + config.locale
                    + ", GlobalConfig.curLocale = " + GlobalConfig.curLocale);
            config.locale = GlobalConfig.curLocale;
            getContext().getResources().updateConfiguration(config, null);
        }
    }

    /**
     * 根据主题检测是否需要开启沉浸式
     */
    private void checkStatusBarColorIfNeedOpenMdStyle() {
        // Tests the fullscreen bit in the window flags.
        boolean isFullScreen = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0 ? true : false;

        boolean isNoTitle = getWindow().hasFeature(Window.FEATURE_NO_TITLE);//没有标题栏

        // The overlay is only added when the window shows a title bar and is not fullscreen.
        if (!isFullScreen && !isNoTitle) {
            //开启MD风格
            openStatusBarMdStyle();
        }
    }

    /**
     * 开启沉浸式
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void openStatusBarMdStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && statusView == null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            statusView = createStatusView(getResources().getColor(statusBarColorResource));
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            decorView.addView(statusView);

            // Takes the first child of the content frame, so setContentView must have run first;
            // otherwise there is no child to pad.
            ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            // Lets the root pad itself by the system-window insets, so content sits below the
            // translucent status bar and the overlay view.
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    /**
     * 设置半透明状态栏
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setStatusBarTransnalucent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Stores the resource id for a later openStatusBarMdStyle and recolors the overlay at once if
     * it already exists.
     */
    public void changeStatusBarColor(int statusResourceId) {
        this.statusBarColorResource = statusResourceId;
        if (statusView != null) {
            statusView.setBackgroundColor(getResources().getColor(statusBarColorResource));
        }
    }

    /**
     * 创建与状态栏等高的占位View
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private View createStatusView(int color) {
        // Looks the dimension up by name in the com.cam.ddpplugin package; if the name is missing
        // the id is 0 and getDimensionPixelSize throws Resources.NotFoundException.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "com.cam.ddpplugin");
        int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        statusView = new View(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusView.setLayoutParams(params);
        statusView.setBackgroundColor(color);
        return statusView;
    }

    @Override
    protected void onStart() {
        VLog.v(TAG, "onStart");
        super.onStart();

        lastActivityRunningTime = System.currentTimeMillis();
    }

    @Override
    protected void onRestart() {
        VLog.v(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        VLog.v(TAG, "onResume");
        isActivityShow = true;
        super.onResume();
        onResumeTime = System.currentTimeMillis();
        checkInitStatus();
        // Records this as the application's current activity on every resume.
        VApplication.getApplication().curActivity = this;
        if(GlobalConfig.isSupportUMeng()){
            MobclickAgent.onResume(this);
        }
        // With the screen off, the AP reconnect and the run-scene update are skipped.
        if (SystemUtils.isScreenOff(this)) {
            return;
        }

        if(needReconnectApNetwork() && netMgr != null){
            netMgr.reconnectApCameraNetwork();
        }
        if (phoneMgr != null) {
            phoneMgr.statusMgr.updateRunSceneStatus();
        }
    }

    @Override
    protected void onPause() {
        VLog.v(TAG, "onPause");
        super.onPause();
        onPauseTime = System.currentTimeMillis();
        if (AppLib.getInstance().statisticMgr != null) {
            // Integer division drops milliseconds. Example: resumed at 10,000 ms and paused at
            // 75,500 ms gives 65 s, which is recorded; values of 0 or 3600 and above are only
            // logged.
            onLineTime = (int) ((onPauseTime - onResumeTime) / 1000);//毫秒-》秒
            if (onLineTime > 0 && onLineTime < 3600) {
                AppLib.getInstance().statisticMgr.addStatisticEvent(
                        new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.OTHER_ONLINE_TIME, onLineTime));
            } else {
                VLog.v(TAG, "onLineTime error = " + onLineTime);
            }
        }
        if(GlobalConfig.isSupportUMeng()){
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 27 and 28 switch system auto-rotation on and off after returning from another
        // screen; the write happens only if WRITE_SETTINGS has been granted.
        switch (requestCode) {
            case 27:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(this)) {
                        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                    }
                }
                break;
            case 28:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(this)) {
                        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        VLog.v(TAG, "onStop");
        isActivityShow = false;
        super.onStop();
        checkInitStatus();
        //恢复原来的网络
        if (netMgr != null && GlobalConfig.isSuportAutoResetNetwork()) {
            netMgr.restoreOriginalNetwork();
        }
        if (phoneMgr != null) {
            phoneMgr.statusMgr.updateRunSceneStatus();
        }
        // Runs on every stop, so each visible span adds to the persisted total.
        updateAppRunningTime();
    }

    @Override
    protected void onDestroy() {
        VLog.v(TAG, "onDestroy");
        synchronized (mActivities) {
            mActivities.remove(this);
        }
        isDestroy = true;
        // After this, runOnUi and runOnUiDelayed also return early because isDestroy is true.
        uiHandlerr.destroy();
        // Dismisses this activity's dialogs before the window goes away.
        VDialog.dismissAll(this);
        checkInitStatus();
        ServerUiUtils.removeOnLogonCallback(this);
        if(accountService != null){
            accountService.unRegister(phoneBindListener);
        }
        if (weakMgr != null) {
            weakMgr.destroy(true);
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        VLog.v(TAG, "finish");
        super.finish();
        // Called after super.finish so the close animation replaces the default one.
        overridePendingTransition(getCloseEnter(), getCloseExit());
    }


    @Override
    public void onBackPressed() {
        VLog.v(TAG, "onBackPressed");
        // Exceptions from the framework's back handling are logged and swallowed instead of
        // crashing.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            VLog.e(TAG,e);
        }
    }

    private void updateAppRunningTime() {
        // Example: onStart at 1,000 ms and onStop at 61,000 ms adds 60,000 ms to the stored total,
        // which defaults to 0 when nothing is stored yet.
        activityRunningTime = System.currentTimeMillis() - lastActivityRunningTime;
        long lastTotalRunningTime = (Long) VParams.getParam("app_last_running_time_taglong", 0l);
        long totalRunningTime = activityRunningTime + lastTotalRunningTime;
        VParams.putParam("app_last_running_time_taglong", totalRunningTime);
        VLog.v(TAGTIME, TAG + " running time: " + activityRunningTime);
        VLog.v(TAGTIME, "app total running time: " + totalRunningTime);
    }

    /**
     * 是否正在显示
     *
     * @return
     */
    public boolean isActivityShow() {
        return isActivityShow;
    }

    /**
     * 判断当前界面是否已经销毁
     *
     * @return
     */
    public boolean isDestroy() {
        return isDestroy;
    }

    public final Context getContext() {
        // Falls back to the application context if called before onCreate sets mContext.
        return mContext == null ? VApplication.getContext() : mContext;
    }

    /**
     * 禁掉系统的action bar 点击menu键后产生的popup menu
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the menu key stops the action bar's popup menu from opening.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 检测是否竖屏
     * @return
     */
    public boolean isPortrait() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 检测是否横屏
     *
     * @return
     */
    public boolean isLandscape() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 设置status bar是否可见
     * @param visibility
     */
    public void setStatusBarVsibility(boolean visibility){
        if(visibility){
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // Clears the fullscreen bit and the no-limits layout flag so the status bar shows
            // again.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }else{
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
    /**
     * 屏幕自动翻转
     */
    public void enableAutoGrivate(boolean isAutoGrivate, boolean islandLock) {
        // Read only for logging; the auto-rotate branch reads the setting again.
        int screenswitch = Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
        VLog.v(TAG, "enableAutoGrivate;screenSwitch："+screenswitch);
        // Car builds always follow the sensor in landscape, whatever the arguments.
        if(GlobalConfig.isCarVersion()){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            autoRotateEnabled = true;
            return;
        }
        // Follows the sensor only when the request is for auto and the system auto-rotate setting
        // is on; otherwise the activity is locked to landscape when islandLock is true, or to
        // portrait.
        if (isAutoGrivate) {// 自动
            if (Settings.System.getInt(getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                VLog.v(TAG, "切换自动横竖屏变化");
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                autoRotateEnabled = true;
            } else {
                if (islandLock) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                autoRotateEnabled = false;
            }
        } else {// 锁定方向
            if (islandLock) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            autoRotateEnabled = false;
        }
    }

    /**
     * 在UI线程中运行
     *
     * @param runnable
     */
    public void runOnUi(Runnable runnable) {
        // Dropped silently after onDestroy or for a null runnable.
        if (isDestroy() || runnable == null) {
            return;
        }
        uiHandlerr.post(runnable);
    }

    /**
     * 在UI线程中，延迟执行
     *
     * @param runnable
     * @param delayMillis
     */
    public void runOnUiDelayed(Runnable runnable, long delayMillis) {
        if (isDestroy() || runnable == null) {
            return;
        }
        uiHandlerr.postDelayed(runnable, delayMillis);
    }

    /**
     * Same as runOnUi, including the destroyed and null checks.
     */
    public void post(Runnable runnable) {
        runOnUi(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        runOnUiDelayed(runnable, delayMillis);
    }

    /**
     * 重载dispatchTouchEvent，增加手势监听动作
     *
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event first; once a fling has been handled the event stops here,
        // until the next down resets isConsume.
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(ev);
            if (onGestureListener != null && onGestureListener.isConsume) {
                return true;
            }
        }
        // Exceptions from normal dispatch are logged and the event is reported as handled.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            VLog.e(TAG, e.toString());
        }
        return true;
    }

    /**
     * 设置手势监听
     */
    public void setGestureEnable(boolean gestureEnable) {
        // Disabling drops only the detector; the listener is kept and reused when gestures are
        // enabled again.
        if (gestureEnable) {
            if (onGestureListener == null) {
                onGestureListener = new mOnGestureListener();
            }
            if (mGestureDetector == null) {
                mGestureDetector = new GestureDetector(this, onGestureListener);
            }
        } else {
            mGestureDetector = null;
        }
    }

    /**
     * Hook for subclasses; returning true marks the fling as consumed.
     */
    public boolean onVerticalSlide(boolean isTop, int velocityY) {
        return false;
    }

    /**
     * isLeft is true when the finger ends to the right of where it started, and the second
     * argument is a distance in pixels. By default such a fling closes the screen.
     */
    public boolean onHorizentalSlide(boolean isLeft, int velocityX) {
        if (isLeft) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * 检测初始化状态
     */
    public void checkInitStatus() {
        // Called from onCreate, onResume, onStop and onDestroy, so a process restored without
        // going through boot fails fast.
        if (!VApplication.getApplication().isInited || !AppLib.getInstance().isInit()) {
            throw new ApplicationBootException("******** VApplication reinit out of SplashActivity. ******** " + VApplication.getApplication().isInited);
        }
    }

    /**
     * 手势事件监听
     */
    private class mOnGestureListener implements GestureDetector.OnGestureListener {
        /**
         * A fling must travel at least 80 px along its axis; any nonzero velocity is enough.
         */
        private static final int FLING_MIN_DISTANCE = 80;
        private static final int FLING_MIN_VELOCITY = 0;
        private boolean isConsume = false;

        @Override
        public boolean onDown(MotionEvent motionevent) {
            // Reset on each new gesture so an earlier fling cannot swallow later events.
            isConsume = false;
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionevent) {

        }

        @Override
        public boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
            // The result is not used by dispatchTouchEvent, which ignores the detector's return
            // value.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent motionevent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The horizontal check runs first; the vertical branch is only tried when the
            // horizontal one does not return.
            boolean isHorizentalFling = TouchUtils.isHorizental(e1, e2, 30);
            if (isHorizentalFling) {
                // Start x minus end x. Example: start 100, end 250 gives -150, so
                // onHorizentalSlide gets isLeft true and 150; start 300, end 150 gives isLeft
                // false.
                int fling_x = (int) (e1.getX() - e2.getX());
                if (Math.abs(velocityX) > FLING_MIN_VELOCITY && Math.abs(fling_x) >= FLING_MIN_DISTANCE) {
                    isConsume = onHorizentalSlide(fling_x >= 0 ? false : true, Math.abs(fling_x));
                    return isConsume;
                }
            }

            boolean isVerticalFling = TouchUtils.isVertical(e1, e2, 30);
            if (isVerticalFling) {
                int fling_y = (int) (e1.getY() - e2.getY());
                if (Math.abs(velocityY) > FLING_MIN_VELOCITY && Math.abs(fling_y) >= FLING_MIN_DISTANCE) {
                    isConsume = onVerticalSlide(fling_y >= 0 ? false : true, Math.abs(fling_y));
                    return isConsume;
                }
            }
            return false;
        }

    }

    @Override
    public void addWeakTool(IWeakTool tool) {
        // Created on first use, so screens that never add tools need no manager.
        if(weakMgr == null){
            weakMgr = new VWeakMgr();
        }
        weakMgr.addWeakTool(tool);
    }

    @Override
    public void removeWeakTool(IWeakTool tool) {
        if(weakMgr != null) {
            weakMgr.removeWeakTool(tool);
        }
    }

    /**
     * Default observer answers no to every message; subclasses override to handle them.
     */
    @Override
    public boolean msgArrival(int what, Object arg1) {
        return false;
    }

    @Override
    public void onMsg(int what, Object arg1) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The locale is rewritten before super so a system locale change cannot replace the app's
        // chosen locale.
        if (newConfig != null && !newConfig.locale.equals(GlobalConfig.curLocale)) {
            VLog.v(TAG, "onConfigurationChanged newConfig.locale = " + newConfig.locale
                    + ", GlobalConfig.curLocale = " + GlobalConfig.curLocale);
            newConfig.locale = GlobalConfig.curLocale;
        }

        super.onConfigurationChanged(newConfig);
    }

    private void checkUpdateActionBarBg(){

    }

    /**
     * When true, onResume asks the network manager to reconnect the AP camera network.
     */
    protected abstract boolean needReconnectApNetwork();
    public void backAction(){

    }

    public void updateActionBarMenu(){//重建menu

    }

    /**
     * Only shows a toast when there is no internet connection; callers keep going either way.
     */
    public void checkNetWorkVailable(){
        boolean isConnect = NetworkUtils.isInternetConnected();
        if (!isConnect) {
            VToast.makeLong(getString(R.string.track_rank_no_network_alert));
            return;
        }
    }

    @Override
    public int getCloseEnter() {
        // The four animation getters give slide transitions; subclasses can override them.
        return R.anim.window_horizontal_close_enter;
    }

    @Override
    public int getCloseExit() {
        return R.anim.window_horizontal_close_exit;
    }

    @Override
    public int getOpenEnter() {
        return R.anim.window_horizontal_open_enter;
    }

    @Override
    public int getOpenExit() {
        return R.anim.window_horizontal_open_exit;
    }

    /**
     * Watches message 655620 and reads the signed-in user's temporary contact when that message
     * arrives outside the abroad-phone build.
     */
    private IMsgObserver phoneBindListener = new IMsgObserver() {

        @Override
        public boolean msgArrival(int what, Object arg1) {
            switch (what) {
                case 655620:
                    //手机号绑定检测
                    if (accountService != null && !GlobalConfig.IS_ABROAD_PHONE) {
                        User user = accountService.getUser();
                        if (user != null) {
                            StringUtils.isEmpty(user.getTemporaryContact());
                        }
                    }
                    break;
            }
            return false;
        }
    };
}
