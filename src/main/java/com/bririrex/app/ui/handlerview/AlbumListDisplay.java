/*
 * Shows album images and videos in a sticky-header grid whose square cells are a quarter of the
 * screen wide. Files come from the local DAOs or from a device's playback list, depending on the
 * mode flags read by init(Intent), and the user can select, share, delete and download them. init
 * must run first: it sets up the managers and views, starts a quick preview load and a full load,
 * builds the bottom menu and registers for download events. Both load tasks query in the
 * background, group the files with doSection, then swap the result into fileList, which the
 * adapter reads directly. Download callbacks pass through uiHandler to update the cached grid
 * cells and the shared progress dialog, while selectSet and the image and video counters drive the
 * menu and the selection listeners.
 */
package com.bririrex.app.ui.handlerview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.bumptech.glide.Glide;
import com.cam.ddpplugin.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.FileDownloadListener;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.DownloadMgr;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.bz.livemgr.service.PlaybackMgr;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.contast.DateFormateConstant;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.framework.language.VTimeFormat;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.bean.VItemTask;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.ImageAndVideoActivity;
import com.bririrex.app.ui.activity.LocalAlbumActivity;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.widget.WeakVTask;
import com.bririrex.app.ui.widget.RoundProgressBar;
import com.bririrex.app.ui.widget.dialog.BottomDialog;
import com.bririrex.app.ui.widget.dialog.FileOperateProgressDialog;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.gridview.StickyGrid.StickyGridHeadersGridView;
import com.bririrex.app.ui.widget.gridview.StickyGrid.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 本地相册列表主界面
 */

public class AlbumListDisplay extends AbsHandlerView implements IMsgObserver {
    /**
     * Extra keys read by init(Intent). For KEY_DELETE_MODE_ID only the key's presence is checked;
     * its value is never read.
     */
    public static final String IS_SNAPSHOT_EVENT = "is_snapshot_event";
    public static final String IS_URGENT_EVENT = "is_urgent_event";
    public static final String IS_FROM_LIVE = "is_from_live";
    public static final String IS_FROM_LOCAL_ALBUM = "is_from_local_album";
    public static final String PLAY_BACK_LIST = "play_back_list";
    public static final String IS_SPECIAL_CONFIG_CAM = "is_special_config_cam";
    public static final String FILE_LIST_KEY = "file_list_key";
    public static final String KEY_DELETE_MODE_ID = "key_delete_mode_id";
    public static final String KEY_DELETE_MODE_TYPE = "key_delete_mode_type";
    public static final String IS_FROM_APP_STORAGE = "is_from_app_storage";
    public static final String TAG = "AlbumListDisplay";
    /**
     * Cells are square with side screenWidth / NUM_COLUMN, e.g. 1080 px / 4 = 270 px.
     */
    public static final int NUM_COLUMN = 4;
    /**
     * Row cap for each query in InitLoadDataTask's quick first pass; LoadDataTask then runs the
     * matching uncapped queries.
     */
    public static final int PRE_LOAD_FILE_SIZE = 40;
    /**
     * Copied from the device's PlaybackMgr by getDevPlaybackFiles when one exists, and null until
     * then.
     */
    private String PLAYBACK_THUMB_FOLDER;
    /**
     * The list the adapter reads. The load tasks replace it wholesale, and the delete task edits
     * it in place.
     */
    private List<VBaseFile> fileList;
    /**
     * Files queued by the current manual download. It shrinks as finish or error callbacks arrive,
     * and once it is empty the download ends through finishDownload.
     */
    private List<VBaseFile> tempUnDownFileList;
    /**
     * Files this view has seen finish downloading, keyed by file.type. getDownloadedEventList
     * reads only keys 1 and 0, and the live-mode loads put these lists ahead of the query results.
     */
    protected SparseArray<List<VBaseFile>> downloadedImages;
    protected SparseArray<List<VBaseFile>> downloadedVideos;
    private boolean isDeleteMode = false;
    private boolean isSelectMode = false;
    private int deleteTypeMode;
    private boolean isSpecialConfigCam = false;
    private boolean isFromLive = false;
    private boolean isSnapshotEvent = false;
    private boolean isUrgentEvent = false;
    private boolean isFromLocalAlbum = false;
    private boolean isFromAppStorage = false;
    /**
     * Stays -1000 until init finds the slave device of an associated camera. Every query for it is
     * gated by VAlbum.isContain.
     */
    private int associateDevFileListKey = -1000;
    private int fileListKey = -1000;
    private LoadDataTask loadTask;
    private InitLoadDataTask initTask;
    private DownloadMgr downMgr;
    protected NetworkMgr netMgr;
    /**
     * Selected files. Its size feeds the listeners and the all-selected check, while
     * imageSelectNum and videoSelectNum are kept separately by the click and selectAll paths.
     */
    private HashSet<VBaseFile> selectSet;
    private View bottomMenuLayout;
    private View bottomMenu;
    /* 文件操作等待框 */
    private FileOperateProgressDialog progressDialog;
    /**
     * Number of files queued when the manual download started; the dialog uses it as the total in
     * its "done of total" text.
     */
    private int tempUnDownFileSize;
    /**
     * True between start() and reset(). It gates the dialog updates and the tempUnDownFileList
     * bookkeeping in the download callbacks.
     */
    private boolean isManualDownload;
    /**
     * Weak handler that every download callback posts to, so grid and dialog updates run on the
     * handler's thread rather than the downloader's.
     */
    public WeakHandler<AlbumListDisplay> uiHandler = new WeakHandler<AlbumListDisplay>(this) {
        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped unless the view shows live, special-config or playback content;
            // the local album modes ignore download events completely.
            if (isFromLive || isSpecialConfigCam || isPlayBackList) {
                try {
                    switch (msg.what) {
                        case DOWN_PROGRESS:
                            onDownProgress((FileLoadInfo) msg.obj);
                            break;
                        case DOWN_CANCEL:
                            onDownCancel((FileLoadInfo) msg.obj);
                            break;
                        case DOWN_ERROR:
                            onDownError((FileLoadInfo) msg.obj);
                            break;
                        case DOWN_FINISH:
                            onDownFinish((FileLoadInfo) msg.obj);
                            break;
                        // LIST_DATA_CHANGE reloads through initData(false), so only the full load
                        // runs.
                        case LIST_DATA_CHANGE:
                            initData(false);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Any exception from a handler branch, such as a failed cast of msg.obj, is
                    // logged, and the handler goes on to the next message.
                    VLog.e(TAG, e);
                }
            }
        }
    };
    /* 下载监听 */
    private final FileDownloadListener downloadListener = new FileDownloadListener() {
        @Override
        public void onStart(FileLoadInfo info) {
        }

        @Override
        public void onFinish(FileLoadInfo info) {
            // Each callback only forwards its info object as a message with the matching what
            // code; onStart is ignored.
            uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_FINISH, info));
        }

        @Override
        public void onDownloadSizeChanged(FileLoadInfo info) {
            uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_PROGRESS, info));
        }

        @Override
        public void onDownError(FileLoadInfo info) {
            uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_ERROR, info));
        }

        @Override
        public void onCanceled(FileLoadInfo info) {
            uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_CANCEL, info));
        }
    };
    private LocalResService resMgr;
    private PopupWindow remindPopupWindow;
    /**
     * what codes shared by downloadListener and uiHandler: one per download callback, plus
     * LIST_DATA_CHANGE for a reload.
     */
    private static final int DOWN_PROGRESS = 1;
    private static final int DOWN_CANCEL = 2;
    private static final int DOWN_ERROR = 3;
    private static final int DOWN_FINISH = 4;
    private static final int LIST_DATA_CHANGE = 5;
    /**
     * Maps each date key (or playback segment key) to its section number. doSection clears and
     * rebuilds it on every call.
     */
    private Map<String, Integer> sectionMap = new ArrayMap<String, Integer>();
    /**
     * Section number to the location text shown in headers outside the playback modes. Unlike
     * sectionMap it is not cleared between loads.
     */
    private SparseArray<String> locationMap = new SparseArray<String>();
    /**
     * Section number to the "start-end" time range text shown in playback headers.
     */
    private SparseArray<String> timeSlotMap = new SparseArray<String>();
    /**
     * Section number to the start time text of the section's first video. It is reused as the left
     * half whenever a later video extends the range.
     */
    private SparseArray<String> startTimeMap = new SparseArray<String>();
    /**
     * Maps a playback video's startTime to its segment number. getFileDate4HashMap(file, lists)
     * builds it once per doSection, and doSection clears it at the end.
     */
    public HashMap<Long, Integer> listStringHashMap = new HashMap<Long, Integer>();
    private String bssid;
    private String uuid;
    /**
     * Start of today according to TimeUtils.weeHours. Files with createTime above it, or with no
     * positive createTime, are labelled as today.
     */
    private long todayTime;
    /**
     * Maps a local URL to whether that video has a track. fileGpsTrackTask reads and writes it
     * from its background and result callbacks.
     */
    private Map<String, Boolean> hasSRMap = new ArrayMap<String, Boolean>();
    /**
     * firstLocation, firstLatitude and firstLongitude hold the reference fix for the section
     * doSection is currently walking; each new section resets them.
     */
    private String firstLocation = "";
    private double firstLongitude;
    private double firstLatitude;
    private int fileItemWidth;
    private int fileItemHeight;
    private TextView tvIntoAlbumAttention;
    private TextView btnIntoAlbum;
    private ImageView ivRemindPopup;
    private int imageSelectNum = 0;
    private int videoSelectNum = 0;
    private BottomDialog bottomDlg;
    private ImageView ivAlbumListDisplayEmpty;
    private TextView tvAlbumListDisplayEmpty;
    private boolean isHaveUrgentFile;
    private Context context;
    private StickyGridHeadersGridView albumGridView;
    private ThumbListAdapter dayListAdapter;
    private View emptyView;
    /**
     * Set in onDestroy. Both load tasks check it in onPostExecute before touching any view.
     */
    private boolean isDestroy = false;
    private Device mDev;
    protected IFileSelectListener selectListener;
    protected IFileSelectTypeListener selectTypeListener;
    /**
     * Every Holder's item tasks share this group name, so onDestroy can tear all of them down with
     * one destroyTaskGroup call.
     */
    private String itemTaskGroupName = VItemTask.obtainGroupName();

    /**
     * The constructors only keep the context and inflate the layout. fileList, the managers and
     * the views stay null until init runs.
     */
    public AlbumListDisplay(Context context) {
        super(context);
        this.context = context;
        View.inflate(context, R.layout.album_day_list_view_content_layout, this);
    }

    public AlbumListDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View.inflate(context, R.layout.album_day_list_view_content_layout, this);
    }

    public AlbumListDisplay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        View.inflate(context, R.layout.album_day_list_view_content_layout, this);
    }

    @Override
    public void refreshUI() {
        initData(false);
    }

    public void updateListAdapter() {
        // Posts to the application-wide UI handler, so this can be called from any thread.
        VApplication.getApplication().globalUiHanlder.post(new Runnable() {
            @Override
            public void run() {
                dayListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        // Clearing the flag lets the cancel and error callbacks show toasts again while the screen
        // is visible.
        VParams.putParam("non_toast_cancel_download_tagboolean", false);
    }

    @Override
    public void onPause() {
        // Set on pause so cancel and error toasts stay silent in the background. start() and
        // reset() set the same flag, and only onResume clears it.
        VParams.putParam("non_toast_cancel_download_tagboolean", true);
        // When the activity is finishing, resMgr's redothumbUtil is called. exitSelectMode makes
        // the same call after intoSelectMode has stopped thumbUtil.
        if (((Activity) context).isFinishing()) {
            AppLib.getInstance().localResMgr.redothumbUtil();
        }
    }

    @Override
    public void onDestroy() {
        // The flag is set first, so load tasks that finish after this point skip their UI work.
        isDestroy = true;
        // Destroys every Holder's item tasks, then destroys uiHandler, then removes the two
        // registrations made by initDownloadListener.
        VItemTask.destroyTaskGroup(itemTaskGroupName);
        uiHandler.destroy();
        if (downMgr != null) {
            downMgr.unRegisterListener(downloadListener);
        }
        AppLib.getInstance().localResMgr.unRegister(this);
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The order matters. iniGlobalVariables must run before the device lookup because it assigns
     * resMgr, and initData must run after dayListAdapter exists because the load tasks hand their
     * results to it. When this is called directly rather than through init(Intent), every mode
     * flag keeps its default of false, so only the local album branch of the loaders is taken.
     */
    public void init(int fileType) {
        VLog.v(TAG, "AlbumListDisplay init fileType=" + fileType);
        this.fileListKey = fileType;
        iniGlobalVariables();
        // 非本地相册，查找对应设备
        mDev = resMgr.getDeviceByAlbumId(fileListKey);
        // Falls back to the uuid and bssid extras when the album id has no device. Without an
        // Intent both are null.
        if (mDev == null) {
            VLog.v(TAG, "getDeviceByAlbumId mDev = null");
            mDev = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
        }
        VLog.v(TAG, "init mDev = " + mDev);
        // Only in live mode, and only when this device is the parent of its association, is the
        // slave camera's album merged in through associateDevFileListKey.
        if (isFromLive && mDev != null && mDev.isAssociated() && mDev.isAssociaParentSelf()) {
            // 关联相机时同时加载副相机相册
            Device slaveDev = mDev.getSlaveDev();
            if (slaveDev != null) {
                associateDevFileListKey = VAlbum.getIdByDevice(slaveDev);
            }
        }
        emptyView = this.findViewById(R.id.empty_layout);
        ivAlbumListDisplayEmpty = (ImageView) this.findViewById(R.id.iv_album_list_display_empty);
        tvAlbumListDisplayEmpty = (TextView) this.findViewById(R.id.tv_album_list_display_empty);
        ivAlbumListDisplayEmpty.setImageResource(R.drawable.ic_video_nodata);
        // The empty-state text depends on the key: -20 gets the video text, -10 the image text and
        // -30 the title_urgent_nodata text. Any other key keeps the text from the layout.
        if (fileType == -20) {
            tvAlbumListDisplayEmpty.setText(context.getString(R.string.title_video_nodata));
        } else if (fileType == -10) {
            tvAlbumListDisplayEmpty.setText(context.getString(R.string.title_image_nodata));
        } else if (fileType == -30) {
            tvAlbumListDisplayEmpty.setText(context.getString(R.string.title_urgent_nodata));
        }
        tvIntoAlbumAttention = (TextView) this.findViewById(R.id.tv_into_album_attention);
        btnIntoAlbum = (TextView) this.findViewById(R.id.btn_into_album);
        ivRemindPopup = (ImageView) this.findViewById(R.id.iv_remind_popup);
        bottomMenuLayout = this.findViewById(R.id.bottom_menu_layout);
        albumGridView = (StickyGridHeadersGridView) this.findViewById(R.id.gridview);
        albumGridView.setOnHeaderClickListener(new StickyGridHeadersGridView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(AdapterView<?> parent, View view, long headerId) {
                // Adds one to the clicked header's id and scrolls to the position saved by the
                // cached header holder with that section. Only headers whose views have already
                // been created can match; if none does, the click does nothing.
                int section = (int) headerId + 1;
                List<HeaderViewHolder> cacheViews = dayListAdapter.getAllHeaderCacheView();
                if (cacheViews == null || cacheViews.isEmpty())
                    return;
                for (HeaderViewHolder holder : cacheViews) {
                    if (holder.section == section) {
                        albumGridView.smoothScrollToPosition(holder.position);
                        return;
                    }
                }
            }
        });
        dayListAdapter = new ThumbListAdapter();
        albumGridView.setAdapter(dayListAdapter);
        btnIntoAlbum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The underlined link opens the local album activity, passing isUrgentEvent as
        // index_urgent and marking the entry as coming from an event.
        btnIntoAlbum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentLocalAlbum = new Intent(context, LocalAlbumActivity.class);
                intentLocalAlbum.putExtra("index_urgent", isUrgentEvent);
                intentLocalAlbum.putExtra("is_from_event", true);
                context.startActivity(intentLocalAlbum);
            }
        });
        ivRemindPopup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon toggles the popup: a tap while the popup is showing dismisses it, any
                // other tap builds and shows a new one.
                if (remindPopupWindow != null && remindPopupWindow.isShowing()) {
                    dismissRemindPopupWindow();
                } else {
                    showRemindPopupWindow();
                }
            }
        });
        // initData(true) starts both the preview load and the full load. The bottom menu and the
        // download registrations are set up right after, while the loads run in the background.
        initData(true);
        initBottomMenu();
        initDownloadListener();
    }

    /**
     * Reads every mode flag and the device identifiers from the extras, then delegates to
     * init(int). If the Intent has no extras, fileListKey stays -1000 and all flags keep their
     * defaults.
     */
    public void init(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            this.fileListKey = bundle.getInt(FILE_LIST_KEY);
            this.isDeleteMode = bundle.containsKey(KEY_DELETE_MODE_ID);
            this.deleteTypeMode = bundle.getInt(KEY_DELETE_MODE_TYPE, 0);
            this.isSpecialConfigCam = bundle.getBoolean(IS_SPECIAL_CONFIG_CAM, false);
            this.isFromLive = bundle.getBoolean(IS_FROM_LIVE, false);
            this.isSnapshotEvent = bundle.getBoolean(IS_SNAPSHOT_EVENT, false);
            this.isUrgentEvent = bundle.getBoolean(IS_URGENT_EVENT, false);
            this.isFromLocalAlbum = bundle.getBoolean(IS_FROM_LOCAL_ALBUM, false);
            this.isPlayBackList = bundle.getBoolean(PLAY_BACK_LIST, false);
            this.isFromAppStorage = bundle.getBoolean(IS_FROM_APP_STORAGE, false);
            this.uuid = bundle.getString("extra_uuid");
            this.bssid = bundle.getString("extra_bssid");
        }
        init(fileListKey);
    }

    /**
     * 全局变量初始化
     */
    private void iniGlobalVariables() {
        // resMgr must be assigned here before init looks up the device. downMgr is taken from it,
        // and initDownloadListener registers on that downMgr.
        resMgr = AppLib.getInstance().localResMgr;
        netMgr = AppLib.getInstance().phoneMgr.netMgr;
        downMgr = resMgr.downMgr;
        fileList = new ArrayList<VBaseFile>();
        selectSet = new HashSet<VBaseFile>();
        tempUnDownFileList = new ArrayList<VBaseFile>();
        downloadedImages = new SparseArray<List<VBaseFile>>();
        downloadedVideos = new SparseArray<List<VBaseFile>>();
        //今天时间CreateTime的最大值，如果createTime大于此值，则日期显示今天
        Date curDate = TimeUtils.weeHours(new Date(), 0);
        todayTime = curDate.getTime();
        // The width stored in VParams under screen_width is used when it is non-zero, otherwise
        // the display metrics; e.g. 1080 px gives 270 px cells.
        int screenWidth = (Integer) VParams.getParam("screen_width_tagint", 0);
        screenWidth = screenWidth == 0 ? getResources().getDisplayMetrics().widthPixels : screenWidth;
        fileItemHeight = fileItemWidth = screenWidth / NUM_COLUMN;
    }

    /**
     * 设置相册入口提示的显示状态
     *
     * @param visibility
     */
    public void setRemindTitleVisibility(int visibility) {
        // The visibility applies only to the hint texts. The grid is re-anchored below the hint
        // row either way.
        tvIntoAlbumAttention.setVisibility(visibility);
        btnIntoAlbum.setVisibility(visibility);
        RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) albumGridView.getLayoutParams();
        if (relativeLayout != null) {
            relativeLayout.addRule(RelativeLayout.BELOW, R.id.ll_remind_title);
            albumGridView.setLayoutParams(relativeLayout);
        }
    }

    /**
     * 设置相册入口提示及提示图标的显示状态
     *
     * @param visibility
     */
    public void setRemindIconVisibility(int visibility) {
        tvIntoAlbumAttention.setVisibility(visibility);
        btnIntoAlbum.setVisibility(visibility);
        // While the list is empty the popup icon is INVISIBLE, whatever visibility is passed, so
        // it keeps its space. This reads fileList, so init must have run.
        ivRemindPopup.setVisibility(isEmpty() ? View.INVISIBLE : visibility);
        RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) albumGridView.getLayoutParams();
        if (relativeLayout != null) {
            relativeLayout.addRule(RelativeLayout.BELOW, R.id.ll_remind_title);
            albumGridView.setLayoutParams(relativeLayout);
        }
    }

    /**
     * 显示提示弹框
     */
    public void showRemindPopupWindow() {
        //动态获取布局文件
        View contentView = View.inflate(context, R.layout.view_urgent_popup_layout, null);
        // The icon is forced visible because the popup is placed using the icon's position on
        // screen.
        ivRemindPopup.setVisibility(View.VISIBLE);
        // measure(0, 0) passes UNSPECIFIED specs, so both views report their natural size before
        // the popup width is chosen.
        contentView.measure(0, 0);
        ivRemindPopup.measure(0, 0);
        int measuredWidth = 0;
        //判断横竖屏显示尺寸
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            measuredWidth = contentView.getMeasuredWidth();
        } else {
            measuredWidth = contentView.getMeasuredWidth();
        }
        remindPopupWindow = new PopupWindow(contentView,
                measuredWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        remindPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A background drawable together with setOutsideTouchable lets taps outside the popup
        // dismiss it.
        remindPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        remindPopupWindow.setOutsideTouchable(true);
        remindPopupWindow.setTouchable(true);
        remindPopupWindow.setFocusable(true);
        remindPopupWindow.update();
        remindPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        int location[] = new int[2];
        ivRemindPopup.getLocationOnScreen(location);
        // x minus the popup width puts the popup's right edge at the icon's left edge, with both
        // tops at the same height. For example, an icon at x = 900 and a 300 px popup gives x =
        // 600.
        int x = location[0];
        int y = location[1];
        //显示在提示图标的左侧
        remindPopupWindow.showAtLocation(ivRemindPopup, Gravity.NO_GRAVITY,
                x - remindPopupWindow.getWidth(), y);
    }

    /**
     * 取消提示弹窗
     */
    public void dismissRemindPopupWindow() {
        // Does nothing when no popup has been created or it is already hidden.
        if (remindPopupWindow != null && remindPopupWindow.isShowing()) {
            remindPopupWindow.dismiss();
        }
    }

    // 更新缩略图
    public void notifyUpdateThumb() {
        // Called from outside to redraw the covers. Before init the adapter is null and the call
        // only logs.
        VLog.v(TAG, "notifyUpdateThumb dayListAdapter = " + dayListAdapter);
        if (dayListAdapter != null)
            dayListAdapter.notifyDataSetChanged();
    }

    /**
     * Set from the PLAY_BACK_LIST extra. Together with isSpecialConfigCam it switches sectioning,
     * headers, covers, tags and long-press handling to playback behaviour.
     */
    public boolean isPlayBackList;

    /**
     * Builds VVideo entries from the device's remote video list, adding the slave's list when the
     * device is associated. The combined list is sorted; when maxFileNum is positive only the last
     * maxFileNum entries are kept, and they are emitted from the end backwards, so the result is
     * in reverse sorted order. For example, 50 entries with maxFileNum 40 yields indices 49 down
     * to 10.
     */
    private Collection<? extends VBaseFile> getDevPlaybackFiles(Device dev, int maxFileNum) {
        List<DevFileInfo> devInfoList = new ArrayList<DevFileInfo>();
        devInfoList.addAll(AppLib.getInstance().liveMgr.getDevVideoFiles(dev));
        if (dev.isAssociated()) {
            devInfoList.addAll(AppLib.getInstance().liveMgr.getDevVideoFiles(dev.getSlaveDev()));
        }
        Collections.sort(devInfoList);

        List<VBaseFile> devFileList = new ArrayList<VBaseFile>();
        PlaybackMgr devPlaybackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(dev);
        if (devPlaybackMgr != null) {
            PLAYBACK_THUMB_FOLDER = devPlaybackMgr.PLAYBACK_THUMB_FOLDER;
        }

        if (devInfoList.isEmpty()) {
            return devFileList;
        }

        int startIndex = 0;
        if (maxFileNum > 0 && devInfoList.size() > maxFileNum)
            startIndex = devInfoList.size() - maxFileNum;

        for (int i = devInfoList.size() - 1; i >= startIndex; i--) {
            DevFileInfo info = devInfoList.get(i);
            // Duration is the time span divided by compressRaito: start 100, end 160 and ratio 2
            // give 30, which is stored as 30000. Entries whose result is zero or negative are
            // skipped.
            long duration = (long) ((info.endTime - info.startTime) / info.compressRaito);
            if (duration <= 0) {
                continue;
            }
            VVideo file = new VVideo(info.name, dev, true);
            file.startTime = info.startTime;
            file.endTime = info.endTime;
            file.remoteUrl = info.s3ThumbUrl;
            file.duration = duration * 1000;
            if (dev.isAssociated()) {
                file.isAssociateFile = true;
            }
            // A non-empty s3ThumbUrl marks the file as associated and divides the duration back
            // down, so in the example above such a file keeps 30 instead of 30000.
            if (!StringUtils.isEmpty(info.s3ThumbUrl)) {
                file.isAssociateFile = true;
                file.duration /= 1000;
            }
            file.cacheImgUrl = AppLib.getInstance().liveMgr.getNewFolderFilePath(dev, info.name, false);
            // A file already present under the device's trunk storage path counts as downloaded.
            String fileLocalPath = StorageMgr.getTrunkPath(dev, 1) + info.name;
            if (new File(fileLocalPath).exists()) {
                file.isDownFinish = true;
            }
            devFileList.add(file);
        }
        return devFileList;
    }

    /**
     * 加载数据更新相册列表
     *
     * @param isInit 是否初始化
     */
    public void initData(boolean isInit) {
        // With isInit the capped preview task is started first; the full load starts on every
        // call. Each task object is created once and reused on later calls.
        if (isInit) {
            if (initTask == null) {
                initTask = new InitLoadDataTask(this);
            }
            initTask.startVTask();
        }
        if (loadTask == null) {
            loadTask = new LoadDataTask(this);
        }
        loadTask.startVTask();
    }

    /**
     * 按日期为文件分组，并按日期和时间排序
     *
     * @param lists
     */
    private synchronized void doSection(List<VBaseFile> lists) {
        // Reversing first means sections are numbered in reverse load order: the first file met
        // after reversing gets section 1, and each new key takes the next number. This runs on the
        // load tasks' background threads, and synchronized stops the preview and the full load
        // from rebuilding the shared maps at the same time. Each file's datetime and section are
        // changed in place, as is the order of the list.
        Collections.reverse(lists);
        sectionMap.clear();
        timeSlotMap.clear();
        int section = 1;
        firstLocation = "";
        firstLatitude = 0;
        firstLongitude = 0;
        for (int i = 0; i < lists.size(); i++) {
            VBaseFile file = lists.get(i);
            // Normal albums group by calendar date. Playback and special modes group only videos,
            // by segment; images are skipped and keep whatever section value they already had.
            if (!isSpecialConfigCam && !isPlayBackList) {
                file.datetime = getFileDate(file);
                String date = getFileDate4HashMap(file);
                if (!sectionMap.containsKey(date)) {
                    file.section = section;
                    sectionMap.put(date, section);
                    // A new date opens a section, so its first file is treated as the first item
                    // when its location is read.
                    putLocation(file, true);
                    section++;
                } else {
                    file.section = sectionMap.get(date);
                    // Later files of the same date count as a first item only while the section
                    // has no reference location yet.
                    putLocation(file, StringUtils.isEmpty(firstLocation));
                }
            } else {
                if (!file.isVideoFile()) {
                    continue;
                }

                file.datetime = getFileDate(file);
                // The segment key for this video. The first call in each doSection builds the
                // whole startTime-to-segment map from the list.
                String date = getFileDate4HashMap(file, lists);
                long startTime = SportUtils.getVideoCreateTimeByName(SportUtils.getVideoNameNoExByPath(file.name));
                if (!sectionMap.containsKey(date)) {
                    file.section = section;
                    String startTimeSlot = SportUtils.getStringTimeSlot(startTime);
                    // A new segment's range starts as the video's own start time up to that start
                    // plus its endTime - startTime gap scaled by 1000.
                    String endTimeSlot = SportUtils.getStringTimeSlot(startTime + (((VVideo) file).endTime - ((VVideo) file).startTime) * 1000);
                    sectionMap.put(date, section);
                    timeSlotMap.put(section, startTimeSlot + "-" + endTimeSlot);
                    startTimeMap.put(section, startTimeSlot);
                    section++;
                } else {
                    file.section = sectionMap.get(date);
                    // Each later video of the segment replaces the range's end with its own start
                    // time, while the start recorded for the section stays.
                    String endTimeSlot = SportUtils.getStringTimeSlot(startTime);
                    timeSlotMap.put(sectionMap.get(date), startTimeMap.get(file.section) + "-" + endTimeSlot);
                }
            }
            // In live mode on a device that VerConstant reports as supporting a post cam, every
            // file not yet flagged is marked as associated and written back through its DAO, so
            // later loads see the flag too.
            if (isFromLive && !file.isAssociateFile && mDev != null && VerConstant.isSupportPostCam(mDev)) {
                file.isAssociateFile = true;
                if (file.isVideoFile()) {
                    AppLib.getInstance().localResMgr.videoDao.update((VVideo) file);
                } else {
                    AppLib.getInstance().localResMgr.imageDao.update((VImage) file);
                }
            }
        }
        // Cleared here so the next doSection call rebuilds the segment map from its own list.
        listStringHashMap.clear();
        // The final order is by date key, then by createTime, as DayAndTimeComparator defines it.
        Collections.sort(lists, new DayAndTimeComparator());
    }


    /**
     * Both branches come down to one rule: store any non-empty location that differs from what the
     * section already holds. Empty results never overwrite a stored one.
     */
    private void putLocation(VBaseFile file, boolean isFirstItemOfSection) {
        String location = getLocation(file, isFirstItemOfSection);
        //如果当前section下视频为获取到位置，但是location非空，则添加
        if (StringUtils.isEmpty(locationMap.get(file.section)) && !StringUtils.isEmpty(location)) {
            locationMap.put(file.section, location);
        } else if (!StringUtils.isEmpty(locationMap.get(file.section)) && !StringUtils.isEmpty(location)
                && !StringUtils.isEqual(locationMap.get(file.section), location)) {
            locationMap.put(file.section, location);
        }
    }

    private String getLocation(VBaseFile file, boolean isFirstItemOfSection) {
        // With no internet connection no location is read at all and an empty string is returned.
        if (!AppLib.getInstance().phoneMgr.netMgr.isInternetConnected()) {
            return "";
        }
        File localFile = new File(file.localUrl);
        // For the first item of a section, the reference location is reset and GPS is read only
        // from an existing file that is not a video. A zero latitude or longitude counts as having
        // no fix.
        if (isFirstItemOfSection) {
            firstLocation = "";
            if (!localFile.exists() || file.isVideoFile()) {
                return "";
            }
            VLatLng latLng = MapUtils.getMapGpsByJpegFile(localFile);

            if (latLng == null) {
                return "";
            }
            VLog.v(TAG, "first latitude = " + latLng.latitude + ", longitude = " + latLng.longitude);
            if (latLng.latitude != 0 && latLng.longitude != 0) {
                firstLatitude = latLng.latitude;
                firstLongitude = latLng.longitude;
                firstLocation = parseLocation(latLng);
                return firstLocation;
            } else {
                return "";
            }
        } else {
            // For later items the reference location is returned whenever their own GPS data is
            // missing, the file is a video or the file does not exist.
            if (!localFile.exists() || file.isVideoFile()) {
                return "";
            }
            VLatLng latLng = MapUtils.getMapGpsByJpegFile(localFile);
            if (latLng == null) {
                return firstLocation;
            }
            VLog.v(TAG, "other latitude = " + latLng.latitude + ", longitude = " + latLng.longitude);
            // The reference location is also returned when either coordinate of this fix or of the
            // reference fix is zero. A new location is computed only when both latitude and
            // longitude differ from the reference; if its text differs from the reference, the two
            // are joined with the album_header_location pattern.
            if (latLng.latitude == 0 || latLng.longitude == 0 || firstLatitude == 0 || firstLongitude == 0) {
                return firstLocation;
            } else if (latLng.latitude != firstLatitude && latLng.longitude != firstLongitude) {
                String location = parseLocation(latLng);
                if (location == null || StringUtils.isEmpty(location)) {
                    return firstLocation;
                } else {
                    if (location.equals(firstLocation)) {
                        return firstLocation;
                    }
                    location = MessageFormat.format(getString(R.string.album_header_location), firstLocation, location);
                    return location;
                }
            } else {
                return firstLocation;
            }
        }
    }

    private String parseLocation(VLatLng latLng) {
        return "";
    }

    /**
     * A single listener handles every menu button. With nothing selected only the download buttons
     * go ahead, because downFile then selects every listed file itself.
     */
    private void initBottomMenu() {
        /*底部操作栏点击事件*/
        View.OnClickListener menuClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectSet.isEmpty()) {
                    if (view.getId() != R.id.file_down_btn_lay_txt && view.getId() != R.id.file_down_btn_lay) {
                        VToast.makeShort(R.string.album_msg_select_zero);
                        return;
                    }
                }
                switch (view.getId()) {
                    // 下载
                    case R.id.file_down_btn_lay_txt:
                    case R.id.file_down_btn_lay:
                        downFile();
                        break;
                    // 分享
                    case R.id.file_share_btn_lay:
                        // A user who is barred from posting gets a toast, with the lock time when
                        // one is known, and select mode ends without sharing.
                        if (AppLib.getInstance().userMgr.isBannedToPost()) {
                            if (!StringUtils.isEmpty(AppLib.getInstance().userMgr.getLockTime())) {
                                VToast.makeLong(MessageFormat.format(
                                        AlbumListDisplay.this.getString(R.string.limt_error_tip), AppLib.getInstance().userMgr.getLockTime()));
                            } else {
                                VToast.makeLong(R.string.account_share_commit_limt_error);
                            }
                            exitSelectMode();
                            return;
                        }
                        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(
                                StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EDIT_SHARE_NUM));
                        doShare();
                        break;
                    // 删除
                    case R.id.file_delete_btn_lay:
                    case R.id.file_delete_btn_lay_txt:
                        doDelete();
                        break;
                    default:
                        break;
                }
            }
        };
        bottomMenu = View.inflate(context, R.layout.album_file_bottom_layout_2new, null);
        bottomMenu.findViewById(R.id.file_share_btn_lay).setOnClickListener(menuClickListener);
        bottomMenu.findViewById(R.id.file_down_btn_lay).setOnClickListener(menuClickListener);
        bottomMenu.findViewById(R.id.file_delete_btn_lay).setOnClickListener(menuClickListener);
        bottomMenu.findViewById(R.id.file_filter_btn_lay).setOnClickListener(menuClickListener);
        bottomMenu.findViewById(R.id.file_down_btn_lay_txt).setOnClickListener(menuClickListener);
        bottomMenu.findViewById(R.id.file_delete_btn_lay_txt).setOnClickListener(menuClickListener);
        bottomMenu.findViewById(R.id.video_filter_btn_lay).setOnClickListener(menuClickListener);
        // Live mode shows download and delete with disabled icons until updateOperateMenu enables
        // them. Delete mode shows only delete. Other modes show delete, plus share unless the view
        // was opened from app storage.
        if (isFromLive) {
            bottomMenu.findViewById(R.id.iv_file_delete_icon).setBackgroundResource(R.drawable.ic_cannot_delete_file);
            bottomMenu.findViewById(R.id.iv_file_down_icon).setBackgroundResource(R.drawable.ic_cannot_download_file);
            ((LinearLayout) bottomMenu.findViewById(R.id.file_down_btn_lay)).setVisibility(View.VISIBLE);
            ((LinearLayout) bottomMenu.findViewById(R.id.file_delete_btn_lay)).setVisibility(View.VISIBLE);
        } else if (isDeleteMode) {
            bottomMenu.findViewById(R.id.file_delete_btn_lay).setVisibility(View.VISIBLE);
        } else {
            if (!isFromAppStorage) {
                bottomMenu.findViewById(R.id.file_share_btn_lay).setVisibility(View.VISIBLE);
                bottomMenu.findViewById(R.id.file_share_img).setBackgroundResource(R.drawable.ic_cannot_share_file);
            }
            bottomMenu.findViewById(R.id.file_delete_btn_lay).setVisibility(View.VISIBLE);
            ((LinearLayout) bottomMenu.findViewById(R.id.file_delete_btn_lay)).setVisibility(View.VISIBLE);
        }
        // Built once per init; intoSelectMode and exitSelectMode only show and dismiss it. It is
        // given the virtual bar height reported by DisplayUtils.
        bottomDlg = new BottomDialog((Activity) context, bottomMenu);
        int virturalBarHeight = DisplayUtils.getVirtualBarHeight(AppLib.getInstance().appContext, false);
        bottomDlg.setVirtualBarHeigh(virturalBarHeight);
    }

    /**
     * 更新底部操作栏状态
     */
    private void updateOperateMenu() {
        // Does nothing until initBottomMenu has built the menu.
        if (bottomMenu == null) {
            return;
        }
        if (videoSelectNum >= 1 || imageSelectNum >= 1) {
            // isDownFinish is true when at least one selected file is not downloaded yet, and only
            // then is the download icon enabled. For example, two selected files with one already
            // downloaded still enable it.
            boolean isDownFinish = false;
            for (VBaseFile file : selectSet) {
                if (!file.isDownFinish) {
                    isDownFinish = true;
                    break;
                }
            }
            if (isDownFinish) {
                bottomMenu.findViewById(R.id.iv_file_down_icon).setBackgroundResource(R.drawable.file_download_button_selector);
            } else {
                bottomMenu.findViewById(R.id.iv_file_down_icon).setBackgroundResource(R.drawable.ic_cannot_download_file);
            }
            bottomMenu.findViewById(R.id.iv_file_delete_icon).setBackgroundResource(R.drawable.file_delete_button_selector);
        } else {
            bottomMenu.findViewById(R.id.iv_file_down_icon).setBackgroundResource(R.drawable.ic_cannot_download_file);
            bottomMenu.findViewById(R.id.iv_file_delete_icon).setBackgroundResource(R.drawable.ic_cannot_delete_file);
        }
        // 视频和照片同时选择不允许分享
        if (videoSelectNum >= 1 && imageSelectNum >= 1) {
            bottomMenu.findViewById(R.id.file_share_img).setBackgroundResource(R.drawable.ic_cannot_share_file);
        } else {
            bottomMenu.findViewById(R.id.file_share_img).setBackgroundResource(R.drawable.file_share_button_selector);
        }
    }

    /**
     * 更新操作栏显示
     */
    private void updateBottomMenuLayoutVisible() {
        // In select mode the layout is INVISIBLE, which keeps its space reserved; otherwise it is
        // GONE and takes no space.
        if (isSelectMode()) {
            bottomMenuLayout.setVisibility(View.INVISIBLE);
        } else {
            bottomMenuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the master's and the slave's remoteFileNum. It returns 0 when there is no device, and
     * downFile treats 0 as nothing to download.
     */
    private int getRemoteFileNum() {
        if (mDev == null) {
            return 0;
        }
        Device slaveDev = mDev.getSlaveDev();
        if (slaveDev != null) {
            return mDev.remoteFileNum + slaveDev.remoteFileNum;
        }
        return mDev.remoteFileNum;
    }

    /**
     * 下载事件
     */
    private void downFile() {
        // 检测相机在线状态
        if (getRemoteFileNum() == 0) {
            exitSelectMode();
            return;
        }
        // mDev cannot be null here, because getRemoteFileNum returns 0 without a device and the
        // method has already returned. With a slave camera the download goes ahead if either
        // camera is connected; a single device must be connected itself.
        Device slaveDev = mDev.getSlaveDev();
        if (slaveDev != null) {
            if (!slaveDev.isConnected && !mDev.isConnected) {
                VToast.makeShort(R.string.comm_msg_device_connect);
                exitSelectMode();
                return;
            }
        } else if (!mDev.isConnected) {
            VToast.makeShort(R.string.comm_msg_device_connect);
            exitSelectMode();
            return;
        }
        // An empty selection, which only the download buttons can reach, selects every listed
        // file. The image and video counters are not touched.
        if (selectSet.size() == 0) {
            for (VBaseFile file : fileList) {// 选择全部
                selectSet.add(file);
            }
        }
        // isDownFinish here means some file still needs downloading. When every selected file is
        // already downloaded, the action only leaves select mode.
        boolean isDownFinish = false;
        for (VBaseFile file : selectSet) {
            if (!file.isDownFinish) {
                isDownFinish = true;
                break;
            }
        }
        if (!isDownFinish) {
            exitSelectMode();
            return;
        }
        // Copied now because exitSelectMode clears selectSet at the end; the queue survives
        // leaving select mode.
        tempUnDownFileList = new ArrayList<VBaseFile>(selectSet.size());
        tempUnDownFileList.addAll(selectSet);
        showOperateFileDialog(MessageFormat.format(getString(R.string.dialog_operate_file_des), this
                .getString(R.string.dialog_operate_file_download)));
        // 1.等待过程中，不显示Toast
        start();
        // 2.手动下载时，暂时关闭自动下载
        if (mDev != null && isAutoDown()) {
            updateAutoDown(false);
            downMgr.stop(mDev);
        }
        // 3.剔除已下载的文件
        tempUnDownFileList.removeAll(getDownloadedEventList());
        // 4.所有文件都已经下载完成
        if (tempUnDownFileList == null || tempUnDownFileList.isEmpty()) {
            VLog.v(TAG, "all file is downloaded, close operate dialog");
            finishDownload();
            dismissOperateFileDialog(false, "");
        } else {
            // The total is fixed here so the dialog can show done = total - remaining. For
            // example, 5 queued with 3 left shows 2 of 5.
            tempUnDownFileSize = tempUnDownFileList.size();
            updateOperateFileDialog(0, 0, tempUnDownFileList.size());
            // 5.手动下载时，开启快速下载
            VThreadPool.start(new SuperDownloadRunnable("super_download", mDev, true));
            // The SuperDownloadRunnable runs on the thread pool while the queue goes to downMgr,
            // so the two can overlap.
            downMgr.download(tempUnDownFileList);
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(
                    StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EVENT_DOWNLOAD));
        }
        exitSelectMode();
    }

    /**
     * Collects only keys 1 and 0 from the downloaded image and video maps. Files recorded under
     * any other type are not treated as downloaded here.
     */
    private List<VBaseFile> getDownloadedEventList() {
        List<VBaseFile> downloadedList = new ArrayList<VBaseFile>();
        List<VBaseFile> images_normal = downloadedImages.get(1);
        List<VBaseFile> images_urgent = downloadedImages.get(0);
        List<VBaseFile> videos_normal = downloadedVideos.get(1);
        List<VBaseFile> videos_urgent = downloadedVideos.get(0);
        if (images_normal != null && !images_normal.isEmpty()) {
            downloadedList.addAll(images_normal);
        }
        if (images_urgent != null && !images_urgent.isEmpty()) {
            downloadedList.addAll(images_urgent);
        }
        if (videos_normal != null && !videos_normal.isEmpty()) {
            downloadedList.addAll(videos_normal);
        }
        if (videos_urgent != null && !videos_urgent.isEmpty()) {
            downloadedList.addAll(videos_urgent);
        }
        VLog.v(TAG, "downloaded list size = " + downloadedList.size());
        return downloadedList;
    }

    /**
     * Flattens every key of the given map, unlike getDownloadedEventList, which reads only keys 1
     * and 0.
     */
    private List<VBaseFile> getDownloadedList(SparseArray<List<VBaseFile>> downloadedList) {
        List<VBaseFile> list = new ArrayList<VBaseFile>();
        for (int index = 0; index < downloadedList.size(); index++) {
            List<VBaseFile> value = downloadedList.valueAt(index);
            if (value != null && !value.isEmpty()) {
                list.addAll(value);
            }
        }
        return list;
    }

    /**
     * Passes the local URLs of all listed files, in fileList order, together with the clicked
     * file's index, so the viewer can page through the whole list. The device identifiers are
     * empty strings when no device is known.
     */
    private void startImagePagerActivity(VBaseFile file) {
        ArrayList<String> list = new ArrayList<String>();
        int index_file = 0;
        for (VBaseFile item : fileList) {
            if (item.isVideoFile()) {
                list.add(item.localUrl);
            } else {
                list.add(item.localUrl);
            }
            // The match uses equals, so if several entries are equal the last one wins. A file
            // that matches nothing opens at index 0.
            if (item.equals(file)) {
                index_file = list.size() - 1;
            }
        }
        String[] urls = list.toArray(new String[list.size()]);
        Intent intent = new Intent(getContext(), ImageAndVideoActivity.class);
        intent.putExtra("key_download_images", urls);
        intent.putExtra(PLAY_BACK_LIST, isPlayBackList);
        intent.putExtra("key_download_image_position", index_file);
        intent.putExtra("key_is_from_local_album", this.isFromLocalAlbum);
        intent.putExtra("extra_bssid", mDev == null ? "" : mDev.bssid);
        intent.putExtra("extra_uuid", mDev == null ? "" : mDev.devUuid);
        getContext().startActivity(intent);
    }

    /**
     * Takes the date part of the user's full date-time pattern by cutting at the first space, so
     * "yyyy-MM-dd HH:mm" becomes "yyyy-MM-dd". An empty pattern falls back to a fixed one chosen
     * by mode and locale.
     */
    private String getFileDate(VBaseFile file) {
        String userDate = VTimeFormat.getUserFull();
        String[] dgests = userDate.split(" ");
        if (dgests.length > 0) {
            userDate = dgests[0];
        }
        if (StringUtils.isEmpty(userDate)) {
            if (isSpecialConfigCam || isPlayBackList) {
                if (Locale.SIMPLIFIED_CHINESE.equals(GlobalConfig.curLocale)) {
                    userDate = "yyyy年MM月dd日";
                } else {
                    userDate = DateFormateConstant.getDate();
                }
            } else {
                userDate = "yyyy/MM/dd";
            }
        }
        return getFileDate(file, userDate);
    }

    private String getFileDate(VBaseFile file, String dateFormat) {
        if (file == null) {
            return "";
        }
        // Files created after the start of today, and files with no positive createTime, all get
        // the today string instead of a formatted date.
        if (file.createTime > todayTime || file.createTime <= 0) {
            return context.getString(R.string.date_comm_today);
        } else {
            return TimeUtils.format(file.createTime, dateFormat, true);
        }
    }

    /**
     * Section keys use a fixed year-first pattern instead of the user's pattern, so grouping and
     * sorting do not depend on the user's format setting. Today's files share the today label as
     * their key.
     */
    private String getFileDate4HashMap(VBaseFile file) {
        String format = "yyyy/MM/dd";
        if (isSpecialConfigCam || isPlayBackList) {
            format = "yyyy年MM月dd日";
        }
        return getFileDate(file, format);
    }

    // 按视频间隔与日期为回放视频分段
    private synchronized String getFileDate4HashMap(VBaseFile file, List<VBaseFile> lists) {
        // Built once per doSection from the whole list, in list order. A new segment starts when
        // the gap from the previous video's end exceeds 15 minutes, or when the two start on
        // different days after each start time is moved back eight hours. Every later call in the
        // same doSection reuses the map.
        if (listStringHashMap.size() == 0) {
            int segment = 0;
            for (int i = 0; i < lists.size(); i++) {
                VVideo vVideo = (VVideo) lists.get(i);
                if (i != 0) {
                    VVideo video = (VVideo) lists.get(i - 1);
                    // For the one model string matched here, times are compared as milliseconds
                    // (15 * 60 * 1000). For every other model they are treated as seconds: the gap
                    // limit is 15 * 60, and start times are multiplied by 1000 before Dates are
                    // built.
                    if (VerConstant.modeMatchMethod(mDev).equals("BelteTix S601")) {
                        if (vVideo.startTime - video.endTime > 15 * 60 * 1000
                                || !TimeUtils.isSameDay(new Date(vVideo.startTime - 8 * 60 * 60 * 1000), new Date(video.startTime - 8 * 60 * 60 * 1000))) {
                            segment++;
                        }
                    } else if (vVideo.startTime - video.endTime > 15 * 60
                            || !TimeUtils.isSameDay(new Date(vVideo.startTime * 1000 - 8 * 60 * 60 * 1000), new Date(video.startTime * 1000 - 8 * 60 * 60 * 1000))) {
                        segment++;
                    }
                }
                // Keyed by startTime, so two videos with the same startTime share one entry, and
                // the later video's segment replaces the earlier one.
                listStringHashMap.put(vVideo.startTime, segment);
            }
        }
        VLog.v(TAG, "listStringHashMap.size():" + listStringHashMap.size() + "  mList.size():" + lists.size());
        // The returned key is the segment number as text, e.g. "0" or "1".
        return String.valueOf(listStringHashMap.get(((VVideo) file).startTime));
    }

    /***
     * 排序视频列表并返回指定位置
     */
    private int sortVideoListAndGetPosition(List<VBaseFile> files, List<String> urls, String position) {
        Collections.sort(files, new Comparator<VBaseFile>() {
            @Override
            public int compare(VBaseFile lhs, VBaseFile rhs) {
                if ((lhs == null) || (rhs == null)) {
                    return 0;
                }
                if (lhs.createTime < rhs.createTime) {
                    return -1;
                } else if (lhs.createTime > rhs.createTime) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        int defaultPosition = 0;
        urls.clear();
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).localUrl.equals(position)) {
                defaultPosition = i;
            }
            urls.add(files.get(i).localUrl);
        }
        return defaultPosition;
    }


    // *************************************************
    //
    // 选择编辑模式相关方法
    //
    // **************************************************

    /**
     * 全选
     */
    public void selectAll() {
        // Returns early when every file is already selected, judged only by comparing the two
        // sizes.
        if (selectSet.size() == fileList.size()) {
            return;
        }
        for (VBaseFile item : fileList) {
            // Files already selected are counted once already.
            if (!selectSet.add(item)) {
                continue;
            }
            if (item.isVideoFile()) {
                videoSelectNum++;
            } else {
                imageSelectNum++;
            }
        }
        // updateSelectNum sends the new counts to the menu and the listeners before the grid
        // redraws its selection tags.
        updateSelectNum();
        dayListAdapter.notifyDataSetChanged();
    }

    /**
     * 取消全选
     */
    public void selectCancel() {
        // The counters are not reset here; updateSelectNum sets them to zero because the set is
        // now empty.
        if (selectSet.size() == 0) {
            return;
        }
        selectSet.clear();
        updateSelectNum();
        dayListAdapter.notifyDataSetChanged();
    }

    /**
     * 更新选中数量
     */
    private void updateSelectNum() {
        // The counters are kept only while something is selected, so after selectCancel both
        // become 0. The all-selected flag sent to selectListener is false for an empty list, even
        // though both sizes are 0.
        int selectSize = selectSet.size();
        imageSelectNum = selectSize != 0 ? imageSelectNum : 0;
        videoSelectNum = selectSize != 0 ? videoSelectNum : 0;
        // The operate menu icons are never updated in delete mode.
        if (!isDeleteMode) {
            updateOperateMenu();
        }

        updateBottomMenuLayoutVisible();
        if (selectListener != null) {
            selectListener.selectNumCallBack(selectSize, isSelectMode, fileList.size() == 0 ? false : selectSize == fileList.size());
        }
        // The type breakdown is sent only while in select mode. exitSelectMode clears the flag
        // before calling this, so it does not send one.
        if (isSelectMode()) {
            if (selectTypeListener != null) {
                selectTypeListener.selectFileType(selectSize, imageSelectNum, videoSelectNum);
            }
        }
    }

    /**
     * 进入选择模式
     *
     * @param view
     */
    public void intoSelectMode(View view) {
        // Ignored when select mode is already on or there is nothing to select.
        if (isSelectMode || isEmpty()) {
            return;
        }
        // The flag is set before performClick, so the click listener treats the long-pressed cell
        // as a selection toggle instead of opening the viewer.
        isSelectMode = true;
        // 停止缩略图任务
        if (resMgr != null && resMgr.thumbUtil != null) {
            // Thumbnail work stops while selecting; exitSelectMode calls redothumbUtil afterwards.
            resMgr.thumbUtil.stop();
        }
        bottomDlg.show();
        updateSelectNum();
        ((AbsActionbarActivity) context).onMsg(16908802, true);
        // The long-pressed cell is clicked so it is selected at once. With a null view, selection
        // starts empty.
        if (view != null) {
            view.performClick();
        }
        dayListAdapter.notifyDataSetChanged();
    }

    /**
     * 退出选择模式
     */
    public void exitSelectMode() {
        // The order matters. The flag is cleared before updateSelectNum, so the listeners receive
        // selectMode false, and selectSet is emptied first, so the counters drop to zero.
        if (!isSelectMode) {
            return;
        }
        isSelectMode = false;
        selectSet.clear();
        bottomDlg.dismiss();
        resMgr.redothumbUtil();
        updateSelectNum();

        ((AbsActionbarActivity) context).onMsg(16908802, false);
        dayListAdapter.notifyDataSetChanged();
    }

    /**
     * 分享
     */
    private void doShare() {
        // Only downloaded files are shared, in VBaseFile's natural order. Images and videos cannot
        // be shared together, and when several videos are selected only the first one is shared.
        ArrayList<Uri> imgFiles = new ArrayList<Uri>();
        ArrayList<Uri> vdoFiles = new ArrayList<Uri>();
        ArrayList<Long> dura = new ArrayList<Long>();
        ArrayList<VBaseFile> sortList = new ArrayList<VBaseFile>(selectSet.size());
        sortList.addAll(selectSet);
        Collections.sort(sortList);// 排序
        for (VBaseFile file : sortList) {
            if (!file.isDownFinish) {
                continue;
            }
            if (file.isVideoFile()) {
                vdoFiles.add(Uri.parse(VVideo.makeFileUrl(file.localUrl)));
                // When no duration is stored, the displayed text is parsed. "02:30" splits on ':'
                // into 2*60000 + 30*1000 = 150000 ms. Text like 2'30 fails that parse and is split
                // on the apostrophe instead. Anything else gives 0.
                if (((VVideo) file).duration == 0) {
                    if (StringUtils.isEmpty(((VVideo) file).getShowDuration())) {
                        dura.add(0L);
                    } else {
                        try {
                            String min_sec[] = ((VVideo) file).getShowDuration().split(":");
                            dura.add((long) (Integer.parseInt(min_sec[0].trim()) * 60 * 1000) + Integer.parseInt(min_sec[1].trim()) * 1000);
                        } catch (NumberFormatException e) {
                            try {
                                String min_sec[] = ((VVideo) file).getShowDuration().split("'");
                                dura.add((long) (Integer.parseInt(min_sec[0].trim()) * 60 * 1000) + Integer.parseInt(min_sec[1].trim()) * 1000);
                            } catch (Exception e1) {
                                dura.add(0L);
                            }
                        }
                    }
                } else {
                    dura.add(((VVideo) file).duration);
                }
            } else {
                imgFiles.add(Uri.parse(VImage.makeImgLoaderUrl(file.localUrl)));
            }
        }
        // dura gets an entry only for videos, so tempDura[0] is the duration of the first video in
        // vdoFiles.
        long[] tempDura = new long[dura.size()];
        for (int i = 0; i < dura.size(); i++) {
            tempDura[i] = dura.get(i);
        }
        // Checked after the loop, so only downloaded files count. For example, a downloaded image
        // selected with an undownloaded video shares just the image.
        if (!imgFiles.isEmpty() && !vdoFiles.isEmpty()) {
            VToast.makeShort(R.string.album_msg_not_support_share_img_video);
            exitSelectMode();
            return;
        }
        if (!imgFiles.isEmpty()) {
            AppLib.getInstance().statisticMgr.addStatisticEvent(
                    new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_PHOTO_SHARE));
            if (imgFiles.size() == 1) {
                ShareUtils.getInstance().showShare(context, false, "", imgFiles.get(0), ShareUtils.SHARE_TYPE_IMG);
            } else {// 分享多张图片
                ShareUtils.getInstance().showShares(context, false, "", imgFiles, ShareUtils.SHARE_TYPE_IMG);
            }
        }
        if (!vdoFiles.isEmpty()) {
            AppLib.getInstance().statisticMgr.addStatisticEvent(
                    new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_VIDEO_SHARE));
            if (vdoFiles.size() == 1) {
                ShareUtils.getInstance().showShare(context, false, "", vdoFiles.get(0), tempDura[0], ShareUtils.SHARE_TYPE_VIDEO);
            } else {
                // With several videos the user is told that only one is supported, and the first
                // one is shared anyway.
                VToast.makeLong(R.string.share_video_only_one_video_support);
                ShareUtils.getInstance().showShare(context, false, "", vdoFiles.get(0), tempDura[0], ShareUtils.SHARE_TYPE_VIDEO);
            }
        }
        exitSelectMode();
    }

    /**
     * 删除事件
     */
    private void doDelete() {
        // Deletion starts only from the dialog's confirm callback; the back key just dismisses the
        // dialog.
        SimpleDialog dialog = new SimpleDialog(context);
        dialog.setSimpleDes(R.string.album_con_confirm_delete_file);
        dialog.isBackCancel = true;
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                doDeleteFiles();
            }
        });
        dialog.show();
    }

    /**
     * 执行删除操作
     */
    private void doDeleteFiles() {
        // onPreExecute shows the dialog and copies the selection, the background step deletes the
        // copied files through resMgr, and onPostExecute updates the in-memory lists.
        new VTask<Void, Void>() {
            private HashSet<VBaseFile> files;

            @Override
            protected void onPreExecute() {
                showOperateFileDialog(MessageFormat.format(getString(R.string.dialog_operate_file_des), getString(R.string.dialog_operate_file_delete)));
                // selectSet is copied on the UI side, so the background deletion works on a fixed
                // set.
                files = new HashSet<VBaseFile>();
                files.addAll(selectSet);
            }

            @Override
            protected Void runInBackground(Void param) {
                resMgr.deleteFiles(files, new VCallBack() {
                    @Override
                    public Object callBack(Object obj) {
                        // The callback passes the number deleted so far; 3 of 4 gives 75 percent
                        // and the text "3 of 4". updateOperateFileDialog switches to the UI thread
                        // itself.
                        int size = (Integer) obj;
                        int progress = (int) (size * 1.0f / files.size() * 100f);
                        updateOperateFileDialog(progress, size, files.size());
                        return null;
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The adapter is invalidated before fileList is changed in place.
                dayListAdapter.notifyDataSetInvalidated();
                // selectSet is still intact here, because exitSelectMode, which clears it, runs
                // last.
                for (VBaseFile file : selectSet) {
                    fileList.remove(file);
                    // Removes the deleted file from both downloaded maps under its own type key,
                    // matching with equals.
                    List<VBaseFile> files = downloadedImages.get(file.type);
                    if (files != null && !files.isEmpty()) {
                        Iterator<VBaseFile> iterator = files.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().equals(file)) {
                                iterator.remove();
                            }
                        }
                        downloadedImages.put(file.type, files);
                    }
                    files = downloadedVideos.get(file.type);
                    if (files != null && !files.isEmpty()) {
                        Iterator<VBaseFile> iterator = files.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().equals(file)) {
                                iterator.remove();
                            }
                        }
                        downloadedVideos.put(file.type, files);
                    }
                }
                // The flag is recomputed from the files that remain.
                isHaveUrgentFile = isHaveUrgentFile(fileList);
                dayListAdapter.notifyDataSetChanged();

                dismissOperateFileDialog(true, getString(R.string.dialog_delete_finish_des));
                VToast.makeShort(R.string.album_msg_all_file_deleted);
                exitSelectMode();
            }
        };
    }

    // *************************************************
    //
    // 下载事件回调处理
    //
    // ***************************************************

    /**
     * 初始化下载事件
     */
    private void initDownloadListener() {
        // Registers for downloader callbacks and for message 197892 on localResMgr; onDestroy
        // removes both.
        downMgr.registerListener(downloadListener);
        AppLib.getInstance().localResMgr.register(197892, this);
    }

    /**
     * 下载进度变化
     *
     * @param info
     */
    private void onDownProgress(FileLoadInfo info) {
        // Lock files are ignored. Only cached cells currently bound to the file's local path get
        // the new progress.
        if (info.isLockFile()) {
            return;
        }
        for (Holder holder : dayListAdapter.getAllCacheView()) {
            if (holder.file != null && info.localPath.equals(holder.file.localUrl)) {
                if (isManualDownload) {
                    // The dialog shows the current file's percentage against done = total -
                    // remaining.
                    updateOperateFileDialog(info.getProgress(), tempUnDownFileSize - tempUnDownFileList.size(), tempUnDownFileSize);
                }
                holder.progressBar.setProgress(info.getProgress());
            }
        }
    }

    /**
     * 下载完成
     *
     * @param info
     */
    private void onDownFinish(FileLoadInfo info) {
        // All bookkeeping happens inside the holder match, so a finish is recorded only when a
        // cached cell is bound to that file. Lock files are skipped.
        for (Holder holder : dayListAdapter.getAllCacheView()) {
            if (holder.file != null && info.localPath.equals(holder.file.localUrl)) {
                if (info.isLockFile()) {
                    continue;
                }
                if (isManualDownload) {
                    VLog.v(TAG, "tempUnDownFileList size = " + tempUnDownFileList.size());
                    tempUnDownFileList.remove(holder.file);
                    VLog.v(TAG, "remove after tempUnDownFileList size = " + tempUnDownFileList.size());
                    // The last queued file ends the manual download through finishDownload, which
                    // resets the state and may resume auto download.
                    if (tempUnDownFileList.isEmpty()) {
                        finishDownload();
                    } else {
                        updateOperateFileDialog(0, tempUnDownFileSize - tempUnDownFileList.size(), tempUnDownFileSize);
                    }
                }
                holder.progressBar.setProgress(100);
                holder.file.isCheck = false;
                holder.file.isDownFinish = true;

                // The file is recorded in the downloaded maps under its type, so later manual
                // downloads and downloadUnDownloadedFiles leave it out. isContains compares by
                // name, so a repeated name is not added twice.
                if (holder.file.isVideoFile()) {
                    List<VBaseFile> files = downloadedVideos.get(holder.file.type);
                    if (files == null) {
                        files = new ArrayList<VBaseFile>();
                    }
                    if (!isContains(files, holder.file)) {
                        files.add(holder.file);
                        downloadedVideos.put(holder.file.type, files);
                    }
                } else {
                    List<VBaseFile> files = downloadedImages.get(holder.file.type);
                    if (files == null) {
                        files = new ArrayList<VBaseFile>();
                    }
                    if (!isContains(files, holder.file)) {
                        files.add(holder.file);
                        downloadedImages.put(holder.file.type, files);
                    }
                }
                // Sends message 197892, which msgArrival answers with a full reload.
                AppLib.getInstance().localResMgr.notifyMessage(197892, null);
            }
        }
    }

    /**
     * 文件列表是否包含此文件
     *
     * @param files
     * @param fileIn
     * @return
     */
    private boolean isContains(List<VBaseFile> files, VBaseFile fileIn) {
        // Matches by name rather than equals, so two objects with the same file name count as the
        // same file.
        for (VBaseFile file : files) {
            if (file.name.equals(fileIn.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 下载取消
     *
     * @param info
     */
    private void onDownCancel(FileLoadInfo info) {
        // Resets progress and the check flag on the bound cells. The toast is suppressed while the
        // VParams flag is true, for example after start() or onPause, until onResume clears it.
        for (Holder holder : dayListAdapter.getAllCacheView()) {
            if (holder.file != null && info.localPath.equals(holder.file.localUrl)) {
                holder.progressBar.setProgress(0);
                holder.file.isCheck = false;
                VLog.v(TAG, "download cancel");
            }
        }
        boolean non_toast = (Boolean) VParams.getParam("non_toast_cancel_download_tagboolean", false);
        if (!non_toast) {
            VToast.makeShort(MessageFormat.format(
                    context.getString(R.string.download_msg_cancel_down_success),
                    FileUtils.getFileName(info.localPath)));
        }
    }

    /**
     * 下载出错
     *
     * @param info
     */
    private void onDownError(FileLoadInfo info) {
        // A failed file is removed from the manual queue like a finished one, so the dialog can
        // still complete. Its progress returns to 0.
        for (Holder holder : dayListAdapter.getAllCacheView()) {
            if (holder.file != null && info.localPath.equals(holder.file.localUrl)) {
                if (isManualDownload) {
                    tempUnDownFileList.remove(holder.file);
                    if (tempUnDownFileList.isEmpty()) {
                        finishDownload();
                    } else {
                        updateOperateFileDialog(0, tempUnDownFileSize - tempUnDownFileList.size(), tempUnDownFileSize);
                    }
                }
                holder.progressBar.setProgress(0);
            }
        }
        boolean non_toast = (Boolean) VParams.getParam("non_toast_cancel_download_tagboolean", false);
        if (!non_toast) {
            VToast.makeShort(MessageFormat.format(
                    context.getString(R.string.download_msg_fiel_down_error),
                    FileUtils.getFileName(info.localPath)));
        }
    }

    /**
     * 设置相机快速下载开关的线程任务
     */
    private static final class SuperDownloadRunnable extends VRunnable {
        /**
         * Static so it holds no reference to the view. On a pool thread it sets the mode on the
         * device's current connection and only logs the result.
         */
        boolean enable;
        Device device;

        SuperDownloadRunnable(String name, Device device, boolean enable) {
            super(name);
            this.device = device;
            this.enable = enable;
        }

        @Override
        public void vrun() {
            boolean result = AppLib.getInstance().devMgr.setSuperDownloadEnable(device.getCurConnectDev(), enable);
            VLog.v(TAG, "isOpenSuperDownload = " + enable + ", result = " + result);
        }
    }

    /**
     * 重新开始自动下载
     */
    private void restartAutoDownload() {
        // Super download is always switched off. Auto download resumes only outside a manual
        // download and when the home setting is on. Both callers run reset() first, so
        // isManualDownload is already false here.
        VThreadPool.start(new SuperDownloadRunnable("super_download", mDev, false));
        if (!isManualDownload && isAutoDown()) {
            updateAutoDown(true);
            downloadUnDownloadedFiles();
        }
    }

    /**
     * 下载未下载完成的文件
     */
    protected void downloadUnDownloadedFiles() {
        // Runs one second later on the UI handler. It takes the listed files minus those in the
        // downloaded maps, filters them by the device's auto flags, queues them and sends 197892.
        VApplication.getApplication().globalUiHanlder.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<VBaseFile> unDownList = new ArrayList<VBaseFile>(fileList.size());
                unDownList.addAll(fileList);
                unDownList.removeAll(getDownloadedEventList());
                if (!unDownList.isEmpty()) {
                    downMgr.download(getUnDownList(unDownList));
                    AppLib.getInstance().localResMgr.notifyMessage(197892, null);
                }
            }
        }, 1000);
    }

    private List<VBaseFile> getUnDownList(List<VBaseFile> sourceList) {
        // With both auto flags on, the list is returned unchanged. With one flag on, only the
        // undownloaded files of that kind are returned; with neither, the result is empty. Every
        // source file gets isCheck set, including those filtered out. With no device the list is
        // returned unfiltered.
        if (mDev != null) {
            if (mDev.isAutoDownImage && mDev.isAutoDownVideo) {
                return sourceList;
            }
            List<VBaseFile> files = new ArrayList<>();
            for (VBaseFile file : sourceList) {
                file.isCheck = true;
                if (mDev.isAutoDownImage) {
                    if (!file.isDownFinish && !file.isVideoFile()) {
                        files.add(file);
                    }
                } else if (mDev.isAutoDownVideo) {
                    if (!file.isDownFinish && file.isVideoFile()) {
                        files.add(file);
                    }
                }
            }
            return files;
        } else {
            return sourceList;
        }
    }

    /**
     * 取消未下载的文件
     */
    private void cancelDownload() {
        // Cancels what is left of the manual queue, then resets and restores the auto-download
        // state. Both the dialog's close callback and the back key call this, including when the
        // dialog was opened for a deletion.
        downMgr.canel(tempUnDownFileList);
        reset();
        restartAutoDownload();
    }

    /**
     * 完成下载
     */
    private void finishDownload() {
        // reset must come before restartAutoDownload, which checks isManualDownload.
        reset();
        restartAutoDownload();
        dismissOperateFileDialog(true, getString(R.string.dialog_download_finish_des));
    }

    /**
     * 更新自动下载开关
     *
     * @param autoDown
     */
    private void updateAutoDown(boolean autoDown) {
        // Applies to every known device. Each flag is on only when autoDown and the matching
        // global setting are both true, and isAutoDown is true when either is. For a device that
        // is the parent of its association, the first associated device gets the same values.
        DeviceService devMgr = AppLib.getInstance().devMgr;
        if (devMgr.getDevs() != null && devMgr.getDevs().size() > 0) {
            for (Device dev : devMgr.getDevs()) {
                dev.isAutoDownVideo = autoDown && isVideoAutoDown();
                dev.isAutoDownImage = autoDown && isImageAutoDown();
                dev.isAutoDown = dev.isAutoDownVideo || dev.isAutoDownImage;
                if (dev.isAssociaParentSelf()) {
                    Device device = dev.associationdevList.get(0);
                    device.isAutoDownVideo = autoDown && isVideoAutoDown();
                    device.isAutoDownImage = autoDown && isImageAutoDown();
                    device.isAutoDown = device.isAutoDownVideo || device.isAutoDownImage;
                }
            }
        }
    }

    /**
     * 首页开启自动下载
     *
     * @return
     */
    private boolean isAutoDown() {
        // Reads the global setting, not a per-device flag.
        return AppLib.getInstance().configMgr.config.isAutoDownFileOnWifi;
    }

    /**
     * 视频自动下载
     *
     * @return
     */
    private boolean isVideoAutoDown() {
        return AppLib.getInstance().configMgr.config.isAutoDownVideoOnWifi;
    }

    /**
     * 相片自动下载
     *
     * @return
     */
    private boolean isImageAutoDown() {
        return AppLib.getInstance().configMgr.config.isAutoDownImageOnWifi;
    }

    /**
     * 手动开始下载
     */
    private void start() {
        // Marks a manual download and silences the cancel and error toasts.
        isManualDownload = true;
        VParams.putParam("non_toast_cancel_download_tagboolean", true);
    }

    /**
     * 手动停止下载
     */
    private void reset() {
        // Toasts stay silenced after reset as well; only onResume turns them back on.
        tempUnDownFileSize = 0;
        isManualDownload = false;
        tempUnDownFileList.clear();
        VParams.putParam("non_toast_cancel_download_tagboolean", true);
    }

    /**
     * 显示操作文件弹框
     *
     * @param progress
     */
    private void showOperateFileDialog(String progress) {
        // Replaces any earlier dialog reference. The same dialog is used for downloads and
        // deletions, with a maximum of 100 percent.
        progressDialog = new FileOperateProgressDialog(context);
        progressDialog.setMax(100);
        progressDialog.setProgressDes(progress);
        progressDialog.setCloseCallback(new com.bririrex.app.sdk.utils.VCallBack() {
            @Override
            public Object callBack(Object obj) {
                cancelDownload();
                return null;
            }
        });
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key dismisses the dialog at once and cancels the download. Returning
                // false leaves the key to the dialog's default handling as well.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissOperateFileDialog(false, "");
                    cancelDownload();
                }
                return false;
            }
        });
        progressDialog.show();
    }

    /**
     * 更新操作文件界面
     *
     * @param progress
     * @param index
     * @param total
     */
    private void updateOperateFileDialog(final int progress, final int index, final int total) {
        // Can be called from any thread through runOnUi. It is ignored once the dialog is gone or
        // not showing.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setProgress(progress, MessageFormat.format(getString(R.string.dialog_file_download_batch_title), index, total));
                }
            }
        });
    }

    /**
     * 隐藏操作文件弹框
     *
     * @param isFinish
     */
    private void dismissOperateFileDialog(final boolean isFinish, final String des) {
        // With isFinish the dialog shows the finish text and closes itself after its timeout;
        // otherwise it closes at once. The field is cleared, so later updates are ignored.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    if (isFinish) {
                        progressDialog.changeViewsWhenFinish(des);
                        progressDialog.dismissTimeOut();
                    } else {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * 文件选择回调接口
     */
    public interface IFileSelectListener {
        /**
         * Receives the number selected, whether select mode is on, and whether every listed file
         * is selected.
         */
        void selectNumCallBack(int callBackSelectNum, boolean selectMode, boolean isAllSelect);
    }

    /**
     * 文件选择类型回调接口
     */
    public interface IFileSelectTypeListener {
        /**
         * Receives the number selected and its split into images and videos; it is called only
         * while select mode is on.
         */
        void selectFileType(int callBackSelectNum, int imageSelectNum, int videoSelectNum);
    }

    public void setOnFileSelectListener(IFileSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setOnFileSelectTypeListener(IFileSelectTypeListener selectTypeListener) {
        this.selectTypeListener = selectTypeListener;
    }

    /**
     * @return 相册数据是否为空
     */
    public boolean isEmpty() {
        // Reads fileList, so it must not be called before init.
        return fileList.isEmpty();
    }

    /**
     * @return 是否处于选择模式
     */
    public boolean isSelectMode() {
        return isSelectMode;
    }

    /**
     * 载入首批数据AsyncTask
     */
    private static class InitLoadDataTask extends WeakVTask<AlbumListDisplay, Object, List<VBaseFile>> {
        InitLoadDataTask(AlbumListDisplay object) {
            super(object);
        }

        @Override
        protected List<VBaseFile> runInBackground(Object param) {
            // Modes are checked in this order: delete mode, live, playback or special, then local
            // album. Each query is capped at PRE_LOAD_FILE_SIZE rows, so with several queries the
            // preview can hold more than 40 files.
            AlbumListDisplay display = weakRef.get();
            List<VBaseFile> list = new ArrayList<VBaseFile>();
            if (display.isDeleteMode) {//删除模式
                if (display.deleteTypeMode == 0) {
                    list.addAll(display.resMgr.imageDao.queryTopSizeExist(PRE_LOAD_FILE_SIZE));
                } else {
                    list.addAll(display.resMgr.videoDao.queryTopSizeExist(PRE_LOAD_FILE_SIZE));
                }
            } else if (display.isFromLive) {//实时模式
                // In live mode, type 1 files (snapshot flag) and type 0 files (urgent flag) load
                // independently, so setting both flags loads both groups. Files already downloaded
                // in this view come first, then this album's rows, then the slave album's rows.
                if (display.isSnapshotEvent) {
                    int[] normalType = new int[]{1};
                    List<VBaseFile> downImageFiles = display.downloadedImages.get(1);
                    if (downImageFiles != null && !downImageFiles.isEmpty()) {
                        list.addAll(downImageFiles);
                    }
                    list.addAll(display.resMgr.imageDao.queryTopSizeByAlbumIdAndType(display.fileListKey,
                            PRE_LOAD_FILE_SIZE, normalType));
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        list.addAll(display.resMgr.imageDao.queryTopSizeByAlbumIdAndType(display.associateDevFileListKey,
                                PRE_LOAD_FILE_SIZE, normalType));
                    }

                    List<VBaseFile> downVideoFiles = display.downloadedVideos.get(1);
                    if (downVideoFiles != null && !downVideoFiles.isEmpty()) {
                        list.addAll(downVideoFiles);
                    }
                    list.addAll(display.resMgr.videoDao.queryTopSizeByAlbumIdAndType(display.fileListKey,
                            PRE_LOAD_FILE_SIZE, normalType));
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        list.addAll(display.resMgr.videoDao.queryTopSizeByAlbumIdAndType(display.associateDevFileListKey,
                                PRE_LOAD_FILE_SIZE, normalType));
                    }
                }
                if (display.isUrgentEvent) {
                    int[] urgentType = new int[]{0};
                    List<VBaseFile> downImageFiles = display.downloadedImages.get(0);
                    if (downImageFiles != null && !downImageFiles.isEmpty()) {
                        list.addAll(downImageFiles);
                    }
                    list.addAll(display.resMgr.imageDao.queryTopSizeByAlbumIdAndType(display.fileListKey,
                            PRE_LOAD_FILE_SIZE, urgentType));
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        list.addAll(display.resMgr.imageDao.queryTopSizeByAlbumIdAndType(display.associateDevFileListKey,
                                PRE_LOAD_FILE_SIZE, urgentType));
                    }

                    List<VBaseFile> downVideoFiles = display.downloadedVideos.get(0);
                    if (downVideoFiles != null && !downVideoFiles.isEmpty()) {
                        list.addAll(downVideoFiles);
                    }
                    list.addAll(display.resMgr.videoDao.queryTopSizeByAlbumIdAndType(display.fileListKey,
                            PRE_LOAD_FILE_SIZE, urgentType));
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        list.addAll(display.resMgr.videoDao.queryTopSizeByAlbumIdAndType(display.associateDevFileListKey,
                                PRE_LOAD_FILE_SIZE, urgentType));
                    }
                }
            } else if (display.isPlayBackList || display.isSpecialConfigCam) {//回放列表
                // When no playback entries are cached yet, the device's list is queried before the
                // first PRE_LOAD_FILE_SIZE entries are read.
                if (AppLib.getInstance().liveMgr.getDevVideoFiles(display.mDev).size() <= 0) {
                    AppLib.getInstance().liveMgr.queryPlaybackList(display.mDev);
                }
                list.addAll(
                        AppLib.getInstance().liveMgr.getDevPlaybackFiles(display.mDev, PRE_LOAD_FILE_SIZE));
            } else {//本地相册
                // Local keys: -10 loads images excluding type 0, -20 loads videos excluding type
                // 0, and -30 loads images and videos of type 0 only. Any other key is used as an
                // album id, together with the slave album when one is set.
                if (display.fileListKey == -10) {
                    int[] urgentType = new int[]{0};
                    list.addAll(display.resMgr.imageDao.queryTopSizeExistExcludeType(PRE_LOAD_FILE_SIZE, urgentType));
                } else if (display.fileListKey == -20) {
                    int[] urgentType = new int[]{0};
                    list.addAll(display.resMgr.videoDao.queryTopSizeExistExcludeType(PRE_LOAD_FILE_SIZE, urgentType));
                } else if (display.fileListKey == -30) {
                    list.addAll(display.resMgr.imageDao.queryTopSizeExistByType(0, PRE_LOAD_FILE_SIZE));
                    list.addAll(display.resMgr.videoDao.queryTopSizeExistByType(0, PRE_LOAD_FILE_SIZE));
                } else {
                    list.addAll(display.resMgr.imageDao.queryUndownAndDelByAlbumId(display.fileListKey, PRE_LOAD_FILE_SIZE));
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        VLog.v(TAG, "imageDao.queryTopSizeByAlbumId associateDev");
                        list.addAll(display.resMgr.imageDao.queryUndownAndDelByAlbumId(display.associateDevFileListKey, PRE_LOAD_FILE_SIZE));
                    }
                    list.addAll(display.resMgr.videoDao.queryUndownAndDelByAlbumId(display.fileListKey, PRE_LOAD_FILE_SIZE));
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        VLog.v(TAG, "videoDao.queryTopSizeByAlbumId associateDev");
                        list.addAll(display.resMgr.videoDao.queryUndownAndDelByAlbumId(display.associateDevFileListKey, PRE_LOAD_FILE_SIZE));
                    }
                }
            }
            // Grouping and sorting happen here, off the UI thread, before the list is handed back.
            display.isHaveUrgentFile = display.isHaveUrgentFile(list);
            display.doSection(list);
            return list;
        }

        @Override
        protected void onPostExecute(List<VBaseFile> list) {
            VLog.v(TAG, "init mList size=" + list.size());
            AlbumListDisplay display = weakRef.get();
            // By the time the task finishes, the weak reference may have been cleared or the view
            // destroyed.
            if (display == null || display.isDestroy) {
                return;
            }
            // An empty result returns before fileList is assigned, so a list already shown stays
            // in the adapter. Special-config mode keeps the grid visible behind the empty view.
            if (list.isEmpty()) {//为空数据
                if (display.isSpecialConfigCam) {
                    display.albumGridView.setVisibility(View.VISIBLE);
                } else {
                    display.ivRemindPopup.setVisibility(View.INVISIBLE);
                    display.albumGridView.setVisibility(View.GONE);
                }
                display.emptyView.setVisibility(View.VISIBLE);
                return;
            }
            // The reminder icon is shown when type 0 files exist, unless the view was opened from
            // the local album.
            if (display.isHaveUrgentFile && !display.isFromLocalAlbum) {
                display.ivRemindPopup.setVisibility(View.VISIBLE);
            }
            display.emptyView.setVisibility(View.GONE);
            display.albumGridView.setVisibility(View.VISIBLE);
            // Invalidates, swaps the list reference, then notifies, so the grid rebinds against
            // the new list.
            display.dayListAdapter.notifyDataSetInvalidated();
            display.fileList = list;
            display.dayListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载全部数据AsyncTask
     */
    private static class LoadDataTask extends WeakVTask<AlbumListDisplay, Object, List<VBaseFile>> {
        LoadDataTask(AlbumListDisplay object) {
            super(object);
        }

        @Override
        protected List<VBaseFile> runInBackground(Object param) {
            // Takes the same branches as InitLoadDataTask with uncapped queries, and passes 0 as
            // the playback count. It never asks the device for the playback list first.
            AlbumListDisplay display = weakRef.get();
            List<VBaseFile> list = new ArrayList<VBaseFile>();
            if (display.isDeleteMode) {
                if (display.deleteTypeMode == 0) {
                    list.addAll(display.resMgr.imageDao.queryAllExist());
                } else {
                    list.addAll(display.resMgr.videoDao.queryAllExist());
                }
            } else if (display.isFromLive) {
                if (display.isSnapshotEvent) {
                    int[] normalType = new int[]{1};
                    List<VBaseFile> downImageFiles = display.downloadedImages.get(1);
                    if (downImageFiles != null && !downImageFiles.isEmpty()) {
                        list.addAll(downImageFiles);
                    }
                    list.addAll(display.resMgr.imageDao.queryImageByAlbumIdAndType(display.fileListKey, normalType));
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        list.addAll(display.resMgr.imageDao.queryImageByAlbumIdAndType(display.associateDevFileListKey, normalType));
                    }

                    List<VBaseFile> downVideoFiles = display.downloadedVideos.get(1);
                    if (downVideoFiles != null && !downVideoFiles.isEmpty()) {
                        list.addAll(downVideoFiles);
                    }
                    list.addAll(display.resMgr.videoDao.queryVideoByAlbumIdAndType(display.fileListKey, normalType));
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        list.addAll(display.resMgr.videoDao.queryVideoByAlbumIdAndType(display.associateDevFileListKey, normalType));
                    }
                }
                if (display.isUrgentEvent) {
                    int[] urgentType = new int[]{0};
                    List<VBaseFile> downImageFiles = display.downloadedImages.get(0);
                    if (downImageFiles != null && !downImageFiles.isEmpty()) {
                        list.addAll(downImageFiles);
                    }
                    list.addAll(display.resMgr.imageDao.queryImageByAlbumIdAndType(display.fileListKey, urgentType));
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        list.addAll(display.resMgr.imageDao.queryImageByAlbumIdAndType(display.associateDevFileListKey, urgentType));
                    }

                    List<VBaseFile> downVideoFiles = display.downloadedVideos.get(0);
                    if (downVideoFiles != null && !downVideoFiles.isEmpty()) {
                        list.addAll(downVideoFiles);
                    }
                    list.addAll(display.resMgr.videoDao.queryVideoByAlbumIdAndType(display.fileListKey, urgentType));
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        list.addAll(display.resMgr.videoDao.queryVideoByAlbumIdAndType(display.associateDevFileListKey, urgentType));
                    }
                }
            } else if (display.isPlayBackList || display.isSpecialConfigCam) {
                list.addAll(
                        AppLib.getInstance().liveMgr.getDevPlaybackFiles(display.mDev, 0));
            } else {
                if (display.fileListKey == -10) {
                    int[] urgentType = new int[]{0};
                    list.addAll(display.resMgr.imageDao.queryAllExistExcludeType(urgentType));
                } else if (display.fileListKey == -20) {
                    int[] urgentType = new int[]{0};
                    list.addAll(display.resMgr.videoDao.queryAllExistExcludeType(urgentType));
                } else if (display.fileListKey == -30) {
                    list.addAll(display.resMgr.imageDao.queryAllExistByType(0));
                    list.addAll(display.resMgr.videoDao.queryAllExistByType(0));
                } else {
                    list.addAll(display.resMgr.imageDao.queryUndownAndDelByAlbumId(display.fileListKey));
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        VLog.v(TAG, "imageDao.queryAllByAlbumId associateDev");
                        list.addAll(display.resMgr.imageDao.queryUndownAndDelByAlbumId(display.associateDevFileListKey));
                    }
                    list.addAll(display.resMgr.videoDao.queryUndownAndDelByAlbumId(display.fileListKey));
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        VLog.v(TAG, "videoDao.queryAllByAlbumId associateDev");
                        list.addAll(display.resMgr.videoDao.queryUndownAndDelByAlbumId(display.associateDevFileListKey));
                    }
                }
            }
            display.isHaveUrgentFile = display.isHaveUrgentFile(list);
            display.doSection(list);
            return list;
        }

        @Override
        protected void onPostExecute(List<VBaseFile> list) {
            AlbumListDisplay display = weakRef.get();
            if (display == null || display.isDestroy) {
                return;
            }
            if (list.isEmpty()) {
                if (display.isSpecialConfigCam) {
                    display.albumGridView.setVisibility(View.VISIBLE);
                } else {
                    display.ivRemindPopup.setVisibility(View.INVISIBLE);
                    display.albumGridView.setVisibility(View.GONE);
                }
                display.emptyView.setVisibility(View.VISIBLE);
                return;
            }
            if (display.isHaveUrgentFile && !display.isFromLocalAlbum) {
                display.ivRemindPopup.setVisibility(View.VISIBLE);
            }
            display.emptyView.setVisibility(View.GONE);
            display.albumGridView.setVisibility(View.VISIBLE);

            // Vertical spacing is set to 0 dp only after the full load.
            display.albumGridView.setVerticalSpacing(DisplayUtils.dip2px(display.albumGridView.getContext(), 0));
            display.dayListAdapter.notifyDataSetInvalidated();
            display.fileList = list;
            display.dayListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 下载剩余未下载文件的任务
     */
    private static class WaitingCancelDownloadTask extends WeakVTask<AlbumListDisplay, Void, Void> {
        protected WaitingCancelDownloadTask() {
            super(null);
        }

        @Override
        protected void onPostExecute(Void res) {
            // Repeats the tail of downFile: drop files already downloaded, finish at once when
            // none remain, otherwise set the dialog total, enable super download and queue the
            // rest.
            AlbumListDisplay display = weakRef.get();
            display.tempUnDownFileList.removeAll(display.getDownloadedEventList());
            if (display.tempUnDownFileList == null || display.tempUnDownFileList.isEmpty()) {
                VLog.v(TAG, "all file is downloaded, close operate dialog");
                display.finishDownload();
                display.dismissOperateFileDialog(false, "");
            } else {
                display.tempUnDownFileSize = display.tempUnDownFileList.size();
                display.updateOperateFileDialog(0, 0, display.tempUnDownFileList.size());
                VThreadPool.start(new SuperDownloadRunnable("super_download", display.mDev, true));
                display.downMgr.download(display.tempUnDownFileList);
                AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(
                        StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EVENT_DOWNLOAD));
            }
        }

        @Override
        protected Void runInBackground(Void param) {
            return null;
        }
    }

    /**
     * 分组头部缓存ViewHolder
     */
    private static class HeaderViewHolder {
        int position;//绑定条目位置
        int section;//绑定对应分组标签
        TextView dateTxt;//日期文字
        View locationLayout;//位置布局
        TextView timeTxt;//时间文字
    }

    /**
     * 相册列表缓存ViewHolder
     */
    public class Holder {
        /**
         * Field initializers run before the constructor body, so the item tasks below are created
         * with itemTaskGroupName rather than the constructor argument; getView passes that same
         * value anyway.
         */
        String groupName = itemTaskGroupName;
        int position;
        VBaseFile file;
        RelativeLayout itemLayout;
        ImageView coverImg;
        ImageView srCover;
        RoundProgressBar progressBar;
        ImageView selectTag;
        ImageView collectionsTag;
        ImageView srTag;
        TextView durationTxt;
        TextView timeTxt;
        ImageView downloadIcon;
        TextView downloadTxt;

        public Holder(String groupName) {
            this.groupName = groupName;
        }

        /**
         * Reads the video's display duration in the background and writes it into this cell's
         * text.
         */
        private VItemTask<VVideo, String> videoDurationTask = new VItemTask<VVideo, String>(groupName) {

            @Override
            protected String doInBackground(VVideo mVideo) {
                return mVideo.getShowDuration();
            }

            @Override
            protected void onResult(String result) {
                durationTxt.setText(result);
            }
        };

        private VItemTask<VBaseFile, String> fileCoverTask = new VItemTask<VBaseFile, String>(groupName) {

            // Skips Glide when the activity is finishing or destroyed. A null path clears the
            // image, so a recycled cell does not keep another file's cover.
            @Override
            protected void onResult(String path) {
                if (path != null) {
                    if (context instanceof Activity) {
                        if (((Activity) context).isFinishing()) {
                            return;
                        }
                        if (((Activity) context).isDestroyed()) {
                            return;
                        }
                    }
                    Glide.with(context)
                            .load(path)
                            .into(coverImg);
                } else {
                    try {
                        VLog.v(TAG, "fileCoverImg is null");
                        coverImg.setImageDrawable(null);
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    }
                }
            }

            // Playback modes try covers in order: the cached path, the new-folder path from
            // liveMgr, then a thumbnail at startTime * 1000. That thumbnail comes from the slave's
            // playback manager for rear-camera files on an associated device, and from the
            // device's own manager otherwise. Other modes refresh cacheImgUrl and use it only if
            // the file exists. Each path found is saved back into file.cacheImgUrl.
            @Override
            protected String doInBackground(VBaseFile file) {
                if (file == null || file.localUrl == null) {
                    return null;
                }
                if (isSpecialConfigCam || isPlayBackList) {
                    if (new File(file.cacheImgUrl).exists()) {
                        return file.cacheImgUrl;
                    }
                    String oldThumbPath = AppLib.getInstance().liveMgr.getNewFolderFilePath(mDev, file.name, false);
                    if (oldThumbPath != null && new File(oldThumbPath).exists()) {
                        file.cacheImgUrl = oldThumbPath;
                        return file.cacheImgUrl;
                    }
                    String thumbPath = null;
                    // 关联相机，查看后置时需要处理
                    if (mDev.isAssociated() && VBaseFile.isRearCamFile(file.name)) {
                        thumbPath = AppLib.getInstance().liveMgr.getDevPlaybackMgr(
                                mDev.getSlaveDev()).getThumbImgByTime(((VVideo) file).startTime * 1000);
                    } else {
                        thumbPath = AppLib.getInstance().liveMgr.getDevPlaybackMgr(
                                mDev).getThumbImgByTime(((VVideo) file).startTime * 1000);
                    }
                    if (!StringUtils.isEmpty(thumbPath)) {
                        file.cacheImgUrl = thumbPath;
                        return file.cacheImgUrl;
                    }
                    return null;
                } else {
                    file.updateCacheImgUrl();
                    if (new File(file.cacheImgUrl).exists()) {
                        return file.cacheImgUrl;
                    }
                    return null;
                }
            }
        };

        /**
         * 判断视频是否有轨迹，有则显示轨迹标签
         */
        private VItemTask<VVideo, VVideo> fileGpsTrackTask = new VItemTask<VVideo, VVideo>(groupName) {
            // isHasTrack becomes true only for a video whose localUrl already maps to true in
            // hasSRMap and which PlaybackFileInfo.isSFile rejects. The video is returned either
            // way.
            @Override
            protected VVideo doInBackground(VVideo video) {
                if (video == null) {
                    return null;
                }

                Boolean isHasTrack = hasSRMap.get(video.localUrl);

                video.isHasTrack = video.isVideoFile()
                        && hasSRMap.containsKey(video.localUrl)
                        && isHasTrack != null && isHasTrack
                        && !PlaybackFileInfo.isSFile(video.localUrl);

                if (video.isHasTrack) {
                    return video;
                }
                return video;
            }

            @Override
            protected void onResult(VVideo video) {
                // A null result hides the tag.
                if (video == null) {
                    srTag.setVisibility(View.GONE);
                    return;
                }

                if (video.isHasTrack) {
                    hasSRMap.put(video.localUrl, true);
                }

                srTag.setVisibility(video.isHasTrack ? View.VISIBLE : View.GONE);
            }
        };
    }

    /**
     * 条目时间比较排序Comparator
     */
    private class DayAndTimeComparator implements Comparator<VBaseFile> {
        @Override
        public int compare(VBaseFile object1, VBaseFile object2) {
            // Newer dates come first by comparing fixed-format year-first date keys as text, which
            // is chronological. Ties fall back to createTime compared as decimal
            // strings, newest first; with the same digit count this is numeric order.
            String date1 = getFileDate4HashMap(object1);
            String date2 = getFileDate4HashMap(object2);
            // Files with createTime after todayTime, or not positive, share the today label as
            // their key, so among them only createTime decides. Where that label sorts against
            // dated keys depends on its text.
            if (date2.compareTo(date1) == 0) {
                String time1 = String.valueOf(object1.createTime);
                String time2 = String.valueOf(object2.createTime);
                return time2.compareTo(time1);
            } else if (date2.compareTo(date1) > 0) {
                return 1;
            } else if (date2.compareTo(date1) < 0) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * 相册列表Adapter
     */
    private class ThumbListAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
        /**
         * Every item holder and header holder ever created is kept here. Download callbacks scan
         * cacheViews to find the cells bound to a file.
         */
        private HashSet<Holder> cacheViews = new HashSet<Holder>();
        private HashSet<HeaderViewHolder> headerCacheViews = new HashSet<HeaderViewHolder>();
        private int itemHeight;
        private int dp25 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());

        @Override
        public long getHeaderId(int i) {
            // The sticky grid groups items by this section id. In date mode doSection's sort keeps
            // each date's items together.
            return fileList.get(i).section;
        }

        @Override
        public View getHeaderView(int i, View convertView, ViewGroup viewGroup) {
            HeaderViewHolder holder = null;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                headerCacheViews.add(holder);
                convertView = View.inflate(context, R.layout.album_header_list_item, null);
                holder.locationLayout = convertView.findViewById(R.id.location_layout);
                holder.dateTxt = (TextView) convertView.findViewById(R.id.date_tv);
                holder.timeTxt = (TextView) convertView.findViewById(R.id.time_tv);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            // Saves the section and position, so the header click handler can map a header to the
            // grid position to scroll to.
            holder.section = fileList.get(i).section;
            holder.position = i;
            holder.dateTxt.setText(fileList.get(i).datetime);
            // Playback headers show the section's time range. Other headers show a location only
            // when the section has one, and hide both views otherwise.
            if (isSpecialConfigCam || isPlayBackList) {
                holder.timeTxt.setText(timeSlotMap.get(fileList.get(i).section));
                holder.locationLayout.setVisibility(View.GONE);
            } else {
                String location = locationMap.get(fileList.get(i).section);
                if (location == null || StringUtils.isEmpty(location)) {
                    holder.locationLayout.setVisibility(View.GONE);
                    holder.timeTxt.setVisibility(View.GONE);
                } else {
                    holder.locationLayout.setVisibility(View.VISIBLE);
                    holder.timeTxt.setVisibility(View.VISIBLE);
                    holder.timeTxt.setText(location);
                }
            }
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            VLog.v(TAG, "dayList notifyDataSetChanged size = " + fileList.size());
            // Keeps the empty view in step with fileList on every refresh, including after
            // deletions.
            emptyView.setVisibility(fileList.size() == 0 ? View.VISIBLE : View.GONE);
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public VBaseFile getItem(int position) {
            // Out-of-range positions give null, and getItemId then returns -1.
            if (position < fileList.size()) {
                return fileList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            if (position < fileList.size()) {
                return getItem(position).id;
            }
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                // New cells are sized once and get the shared listeners. The tag links the view to
                // its holder, which the click listener reads back.
                holder = new Holder(itemTaskGroupName);
                cacheViews.add(holder);
                convertView = View.inflate(context, R.layout.album_grid_list_item, null);
                holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.round_progress_bar);
                holder.timeTxt = (TextView) convertView.findViewById(R.id.tv_time);
                holder.downloadIcon = (ImageView) convertView.findViewById(R.id.iv_file_item_download);
                holder.downloadTxt = (TextView) convertView.findViewById(R.id.tv_file_item_download);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_image_layout);
                holder.coverImg = (ImageView) convertView.findViewById(R.id.file_cover_img);
                holder.srCover = (ImageView) convertView.findViewById(R.id.file_sr_cover);
                holder.selectTag = (ImageView) convertView.findViewById(R.id.select_tag_img_new);
                holder.srTag = (ImageView) convertView.findViewById(R.id.iv_sr_tag);
                holder.durationTxt = (TextView) convertView.findViewById(R.id.video_durationg_txt);
                holder.collectionsTag = (ImageView) convertView.findViewById(R.id.album_collections_tag);
                initViewHeight(convertView, holder);
                convertView.setOnLongClickListener(itemOnLongClickListener);
                convertView.setOnClickListener(itemOnclickListener);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Each bind sets the holder's file and reruns every updater, because a recycled cell
            // still shows the previous file's state.
            VBaseFile file = getItem(position);
            holder.position = position;
            holder.file = file;
            updateCover(holder, file);
            updateDownFileProgress(holder, file);
            updateDownloadedTag(holder, file);
            updateFileSelected(holder, file);
            updateDuration(holder, file);
            updateFileTag(holder, file);
            updateSrTag(holder, file);
            updateAlbumCollectionsTag(holder, file);
            return convertView;
        }

        private void updateAlbumCollectionsTag(Holder holder, VBaseFile file) {
            // The collections tag shows only for downloaded videos whose local path contains
            // "album_collections".
            if (!file.isVideoFile() || !file.isDownFinish) {
                holder.collectionsTag.setVisibility(View.GONE);
                return;
            }
            if (file.localUrl.contains("album_collections")) {
                holder.collectionsTag.setVisibility(View.VISIBLE);
            } else {
                holder.collectionsTag.setVisibility(View.GONE);
            }
        }

        private void initViewHeight(View convertView, Holder holder) {
            ViewGroup.LayoutParams params = holder.itemLayout.getLayoutParams();
            params.width = fileItemWidth;
            params.height = fileItemHeight;
            holder.itemLayout.setLayoutParams(params);
            ViewGroup.LayoutParams params1 = holder.coverImg.getLayoutParams();
            params1.width = fileItemWidth;
            params1.height = fileItemHeight;
            holder.coverImg.setLayoutParams(params1);
            ViewGroup.LayoutParams params3 = holder.srCover.getLayoutParams();
            params3.width = fileItemWidth;
            params3.height = fileItemHeight;
            holder.srCover.setLayoutParams(params3);
            // The first cell is measured once to fill itemHeight. The time text gets 2 dp top and
            // bottom margins.
            if (itemHeight == 0) {
                convertView.measure(0, 0);
                itemHeight = convertView.getMeasuredHeight();
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.timeTxt.getLayoutParams();
            layoutParams.topMargin = DisplayUtils.dip2px(holder.timeTxt.getContext(), 2);
            layoutParams.bottomMargin = DisplayUtils.dip2px(holder.timeTxt.getContext(), 2);
            holder.timeTxt.setLayoutParams(layoutParams);
        }

        private void updateCover(Holder holder, VBaseFile file) {
            // The sport cover overlay shows for names starting with "f_sport_", which includes
            // "f_sport_sr3_". The sr3 prefix is checked first, so it gets its own drawable.
            if (FileUtils.getFileName(file.localUrl).startsWith("f_sport_") || FileUtils.getFileName(file.localUrl).startsWith("f_sport_sr3_")) {
                holder.srCover.setVisibility(View.VISIBLE);
            } else {
                holder.srCover.setVisibility(View.GONE);
            }
            if (FileUtils.getFileName(file.localUrl).startsWith("f_sport_sr3_")) {
                holder.srCover.setImageResource(R.drawable.album_file_sr_cover_sr3);
            } else if (FileUtils.getFileName(file.localUrl).startsWith("f_sport_")) {
                holder.srCover.setImageResource(R.drawable.album_file_sr_cover);
            }
            holder.fileCoverTask.start(file);
        }

        /**
         * Outside special-config mode, downloaded files hide the bar, and undownloaded ones show
         * an empty bar only in live mode with auto download on. Every other case leaves the
         * recycled cell's bar as it was.
         */
        private void updateDownFileProgress(Holder holder, VBaseFile file) {
            // 更新下载进度显示
            if (!isSpecialConfigCam) {
                if (file.isDownFinish) {
                    holder.progressBar.setVisibility(View.GONE);
                } else if (isFromLive && isAutoDown()) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(0);
                }
            }
        }

        private void updateDownloadedTag(Holder holder, VBaseFile file) {
            VLog.v(TAG, "updateDownloadedTag;" + file.remoteUrl);
            // In live mode a file counts as downloaded only if it is flagged and present on disk.
            // Otherwise the download icon is shown when auto download is on for the file's kind,
            // and the downloaded label is hidden.
            if (isFromLive) {
                if (holder.file.isDownFinish && new File(holder.file.localUrl).exists()) {//创建相册下载完成的视频和图片判断
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadTxt.setVisibility(View.VISIBLE);
                } else {
                    // 实时预览添加下载按钮
                    if (mDev != null && file.isVideoFile() && isVideoAutoDown()) {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                    }
                    // 实时预览添加下载按钮
                    if (mDev != null && !file.isVideoFile() && isImageAutoDown()) {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                    }
                    holder.downloadTxt.setVisibility(View.GONE);
                }
            }

            // Outside select mode, the playback modes show the downloaded label for files present
            // on disk.
            if (!isSelectMode && (isSpecialConfigCam || isPlayBackList)) {//行车记录仪相册
                if (holder.file.isDownFinish && new File(holder.file.localUrl).exists()) {
                    holder.downloadTxt.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadTxt.setVisibility(View.GONE);
                }
            }
        }

        private void updateFileSelected(Holder holder, VBaseFile file) {
            // 行车记录
            if (isSpecialConfigCam || isPlayBackList) {
                holder.selectTag.setVisibility(View.GONE);
            }
            // Select mode decides the tag's visibility for every file, so the playback hide above
            // matters only outside select mode.
            if (isSelectMode) {
                holder.selectTag.setVisibility(View.VISIBLE);
                if (selectSet.contains(file)) {
                    holder.selectTag.setBackgroundResource(R.drawable.ic_file_selected);
                } else {
                    holder.selectTag.setBackgroundResource(R.drawable.ic_file_unselected);
                }
            } else {
                holder.selectTag.setVisibility(View.GONE);
            }
        }

        private void updateDuration(Holder holder, VBaseFile file) {
            //显示视频/图片时间
            if (file.isVideoFile()) {
                holder.durationTxt.setVisibility(View.VISIBLE);
                holder.videoDurationTask.start((VVideo) file);
            } else {
                holder.durationTxt.setVisibility(View.GONE);
            }
            // When createTime is not positive, the time parsed from the file name is used. The
            // playback modes also show seconds.
            long time = file.createTime > 0 ? file.createTime : SportUtils.getVideoCreateTimeByName(SportUtils.getVideoNameNoExByPath(file.name));
            holder.timeTxt.setText(SportUtils.getStringTimeSlot((isSpecialConfigCam || isPlayBackList) ? "HH:mm:ss" : "HH:mm", time));
        }

        private void updateFileTag(Holder holder, VBaseFile file) {
            VLog.v(TAG, "fileName:" + file.name + "file.isAssociateFile" + file.isAssociateFile + "file,localUrl" + file.localUrl);
            // Files that are neither associated nor tagged by VBaseFile.isTagFile lose any camera
            // drawable; all others get a rear or front one.
            if (!file.isAssociateFile && !VBaseFile.isTagFile(file.localUrl)) {
                DrawableUtils.updateNonDrawable(context, holder.timeTxt);
            } else {
                setFileTag(holder, file);
            }
        }

        private void setFileTag(Holder holder, VBaseFile file) {
            // The playback list puts the camera icon on the duration text, and other modes put it
            // on the time text, each with its own drawables.
            if (VBaseFile.isRearCamFile(file.name)) {//普通视频的后摄像头显示标签
                DrawableUtils.updateLeftDrawable(
                        context, (isPlayBackList) ? holder.durationTxt : holder.timeTxt,
                        (isPlayBackList) ? R.drawable.ic_camera_behind_playbacklist : R.drawable.ic_camera_behind
                );
            } else {//普通视频的前摄像头显示标签
                DrawableUtils.updateLeftDrawable(
                        context, (isPlayBackList) ? holder.durationTxt : holder.timeTxt,
                        (isPlayBackList) ? R.drawable.ic_camera_front_playbacklist : R.drawable.ic_camera_front
                );
            }
        }

        private void updateSrTag(Holder holder, VBaseFile file) {
            // Track detection runs only for downloaded videos outside the playback modes.
            if (isSpecialConfigCam || isPlayBackList || !file.isVideoFile() || !file.isDownFinish) {
                holder.srTag.setVisibility(View.GONE);
            } else {
                holder.fileGpsTrackTask.start((VVideo) file);
            }
        }

        private List<HeaderViewHolder> getAllHeaderCacheView() {
            // Returns copies, so callers can iterate while getView keeps adding new holders.
            List<HeaderViewHolder> list = new ArrayList<HeaderViewHolder>();
            list.addAll(headerCacheViews);
            return list;
        }

        private List<Holder> getAllCacheView() {
            List<Holder> list = new ArrayList<Holder>();
            list.addAll(cacheViews);
            return list;
        }
    }

    private OnLongClickListener itemOnLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Playback and special-config lists are read-only: a long press neither enters select
            // mode nor consumes the event.
            boolean isOnlyRead = isSpecialConfigCam || isPlayBackList;
            if (!isOnlyRead) {
                intoSelectMode(v);
                return true;
            }
            return false;
        }
    };
    private OnClickListener itemOnclickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Holder holder = (Holder) v.getTag();
            // In select mode a tap toggles the file and moves the image or video counter by one;
            // otherwise it opens the viewer at that file.
            if (isSelectMode) {
                if (selectSet.contains(holder.file)) {
                    selectSet.remove(holder.file);
                    holder.selectTag.setBackgroundResource(R.drawable.ic_file_unselected);
                    if (holder.file.isVideoFile()) {
                        videoSelectNum--;
                    } else {
                        imageSelectNum--;
                    }
                } else {
                    selectSet.add(holder.file);
                    holder.selectTag.setBackgroundResource(R.drawable.ic_file_selected);
                    if (holder.file.isVideoFile()) {
                        videoSelectNum++;
                    } else {
                        imageSelectNum++;
                    }
                }
                updateSelectNum();
            } else {
                startImagePagerActivity(holder.file);
            }
        }
    };

    @Override
    public boolean msgArrival(int msgid, Object obj) {
        // Message 197892, also sent from onDownFinish and downloadUnDownloadedFiles, triggers a
        // full reload without the preview. Every id returns false.
        switch (msgid) {
            case 197892: {
                initData(false);
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Returns true as soon as any file has type 0.
     */
    private boolean isHaveUrgentFile(List<VBaseFile> infos) {
        for (VBaseFile info : infos) {
            if (info.type == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when destList has more type 0 files than sourceList: 2 against 3 gives true, 3
     * against 3 gives false.
     */
    private boolean isHasNewUrgent(List<VBaseFile> sourceList, List<VBaseFile> destList) {
        boolean isExistsNewUrgent = false;
        int sourceUrgentCount = 0;
        for (VBaseFile file : sourceList) {
            if (file.type == 0) {
                sourceUrgentCount++;
            }
        }
        int destUrgentCount = 0;
        for (VBaseFile file : destList) {
            if (file.type == 0) {
                destUrgentCount++;
            }
        }
        return destUrgentCount > sourceUrgentCount ? true : isExistsNewUrgent;
    }

    /**
     * Null checks are needed because the empty-state views are looked up only in init.
     */
    public void setEmptyImage(int ImageResId) {
        if (ivAlbumListDisplayEmpty != null) {
            ivAlbumListDisplayEmpty.setImageResource(ImageResId);
        }
    }

    public void setEmptyText(String str) {
        if (tvAlbumListDisplayEmpty != null) {
            tvAlbumListDisplayEmpty.setText(str);
        }
    }
}
