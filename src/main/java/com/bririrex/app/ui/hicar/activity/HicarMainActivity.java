/*
 * Runs the live preview screen for a connected camera device. It lays out the preview and the menu
 * for one of four screen aspect modes reported by AdaptiveMgr, starts TcpTextureViewMediaPlayer on
 * a worker thread, and takes snapshots. Device, network and SDK message callbacks and touch
 * gestures all lead into updateOnlineState, toPlaylive or the uiHandler timers. uiHandler is also
 * registered with the libvlc EventHandler, and it drives the record-icon blink, hiding the move
 * hint, player errors and the delayed restore of the saved fullscreen offset. curConnectDev is
 * shared by the main thread and the worker runnables. init() must run before initScreen(), because
 * initScreen() writes into layout params that init() captures.
 */
package com.bririrex.app.ui.hicar.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam.ddpplugin.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.hicar.HicarBgService;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.hicar.HicarWifiMgr;
import com.bririrex.app.sdk.bz.hicar.model.HicarCardInfo;
import com.bririrex.app.sdk.bz.phone.AbsNetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.player.TcpTextureViewMediaPlayer;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.activity.DriveJourneyActivity;
import com.bririrex.app.ui.handlerview.UpdateCheckHandler;
import com.bririrex.app.ui.hicar.AdaptiveMgr;
import com.bririrex.app.ui.hicar.HicarCardMgr;
import com.bririrex.app.ui.hicar.HicarConnectService;
import com.bririrex.app.ui.hicar.HicarToast;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.VToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.videolan.libvlc.EventHandler;

/**
 * Registers itself in init() as device-state listener, network-switch listener and SDK message
 * observer, and removes each registration in onDestroy(). The gesture detector, not the views,
 * decides what taps, double taps and two-finger drags do.
 */
public class HicarMainActivity extends HicarAbsActivity implements View.OnClickListener,IDeviceStateListener,NetworkSwitchListener,IMsgObserver{
    private final static String TAG = "HicarMainActivity";

    /** 预览view */
    private TextureView mSurfaceView;
    
    /** 播放器对象 */
    private TcpTextureViewMediaPlayer mLib = null;
    /**
     * Device whose state drives the screen, and null until HicarServiceMgr or DeviceConnectUtils
     * supplies one. It is replaced whenever devMgr reports a different current device
     * (updateOnlineState, the playback afterRun) or a connect callback hands back another object.
     * It is also read on worker threads in toPlaylive, snapshoot and closeOsdSwitch.
     */
    public Device curConnectDev;
    /** 拍照按钮和图标 */
    private ImageView osdCover,snapshotView,recordView;
    /** 设置按钮及未连接背景图 */
    private ImageView settingImg,previewBgimg;
    /**
     * Connect prompt button. With no device it opens DriveJourneyActivity; otherwise it reconnects
     * and starts playback.
     */
    private Button connectBtn;
    /** 提示连接layout */
    private View connectLayout;

    /** 指南页面 */
    private View gaideAllLayout,recordLayout;
    private LinearLayout gaideLayout,gaideMoveLayout,gaideOneLayout,gaideTwoLayout;
    private ImageView gaideMoveImg,gaideOneImg,gaideTwoImg;
	/** 指南文字和按钮 */
    private TextView gaideBtn,gaideOneTv,gaideTwoTv,gaideMoveTv;
	/** 进入相册 */
    private ImageView albumImg;
    /** 菜单layout */
    private LinearLayout menuLayout;
    /** 录像图标和文字 */
    private TextView recordTv,moveViewTv;
    /** 预览布局 */
    private RelativeLayout previewLayout,moveViewLayout,moveViewArea;
    /** 全屏时移动按钮图标 */
    private ImageView moveViewImg;
    /** 更新预览视图位置 */
    private static final int MSG_UPDATE_VIEW = 0x64;
    /** 隐藏移动提示 */
    private static final int MSG_MOVE_VIEW = 0x65;
    /** 显示录像图标 */
    private static final int MSG_SHOW_RECORD = 0x11002;
    /** 播放器出错 */
    private static final int MSG_ERROR_PLAY = 0x10A;
    /**
     * Milliseconds the move hint stays visible after a double tap or after the last drag step,
     * before MSG_MOVE_VIEW hides it.
     */
    private static final int MMOVE_VIEW_TIME = 3000;

    /**
     * Shared libvlc event dispatcher. uiHandler is added to it in init() and removed in
     * onDestroy(), so messages it dispatches reach the switch in onCreate.
     */
    private EventHandler mEventHandler;
    /**
     * Handles every message id in one switch on the main thread. onDestroy clears its queue, which
     * ends the record blink loop and any pending hide or update message.
     */
    protected WeakHandler<HicarMainActivity> uiHandler;
    /**
     * The surface's own layout params object, captured once in init(). Margins and size are
     * changed in place, then setLayoutParams is called again so the change is laid out.
     */
    private LinearLayout.LayoutParams surfaceViewParams;
    /**
     * Layout params of the move indicator image; its margin mirrors curMargin, scaled into the
     * range ±moveViewMargin.
     */
    private RelativeLayout.LayoutParams moveViewImgParams;
    /** 移动视图边距 */
    private int curMargin,moveDistance,moveViewMargin;
    /** 预览视图的宽高 */
    private int previewParamWidth,previewParamHeight;
    /**
     * isPreparePlaying marks a playback start in progress. isShowRecord flips on each blink tick
     * to pick the record frame. isFistInit makes the auto-connect in onResume run once.
     * isFullScrren is persisted under screen_full_tagboolean. isDoublePoint is set by onTouchEvent
     * and gates dragging in onScroll.
     */
    private boolean isPreparePlaying = false,isShowRecord = false,isFistInit = true,isFullScrren = false,isDoublePoint = false;
    /**
     * Built in init() from gestureListener; once it exists, onTouchEvent routes every activity
     * touch to it.
     */
    private GestureDetector gestureDetector;
    /** 进入应用时的后台更新检查 */
    private UpdateCheckHandler updateCheckHandler;

	/**
	 * Builds the handler before init(), because init() registers it with the EventHandler. After
	 * init(), the persisted fullscreen flag is read so that initScreen() picks the matching
	 * geometry. A saved nonzero offset is then reapplied 50 ms later through MSG_UPDATE_VIEW,
	 * overriding the centered margin that initScreen() set.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hicar_mainactivity_layout);
        uiHandler = new WeakHandler<HicarMainActivity>(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_ERROR_PLAY:
                        VLog.v(TAG, "MediaPlayerEncounteredError ");
                        //模拟下socket断开
                        if(curConnectDev != null) {
                            // Treats a player error like a lost connection. The device is looked
                            // up again by uuid and bssid, and devMgr.deviceDisconnected runs on a
                            // VRunnable worker, off the main thread.
                            new VRunnable("deviceDisconnected"){
                                public void vrun() {
                                    Device device = AppLib.getInstance().devMgr.getDevByUuidAndBssid(curConnectDev.devUuid, curConnectDev.bssid);
                                    AppLib.getInstance().devMgr.deviceDisconnected(device);
                                }
                            }.start();
                        }
                        break;
                    // Message 0 restarts the record blink when a device is known, removing any
                    // pending tick first so that only one loop runs. In fullscreen it also
                    // reapplies a saved nonzero offset after 50 ms.
                    case 0:
                        uiHandler.removeMessages(MSG_SHOW_RECORD);
                        if(curConnectDev != null) {
                            uiHandler.sendEmptyMessage(MSG_SHOW_RECORD);
                        }
                        if(isFullScrren && curMargin != 0){
                            uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_VIEW,50);
                        }
                        break;
                    // One blink tick. updateRecordImgState queues the next tick, so this case
                    // keeps the loop alive.
                    case MSG_SHOW_RECORD:
                        updateRecordImgState();
                        break;
                    case MSG_MOVE_VIEW:
                        moveViewLayout.setVisibility(View.INVISIBLE);
                        break;
                    // Reapplies curMargin to the surface and the indicator with the same formulas
                    // as onScrollMoveView. The three horizontal-pan modes use a left margin and
                    // 24_9 uses a top margin. When no mode matches, only the unchanged params are
                    // set again.
                    case MSG_UPDATE_VIEW:
                        if(AdaptiveMgr.getInstance().isScreen3_4() || AdaptiveMgr.getInstance().isScreen4_3() || AdaptiveMgr.getInstance().isScreen16_9()){
                            surfaceViewParams.leftMargin = curMargin;
                            moveViewImgParams.leftMargin = -(curMargin + moveDistance) * moveViewMargin / moveDistance;
                        }else if(AdaptiveMgr.getInstance().isScreen24_9()){
                            surfaceViewParams.topMargin = curMargin;
                            moveViewImgParams.topMargin = -curMargin * moveViewMargin / moveDistance;
                        }
                        moveViewImg.setLayoutParams(moveViewImgParams);
                        mSurfaceView.setLayoutParams(surfaceViewParams);
                        // A short delayed invalidate after the params change, so the texture is
                        // redrawn at its new position.
                        mSurfaceView.postInvalidateDelayed(10);
                        break;
                    default:
                        break;
                }
            }
        };
        init();
        // Must be read before initScreen(), which sizes the preview from this flag.
        isFullScrren = (Boolean) VParams.getParam("screen_full_tagboolean", false);
        initScreen();
        if(isFullScrren && curMargin != 0){
            uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_VIEW,50);
        }
    }

    /**
     * Recomputes the preview size for the current aspect mode and pushes it to the player, so its
     * zoom mode uses the new parent size, and to the surface params. initScreen() re-centers the
     * fullscreen margin and reloads curMargin, but the saved offset is not reapplied here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initScreen();
        if(mLib != null) {
            mLib.setSurfaceParentWidth(previewParamWidth);
            mLib.setSurfaceParentHeight(previewParamHeight);
            mLib.updateZoomMode();
        }
        surfaceViewParams.width = previewParamWidth;
        surfaceViewParams.height = previewParamHeight;
        mSurfaceView.setLayoutParams(surfaceViewParams);
        mSurfaceView.postInvalidateDelayed(10);
    }

    /**
     * Looks up every view, captures the two layout params objects used for panning, wires the
     * click listeners and creates the player once. It then registers this activity with devMgr,
     * netMgr and alarmMgr; onDestroy undoes each registration. Finally it refreshes the online
     * state and installs the ADAS card callback.
     */
    private void init() {
        connectLayout = findViewById(R.id.connect_layout);
        connectBtn = (Button) findViewById(R.id.try_connect);
        recordView = (ImageView) findViewById(R.id.video_record_img);
        snapshotView = (ImageView) findViewById(R.id.snapshot_btn);
        mSurfaceView = (TextureView)findViewById(R.id.surface_view);
        recordLayout = findViewById(R.id.video_recourd_layout);
        recordTv = (TextView) findViewById(R.id.video_record_text);
        menuLayout = (LinearLayout) findViewById(R.id.menun_layout);
        previewLayout = (RelativeLayout) findViewById(R.id.preview_layout);
        moveViewLayout = (RelativeLayout) findViewById(R.id.move_view_layout);
        moveViewTv = (TextView) findViewById(R.id.move_view_text);
        moveViewArea = (RelativeLayout) findViewById(R.id.move_view_area);
        moveViewImg = (ImageView) findViewById(R.id.move_view_img);
        albumImg = (ImageView) findViewById(R.id.album_img);
        settingImg = (ImageView) findViewById(R.id.setting_img);
        previewBgimg = (ImageView) findViewById(R.id.preview_unconnect_img);
        /*指南页*/
        gaideAllLayout = findViewById(R.id.gaide_all_layout);
        gaideLayout = (LinearLayout) findViewById(R.id.gaide_layout);
        gaideOneLayout = (LinearLayout) findViewById(R.id.gaide_one_layout);
        gaideTwoLayout = (LinearLayout) findViewById(R.id.gaide_two_layout);
        gaideMoveLayout = (LinearLayout) findViewById(R.id.gaide_move_layout);
        gaideOneImg = (ImageView) findViewById(R.id.gaide_one_img);
        gaideTwoImg = (ImageView) findViewById(R.id.gaide_two_img);
        gaideMoveImg = (ImageView) findViewById(R.id.gaide_move_img);
        gaideOneTv = (TextView) findViewById(R.id.gaide_one_text);
        gaideTwoTv = (TextView) findViewById(R.id.gaide_two_text);
        gaideMoveTv = (TextView) findViewById(R.id.gaide_move_text);
        gaideBtn = (TextView) findViewById(R.id.gaide_button);
        osdCover = (ImageView) findViewById(R.id.osd_cover);

        // These casts require the surface to sit in a LinearLayout and the indicator in a
        // RelativeLayout; any other parent throws ClassCastException here.
        surfaceViewParams = (LinearLayout.LayoutParams) mSurfaceView.getLayoutParams();
        moveViewImgParams = (RelativeLayout.LayoutParams) moveViewImg.getLayoutParams();

        albumImg.setOnClickListener(this);
        settingImg.setOnClickListener(this);
        connectBtn.setOnClickListener(this);
        snapshotView.setOnClickListener(this);
        gaideBtn.setOnClickListener(this);

        gestureDetector = new GestureDetector(this,gestureListener);
        mEventHandler = EventHandler.getInstance();
        // Adds uiHandler to the shared EventHandler, so the messages that EventHandler dispatches
        // are handled in the switch built in onCreate.
        mEventHandler.addHandler(uiHandler);
        
        // mLib is null on a fresh instance, so the player is created once and kept for the
        // activity's life; onStop only stops it.
        if(mLib == null) {
            mLib = new TcpTextureViewMediaPlayer(mSurfaceView,this);
        }
        mLib.setCachaBtimapFrame(3,2);
        
        // Initial device from HicarServiceMgr. It may be null, in which case the screen stays in
        // its unconnected layout until devMgr reports a device.
        curConnectDev = HicarServiceMgr.getInstance().getHicarDevice();
        
        DeviceConnectUtils.resetFirstListener();
        // HicarWifiMgr is registered here next to this activity and unregistered in onDestroy,
        // which ties its device-state updates to this screen's lifetime.
        AppLib.getInstance().devMgr.registerDeviceStateListener(HicarWifiMgr.getInstance());
        AppLib.getInstance().devMgr.registerDeviceStateListener(this);
        AppLib.getInstance().phoneMgr.netMgr.registerNetworkSwitchListener(this);
        // Both alarm ids land in msgArrival, which restarts or stops the record blink; the devMgr
        // id 264193 shows a toast there.
        AppLib.getInstance().alarmMgr.register(327936,this);
        AppLib.getInstance().alarmMgr.register(327937,this);
        AppLib.getInstance().devMgr.register(264193,this);
        updateCheckHandler = new UpdateCheckHandler(this, null);
        // Runs once the views exist, so the first layout already reflects whether curConnectDev is
        // connected.
        updateOnlineState();
        
        // Shows an ADAS card as a toast only while isAlbeShowAdas is set, the device is connected
        // and HicarConnectService.isHicarConnectService is true; otherwise the card is dropped.
        // The icon comes from getMsgShowAdas for the current aspect mode.
        HicarCardMgr.getInstance().vAdasCallBack = new VCallBack(){

            @Override
            public Object callBack(Object obj) {
                if(isAlbeShowAdas && curConnectDev != null && curConnectDev.isConnected && HicarConnectService.isHicarConnectService){
                    HicarCardInfo info = (HicarCardInfo)obj;
                    HicarToast.makeShortResource(getString(info.mainText),getMsgShowAdas(info));
                }
                return null;
            }
            
        };
    }

    /**
     * All three handlers act only when a player exists and the device is connected. Otherwise they
     * return false, so the detector treats the event as not handled.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(mLib != null && curConnectDev != null && curConnectDev.isConnected) {
                VLog.v(TAG, "onSingleTapConfirmed");
                // A single tap toggles the menu between visible and invisible.
                menuLayout.setVisibility(menuLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                return true;
            }
            return false;
        }

        // Toggles fullscreen, recomputes the sizes through initScreen and persists the new flag so
        // that onCreate restores it. Entering fullscreen shows the move hint for MMOVE_VIEW_TIME
        // and reapplies a saved nonzero offset after 50 ms. Leaving fullscreen hides the hint at
        // once, and initScreen resets the margins to 0.
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if(mLib != null && curConnectDev != null && curConnectDev.isConnected) {
                isFullScrren = !isFullScrren;
                VLog.v(TAG, "onDoubleTap isFullScrren:" + isFullScrren);
                initScreen();
                mLib.setSurfaceParentWidth(previewParamWidth);
                mLib.setSurfaceParentHeight(previewParamHeight);
                surfaceViewParams.width = previewParamWidth;
                surfaceViewParams.height = previewParamHeight;
                mSurfaceView.setLayoutParams(surfaceViewParams);
                mSurfaceView.postInvalidateDelayed(10);
                VParams.putParam("screen_full_tagboolean", isFullScrren);
                if(isFullScrren) {
                    moveViewLayout.setVisibility(View.VISIBLE);
                    uiHandler.sendEmptyMessageDelayed(MSG_MOVE_VIEW,MMOVE_VIEW_TIME);
                    if(curMargin != 0) {
                        uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_VIEW, 50);
                    }
                }else {
                    uiHandler.sendEmptyMessage(MSG_MOVE_VIEW);
                }
                return true;
            }
            return false;
        }

        // In fullscreen every scroll is consumed, but the view moves only while isDoublePoint is
        // set, so a one-finger drag does nothing.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if(isFullScrren && mLib != null && curConnectDev != null && curConnectDev.isConnected){
                if(isDoublePoint) {
                    onScrollMoveView(distanceX, distanceY);
                }
                return true;
            }
            return false;
        }
    };

    /**全屏时移动预览画面*/
    private void onScrollMoveView(float distanceX, float distanceY) {
        // The detector's distances are positive when the finger moves left or up, so subtracting
        // them moves the surface with the finger. Horizontal modes clamp leftMargin to
        // [-2*moveDistance, 0], with -moveDistance as centered. Example with moveDistance 240 and
        // leftMargin -230: distanceX 20 gives -250, which is kept; distanceX -240 gives tempX 10,
        // which is clamped to 0.
        if(AdaptiveMgr.getInstance().isScreen3_4() || AdaptiveMgr.getInstance().isScreen4_3() || AdaptiveMgr.getInstance().isScreen16_9()){
            float tempX = surfaceViewParams.leftMargin - distanceX;
            if(tempX < 0f && tempX < moveDistance * -2){
               surfaceViewParams.leftMargin = moveDistance * -2;
            }else if(tempX > 0.0f){
               surfaceViewParams.leftMargin = 0;
            }else{
               surfaceViewParams.leftMargin = (int) (surfaceViewParams.leftMargin - distanceX);
            }
            curMargin = surfaceViewParams.leftMargin;
            // Maps the surface offset onto the indicator. With moveDistance 240 and moveViewMargin
            // 76, curMargin -240 (centered) gives 0, curMargin 0 gives -76 and curMargin -480
            // gives 76, so the indicator moves opposite to the surface within ±moveViewMargin.
            moveViewImgParams.leftMargin = -(curMargin + moveDistance) * moveViewMargin / moveDistance;
        }else if(AdaptiveMgr.getInstance().isScreen24_9()){
            // The 24_9 mode pans vertically and clamps topMargin to [-moveDistance, moveDistance],
            // with 0 as centered.
            float tempY = surfaceViewParams.topMargin - distanceY;
            if(tempY < 0.0f && tempY < -moveDistance){
                surfaceViewParams.topMargin = -moveDistance;
            }else if(tempY > 0.0f && tempY > moveDistance){
                surfaceViewParams.topMargin = moveDistance;
            }else{
                surfaceViewParams.topMargin = (int) (surfaceViewParams.topMargin - distanceY);
            }
            curMargin = surfaceViewParams.topMargin;
            // Indicator offset is -curMargin scaled by moveViewMargin/moveDistance. For example,
            // moveDistance 225, moveViewMargin 35 and curMargin 225 give -35.
            moveViewImgParams.topMargin = -curMargin * moveViewMargin / moveDistance;
        }
        // Saved for the current aspect mode on every drag step, so onCreate and onDoubleTap can
        // restore the last position.
        saveDataScreenMagin(curMargin);
        mSurfaceView.setLayoutParams(surfaceViewParams);
        mSurfaceView.postInvalidateDelayed(10);
        moveViewLayout.setVisibility(View.VISIBLE);
        moveViewImg.setLayoutParams(moveViewImgParams);
        // Removing the pending hide restarts the countdown, so the hint stays up while dragging
        // and hides MMOVE_VIEW_TIME after the last step.
        uiHandler.removeMessages(MSG_MOVE_VIEW);
        uiHandler.sendEmptyMessageDelayed(MSG_MOVE_VIEW, MMOVE_VIEW_TIME);
    }

    /**
     * Picks the toast icon for cardStatus 0 to 4 from the drawable set of the current aspect mode.
     * Any other status, or no matching mode, falls through to adas_status_connected.
     */
    private int getMsgShowAdas(HicarCardInfo info){
		if(AdaptiveMgr.getInstance().isScreen3_4()){
	        if(info.cardStatus == 0){
	            return R.drawable.adas_status_green_lighton_toast_3_4;
	        }else if(info.cardStatus == 1){
	            return R.drawable.adas_status_pepole_near_toast_3_4;
	        }else if(info.cardStatus == 2){
	            return R.drawable.adas_status_car_near_toast_3_4;
	        }else if(info.cardStatus == 3){
	            return R.drawable.adas_status_line_ball_toast_3_4;
	        }else if(info.cardStatus == 4){
	            return R.drawable.adas_status_car_start_toast_3_4;
	        }
        }else if(AdaptiveMgr.getInstance().isScreen4_3()){
            if(info.cardStatus == 0){
                return R.drawable.adas_status_green_lighton_toast_4_3;
            }else if(info.cardStatus == 1){
                return R.drawable.adas_status_pepole_near_toast_4_3;
            }else if(info.cardStatus == 2){
                return R.drawable.adas_status_car_near_toast_4_3;
            }else if(info.cardStatus == 3){
                return R.drawable.adas_status_line_ball_toast_4_3;
            }else if(info.cardStatus == 4){
                return R.drawable.adas_status_car_start_toast_4_3;
            }
        }else if(AdaptiveMgr.getInstance().isScreen16_9()){
            if(info.cardStatus == 0){
                return R.drawable.adas_status_green_lighton_toast_16_9;
            }else if(info.cardStatus == 1){
                return R.drawable.adas_status_pepole_near_toast_16_9;
            }else if(info.cardStatus == 2){
                return R.drawable.adas_status_car_near_toast_16_9;
            }else if(info.cardStatus == 3){
                return R.drawable.adas_status_line_ball_toast_16_9;
            }else if(info.cardStatus == 4){
                return R.drawable.adas_status_car_start_toast_16_9;
            }
        }else if(AdaptiveMgr.getInstance().isScreen24_9()){
            if(info.cardStatus == 0){
                return R.drawable.adas_status_green_lighton_toast_24_9;
            }else if(info.cardStatus == 1){
                return R.drawable.adas_status_pepole_near_toast_24_9;
            }else if(info.cardStatus == 2){
                return R.drawable.adas_status_car_near_toast_24_9;
            }else if(info.cardStatus == 3){
                return R.drawable.adas_status_line_ball_toast_24_9;
            }else if(info.cardStatus == 4){
                return R.drawable.adas_status_car_start_toast_24_9;
            }
        }
        
        return R.drawable.adas_status_connected;
    }
    
    /**
     * One blink tick. It makes sure the record area is shown and shows recordTv in place of the
     * icon when the device reports a bad SD card state. It then queues the next tick 500 ms later
     * and swaps between the two record frames. The loop runs until MSG_SHOW_RECORD is removed by
     * updateDisConnect, by msgArrival with no device, or by onDestroy.
     */
    public void updateRecordImgState() {
        if(recordLayout.getVisibility() != View.VISIBLE){
            recordLayout.setVisibility(View.VISIBLE);
        }
        // With no device the else branch runs, so the icon rather than the text is shown.
        if (curConnectDev != null && !curConnectDev.isSdcardStatsOK()) {
            recordView.setVisibility(View.INVISIBLE);
            recordTv.setVisibility(View.VISIBLE);
        } else {
            if (recordView.getVisibility() == View.INVISIBLE) {
                recordView.setVisibility(View.VISIBLE);
                recordTv.setVisibility(View.INVISIBLE);
            }
        }
        // Each tick queues the next one. Callers that start a loop remove pending ticks first, so
        // two loops do not interleave.
        uiHandler.sendEmptyMessageDelayed(MSG_SHOW_RECORD,500);
        isShowRecord = !isShowRecord;
        recordView.setImageResource(isShowRecord ? R.drawable.hicar_device_record_status_2 : R.drawable.hicar_device_record_status_1);    
    }

    /**
     * Clears uiHandler's queue first, so no blink, hide or update message runs after destruction.
     * It then undoes each registration made in init() and ends HicarCardMgr and the HicarBgService
     * timer.
     */
    @Override
    protected void onDestroy() {
        VLog.v(TAG, "onDestroy");
        super.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (mEventHandler != null) {
            mEventHandler.removeHandler(uiHandler);
        }
        AppLib.getInstance().devMgr.unRegisterDeviceStateListener(this);
        AppLib.getInstance().devMgr.unRegisterDeviceStateListener(HicarWifiMgr.getInstance());
        AppLib.getInstance().phoneMgr.netMgr.unRegisterNetworkSwitchListener(this);
        AppLib.getInstance().alarmMgr.unRegister(this);
        AppLib.getInstance().devMgr.unRegister(this);
        // updateCheckHandler is created in init(), which onCreate always calls, so it is non-null
        // here.
        updateCheckHandler.onDestroy();
        HicarCardMgr.getInstance().onDestroy();
        HicarBgService.stopTimer();
    }
    
    /**
     * Pauses the background update check; onResume resumes it.
     */
    @Override
	protected void onPause() {
		super.onPause();
		updateCheckHandler.onPause();
	}
    
    /**
     * Marks this activity as current in VApplication, hides any leftover move hint and refreshes
     * the connection UI. On the first resume with auto-connect configured, it connects through
     * DeviceConnectUtils and starts playback in the callback. Every other resume runs the netMgr
     * connect task, and that task's success also leads to toPlaylive.
     */
    @Override
    protected void onResume() {
        super.onResume();
        VApplication.getApplication().curActivity = this;
        updateCheckHandler.onResume();
        moveViewLayout.setVisibility(View.INVISIBLE);
        updateOnlineState();
        if(HicarServiceMgr.getInstance().hicarConfig.isAutoConnect && isFistInit){
            isFistInit = false;
            DeviceConnectUtils.connAndIntoPlayer(curConnectDev, new com.bririrex.app.sdk.common.VCallBack(){
    
                @Override
                public Object callBack(Object obj) {
                    // Adopts the device object returned by the connect helper when it differs.
                    // When curConnectDev is null it stays null, and toPlaylive then returns at
                    // once.
                    if(curConnectDev != null && !curConnectDev.equals(obj)) {
                        curConnectDev = (Device)obj;
                    }
                    toPlaylive();
                    return null;
                }
                
            });
        }else{
            AppLib.getInstance().phoneMgr.netMgr.startNetworkConnectTask(curConnectDev, connTask);
        }
        // Cleared on both branches, so the auto-connect path runs only on the first resume.
        isFistInit = false;
    }
    
    /**
     * Callbacks for the netMgr connect task started in onResume. onConnecting reports whether the
     * activity is finishing, and only a successful result on an activity that is not finishing
     * starts playback. The timeout flag is not used.
     */
    private AbsNetworkConnectListener connTask = new AbsNetworkConnectListener(){

        @Override
        public boolean onConnecting() {
            return isFinishing();
        }

        @Override
        public void onConnectResult(boolean success, boolean isTimeout) {
            if(success && !isFinishing()) {
                toPlaylive();
            }
        }
    };

    /**
     * Stops the stream whenever the screen leaves view; onResume restarts it through the connect
     * path.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mLib != null) {
            mLib.stop();
        }
    }

    /**
     * Starts live playback on a worker thread. It returns early when the activity is finishing, no
     * device is known, the device is not connected, or a start is already in progress. The worker
     * switches the device to live mode and configures mLib, and afterRun re-syncs curConnectDev
     * and refreshes the UI.
     */
    public synchronized void toPlaylive() {
        if (this.isFinishing()) {
            return;
        }
        if (isPreparePlaying || curConnectDev == null) {
            VLog.v(TAG, "isResumePlaying:" + isPreparePlaying);
            isPreparePlaying = false;
            return;
        }
        if(!curConnectDev.isConnected){
            isPreparePlaying = false;
            return;
        }
        // The surface is made visible before the player is attached to it.
        if (mSurfaceView.getVisibility() != View.VISIBLE) {
            mSurfaceView.setVisibility(View.VISIBLE);
        }
        // Set before the worker starts and cleared in afterRun(). The synchronized method keeps two
        // callers from both passing the check above.
        isPreparePlaying = true;
        VRunnable runable = new VRunnable(HicarMainActivity.TAG+"_toLive") {
            @Override
            public void vrun() {
                playLive(mLib, curConnectDev);
            }

            // Works on mLib and the device read when vrun starts, so a later change to
            // curConnectDev does not change this run's target.
            private void playLive(final TcpTextureViewMediaPlayer player, final Device device) {
                if (HicarMainActivity.this.isFinishing()) {
                    return;
                }
                // Asks the device to switch to live. The result is only logged, and setup goes on
                // even when it is false.
                boolean r = AppLib.getInstance().liveMgr.playbaclLiveSwitch(device, 1, "");
                // Runs before player setup. It returns at once when the user has set the OSD
                // themselves; otherwise it starts its own worker.
                closeOsdSwitch();
                VLog.v(HicarMainActivity.TAG, "[toLive] " + device.deviceName + "  playbaclLiveSwitch.api.cmd:" + r);
                // Checked again because the activity may begin finishing while the switch call
                // runs on this worker.
                if (HicarMainActivity.this.isFinishing()) {
                    return;
                }
                try {
                    // Setup order: the play mode, init, the port and parent size, then zoom mode,
                    // which uses that size. setMediaPath comes last. Any failure is only logged,
                    // and the UI is refreshed in afterRun() regardless.
                    AppLib.getInstance().liveMgr.setPlayMode(1);
                    player.init();
                    player.setAvDataPort(device.avDataPort);
                    player.setSurfaceParentWidth(previewParamWidth);
                    player.setSurfaceParentHeight(previewParamHeight);
                    player.updateZoomMode();
                    player.setMediaPath(device.ipAddrStr);
                } catch (Exception e) {
                    VLog.e(HicarMainActivity.TAG, e);
                }
            }

            // Clears the busy flag so that a later call can start again, adopts devMgr's current
            // device when it differs, and marks curConnectDev connected. The view updates are
            // posted with runOnUiThread so they run on the main thread.
            @Override
            protected void afterRun() {
            	isPreparePlaying = false;
                if (null != AppLib.getInstance().devMgr.getCurConnectDev()) {
                    if (!AppLib.getInstance().devMgr.getCurConnectDev().equals(curConnectDev)) {
                        curConnectDev = AppLib.getInstance().devMgr.getCurConnectDev();
                    }
                }
                if (curConnectDev != null) {
                    curConnectDev.isConnected = true;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        updateOnlineState();
                        // Shows the first-use guide unless this device's guide flag is already
                        // stored.
                        showAddDeviceGuideCase();
                    }
                });

            }
        };
        runable.start();
    }

    /**
     * Album and settings pass the device's uuid and bssid as extra_uuid and extra_bssid, taken
     * from curConnectDev.getCurConnectDev(). With no device they open without extras.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_img://进入相册
                Intent intent = new Intent(this,HicarAlbumIntoActivity.class);
                if(curConnectDev != null){
                    intent.putExtra("extra_uuid",curConnectDev.getCurConnectDev().devUuid);
                    intent.putExtra("extra_bssid", curConnectDev.getCurConnectDev().bssid);
                }
                startActivity(intent);
                break;
            case R.id.setting_img:
                Intent intent1 = new Intent(this,HicarSettingDeviceActivity.class);
                if(curConnectDev != null){
                    intent1.putExtra("extra_uuid",curConnectDev.getCurConnectDev().devUuid);
                    intent1.putExtra("extra_bssid", curConnectDev.getCurConnectDev().bssid);
                }
                startActivity(intent1);
                break;
            // The connect helper's callback adopts the returned device when it is not the same
            // object (a reference comparison) and then starts playback.
            case R.id.try_connect:
                if (curConnectDev == null) {
                    startActivity(new Intent(this, DriveJourneyActivity.class));
                } else {
                    DeviceConnectUtils.connAndIntoPlayer(curConnectDev, new com.bririrex.app.sdk.common.VCallBack(){

                        @Override
                        public Object callBack(Object obj) {
                            if(!(curConnectDev == obj)) {
                                curConnectDev =  (Device)obj;
                            }
                            toPlaylive();
                            return null;
                        }
                        
                    });
                }
                break;
            case R.id.snapshot_btn:
                snapshoot();
                break;
            case R.id.gaide_button:
                gaideAllLayout.setVisibility(View.INVISIBLE);
                // The flag is stored per device uuid under the same key that
                // showAddDeviceGuideCase reads, so dismissing the guide hides it for that device
                // from then on. With no device nothing is stored.
                if(curConnectDev != null){
                    VParams.putParam(String.format("hicar_add_device_guide%s_tagboolean", curConnectDev.devUuid), true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Touches views, so it belongs on the main thread. It first adopts devMgr's current device
     * when that differs by equals. It then shows either the connected layout, or the connect
     * prompt with the disabled snapshot icon, which hides the record area and any open guide.
     */
    public void updateOnlineState() {
        connectBtn.setText("插件APP，请在智慧生活插件环境下使用");
        if(null != AppLib.getInstance().devMgr.getCurConnectDev()){
            if(!AppLib.getInstance().devMgr.getCurConnectDev().equals(curConnectDev)){
                curConnectDev = AppLib.getInstance().devMgr.getCurConnectDev();
            }
        }
      // Needs both a known device and its isConnected flag; a device whose flag is false gets the
      // unconnected layout.
      if (curConnectDev != null && curConnectDev.isConnected) {
            connectLayout.setVisibility(View.INVISIBLE);
            snapshotView.setImageResource(R.drawable.hicar_picture_btn);
            previewBgimg.setVisibility(View.INVISIBLE);
        } else {
            connectLayout.setVisibility(View.VISIBLE);
            recordLayout.setVisibility(View.INVISIBLE);
            // The menu is forced visible when unconnected, so album and settings stay reachable
            // even though the single-tap toggle needs a connection.
            menuLayout.setVisibility(View.VISIBLE);
            snapshotView.setImageResource(R.drawable.hicar_pictrue_unable);
            previewBgimg.setVisibility(View.VISIBLE);
           if(gaideAllLayout.getVisibility() == View.VISIBLE) {
                gaideAllLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Empty. The connected state is picked up by updateOnlineState from onResume and from the
     * playback afterRun.
     */
    @Override
    public void connected(Device dev) {

    }

    /**
     * Refreshes through updateDisConnect, which does its work in a posted runnable.
     */
    @Override
    public void disconnected(Device dev) {
        VLog.v(TAG, "disconnected");
        updateDisConnect();
    }

	@Override
	public void onCameraWifiConnected(Device dev) {

	}

	/**
	 * Marks the device disconnected before the refresh, so updateOnlineState shows the connect
	 * prompt. The refresh is skipped while finishing, and isSwitchedNet is not used.
	 */
	@Override
	public void onCameraWifiDisconnected(boolean isSwitchedNet) {
		if(curConnectDev != null){
			curConnectDev.isConnected = false;
		}
		if(!isFinishing()){
		    updateDisConnect();
		}
	}

    /**
     * Runs on AppLib's globalHandler. It stops the record blink, hides the record area, stops the
     * player and then refreshes the connection UI.
     */
    private void updateDisConnect() {
        AppLib.getInstance().globalHandler.post(new Runnable() {
            @Override
            public void run() {
                uiHandler.removeMessages(MSG_SHOW_RECORD);
                recordLayout.setVisibility(View.INVISIBLE);
                if(mLib!= null) {
                    mLib.stop();
                }
                updateOnlineState();
            }
        });
    }
	
	@Override
    public void onInternetConnected(WifiHandler wifiHandler) {

    }

    private boolean onActionSnapshotClick;
    /**
     * Runs the capture on a worker: it asks the device for a picture, downloads it to a local jpg
     * and registers the file with localResMgr. A connected device is required. The target device
     * and file name are fixed when the runnable is built, on the calling thread.
     */
    public void snapshoot() {
        // onActionSnapshotClick allows one capture at a time. It is cleared in afterRun(), which also
        // picks the toast: a null image means failure.
        if (onActionSnapshotClick || curConnectDev == null || !curConnectDev.isConnected) {
            VLog.v(TAG, "snapshoot fail:" + curConnectDev);
            return;
        }
        onActionSnapshotClick = true;
        String name = TAG+"_" + "snapshoot";
        VRunnable runnable = new VRunnable(name) {
            VImage image = null;
            // If getCurOprDev().isPostCamDev() is true, the file is stored for curConnectDev with
            // prefix B_; otherwise it is stored for the operated device with prefix A_.
            private Device device = curConnectDev.getCurOprDev().isPostCamDev() ? curConnectDev : curConnectDev.getCurOprDev();
            private String prefix = curConnectDev.getCurOprDev().isPostCamDev() ? "B_" : "A_";
            // The path is the device's trunk path from StorageMgr, then the prefix, a 14-digit
            // local timestamp in yyyyMMddHHmmss form, and .jpg.
            private String filePath = StorageMgr.getTrunkPath(device, 0) + prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";

            @Override
            protected void afterRun() {
                // image stays null unless the downloaded file exists and saveDownFile ran. Any
                // earlier failure, including an empty capture response, therefore shows the
                // failure toast.
                VToast.makeLong(image == null ? R.string.snapshot_failed : R.string.snapshot_success);
                onActionSnapshotClick = false;
                VLog.v(TAG, "snapshoot;onEnd，imageFile=" + (image == null ? null : image.localUrl));
            }

            @Override
            public void vrun() {
                AppLib.getInstance().statisticMgr.addStatisticEvent(
                        new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_PREVIEW_PHONE));
                // The capture request always goes to getCurOprDev(), even when the file is saved
                // for curConnectDev.
                RspMsg r = AppLib.getInstance().liveMgr.captureImg(curConnectDev.getCurOprDev(), null);
                VLog.v(TAG, "snapshoot;onStart;rsp datastr=" + (r == null ? null : r.dataStr));
                // dataStr is used as the download address. A null response or an empty dataStr
                // skips the download and leaves image null.
                if (r != null && !StringUtils.isEmpty(r.dataStr)) {
                    HttpDownloader fd = new HttpDownloader(true, 25);
                    fd.bandwidthMode = 1;
                    DownloadProgressListener dpl = new DownloadProgressListener() {

                        @Override
                        public void onDownloadSize(long downedSize) {
                            VLog.v(TAG, "snapshoot;download capture img size=" + downedSize);
                        }

                        @Override
                        public void onDownError(TransportException e) {
                            // Removes the partial file after a download error.
                            FileUtils.deleteFile(filePath);
                        }

                        @Override
                        public void onStopped(String arg) {
                        }

                        @Override
                        public void onStart(long totalLen) {
                            VLog.v(TAG, "snapshoot;download capture img onStart");
                        }

                        @Override
                        public void onFinish(String savePath) {
                            VLog.v(TAG, "snapshoot;download capture img onFinish");
                        }

                        @Override
                        public boolean isInterrupt() {
                            return false;
                        }
                    };
                    try {
                        fd.downloadFile(r.dataStr, new File(filePath), dpl, true);
                        File file = new File(filePath);
                        // Only a file present on disk is registered and counted as a success
                        // statistic.
                        if (file.exists()) {
                            image = (VImage) AppLib.getInstance().localResMgr.saveDownFile(file, false, device);
                            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(
                                    StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_PREVIEW_PHONE_SUCCESS));
                        }
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    }
                }
            }
        };
        runnable.start();
    }

    /**
     * Receives the message ids registered in init() and always returns false.
     */
    @Override
    public boolean msgArrival(int what, Object arg1) {
        switch (what) {
            case 327937:
            case 327936:
                // A null device stops the blink loop. Otherwise a pending tick is removed before a
                // new one is sent.
                if(curConnectDev == null){
                    uiHandler.removeMessages(MSG_SHOW_RECORD);
                    recordLayout.setVisibility(View.INVISIBLE);
                }else{
                    uiHandler.removeMessages(MSG_SHOW_RECORD);
                    uiHandler.sendEmptyMessage(MSG_SHOW_RECORD);
                }
                break;
            // Only shows a toast; the screen stays open.
            case 264193:
                VToast.makeLong(R.string.other_user_login_this_exit);
                break;
            default :
                break;
        }
        return false;
    }
    
    /*触屏监听，双指滑动区分单指触屏单击*/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The flag is updated before the detector sees the event, so onScroll for the same event
        // already sees the new value. Actions are compared unmasked, so only these exact codes
        // change the flag.
        VLog.v(TAG, "onTouchEvent event:" + event.getAction());
        if(event.getAction() == 0x105){
            isDoublePoint = true;
        }else if(event.getAction() == 0x106 || event.getAction() == 0x1){
            isDoublePoint = false;
        }
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }  
    
    /*****************************************AdaptiveMgr*******************************************/

    /**
     * 根据屏幕大小适配播放界面
     */
    private void initScreen(){
        // Applies the adapt method for the current aspect mode; when none matches, the layout is
        // unchanged. moveDistance is recomputed only in fullscreen and is forced to at least 1
        // because it is a divisor in the indicator formulas. curMargin is then reloaded from the
        // value saved for this mode.
        if(AdaptiveMgr.getInstance().isScreen3_4()){
            adapt3_4();
        }else if(AdaptiveMgr.getInstance().isScreen4_3()){
            adapt4_3();
        }else if(AdaptiveMgr.getInstance().isScreen16_9()){
            adapt16_9();
        }else if(AdaptiveMgr.getInstance().isScreen24_9()){
            adapt24_9();
        }
        if(moveDistance <= 0){
            moveDistance = 1;
        }
        curMargin = getDataScreenMagin();
    }

    /**
     * Uses a vertical side menu. In fullscreen the preview fills the screen height at 16:9 and
     * overflows sideways: a 1440x1080 screen gives 1920x1080, moveDistance (1920-1440)/2 = 240,
     * and leftMargin -240 centers it. Otherwise the preview fills the width: 1440 wide gives
     * 1440x810 with zero margins.
     */
    private void adapt3_4() {
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.setGravity(Gravity.CENTER);
        AdaptiveMgr.setRelativeParamsSite(menuLayout,AdaptiveMgr.WRAP_CONTENT,AdaptiveMgr.MATCH_PARENT).leftMargin = AdaptiveMgr.getInstance().getScaleWight(26);
        osdCover.setBackgroundResource(R.drawable.hicar_menu_4_3_bg);
        recordTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(42));
        moveViewTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(42));
        moveViewTv.setText(R.string.hicar_move_view_left_info);
        moveViewTv.setPadding(AdaptiveMgr.getInstance().getScaleheigth(20)*2, AdaptiveMgr.getInstance().getScaleheigth(20), AdaptiveMgr.getInstance().getScaleheigth(20)*2, AdaptiveMgr.getInstance().getScaleheigth(20));
        AdaptiveMgr.setOldRelativeParamsSite(moveViewImg,94,96);
        AdaptiveMgr.setOldRelativeParamsSite(moveViewArea,176,100);
        moveViewImg.setBackgroundResource(R.drawable.hicar_gaide_kuang3_4);
        // Indicator travel in each direction for this mode, from getScaleheigth(76).
        moveViewMargin = AdaptiveMgr.getInstance().getScaleheigth(76);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        if(isFullScrren) {
            previewParamHeight = AdaptiveMgr.getInstance().screen_h;
            previewParamWidth = previewParamHeight*16/9;
            moveDistance = (previewParamWidth - AdaptiveMgr.getInstance().screen_w)/2;
            surfaceViewParams.leftMargin = -moveDistance;
        }else {
            previewParamWidth = AdaptiveMgr.getInstance().screen_w;
            previewParamHeight = previewParamWidth*9/16;
            surfaceViewParams.topMargin = 0;
            surfaceViewParams.leftMargin = 0;
        }
        params.height = previewParamHeight;
        params.width = previewParamWidth;
        previewLayout.setLayoutParams(params);
        AdaptiveMgr.setLinearParamsSite(albumImg,110,110);
        AdaptiveMgr.setLinearParamsSite(settingImg,110,110);
        LinearLayout.LayoutParams snap = AdaptiveMgr.setLinearParamsSite(snapshotView,100,100);
        snap.topMargin = AdaptiveMgr.getInstance().getScaleheigth(38);
        snap.bottomMargin = snap.topMargin;
        RelativeLayout.LayoutParams record = AdaptiveMgr.setRelativeParamsSite(recordView,130,40);
        record.leftMargin = AdaptiveMgr.getInstance().getScaleheigth(20);
        record.topMargin = AdaptiveMgr.getInstance().getScaleheigth(24);
        connectBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(38));
        /*指南页*/
        gaideLayout.setOrientation(LinearLayout.VERTICAL);
        gaideLayout.setGravity(Gravity.CENTER_VERTICAL);
        AdaptiveMgr.setOldRelativeParamsSite(gaideLayout,AdaptiveMgr.MATCH_PARENT,AdaptiveMgr.WRAP_CONTENT).leftMargin = AdaptiveMgr.getInstance().getScaleWight(180);
        AdaptiveMgr.setOldRelativeParamsSite(gaideLayout,AdaptiveMgr.MATCH_PARENT,AdaptiveMgr.WRAP_CONTENT).bottomMargin = AdaptiveMgr.getInstance().getScaleheigth(90);
        AdaptiveMgr.setLinearParamsSite(gaideOneImg, 232, 202);
        AdaptiveMgr.setLinearParamsSite(gaideTwoImg, 232, 202);
        AdaptiveMgr.setLinearParamsSite(gaideMoveImg, 232, 202);
        gaideOneLayout.setOrientation(LinearLayout.HORIZONTAL);
        gaideTwoLayout.setOrientation(LinearLayout.HORIZONTAL);
        gaideMoveLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams gaideTwoParam = AdaptiveMgr.setOldLinearParamsSite(gaideTwoLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        gaideTwoParam.topMargin = AdaptiveMgr.getInstance().getScaleheigth(48);
        gaideTwoParam.bottomMargin = AdaptiveMgr.getInstance().getScaleheigth(48);
        gaideTwoParam.leftMargin = 0;
        gaideTwoParam.rightMargin = 0;
        gaideBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        connectBtn.setPadding(AdaptiveMgr.getInstance().getScaleheigth(16) * 4, AdaptiveMgr.getInstance().getScaleheigth(16), AdaptiveMgr.getInstance().getScaleheigth(16) * 4, AdaptiveMgr.getInstance().getScaleheigth(16));
        gaideBtn.setPadding(AdaptiveMgr.getInstance().getScaleheigth(16) * 4, AdaptiveMgr.getInstance().getScaleheigth(16), AdaptiveMgr.getInstance().getScaleheigth(16) * 4, AdaptiveMgr.getInstance().getScaleheigth(16));
        gaideOneTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        gaideTwoTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        gaideMoveTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        previewBgimg.setBackgroundResource(R.drawable.hicar_home_bg3_4);
        gaideOneImg.setImageResource(R.drawable.hicar_home_gaide_one3_4);
        gaideTwoImg.setImageResource(R.drawable.hicar_home_gaide_two3_4);
        gaideMoveImg.setImageResource(R.drawable.hicar_home_gaide_move3_4);
        LinearLayout.LayoutParams gaideOneTvParams = AdaptiveMgr.setOldLinearParamsSite(gaideOneTv, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        gaideOneTvParams.leftMargin = AdaptiveMgr.getInstance().getScaleheigth(60);
        gaideOneTvParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(-30);
        LinearLayout.LayoutParams gaideTwoTvParams = AdaptiveMgr.setOldLinearParamsSite(gaideTwoTv, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        gaideTwoTvParams.leftMargin = AdaptiveMgr.getInstance().getScaleheigth(60);
        gaideTwoTvParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(-30);
        LinearLayout.LayoutParams gaideMoveTvParams = AdaptiveMgr.setOldLinearParamsSite(gaideMoveTv, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        gaideMoveTvParams.leftMargin = AdaptiveMgr.getInstance().getScaleheigth(60);
        gaideMoveTvParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(-30);
        connectBtn.setMinWidth(AdaptiveMgr.getInstance().getScaleWight(400));
    }

    /**
     * Uses the same preview geometry as adapt3_4, but with a horizontal bottom menu instead of the
     * side menu and indicator travel from getScaleheigth(78).
     */
    private void adapt4_3() {
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        menuLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        menuLayout.setPadding(0,0,0,AdaptiveMgr.getInstance().getScaleheigth(60));
        AdaptiveMgr.setOldRelativeParamsSite(menuLayout,AdaptiveMgr.MATCH_PARENT,203);
        osdCover.setBackgroundResource(R.drawable.hicar_menu_4_3_bg);
        recordTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(46));
        moveViewTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(46));
        moveViewTv.setText(R.string.hicar_move_view_left_info);
        moveViewTv.setPadding(AdaptiveMgr.getInstance().getScaleheigth(20)*2, AdaptiveMgr.getInstance().getScaleheigth(20), AdaptiveMgr.getInstance().getScaleheigth(20)*2, AdaptiveMgr.getInstance().getScaleheigth(20));
        AdaptiveMgr.setOldRelativeParamsSite(moveViewImg,102,94);
        AdaptiveMgr.setOldRelativeParamsSite(moveViewArea,171,96);
        moveViewImg.setBackgroundResource(R.drawable.hicar_gaide_kuang4_3);
        moveViewMargin = AdaptiveMgr.getInstance().getScaleheigth(78);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        if(isFullScrren) {
            previewParamHeight = AdaptiveMgr.getInstance().screen_h;
            previewParamWidth = previewParamHeight*16/9;
            moveDistance = (previewParamWidth - AdaptiveMgr.getInstance().screen_w)/2;
            surfaceViewParams.leftMargin = -moveDistance;
        }else {
            previewParamWidth = AdaptiveMgr.getInstance().screen_w;
            previewParamHeight = previewParamWidth*9/16;
            surfaceViewParams.topMargin = 0;
            surfaceViewParams.leftMargin = 0;
        }
        params.height = previewParamHeight;
        params.width = previewParamWidth;
        previewLayout.setLayoutParams(params);
        AdaptiveMgr.setLinearParamsSite(albumImg,118,118);
        AdaptiveMgr.setLinearParamsSite(settingImg,118,118);
        LinearLayout.LayoutParams snap = AdaptiveMgr.setLinearParamsSite(snapshotView,118,118);
        snap.leftMargin = AdaptiveMgr.getInstance().getScaleheigth(55);
        snap.rightMargin = snap.leftMargin;
        RelativeLayout.LayoutParams record = AdaptiveMgr.setRelativeParamsSite(recordView,128,36);
        record.leftMargin = AdaptiveMgr.getInstance().getScaleheigth(20);
        record.topMargin = AdaptiveMgr.getInstance().getScaleheigth(24);
        connectBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(42));
        AdaptiveMgr.setOldRelativeParamsSite(gaideLayout,AdaptiveMgr.MATCH_PARENT,AdaptiveMgr.WRAP_CONTENT).bottomMargin = AdaptiveMgr.getInstance().getScaleheigth(80);
        AdaptiveMgr.setLinearParamsSite(gaideOneImg, 170, 170);
        AdaptiveMgr.setLinearParamsSite(gaideTwoImg, 170, 170);
        AdaptiveMgr.setLinearParamsSite(gaideMoveImg, 170, 170);
        LinearLayout.LayoutParams gaideTwoParam = AdaptiveMgr.setOldLinearParamsSite(gaideTwoLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        gaideTwoParam.leftMargin = AdaptiveMgr.getInstance().getScaleWight(80);
        gaideTwoParam.rightMargin = AdaptiveMgr.getInstance().getScaleWight(80);
        gaideBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(38));
        connectBtn.setPadding(AdaptiveMgr.getInstance().getScaleheigth(16) * 4, AdaptiveMgr.getInstance().getScaleheigth(16), AdaptiveMgr.getInstance().getScaleheigth(16) * 4, AdaptiveMgr.getInstance().getScaleheigth(16));
        gaideBtn.setPadding(AdaptiveMgr.getInstance().getScaleheigth(16) * 4, AdaptiveMgr.getInstance().getScaleheigth(16), AdaptiveMgr.getInstance().getScaleheigth(16) * 4, AdaptiveMgr.getInstance().getScaleheigth(16));
        gaideOneTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(38));
        gaideTwoTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(38));
        gaideMoveTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(38));
        previewBgimg.setBackgroundResource(R.drawable.hicar_home_bg4_3);
        gaideOneImg.setImageResource(R.drawable.hicar_home_gaide_one4_3);
        gaideTwoImg.setImageResource(R.drawable.hicar_home_gaide_two4_3);
        gaideMoveImg.setImageResource(R.drawable.hicar_home_gaide_move4_3);
        connectBtn.setMinWidth(AdaptiveMgr.getInstance().getScaleWight(360));
    }

    /**
     * Uses the same preview geometry rules as adapt3_4. On an exact 16:9 screen such as 1920x1080,
     * the fullscreen width equals screen_w, so moveDistance is 0 and initScreen raises it to 1.
     */
    private void adapt16_9() {
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        menuLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        menuLayout.setPadding(0,0,0,AdaptiveMgr.getInstance().getScaleheigth(100));
        AdaptiveMgr.setOldRelativeParamsSite(menuLayout,AdaptiveMgr.MATCH_PARENT,363);
        osdCover.setBackgroundResource(R.drawable.hicar_menu_16_9_bg);
        recordTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(44));
        moveViewTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(50));
        moveViewTv.setText(R.string.hicar_move_view_left_info);
        moveViewTv.setPadding(AdaptiveMgr.getInstance().getScaleheigth(20)*2, AdaptiveMgr.getInstance().getScaleheigth(20), AdaptiveMgr.getInstance().getScaleheigth(20)*2, AdaptiveMgr.getInstance().getScaleheigth(20));
        AdaptiveMgr.setOldRelativeParamsSite(moveViewImg,248,160);
        AdaptiveMgr.setOldRelativeParamsSite(moveViewArea,292,164);
        moveViewImg.setBackgroundResource(R.drawable.hicar_gaide_kuang16_9);
        moveViewMargin = AdaptiveMgr.getInstance().getScaleheigth(42);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        if(isFullScrren) {
            previewParamHeight = AdaptiveMgr.getInstance().screen_h;
            previewParamWidth = previewParamHeight*16/9;
            moveDistance = (previewParamWidth - AdaptiveMgr.getInstance().screen_w)/2;
            surfaceViewParams.leftMargin = -moveDistance;
        }else {
            previewParamWidth = AdaptiveMgr.getInstance().screen_w;
            previewParamHeight = previewParamWidth*9/16;
            surfaceViewParams.topMargin = 0;
            surfaceViewParams.leftMargin = 0;
        }
        params.height = previewParamHeight;
        params.width = previewParamWidth;
        previewLayout.setLayoutParams(params);
        AdaptiveMgr.setLinearParamsSite(albumImg,192,192);
        AdaptiveMgr.setLinearParamsSite(settingImg,192,192);
        LinearLayout.LayoutParams snap = AdaptiveMgr.setLinearParamsSite(snapshotView,176,176);
        snap.leftMargin = AdaptiveMgr.getInstance().getScaleheigth(100);
        snap.rightMargin = snap.leftMargin;
        RelativeLayout.LayoutParams record = AdaptiveMgr.setRelativeParamsSite(recordView,152,52);
        record.leftMargin = AdaptiveMgr.getInstance().getScaleWight(30);
        record.topMargin = AdaptiveMgr.getInstance().getScaleWight(30);
        connectBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(44));
        AdaptiveMgr.setOldRelativeParamsSite(gaideLayout,AdaptiveMgr.MATCH_PARENT,AdaptiveMgr.WRAP_CONTENT).bottomMargin = AdaptiveMgr.getInstance().getScaleheigth(180);
        AdaptiveMgr.setLinearParamsSite(gaideOneImg, 338, 274);
        AdaptiveMgr.setLinearParamsSite(gaideTwoImg, 338, 274);
        AdaptiveMgr.setLinearParamsSite(gaideMoveImg, 338, 274);
        LinearLayout.LayoutParams gaideTwoParam = AdaptiveMgr.setOldLinearParamsSite(gaideTwoLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        gaideTwoParam.leftMargin = AdaptiveMgr.getInstance().getScaleheigth(220);
        gaideTwoParam.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(220);
        gaideBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(52));
        connectBtn.setPadding(AdaptiveMgr.getInstance().getScaleheigth(18) * 4, AdaptiveMgr.getInstance().getScaleheigth(18), AdaptiveMgr.getInstance().getScaleheigth(18) * 4, AdaptiveMgr.getInstance().getScaleheigth(18));
        gaideBtn.setPadding(AdaptiveMgr.getInstance().getScaleheigth(18) * 4, AdaptiveMgr.getInstance().getScaleheigth(18), AdaptiveMgr.getInstance().getScaleheigth(18) * 4, AdaptiveMgr.getInstance().getScaleheigth(18));
        gaideOneTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(52));
        gaideTwoTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(52));
        gaideMoveTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(52));
        previewBgimg.setBackgroundResource(R.drawable.hicar_home_bg16_9);
        gaideOneImg.setImageResource(R.drawable.hicar_home_gaide_one16_9);
        gaideTwoImg.setImageResource(R.drawable.hicar_home_gaide_two16_9);
        gaideMoveImg.setImageResource(R.drawable.hicar_home_gaide_move16_9);
        connectBtn.setMinWidth(AdaptiveMgr.getInstance().getScaleWight(600));
    }

    /**
     * Pans vertically instead. Fullscreen fills the width at 16:9 and overflows in height:
     * 2400x900 gives 2400x1350 and moveDistance (1350-900)/2 = 225. No margin is set here in
     * fullscreen, so the surface keeps its top margin until MSG_UPDATE_VIEW or a drag sets it.
     * Otherwise the preview fills the height, so 900 gives 1600x900.
     */
    private void adapt24_9() {
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        menuLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        menuLayout.setPadding(0,0,0,AdaptiveMgr.getInstance().getScaleheigth(23));
        AdaptiveMgr.setOldRelativeParamsSite(menuLayout,AdaptiveMgr.MATCH_PARENT,213);
        osdCover.setBackgroundResource(R.drawable.hicar_menu_24_9_bg);
        recordTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(38));
        moveViewTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(42));
        // Uses the up-and-down hint text to match the vertical pan.
        moveViewTv.setText(R.string.hicar_move_view_up_info);
        moveViewTv.setPadding(AdaptiveMgr.getInstance().getScaleheigth(20)*2, AdaptiveMgr.getInstance().getScaleheigth(20), AdaptiveMgr.getInstance().getScaleheigth(20)*2, AdaptiveMgr.getInstance().getScaleheigth(20));
        AdaptiveMgr.setOldRelativeParamsSite(moveViewImg,230,98);
        AdaptiveMgr.setOldRelativeParamsSite(moveViewArea,235,132);
        moveViewImg.setBackgroundResource(R.drawable.hicar_gaide_kuang24_9);
        moveViewMargin = AdaptiveMgr.getInstance().getScaleheigth(35);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        if(isFullScrren) {
            previewParamWidth = AdaptiveMgr.getInstance().screen_w;
            previewParamHeight = previewParamWidth*9/16;
            moveDistance = (previewParamHeight - AdaptiveMgr.getInstance().screen_h)/2;
        }else {
            previewParamHeight = AdaptiveMgr.getInstance().screen_h;
            previewParamWidth = previewParamHeight*16/9;
            surfaceViewParams.topMargin = 0;
            surfaceViewParams.leftMargin = 0;
        }
        params.height = previewParamHeight;
        params.width = previewParamWidth;
        previewLayout.setLayoutParams(params);
        AdaptiveMgr.setLinearParamsSite(albumImg,146,146);
        AdaptiveMgr.setLinearParamsSite(settingImg,146,146);
        LinearLayout.LayoutParams snap = AdaptiveMgr.setLinearParamsSite(snapshotView,136,136);
        snap.leftMargin = AdaptiveMgr.getInstance().getScaleheigth(85);
        snap.rightMargin = snap.leftMargin;
        RelativeLayout.LayoutParams record = AdaptiveMgr.setRelativeParamsSite(recordView,128,36);
        record.leftMargin = AdaptiveMgr.getInstance().getScaleheigth(30);
        record.topMargin = AdaptiveMgr.getInstance().getScaleheigth(30);
        connectBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(46));
        AdaptiveMgr.setOldRelativeParamsSite(gaideLayout,AdaptiveMgr.MATCH_PARENT,AdaptiveMgr.WRAP_CONTENT).bottomMargin = AdaptiveMgr.getInstance().getScaleheigth(100);
        AdaptiveMgr.setLinearParamsSite(gaideOneImg, 266, 234);
        AdaptiveMgr.setLinearParamsSite(gaideTwoImg, 266, 234);
        AdaptiveMgr.setLinearParamsSite(gaideMoveImg, 266, 234);
        LinearLayout.LayoutParams gaideTwoParam = AdaptiveMgr.setOldLinearParamsSite(gaideTwoLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        gaideTwoParam.leftMargin = AdaptiveMgr.getInstance().getScaleWight(190);
        gaideTwoParam.rightMargin = AdaptiveMgr.getInstance().getScaleWight(190);
        gaideBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(42));
        connectBtn.setPadding(AdaptiveMgr.getInstance().getScaleheigth(20) * 4, AdaptiveMgr.getInstance().getScaleheigth(20), AdaptiveMgr.getInstance().getScaleheigth(20) * 4, AdaptiveMgr.getInstance().getScaleheigth(20));
        gaideBtn.setPadding(AdaptiveMgr.getInstance().getScaleheigth(20) * 4, AdaptiveMgr.getInstance().getScaleheigth(20), AdaptiveMgr.getInstance().getScaleheigth(20) * 4, AdaptiveMgr.getInstance().getScaleheigth(20));
        gaideOneTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(42));
        gaideTwoTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(42));
        gaideMoveTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(42));
        previewBgimg.setBackgroundResource(R.drawable.hicar_home_bg24_9);
        gaideOneImg.setImageResource(R.drawable.hicar_home_gaide_one24_9);
        gaideTwoImg.setImageResource(R.drawable.hicar_home_gaide_two24_9);
        gaideMoveImg.setImageResource(R.drawable.hicar_home_gaide_move24_9);
        connectBtn.setMinWidth(AdaptiveMgr.getInstance().getScaleWight(500));
    }


    /**
     * Shows the guide overlay once per device uuid. The stored boolean, written when the guide
     * button is pressed, suppresses it on later playback starts.
     */
    private void showAddDeviceGuideCase(){
        if(curConnectDev == null) {
            return;
        }
        boolean isShowAddDeviceGaide = (Boolean) VParams.getParam(String.format("hicar_add_device_guide%s_tagboolean", curConnectDev.devUuid), false);
        if(isShowAddDeviceGaide) {
            return;
        }
        gaideAllLayout.setVisibility(View.VISIBLE);
        VLog.v(TAG, "showAddDeviceGuideCase");
    }

    
    /**
     * Reads the pan offset stored for the current aspect mode. It is 0 when unset or when no mode
     * matches, and callers treat 0 as nothing to restore.
     */
    private int getDataScreenMagin(){
        int magin = 0;
        if(AdaptiveMgr.getInstance().isScreen3_4()){
            magin = (Integer)VParams.getParam("screen_full_magin3_4_tagint", 0);
        }else if(AdaptiveMgr.getInstance().isScreen4_3()){
            magin = (Integer)VParams.getParam("screen_full_magin4_3_tagint", 0);
        }else if(AdaptiveMgr.getInstance().isScreen16_9()){
            magin = (Integer)VParams.getParam("screen_full_magin16_9_tagint", 0);
        }else if(AdaptiveMgr.getInstance().isScreen24_9()){
            magin = (Integer)VParams.getParam("screen_full_magin24_9_tagint", 0);
        }
        VLog.v(TAG, "getDataScreenMagin:" + magin);
        return magin;
    }
    
    /**
     * Writes the offset under the same per-mode key; when no mode matches, nothing is stored.
     */
    private void saveDataScreenMagin(int magin){
        VLog.v(TAG, "saveDataScreenMagin:" + magin);
        if(AdaptiveMgr.getInstance().isScreen3_4()){
            VParams.putParam("screen_full_magin3_4_tagint", magin);
        }else if(AdaptiveMgr.getInstance().isScreen4_3()){
            VParams.putParam("screen_full_magin4_3_tagint", magin);
        }else if(AdaptiveMgr.getInstance().isScreen16_9()){
            VParams.putParam("screen_full_magin16_9_tagint", magin);
        }else if(AdaptiveMgr.getInstance().isScreen24_9()){
            VParams.putParam("screen_full_magin24_9_tagint", magin);
        }
    }

    /**关闭OSD，用户自行设置后不再处理*/
    private void closeOsdSwitch(){
        //用户自行设置不再处理
        boolean isUserHandleOsd = (Boolean)VParams.getParam("user_handle_osd_tagboolean", false);
        if(isUserHandleOsd) {
            return;
        }
        // Sends osd_switch=off on its own worker for curConnectDev, as read when that worker runs.
        new VRunnable("closeOsdSwitch"){
            @Override
            public void vrun() {
                GeneralParam gp = new GeneralParam.Builder().param("osd_switch", "off").build();
                AppLib.getInstance().devMgr.generalSaveParams(curConnectDev, gp);
            }
        }.start();
    }

}
