/*
 * Shows one album's image and video files in a grid grouped under day headers, and lets the user
 * play, select, delete and download them. Two background tasks fill fileList. InitLoadDataTask
 * loads up to PRE_LOAD_FILE_SIZE rows per query so a first screen appears quickly, then
 * LoadDataTask loads the full set. Both pass their list through doSection, which assigns day
 * sections and sorts newest first. Which sources are queried depends on the mode read in init:
 * live event (snapshot or urgent), playback list, or an album key. Download callbacks travel
 * through uiHandler to the cached item holders and the progress dialog, and a finished download
 * triggers a reload through msgArrival. The host must call init first and onDestroy last, and it
 * hears clicks and selection counts through the three listener interfaces.
 */
package com.bririrex.app.ui.hicar.handle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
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
import com.bririrex.app.ui.handlerview.AbsHandlerView;
import com.bririrex.app.ui.hicar.AdaptiveMgr;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.widget.WeakVTask;
import com.bririrex.app.ui.widget.RoundProgressBar;
import com.bririrex.app.ui.widget.dialog.FileOperateProgressDialog;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.gridview.StickyGrid.StickyGridHeadersGridView;
import com.bririrex.app.ui.widget.gridview.StickyGrid.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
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
 * Implements IMsgObserver so localResMgr can deliver id 197892 to msgArrival, which reloads the
 * list. initDownloadListener registers the view and onDestroy unregisters it.
 */
public class HicarAlbumListDisplay extends AbsHandlerView implements IMsgObserver {

    public static final String           TAG               = "HicarAlbumListDisplay";
    /**
     * Row cap passed to every preload query in InitLoadDataTask and to getDevPlaybackFiles on the
     * first playback load. LoadDataTask passes 0 to the playback query instead.
     */
    public static final int    PRE_LOAD_FILE_SIZE        = 40;
    /**
     * Bundle keys read by init(Intent). A missing boolean reads as false, and a missing
     * FILE_LIST_KEY reads as 0 through Bundle.getInt.
     */
    public static final String PLAY_BACK_LIST            = "play_back_list";
    public static final String FILE_LIST_KEY             = "file_list_key";
    public static final String IS_FROM_LIVE              = "is_from_live";
    public static final String IS_SNAPSHOT_EVENT         = "is_snapshot_event";
    public static final String IS_URGENT_EVENT           = "is_urgent_event";
    /**
     * Message codes for uiHandler. The DOWN_* codes carry a FileLoadInfo in obj. LIST_DATA_CHANGE
     * carries nothing and only triggers initData(false).
     */
    private static final int                LIST_DATA_CHANGE  = 5;
    private static final int                DOWN_PROGRESS     = 1;
    private static final int                DOWN_CANCEL       = 2;
    private static final int                DOWN_ERROR        = 3;
    private static final int                DOWN_FINISH       = 4;
    /**
     * Set from PLAY_BACK_LIST. It switches loading to the device playback list, changes the header
     * date patterns and the thumbnail lookup, and is one of the two flags that let uiHandler act
     * on messages.
     */
    public boolean                          isPlayBackList;
    /**
     * Grid column count, overwritten by the adapt methods. initViewHeight divides the usable grid
     * width by it.
     */
    public int                              NUM_COLUMN        = 3;
    protected IFileSelectListener           selectListener;
    protected IFileSelectTypeListener       selectTypeListener;
    protected IFileOnclickListener          onclickListener;
    protected NetworkMgr                    netMgr2;
    /**
     * Downloaded files kept in memory, keyed by VBaseFile.type; the code reads key 1 for
     * snapshot-event lists and key 0 for urgent-event lists. onDownFinish appends to these lists
     * and doDeleteFiles prunes them. Live-mode loads merge them into the shown list, and download
     * requests subtract them.
     */
    protected SparseArray<List<VBaseFile>>  downloadedImageMap;
    protected SparseArray<List<VBaseFile>>  downloadedVideoMap;
    /**
     * Horizontal space in pixels subtracted from the grid width before it is split into columns.
     * The adapt methods replace the default of 60 with a value scaled by AdaptiveMgr.
     */
    private int                             gridSpace         = 60;
    private View                            emptyView;
    private LocalResService                 resMgr;
    private boolean                       isSelectMode      = false;
    /**
     * Files chosen in select mode, matched by VBaseFile equals and hashCode. imageSelectNum and
     * videoSelectNum must change together with every add to or remove from this set.
     */
    private HashSet<VBaseFile>            selectSet;
    private boolean                       isFromLive        = false;
    private boolean                       isSnapshotEvent   = false;
    private boolean                       isUrgentEvent     = false;
    /**
     * Files of the running manual download that are still pending. An entry leaves the list when
     * that file finishes or fails. tempUnDownFileSize keeps the starting count so progress can be
     * shown as done of total.
     */
    private List<VBaseFile>               tempUnDownFileList;
    private int                             tempUnDownFileSize;
    /**
     * True between start() and reset(), that is, while a user-started batch runs. The download
     * callbacks touch the dialog and the pending list only while it is set. restartAutoDownload
     * resumes auto download only when it is clear.
     */
    private boolean                       isManualDownload;
    private FileOperateProgressDialog progressDialog;
    private DownloadMgr                     downMgr;
    /**
     * Album id of the slave device. It is set only in live mode, when the current device is an
     * associated parent that has a slave. Until then -1000 stays, and VAlbum.isContain decides
     * whether the extra queries for this album run.
     */
    private int                             associateDevFileListKey = -1000;
    private int                             fileListKey       = -1000;
    /**
     * 212 also marks that the real item width has not been computed yet. initViewHeight replaces
     * both sizes once the grid has a width.
     */
    private int                             fileItemWidth     = 212;
    private int                             fileItemHeight    = 142;
    private int                             imageSelectNum    = 0;
    private int                             videoSelectNum    = 0;
    private StickyGridHeadersGridView       albumGridView;
    private Device                          mDev;
    /**
     * Set in onDestroy. Both load tasks check it in onPostExecute and drop their result, so the
     * views are not touched after teardown.
     */
    private boolean                       isDestroy         = false;
    /**
     * Set when LoadDataTask last returned an empty list, so that the next non-empty result can
     * auto-select its first file.
     */
    private boolean                       isNoComeFile;
    public  List<VBaseFile>               fileList          = new ArrayList<VBaseFile>();
    /**
     * One task group per view. Every Holder's cover and duration tasks join this group, and
     * onDestroy destroys the whole group at once.
     */
    private String                          itemTaskGroupName = VItemTask.obtainGroupName();
    /**
     * Maps the fixed-pattern day key from getFileDate4HashMap to its section id. doSection clears
     * and rebuilds it on every call.
     */
    private Map<String, Integer>          sectionMap        = new ArrayMap<String, Integer>();
    /**
     * While true, the next non-empty LoadDataTask result makes its first file current and reports
     * it to onclickListener. That report clears the flag, and onDestroy sets it again.
     */
    private boolean                       isFistOnclick     = true;
    /**
     * Position of this list among the host's lists. It is passed back as the first argument of
     * every onclickFile and upListFile call.
     */
    private int                             fileListIndex;
    /**
     * The file currently played and its index in fileList. The adapter marks this file, and the
     * play methods and updateSelectFileIndex keep the file and index in step.
     */
    private VBaseFile                       onclickFile;
    private int                             onclickIndex;
    private ThumbListAdapter                dayListAdapter;
    public Context                          context;
    /**
     * Hands each download manager callback to uiHandler as a DOWN_* message, so all holder and
     * dialog updates happen in handleMessage. onStart is ignored.
     */
    private final FileDownloadListener      downloadListener  = new FileDownloadListener() {
        @Override
        public void onStart(FileLoadInfo info) {
        }

        @Override
        public void onDownloadSizeChanged(FileLoadInfo info) {
            uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_PROGRESS, info));
        }

        @Override
        public void onFinish(FileLoadInfo info) {
            uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_FINISH, info));
        }

        @Override
        public void onCanceled(FileLoadInfo info) {
            uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_CANCEL, info));
        }

        @Override
        public void onDownError(FileLoadInfo info) {
            uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_ERROR, info));
        }
    };

    /**
     * Receives the download messages and LIST_DATA_CHANGE. It holds this view weakly and is
     * destroyed in onDestroy.
     */
    public WeakHandler<HicarAlbumListDisplay>                            uiHandler         = new WeakHandler<HicarAlbumListDisplay>(this) {
        @Override
        public void handleMessage(Message msg) {
            // Only live-event and playback lists react. In the album-key modes every message is
            // dropped, LIST_DATA_CHANGE included.
            if (!isFromLive && !isPlayBackList){
                return;
            }
            // Exceptions from the handlers are logged rather than rethrown, so one failing message
            // does not stop the handler.
            try{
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
                    case LIST_DATA_CHANGE:
                        initData(false);
                        break;
                }
            } catch(Exception e){
                VLog.e(TAG, e);
            }
        }
    };
    private SparseArray<String>             timeSlotMap       = new SparseArray<String>();
    private SparseArray<String>             startTimeMap      = new SparseArray<String>();
    private InitLoadDataTask initTask;
    private LoadDataTask     loadTask;
    public  HashMap<Long, Integer>          listStringHashMap = new HashMap<Long, Integer>();
    /**
     * A tap in select mode toggles the file, its check mark and the counter for its kind. Outside
     * select mode the tap makes the file current and reports whether a previous file (position >
     * 0) and a next file (position < size - 1) exist.
     */
    private View.OnClickListener            itemOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Holder holder = (Holder) v.getTag();
            if (isSelectMode) {
                // 包含进行去除操作
                if (selectSet.contains(holder.file)) {
                    selectSet.remove(holder.file);
                    holder.selectTagImage.setImageResource(R.drawable.hicar_album_file_unselect);
                    holder.selectModeImage.setVisibility(View.VISIBLE);
                    if (holder.file.isVideoFile()) {
                        videoSelectNum--;
                    } else {
                        imageSelectNum--;
                    }
                } else {
                    selectSet.add(holder.file);
                    holder.selectTagImage.setImageResource(R.drawable.hicar_album_file_select);
                    holder.selectModeImage.setVisibility(View.GONE);
                    if (holder.file.isVideoFile()) {
                        videoSelectNum++;
                    } else {
                        imageSelectNum++;
                    }
                }
                updateSelectNum();
            } else {
                onclickIndex = holder.position;
                onclickFile = holder.file;
                // Example: with five files, tapping position 4 passes isHaveLast true and
                // isHaveNext false. This call needs onclickListener to be set.
                onclickListener.onclickFile(fileListIndex, onclickIndex, holder.file, holder.position != 0, holder.position < (fileList.size() - 1));
                // Redraws the grid so updateFileTag moves the current-file marker to the tapped
                // item.
                dayListAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * A long press enters select mode. Through performClick, the pressed item becomes the first
     * selected file.
     */
    private View.OnLongClickListener        itemOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            intoSelectMode(v);
            return true;
        }
    };

    /**
     * Every constructor inflates the same layout into this view. Nothing else works until init has
     * run.
     */
    public HicarAlbumListDisplay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        View.inflate(context, R.layout.hicar_album_day_list_view_content_layout, this);
    }

    public HicarAlbumListDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View.inflate(context, R.layout.hicar_album_day_list_view_content_layout, this);
    }

    public HicarAlbumListDisplay(Context context) {
        super(context);
        this.context = context;
        View.inflate(context, R.layout.hicar_album_day_list_view_content_layout, this);
    }

    @Override
    public void onLowMemory() {

    }

    /**
     * Reloads the full list without running the preload task first.
     */
    @Override
    public void refreshUI() {
        initData(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Posts the refresh through VApplication's globalUiHanlder instead of calling the adapter
     * directly.
     */
    public void updateListAdapter() {
        VApplication.getApplication().globalUiHanlder.post(new Runnable() {

            @Override
            public void run() {
                dayListAdapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    public void onResume() {
        // Lets onDownCancel and onDownError show their toasts again while the screen is shown.
        VParams.putParam("non_toast_cancel_download_tagboolean", false);
    }

    @Override
    public void onPause() {
        VLog.v(TAG, "onPause111");
        // Silences the cancel and error toasts while paused. The cast needs the view's context to
        // be an Activity.
        VParams.putParam("non_toast_cancel_download_tagboolean", true);
        if (((Activity)context).isFinishing()){
            AppLib.getInstance().localResMgr.redothumbUtil();
        }
    }

    @Override
    public void onDestroy() {
        // Set first, so load tasks that finish from here on discard their results.
        isDestroy = true;
        isFistOnclick = true;
        // Stops every cover and duration task the holders created, then the handler, then the
        // listener and observer that initDownloadListener registered.
        VItemTask.destroyTaskGroup(itemTaskGroupName);
        uiHandler.destroy();
        if (downMgr != null) {
            downMgr.unRegisterListener(downloadListener);
        }
        AppLib.getInstance().localResMgr.unRegister(this);
    }

    /**
     * Resolves the device, builds the grid and adapter, starts both loads and registers for
     * download events. iniGlobalVariables must run first because resMgr is null before it.
     * initScreen must run before the adapter is set, so the column count and gridSpace are ready
     * when the first item is sized.
     */
    public void init(int fileListKey,int fileListIndex) {
        VLog.v(TAG, "HicarAlbumListDisplay init fileType=" + fileListKey);
        this.fileListIndex = fileListIndex;
        this.fileListKey = fileListKey;
        iniGlobalVariables();
        mDev = resMgr.getDeviceByAlbumId(this.fileListKey);
        if (mDev == null) {
            VLog.v(TAG, "getDeviceByAlbumId mDev = null");
            // Falls back to the device found by uuid and bssid. Only init(Intent) sets those two
            // fields; after a direct call they are null.
            mDev = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid,bssid);
        }
        VLog.v(TAG, "init mDev = " + mDev);
        if (isFromLive && mDev != null && mDev.isAssociated() && mDev.isAssociaParentSelf()) {
            Device associaDev = mDev.getSlaveDev();
            if (associaDev != null) {
                this.associateDevFileListKey = VAlbum.getIdByDevice(associaDev);
            }
        }
        emptyView = findViewById(R.id.empty_layout);
        tvAlbumListDisplayEmpty = (TextView) findViewById(R.id.tv_album_list_display_empty);
        // The loaders treat -20 as videos, -10 as images and -30 as type-0 images and videos, so
        // the empty-state text follows the same keys.
        if (fileListKey == -20){
            tvAlbumListDisplayEmpty.setText(context.getString(R.string.title_video_nodata));
        }else if (fileListKey == -10){
            tvAlbumListDisplayEmpty.setText(context.getString(R.string.title_image_nodata));
        }else if (fileListKey == -30){
            tvAlbumListDisplayEmpty.setText(context.getString(R.string.title_urgent_nodata));
        }
        albumGridView = (StickyGridHeadersGridView) findViewById(R.id.gridview);
        albumGridView.setOnHeaderClickListener(new StickyGridHeadersGridView.OnHeaderClickListener() {

            @Override
            public void onHeaderClick(AdapterView<?> parent, View view, long id) {
                // Looks among the cached header holders for the one whose section equals the
                // clicked id plus one, and scrolls to the item position stored in it. If no such
                // header has been built, nothing happens.
                long mSection = id + 1;
                List<HeaderViewHolder> headers = dayListAdapter.getAllHeaderCacheView();
                if (headers == null || headers.isEmpty()) {
                    return;
                }
                for (HeaderViewHolder holder : headers) {
                    if (holder.section == mSection) {
                        albumGridView.smoothScrollToPosition(holder.position);
                        return;
                    }
                }
            }
        });
        initScreen();
        dayListAdapter = new ThumbListAdapter();
        albumGridView.setAdapter(dayListAdapter);
        initData(true);
        initDownloadListener();
    }

    /**
     * Reads the mode flags and the device identity from the intent extras, then calls
     * init(int,int). With no extras every field keeps its current value, so fileListKey stays at
     * -1000.
     */
    public void init(Intent intent,int fileListIndex) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            this.fileListKey = bundle.getInt(FILE_LIST_KEY);
            this.isFromLive = bundle.getBoolean(IS_FROM_LIVE, false);
            this.isSnapshotEvent = bundle.getBoolean(IS_SNAPSHOT_EVENT, false);
            this.isUrgentEvent = bundle.getBoolean(IS_URGENT_EVENT, false);
            this.isPlayBackList = bundle.getBoolean(PLAY_BACK_LIST, false);
            uuid = bundle.getString("extra_uuid");
            bssid = bundle.getString("extra_bssid");
        }
        init(fileListKey,fileListIndex);
    }

    /**
     * Creates new selection, pending and downloaded collections, so a repeated init drops any
     * earlier selection and in-memory downloaded lists. todayTime is taken here once and not
     * refreshed later.
     */
    private void iniGlobalVariables() {
        this.resMgr = AppLib.getInstance().localResMgr;
        this.netMgr2 = AppLib.getInstance().phoneMgr.netMgr;
        this.downMgr = resMgr.downMgr;
        this.selectSet = new HashSet<VBaseFile>();
        this.tempUnDownFileList = new ArrayList<VBaseFile>();
        this.downloadedImageMap = new SparseArray<List<VBaseFile>>();
        this.downloadedVideoMap = new SparseArray<List<VBaseFile>>();
        this.todayTime = TimeUtils.weeHours(new Date(), 0).getTime();
    }

    /**
     * With first set, the preload task runs before the full load. Both tasks are created once and
     * restarted on later calls, and whichever finishes last sets fileList.
     */
    public void initData(boolean first) {
        if(first) {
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

    public void notifyUpdateThumb() {
        VLog.v(TAG, "notifyUpdateThumb dayListAdapter = " + dayListAdapter);
        if (dayListAdapter != null) {
            dayListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called from both loaders' background steps. It is synchronized so the shared maps are never
     * rebuilt by two calls at once. It reverses the list, gives each new day key the next section
     * id in order of first appearance, and then sorts with DayAndTimeComparator. Example: reversed
     * days A, B, A get sections 1, 2, 1.
     */
    private synchronized void doSection(List<VBaseFile> files) {
        // 反转
        Collections.reverse(files);
        sectionMap.clear();
        timeSlotMap.clear();
        int sectionId = 1;
        for (VBaseFile file : files) {
            // 同一天
            file.datetime = getFileDate(file);
            String fileDate4HashMap = getFileDate4HashMap(file);
            if (!sectionMap.containsKey(fileDate4HashMap)) {
                file.section = sectionId;
                sectionMap.put(fileDate4HashMap, sectionId);
                sectionId++;
            } else {
                file.section = sectionMap.get(fileDate4HashMap);
            }
            // In live mode, on a device that VerConstant.isSupportPostCam accepts, each file is
            // flagged as associated once. The change is then written back through the image or
            // video DAO.
            if (isFromLive && !file.isAssociateFile && mDev != null && VerConstant.isSupportPostCam(mDev)) {
                file.isAssociateFile = true;
                if (file.isVideoFile()) {
                    VVideo video = (VVideo) file;
                    AppLib.getInstance().localResMgr.videoDao.update(video);
                } else {
                    VImage image = (VImage) file;
                    AppLib.getInstance().localResMgr.imageDao.update(image);
                }
            }
        }
        listStringHashMap.clear();

        Collections.sort(files, new DayAndTimeComparator());
    }

    // 下载文件
    public void downFile(VBaseFile downFile) {
        // Downloads downFile alone when it is given, otherwise the current selection, and the
        // whole list when nothing is selected. When a slave device exists, either device being
        // connected is enough; without one, mDev must be connected. Every exit path leaves select
        // mode.
        Device assoDev = mDev != null ? mDev.getSlaveDev() : null;
        //如果双镜头有一个在线，可以执行下载任务
        if (assoDev != null){
            if (!assoDev.isConnected && !mDev.isConnected) {
                VToast.makeShort(R.string.comm_msg_device_connect);
                exitSelectMode();
                return;
            }
        } else {
            if (mDev == null || !mDev.isConnected) {
                VToast.makeShort(R.string.comm_msg_device_connect);
                exitSelectMode();
                return;
            }
        }
        // 全部下载
        if (selectSet.size() == 0 && downFile == null) {
            // Fills the selection with every file, so the checks below treat this as a full
            // download.
            for (VBaseFile baseFile : fileList) {
                selectSet.add(baseFile);
            }
        }

        boolean isNotDownLoadFinish = false;

        // 判断是否所有的文件已经下载
        if (downFile == null) {
            for (VBaseFile baseFile : selectSet) {
                if (!baseFile.isDownFinish) {
                    isNotDownLoadFinish = true;
                    break;
                }
            }
        } else {
            if (!downFile.isDownFinish) {
                isNotDownLoadFinish = true;
            }
        }

        // Nothing is left to download, so the method returns without showing the dialog or pausing
        // auto download.
        if (!isNotDownLoadFinish) {
            exitSelectMode();
            return;
        }

        if (downFile == null) {
            this.tempUnDownFileList = new ArrayList<VBaseFile>(selectSet.size());
            tempUnDownFileList.addAll(selectSet);
        } else {
            tempUnDownFileList = new ArrayList<VBaseFile>(1);
            tempUnDownFileList.add(downFile);
        }
        // 更新对话框
        showOperateFileDialog(MessageFormat.format(getString(R.string.dialog_operate_file_des), getString(R.string.dialog_operate_file_download)),true);
        // start() runs before the files are queued, so the per-file callbacks already see
        // isManualDownload and update the dialog.
        start();
        // 下载过程中自动下载关闭
        if (mDev != null) {
            // Auto download is switched off on every device and mDev's queue is stopped before the
            // batch is queued. finishDownload and cancelDownload later call restartAutoDownload to
            // resume it.
            if (isAutoDown()) {
                updateAutoDown(false);
                downMgr.stop(mDev);
            }
        }
        // Drops files already in the in-memory downloaded lists, matched by equals. If that
        // empties the batch, it ends at once and the dialog closes without a finish message.
        tempUnDownFileList.removeAll(getDownloadedEventList());
        if (tempUnDownFileList == null || tempUnDownFileList.isEmpty()) {
            VLog.v(TAG, "all file is downloaded, close operate dialog");
            finishDownload();
            dismissOperateFileDialog(false,"");
        } else {
            // The starting size is kept so the callbacks can show done of total. Example: 2 files
            // pending out of 5 shows 3 of 5.
            tempUnDownFileSize = tempUnDownFileList.size();
            updateOperateFileDialog(0, 0, tempUnDownFileList.size());
            // Super download is enabled on a pool thread while the files are queued.
            // restartAutoDownload disables it again afterwards.
            VThreadPool.start(new SuperDownloadRunnable("super_download", mDev,true));
            downMgr.download(tempUnDownFileList);
            // 统计文件下载
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EVENT_DOWNLOAD));
        }
        exitSelectMode();
    }

    // 保存在事件相册的内容
    private List<VBaseFile> getDownloadedEventList() {
        // Joins the in-memory downloaded lists for types 1 and 0, images first and then videos,
        // and skips lists that are absent or empty. The result is a new list, so callers can
        // change it freely.
        List<VBaseFile> files = new ArrayList<VBaseFile>();
        List<VBaseFile> normalImageList = downloadedImageMap.get(1);
        List<VBaseFile> urgentImageList = downloadedImageMap.get(0);
        List<VBaseFile> normalVideoList = downloadedVideoMap.get(1);
        List<VBaseFile> urgentVideoList = downloadedVideoMap.get(0);
        if (normalImageList != null && !normalImageList.isEmpty()) {
            files.addAll(normalImageList);
        }
        if (urgentImageList != null && !urgentImageList.isEmpty()) {
            files.addAll(urgentImageList);
        }
        if (normalVideoList != null && !normalVideoList.isEmpty()) {
            files.addAll(normalVideoList);
        }
        if (urgentVideoList != null && !urgentVideoList.isEmpty()) {
            files.addAll(urgentVideoList);
        }
        VLog.v(TAG, "downloaded list size = " + files.size());
        return files;
    }

    /**
     * Builds the header label. Only the part of the user's full format before the first space is
     * kept, so "yyyy-MM-dd HH:mm" gives "yyyy-MM-dd". When that part is empty, playback lists use
     * a locale-dependent pattern and other lists use "yyyy/MM/dd".
     */
    private String getFileDate(VBaseFile file) {
        String dataformat=VTimeFormat.getUserFull();
        String[] test = dataformat.split(" ");
        // An empty format splits into one empty element, so the empty check below still gets a
        // chance to pick the fallback.
        if (test.length > 0) {
            dataformat = test[0];
        }
        if(StringUtils.isEmpty(dataformat)){
            if (isPlayBackList) {
                if (Locale.SIMPLIFIED_CHINESE.equals(GlobalConfig.curLocale)){
                    dataformat="yyyy年MM月dd日";
                }else{
                    dataformat = DateFormateConstant.getDate();
                }
            } else {
                dataformat="yyyy/MM/dd";
            }
        }
        return getFileDate(file, dataformat);
    }

    /**
     * Files created after todayTime, and files with no positive createTime, get the localized
     * today string instead of a formatted date. A null file gives an empty string.
     */
    private String getFileDate(VBaseFile file, String format) {
        if (file == null) {
            return "";
        }
        if (file.createTime <= todayTime && file.createTime > 0) {
            return TimeUtils.format(file.createTime, format, true);
        } else {
            return context.getString(R.string.date_comm_today);
        }

    }

    /**
     * Grouping and sorting key. It uses a fixed zero-padded pattern, so within one mode the string
     * order matches calendar order.
     */
    private String getFileDate4HashMap(VBaseFile file) {
        return getFileDate(file, isPlayBackList ? "yyyy年MM月dd日": "yyyy/MM/dd");

    }

    private long                            todayTime;

    /**
     * Adds every file but counts only the new ones, because add returns false for files already
     * selected. Example: with 2 of 3 images selected and 2 videos listed, the counts end at 3
     * images and 2 videos. Returns early when every file is already selected.
     */
    public void selectAll() {
        if (selectSet.size() == fileList.size()) {
            return;
        }
        for (VBaseFile file : fileList) {
            if (!selectSet.add(file)) {
                continue;
            }
            if (file.isVideoFile()) {
                videoSelectNum++;
            } else {
                imageSelectNum++;
            }
        }
        updateSelectNum();
        dayListAdapter.notifyDataSetChanged();
    }

    /**
     * Clearing the set makes updateSelectNum reset both counters to zero. Select mode itself stays
     * on.
     */
    public void selectCancel() {
        if (selectSet.size() == 0) {
            return;
        }
        selectSet.clear();
        updateSelectNum();
        dayListAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the selection size and whether every file is selected to selectListener; that flag is
     * never true for an empty list. The per-kind counts go to selectTypeListener only in select
     * mode. A size of zero resets both counters first.
     */
    private void updateSelectNum() {
        int size = selectSet.size();
        if (size == 0) {
            imageSelectNum = 0;
            videoSelectNum = 0;
        }
        if (selectListener != null) {
            selectListener
                    .selectNumCallBack(size, isSelectMode, fileList.size() != 0 && size == fileList.size());
        }
        if (isSelectMode() && selectTypeListener != null) {
            selectTypeListener.selectFileType(size, imageSelectNum, videoSelectNum);
        }
    }

    /**
     * Ignored when select mode is already on or the list is empty. The flag is set before
     * performClick, so the click handler treats the press as a selection toggle.
     */
    public void intoSelectMode(View clickView) {
        if (isSelectMode || isEmpty()) {
            return;
        }
        isSelectMode = true;

        if (resMgr != null && resMgr.thumbUtil != null) {
            // Thumbnail work is stopped while selecting, and exitSelectMode restarts it through
            // redothumbUtil.
            resMgr.thumbUtil.stop();
        }
        updateSelectNum();
        if (clickView != null) {
            clickView.performClick();
        }
        dayListAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the selection and redraws. updateSelectNum then reports a size of zero with select
     * mode off.
     */
    public void exitSelectMode() {
        if (!isSelectMode) {
            return;
        }
        isSelectMode = false;
        selectSet.clear();
        resMgr.redothumbUtil();
        updateSelectNum();
        dayListAdapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation before deleting deleteFile together with the current selection. With
     * neither, only a toast is shown.
     */
    public void doDelete(final VBaseFile deleteFile) {
        if (selectSet.isEmpty() && deleteFile == null) {
            VToast.makeLong(R.string.album_msg_select_zero);
            return;
        }
        SimpleDialog dialog = new SimpleDialog(context);
        dialog.setSimpleDes(R.string.album_con_confirm_delete_file);
        dialog.isBackCancel = true;
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                doDeleteFiles(deleteFile);
            }
        });
        dialog.show();
    }

    /**
     * onPreExecute merges deleteFile into the selection and copies the selection into deleteSet.
     * The background step deletes through resMgr and reports progress per file. onPostExecute
     * removes the files from fileList and the downloaded lists and chooses a new current file if
     * needed.
     */
    private void doDeleteFiles(final VBaseFile deleteFile) {
        new VTask() {
            private HashSet<VBaseFile> deleteSet;

            @Override
            protected Object runInBackground(Object param) {
                resMgr.deleteFiles(deleteSet, new VCallBack() {

                    @Override
                    public Object callBack(Object param) {
                        int deletePosition = (Integer) param;
                        // Example: position 3 of 4 files gives (3 / 4) * 100 = 75. The float
                        // division keeps the result from being cut down to 0.
                        int progressVal = (int) ((deletePosition * 1.0f / deleteSet.size()) * 100);
                        updateOperateFileDialog(progressVal, deletePosition, deleteSet.size());

                        return null;
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                dayListAdapter.notifyDataSetInvalidated();
                boolean deleteCurr = false;
                Iterator<VBaseFile> iterator = selectSet.iterator();
                while (iterator.hasNext()) {
                    VBaseFile file = iterator.next();
                    if(file.equals(onclickFile)){
                        deleteCurr = true;
                    }
                    // Each removed file is also taken out of the image and video downloaded lists
                    // for its type, matched by equals. Later download requests and live loads then
                    // no longer include it.
                    fileList.remove(file);
                    // 从下载完成的列表里面也删除掉
                    List<VBaseFile> imageFileList = downloadedImageMap.get(file.type);
                    if (imageFileList != null && !imageFileList.isEmpty()) {
                        List<VBaseFile> localBaseFiles = new ArrayList<VBaseFile>();
                        for (VBaseFile baseFile : imageFileList) {
                            if (baseFile.equals(file)) {
                                localBaseFiles.add(baseFile);
                            }
                        }
                        if (!localBaseFiles.isEmpty()) {
                            imageFileList.removeAll(localBaseFiles);
                        }
                        downloadedImageMap.put(file.type, imageFileList);
                    }
                    List<VBaseFile> videoFileList = downloadedVideoMap.get(file.type);
                    if (videoFileList != null && !videoFileList.isEmpty()) {
                        List<VBaseFile> localBaseFiles = new ArrayList<VBaseFile>();
                        for (VBaseFile baseFile : videoFileList) {
                            if (baseFile.equals(file)) {
                                localBaseFiles.add(baseFile);
                            }
                        }

                        if (!localBaseFiles.isEmpty()) {
                            videoFileList.removeAll(localBaseFiles);
                        }
                        downloadedVideoMap.put(file.type, videoFileList);
                    }
                }
                // If the list is now empty, the host is told there is no current file (index -1).
                // If the current file was deleted, the first remaining file becomes current.
                if(fileList.isEmpty()){
                    onclickFile = null;
                    onclickListener.onclickFile(fileListIndex, -1,null,false,false);
                }else{
                    if(deleteCurr){
                        //删除的是当前正在张望的文件，就默认播放第一个
                        onclickIndex = 0;
                        onclickFile = fileList.get(0);
                        onclickListener.onclickFile(fileListIndex, onclickIndex,onclickFile, false, (fileList.size() - 1)>0);
                    }
                }
                dayListAdapter.notifyDataSetChanged();
                // exitSelectMode, called after the dialog, clears the selection and ends select
                // mode once deletion completes.
                dismissOperateFileDialog(true, getString(R.string.album_msg_all_file_deleted));
                exitSelectMode();
                selectSet.removeAll(deleteSet);
            }

            @Override
            protected void onPreExecute() {
                showOperateFileDialog(MessageFormat.format(
                        getString(R.string.dialog_operate_file_des),
                        getString(R.string.dialog_operate_file_delete)),false);
                deleteSet = new HashSet<VBaseFile>();
                if (deleteFile != null) {
                    selectSet.add(deleteFile);
                }
                deleteSet.addAll(selectSet);
            }
        };
    }

    /**
     * onDestroy must remove both registrations. 197892 is the same id that msgArrival handles.
     */
    private void initDownloadListener() {
        downMgr.registerListener(downloadListener);
        AppLib.getInstance().localResMgr.register(197892, this);
    }

    /**
     * Lock files are ignored. Every cached holder whose file's localUrl equals the download's
     * localPath gets the new percent, and holders bound to other files are left alone.
     */
    private void onDownProgress(FileLoadInfo info) {
        if(info.isLockFile()){
            return;
        }
        if (isManualDownload) {
            // The dialog shows the current file's percent together with done of total. Example: 5
            // queued with 3 still pending shows 2 of 5.
            updateOperateFileDialog(info.getProgress(), tempUnDownFileSize - tempUnDownFileList.size(),
                    tempUnDownFileSize);
        }

        for (Holder itemTagsView : dayListAdapter.getAllCacheView()) {
            if (itemTagsView.file != null && info.localPath.equals(itemTagsView.file.localUrl)) {
                itemTagsView.progressBar.setProgress(info.getProgress());
            }
        }

    }

    private void onDownFinish(FileLoadInfo info) {
        boolean isPlay = false;
        if (isManualDownload) {
            // 去除list中的文件
            VLog.v(TAG, "tempUnDownFileList size = " + tempUnDownFileList.size());
            // Loops over a copy so entries can be removed from tempUnDownFileList without a
            // ConcurrentModificationException. Entries match by localUrl, and null entries are
            // skipped.
            List<VBaseFile> removeFiles = new ArrayList<VBaseFile>();
            removeFiles.addAll(tempUnDownFileList);
            for (VBaseFile baseFile2 : removeFiles) {
                if (baseFile2 == null) {
                    continue;
                }
                if (baseFile2.localUrl.equals(info.localPath)) {
                    tempUnDownFileList.remove(baseFile2);
                }
            }
            VLog.v(TAG, "remove after tempUnDownFileList size = " + tempUnDownFileList.size());
            // When the last pending file finishes, the dialog closes, auto download resumes and
            // the current file is played again once it is marked downloaded below.
            if (tempUnDownFileList.isEmpty()) {
                finishDownload();
                isPlay = true;
            } else {
                updateOperateFileDialog(0, tempUnDownFileSize - tempUnDownFileList.size(), tempUnDownFileSize);

            }
        }

        // Marks the files of matching holders as finished and adds each to the downloaded list for
        // its type, unless a file with the same name is already there. The notify uses the id this
        // view observes, and msgArrival answers it by reloading the list.
        for (Holder itemTagsView : dayListAdapter.getAllCacheView()) {
            if (itemTagsView.file != null && info.localPath.equals(itemTagsView.file.localUrl)&& !info.isLockFile()) {
                itemTagsView.progressBar.setProgress(100);
                itemTagsView.file.isCheck = false;
                itemTagsView.file.isDownFinish = true;
                // 下载完成把已经下载的文件添加到列表里面
                if (itemTagsView.file.isVideoFile()) {
                    List<VBaseFile> items = downloadedVideoMap.get(itemTagsView.file.type);
                    if (items == null) {
                        items = new ArrayList<VBaseFile>();
                    }
                    if (!isContains(items, itemTagsView.file)) {
                        items.add(itemTagsView.file);
                        downloadedVideoMap.put(itemTagsView.file.type, items);
                    }
                } else {
                    List<VBaseFile> items = downloadedImageMap.get(itemTagsView.file.type);
                    if (items == null) {
                        items = new ArrayList<VBaseFile>();
                    }
                    if (!isContains(items, itemTagsView.file)) {
                        items.add(itemTagsView.file);
                        downloadedImageMap.put(itemTagsView.file.type, items);
                    }
                }

                AppLib.getInstance().localResMgr.notifyMessage(197892, null);

            }
        }
        // Runs after the loop, so the file is already marked finished when the host receives it.
        if (isPlay) {
            playCurrentFile();
        }
    }

    /**
     * Matches by name only, not by equals, so any file with the same name counts as already
     * present.
     */
    private boolean isContains(List<VBaseFile> datas, VBaseFile add) {
        for (VBaseFile data : datas) {
            if (data.name.equals(add.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the progress and the check flag of matching holders, and leaves the pending list
     * unchanged. The toast is skipped while the suppress flag is set.
     */
    private void onDownCancel(FileLoadInfo info) {
        for (Holder itemTagsView : dayListAdapter.getAllCacheView()) {
            if (itemTagsView.file != null && info.localPath.equals(itemTagsView.file.localUrl)) {
                itemTagsView.progressBar.setProgress(0);
                itemTagsView.file.isCheck = false;
                VLog.v(TAG, "download cancel");
            }
        }
        dayListAdapter.notifyDataSetChanged();

        if (!(Boolean) VParams.getParam("non_toast_cancel_download_tagboolean", false)) {
            VToast.makeShort(MessageFormat.format(context.getString(R.string.download_msg_cancel_down_success),
                    FileUtils.getFileName(info.localPath)));
        }
    }

    /**
     * A failed file counts as done for the batch. It leaves the pending list, and the last one
     * ends the batch like a success, but the current file is not played again.
     */
    private void onDownError(FileLoadInfo info) {
        if (isManualDownload) {
            List<VBaseFile> removeFiles = new ArrayList<VBaseFile>();
            removeFiles.addAll(tempUnDownFileList);
            for (VBaseFile baseFile2 : removeFiles) {
                if (baseFile2 == null) {
                    continue;
                }
                if (baseFile2.localUrl.equals(info.localPath)) {
                    tempUnDownFileList.remove(baseFile2);
                }
            }
            if (tempUnDownFileList.isEmpty()) {
                finishDownload();
            } else {
                updateOperateFileDialog(0, tempUnDownFileSize - tempUnDownFileList.size(), tempUnDownFileSize);

            }
        }

        for (Holder itemTagsView : dayListAdapter.getAllCacheView()) {
            if (itemTagsView.file != null && info.localPath.equals(itemTagsView.file.localUrl)) {
                itemTagsView.progressBar.setProgress(0);
            }
        }
        if (!(Boolean) VParams.getParam("non_toast_cancel_download_tagboolean", false)) {
            VToast.makeShort(MessageFormat.format(context.getString(R.string.download_msg_fiel_down_error),
                    FileUtils.getFileName(info.localPath)));
        }
    }

    /**
     * Always disables super download on a pool thread, which reads mDev, so mDev must be set. Auto
     * download resumes only outside a manual batch, outside playback lists, and when
     * config.isAutoDownFileOnWifi is true.
     */
    public void restartAutoDownload() {
        VThreadPool.start(new SuperDownloadRunnable("super_download", mDev,false));
        if (!isManualDownload && !isPlayBackList) {
            if (isAutoDown()) {
                updateAutoDown(true);
                downloadFilesDelayed();
            }
        }
    }

    /**
     * After one second, queues every listed file that is not in the downloaded lists, filtered by
     * getUnDownList, and then sends the reload message. When every file is already downloaded,
     * nothing is queued.
     */
    protected void downloadFilesDelayed() {
        VApplication.getApplication().globalUiHanlder.postDelayed(new Runnable() {

            @Override
            public void run() {
                List<VBaseFile> unDownList = new ArrayList<VBaseFile>(fileList.size());
                unDownList.addAll(fileList);
                unDownList.removeAll(getDownloadedEventList());
                if (!unDownList.isEmpty()) {
                    downMgr.download(getUnDownList(unDownList));
                    AppLib.getInstance().localResMgr
                            .notifyMessage(197892, null);
                }

            }
        }, 1000L);
    }

    /**
     * With no device, or with both image and video auto download on, the list comes back
     * unchanged. Otherwise every file gets isCheck set, and only unfinished images are kept when
     * image auto download is on, or else only unfinished videos when video auto download is on.
     * Example: 2 unfinished images and 1 unfinished video with only video on give the one video.
     * With neither on, the result is empty.
     */
    private List<VBaseFile> getUnDownList(List<VBaseFile> baseFiles) {
        if (mDev == null) {
            return baseFiles;
        } else if (mDev.isAutoDownImage && mDev.isAutoDownVideo) {
            return baseFiles;
        }
        List<VBaseFile> unDownList = new ArrayList<VBaseFile>();
        for (VBaseFile file : baseFiles) {
            file.isCheck = true;
            if (mDev.isAutoDownImage) {
                if (!file.isDownFinish && !file.isVideoFile()) {
                    unDownList.add(file);
                }
            } else if (mDev.isAutoDownVideo) {
                if (!file.isDownFinish && file.isVideoFile()) {
                    unDownList.add(file);
                }
            }
        }
        return unDownList;
    }



    /**
     * Cancels only the files still pending. reset must come before restartAutoDownload so that
     * isManualDownload is false when it is checked.
     */
    private void cancelDownload() {
        downMgr.canel(tempUnDownFileList);
        reset();
        restartAutoDownload();
    }

    /**
     * Uses the same reset-then-restart order as cancelDownload, then shows the finish message and
     * sends a notification with id 143393.
     */
    private void finishDownload() {
        reset();
        restartAutoDownload();
        dismissOperateFileDialog(true, getString(R.string.dialog_download_finish_des));
        AppLib.getInstance().localResMgr.notifyMessage(143393,null);
    }

    /**
     * false switches off video and image auto download on every device. true restores each kind
     * from its config flag. An associated parent also updates the first entry of its association
     * list, which must then hold at least one device. isAutoDown becomes true when either kind is
     * on.
     */
    private void updateAutoDown(boolean isAutoDown) {
        // 更新所有设备的自动下载
        DeviceService deviceMgr = AppLib.getInstance().devMgr;
        if (deviceMgr.getDevs() != null && deviceMgr.getDevs().size() > 0) {
            for (Device device : deviceMgr.getDevs()) {
                device.isAutoDownVideo = isAutoDown ? isVideoAutoDown() : isAutoDown;
                device.isAutoDownImage = isAutoDown ? isImageAutoDown() : isAutoDown;
                device.isAutoDown = device.isAutoDownVideo || device.isAutoDownImage;
                if (device.isAssociaParentSelf()) {
                    Device associaDev = device.associationdevList.get(0);
                    associaDev.isAutoDownVideo = isAutoDown ? isVideoAutoDown() : isAutoDown;
                    associaDev.isAutoDownImage = isAutoDown ? isImageAutoDown() : isAutoDown;
                    associaDev.isAutoDown = associaDev.isAutoDownVideo || associaDev.isAutoDownImage;
                }

            }

        }
    }

    private boolean isAutoDown() {
        return AppLib.getInstance().configMgr.config.isAutoDownFileOnWifi;
    }

    private boolean isVideoAutoDown() {
        return AppLib.getInstance().configMgr.config.isAutoDownVideoOnWifi;
    }

    private boolean isImageAutoDown() {
        return AppLib.getInstance().configMgr.config.isAutoDownImageOnWifi;
    }

    /**
     * Marks a manual batch and silences the cancel and error toasts while it runs.
     */
    private void start() {
        isManualDownload = true;
        VParams.putParam("non_toast_cancel_download_tagboolean", true);
    }

    /**
     * Ends the batch. Toasts stay silenced until onResume turns them back on.
     */
    private void reset() {
        tempUnDownFileSize = 0;
        isManualDownload = false;
        tempUnDownFileList.clear();
        VParams.putParam("non_toast_cancel_download_tagboolean", true);
    }

    // ------------------------------------------------------------------------------------------
    // 操作前展示相关

    private void showOperateFileDialog(String title, boolean isShowClose) {

        // A new dialog is built on every call. The close button, shown for downloads and hidden
        // for deletion, cancels the pending download.
        progressDialog = new FileOperateProgressDialog(context);
        progressDialog.setMax(100);
        progressDialog.setProgressDes(title);
        progressDialog.setCloseVisible(isShowClose);
        progressDialog.setCloseCallback(new com.bririrex.app.sdk.utils.VCallBack() {

            @Override
            public Object callBack(Object param) {
                cancelDownload();
                return null;
            }
        });

        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes the dialog and cancels the pending batch. Returning false leaves the
                // key to the dialog's own handling.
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
     * Goes through runOnUi because the delete callback reports from the background task. Does
     * nothing once the dialog has been closed.
     */
    private void updateOperateFileDialog(final int progreeValue, final int position, final int size) {
        runOnUi(new Runnable() {

            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setProgress(progreeValue, MessageFormat.format(
                            getString(R.string.dialog_file_download_batch_title), position, size));
                }

            }
        });

    }

    /**
     * On finish, des is shown and the dialog closes after a timeout; otherwise it closes at once.
     * The field is then cleared, so later updates do nothing.
     */
    private void dismissOperateFileDialog(final boolean isFinish, final String des) {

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

    public void setOnFileSelectListener(IFileSelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnFileSelectTypeListener(IFileSelectTypeListener listener) {
        this.selectTypeListener = listener;
    }

    public void setFileOnclickListener(IFileOnclickListener listener) {
        this.onclickListener = listener;
    }

    public boolean isEmpty() {
        return fileList.isEmpty();
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    /**
     * Sum of the remote file counts of the device and its slave, or 0 when there is no device.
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
     * Quick first load. Each query is capped at PRE_LOAD_FILE_SIZE rows, so a partial list can
     * show before LoadDataTask returns the full one.
     */
    @SuppressWarnings("rawtypes")
    private static class InitLoadDataTask extends WeakVTask {

        InitLoadDataTask(HicarAlbumListDisplay ref) {
            super(ref);
        }

        @Override
        protected List<VBaseFile> runInBackground(Object param) {
            HicarAlbumListDisplay display = (HicarAlbumListDisplay) weakRef.get();
            List<VBaseFile> mList = new ArrayList<VBaseFile>();
            // Live mode takes either snapshot files (type 1) or urgent files (type 0). The
            // in-memory downloaded list comes first, then database rows for this album and, when
            // VAlbum.isContain accepts it, for the associated device's album, images before
            // videos.
            if (display.isFromLive) {
                if (display.isSnapshotEvent) {
                    int[] normalType = {1};
                    List<VBaseFile> cacheFiles = display.downloadedImageMap.get(1);
                    if (cacheFiles != null && !cacheFiles.isEmpty()) {
                        mList.addAll(cacheFiles);
                    }
                    mList.addAll(display.resMgr.imageDao.queryTopSizeByAlbumIdAndType(display.fileListKey,
                            PRE_LOAD_FILE_SIZE, normalType));
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        mList.addAll(display.resMgr.imageDao.queryTopSizeByAlbumIdAndType(
                                display.associateDevFileListKey, PRE_LOAD_FILE_SIZE, normalType));
                    }
                    List<VBaseFile> downloadedVideoList = display.downloadedVideoMap.get(1);
                    if (downloadedVideoList != null && !downloadedVideoList.isEmpty()) {
                        mList.addAll(downloadedVideoList);
                    }
                    mList.addAll(display.resMgr.videoDao.queryTopSizeByAlbumIdAndType(display.fileListKey,
                            PRE_LOAD_FILE_SIZE, normalType));
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        mList.addAll(display.resMgr.videoDao.queryTopSizeByAlbumIdAndType(
                                display.associateDevFileListKey, PRE_LOAD_FILE_SIZE, normalType));
                    }
                } else if (display.isUrgentEvent) {
                    int[] urgentType = {0};
                    List<VBaseFile> urgentImageList = display.downloadedImageMap.get(0);
                    if (urgentImageList != null && !urgentImageList.isEmpty()) {
                        mList.addAll(urgentImageList);
                    }
                    mList.addAll(display.resMgr.imageDao.queryTopSizeByAlbumIdAndType(display.fileListKey,
                            PRE_LOAD_FILE_SIZE, urgentType));
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        mList.addAll(display.resMgr.imageDao.queryTopSizeByAlbumIdAndType(
                                display.associateDevFileListKey, PRE_LOAD_FILE_SIZE, urgentType));
                    }
                    List<VBaseFile> urgentVideoList = display.downloadedVideoMap.get(0);
                    if (urgentVideoList != null && !urgentVideoList.isEmpty()) {
                        mList.addAll(urgentVideoList);
                    }
                    mList.addAll(display.resMgr.videoDao.queryTopSizeByAlbumIdAndType(display.fileListKey,
                            PRE_LOAD_FILE_SIZE, urgentType));
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        mList.addAll(display.resMgr.videoDao.queryTopSizeByAlbumIdAndType(
                                display.associateDevFileListKey, PRE_LOAD_FILE_SIZE, urgentType));
                    }
                }

            } else if (display.isPlayBackList) {
                // For playback lists, the live manager is asked for the device's playback list
                // only when it has no video files yet. Then the first PRE_LOAD_FILE_SIZE entries
                // are taken.
                if (AppLib.getInstance().liveMgr.getDevVideoFiles(display.mDev).size() <= 0) {
                    AppLib.getInstance().liveMgr.queryPlaybackList(display.mDev);
                }
                mList.addAll(AppLib.getInstance().liveMgr.getDevPlaybackFiles(display.mDev, PRE_LOAD_FILE_SIZE));
            } else if (display.fileListKey == -10) {
                mList.addAll(display.resMgr.imageDao.queryTopSizeExistExcludeType(PRE_LOAD_FILE_SIZE, new int[]{0}));
            } else if (display.fileListKey == -20) {
                mList.addAll(display.resMgr.videoDao.queryTopSizeExistExcludeType(PRE_LOAD_FILE_SIZE, new int[]{0}));
            } else if (display.fileListKey == -30) {
                mList.addAll(display.resMgr.imageDao.queryTopSizeExistByType(0, PRE_LOAD_FILE_SIZE));
                mList.addAll(display.resMgr.videoDao.queryTopSizeExistByType(0, PRE_LOAD_FILE_SIZE));
            } else {
                mList.addAll(display.resMgr.imageDao.queryUndownAndDelByAlbumId(display.fileListKey, PRE_LOAD_FILE_SIZE));
                if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                    VLog.v(TAG, "imageDao.queryTopSizeByAlbumId associateDev");
                    mList.addAll(display.resMgr.imageDao.queryUndownAndDelByAlbumId(display.associateDevFileListKey,
                            PRE_LOAD_FILE_SIZE));
                }
                mList.addAll(display.resMgr.videoDao.queryUndownAndDelByAlbumId(display.fileListKey, PRE_LOAD_FILE_SIZE));
                if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                    VLog.v(TAG, "videoDao.queryTopSizeByAlbumId associateDev");
                    mList.addAll(display.resMgr.videoDao.queryUndownAndDelByAlbumId(display.associateDevFileListKey,
                            PRE_LOAD_FILE_SIZE));
                }
            }
            // Sectioning and sorting happen here in the background step, so the list handed to
            // onPostExecute is ready to show.
            display.doSection(mList);
            return mList;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object param) {
            List<VBaseFile> fileList = (List<VBaseFile>) param;
            VLog.v(TAG, "init mList size=" + fileList.size());
            HicarAlbumListDisplay view = (HicarAlbumListDisplay) weakRef.get();
            // Drops the result if the view has been collected or destroyed.
            if (view == null || view.isDestroy) {
                return;
            }
            // An empty preload only shows the empty view and leaves fileList as it was.
            if (fileList.isEmpty()) {
                view.albumGridView.setVisibility(View.GONE);
                view.emptyView.setVisibility(View.VISIBLE);
                return;
            }
            view.emptyView.setVisibility(View.GONE);
            view.albumGridView.setVisibility(View.VISIBLE);
            // fileList is swapped between the invalidate and the change notice, so the adapter
            // reads the new list on its next pass.
            view.dayListAdapter.notifyDataSetInvalidated();
            view.fileList = fileList;
            view.dayListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Full load from the same sources as the preload, without row caps. In live mode the snapshot
     * and urgent blocks are separate ifs, so both run when both flags are set.
     */
    @SuppressWarnings("rawtypes")
    private static class LoadDataTask extends WeakVTask {

        LoadDataTask(HicarAlbumListDisplay ref) {
            super(ref);
        }

        @Override
        protected List<VBaseFile> runInBackground(Object param) {
            HicarAlbumListDisplay display = (HicarAlbumListDisplay) weakRef.get();
            List<VBaseFile> mList = new ArrayList<VBaseFile>();
            if (display.isFromLive) {
                if (display.isSnapshotEvent) {
                    int[] normalType = {1};
                    List<VBaseFile> cacheFiles = display.downloadedImageMap.get(1);
                    if (cacheFiles != null && !cacheFiles.isEmpty()) {
                        mList.addAll(cacheFiles);
                    }
                    mList.addAll(display.resMgr.imageDao.queryImageByAlbumIdAndType(display.fileListKey, normalType));
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        mList.addAll(display.resMgr.imageDao.queryImageByAlbumIdAndType(
                                display.associateDevFileListKey, normalType));
                    }
                    List<VBaseFile> downloadedVideoList = display.downloadedVideoMap.get(1);
                    if (downloadedVideoList != null && !downloadedVideoList.isEmpty()) {
                        mList.addAll(downloadedVideoList);
                    }
                    mList.addAll(display.resMgr.videoDao.queryVideoByAlbumIdAndType(display.fileListKey, normalType));
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        mList.addAll(display.resMgr.videoDao.queryVideoByAlbumIdAndType(
                                display.associateDevFileListKey, normalType));
                    }
                }
                if (display.isUrgentEvent) {
                    int[] urgentType = {0};
                    List<VBaseFile> urgentList = display.downloadedImageMap.get(0);
                    if (urgentList != null && !urgentList.isEmpty()) {
                        mList.addAll(urgentList);
                    }
                    mList.addAll(display.resMgr.imageDao.queryImageByAlbumIdAndType(display.fileListKey, urgentType));
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        mList.addAll(display.resMgr.imageDao.queryImageByAlbumIdAndType(
                                display.associateDevFileListKey, urgentType));
                    }
                    // video
                    List<VBaseFile> urgentVideoList = display.downloadedVideoMap.get(0);
                    if (urgentVideoList != null && !urgentVideoList.isEmpty()) {
                        mList.addAll(urgentVideoList);
                    }
                    mList.addAll(display.resMgr.videoDao.queryVideoByAlbumIdAndType(display.fileListKey, urgentType));
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        mList.addAll(display.resMgr.videoDao.queryVideoByAlbumIdAndType(
                                display.associateDevFileListKey, urgentType));
                    }
                }

            } else if (display.isPlayBackList) {
                // Passes 0 here, where the preload passes PRE_LOAD_FILE_SIZE for its first page.
                mList.addAll(AppLib.getInstance().liveMgr.getDevPlaybackFiles(display.mDev, 0));
            } else if (display.fileListKey == -10) {
                mList.addAll(display.resMgr.imageDao.queryAllExistExcludeType(new int[]{0}));
            } else if (display.fileListKey == -20) {
                mList.addAll(display.resMgr.videoDao.queryAllExistExcludeType(new int[]{0}));
            } else if (display.fileListKey == -30) {
                mList.addAll(display.resMgr.imageDao.queryAllExistByType(0));
                mList.addAll(display.resMgr.videoDao.queryAllExistByType(0));
            } else {
                mList.addAll(display.resMgr.imageDao.queryUndownAndDelByAlbumId(display.fileListKey));
                if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                    VLog.v(TAG, "imageDao.queryAllByAlbumId associateDev");
                    mList.addAll(display.resMgr.imageDao.queryUndownAndDelByAlbumId(display.associateDevFileListKey));
                }
                mList.addAll(display.resMgr.videoDao.queryUndownAndDelByAlbumId(display.fileListKey));
                if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                    VLog.v(TAG, "videoDao.queryAllByAlbumId associateDev");
                    mList.addAll(display.resMgr.videoDao.queryUndownAndDelByAlbumId(display.associateDevFileListKey));
                }
            }
            display.doSection(mList);
            return mList;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object param) {
            List<VBaseFile> result = (List<VBaseFile>) param;
            HicarAlbumListDisplay view = (HicarAlbumListDisplay) weakRef.get();
            if (view == null || view.isDestroy) {
                return;
            }
            // On an empty result, isNoComeFile records it and the empty view is shown. If no file
            // has been auto-selected yet, the host is told there is none (index -1).
            if (result.isEmpty()) {
                view.isNoComeFile = true;
                view.albumGridView.setVisibility(View.GONE);
                view.emptyView.setVisibility(View.VISIBLE);
                // 当文件列表清空时,回掉第一个为空
                if(view.onclickListener != null && view.isFistOnclick){
                    view.onclickFile = null;
                    view.onclickListener.onclickFile(view.fileListIndex, -1,null,false,false);
                }
                return;

            }
            boolean isDownLoadFile = false;
            // When files arrive after an empty result while fileList is still empty, the first
            // file is selected even if isFistOnclick was already cleared.
            if (view.isNoComeFile) {
                view.isNoComeFile = false;
                if(view.fileList.isEmpty()){
                    isDownLoadFile = true;
                }

            }
            // Makes the first file current and reports whether a next file exists. Example: a
            // single file gives isHaveNext false.
            if (view.onclickListener != null && (view.isFistOnclick || isDownLoadFile)) {
                view.isFistOnclick = false;
                view.onclickIndex = 0;
                view.onclickFile = result.get(0);
                view.onclickListener.onclickFile(view.fileListIndex, 0,result.get(0), false, (result.size() - 1)>0);
            }
            view.emptyView.setVisibility(View.GONE);
            view.albumGridView.setVisibility(View.VISIBLE);
            view.dayListAdapter.notifyDataSetInvalidated();
            view.fileList = result;
            view.dayListAdapter.notifyDataSetChanged();
            // After the swap the played file may sit at a new index. updateSelectFileIndex finds
            // it again, or falls back to the first file.
            view.updateSelectFileIndex();
        }
    }

    /**
     * Grid adapter over fileList. Every item holder and header holder it creates is kept in a set,
     * so the download callbacks and header clicks can reach every view built so far, not only the
     * visible ones.
     */
    private class ThumbListAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

        private HashSet<Holder>           cacheViews       = new HashSet<Holder>();
        private HashSet<HeaderViewHolder> headerCacheViews = new HashSet<HeaderViewHolder>();
        private int                       itemHeight;

        /**
         * The header id is the file's section, so neighbouring files with the same section share
         * one header.
         */
        @Override
        public long getHeaderId(int pos) {
            return fileList.get(pos).section;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder itemTagsVew = null;
            View convertView2 = convertView;
            if (convertView2 == null) {
                itemTagsVew = new HeaderViewHolder();
                headerCacheViews.add(itemTagsVew);
                convertView2 = View.inflate(context, R.layout.hicar_album_header_list_item, null);
                itemTagsVew.dateText = (TextView) convertView2.findViewById(R.id.date_tv);
                convertView2.setTag(itemTagsVew);
            } else {
                itemTagsVew = (HeaderViewHolder) convertView2.getTag();
            }

            if (fileList.isEmpty()) {
                return convertView2;
            }
            // Stores the section and position so the header click handler can scroll to this
            // position.
            itemTagsVew.section = fileList.get(position).section;
            itemTagsVew.position = position;
            itemTagsVew.dateText.setText(fileList.get(position).datetime);
            initScreen(null, itemTagsVew);
            return convertView2;
        }

        /**
         * Each refresh also shows the empty view for an empty list and hides it otherwise.
         */
        @Override
        public void notifyDataSetChanged() {
            emptyView.setVisibility((fileList.size() == 0) ? View.VISIBLE : View.GONE);
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public VBaseFile getItem(int position) {
            return (position < fileList.size() ? fileList.get(position) : null);
        }

        /**
         * Returns -1 for positions past the end of the list.
         */
        @Override
        public long getItemId(int position) {
            return position < fileList.size() ? getItem(position).id : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            View convertView2 = convertView;

            // A new view gets its holder, sizing, click listeners and screen adjustments once. A
            // recycled view reuses the holder stored in its tag.
            if (convertView == null) {
                holder = new Holder(itemTaskGroupName);
                cacheViews.add(holder);
                convertView2 = View.inflate(context, R.layout.hicar_album_grid_list_item, null);
                holder.progressBar = (RoundProgressBar) convertView2.findViewById(R.id.round_progress_bar);
                holder.downloadIcon = (ImageView) convertView2.findViewById(R.id.iv_file_item_download);
                holder.downloadText = (TextView) convertView2.findViewById(R.id.tv_file_item_download);
                holder.timeText = (TextView) convertView2.findViewById(R.id.tv_time);
                holder.itemImageLayout = (RelativeLayout) convertView2.findViewById(R.id.item_image_layout);
                holder.coverImage = (ImageView) convertView2.findViewById(R.id.file_cover_img);
                holder.selectTagImage = (ImageView) convertView2.findViewById(R.id.select_tag_img_new);
                holder.durationText = (TextView) convertView2.findViewById(R.id.video_durationg_txt);
                holder.fileSelectImage = (ImageView) convertView2.findViewById(R.id.file_select_img);
                holder.selectModeImage = (ImageView) convertView2.findViewById(R.id.file_select_mode);

                initViewHeight(convertView2, holder);

                convertView2.setOnLongClickListener(itemOnLongClickListener);
                convertView2.setOnClickListener(itemOnclickListener);
                initScreen(holder, null);
                convertView2.setTag(holder);
            } else {
                holder = (Holder) convertView2.getTag();
            }

            // Binds in this order: cover, progress, downloaded tag, selection, duration, then the
            // front or rear tag and the current-file marker.
            VBaseFile file = getItem(position);

            holder.position = position;
            holder.file = file;
            // 更新缩略图
            updateCover(holder, file);
            // 更新下载的现实进度
            updateDownFileProgress(holder, file);
            //更新文件是否下载过
            updateDownloadedTag(holder, file);
            // 更新文件勾选状态
            updateFileSelected(holder, file);
            // 更新视频时长
            updateDuration(holder, file);
            // 更新前后镜头状态
            updateFileTag(holder, file);
            return convertView2;
        }

        /**
         * Computes the item size once from the grid width: width = (grid width - gridSpace) /
         * NUM_COLUMN, and height = width * 9 / 13. Example: a grid 900 wide with gridSpace 60 and
         * 3 columns gives 280 by 193. Until the grid has been laid out, the 212 by 142 defaults
         * are used.
         */
        private void initViewHeight(View convertView2, Holder holder) {
            if (albumGridView.getWidth() != 0 && fileItemWidth == 212) {
                fileItemWidth = (albumGridView.getWidth() - gridSpace) / NUM_COLUMN;
                fileItemHeight = fileItemWidth * 9 / 13;
                VLog.v(TAG, "initViewHeight:" + fileItemWidth + " " + fileItemHeight + " albumGridView:"
                        + albumGridView.getWidth());
            }

            // 调整imageView宽高
            ViewGroup.LayoutParams layoutParams = holder.itemImageLayout.getLayoutParams();

            layoutParams.width = fileItemWidth;
            layoutParams.height = fileItemHeight;
            holder.itemImageLayout.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams coverImageLayoutParams = holder.coverImage.getLayoutParams();
            coverImageLayoutParams.width = fileItemWidth;
            coverImageLayoutParams.height = fileItemHeight;
            holder.coverImage.setLayoutParams(coverImageLayoutParams);

            // The first item built is measured once and its height is kept in itemHeight.
            if (itemHeight == 0) {
                convertView2.measure(0, 0);
                itemHeight = convertView2.getMeasuredHeight();

            }

            LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) holder.timeText.getLayoutParams();
            layoutParam.topMargin = DisplayUtils.dip2px(holder.timeText.getContext(), 2.0F);
            layoutParam.bottomMargin = DisplayUtils.dip2px(holder.timeText.getContext(), 2.0F);
            holder.timeText.setLayoutParams(layoutParam);
        }

        private void updateCover(Holder holder, VBaseFile file) {
            holder.fileCoverTask.start(file);
        }

        /**
         * An unfinished file shows the progress bar at 0 only in live mode with auto download on.
         * A finished file hides the bar.
         */
        private void updateDownFileProgress(Holder holder, VBaseFile file) {
            if (file == null || !file.isDownFinish) {
                if (isFromLive && isAutoDown()) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(0);
                }
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * In live mode, a finished file whose local copy exists shows the downloaded text instead
         * of the icon. Otherwise the icon is shown when auto download is on for that file's kind.
         * Playback lists outside select mode show the text under the same test.
         */
        private void updateDownloadedTag(Holder holder, VBaseFile file) {
            VLog.v(TAG, "updateDownloadedTag;"+file.remoteUrl);
            if(isFromLive){
                if (holder.file.isDownFinish && new File(holder.file.localUrl).exists()) {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadText.setVisibility(View.VISIBLE);
                }else{
                    if (mDev != null && file.isVideoFile() && isVideoAutoDown()) {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                    }
                    if (mDev != null && !file.isVideoFile() && isImageAutoDown()) {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                    }
                    holder.downloadText .setVisibility(View.GONE);
                }
            }
            if(!isSelectMode&&isPlayBackList){
                if (holder.file.isDownFinish && new File(holder.file.localUrl).exists()) {
                    holder.downloadText.setVisibility(View.VISIBLE);
                }else{
                    holder.downloadText.setVisibility(View.GONE);
                }
            }
        }

        /**
         * In select mode the check mark is shown for every list, playback lists included, with the
         * selected or unselected image taken from selectSet.
         */
        private void updateFileSelected(Holder holder, VBaseFile file) {
            if (isPlayBackList) {
                holder.selectTagImage.setVisibility(View.GONE);
            }
            if (isSelectMode) {
                holder.selectTagImage.setVisibility(View.VISIBLE);
                if (selectSet.contains(file)) {
                    holder.selectTagImage.setImageResource(R.drawable.hicar_album_file_select);
                    holder.selectModeImage.setVisibility(View.GONE);
                } else {
                    holder.selectTagImage.setImageResource(R.drawable.hicar_album_file_unselect);
                    holder.selectModeImage.setVisibility(View.VISIBLE);
                }
            } else {
                holder.selectTagImage.setVisibility(View.GONE);
                holder.selectModeImage.setVisibility(View.GONE);
            }

        }

        // 时间槽和时长
        private void updateDuration(Holder holder, VBaseFile file) {
            if (file.isVideoFile()) {
                holder.durationText.setVisibility(View.VISIBLE);
                holder.videoDurationTask.start((VVideo) file);
            } else {
                holder.durationText.setVisibility(View.GONE);
            }
            // Without a positive createTime, the time is parsed from the file name. The label uses
            // the HH:mm pattern.
            long createTime=file.createTime > 0 ? file.createTime : SportUtils
                    .getVideoCreateTimeByName(SportUtils.getVideoNameNoExByPath(file.name));

            holder.timeText.setText(SportUtils.getStringTimeSlot("HH:mm", createTime));
        }

        // 文件Tag标识
        private void updateFileTag(Holder holder, VBaseFile file) {
            VLog.v(TAG, "fileName:"+file.name+"file.isAssociateFile"+file.isAssociateFile+"file,localUrl"+file.localUrl);
            // Files that are neither associated nor tag files get no camera icon, and the others
            // get a front or rear icon. The current file is marked only outside select mode.
            if (!file.isAssociateFile&&!VBaseFile.isTagFile(file.localUrl)) {
                DrawableUtils.updateNonDrawable(context,holder.timeText);
            }else{
                setFileTag(holder, file);
            }
            holder.fileSelectImage.setVisibility(file.equals(onclickFile)&&!isSelectMode?View.VISIBLE:View.GONE);
        }

        private void setFileTag(Holder holder, VBaseFile file) {
            if (VBaseFile.isRearCamFile(file.name)) {
                // Rear files are recognised by their name. Playback lists put the icon on the
                // duration text, and other lists put it on the time text.
                DrawableUtils.updateLeftDrawable(context,isPlayBackList ? holder.durationText : holder.timeText, isPlayBackList? R.drawable.ic_camera_behind_playbacklist:R.drawable.ic_camera_behind);
            } else {
                DrawableUtils.updateLeftDrawable(context, isPlayBackList ? holder.durationText : holder.timeText, isPlayBackList? R.drawable.ic_camera_front_playbacklist:R.drawable.ic_camera_front);
            }
        }

        /**
         * Both getters return copies, so callers can loop over them while getView adds new
         * holders.
         */
        private List<HeaderViewHolder> getAllHeaderCacheView() {
            List<HeaderViewHolder> headerViewHolders = new ArrayList<HicarAlbumListDisplay.HeaderViewHolder>();
            headerViewHolders.addAll(headerCacheViews);
            return headerViewHolders;
        }

        private List<Holder> getAllCacheView() {
            List<Holder> holders = new ArrayList<Holder>();
            holders.addAll(cacheViews);
            return holders;
        }

    }

    /**
     * Enables or disables super download on the device's current connection. It runs on
     * VThreadPool, and device must not be null.
     */
    private static final class SuperDownloadRunnable extends VRunnable {
        Device  device;
        boolean isOpenSuperDownload;

        SuperDownloadRunnable(String tag, Device dev,boolean open) {
            super(tag);
            this.device = dev;
            this.isOpenSuperDownload = open;
        }

        @Override
        public void vrun() {
            boolean result = AppLib.getInstance().devMgr.setSuperDownloadEnable(device.getCurConnectDev(), isOpenSuperDownload);
            VLog.v(TAG, "isOpenSuperDownload = "+isOpenSuperDownload+", result = "+result);

        }
    }

    /**
     * A header view's holder, carrying the section and grid position that the header click
     * searches for.
     */
    private static class HeaderViewHolder {
        TextView dateText;
        int      section;
        int      position;
    }

    /**
     * An item's views plus its bound file and position, with its own cover and duration tasks.
     */
    public class Holder {
        TextView                   timeText;
        TextView                   durationText;
        TextView                   downloadText;
        ImageView                  coverImage;
        ImageView                  fileSelectImage;
        ImageView                  selectTagImage;
        ImageView                  selectModeImage;
        ImageView                  downloadIcon;
        RoundProgressBar           progressBar;
        RelativeLayout             itemImageLayout;
        int                        position;
        VBaseFile                  file;
        /**
         * Field initializers run in declaration order before the constructor body, so the two
         * tasks below are built with this outer group name. The constructor argument only replaces
         * the field afterwards. getView passes the same name, so both agree.
         */
        String                     itemTaskGroupName = HicarAlbumListDisplay.this.itemTaskGroupName;

        public Holder(String itemTaskGroupName) {
            this.itemTaskGroupName = itemTaskGroupName;
        }

        /**
         * Computes the duration text in the background and puts it on this holder's durationText.
         */
        private VItemTask<VVideo, String> videoDurationTask    = new VItemTask<VVideo, String>(itemTaskGroupName) {

            @Override
            protected String runInBackground(VVideo video) {
                return video.getShowDuration();
            }

            @Override
            protected void onPostExecute(String result) {
                durationText.setText(result);
            }

        };
        // 缓存缩略图
        private VItemTask<VBaseFile, String> fileCoverTask      = new VItemTask<VBaseFile, String>(itemTaskGroupName) {

            @Override
            protected String runInBackground(VBaseFile baseFile) {
                // Returns a local thumbnail path, or null. Playback lists try the cached path,
                // then the live manager's new folder path, then a thumbnail found by the video's
                // startTime (seconds times 1000). For rear files of an associated device that
                // lookup uses the slave device's manager, and these steps cast to VVideo and read
                // mDev. Other lists refresh cacheImgUrl and use it when the file exists.
                if (baseFile == null || baseFile.localUrl == null) {
                    return null;
                }
                if (isPlayBackList) {
                    if (new File(baseFile.cacheImgUrl).exists()) {
                        return baseFile.cacheImgUrl;
                    }
                    String newUrl = AppLib.getInstance().liveMgr.getNewFolderFilePath(mDev, baseFile.name, false);
                    if(newUrl != null && new File(newUrl).exists()){
                        baseFile.cacheImgUrl = newUrl;
                        return baseFile.cacheImgUrl;
                    }
                    String cacheTitle;
                    if (mDev.isAssociated()&&VBaseFile.isRearCamFile(baseFile.name)) {
                        cacheTitle = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDev.getSlaveDev()).getThumbImgByTime(((VVideo)baseFile).startTime * 1000L);
                    } else {
                        cacheTitle = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDev).getThumbImgByTime(((VVideo)baseFile).startTime * 1000L);
                    }
                    if (!StringUtils.isEmpty(cacheTitle)) {
                        baseFile.cacheImgUrl = cacheTitle;
                        return baseFile.cacheImgUrl;
                    }
                    return null;
                } else {
                    baseFile.updateCacheImgUrl();
                    if (new File(baseFile.cacheImgUrl).exists()) {
                        return baseFile.cacheImgUrl;
                    } else {
                        return null;
                    }

                }
            }

            @Override
            protected void onPostExecute(String result) {
                // With no thumbnail the cover is cleared, so a recycled view does not keep the
                // previous image.
                if (result == null) {
                    try {
                        VLog.v(TAG, "fileCoverImg is null");
                        coverImage.setImageDrawable(null);
                    } catch (Exception e) {
                        VLog.e(HicarAlbumListDisplay.TAG, e);
                    }
                    return;
                }
                // Glide.with rejects a destroyed activity, so loading stops when the activity is
                // finishing or destroyed.
                if (context instanceof Activity) {
                    if (((Activity) context).isFinishing()) {
                        return;
                    }
                    if (((Activity) context).isDestroyed()) {
                        return;
                    }
                }
                Glide.with(context).load(result).into(coverImage);
            }

        };
    }

    /**
     * Realigns onclickIndex with onclickFile after fileList is replaced. If the file is found,
     * upListFile reports its new index with no file attached. If not, the first file becomes
     * current and is reported with onclickFile, which needs a non-empty fileList, as LoadDataTask
     * ensures before calling.
     */
    public void updateSelectFileIndex() {
        if (onclickFile == null) {
            return;
        }
        boolean isfind = false;
        for (int i = 0; i < fileList.size(); i++) {
            if (fileList.get(i).equals(onclickFile)) {
                onclickIndex = i;
                isfind = true;
                break;
            }
        }
        VLog.v(TAG,"updateSelectFileIndex isfind："+isfind+" , "+fileListIndex+" , "+onclickIndex);
        if (isfind) {
            onclickListener.upListFile(fileListIndex, onclickIndex,null,onclickIndex != 0, onclickIndex < (fileList.size() - 1));
        } else {
            isFistOnclick = true;
            if (isFistOnclick) {
                isFistOnclick = false;
                onclickIndex = 0;
                onclickFile = fileList.get(0);
                onclickListener.onclickFile(fileListIndex, onclickIndex,fileList.get(onclickIndex), false, (fileList.size() - 1) > 0);
            }
        }
    }

    /**
     * number is the selection size, isSelect the select mode flag, and isSelectAll is true when a
     * non-empty list is fully selected.
     */
    public interface IFileSelectListener {
        void selectNumCallBack(int number, boolean isSelect, boolean isSelectAll);
    }

    public interface IFileSelectTypeListener {
        void selectFileType(int typeNum, int imageNum, int videoNum);
    }

    /**
     * type receives fileListIndex. Index -1 with a null file means there is nothing to play.
     * isHaveLast and isHaveNext tell whether index - 1 and index + 1 exist.
     */
    public interface IFileOnclickListener {
        void onclickFile(int type, int index,VBaseFile file, boolean isHaveLast, boolean isHaveNext);
        void upListFile(int type, int index,VBaseFile file, boolean isHaveLast, boolean isHaveNext);
    }

    /**
     * 先按 天，再按时间戳
     *
     */
    private class DayAndTimeComparator implements Comparator<VBaseFile> {
        /**
         * Days run newest first by the fixed-pattern key. Within a day, createTime values are
         * compared as decimal strings, larger first, so 1500 comes before 1200. The result is
         * reduced to -1, 0 or 1.
         */
        @Override
        public int compare(VBaseFile lhs, VBaseFile rhs) {

            // 按天
            String lDay = getFileDate4HashMap(lhs);
            String rDay = getFileDate4HashMap(rhs);
            int dayId = rDay.compareTo(lDay);
            if (dayId == 0) {
                // 按时间戳
                String sTime = String.valueOf(lhs.createTime);
                String dTime = String.valueOf(rhs.createTime);
                return dTime.compareTo(sTime);
            }
            if (dayId > 0) {
                return 1;
            } else if (dayId < 0) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Ignored until init has found the empty-state text view.
     */
    public void setEmptyText(String des) {
        if(tvAlbumListDisplayEmpty != null){
            tvAlbumListDisplayEmpty.setText(des);
        }

    }

    /**
     * Moves one step forward. At the last index nothing happens; for example, size 3 with index 2
     * returns at once.
     */
    public void playNextFile() {
        if (onclickIndex+1 > (fileList.size() - 1)){
            return;
        }
        onclickIndex++;
        onclickFile = fileList.get(onclickIndex);
        onclickListener.onclickFile(fileListIndex, onclickIndex, fileList.get(onclickIndex),onclickIndex != 0, onclickIndex < (fileList.size() - 1));
        dayListAdapter.notifyDataSetChanged();
    }

    /**
     * Moves one step back. At index 0 nothing happens.
     */
    public void playLastFile() {
        if (onclickIndex-1 < 0){
            return;
        }
        onclickIndex--;
        onclickFile = fileList.get(onclickIndex);
        onclickListener.onclickFile(fileListIndex, onclickIndex, onclickFile, onclickIndex != 0, onclickIndex < (fileList.size() - 1));
        dayListAdapter.notifyDataSetChanged();
    }

    /**
     * Reports the current index again. An empty list reports no file, and an index past the end
     * does nothing.
     */
    public void playCurrentFile() {
        if (fileList == null || fileList.isEmpty()){
            onclickFile = null;
            onclickListener.onclickFile(fileListIndex, -1, null, false, false);
        }else if (onclickIndex > (fileList.size() - 1)){
            return;
        } else {
            onclickFile = fileList.get(onclickIndex);
            onclickListener.onclickFile(fileListIndex, onclickIndex, onclickFile, onclickIndex != 0, onclickIndex < (fileList.size() - 1));
            dayListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Grid-level layout for the detected aspect ratio. When none matches, the defaults of 3
     * columns and gridSpace 60 stay.
     */
    private void initScreen() {
        if (AdaptiveMgr.getInstance().isScreen3_4()) {
            adapt3_4(null, null);
        } else if (AdaptiveMgr.getInstance().isScreen4_3()) {
            adapt4_3(null, null);
        } else if (AdaptiveMgr.getInstance().isScreen16_9()) {
            adapt16_9(null, null);
        } else if (AdaptiveMgr.getInstance().isScreen24_9()) {
            adapt24_9(null, null);
        }
    }

    /**
     * Per-view variant, called for each new item holder and on each header bind. It also applies
     * the column count and gridSpace again.
     */
    private void initScreen(Holder holder, HeaderViewHolder headerViewHolder) {
        if (AdaptiveMgr.getInstance().isScreen3_4()) {
            adapt3_4(holder, headerViewHolder);
        } else if (AdaptiveMgr.getInstance().isScreen4_3()) {
            adapt4_3(holder, headerViewHolder);
        } else if (AdaptiveMgr.getInstance().isScreen16_9()) {
            adapt16_9(holder, headerViewHolder);
        } else if (AdaptiveMgr.getInstance().isScreen24_9()) {
            adapt24_9(holder, headerViewHolder);
        }
    }
    private TextView tvAlbumListDisplayEmpty;
    private String uuid;
    private String bssid;
    private void adapt3_4(Holder holder, HeaderViewHolder headerViewHolder) {
        NUM_COLUMN = 3;
        albumGridView.setNumColumns(NUM_COLUMN);
        gridSpace = AdaptiveMgr.getInstance().getScaleWight(90.0F);
    }

    /**
     * Only the 4:3 layout resizes the check mark and the header text. The other layouts ignore the
     * holders.
     */
    private void adapt4_3(Holder holder, HeaderViewHolder headerViewHolder) {
        NUM_COLUMN = 3;
        albumGridView.setNumColumns(NUM_COLUMN);
        gridSpace = AdaptiveMgr.getInstance().getScaleWight(80.0F);
        if (holder != null) {
            AdaptiveMgr.setOldRelativeParamsSite(holder.selectTagImage, 56f, 56f);
        }

        if (headerViewHolder != null) {
            headerViewHolder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(37.0F));
        }
    }

    /**
     * 16:9 screens use four columns. Every other layout uses three.
     */
    private void adapt16_9(Holder holder, HeaderViewHolder headerViewHolder) {
        NUM_COLUMN = 4;
        albumGridView.setNumColumns(NUM_COLUMN);
        gridSpace = AdaptiveMgr.getInstance().getScaleWight(221.0F);

    }

    private void adapt24_9(Holder holder, HeaderViewHolder headerViewHolder) {
        NUM_COLUMN = 3;
        albumGridView.setNumColumns(NUM_COLUMN);
        gridSpace = AdaptiveMgr.getInstance().getScaleWight(60.0F);
    }
    /**
     * Reloads the list on 197892, the id sent after a finished download. Always returns false.
     */
    @Override
    public boolean msgArrival(int what, Object arg) {
        if (what == 197892) {
            initData(false);
        }
        return false;
    }
}
