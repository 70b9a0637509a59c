/*
 * Shows a three-tab album screen, either for the phone's local media or for a connected camera's
 * files, depending on the boolean intent extra under ISFROM_LIVE. onCreate binds the views and
 * creates three HicarAlbumListDisplay tab views. It then sizes the layout for the current screen
 * ratio, wires the listeners and clicks the first tab. Tab views report file clicks and selection
 * counts through two listener fields. updateContentView then streams or plays a video in
 * playSurfaceView, or decodes an image into photoView, and updateDownState sets the download,
 * downloaded and delete controls. In device mode, a device disconnect or loss of the camera Wi-Fi
 * closes the screen, and one local-resource message code refreshes the download state.
 */
package com.bririrex.app.ui.hicar.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cam.ddpplugin.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.model.HttpConnInfo;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadUtil;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.hicar.AdaptiveMgr;
import com.bririrex.app.ui.hicar.handle.HicarAlbumImageModeView;
import com.bririrex.app.ui.hicar.handle.HicarAlbumListDisplay;
import com.bririrex.app.ui.hicar.handle.HicarAlbumUrgentModeView;
import com.bririrex.app.ui.hicar.handle.HicarAlbumVideoModeView;
import com.bririrex.app.ui.hicar.handle.HicarPlayBackListView;
import com.bririrex.app.ui.hicar.handle.HicarPlayVideoController;
import com.bririrex.app.ui.hicar.handle.HicarSnapshotEventView;
import com.bririrex.app.ui.hicar.handle.HicarUrgentEventView;
import com.bririrex.app.ui.util.VCacheUtil;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.PlaySurfaceView;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.photoview.PhotoView;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that handles clicks for all its buttons and listens for device state, network switches
 * and local resource messages. Every registration is made in initViews or initListener and is
 * removed in onDestroy.
 */
public class HicarAlbumListActivity extends HicarAbsActivity implements View.OnClickListener, IDeviceStateListener, NetworkSwitchListener, IMsgObserver {

    private static final String TAG = "HicarAlbumListActivity";

    private TextView mBtnCancel;
    private TextView mBtnDelete;

    private TextView mBtnAlbumVideo;
    private TextView mBtnAlbumImage;
    private TextView mBtnAlbumUrgent;

    /**
     * Underlines beneath the three tabs. switchTabAlbum makes the selected tab's line VISIBLE and
     * the other two INVISIBLE, so the tab row keeps its height whichever tab is chosen.
     */
    private View videoLine, imageLine, urgentLine;

    private TextView mTvAlbumTitle;
    private PlaySurfaceView playSurfaceView;

    //视频播放界面
    private RelativeLayout osdRootLayout;
    /**
     * Overlay controller built around the player's media player. It reports previous, pause and
     * next presses through mOsdControlListener, and onPause reads its play position.
     */
    private HicarPlayVideoController osdController;

    private FrameLayout mAlbumContainer;

    private LinearLayout mCtrlLayout;

    /**
     * The three tab views, held in separate fields as well as in mAlbumViewList. onDestroy
     * destroys them and sets them to null, which the null checks in onPause and msgArrival rely
     * on.
     */
    private HicarAlbumListDisplay mAlbum1View;

    private HicarAlbumListDisplay mAlbum2View;

    private HicarAlbumListDisplay mAlbum3View;

    /**
     * Filled once in loadAlbumViews so that list positions equal INDEX_TAB_1..3, which lets
     * mCurrentAlbumIndex be used directly as a list index.
     */
    private List<HicarAlbumListDisplay> mAlbumViewList = new ArrayList<>();

    private PhotoView photoView;
    private RelativeLayout playFileLayout;
    private TextView filteTitle;
    private TextView filteTitle2;
    private View imgLast;
    private View imgNext;
    private View imgSwitchLayout;
    private View imgArea;
    /**
     * Intent extra key: true opens the camera album, and false or a missing extra opens the local
     * album.
     */
    public static final String ISFROM_LIVE = "isfrom_live";
    private boolean isFromLive;

    /**
     * Camera found from the intent's uuid and bssid extras. It stays null in local mode, and
     * several methods test it before making any device request.
     */
    private Device mDevice;

    private static final int INDEX_TAB_1 = 0;
    private static final int INDEX_TAB_2 = 1;
    private static final int INDEX_TAB_3 = 2;

    /**
     * Index of the shown tab. It is -1 until switchTabAlbum first runs, and onclickFile and
     * updateDownState treat -1 as matching any tab.
     */
    private int mCurrentAlbumIndex = -1;

    /**
     * True while the visible tab view is in multi-select mode. selectNumCallBack sets it, the
     * cancel button clears it, and switchTabAlbum refuses to change tabs while it is set.
     */
    private boolean mIsSelectMode;

    private LinearLayout albumListLayout;

    /**
     * Set on every tab switch and consumed by the next updateContentView call in the 3:4, 4:3 and
     * 16:9 modes. The file a tab opens on switching therefore fills the titles without opening the
     * full player area.
     */
    private boolean isFistShowView = true;

    private LinearLayout mVideoLayout;
    private LinearLayout mImageLayout;
    private LinearLayout mUrgentLayout;

    private ImageView downImgFlg;
    private LinearLayout rootLayout;
    private ImageView downImagBtn;
    private ImageView deleteImgBtn;
    private TextView downedTv;
    private RelativeLayout fileTitleLayout;
    private View selectClick;
    private View titleTabLayout;
    /**
     * Target size in pixels for image thumbnail decoding. It is taken lazily from playFileLayout's
     * layout params, with the screen size used when either value is 0.
     */
    private int fileItemWidth;
    private int fileItemHeight;
    /**
     * Play position saved from the overlay controller in onPause and used as the start position
     * when mediaCtrlPlay restarts the video; it starts at -1.
     */
    private long lastPlayPos= -1;

    /**
     * The call order matters. The tab views need mDevice from initViews, and initScreen must bind
     * playFileLayout and albumListLayout before initListener clicks the first tab, because that
     * click can reach updateContentView, which reads both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hicar_localbum_acvitity_layout);
        initViews();
        loadAlbumViews();
        initScreen();
        initListener();
    }

    /**
     * Binds the views and sets up the player for single, pausable, hardware-decoded playback. It
     * registers device and network listeners and applies titles by mode. In device mode the bottom
     * action button is relabelled as download, and a missing or disconnected camera shows a toast
     * and finishes the activity.
     */
    private void initViews() {
        mBtnAlbumVideo = findViewById(R.id.btn_album_video);
        mBtnAlbumImage = findViewById(R.id.btn_album_image);
        mBtnAlbumUrgent = findViewById(R.id.btn_album_urgent);

        videoLine = findViewById(R.id.album_video_line);
        imageLine = findViewById(R.id.album_image_line);
        urgentLine = findViewById(R.id.album_urgent_line);

        mTvAlbumTitle = findViewById(R.id.tv_title);
        mCtrlLayout = findViewById(R.id.ll_ctrl_layout);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnDelete = findViewById(R.id.btn_delete);
        mAlbumContainer = findViewById(R.id.fl_album_container);
        photoView = (PhotoView)findViewById(R.id.iv_image);
        filteTitle = (TextView)findViewById(R.id.file_title);
        filteTitle2 = (TextView)findViewById(R.id.file_title2);
        titleTabLayout = findViewById(R.id.title_tab_layout);
        imgLast = findViewById(R.id.image_last);
        imgNext = findViewById(R.id.image_next);
        imgSwitchLayout = findViewById(R.id.image_switch_layout);
        mVideoLayout = findViewById(R.id.layout_album_video);
        mImageLayout = findViewById(R.id.layout_album_image);
        mUrgentLayout = findViewById(R.id.layout_album_urgent);
        downImgFlg = (ImageView)findViewById(R.id.btn_img);
        downImagBtn = (ImageView)findViewById(R.id.hicar_car_album_btn_down);
        deleteImgBtn = (ImageView)findViewById(R.id.hicar_car_album_btn_delete);
        downedTv = (TextView)findViewById(R.id.file_downed);
        selectClick = findViewById(R.id.selete_mode_click);
        rootLayout = (LinearLayout)findViewById(R.id.root);
        fileTitleLayout = (RelativeLayout) findViewById(R.id.album_detail_title);
        downImgFlg.setOnClickListener(this);
        downImagBtn.setOnClickListener(this);
        deleteImgBtn.setOnClickListener(this);
        selectClick.setOnClickListener(this);
        //初始化视频播放界面
        osdRootLayout = findViewById(R.id.osd_root);
        playSurfaceView = findViewById(R.id.play_surface_view);
        playSurfaceView.setOnPlayStateListener(playStateListener);
        osdController = new HicarPlayVideoController(playSurfaceView.getMediaPlayer(), rootLayout);
        osdController.setOnOsdControlListener(mOsdControlListener);
        // The overlay is kept on screen instead of hiding itself.
        osdController.isSupportHideOsd = false;
        playSurfaceView.setPlayLoop(false);
        playSurfaceView.setSupportPause(true);
        playSurfaceView.setHwDecodeMode(true);
        // Both registrations are matched by unregister calls in onDestroy.
        AppLib.getInstance().devMgr.registerDeviceStateListener(this);
        AppLib.getInstance().phoneMgr.netMgr.registerNetworkSwitchListener(this);

        isFromLive = getIntent().getBooleanExtra(ISFROM_LIVE, false);
        if (isFromLive) {
            mTvAlbumTitle.setText(R.string.into_device_album);
            mBtnAlbumVideo.setText(R.string.playback_video_list);
            mBtnAlbumImage.setText(R.string.tab_snapshot_event);
            mBtnAlbumUrgent.setText(R.string.tab_urgent_event);
            // The 3:4, 4:3 and 16:9 modes replace the tab labels with shorter strings.
            if(AdaptiveMgr.getInstance().isScreen3_4() || AdaptiveMgr.getInstance().isScreen4_3() || AdaptiveMgr.getInstance().isScreen16_9()) {
                mBtnAlbumVideo.setText(R.string.hicar_app_tab_short_playback);
                mBtnAlbumImage.setText(R.string.hicar_app_tab_short_piktrue);
                mBtnAlbumUrgent.setText(R.string.hicar_app_tab_short_urgent);
            }
            String bssid = getIntent().getStringExtra("extra_bssid");
            String uuid = getIntent().getStringExtra("extra_uuid");
            // Both extras go to the device manager unchanged. A lookup miss gives null, which
            // leads to the finish below.
            mDevice = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
            if (mDevice == null || !mDevice.isConnected) {
                VToast.makeLong(R.string.comm_msg_device_connect);
                VLog.v(TAG, "isFromLive ture,device error:" + mDevice);
                finish();
                return;
            }
            mBtnDelete.setText(R.string.comm_btn_download);
        } else {
            // The downloaded-files info button is only offered for camera albums.
            downImgFlg.setVisibility(View.GONE);
            mTvAlbumTitle.setText(R.string.local_album);
            if(AdaptiveMgr.getInstance().isScreen3_4() || AdaptiveMgr.getInstance().isScreen4_3() || AdaptiveMgr.getInstance().isScreen16_9()) {
                mBtnAlbumVideo.setText(R.string.main_fragment_video);
                mBtnAlbumImage.setText(R.string.hicar_app_piktrue);
                mBtnAlbumUrgent.setText(R.string.main_fragment_urgent);
            }
        }
    }

    /**
     * Each tab view receives its own index. The view passes it back as the first callback
     * argument, which is how onclickFile and upListFile ignore callbacks from tabs that are not
     * shown.
     */
    private void loadAlbumViews() {
        if (isFromLive) {
            mAlbum1View = new HicarPlayBackListView(this, mDevice, INDEX_TAB_1);
            mAlbum2View = new HicarSnapshotEventView(this, mDevice, INDEX_TAB_2);
            mAlbum3View = new HicarUrgentEventView(this, mDevice, INDEX_TAB_3);
        } else {
            mAlbum1View = new HicarAlbumVideoModeView(this, INDEX_TAB_1);
            mAlbum2View = new HicarAlbumImageModeView(this, INDEX_TAB_2);
            mAlbum3View = new HicarAlbumUrgentModeView(this, INDEX_TAB_3);
        }
        // Calling add(index, element) with 0, 1 and 2 in that order appends each view, so list
        // positions match the tab constants.
        mAlbumViewList.add(INDEX_TAB_1, mAlbum1View);
        mAlbumViewList.add(INDEX_TAB_2, mAlbum2View);
        mAlbumViewList.add(INDEX_TAB_3, mAlbum3View);
    }

    private void initListener() {
        findViewById(R.id.title_back_layout).setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
        mVideoLayout.setOnClickListener(this);
        mImageLayout.setOnClickListener(this);
        mUrgentLayout.setOnClickListener(this);
        imgLast.setOnClickListener(this);
        imgNext.setOnClickListener(this);
        mAlbum1View.setOnFileSelectListener(mFileSelectListener);
        mAlbum2View.setOnFileSelectListener(mFileSelectListener);
        mAlbum3View.setOnFileSelectListener(mFileSelectListener);
        mAlbum1View.setFileOnclickListener(mFileOnclickListener);
        mAlbum2View.setFileOnclickListener(mFileOnclickListener);
        mAlbum3View.setFileOnclickListener(mFileOnclickListener);
        // Simulates a tap on the video tab, which goes through onClick to switchTabAlbum and
        // selects tab 0 before the user can tap anything.
        mVideoLayout.performClick();
        // Subscribes to the message code handled in msgArrival; onDestroy unregisters it.
        AppLib.getInstance().localResMgr.register(143393, this);
    }

    /**
     * Receives the selection count from a tab view. Entering select mode shows the action bar and
     * a count title, hides the info button and stops a playing video. Leaving it restores the
     * album title, the tab row and, in device mode, the info button. ignoreEvent is not read here.
     */
    private HicarAlbumListDisplay.IFileSelectListener mFileSelectListener = new HicarAlbumListDisplay.IFileSelectListener() {

        @Override
        public void selectNumCallBack(int selectNums, boolean isEnterSelectMode, boolean ignoreEvent) {
            mIsSelectMode = isEnterSelectMode;
            if (mIsSelectMode) {
                mCtrlLayout.setVisibility(View.VISIBLE);
                // MessageFormat places selectNums into the resource string's placeholder, so the
                // title follows each change in the count.
                mTvAlbumTitle.setText(MessageFormat.format(getString(R.string.hicar_comm_title_choice_nums), selectNums));
                selectClick.setVisibility(View.VISIBLE);
                downImgFlg.setVisibility(View.GONE);
                if(curClickFile != null && curClickFile.isVideoFile()){
                    playSurfaceView.stop();
                }
                // In the compact modes the tab row is hidden, and the second title line shows the
                // same count in its place.
                if(AdaptiveMgr.getInstance().isScreen3_4() || AdaptiveMgr.getInstance().isScreen4_3() || AdaptiveMgr.getInstance().isScreen16_9()){
                    titleTabLayout.setVisibility(View.GONE);
                    filteTitle2.setVisibility(View.VISIBLE);
                    filteTitle2.setText(MessageFormat.format(getString(R.string.hicar_comm_title_choice_nums), selectNums));
                }
            } else {
                mCtrlLayout.setVisibility(View.GONE);
                mTvAlbumTitle.setText(isFromLive ? R.string.into_device_album : R.string.local_album);
                selectClick.setVisibility(View.GONE);
                downImgFlg.setVisibility(isFromLive? View.VISIBLE:View.GONE);
                titleTabLayout.setVisibility(View.VISIBLE);
                filteTitle2.setVisibility(View.GONE);
            }
        }
    };

    /**
     * File last opened from a tab list. It drives the download and delete controls, the per-file
     * actions in onClick, and whether pause and resume touch video playback.
     */
    private VBaseFile curClickFile;
    private HicarAlbumListDisplay.IFileOnclickListener mFileOnclickListener = new HicarAlbumListDisplay.IFileOnclickListener() {

        @Override
        public void onclickFile(int index, int position, final VBaseFile file, boolean isFirstFile, boolean isLastFile) {
            VLog.v(TAG, "onclickFile:" + index + " " + position + " " + mCurrentAlbumIndex + " " + file);
            if(isFinishing()){
                return;
            }
            // Accepts clicks from the visible tab, or from any tab before the first tab switch has
            // set an index.
            if (index == mCurrentAlbumIndex || mCurrentAlbumIndex == -1) {
                curClickFile = file;
                updateContentView(file, position);
                // isFirstFile and isLastFile drive the overlay's previous and next buttons. Each
                // image arrow is shown exactly when its flag is true.
                osdController.updateLastBtn(isFirstFile);
                osdController.updateNextBtn(isLastFile);
                imgLast.setVisibility(isFirstFile ? View.VISIBLE : View.GONE);
                imgNext.setVisibility(isLastFile ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void upListFile(int index, int position, final VBaseFile file, boolean isFirstFile, boolean isLastFile) {
            // Ignores other tabs, a -1 position, a missing open file and select mode, so a list
            // refresh in another tab cannot overwrite the title.
            if(index != mCurrentAlbumIndex || position == -1) return;
            if(curClickFile == null || mIsSelectMode) return;
            // Counter suffix, 1-based: position 4 in a list of 12 files gives "  (5/12)".
            String size = "  (" + (position + 1) + "/" + mAlbumViewList.get(mCurrentAlbumIndex).fileList.size() + ")";
            // The time comes from curClickFile rather than the callback's file, so the open file's
            // time stays while only the counter changes.
            filteTitle.setText(TimeUtils.format(curClickFile.createTime, "yyyy-MM-dd  HH:mm:ss", true) + size);
            filteTitle2.setText(TimeUtils.format(curClickFile.createTime, "yyyy-MM-dd  HH:mm:ss", true) + size);
            osdController.updateLastBtn(isFirstFile);
            osdController.updateNextBtn(isLastFile);
            imgLast.setVisibility(isFirstFile ? View.VISIBLE : View.GONE);
            imgNext.setVisibility(isLastFile ? View.VISIBLE : View.GONE);
            updateDownState();
        }
    };

    /**
     * Previous and next are passed to the visible tab view's playLastFile and playNextFile, the
     * same calls the image arrows make in onClick.
     */
    private HicarPlayVideoController.OnOsdControlListener mOsdControlListener = new HicarPlayVideoController.OnOsdControlListener() {

        @Override
        public void onSwitchLastVideo(View v) {
            mAlbumViewList.get(mCurrentAlbumIndex).playLastFile();
        }

        @Override
        public void onPauseVideo(View v) {
            // Toggles on the player's own playing state, showing the play icon once paused and the
            // pause icon once playing again. Nothing happens when there is no player.
            AbsMediaPlayerLib mPlayer = playSurfaceView.getMediaPlayer();
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    osdController.updatePauseButton(R.drawable.hicar_player_sel_slide_play);
                } else {
                    mPlayer.play();
                    osdController.updatePauseButton(R.drawable.hicar_player_sel_slide_pause);
                }
            }
        }

        @Override
        public void onSwitchNextVideo(View v) {
            mAlbumViewList.get(mCurrentAlbumIndex).playNextFile();
        }
    };

    /**
     * Keeps the overlay icon in step with state changes that do not come from the overlay, such as
     * a video reaching its end.
     */
    private PlaySurfaceView.OnPlayStateListener playStateListener = new PlaySurfaceView.OnPlayStateListener() {

        @Override
        public void onPlaying(AbsMediaPlayerLib player) {
            osdController.updatePauseButton(R.drawable.hicar_player_sel_slide_pause);
        }

        @Override
        public void onPlayEnd(AbsMediaPlayerLib player) {
            osdController.updatePauseButton(R.drawable.hicar_player_sel_slide_play);
        }

        @Override
        public void onPlayPause(AbsMediaPlayerLib player) {
            osdController.updatePauseButton(R.drawable.hicar_player_sel_slide_play);
        }
    };

    /**
     * Shows one file in the player area. A null file shows the empty placeholder and, in the
     * compact modes with an empty list, returns to the list. Otherwise it sets the titles and, in
     * the compact modes, swaps the list for the player area, except on the first call after a tab
     * switch. It then plays the video or decodes the image and finally refreshes the action
     * controls.
     */
    private void updateContentView(final VBaseFile file, int position) {
        if (file == null) {
            findViewById(R.id.album_lay_empt).setVisibility(View.VISIBLE);
            filteTitle.setText("");
            //隐藏播放地方
            if(mAlbumViewList.get(mCurrentAlbumIndex).fileList.isEmpty() && (AdaptiveMgr.getInstance().isScreen3_4() || AdaptiveMgr.getInstance().isScreen4_3() || AdaptiveMgr.getInstance().isScreen16_9())
                && playFileLayout.getVisibility() == View.VISIBLE) {
                playFileLayout.setVisibility(View.GONE);
                albumListLayout.setVisibility(View.VISIBLE);
                filteTitle2.setVisibility(View.GONE);
                titleTabLayout.setVisibility(View.VISIBLE);
            }
            return;
        }

        // A -1 position changes nothing; the titles and player stay as they were.
        if (position == -1) return;
        // In device mode this shows either the downloaded label or the download button;
        // updateDownState at the end then sets all three controls together.
        if (isFromLive) {
            if (file.isDownFinish) {
                downedTv.setVisibility(View.VISIBLE);
            } else {
                downImagBtn.setVisibility(View.VISIBLE);
            }
        }
        String size = "  (" + (position + 1) + "/" + mAlbumViewList.get(mCurrentAlbumIndex).fileList.size() + ")";
        filteTitle.setText(TimeUtils.format(file.createTime, "yyyy-MM-dd  HH:mm:ss", true) + size);
        filteTitle2.setText(TimeUtils.format(file.createTime, "yyyy-MM-dd  HH:mm:ss", true) + size);
        findViewById(R.id.album_lay_empt).setVisibility(View.GONE);

        // Stops a running video when an image takes its place, because the surface is about to be
        // hidden.
        if(playSurfaceView.getVisibility() == View.VISIBLE && !file.isVideoFile()){
            playSurfaceView.stop();
        }
        if(AdaptiveMgr.getInstance().isScreen3_4() || AdaptiveMgr.getInstance().isScreen4_3() || AdaptiveMgr.getInstance().isScreen16_9()) {
            // Returns before any video or image loads, so the file opened on a tab switch is not
            // played. Clearing the flag lets the next call go through.
            if(isFistShowView) {
                isFistShowView = false;
                return;
            }
            // Switches to the full player area: the list and tab row are hidden and the second
            // title line is shown.
            if(playFileLayout.getVisibility() == View.GONE) {
                playFileLayout.setVisibility(View.VISIBLE);
                albumListLayout.setVisibility(View.GONE);
                titleTabLayout.setVisibility(View.GONE);
                filteTitle2.setVisibility(View.VISIBLE);
                downImgFlg.setVisibility(View.GONE);
            }
        }
        if (file.isVideoFile()) {
            photoView.setVisibility(View.GONE);
            imgSwitchLayout.setVisibility(View.GONE);
            osdRootLayout.setVisibility(View.VISIBLE);
            playSurfaceView.setVisibility(View.VISIBLE);
            // A finished download whose local file still exists plays from disk. Otherwise a cover
            // is shown and, with a device, the file is streamed from the camera's playback URL.
            if (file.isDownFinish && new File(file.localUrl).exists()) {
                playSurfaceView.playVideo(file.localUrl, 0, null);
            } else {
                playSurfaceView.setPlaybackCover(getVideoCover(file),true);
                // With no device, as in local mode, nothing is streamed and only the cover
                // remains.
                if (mDevice != null) {
                    String playPath;
                    // The playback list tab uses the single-argument URL call, while the snapshot
                    // and urgent tabs pass true as a second argument.
                    if (isFromLive && mCurrentAlbumIndex == INDEX_TAB_1) {
                        playPath = mDevice.getCurOprDev().getPlayBackFileUrl(file.name);
                        playSurfaceView.playVideo(playPath, 0, null);
                    } else {
                        playPath = mDevice.getCurOprDev().getPlayBackFileUrl(file.name, true);
                        playSurfaceView.playVideo(playPath, 0, null);
                    }
                }
            }
        } else {
            osdRootLayout.setVisibility(View.GONE);
            playSurfaceView.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            imgSwitchLayout.setVisibility(View.VISIBLE);
            // Measured once and then reused: first from playFileLayout's params as sized by
            // initScreen, then the screen size if either value is still 0, for example where
            // adapt24_9 assigns playFileLayout no size.
            if (fileItemWidth == 0 || fileItemHeight == 0) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) playFileLayout.getLayoutParams();
                fileItemWidth = linearParams.width;
                fileItemHeight = linearParams.height;
            }
            if (fileItemWidth == 0 || fileItemHeight == 0) {
                fileItemWidth = AdaptiveMgr.getInstance().screen_w;
                fileItemHeight = AdaptiveMgr.getInstance().screen_h;
            }
            loadImage(file.localUrl);
        }
        updateDownState();
    }

    /**
     * Sets the three per-file action controls from curClickFile; a file counts as downloaded only
     * when its flag is set and its local file exists. On the playback tab, or before a tab is
     * chosen, a downloaded file shows the label and never delete. On the other camera tabs it
     * shows delete instead of download. Local mode always shows delete only.
     */
    public void updateDownState(){
        if(isFromLive){
            if(curClickFile == null) return;
            boolean isDown = false;
            if(curClickFile.isDownFinish && new File(curClickFile.localUrl).exists()){
                isDown = true;
            }
            if (mCurrentAlbumIndex == INDEX_TAB_1 || mCurrentAlbumIndex == -1) {
                downImagBtn.setVisibility(isDown? View.GONE:View.VISIBLE);
                downedTv.setVisibility(isDown? View.VISIBLE:View.GONE);
                deleteImgBtn.setVisibility(View.GONE);
            } else {
                downImagBtn.setVisibility(isDown? View.GONE:View.VISIBLE);
                downedTv.setVisibility(View.GONE);
                deleteImgBtn.setVisibility(isDown? View.VISIBLE:View.GONE);
            }
        }else{
            downImagBtn.setVisibility(View.GONE);
            deleteImgBtn.setVisibility(View.VISIBLE);
            downedTv.setVisibility(View.GONE);
        }
    }

    /**
     * Finds a cover path for a video, trying in order: the cached thumbnail path, a file from the
     * live manager's new-folder lookup for this device and name, then a thumbnail matched by start
     * time. Found paths are stored back into file.cacheImgUrl so later calls stop at the first
     * check. With no device, or with nothing found, the unchanged cacheImgUrl is returned.
     */
    private String getVideoCover(VBaseFile file) {
        File targetDir = new File(file.cacheImgUrl);
        if(targetDir.exists()){
            return file.cacheImgUrl;
        }else{
            if(mDevice == null ){
                return file.cacheImgUrl;
            }
            String newFolderPath = AppLib.getInstance().liveMgr.getNewFolderFilePath(mDevice, file.name,false);
            if (newFolderPath != null && (new File(newFolderPath)).exists()) {
                file.cacheImgUrl = newFolderPath;
                return file.cacheImgUrl;
            }
            String imgPath = null;
            // For an associated device, rear-camera file names are looked up in the slave camera's
            // playback manager instead of the main one.
            if (mDevice.isAssociated() && VBaseFile.isRearCamFile(file.name)) {
                // The cast requires a VVideo, which holds because updateContentView calls this
                // only for video files. Multiplying by 1000L keeps the product a long, so 3000000
                // * 1000L gives 3000000000, which an int could not hold.
                imgPath = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getSlaveDev()).getThumbImgByTime(((VVideo)file).startTime * 1000L);
            } else {
                imgPath = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice).getThumbImgByTime(((VVideo)file).startTime * 1000L);
            }
            if (!StringUtils.isEmpty(imgPath)) {
                file.cacheImgUrl = imgPath;
            }
            return file.cacheImgUrl;
        }
    }

    /**
     * Decoding runs in runInBackground and the result is shown in onPostExecute. When decoding
     * fails in device mode, the image is fetched over HTTP from the device instead.
     */
    private void loadImage(final String imgUrl) {
        new VTask() {

            @Override
            protected Object runInBackground(Object param) {
                // Runs off the UI thread; the returned Bitmap is passed to onPostExecute as data.
                return loadBitmapInBackground(param);
            }


            @Override
            protected void onPostExecute(Object data) {
                showBitmap((Bitmap) data);
            }

            protected Bitmap loadBitmapInBackground(Object param) {
                Bitmap bitmap = null;
                try {
                    bitmap = getBitmap(imgUrl);
                } catch (OutOfMemoryError e) {
                    // An OutOfMemoryError escaping getBitmap leaves bitmap null, so showBitmap
                    // takes its fallback path.
                    System.gc();
                }
                return bitmap;
            }

            protected void showBitmap(Bitmap bitmap) {
                if (bitmap != null) photoView.setImageBitmap(bitmap);
                else {
                    // Local mode has no fallback, so the previous image stays in photoView.
                    if(mDevice == null || !isFromLive) return;
                    HttpConnInfo conn = new HttpConnInfo();
                    conn.httpUrlPre = DevApiTypeMgr.getInstance().getHttpUrlPre(mDevice.devApiType);
                    conn.ipAddr = mDevice.ipAddrStr;
                    conn.port = NetworkContast.HTTP_PORT;
                    // Only the file name of the local path is sent, appended to the camera's IP
                    // address and the fixed HTTP port; a path ending in /a.jpg requests "/a.jpg".
                    // Glide then loads that URL into photoView.
                    String httpUrl = conn.protol +"://" + conn.ipAddr + ":" + conn.port + "/" + FileUtils.getFileName(imgUrl);
                    Glide.with(HicarAlbumListActivity.this).load(httpUrl).into(photoView);
                }
            }

        };
    }

    /**
     * Tries a thumbnail scaled to fileItemWidth by fileItemHeight, then the cached image recorded
     * for this path in the image database. On OutOfMemoryError it releases the bitmap cache, asks
     * for garbage collection and retries the thumbnail once; a second failure returns null.
     */
    private Bitmap getBitmap(String imgUrl) {
        Bitmap bitmap = null;
        try {
            bitmap = ImgUtils.getImageThumbnail(imgUrl, fileItemWidth, fileItemHeight);
            VLog.v(TAG, "getImageThumbnail bitmap = " + bitmap);
            if (bitmap == null) {
                VImage image = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(imgUrl);
                if (image != null) {
                    // Refreshes the record's cache path before decoding that file at full size.
                    image.updateCacheImgUrl();
                    bitmap = BitmapFactory.decodeFile(image.cacheImgUrl);
                }
            }
        } catch (OutOfMemoryError e) {
            VCacheUtil.cacheBitmap.releaseImgCache();
            System.gc();
            try {
                bitmap = ImgUtils.getImageThumbnail(imgUrl, fileItemWidth, fileItemHeight);
            } catch (OutOfMemoryError e1) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_layout:
                // In the compact modes, back first closes an open player area and returns to the
                // list. Only a back press from the list finishes the activity.
                if(AdaptiveMgr.getInstance().isScreen3_4()  || AdaptiveMgr.getInstance().isScreen4_3() || AdaptiveMgr.getInstance().isScreen16_9()) {
                    if(playFileLayout.getVisibility() == View.VISIBLE){
                        playFileLayout.setVisibility(View.GONE);
                        albumListLayout.setVisibility(View.VISIBLE);
                        filteTitle2.setVisibility(View.GONE);
                        titleTabLayout.setVisibility(View.VISIBLE);
                        if(isFromLive) downImgFlg.setVisibility(View.VISIBLE);
                        playSurfaceView.stop();
                        return;
                    }
                }
                finish();
                break;
            case R.id.layout_album_video:
            case R.id.layout_album_image:
            case R.id.layout_album_urgent:
                switchTabAlbum(view.getId());
                break;
            // The bar's action button downloads in device mode and deletes locally, passing null
            // where the per-file buttons below pass curClickFile.
            case R.id.btn_delete:
                playSurfaceView.stop();
                if (isFromLive) {
                    mAlbumViewList.get(mCurrentAlbumIndex).downFile(null);
                } else {
                    mAlbumViewList.get(mCurrentAlbumIndex).doDelete(null);
                }
                break;
            case R.id.btn_cancel:
                // Clears the flag before asking the tab view to leave select mode, which lets
                // switchTabAlbum change tabs again.
                mIsSelectMode = false;
                mAlbumViewList.get(mCurrentAlbumIndex).exitSelectMode();
                break;
            case R.id.image_last:
                mAlbumViewList.get(mCurrentAlbumIndex).playLastFile();
                break;
            case R.id.image_next:
                mAlbumViewList.get(mCurrentAlbumIndex).playNextFile();
                break;
            case R.id.btn_img:
                showDownedDialog();
                break;
            case R.id.hicar_car_album_btn_delete:
                playSurfaceView.stop();
                mAlbumViewList.get(mCurrentAlbumIndex).doDelete(curClickFile);
                break;
            case R.id.hicar_car_album_btn_down:
                // An open video is stopped with stopPlay before its download is requested.
                if(curClickFile != null && curClickFile.isVideoFile()){
                    playSurfaceView.stopPlay();
                }
                mAlbumViewList.get(mCurrentAlbumIndex).downFile(curClickFile);
                break;
        }
    }

    /**
     * Maps a tab layout id to 0..2, swaps that tab's view into the container, stops playback, has
     * the view reopen its current file and moves the selected state and underline. It does nothing
     * while selecting or when the tab is already shown. An unknown id falls back to tab 0.
     */
    private void switchTabAlbum(int resId) {
        if (mIsSelectMode) {
            return;
        }
        // Set before the same-tab return below, so tapping the current tab again still arms the
        // skip in updateContentView.
        isFistShowView = true;
        int index = INDEX_TAB_1;
        if (resId == R.id.layout_album_video) {
            index = INDEX_TAB_1;
        } else if (resId == R.id.layout_album_image) {
            index = INDEX_TAB_2;
        } else if (resId == R.id.layout_album_urgent) {
            index = INDEX_TAB_3;
        }
        if (mCurrentAlbumIndex == index) return;
        mCurrentAlbumIndex = index;
        mAlbumContainer.removeAllViews();
        mAlbumContainer.addView(mAlbumViewList.get(index));
        playSurfaceView.stop();
        // mCurrentAlbumIndex is already updated, so a click callback carrying this tab's index
        // passes the check in onclickFile.
        mAlbumViewList.get(index).playCurrentFile();
        mBtnAlbumVideo.setSelected(false);
        mBtnAlbumImage.setSelected(false);
        mBtnAlbumUrgent.setSelected(false);
        videoLine.setVisibility(View.INVISIBLE);
        imageLine.setVisibility(View.INVISIBLE);
        urgentLine.setVisibility(View.INVISIBLE);
        if (index == INDEX_TAB_1) {
            mBtnAlbumVideo.setSelected(true);
            videoLine.setVisibility(View.VISIBLE);
        } else if (index == INDEX_TAB_2) {
            mBtnAlbumImage.setSelected(true);
            imageLine.setVisibility(View.VISIBLE);
        } else if (index == INDEX_TAB_3) {
            mBtnAlbumUrgent.setSelected(true);
            urgentLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Releases the overlay and player, destroys the three tab views and clears them, and removes
     * each registration made in initViews and initListener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (osdController != null) {
            osdController.unregisterEventHandler();
        }
        playSurfaceView.destory();
        if (mAlbum1View != null) {
            mAlbum1View.onDestroy();
            mAlbum1View = null;
        }
        if (mAlbum2View != null) {
            mAlbum2View.onDestroy();
            mAlbum2View = null;
        }
        if (mAlbum3View != null) {
            mAlbum3View.onDestroy();
            mAlbum3View = null;
        }
        AppLib.getInstance().devMgr.unRegisterDeviceStateListener(this);
        AppLib.getInstance().phoneMgr.netMgr.unRegisterNetworkSwitchListener(this);
        AppLib.getInstance().localResMgr.unRegister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(curClickFile != null && curClickFile.isVideoFile() && osdController != null){
            lastPlayPos = osdController.getCurrentPlayTime();
            VLog.v(TAG,"lastPlayPos:" + lastPlayPos);
        }
        if (mAlbum1View != null) {
            mAlbum1View.onPause();
        }
        if (mAlbum2View != null) {
            mAlbum2View.onPause();
        }
        if (mAlbum3View != null) {
            mAlbum3View.onPause();
        }
    }

    /**
     * Information dialog with only a confirm button; confirming adds nothing beyond the adapter's
     * default handling.
     */
    private void showDownedDialog() {
        SimpleDialog simpleDialog = new SimpleDialog(this);
        simpleDialog.setSimpleDes(getString(R.string.hicar_app_camera_album_info2));
        simpleDialog.setSimpleConfirmTxt(getString(R.string.comm_btn_confirm1));
        simpleDialog.setSimpleCancelVisible(false);
        simpleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
            }
        });
        simpleDialog.show();
    }

    @Override
    public void connected(Device dev) {

    }

    /**
     * A device disconnect closes a camera album and leaves a local album open; the isFinishing
     * check skips a second finish.
     */
    @Override
    public void disconnected(Device dev) {
        if (isFromLive) {
            if (isFinishing()) {
                return;
            }
            finish();
        }
    }

    @Override
    public void onInternetConnected(WifiHandler info) {

    }

    /**
     * Marks this activity as the application's current one, then restarts an open video at
     * lastPlayPos.
     */
    @Override
    protected void onResume() {
        super.onResume();
        VApplication.getApplication().curActivity = this;
        if(curClickFile != null && curClickFile.isVideoFile() && playSurfaceView != null){
            mediaCtrlPlay();
        }
    }

    /**
     * After the background delay, replays the surface's current URL from lastPlayPos, which is -1
     * if onPause never saved a position.
     */
    private void mediaCtrlPlay(){
        new VTask<Object, Object>(){

            @Override
            protected Object runInBackground(Object param) {
                // This waits 200 ms off the UI thread before playback restarts in onPostExecute.
                VThreadUtil.sleep(200);
                return null;
            }

            @Override
            protected void onPostExecute(Object data) {
                if(playSurfaceView != null){
                    playSurfaceView.playVideo(playSurfaceView.getPlayingUrl(), lastPlayPos, null);
                }
            }
        };
    }

    @Override
    public void onCameraWifiConnected(Device dev) {

    }

    /**
     * Losing the camera Wi-Fi closes a camera album; isJoinOtherCamera is not read.
     */
    @Override
    public void onCameraWifiDisconnected(boolean isJoinOtherCamera) {
        if (isFromLive) {
            if (isFinishing()) {
                return;
            }
            finish();
        }
    }

    @Override
    public boolean msgArrival(int what, Object arg2) {
        switch (what) {
            case 143393:
                updateDownState();
                if(isFromLive) {
                    if(mAlbum2View != null){
                        mAlbum2View.restartAutoDownload();
                    }
                    if(mAlbum3View != null){
                        mAlbum3View.restartAutoDownload();
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Sizes the title area, binds the player and list containers, and applies at most one ratio
     * layout. A screen matching none of the four ratios keeps its layout sizes.
     */
    private void initScreen() {
        AdaptiveMgr.getInstance().initTitleScreen((ViewGroup) findViewById(R.id.title_back_layout));
        playFileLayout = (RelativeLayout)findViewById(R.id.play_file_layout);
        albumListLayout = (LinearLayout)findViewById(R.id.album_list_layout);
        imgArea = findViewById(R.id.img_area);
        if(AdaptiveMgr.getInstance().isScreen3_4() ) {
            adapt3_4();
        }else if(AdaptiveMgr.getInstance().isScreen4_3()){
            adapt4_3();
        }else if(AdaptiveMgr.getInstance().isScreen16_9()){
            adapt16_9();
        }else if(AdaptiveMgr.getInstance().isScreen24_9()){
            adapt24_9();
        }
    }

    /**
     * The player area is hidden until a file is opened, then fills the width at a 16:9 height:
     * screen_w 1080 gives 1080*9/16 = 607 pixels after integer division. The tab title is hidden,
     * and filteTitle2 shows the time instead.
     */
    private void adapt3_4() {
        mBtnAlbumVideo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleheigth(46f));
        mBtnAlbumImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleheigth(46f));
        mBtnAlbumUrgent.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleheigth(46f));

        AdaptiveMgr.setLinearParamsSite(imgNext, 100.0f, 100.0f);
        AdaptiveMgr.setLinearParamsSite(imgLast, 100.0f, 100.0f);
        AdaptiveMgr.setLinearParamsSite(imgArea, 100.0f, 100.0f);

        playFileLayout.setVisibility(View.GONE);
        filteTitle.setVisibility(View.GONE);
        mTvAlbumTitle.setVisibility(View.GONE);
        int h = AdaptiveMgr.getInstance().screen_w *9/16;
        AdaptiveMgr.setNowLinearParamsSite(playFileLayout, AdaptiveMgr.MATCH_PARENT , h).rightMargin = 0;
        AdaptiveMgr.setOldLinearParamsSite(mVideoLayout, 160.0f, AdaptiveMgr.WRAP_CONTENT).leftMargin = AdaptiveMgr.getInstance().getScaleWight(80f);
        AdaptiveMgr.setOldLinearParamsSite(mImageLayout, 160.0f, AdaptiveMgr.WRAP_CONTENT).leftMargin = AdaptiveMgr.getInstance().getScaleWight(70f);
        AdaptiveMgr.setOldLinearParamsSite(mUrgentLayout, 160.0f, AdaptiveMgr.WRAP_CONTENT).leftMargin = AdaptiveMgr.getInstance().getScaleWight(70f);

        mBtnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleWight(40f));
        mBtnDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleWight(40f));
        downedTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleheigth(30f));
        filteTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleWight(46f));
        AdaptiveMgr.setOldRelativeParamsSite(downImagBtn, 120, 120);
        AdaptiveMgr.setOldRelativeParamsSite(downImgFlg, 110, 110);

        rootLayout.setPadding(0,0,0,0);
        AdaptiveMgr.setOldRelativeParamsSite(osdRootLayout,AdaptiveMgr.MATCH_PARENT, 82);
        AdaptiveMgr.setOldRelativeParamsSite(fileTitleLayout,AdaptiveMgr.MATCH_PARENT, 82);
    }

    /**
     * Same structure and 16:9 player height as adapt3_4, with narrower tabs (130 instead of 160),
     * equal 50 margins and smaller action bar text (38 instead of 40).
     */
    private void adapt4_3() {
        mBtnAlbumVideo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleheigth(46f));
        mBtnAlbumImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleheigth(46f));
        mBtnAlbumUrgent.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleheigth(46f));

        AdaptiveMgr.setLinearParamsSite(imgNext, 100.0f, 100.0f);
        AdaptiveMgr.setLinearParamsSite(imgLast, 100.0f, 100.0f);
        AdaptiveMgr.setLinearParamsSite(imgArea, 100.0f, 100.0f);

        playFileLayout.setVisibility(View.GONE);
        filteTitle.setVisibility(View.GONE);
        mTvAlbumTitle.setVisibility(View.GONE);
        int h = AdaptiveMgr.getInstance().screen_w *9/16;
        AdaptiveMgr.setNowLinearParamsSite(playFileLayout, AdaptiveMgr.MATCH_PARENT , h).rightMargin = 0;
        AdaptiveMgr.setOldLinearParamsSite(mVideoLayout, 130.0f, AdaptiveMgr.WRAP_CONTENT).leftMargin = AdaptiveMgr.getInstance().getScaleWight(50f);
        AdaptiveMgr.setOldLinearParamsSite(mImageLayout, 130.0f, AdaptiveMgr.WRAP_CONTENT).leftMargin = AdaptiveMgr.getInstance().getScaleWight(50f);
        AdaptiveMgr.setOldLinearParamsSite(mUrgentLayout, 130.0f, AdaptiveMgr.WRAP_CONTENT).leftMargin = AdaptiveMgr.getInstance().getScaleWight(50f);

        mBtnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleWight(38f));
        mBtnDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleWight(38f));
        downedTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleheigth(30f));
        filteTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleWight(46f));
        AdaptiveMgr.setOldRelativeParamsSite(downImagBtn, 120, 120);
        AdaptiveMgr.setOldRelativeParamsSite(downImgFlg, 110, 110);

        rootLayout.setPadding(0,0,0,0);
        AdaptiveMgr.setOldRelativeParamsSite(osdRootLayout,AdaptiveMgr.MATCH_PARENT, 82);
        AdaptiveMgr.setOldRelativeParamsSite(fileTitleLayout,AdaptiveMgr.MATCH_PARENT, 82);
    }

    /**
     * Player height is the screen height minus 216, and the width keeps 16:9: screen_h 1080 gives
     * h = 864 and w = 864*16/9 = 1536. Text and controls are larger than in the other compact
     * modes.
     */
    private void adapt16_9() {
        mBtnAlbumVideo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleheigth(74f));
        mBtnAlbumImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleheigth(74f));
        mBtnAlbumUrgent.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleheigth(74f));

        AdaptiveMgr.setLinearParamsSite(imgNext, 150.0f, 120.0f);
        AdaptiveMgr.setLinearParamsSite(imgLast, 150.0f, 120.0f);
        AdaptiveMgr.setLinearParamsSite(imgArea, 150.0f, 120.0f);

        playFileLayout.setVisibility(View.GONE);
        filteTitle.setVisibility(View.GONE);
        mTvAlbumTitle.setVisibility(View.GONE);
        int h = AdaptiveMgr.getInstance().screen_h - 216;
        int w = h*16/9;
        AdaptiveMgr.setNowLinearParamsSite(playFileLayout, w , h).rightMargin = 0;

        AdaptiveMgr.setOldLinearParamsSite(mVideoLayout, 260.0f, AdaptiveMgr.WRAP_CONTENT).leftMargin = AdaptiveMgr.getInstance().getScaleWight(120f);
        AdaptiveMgr.setOldLinearParamsSite(mImageLayout, 260.0f, AdaptiveMgr.WRAP_CONTENT).leftMargin = AdaptiveMgr.getInstance().getScaleWight(90f);
        AdaptiveMgr.setOldLinearParamsSite(mUrgentLayout, 260.0f, AdaptiveMgr.WRAP_CONTENT).leftMargin = AdaptiveMgr.getInstance().getScaleWight(90f);

        mBtnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleWight(60f));
        mBtnDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleWight(60f));
        downedTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleheigth(52f));
        filteTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleWight(82f));
        AdaptiveMgr.setOldRelativeParamsSite(downImagBtn, 200, 200);
        AdaptiveMgr.setOldRelativeParamsSite(downImgFlg, 200, 200);

        rootLayout.setPadding(0,0,0,0);
        AdaptiveMgr.setOldRelativeParamsSite(osdRootLayout,AdaptiveMgr.MATCH_PARENT, 150);
        AdaptiveMgr.setOldRelativeParamsSite(fileTitleLayout,AdaptiveMgr.MATCH_PARENT, 150);
    }

    /**
     * The only layout that shows the player area from the start beside the list. updateContentView
     * never swaps the two here, filteTitle rather than filteTitle2 shows the time, and the root
     * padding is left as it is.
     */
    private void adapt24_9() {
        mBtnAlbumVideo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleheigth(40f));
        mBtnAlbumImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleheigth(40f));
        mBtnAlbumUrgent.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleheigth(40f));

        AdaptiveMgr.setLinearParamsSite(imgNext, 110.0f, 80.0f);
        AdaptiveMgr.setLinearParamsSite(imgLast, 110.0f, 80.0f);
        AdaptiveMgr.setLinearParamsSite(imgArea, 110.0f, 80.0f);

        playFileLayout.setVisibility(View.VISIBLE);
        AdaptiveMgr.setOldLinearParamsSite(mVideoLayout, 188.0f, AdaptiveMgr.WRAP_CONTENT).leftMargin = AdaptiveMgr.getInstance().getScaleWight(130f);
        AdaptiveMgr.setOldLinearParamsSite(mImageLayout, 188.0f, AdaptiveMgr.WRAP_CONTENT).leftMargin = AdaptiveMgr.getInstance().getScaleWight(80f);
        AdaptiveMgr.setOldLinearParamsSite(mUrgentLayout, 188.0f, AdaptiveMgr.WRAP_CONTENT).leftMargin = AdaptiveMgr.getInstance().getScaleWight(80f);

        mBtnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleWight(40f));
        mBtnDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleWight(40f));
        downedTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleheigth(30f));
        filteTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AdaptiveMgr.getInstance().getScaleWight(30f));
        AdaptiveMgr.setOldRelativeParamsSite(downImagBtn, 100, 100);
        AdaptiveMgr.setOldRelativeParamsSite(downImgFlg, 140, 140);

        AdaptiveMgr.setOldRelativeParamsSite(osdRootLayout,AdaptiveMgr.MATCH_PARENT, 108);
        AdaptiveMgr.setOldRelativeParamsSite(fileTitleLayout,AdaptiveMgr.MATCH_PARENT, 108);

    }
}
