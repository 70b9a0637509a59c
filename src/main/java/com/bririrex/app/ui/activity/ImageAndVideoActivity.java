/*
 * Shows a swipeable pager of images and videos whose file paths arrive in the intent, and lets the
 * user download, share or delete the one on screen. initData builds one fragment per path: a photo
 * page unless the video table knows the path or the list comes from device playback. It then runs
 * a background task that pauses the device's automatic and other downloads so this screen's own
 * download can run; onDestroy hands them back through restoreAutoDown. Downloads are queued on the
 * shared download manager, whose listener posts codes to mUiHandler, which updates the progress
 * dialog and the download, share and delete buttons. mCurrentImagePosition, mCurrentVBaseFilePath
 * and mCurrentVBaseFile together describe the page on screen and are refreshed together by
 * loadImageFilePath.
 */
package com.bririrex.app.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.FileDownloadListener;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.DeviceDownloadMgr;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.livemgr.service.PlaybackMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.adapter.BelteTixFragmentStatePageAdapter;
import com.bririrex.app.ui.fragment.LocalPlayerFragment;
import com.bririrex.app.ui.fragment.PhotoViewFragment;
import com.bririrex.app.ui.player.DownloadImageController;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.widget.PopupView;
import com.bririrex.app.ui.widget.dialog.BottomDialog;
import com.bririrex.app.ui.widget.dialog.FileOperateProgressDialog;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 图片或者视频具体的一些操作
 */
public class ImageAndVideoActivity extends AbsActionbarActivity implements
		OnClickListener, IDeviceStateListener {

	/**
	 * Tag for every log line in this class, including the static nested runnable, which cannot
	 * reach instance fields.
	 */
	private static final String TAG = "DownloadImageActivity";

	/**
	 * Extra key for a String array of file paths; each entry becomes one pager page, in the same
	 * order.
	 */
	public static final String KEY_DOWNLOAD_IMAGES = "key_download_images";
	/**
	 * Extra key for the index of the first page shown; an index at or past the array length closes
	 * the screen at once.
	 */
	public static final String KEY_DOWNLOAD_IMAGE_POSITION = "key_download_image_position";
	public static final String KEY_IS_FROM_ALARM = "key_is_from_alarm";
	/**
	 * When set, the delete button is hidden whatever the file state, and a finished download also
	 * posts message 2293761.
	 */
	public static final String KEY_IS_FROM_COLLECTOINS = "key_from_collections";
	/**
	 * When set, isImageDownloaded reports every image as downloaded and a device disconnect no
	 * longer closes the screen.
	 */
	public static final String KEY_IS_FROM_LOCAL_ALBUM = "key_is_from_local_album";
	/**
	 * Cloud album mode: titles use the record's create time, downloads get type 7, and auto
	 * download is off.
	 */
	public static final String KEY_IS_TYPE_CLOUD_ALBUM = "key_is_type_cloud_album";
	public static final String KEY_KEY_CLOUD_ALBUM_ID = "key_cloud_album_id";
	/**
	 * Bundle key under which each playback page's VBaseFile is handed to its LocalPlayerFragment.
	 */
	public static final String KEY_KEY_VBASEFILE = "key_key_vbasefile";

	/**
	 * Handler codes are 2, 4, 8 and 16; handleMessage dispatches on them, so any new code needs a
	 * distinct value and a case there.
	 */
	private static final int MSG_DOWNLOAD_CANCEL_DISMISS_DIALOG = 8;

	/**
	 * Positions in this list are also pager positions and indexes into the adapter's fragment
	 * list; deleteSuccess removes from both at the same index to keep them aligned.
	 */
	private List<String> mDownloadImages = new ArrayList<String>();// 存储下载图片原始图片的image url，用于为了获取后得到外置卡的image url

	public ViewGroup mTitleBarLayout;// actionbar view
	private View mBtnBack;
	private TextView mTvDownloadImageTitle;// 标题
	private ImageView mBtnImageDelete;  // 右侧更多删除
	/**
	 * Toggled by modeChange; true means the title bar and bottom button bar are hidden.
	 */
	public boolean isFullScreenMode;
	private ArrayList<Bitmap> bitmaps = new ArrayList<>();
	private static final int MSG_DOWNLOAD_FINISH_UPDATE_VIEWS = 2;
	private static final int MSG_DOWNLOAD_FINISH_DISMISS_DIALOG = 4;
	private static final int MSG_DOWNLOAD_PROGRESS_UPDATE = 16;

	private boolean mIsExposure;

	private ViewGroup mDownloadImageButtonLayout;// 下载和分享view所在的layout
	public View mBtnDownloadImage;// 下载按钮
	public ImageView ivCaptureImgImageAndVideo;// 抓拍
	private TextView mBtnShareImage;// 分享
	/**
	 * Resolved by loadImageFilePath from the image table, then the video table, then cloud or
	 * playback overrides; it can stay null when no table knows the path.
	 */
	private VBaseFile mCurrentVBaseFile;// 与当前图片对应的文件
	/**
	 * Starts as the intent path and is replaced by the local path when the listener sees a
	 * matching finished download.
	 */
	public String mCurrentVBaseFilePath;// 当前图片的路径，可以是内置或者外置卡的
	private int mCurrentImagePosition;// 当前图片在mDownloadImages集合里面对应的位置
	private Device mDevice;
	private FileOperateProgressDialog mProgressDialog;// 下载进度条
	/**
	 * Set just before a user-started download is queued and cleared on finish, error or cancel;
	 * while false, listener events update neither the progress dialog nor toasts, so automatic
	 * downloads stay silent.
	 */
	private boolean mIsManualDownload;// 是否用户手动下载
	private VImage mAttachImage;
	private boolean isFromLocalAlbum;// 是否来自本地相册
	private boolean isFromAlarm;// 是否来自报警图片界面
	private boolean isFromCollections;//是否来自收藏
	/**
	 * Read from the "play_back_list" extra; every page then becomes a LocalPlayerFragment and
	 * mCurrentVBaseFile comes from vbasefileList at the current position.
	 */
	private boolean isPlayBackList;//是否是回放列表
	/**
	 * Set in initData only when the first file is found in the image table.
	 */
	public boolean isAutoPlayed;//是否是自动播放
	public String title;
	public boolean isCloudAlbum;//是否是云相册跳转过来的
	public long cloudAlbumId;
	private BelteTixFragmentStatePageAdapter belteTixFragmentPageAdapter;
	/**
	 * Built only in playback mode; code below indexes it with the same positions as
	 * mDownloadImages, so its entries are expected to line up one to one with the paths.
	 */
	public List<VBaseFile> vbasefileList;

	/**
	 * Maps a page position to the local path of a file known to be downloaded; autoDownload skips
	 * any position that has an entry. onDestroy clears and nulls it, and getDownloadedMap
	 * recreates it on demand.
	 */
	private SparseArray<String> mDownloadedImageMap = new SparseArray<String>();

	/**
	 * Each case first removes pending messages with the same code, so a burst collapses: if
	 * progress 10, 20 and 30 are queued before the handler runs, it shows 10 and drops 20 and 30;
	 * the next value posted afterwards is shown.
	 */
	private WeakHandler<ImageAndVideoActivity> mUiHandler = new WeakHandler<ImageAndVideoActivity>(this) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_DOWNLOAD_FINISH_UPDATE_VIEWS:
					mUiHandler.removeMessages(MSG_DOWNLOAD_FINISH_UPDATE_VIEWS);
					updateDownloadedViews(true);
					break;

				case MSG_DOWNLOAD_FINISH_DISMISS_DIALOG:
					mUiHandler.removeMessages(MSG_DOWNLOAD_FINISH_DISMISS_DIALOG);
					finishDownload();
					break;

				case MSG_DOWNLOAD_CANCEL_DISMISS_DIALOG:
					mUiHandler.removeMessages(MSG_DOWNLOAD_CANCEL_DISMISS_DIALOG);
					dismissDialog();
					break;

				case MSG_DOWNLOAD_PROGRESS_UPDATE:
					mUiHandler.removeMessages(MSG_DOWNLOAD_PROGRESS_UPDATE);
					// arg1 carries the percentage from fileLoadInfo.getProgress(); the dialog's
					// maximum is 100.
					int value = msg.arg1;
					updateDownloadImageDialog(value);
					break;

				default:
					break;
			}
		}
	};
	private ViewPager rvDownloadImage;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_image);
		// 初始化view
		initViews(savedInstanceState);

		// 初始化数据
		initData();

		// 初始化监听
		initListener();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The home item closes the screen, and the event is still passed to the superclass.
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mUiHandler != null) {
			mUiHandler.destroy();
			mUiHandler = null;
		}
		if (mDownloadedImageMap != null) {
			mDownloadedImageMap.clear();
			mDownloadedImageMap = null;
		}
		restoreAutoDown();
		AppLib.getInstance().devMgr.unRegisterDeviceStateListener(this);
		AppLib.getInstance().localResMgr.downMgr.unRegisterListener(mFileDownloadListener);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The "more" popup is closed on any configuration change, such as rotation.
		dismissMorePopupWindow();
	}

	private void initViews(Bundle savedInstanceState) {
		// Black status bar and hidden support action bar; the layout's own title bar takes its
		// place.
		StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.black_full));
		getSupportActionBar().hide();
		mTitleBarLayout = (ViewGroup) findViewById(R.id.rl_title_bar_layout);
		mBtnBack = findViewById(R.id.title_back);
		mTvDownloadImageTitle = (TextView) findViewById(R.id.tv_title);
		mBtnImageDelete = (ImageView) findViewById(R.id.btn_delete);
		rvDownloadImage = (ViewPager) findViewById(R.id.rv_download_image);
		ivCaptureImgImageAndVideo = findViewById(R.id.iv_capture_img_image_and_video);
		mDownloadImageButtonLayout = (ViewGroup) findViewById(R.id.rl_download_image_button_layout);
		mBtnDownloadImage = findViewById(R.id.btn_download_image);
		mBtnShareImage = (TextView) findViewById(R.id.btn_share_image);
		menuSnapshot = findViewById(R.id.menu_snapshot);
		btnDownloadImageMap = findViewById(R.id.btn_download_image_map);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
        DisplayUtils.keepScreenOn(this, false);
		// The device is looked up from the uuid and bssid extras and can be null, which much of
		// the code below guards for.
		String devTag = getIntent().getStringExtra("extra_bssid");
		String devUuid = getIntent().getStringExtra("extra_uuid");
		isFromLocalAlbum = getIntent().getBooleanExtra(KEY_IS_FROM_LOCAL_ALBUM, false);
		isFromAlarm = getIntent().getBooleanExtra(KEY_IS_FROM_ALARM, false);
		isCloudAlbum = getIntent().getBooleanExtra(KEY_IS_TYPE_CLOUD_ALBUM, false);
		cloudAlbumId = getIntent().getLongExtra(KEY_KEY_CLOUD_ALBUM_ID, 0);
		mDevice = AppLib.getInstance().devMgr.getDevByUuidAndBssid(devUuid, devTag);
		isFromCollections = getIntent().getBooleanExtra(KEY_IS_FROM_COLLECTOINS, false);
		isPlayBackList = getIntent().getBooleanExtra("play_back_list", false);
		VLog.v(TAG, "isFromAlarm = " + isFromAlarm);

		// Playback mode: pages come from the device's playback file list, sorted by the files'
		// natural order, and the delete button is hidden.
		if (isPlayBackList){
			vbasefileList = new ArrayList<>();
			vbasefileList.addAll(AppLib.getInstance().liveMgr.getDevPlaybackFiles(mDevice, 0));
			Collections.sort(vbasefileList);
			mBtnImageDelete.setVisibility(View.GONE);
		}

		// 获取下载的图片集合
		for (String downloadImage : getIntent().getStringArrayExtra(KEY_DOWNLOAD_IMAGES)) {
			mDownloadImages.add(downloadImage);
		}

		// An empty path array closes the screen.
		if (mDownloadImages == null || mDownloadImages.size() == 0) {
			VLog.v(TAG, "download images is null or empty");
			finish();
			return;
		}
		if (vbasefileList != null){
			VLog.v(TAG,"1 vbasefileList.size:" + vbasefileList.size() + "  mDownloadImages.size:" + mDownloadImages.size());
			Iterator<VBaseFile> iter = vbasefileList.iterator();
			// Trimming runs only when the playback list is longer than the paths: entries whose
			// localUrl is not among the paths are dropped. With 5 playback files and 3 paths, the
			// 2 files whose localUrl is absent are removed, leaving 3.
			if (vbasefileList.size() > mDownloadImages.size()){
				while (iter.hasNext()){
					VBaseFile vBaseFile = iter.next();
					if (!mDownloadImages.contains(vBaseFile.localUrl)){
						iter.remove();
					}
				}
			}
			VLog.v(TAG,"2 vbasefileList.size:" + vbasefileList.size() + "  mDownloadImages.size:" + mDownloadImages.size());
		}

		// 获取当前图片的位置
		mCurrentImagePosition = getIntent().getIntExtra(KEY_DOWNLOAD_IMAGE_POSITION, 0);
		// The start index must be below the number of paths, otherwise the screen closes.
		if (mCurrentImagePosition >= mDownloadImages.size()) {
			VLog.v(TAG, "position is = " + mCurrentImagePosition + ", length = " + mDownloadImages.size());
			finish();
			return;
		}
		// This first lookup checks only the image table, to set isAutoPlayed; loadImageFilePath
		// then resolves the file again, including the video table, and refreshes the buttons.
		mCurrentVBaseFilePath = mDownloadImages.get(mCurrentImagePosition);
		mCurrentVBaseFile = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(mCurrentVBaseFilePath);
		if (mCurrentVBaseFile instanceof VImage){
			isAutoPlayed = true;
		}
		loadImageFilePath();
		VLog.v(TAG, "mCurrentImageFile:" + mCurrentVBaseFilePath);
		// 自动下载中且图片未下载完成时，删除未完成的文件
		if (mDevice != null
				&& mDevice.isAutoDown
				&& (mCurrentVBaseFile == null
						|| (mCurrentVBaseFile != null && !mCurrentVBaseFile.isDownFinish))) {
			// When the device auto-downloads and the current file is unknown or not marked
			// finished, the partial file at that path is deleted; the deletion result is only
			// logged.
			VLog.v(TAG, "current is auto down, image non down finish, path = " + mCurrentVBaseFilePath
							+ ",delete result = " + FileUtils.deleteFile(mCurrentVBaseFilePath));
		}

		// 初始化下载信息集合
		if (isImageDownloaded(mCurrentVBaseFilePath)) {
			// Seeds the downloaded map for the start position so autoDownload does not queue it
			// again.
			getDownloadedMap().put(mCurrentImagePosition, mCurrentVBaseFilePath);
		}
		updateTitle(1);

		// 新建ViewPager
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		for (int i = 0;i < mDownloadImages.size();i ++) {
			String mDownloadImage = mDownloadImages.get(i);
			VVideo videoQuery = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(mDownloadImage);
			if (videoQuery == null && !isPlayBackList){
				PhotoViewFragment photoViewFragment = new PhotoViewFragment();
				Bundle bb = new Bundle();
				bb.putStringArray("extra",new String[]{mDownloadImage});
				bb.putInt("position",0);
				bb.putBoolean("key_key_is_cloud_album",isCloudAlbum);
				bb.putString("extra_bssid", (mDevice != null ? mDevice.bssid : ""));
				bb.putString("extra_uuid", (mDevice != null ? mDevice.devUuid : ""));
				photoViewFragment.setArguments(bb);
				fragmentList.add(photoViewFragment);
			} else{
				LocalPlayerFragment localPlayerFragment = new LocalPlayerFragment();
				Bundle bundle = new Bundle();
				bundle.putStringArray("extra",new String[]{mDownloadImage});
				bundle.putInt("position",0);
				if (isPlayBackList){
					// When there are more paths than playback entries the loop stops, so later
					// paths get no page.
					if (i > vbasefileList.size() - 1){
						VLog.e(TAG,"i>vbasefileList.size()-1");
						break;
					}
					bundle.putSerializable(KEY_KEY_VBASEFILE,vbasefileList.get(i));
					bundle.putBoolean("is_special_cam",isPlayBackList);
				}
				bundle.putString("extra_bssid", (mDevice != null ? mDevice.bssid : ""));
				bundle.putString("extra_uuid", (mDevice != null ? mDevice.devUuid : ""));
				localPlayerFragment.setArguments(bundle);
				fragmentList.add(localPlayerFragment);

			}
		}
		belteTixFragmentPageAdapter = new BelteTixFragmentStatePageAdapter(getSupportFragmentManager(), fragmentList);
// 设置ViewPager 的Adapter
		rvDownloadImage.setAdapter(belteTixFragmentPageAdapter);
		// A forward move calls onNext and a backward move calls onLast; each steps
		// mCurrentImagePosition by one and reloads path, file, buttons and title. The position is
		// then set to the selected page, message 143380 goes to the video manager, and the
		// snapshot menu is hidden.
		rvDownloadImage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int position) {

				if (position >= mDownloadImages.size()) {
					return;
				}
				if (mCurrentImagePosition != position) {
					if (position > mCurrentImagePosition) {
						mOnDownloadImageOsdControlListener.onNext();
					} else {
						mOnDownloadImageOsdControlListener.onLast();
					}
				}
				mCurrentImagePosition = position;
				AppLib.getInstance().videoMgr.notifyMessage(143380,null);
				findViewById(R.id.fl_menu_snapshot).setVisibility(View.GONE);
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
		rvDownloadImage.setCurrentItem(mCurrentImagePosition);
		// Keeps one page on each side of the current one alive in the pager.
		rvDownloadImage.setOffscreenPageLimit(1);

		// stopAutoDown runs off the main thread; autoDownload runs in onPostExecute only when it
		// returned true, which requires a device with a connected sub-device.
		SystemUtils.asyncTaskExec(new AsyncTask<Object,Object,Boolean>() {
			@Override
			protected Boolean doInBackground(Object... objects) {
				return stopAutoDown();
			}

			@Override
			protected void onPostExecute(Boolean stopAutoDownSuccess) {
				super.onPostExecute(stopAutoDownSuccess);
				if (stopAutoDownSuccess) {
					autoDownload();
				}
			}
		});
	}


	/**
	 * isCreate true adds the fullscreen window flag and false clears it; modeChange passes false
	 * in both directions. The visibility goes to the title bar and the bottom button bar together.
	 */
	public void setTitleAndBottomLayoutVisibility(int visibility,boolean isCreate) {
		if (isCreate){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		mTitleBarLayout.setVisibility(visibility);
		mDownloadImageButtonLayout.setVisibility(visibility);
	}

	/**
	 * Resolution order is image table, then video table. Cloud mode re-queries and also takes
	 * cloudAlbumId from the record, and playback mode replaces the file with the vbasefileList
	 * entry at the same index. The button refresh at the end reads mCurrentVBaseFile.localUrl.
	 */
	private void loadImageFilePath(){
		VLog.v(TAG,"mCurrentImagePosition:" + mCurrentImagePosition);
		mCurrentVBaseFilePath = mDownloadImages.get(mCurrentImagePosition);
		mCurrentVBaseFile = AppLib.getInstance().localResMgr.imageDao
				.queryByFilePath(mCurrentVBaseFilePath);
		if (mCurrentVBaseFile == null){
			mCurrentVBaseFile = AppLib.getInstance().localResMgr.videoDao
					.queryByFilePath(mCurrentVBaseFilePath);
		}
		if (isCloudAlbum){
			VImage image = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(mCurrentVBaseFilePath);
			if (image != null){
				cloudAlbumId = image.cloudAlbumId;
				mCurrentVBaseFile = image;
			}else {
				VVideo video = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(mCurrentVBaseFilePath);
				cloudAlbumId = video.cloudAlbumId;
				mCurrentVBaseFile = video;
			}
		}
		if (isPlayBackList){
			mCurrentVBaseFile = vbasefileList.get(mCurrentImagePosition);
		}
		updateDownloadedViews();
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		mBtnBack.setOnClickListener(this);
		mBtnImageDelete.setOnClickListener(this);
		mBtnDownloadImage.setOnClickListener(this);
		mBtnShareImage.setOnClickListener(this);
		btnDownloadImageMap.setOnClickListener(this);
		menuSnapshot.setOnClickListener(this);
		ivCaptureImgImageAndVideo.setOnClickListener(this);
		AppLib.getInstance().devMgr.registerDeviceStateListener(this);
		AppLib.getInstance().localResMgr.downMgr.registerListener(mFileDownloadListener);
		// Message 143381 from the local resource manager shows the snapshot menu in msgArrival.
		AppLib.getInstance().localResMgr.register(143381, this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_download_image:// 下载
				download();
				break;

			case R.id.btn_share_image:// 分享
				// Share picks the image or video path by the file's type; a file of neither type
				// does nothing.
				if (mCurrentVBaseFile instanceof VImage) {
					shareImage();
				} else if (mCurrentVBaseFile instanceof VVideo) {
					shareVideo();
				}
				break;

			case R.id.title_back:// 返回
				finish();
				break;
			case R.id.iv_capture_img_image_and_video:
				// Opens a new instance of this screen for the single path held in the view's tag,
				// with no device extras.
				String url = (String) v.getTag();
				Intent intent = new Intent(getContext(), ImageAndVideoActivity.class);
				intent.putExtra(ImageAndVideoActivity.KEY_DOWNLOAD_IMAGES, new String[]{url});
				intent.putExtra(ImageAndVideoActivity.KEY_DOWNLOAD_IMAGE_POSITION, 0);
				startActivity(intent);
				break;
			case R.id.btn_delete:
				// A video that supports reporting opens the bottom menu, which offers delete and
				// report; anything else goes straight to the delete confirmation.
				if (mCurrentVBaseFile instanceof VVideo && isSupportReport(mCurrentVBaseFile.localUrl)) {//视频文件才有上报入口
					showButtomMenu();
				} else {
					delete();
				}
				break;
			case R.id.menu_snapshot:
				AppLib.getInstance().localResMgr.notifyMessage(143382,null);
				break;
			default:
				break;
		}
	}

	/**
	 * The title is the time derived from the file name; associated or tagged files get a front or
	 * rear camera suffix, and cloud mode replaces it with the record's formatted create time plus
	 * that suffix. The orientation argument is not read.
	 */
	private void updateTitle(int orientation) {
		String titleTime = getTitleTime(mCurrentVBaseFilePath);
		String filePath = FileUtils.getFileName(mCurrentVBaseFilePath);

		if ((mCurrentVBaseFile != null && mCurrentVBaseFile.isAssociateFile)
				|| VBaseFile.isTagFile(mCurrentVBaseFilePath)) {// 如果是关联文件，就在title后面添加标识
			title = titleTime + getFileTag(filePath);
		} else {
			title = titleTime;
		}
		if (isCloudAlbum && mCurrentVBaseFile != null) {
			title = TimeUtils.formatTimeDesc(mCurrentVBaseFile.createTime) + getFileTag(filePath);
		}
		mTvDownloadImageTitle.setText(title);
	}

	private String getFileTag(String filePath) {
		// Files recognised as rear-camera files get the "behind" label; all others get the front
		// label.
		int tagId = VBaseFile.isRearCamFile(filePath) ? R.string.record_camera_behind
				: R.string.record_camera_front;
		return getString(tagId);
	}


	/**
	 * 获取标题上的时间显示
	 *
	 * @return
	 */
	private String getTitleTime(String filePath) {
		if (StringUtils.isEmpty(filePath))
			return "";
		String timeStamp = SportUtils.getEditedFileTimestamp(filePath);
		if (timeStamp != null && timeStamp.length() == 13) {// 从文件名中提取的时间戳
			VLog.v(TAG, "isEdited, time = " + timeStamp);
			long time = Long.valueOf(timeStamp);
			return TimeUtils.format(time, "yyyy/MM/dd", true) + " "
					+ SportUtils.getStringTimeSlot("HH:mm:ss", time);
		} else {
			String fileName = SportUtils.getVideoNameNoExByPath(filePath);
			if (!StringUtils.isEmpty(fileName)) {
				long createTime = 0;
				if (SportUtils.isEditedFile(filePath)) {
					createTime = SportUtils.getVideoEditedTimeByName(fileName);
				} else {
					createTime = SportUtils.getVideoCreateTimeByName(fileName);
				}
				String[] fileNames = fileName.split("_");
				// split always yields at least one element, so for a non-empty name the prefix
				// before the first underscore is used: "A_B" gives "A".
				if (fileNames.length > 0) {
					return SportUtils.getFileTitle(fileNames[0], createTime);
				}
			}
		}
		return "";
	}


	/**
	 * Only images are handled: the download frame shows when the image is not downloaded and the
	 * share frame when it is; the snapshot menu is hidden either way.
	 */
	private void updateDownloadImageButtonParams(int orientation) {
		if (mCurrentVBaseFile instanceof VImage) {
			boolean isExist = isImageDownloaded(mCurrentVBaseFilePath);
			VLog.v(TAG, "isExist = " + isExist + ", mCurrentImagePath = "
					+ mCurrentVBaseFilePath);

			findViewById(R.id.fl_download_image).setVisibility(isExist ? View.GONE : View.VISIBLE);
			findViewById(R.id.fl_share_image).setVisibility(isExist ? View.VISIBLE : View.GONE);
			findViewById(R.id.fl_menu_snapshot).setVisibility(View.GONE);
		}
	}

	/**
	 * 删除
	 */
	private void delete() {
		SimpleDialog dialog = new SimpleDialog(this);
		dialog.isBackCancel = true;
		dialog.setSimpleDes(getString(R.string.album_con_confirm_delete_file));
		dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
			@Override
			public void onConfirm(SimpleDialog dialog) {
				super.onConfirm(dialog);
				boolean success = false;
				if (mCurrentVBaseFile instanceof VImage) {
					success = AppLib.getInstance().localResMgr
							.delteImageFileByPath(mCurrentVBaseFilePath);
					if (success) {
						deleteSuccess();
					}
				} else if (mCurrentVBaseFile instanceof VVideo) {
					success = AppLib.getInstance().localResMgr
							.delteVideoFileByPath(mCurrentVBaseFilePath);
					if (success) {
						deleteSuccess();
					}
				}
				if (!success) {
					VToast.makeShort(R.string.comm_file_del_failed);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Outside playback the path and its fragment are removed at the same index, the position steps
	 * back one and onNext steps forward one. Deleting index 1 of 4 lands on the item that was at
	 * index 2; deleting index 3 of 4 gives position 2, and onNext clamps to 2, the new last item;
	 * deleting the only item makes onNext finish.
	 */
	private void deleteSuccess() {
		if (!isPlayBackList){
			// A negative position means there is nothing left to remove.
			if (mCurrentImagePosition < 0)
				return;
			mDownloadImages.remove(mCurrentImagePosition);
			belteTixFragmentPageAdapter.fragmentList.remove(mCurrentImagePosition);
			mCurrentImagePosition--;
			mOnDownloadImageOsdControlListener.onNext();
			belteTixFragmentPageAdapter.notifyDataSetChanged();
		}
		else {
			findViewById(R.id.fl_menu_snapshot).setVisibility(View.GONE);
			// In playback mode the list is unchanged: the page keeps its slot, its fragment is
			// pointed at the same path again, the video manager is notified and the buttons are
			// refreshed.
			mCurrentVBaseFilePath = mDownloadImages.get(mCurrentImagePosition);
			LocalPlayerFragment tmpFragment = (LocalPlayerFragment)belteTixFragmentPageAdapter.getItem(mCurrentImagePosition);
			tmpFragment.setStrVideoPath(mCurrentVBaseFilePath);
			AppLib.getInstance().videoMgr.notifyMessage(143380,null);
			updateDownloadedViews();
		}

		// Both branches broadcast message 197892 before the success toast.
		AppLib.getInstance().localResMgr.notifyMessage(197892,
				null);
		// 使用Toast展示删除成功
		VToast.makeShort(R.string.album_msg_all_file_deleted);
	}

	/**
	 * 自动下载图片
	 */
	private void autoDownload() {
		// Runs only when isAutoDown holds and the position has no downloaded-map entry.
		if (isAutoDown()) {
			String currImgPath = getDownloadedMap().get(mCurrentImagePosition);
			if (currImgPath != null) {
				return;
			}
			if (mCurrentVBaseFilePath != null
					&& !StringUtils.isEmpty(mCurrentVBaseFilePath)
					&& !FileUtils.getFileName(mCurrentVBaseFilePath).equals(
					FileUtils.getFileName(mCurrentVBaseFilePath))) {
				VImage cacheImage = AppLib.getInstance().localResMgr.imageDao
						.queryByFilePath(mCurrentVBaseFilePath);
				if (cacheImage != null) {
					List<VBaseFile> cancelImageFiles = new ArrayList<VBaseFile>(1);
					cancelImageFiles.add(cacheImage);
					AppLib.getInstance().localResMgr.downMgr.canel(cancelImageFiles);
					VLog.v(TAG, "cancel, last origin path = " + mCurrentVBaseFilePath + ", VImagePath = "
									+ cacheImage.localUrl);
				}
			}
			// Only images are auto-downloaded: a record in the image table whose local file is
			// missing is marked checked and queued alone, without setting mIsManualDownload, so no
			// dialog follows it.
			VImage currentImage = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(mCurrentVBaseFilePath);
			if (currentImage != null && !new File(currentImage.localUrl).exists()) {
				List<VBaseFile> autoDownImageFiles = new ArrayList<VBaseFile>(1);
				currentImage.isCheck = true;
				autoDownImageFiles.add(currentImage);
				AppLib.getInstance().localResMgr.downMgr.download(autoDownImageFiles);
				VLog.v(TAG, "autoDown, origin path = " + mCurrentVBaseFilePath + ", VImagePath = "
								+ currentImage.localUrl);
			}
		}
	}

	/**
	 * 下载
	 */
	private void download() {
		// 没有网络不能下载，如果是通过图片地址查询不到的，应该是视频触发
		if (!NetworkUtils.isInternetConnected() && (isCloudAlbum || isFromCollections)) {
			VToast.makeLong(getString(R.string.track_rank_no_network_alert));
			return;
		}
		// 显示进度条dialog
		showDownloadImageDialog();

		VImage image = AppLib.getInstance().localResMgr.imageDao
				.queryByFilePath(mCurrentVBaseFilePath);
		if (image != null) {
			downImage(image);
		} else {
			downloadVideo();
		}
	}

	//通过预览路径获取下载路径
	private String getRealVideoPath(String strVideoPath){
		if (strVideoPath == null || StringUtils.isEmpty(strVideoPath)) {
			return "";
		}
		strVideoPath = strVideoPath.replace("file://","");
		if (!strVideoPath.startsWith("http")){
			return strVideoPath;
		}
		// 否则是外置卡的地址，需要从下载的图片集合里匹配获取
		if (mDownloadImages != null && mDownloadImages.size() > 0) {
			String fileName = FileUtils.getFileName(strVideoPath);// 以文件名为唯一匹配条件
			for (String imagePathTmp : mDownloadImages) {
				String orginFileName = FileUtils.getFileName(imagePathTmp);
				if (isCloudAlbum){
					if (fileName.equals(orginFileName)) {
						return imagePathTmp;
					}
				}else {
					if (DeviceRouterService.getInstance().deviceRouter.isReturnPath(orginFileName, fileName, vbasefileList)) {
						return imagePathTmp;
					}
				}
			}
		}
		return "";
	}

	/**
	 * Starts from the video table record; if a playback entry has the same localUrl, the first
	 * such entry is used instead, cast to VVideo, and its cacheImgUrl is emptied.
	 */
	private VVideo videoPlayBackMiniOneAndS601(String realVideoPath){
		VVideo videoQuery = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(realVideoPath);
		if (vbasefileList != null && vbasefileList.size() > 0){
			for (VBaseFile vBaseFile : vbasefileList) {
				if (vBaseFile.localUrl.equals(realVideoPath)){
					videoQuery = (VVideo) vBaseFile;
					videoQuery.cacheImgUrl = "";
					break;
				}
			}
		}
		return videoQuery;
	}

	/**
	 * 下载视频
	 */
	private void downloadVideo() {
		// The download statistic is recorded only outside playback mode.
		if (!isPlayBackList){
			// 添加下载统计
			AppLib
					.getInstance()
					.statisticMgr
					.addStatisticEvent(
							new StatisticCountInfo(
									StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EVENT_DOWNLOAD));
		}
		// 获取真实路径
		String realVideoPath = getRealVideoPath(mCurrentVBaseFilePath);
		// An unresolved path closes the progress dialog, since no download will report back.
		if (StringUtils.isEmpty(realVideoPath)) {
			VLog.v(TAG, "download, real video path is empty");
			dismissDialog();
			return;
		}
		VVideo videoQuery = videoPlayBackMiniOneAndS601(realVideoPath);
		// Cloud downloads get type 7 and are marked urgent.
		if (isCloudAlbum && videoQuery != null) {//云相册下载作为最高优先级
			videoQuery.type = 7;
			videoQuery.isUrgentFile = true;
		}
		if (videoQuery != null) {
			List<VBaseFile> autoDownVideoFiles = new ArrayList<VBaseFile>(1);
			videoQuery.isCheck = true;
			autoDownVideoFiles.add(videoQuery);
			// The flag is set before queueing so the first listener events already update the
			// dialog.
			mIsManualDownload = true;
			AppLib.getInstance().localResMgr.downMgr.download(autoDownVideoFiles);
		} else {
			dismissDialog();
		}
		//Mediaplayer 模式视频播放暂停
		LocalPlayerFragment tmpFragment = (LocalPlayerFragment)belteTixFragmentPageAdapter.getItem(mCurrentImagePosition);
		tmpFragment.mediaPause();
	}

	/**
	 * 手工或者自动下载图片
	 *
	 * @param image
	 */
	private void downImage(VImage image) {
		List<VBaseFile> downloadImageFiles = new ArrayList<VBaseFile>(1);
		image.isCheck = true;
		// In cloud mode the image gets type 7 and is marked urgent only when its name contains
		// "G_" or "U_".
		if (isCloudAlbum) {
			image.type = 7;
			if (image.name.contains("G_") || image.name.contains("U_")){
				image.isUrgentFile = true;
			}else {
				image.isUrgentFile = false;
			}
		}
		downloadImageFiles.add(image);
		mIsManualDownload = true;
		AppLib.getInstance().localResMgr.downMgr.download(downloadImageFiles);
		VLog.v(TAG, "download, origin path = " + mCurrentVBaseFilePath + ", VImagePath = "
				+ image.localUrl+ ",  image.type = " + image.type);
	}

	// 取消下载
	private void cancelDownload() {
		// The dialog closes first; the file is then chosen the same way download() chose it, image
		// table first, else the resolved video, and cancelled.
		dismissDialog();
		VImage image = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(mCurrentVBaseFilePath);
		if (image != null) {
			List<VBaseFile> images = new ArrayList<>(1);
			images.add(image);
			AppLib.getInstance().localResMgr.downMgr.canel(images);
		} else {
			// 获取真实路径
			String realVideoPath = getRealVideoPath(mCurrentVBaseFilePath);
			if (StringUtils.isEmpty(realVideoPath)) {
				return;
			}
			VVideo videoQuery = videoPlayBackMiniOneAndS601(realVideoPath);
			if (videoQuery != null) {
				List<VBaseFile> videos = new ArrayList<>(1);
				videos.add(videoQuery);
				AppLib.getInstance().localResMgr.downMgr.canel(videos);
			}
		}
	}

	/**
	 * 显示下载进度对话框
	 */
	private void showDownloadImageDialog() {
		// A new dialog is built on each call with maximum 100 and 0 in its title. Both the close
		// button and the back key cancel the download; onKey returns false so the dialog's own
		// back handling still runs.
		mProgressDialog = new FileOperateProgressDialog(this, true);
		mProgressDialog.setCloseVisible(true);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressTitle(MessageFormat.format(
				getString(R.string.operate_file_percent), 0));
		mProgressDialog.setProgressDes(MessageFormat.format(
				getString(R.string.dialog_operate_file_des),
				getString(R.string.dialog_operate_file_download)));

		mProgressDialog.setCloseCallback(new VCallBack() {
			@Override
			public Object callBack(Object obj) {
				cancelDownload();
				return null;
			}
		});
		// 点击返回键取消下载
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					cancelDownload();
				}
				return false;
			}
		});

		mProgressDialog.show();
	}

	/**
	 * 更新进度条
	 *
	 * @param value
	 */
	private void updateDownloadImageDialog(int value) {
		// Progress is ignored once the dialog is gone, for example after a cancel.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.setProgress(value,
					MessageFormat.format(getString(R.string.operate_file_percent), value));
		}
	}

	/**
	 * 图片下载完成
	 */
	private void finishDownload() {
		// The dialog switches to its finished text and closes through dismissTimeOut; the
		// reference is dropped so later progress messages find no dialog.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.changeViewsWhenFinish(getString(R.string.dialog_download_finish_des));
			mProgressDialog.dismissTimeOut();
			mProgressDialog = null;
		}
		updateTitle(getResources().getConfiguration().orientation);
		updateDownloadedViews();// 如果下载成功后状态也要跟着改变
	}

	/**
	 * 根据是否已经下载更新相应的view<br/>
	 * 1、改变下载图片按钮的显示或隐藏<br/>
	 * 2、改变分享按钮的显示或隐藏<br/>
	 * 3、改变删除按钮的显示或隐藏<br/>
	 */
	public void updateDownloadedViews() {
		// The decision rests only on whether a file exists at the record's localUrl, so
		// mCurrentVBaseFile must be non-null here.
		if(new File(mCurrentVBaseFile.localUrl).exists()) {
			findViewById(R.id.fl_download_image).setVisibility(View.GONE);
			findViewById(R.id.fl_share_image).setVisibility(View.VISIBLE);
			mBtnImageDelete.setVisibility(View.VISIBLE);
			// Alarm and collection files never show delete; in playback mode delete shows only
			// once the file exists locally.
			if (isFromAlarm || isFromCollections) {//云端进来的不显示删除
				mBtnImageDelete.setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.fl_download_image).setVisibility(View.VISIBLE);
			findViewById(R.id.fl_share_image).setVisibility(View.GONE);
			if (isPlayBackList || isFromAlarm || isFromCollections) {//云端进来的不显示删除
				mBtnImageDelete.setVisibility(View.GONE);
			}
		}
		// For videos, the delete button becomes a "more" button when reporting is supported, and
		// the map button shows track data; images keep the delete icon and a location label.
		if (mCurrentVBaseFile instanceof VVideo){
			if (isSupportReport(mCurrentVBaseFile.localUrl)) {//视频删除图标变色
				mBtnImageDelete.setImageDrawable(getResources().getDrawable(R.drawable.player_more_btn_selector));
			} else {
				mBtnImageDelete.setImageDrawable(getResources().getDrawable(R.drawable.delete_image_activity));
			}
			btnDownloadImageMap.setText(getResources().getString(R.string.title_map_data));
			DrawableUtils.updateTopDrawable(this,btnDownloadImageMap,R.drawable.selector_local_play_track);
		} else {
			mBtnImageDelete.setImageDrawable(getResources().getDrawable(R.drawable.delete_image_activity));
			btnDownloadImageMap.setText(getResources().getString(R.string.download_image_location));
			DrawableUtils.updateTopDrawable(this,btnDownloadImageMap,R.drawable.selector_download_image_map);
		}
	}

	private void updateDownloadedViews(final boolean refreshAdapter) {
		// Only images are handled, and the check is isImageDownloaded, which needs both the
		// finished flag and the file, not just the file. Views are changed on the UI thread, and
		// refreshAdapter makes the pager rebind its pages after a finished download.
		if (mCurrentVBaseFile instanceof VImage) {
			runOnUi(new Runnable() {
				@Override
				public void run() {
					boolean isExist = isImageDownloaded(mCurrentVBaseFilePath);
					findViewById(R.id.fl_download_image).setVisibility(isExist ? View.GONE : View.VISIBLE);
					findViewById(R.id.fl_share_image).setVisibility(isExist ? View.VISIBLE : View.GONE);
					if (refreshAdapter){
						belteTixFragmentPageAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * 关闭进度对话框显示
	 */
	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * 分享图片
	 */
	private void shareImage() {
		// An internet connection task is started before the share sheet opens with a loader URL
		// made from the current path.
		AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(null);
		ShareUtils.getInstance().showShare(this, false, "", Uri.parse(VImage.makeImgLoaderUrl(mCurrentVBaseFilePath)), ShareUtils.SHARE_TYPE_IMG);
	}

	/**
	 * 分享视频
	 */
	private void shareVideo() {
		AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(null);
		// Both statistic events are recorded before the null check, and the share sheet opens only
		// when the community flag in GlobalConfig is off.
		AppLib
				.getInstance()
				.statisticMgr
				.addStatisticEvent(
						new StatisticCountInfo(
								StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_VIDEO_GO_SHARE));
		AppLib
				.getInstance()
				.statisticMgr
				.addStatisticEvent(
						new StatisticCountInfo(
								StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_VIDEO_SHARE));
		if (mCurrentVBaseFilePath == null) {
			VLog.e(TAG, "videoPath==null");
			return;
		}
		long videoDuration = VideoOperateService.getVideoDuration(mCurrentVBaseFilePath);
		if (!GlobalConfig.isSupportBeltetixCommunity()){
			ShareUtils.getInstance().showShare(this, false, "", Uri.parse(VVideo.makeFileUrl(mCurrentVBaseFilePath)),
					videoDuration, ShareUtils.SHARE_TYPE_VIDEO);
		}
	}

	private DownloadImageController.OnDownloadImageOsdControlListener mOnDownloadImageOsdControlListener = new DownloadImageController.OnDownloadImageOsdControlListener() {
		@Override
		public void onDownload() {
			download();
		}

		@Override
		public void onMore() {
			showMorePopupWindow();
		}

		@Override
		public void onShare() {
			// This callback always shares as an image.
			shareImage();
		}

		@Override
		public void onLast() {
			// Steps back one and clamps at 0, so at position 0 the position stays 0. A file
			// already on disk only refreshes the image buttons; a missing one goes to
			// autoDownload.
			int orientation = getResources().getConfiguration().orientation;
			mCurrentImagePosition--;
			if (mCurrentImagePosition < 0) {
				mCurrentImagePosition = 0;
			}
			loadImageFilePath();
			if (new File(mCurrentVBaseFile.localUrl).exists()) {
				updateDownloadedViews(false);
			} else {
				autoDownload();
			}
			updateTitle(orientation);
			findViewById(R.id.fl_menu_snapshot).setVisibility(View.GONE);
		}

		@Override
		public void onNext() {
			// An empty list means the last remaining item was deleted, so the screen closes.
			if (mDownloadImages.size() == 0){
				finish();
				return;
			}
			int orientation = getResources().getConfiguration().orientation;
			mCurrentImagePosition++;
			// Steps forward one and clamps at the last index; at the last of 3 items the position
			// stays 2.
			if (mCurrentImagePosition >= mDownloadImages.size()) {
				mCurrentImagePosition = mDownloadImages.size() - 1;
			}
			loadImageFilePath();
			if (new File(mCurrentVBaseFile.localUrl).exists()) {
				updateDownloadedViews(false);
			} else {
				autoDownload();
			}
			updateTitle(orientation);
			findViewById(R.id.fl_menu_snapshot).setVisibility(View.GONE);
		}

		@Override
		public void onScreenOrientationChanged(int newOrientation) {
			// Landscape passes true as the second argument, any other orientation false.
			enableAutoGrivate(false, newOrientation == Configuration.ORIENTATION_LANDSCAPE);
		}
	};

	private PopupWindow mMorePopupWindow;// 更多
	private View mMapPopView;
	private View mTrackInfoWindow;
	private TextView mTvTrackDetailDate;
	private TextView mTvTrackDetailTime;
	private TextView mTvTrackDetail;

	private static final String KEY_MARKER = "map_marker";
	private static final String KEY_TRACK_DETAIL = "track_detail";
	private static final String KEY_TRACK_DETAIL_DATE = "track_detail_date";
	private static final String KEY_TRACK_DETAIL_TIME = "track_detail_time";
	private static final String KEY_TRACK_TYPE_COLLISION = "track_type_collision";
	private static final float DFT_GOOGLE_MAP_ZOOM = 16;
	private static final float DFT_BAIDU_MAP_ZOOM = 17;
	private TextView btnDownloadImageMap;
	private BottomDialog bottomDlg;
	private View bottomMenu;
	private TextView menuSnapshot;

	private void showMorePopupWindow() {
		// Any earlier popup is closed first, so at most one is open. The new one fills the screen
		// from the title bar; the filter and report rows are hidden, leaving delete and a tap on
		// the background to close.
		dismissMorePopupWindow();

		View view = View.inflate(this, R.layout.player_local_more_menu_layout, null);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		mMorePopupWindow = new PopupView().showActionWindow(this, mTitleBarLayout, view, new Point(
						layoutParams.width, 0), layoutParams, null);

		// 处理隐藏项
		view.findViewById(R.id.more_menu_filter_layout).setVisibility(View.GONE);// 滤波
		view.findViewById(R.id.more_menu_report_layout).setVisibility(View.GONE);// 上报

		view.findViewById(R.id.more_menu_delete_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissMorePopupWindow();
				delete();
			}
		});

		view.findViewById(R.id.root).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissMorePopupWindow();
			}
		});
	}

	private void dismissMorePopupWindow() {
		if (mMorePopupWindow != null && mMorePopupWindow.isShowing()) {
			mMorePopupWindow.dismiss();
			mMorePopupWindow = null;
		}
	}

	/**
	 * 停止自动下载
	 */
	private boolean stopAutoDown() {
		// Returns false without a device. With auto download on, every device's auto flags are
		// cleared and a VImage built from each path's file name and mDevice is cancelled; the
		// result is that of stopOtherResourceDownloading.
		if (mDevice != null) {
			if (isAutoDown()) {
				updateAutoDown(false);
				List<VBaseFile> downImageFiles = new ArrayList<VBaseFile>(
						mDownloadImages.size());
				for (String image : mDownloadImages) {
					VImage downImage = new VImage(FileUtils.getFileName(image), mDevice);
					downImage.isCheck = true;
					downImageFiles.add(downImage);
				}
				// 取消自动下载
				AppLib.getInstance().localResMgr.downMgr.canel(downImageFiles);
			}
			return stopOtherResourceDownloading(true);
		}
		return false;
	}

	/**
	 * 还原自动下载
	 */
	private void restoreAutoDown() {
		// Runs on a pool thread after onDestroy, so it reads only mDevice, configuration and the
		// download managers. Auto flags come back from the configuration, and other downloads
		// resume.
		VThreadPool.start(new VRunnable("restoreAutoDown_thread") {
			@Override
			public void vrun() {
				if (mDevice != null) {
					// 开启自动下载
					if (isAutoDown()) {
						updateAutoDown(true);
					}

					// 还原其他资源下载
					restoreOtherResourceDownloading();
				}
			}
		});
	}

	/**
	 * 更新设备自动下载属性
	 *
	 * @param isDown
	 */
	private void updateAutoDown(boolean isDown) {
		// Each flag is isDown AND its Wi-Fi configuration flag, and isAutoDown is their OR. With
		// isDown true, video config false and image config true: video false, image true,
		// isAutoDown true. With isDown false all three are false. A device that is its own
		// association parent passes the same values to its first associated device.
		DeviceService deviceMgr = AppLib.getInstance().devMgr;
		if (deviceMgr.getDevs() != null && deviceMgr.getDevs().size() > 0) {
			for (Device dev : deviceMgr.getDevs()) {
				dev.isAutoDownVideo = (isDown && AppLib.getInstance().configMgr.config.isAutoDownVideoOnWifi);
				dev.isAutoDownImage = (isDown && AppLib.getInstance().configMgr.config.isAutoDownImageOnWifi);
				dev.isAutoDown = dev.isAutoDownVideo || dev.isAutoDownImage;
				if (dev.isAssociaParentSelf()) {
					Device subDev = dev.associationdevList.get(0);
					subDev.isAutoDownVideo = (isDown && AppLib.getInstance().configMgr.config.isAutoDownVideoOnWifi);
					subDev.isAutoDownImage = (isDown && AppLib.getInstance().configMgr.config.isAutoDownImageOnWifi);
					subDev.isAutoDown = (subDev.isAutoDownVideo || subDev.isAutoDownImage);
				}
			}
		}
	}

	/**
	 * 检查是否自动下载
	 *
	 * @return
	 */
	private boolean isAutoDown() {
		// Depends only on the image-on-Wi-Fi configuration and the screen mode, not on the device:
		// cloud and playback screens never auto-download.
		return AppLib.getInstance().configMgr.config.isAutoDownImageOnWifi
				&& !isCloudAlbum//云相册
				&& !isPlayBackList;
	}


	/********************************* 停止其他资源下载，只允许下载开始 *****************************/
	private static final class SuperDownloadRunnable extends VRunnable {
		Device device;
		boolean openSuperDownload;

		SuperDownloadRunnable(String vname, Device device, boolean openSuperDownload) {
			super(vname);
			this.device = device;
			this.openSuperDownload = openSuperDownload;
		}

		@Override
		public void vrun() {
			boolean result = AppLib.getInstance().devMgr.setSuperDownloadEnable(
					device.getCurConnectDev(), openSuperDownload);
			VLog.v(TAG, "isOpenSuperDownload = " + openSuperDownload + ", result = " + result);
		}
	}

	/**
	 * 暂停其他资源下载,如获取相册信息、播放产生的回看下载，有其他下载为自动下载，只是暂停，不取消。
	 */
	private boolean stopOtherResourceDownloading(boolean stopDownloadSensor) {
		// Returns false without a device or a connected sub-device. Otherwise super download is
		// turned on, thumbnail download tasks stop for the connected device and, for a
		// hard-associated pair, for the other camera, and the download manager stops with a null
		// argument.
		if (mDevice == null || mDevice.getCurConnectDev() == null) {
			return false;
		}
		VThreadPool.start(new SuperDownloadRunnable("super_download", mDevice, true));
		if (stopDownloadSensor) {
			PlaybackMgr playMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(
					mDevice.getCurConnectDev());
			if (null != playMgr) {
				playMgr.stopDownloadThumbTask();
			}
			if (mDevice.isAssociateByHard()) {
				// When the current operating device is the rear camera the main device is the
				// other camera; otherwise the slave device is.
				if (mDevice.getCurOprDev().isPostCamDev()) {
					playMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice);
				} else {
					playMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getSlaveDev());
				}
				if (null != playMgr) {
					playMgr.stopDownloadThumbTask();
				}
			}
		}
		AppLib.getInstance().localResMgr.downMgr.stop(null);
		return true;
	}

	/**
	 * 恢复自动下载及其他资源下载
	 */
	private void restoreOtherResourceDownloading() {
		// Reverses stopOtherResourceDownloading: super download is turned off and the download
		// manager's stop listener is cancelled.
		if (mDevice == null || mDevice.getCurOprDev() == null) {
			return;
		}
		VThreadPool.start(new SuperDownloadRunnable("super_download", mDevice, false));

		DeviceDownloadMgr deviceDownloadMgr = AppLib
				.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(mDevice.getCurOprDev());
		if (deviceDownloadMgr != null) {
			deviceDownloadMgr.cancelDownLoadStopLitener();
		}

		// With auto download on and a per-device manager, locked-video downloads resume on that
		// manager and, outside cloud mode, on the paired camera's manager; without a manager the
		// whole download manager is restarted, and any exception is only logged.
		if (mDevice.getCurOprDev().isAutoDown && deviceDownloadMgr != null) {
			if (!isCloudAlbum) {
				deviceDownloadMgr.onStopDownLoadingLockVideo();
				if (mDevice.isAssociateByHard()) {// 双镜关联的锁定文件
					if (mDevice.getCurOprDev().isPostCamDev()) {
						deviceDownloadMgr = AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(mDevice);
					} else {
						deviceDownloadMgr = AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(mDevice.getSlaveDev());
					}
					if (deviceDownloadMgr != null) {
						deviceDownloadMgr.onStopDownLoadingLockVideo();
					}
				}
			}
		} else if (mDevice.getCurOprDev().isAutoDown) {
			VLog.i(TAG, "deviceDownloadMgr==null restart all");
			try {
				AppLib.getInstance().localResMgr.downMgr.start(null);
			} catch (Exception e) {
				VLog.e(TAG, e);
			}
		}
		// Thumbnail tasks restart for the operating device and for the paired camera, each given
		// the device its own manager belongs to.
		PlaybackMgr playMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(
				mDevice.getCurOprDev());
		if (null != playMgr) {
			playMgr.startDownloadThumbTask(mDevice.getCurOprDev());
		}
		if (mDevice.isAssociateByHard()) {
			Device tempDev = mDevice.getCurOprDev();
			if (mDevice.getCurOprDev().isPostCamDev()) {
				playMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice);
				tempDev = mDevice;
			} else {
				playMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getSlaveDev());
				tempDev = mDevice.getSlaveDev();
			}
			if (null != playMgr) {
				playMgr.startDownloadThumbTask(tempDev);
			}
		}
	}

	private FileDownloadListener mFileDownloadListener = new FileDownloadListener() {
		@Override
		public void onStart(FileLoadInfo fileLoadInfo) {
		}

		@Override
		public void onFinish(FileLoadInfo fileLoadInfo) {
			// Lock-file events are ignored in every callback except onStart.
			if (fileLoadInfo.isLockFile()) {
				return;
			}
			// Every finished non-lock download is broadcast as 197892, whichever page it belongs
			// to.
			AppLib.getInstance().localResMgr.notifyMessage(197892, null);
			VLog.v(TAG, "downloaded, image path = " + fileLoadInfo.localPath);
			String orginPath = FileUtils.getFileName(mCurrentVBaseFilePath);
			String destPath = FileUtils.getFileName(fileLoadInfo.localPath);
			if (isFromCollections){
				AppLib.getInstance().localResMgr.notifyMessage(2293761,null);
			}
			if (destPath.equals(orginPath)) {
				mCurrentVBaseFilePath = fileLoadInfo.localPath;// 更新localUrl
				if (mIsManualDownload) {
					mIsManualDownload = false;
					mUiHandler.sendEmptyMessage(MSG_DOWNLOAD_FINISH_DISMISS_DIALOG);
				}
				getDownloadedMap().put(mCurrentImagePosition, fileLoadInfo.localPath);

				mUiHandler.sendEmptyMessage(MSG_DOWNLOAD_FINISH_UPDATE_VIEWS);
			}
		}

		@Override
		public void onDownloadSizeChanged(FileLoadInfo fileLoadInfo) {
			if (fileLoadInfo.isLockFile()) {
				return;
			}
			String orginPath = FileUtils.getFileName(mCurrentVBaseFilePath);
			String destPath = FileUtils.getFileName(fileLoadInfo.localPath);
			// Progress reaches the dialog only for a user download whose file name matches the
			// current file.
			if (mIsManualDownload) {
				if (destPath.equals(orginPath)) {
					Message message = Message.obtain();
					message.what = MSG_DOWNLOAD_PROGRESS_UPDATE;
					message.arg1 = fileLoadInfo.getProgress();
					mUiHandler.sendMessage(message);
				}
			}
		}

		@Override
		public void onDownError(FileLoadInfo fileLoadInfo) {
			if (fileLoadInfo.isLockFile()) {
				return;
			}
			// Errors and cancels are not name-checked: while a user download is pending, any such
			// event closes the dialog and shows a toast with that file's name.
			if (mIsManualDownload) {
				mIsManualDownload = false;
				mUiHandler.sendEmptyMessage(MSG_DOWNLOAD_CANCEL_DISMISS_DIALOG);
				VToast.makeShort(MessageFormat.format(
						getString(R.string.download_msg_fiel_down_error),
						FileUtils.getFileName(fileLoadInfo.localPath)));
			}
		}

		@Override
		public void onCanceled(FileLoadInfo fileLoadInfo) {
			if (fileLoadInfo.isLockFile()) {
				return;
			}
			if (mIsManualDownload) {
				mIsManualDownload = false;
				mUiHandler.sendEmptyMessage(MSG_DOWNLOAD_CANCEL_DISMISS_DIALOG);
				VToast.makeShort(MessageFormat.format(
						getString(R.string.download_msg_cancel_down_success),
						FileUtils.getFileName(fileLoadInfo.localPath)));
			}
		}
	};

	/**
	 * True when the file exists and its record is marked finished, always on a local-album screen,
	 * and on an alarm screen whenever the file exists. An alarm file on disk with no record gives
	 * true; an ordinary file with no record gives false.
	 */
	private boolean isImageDownloaded(String path) {
		VImage image = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(path);
		boolean isDownFinish = (image != null && image.isDownFinish);
		boolean isExist = new File(path).exists();
		VLog.v(TAG, "image = " + image);
		VLog.v(TAG, "isDownFinish = " + isDownFinish + ", isExist = " + isExist + ", imagePath = "
				+ path + ", isFromLocalAlbum = " + isFromLocalAlbum);
		return (isExist && isDownFinish) || isFromLocalAlbum || (isFromAlarm && isExist);
	}

	private SparseArray<String> getDownloadedMap() {
		// Recreates the map if onDestroy already nulled it, so late listener calls still have a
		// map to write to.
		if (mDownloadedImageMap == null) {
			mDownloadedImageMap = new SparseArray<String>();
		}
		return mDownloadedImageMap;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN: {
				return false;
			}

			case KeyEvent.KEYCODE_BACK: {
				// 判断是否是横屏
				int orientation = getResources().getConfiguration().orientation;
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					enableAutoGrivate(false, false);
				} else {
					finish();
				}
				break;
			}

			default:
				break;
		}
		return true;
	}


	@Override
	protected boolean needReconnectApNetwork() {
		// True only for a device whose devType is 1 when the screen is not showing the local
		// album.
		return mDevice != null && mDevice.devType == 1
				&& !isFromLocalAlbum;
	}

	@Override
	public void disconnected(Device dev) {
		// Device ids are compared without regard to case; a local-album screen shows the toast but
		// stays open.
		if (mDevice != null && dev.devUuid.equalsIgnoreCase(mDevice.devUuid)) {
			VToast.makeLong(MessageFormat.format(getString(R.string.device_msg_disconncet),
					dev.getName()));
			if (!isFromLocalAlbum) {
				this.finish();
			}
		}
	}

	@Override
	public void connected(Device dev) {
	}

	/**
	 * 获取文件的缩略图，本地没有时异步加载远程图片
	 * @param filePath
	 * @param imageView
	 * @return
	 */
	public Bitmap getBitmap(final String filePath, final ImageView imageView) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		final int width = metrics.widthPixels; // 宽度
		final int height = metrics.heightPixels;// 高度
		Bitmap bitmap = null;
		try {
			bitmap = ImgUtils.getImageThumbnail(filePath, width, height, true);
			VLog.v(TAG, "getImageThumbnail bitmap = " + bitmap);
			if (bitmap == null) {
				VImage vImage = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(filePath);
				if (vImage == null) {
					VVideo vVideo = AppLib.getInstance().localResMgr.videoDao
							.queryByFilePath(filePath);
					if (vVideo != null) {
						vVideo.updateCacheImgUrl();
						if (!StringUtils.isEmpty(vVideo.cacheImgUrl)) {
							bitmap = ImgUtils.getImageThumbnail(vVideo.cacheImgUrl, width, height,
									true);
						}
					}
				} else {
					vImage.updateCacheImgUrl();
					if (!StringUtils.isEmpty(vImage.cacheImgUrl)) {
						VLog.v(TAG, "image.cacheImgUrl = " + vImage.cacheImgUrl
								+ ", new File(image.cacheImgUrl).exists() = "
								+ new File(vImage.cacheImgUrl).exists());
					}
					bitmap = BitmapFactory.decodeFile(vImage.cacheImgUrl);
				}
			}
		} catch (OutOfMemoryError e) {
			System.gc();
			try {
				bitmap = ImgUtils.getImageThumbnail(filePath, width, height);
			} catch (OutOfMemoryError ee) {
				e.printStackTrace();
			}
		}
		if (bitmap == null && !isPlayBackList) {// 如果本地没有，就加载远程资源作为占位图
			// A one-element final array lets the anonymous Runnable capture a value that is still
			// assigned in the branches below.
			final String[] path = {null};
			// The remote placeholder is the file name served from the device's address and HTTP
			// port; in cloud mode the record's thumbnail URL replaces it.
			if (mDevice != null) {
				path[0] = "http://"
						+ mDevice.ipAddrStr + ":"
						+ NetworkContast.HTTP_PORT + "/"
						+ FileUtils.getFileName(filePath);
			}
			if (isCloudAlbum) {
				VImage vImage = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(filePath);
				if (vImage != null) {
					path[0] = vImage.thumUrl;
				} else {
					VVideo vVideo = AppLib.getInstance().localResMgr.videoDao
							.queryByFilePath(filePath);
					path[0] = vVideo.thumUrl;
				}
			}
			VLog.v(TAG, "bitmap = null, load remote image, remote image path = " + path[0]);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Glide.with(ImageAndVideoActivity.this)
							.load(path[0])
							.override(width, height)
							.into(imageView);
				}

			});
		}
		// In playback mode the cache image of each entry with the same localUrl is decoded,
		// replacing any earlier result, so the last match wins.
		if (isPlayBackList) {
			for (VBaseFile file : vbasefileList) {
				if (file.localUrl.equals(filePath)) {
					bitmap = BitmapFactory.decodeFile(file.cacheImgUrl);
				}
			}
		}
		return bitmap;
	}

	@Override
	public boolean msgArrival(int locaLmessage, Object args) {
		switch (locaLmessage) {
			// 143381 shows the snapshot menu; every message is still passed to the superclass.
			case 143381: {
				findViewById(R.id.fl_menu_snapshot).setVisibility(View.VISIBLE);
				break;
			}
		}
		return super.msgArrival(locaLmessage, args);
	}

	/**
	 * 底部弹窗逻辑（播放的更多）
	 */
	private void showButtomMenu() {
		// The menu and dialog are built once; the delete row calls delete(), and any click on
		// either row closes the dialog.
		if (bottomDlg == null) {
			OnClickListener l = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.tv_local_player_bottom_delete) {
						delete();
					}
					bottomDlg.dismiss();
				}
			};
			bottomMenu = View.inflate(this, R.layout.local_activity_bottom_layout, null);
			bottomMenu.findViewById(R.id.tv_local_player_bottom_delete).setOnClickListener(l);
			bottomMenu.findViewById(R.id.tv_local_player_bottom_traffic).setOnClickListener(l);
			bottomDlg = new BottomDialog(this, bottomMenu);
			bottomDlg.setOutsideTouchDismiss(true);
		}
		// The report row's visibility is recomputed on every show, since the current file changes
		// between shows.
		bottomMenu.findViewById(R.id.tv_local_player_bottom_traffic).setVisibility(mCurrentVBaseFile instanceof VVideo && isSupportReport(mCurrentVBaseFile.localUrl) ? View.VISIBLE : View.GONE);
		bottomDlg.show();
	}

	/**
	 * 判断视频文件是否支持上报（仅国内支持）
	 * @param path 视频路径
	 * @return
	 */
	public boolean isSupportReport(String path) {
		// False for null or http paths, non-Chinese configuration, missing files and paths
		// containing the trunk sub-video name.
		if (path == null || path.startsWith("http") || !GlobalConfig.isChinese()
				|| !new File(path).exists() || path.contains(StorageMgr.TRUNK_SON_VIDEO_NAME)) {
			return false;
		}
		String mCurrentVBaseFileName = FileUtils.getFileName(path.replace("file://", ""));
		VLog.v(TAG, "isSupportReportPath = " + mCurrentVBaseFileName);
		// File names containing any of four prefixes are excluded: "/x/f_sport_1.mp4" gives false,
		// "/x/clip.mp4" gives true once the checks above pass.
		return !(mCurrentVBaseFileName.contains("f_video_") || mCurrentVBaseFileName.contains("f_network_")
				|| mCurrentVBaseFileName.contains("f_sport_") || mCurrentVBaseFileName.contains("f_share_"));
	}

	/**
	 * 模式切换
	 */
	public void modeChange() {
		// Flips between hiding and showing the title and bottom bars; both directions clear the
		// fullscreen window flag.
		isFullScreenMode = !isFullScreenMode;
		if (isFullScreenMode) {
			setTitleAndBottomLayoutVisibility(View.GONE, false);
		} else {
			setTitleAndBottomLayoutVisibility(View.VISIBLE, false);
		}
	}

}
