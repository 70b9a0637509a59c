/*
 * Builds share menus for images, videos and text by combining the ShareSDK OnekeyShare sheet with
 * device apps that accept ACTION_SEND, then launches the chosen app with an explicit intent. The
 * singleton is prepared by init, which stores the context, builds the square entry and registers
 * the message observer. Candidate app lists come from package-manager queries per MIME type and
 * are sorted by package-based weights. The showShare family picks a file (optionally a smaller
 * thumb video), adds the last used app and then the other apps to the sheet, and shows it only
 * after a network check. Clicking a native entry records statistics, converts H.265 video to H.264
 * when needed, and remembers the app for the next sheet.
 */
package com.bririrex.app.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cam.ddpplugin.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.video.VideoOperateListener;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 分享工具
 *
 */
public class ShareUtils implements IMsgObserver{
	/**
	 * ShareSDK platform names, compared with platform.getName() in the completion callback to
	 * choose which counter to update.
	 */
	private static final String SHAREWX = "Wechat";
	private static final String SHARESINAWEIBO = "SinaWeibo";
	private static final String SHAREWXMOMENTS = "WechatMoments";
    /**
     * MIME types passed to getShareApps; getShareAppList also compares them with equals to choose
     * which full list receives each app.
     */
    public static String SHARE_TYPE_IMG_DES = "image/*";
    public static String SHARE_TYPE_VIDEO_DES = "video/*";
    /**
     * Resource kind codes. shareThirdPlatform and doSharesForNative map 0, 1 and 2 to image, video
     * and text intents; any other value launches the component with no type or extras set.
     */
    public static int SHARE_TYPE_IMG = 0;
    public static int SHARE_TYPE_VIDEO = 1;
    public static int SHARE_TYPE_TEXT = 2;
    
	/**
	 * Length limit applied in makeSinaWeiboInfo; only the content part is shortened to fit it.
	 */
	private static final int SINAWEIBO_CONTENT_SIZE = 140;
	private static final String SINAWEIBO_TOPIC = " #示例应用#";
	private static final String SINAWEIBO_AT_OBJ = " [来自@示例应用] ";
	private static final String DETAIL_TEXT = "详情:";
	
	/**
	 * Sort index of the square entry, kept far above native apps, whose index starts at -1 and
	 * only grows by the weights in sortNativeApps.
	 */
	public static int MAX_SORT_INDEX = 999999;
    private static final String TAG = "ShareUtils";
    /**
     * Filtered lists, without packages named in customShares, sorted by weight.
     */
    private List<AppInfo> nativeImgShares = new ArrayList<AppInfo>();
    private List<AppInfo> nativeVideoShares = new ArrayList<AppInfo>();
    /**
     * Every resolved app for each type; appended to on each getShareAppList call and never cleared
     * in this class.
     */
    private List<AppInfo> nativeAllImgShares = new ArrayList<AppInfo>();
    private List<AppInfo> nativeAllVideoShares = new ArrayList<AppInfo>();
    /**
     * Guards list building in getShareAppList and list reading in showShares.
     */
    private Object listLock = new Object();
    private Platform[] mutilPlatforms;
    /**
     * One shared listener whose oks, uris, resType and videoDurations are overwritten whenever a
     * sheet with the square entry is built, so it always reflects the latest sheet.
     */
    public SquareListener  ddpSquareListener;
    private AppInfo ddpSquareInfo;
    /**
     * Last app clicked per type, set in the addAppInfo click handlers; the next sheet adds it
     * before the other apps.
     */
    private AppInfo lastUsedImgInfo, lastUsedVideoInfo;
    private Context mContext;
    /**
     * Package names left out of the filtered lists, filled from GlobalConfig flags before the
     * lists are queried.
     */
    private List<String> customShares = new ArrayList<String>();
    private Platform[] singlePlatforms;
    /**
     * Rebuilt from nativeAllVideoShares each time a sheet is built with flag 0.
     */
    private List<AppInfo> otherShareList = new ArrayList<AppInfo>();
    /**
     * Transcoding progress dialog, shared by the transcoding paths in doSingleShareForNative and
     * addAppInfo.
     */
    private WaitingDialog progressDlg = null;
    /**
     * Holds the duration between showShare and the quality dialog callback; reset to -1 after each
     * use.
     */
    private long videoDuration = -1;
    /**
     * Set by showShareOther and read in showShareInner; 0 hides the square entry and lists the
     * other apps, after which showShareInner resets it to 1, so it applies to one sheet only.
     */
    private int flag = 1;//0 --- 除自定义分享外 分享的第一步点击事件

    private static ShareUtils instance = null;
    /**
     * Lazily creates the single instance. init must run on it before any sheet is built, because
     * mContext, ddpSquareListener and ddpSquareInfo are used without null checks.
     */
    public static ShareUtils getInstance(){
    	if (instance == null) {
    		synchronized (ShareUtils.class) {
    			if (instance == null) {
    				instance = new ShareUtils();
    			}
    		}
    	}
    	return instance;
    }
    
    /**
     * Stores the context used for every package query and activity launch, builds the square entry
     * with the top sort index, and registers this object for message 65537 so msgArrival can
     * reload the entry.
     */
    public void init(Context context){
    	this.mContext = context;
    	ddpSquareListener = new SquareListener(mContext);
    	new VTask<Object, Integer>() {

			@Override
			protected Integer runInBackground(Object param) {
				// customShares is filled before the app lists are queried because getShareAppList
				// reads it to decide which apps to leave out of the filtered lists.
				if (GlobalConfig.isSupportShareTencentMm()) {
					customShares.add("com.tencent.mm");
				}

				if (GlobalConfig.isSupportShareSinaWeibo()) {
					customShares.add("com.sina.weibo");
				}
				
				nativeImgShares = getShareAppList(SHARE_TYPE_IMG_DES);
				nativeVideoShares = getShareAppList(SHARE_TYPE_VIDEO_DES);
				
				mutilPlatforms = new Platform[0];
				// If getting the platform list throws, the call is made once more in the catch. A
				// null result becomes an empty array so later loops see no platforms rather than
				// null.
				try {
					singlePlatforms = ShareSDK.getPlatformList();
					for(Platform platform:singlePlatforms) {
					}
					
				}catch (Exception e) {
					VLog.e(TAG,e);
					singlePlatforms = ShareSDK.getPlatformList();
				}
				
				if(singlePlatforms==null) {
					singlePlatforms = new Platform[0];
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Integer result) {
			}
		};
		// The square entry's icon and label come from resources; msgArrival re-reads the same two
		// resources.
		ddpSquareInfo = new AppInfo();
		ddpSquareInfo.appShowIcon = mContext.getResources().getDrawable(R.drawable.share_square_logo);
        ddpSquareInfo.appShowName = mContext.getString(R.string.upload_icon_name_square);
        ddpSquareInfo.sortIndex = MAX_SORT_INDEX;
        LanguageMgr.getInstance().register(65537, this);
    }
    
    /**
     * 检查登录状态，登录后在回调中分享
     * 
     * @param activity
     * @param loginCallback
     * @return  
     */
    public static boolean checkShareEnable(Activity activity,ServerUiUtils.OnLogonCallback loginCallback){
    	// Returns what ServerUiUtils reports; SquareListener uses this to gate the square action
    	// behind login.
    	return ServerUiUtils.checkLogonAndDoSomething(activity, loginCallback);
    }
    
	@Override
	public boolean msgArrival(int what, Object msg) {
		switch (what) {
		case 65537:
			if (ddpSquareInfo != null) {
				ddpSquareInfo.appShowIcon = mContext.getResources().getDrawable(R.drawable.share_square_logo);
				ddpSquareInfo.appShowName = mContext.getString(R.string.upload_icon_name_square);
			}
			break;
		}
		return false;
	}
	
	private List<ResolveInfo> getShareApps(Context context, String suffix){
        Intent intent = new Intent(Intent.ACTION_SEND,null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType(suffix);
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }
    
    /**
     * Turns each resolved activity into an AppInfo. As a side effect it appends every app to the
     * matching full list, but it returns only apps whose package does not match customShares. It
     * returns null if the query gave null. Because the full lists are never cleared, a second call
     * for the same type appends the same apps again.
     */
    private List<AppInfo> getShareAppList(String suffix){
        synchronized (listLock) {
        	List<AppInfo> list = new ArrayList<ShareUtils.AppInfo>();
        	PackageManager pm = mContext.getPackageManager();
        	List<ResolveInfo> apps = getShareApps(mContext, suffix);
        	if(apps==null)
        		return null;
        	for(ResolveInfo app:apps){
        		String appPkgName = app.activityInfo.packageName;
        		AppInfo appInfo = new AppInfo();
        		appInfo.appPkgName = appPkgName;
        		appInfo.appLauncherClassName = app.activityInfo.name;
        		appInfo.appShowName = app.loadLabel(pm).toString();
        		appInfo.appShowIcon = app.loadIcon(pm);
        		
        		// Any MIME type other than the two constants adds to neither full list.
        		if(suffix.equals(SHARE_TYPE_IMG_DES)){
        			nativeAllImgShares.add(appInfo);
        		}else if(suffix.equals(SHARE_TYPE_VIDEO_DES)){
        			nativeAllVideoShares.add(appInfo);
        		}
        		
                boolean ifCustom = false;
                // Package names match ignoring case, so "COM.SINA.WEIBO" in customShares would
                // also exclude com.sina.weibo.
                for(String pkg : customShares){
                	if(pkg.equalsIgnoreCase(appPkgName)){
                		ifCustom = true;
                		break;
                	}
                }
        		if(!ifCustom){
					list.add(appInfo);
				}
        	}
        	
        	// The same AppInfo objects sit in the full list and the returned list, and both are
        	// sorted, so sortNativeApps adds its weight to a non-excluded app twice.
        	if(suffix.equals(SHARE_TYPE_IMG_DES)){
        		sortNativeApps(nativeAllImgShares);
    		}else if(suffix.equals(SHARE_TYPE_VIDEO_DES)){
    			sortNativeApps(nativeAllVideoShares);
    		}
        	sortNativeApps(list);
        	return list;
		}
    }
   
    
    /**
     * Public entry that launches one file to one app with no installed check and no transcoding.
     */
    public void doShareForNative(AppInfo appInfo, int resType, Uri fileUri, String text){
		shareThirdPlatform(appInfo, resType, fileUri, text);
    }
    
    public void doSingleShareForNative(final AppInfo info, final int resType, 
    		final Uri uri, String filePath, final String content){
		boolean installed = false;
		// The installed check uses the video list whatever resType is.
		for(AppInfo video:nativeAllVideoShares) {
			if(video.appPkgName.equals(info.appPkgName)) {
				installed = true;
				break;
			}
		}
		
		if(!installed) {
			VToast.makeShort(R.string.share_no_client);
			return;
		}
		
    	//h.265的视频先转为h.264视频
		String videoFileName = FileUtils.getFileName(filePath);
		if (SportUtils.isH265VideoFile(videoFileName)) {
			// The H.264 target name is derived from the source path, so an earlier conversion of
			// the same file is reused instead of transcoding again.
			final String targetFile = VideoOperateService.getTempH264VideoTargetName(filePath, false);
			File destFile = new File(targetFile);
			if (destFile.exists()) {
				shareThirdPlatform(info, resType, Uri.parse(VVideo.makeFileUrl(targetFile)), content);
			} else {
				VideoOperateService.getinstance(mContext).transcodingVideo(
						filePath, targetFile,
						new VideoOperateListener() {

							@Override
							public void onStart(String filePath) {
								// Each transcoding callback posts its work to the global UI
								// handler, because it shows dialogs and starts activities.
								VApplication.getApplication().globalUiHanlder.post(
											new Runnable() {
												@Override
												public void run() {
													VLog.v(TAG, "onStart");
													// The dialog is created on the current activity with
													// an empty progress text; onProgressChanged later
													// fills in the percentage.
													progressDlg = WaitingDialog.createGeneralDialog(
															VApplication.getApplication().curActivity,
										    				String.format(VApplication.getApplication().curActivity.getString(R.string.share_video_compressing),""));
													progressDlg.show(600);
												}
											});
							}
							@Override
							public void onError(String filePath) {
								VLog.v(TAG, "onError targetFile = " + filePath);
								VApplication.getApplication().globalUiHanlder.post(
										new Runnable() {
											@Override
											public void run() {
												if(progressDlg!=null){
									        		progressDlg.dismiss();
									        	}
												// If transcoding fails, the original H.265 uri is
												// shared anyway.
												shareThirdPlatform(info, resType, uri, content);
											}
										});
							}
							@Override
							public void onFinish(String filePath) {
								VLog.v(TAG, "onFinish targetFile = " + filePath);
								VApplication.getApplication().globalUiHanlder.post(
										new Runnable() {
											@Override
											public void run() {
												if(progressDlg!=null){
									        		progressDlg.dismiss();
									        	}
												// The local uri deliberately shadows the outer one
												// so that the converted file is shared.
												Uri uri = Uri.parse(VVideo.makeFileUrl(targetFile));
												shareThirdPlatform(info, resType, uri, content);
											}
										});
							}
						
							@Override
							public boolean interrupt() {
								return false;
							}

							@Override
							public void onInterrupt(String filePath) {
								
							}

							@Override
							public void onProgressChagnedDetail(
									String filePath, int progress, long currentFileSize, long totalFileSize, Object data) {
							}

							@Override
							public void onProgressChanged(String filePath, int progress,
									Object data) {
								final int mProgress = progress;
								VApplication.getApplication().globalUiHanlder.post(
										new Runnable() {
											@Override
											public void run() {
												VLog.v(TAG, "onProgressChanged progress = " + mProgress);
												if(progressDlg!=null){
													// Progress is capped for display: a reported 130
													// shows as 100%.
													int show = mProgress <= 100 ? mProgress:100;
									        		progressDlg.updateText(String.format(VApplication.getApplication().curActivity.
									        				getString(R.string.share_video_compressing), (show + "%")));
									        	}
											}
										});
							}

							@Override
							public void onEncodeEx(String filePath,
									String targetFile, String data) {
								
							}
							
						});
			}
		} else {
			shareThirdPlatform(info, resType, uri, content);
		}
    }
    
    /**
     * 针对原生的分享 
     * 
     */
    private void shareThirdPlatform(AppInfo appInfo, int resType,
			Uri fileUri, String content) {
		VLog.v(TAG, "shareThirdPlatform appInfo = " + appInfo + ", resType = " + resType +
				", fileUri = " + fileUri + ", content = " + content);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setComponent(new ComponentName(appInfo.appPkgName, appInfo.appLauncherClassName));
		//分享的设置
		if(resType == SHARE_TYPE_IMG){
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM,  fileUri);
		}else if(resType == SHARE_TYPE_VIDEO){
			intent.setType("video/*");
			intent.putExtra(Intent.EXTRA_TEXT, content);
			intent.putExtra(Intent.EXTRA_STREAM, fileUri);
		}else if(resType == SHARE_TYPE_TEXT){
			intent.setType("*/*");
			intent.putExtra(Intent.EXTRA_TEXT, content);
		}
		
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity, as with
		// an application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
    
    /**
     * Multi-file form of shareThirdPlatform using ACTION_SEND_MULTIPLE; unlike the single form, it
     * does not add FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void doSharesForNative(AppInfo appInfo, int resType, ArrayList<Uri> fileUris, String text){
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setComponent(new ComponentName(appInfo.appPkgName, appInfo.appLauncherClassName));
		//分享的设置
		if(resType == SHARE_TYPE_IMG){
			intent.setType("image/*");
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
		}else if(resType == SHARE_TYPE_VIDEO){
			intent.setType("video/*");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
		}else if(resType == SHARE_TYPE_TEXT){
			intent.setType("*/*");
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);  
	}
    
	/**
	  * 直接复制文本
	 */
	@SuppressWarnings("deprecation")
	public void shareLink(Context context, String link) {
		ClipboardManager manager = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if(!TextUtils.isEmpty(link))
			manager.setPrimaryClip(ClipData.newPlainText(TAG, link));
	}
	
    /**
     * Joins five parts: topic, content, @ tag, the detail prefix with the summary, and the
     * optional name. The topic and tag are non-empty only in BelteTix mode, and a null
     * videoSummary is appended as the text "null". When the total exceeds 140, only the content is
     * cut: with fixed parts of 40 characters and content of 120, the total is 160, so the content
     * is cut to 140-40-3=97 characters plus "...", giving exactly 140.
     */
    private String makeSinaWeiboInfo(String content, String videoSummary, String videoName){
		String result = "";
		String[] text = new String[5];
		String topic = "";
		if(GlobalConfig.appMode == GlobalConfig.APP_MODE.BelteTix){
			topic = SINAWEIBO_TOPIC;
		}
		text[0] = topic;
		text[1] = content;
		if(GlobalConfig.appMode == GlobalConfig.APP_MODE.BelteTix)
			text[2] = SINAWEIBO_AT_OBJ;
		else
			text[2] = "";
		text[3] = DETAIL_TEXT+videoSummary;
		if(videoName!=null)
			text[4] = "  "+videoName;
		else
			text[4] = "";
		
		//最大字数，减去固定文字数, 超出的文字进行替换
		int totalNum = 0;
		for(String obj:text){
			totalNum += obj.length();
		}
		if(totalNum>SINAWEIBO_CONTENT_SIZE){
			int fixLength = text[0].length()+text[2].length()+text[3].length()+text[4].length();
			text[1] = text[1].substring(0,(SINAWEIBO_CONTENT_SIZE-fixLength-"...".length()))+"...";
		}
		for(String obj:text)
			result += obj;
		
		return result;
	}

	/**
	 * Entry for sharing a local path: a video path is wrapped by VVideo.makeFileUrl and an image
	 * path is parsed as is. Both pass flag 0 and empty content, so the sheet lists the other apps
	 * without the square entry.
	 */
	public void shareNative(boolean isVideo, String path, long duration) {
		if(isVideo) {
			showShareOther(VApplication.getContext(), true, "", Uri.parse(VVideo.makeFileUrl(path)), duration, SHARE_TYPE_VIDEO, 0);
		}else {
			showShareOther(VApplication.getContext(), true, "", Uri.parse(path), 0, SHARE_TYPE_IMG, 0);
		}
	}
	
    public void showShare(final Context context, boolean silent, final String content, final Uri uri,
    		final long videoDuration, final int resType) 
    {
    	// The duration is stored in the field because showShare reads it later, possibly from the
    	// quality dialog callback.
    	this.videoDuration = videoDuration;
    	showShare(context, silent, content, uri, resType);
    }
    
    public void showShareOther(final Context context, boolean silent, final String content, final Uri uri,
    		final long videoDuration, final int resType, int flag) 
    {
    	this.videoDuration = videoDuration;
    	// The flag stays set until showShareInner resets it, which happens only when it is 0.
    	this.flag = flag;
    	showShare(context, silent, content, uri, resType);
    }
    
    /**
     * For video with a thumb version, a dialog offers the full file (item 0) and the thumb (item
     * 1), each labelled with its size. Other video goes straight to the sheet. Non-video content
     * gets the BelteTix prefixes, while video content is passed on unchanged.
     */
    public void showShare(final Context context, final boolean silent, final String content, final Uri uri, final int resType) 
    {
    	 if(resType == SHARE_TYPE_VIDEO) {
    		final String thumbVideo = VVideo.getThumbVideo(uri.toString());
    		if(thumbVideo != null) {
    			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					switch (which) {
    						case 0: {
    							showShareInner(context, silent, content, uri, videoDuration, resType);
    							// The duration is cleared after use so that a later call without a
    							// duration does not reuse it.
    							videoDuration = -1;
    							break;
    						}
    						case 1: {
    							showShareInner(context, silent, content, Uri.parse(VVideo.makeFileUrl(thumbVideo)), videoDuration,
    									resType);
    							videoDuration = -1;
    							break;
    						}
    					}
    				}
    			};
    			String fileSize = FileUtils.showFileSize(new File(uri.toString().replace("file://", "")).length());
    			String thumbFileSize = FileUtils.showFileSize(new File(thumbVideo).length());
    			String[] items = {
    					String.format(context.getString(R.string.share_video_fhd), fileSize),
    					String.format(context.getString(R.string.share_video_nd), thumbFileSize) };
    			AlertDialog.Builder builder = new AlertDialog.Builder(context);
    			builder.setItems(items, listener);
    			builder.show();
    		}else {
    			showShareInner(context, silent, content, uri, videoDuration,resType);
    			videoDuration = -1;
    		}
    	}else {
    		// Non-video text gets the Weibo topic and @ prefix only in BelteTix mode.
    		String topic = "";
    		if(GlobalConfig.appMode == GlobalConfig.APP_MODE.BelteTix){
    			topic = SINAWEIBO_TOPIC;
    		}
    		String weiboAt = "";
    		if(GlobalConfig.appMode == GlobalConfig.APP_MODE.BelteTix){
    			weiboAt = SINAWEIBO_AT_OBJ;
    		}
    		String text = topic + weiboAt + content;
    		 showShareInner(context, silent, text, uri, resType);
    	}
    }
    
    /**
     * Core sheet builder. It optionally adds the square entry, hides ShareSDK platforms, sets text
     * and paths, adds native apps with the last used app first, and shows the sheet once the
     * network check allows it.
     */
    private void showShareInner(final Context context, final boolean silent, final String content, final Uri uri, int resType) 
    {
    	VLog.v(TAG, "showShareInner GlobalConfig.isSupportShareBeltetixSquare() = " + 
    			GlobalConfig.isSupportShareBeltetixSquare() + ", flag = " + flag);
    	 final OnekeyShare oks = new OnekeyShare();
    	 
        // The square entry is skipped for flag-0 sheets. Its listener is given a new one-item uri
        // list and this sheet, replacing whatever an earlier sheet stored.
        if (flag != 0 && GlobalConfig.isSupportShareBeltetixSquare()) {
        	
        	ddpSquareListener.uris = new ArrayList<Uri>();
    		ddpSquareListener.uris.add(uri);
    		ddpSquareListener.oks = oks; 
    		ddpSquareListener.resType = resType; 
    		
    		oks.setCustomerLogo(ImgUtils.drawableToBitmap(ddpSquareInfo.appShowIcon), 
    				ddpSquareInfo.appShowName, ddpSquareListener);
		}
        
        //自定义版本可能未拷贝基本的分享平台lib，直接隐藏平台
        if((GlobalConfig.isCustomVersion() || resType == SHARE_TYPE_VIDEO) && singlePlatforms != null) {
        	// Custom versions and all video sheets hide every ShareSDK platform. Otherwise only
        	// the fifth platform, at index 4, is hidden, and only when there are more than four.
        	for(Platform platform:singlePlatforms) {
        		oks.addHiddenPlatform(platform.getName());
        	}
        }else if(singlePlatforms != null) {
         	if(singlePlatforms.length > 4) {
         		oks.addHiddenPlatform(singlePlatforms[4].getName());
         	}
         }

         //关闭sso授权
      	 oks.disableSSOWhenAuthorize();

         //分享时Notification的图标和文字
      	 if(resType != SHARE_TYPE_IMG){
      		oks.setTitle(mContext.getString(R.string.app_name));
      	 }
         //text是分享文本，所有平台都需要这个字段
      	 oks.setText(content);
      	 // getEncodedPath keeps percent escapes, so a path containing encoded characters reaches
      	 // the sheet still encoded.
      	 oks.setImagePath(uri.getEncodedPath());
         //imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
         //filePath是待分享应用程序的本地路劲，仅在微信分享中使用
         oks.setFilePath(uri.getEncodedPath());
         
         // Successful ShareSDK shares update a weixin or weibo counter chosen by platform name,
         // split into video and non-video counters; other platforms update nothing.
         oks.setCallback(new PlatformActionListener() {

			@Override
			public void onCancel(Platform platform, int action) {
				VLog.i(TAG, "分享取消" + platform.getName());
			}

			@Override
			public void onComplete(Platform platform, int reqCode,
					HashMap<String, Object> result) {
				VLog.i(TAG, "分享成功" + platform.getName());
				VLog.i(TAG, "分享的资源" + result.toString());
				//分享成功 对两个统计事件的更新
				if(resType == SHARE_TYPE_VIDEO){
					if(platform.getName().equals(SHAREWX) || 
							platform.getName().equals(SHAREWXMOMENTS)){
						AppLib.getInstance().fcMgr.updateData("weixinVideo");
					}else if(platform.getName().equals(SHARESINAWEIBO)){
						AppLib.getInstance().fcMgr.updateData("weiboVideo");
					}
				}else{
					if(platform.getName().equals(SHAREWX) ||
							platform.getName().equals(SHAREWXMOMENTS)){
						AppLib.getInstance().fcMgr.updateData("weixinImg");
					}else if(platform.getName().equals(SHARESINAWEIBO)){
						AppLib.getInstance().fcMgr.updateData("weiboImg");
					}
				}
			}

			@Override
			public void onError(Platform platform, int action,
					Throwable t) {
				VLog.i(TAG, "分享错误" + platform.getName());
			}
         });

         //分享时使用Toast还是Notification显示分享是否成功的信息，默认使用Notification，现在仅针对Linked-In
     
         oks.setSilent(silent);
         //设置本地分享 在加入列表之后，
         if(resType == SHARE_TYPE_IMG){
        	 // The last used app is added first only if it is in the list this sheet draws from.
        	 // contains relies on identity, since AppInfo does not override equals, so only the
        	 // same object from the lists matches.
        	 if((GlobalConfig.isCustomVersion() && nativeAllImgShares.contains(lastUsedImgInfo))
         			|| nativeImgShares.contains(lastUsedImgInfo)) {
         		addAppInfo(oks, lastUsedImgInfo, content, uri, resType);
         	}
         }else{
        	 if(nativeAllVideoShares.contains(lastUsedVideoInfo)) {
         		addAppInfo(oks, lastUsedVideoInfo, content, uri, resType);
         	}
         }
         
         //其它应用分享特殊处理
         if(flag == 0) {
        	otherShareList.clear();
        	for(AppInfo appInfo:nativeAllVideoShares) {
        		if(appInfo.appPkgName.equals("com.tencent.mm") || appInfo.appPkgName.equals("com.sina.weibo")
        				|| appInfo.appPkgName.equals("com.tencent.mobileqq")) {
        			continue;
        		}
        		otherShareList.add(appInfo);
        	}
        	
        	//其它分享
         	for(AppInfo appInfo:otherShareList){
         		addAppInfo(oks, appInfo, content, uri, resType);
         	}
         	flag = 1;
         }else {
        	//本地应用的分享 
             List<AppInfo> showNativeShares;
             if(resType == SHARE_TYPE_IMG){
            	 if(GlobalConfig.isCustomVersion()) 
            		 showNativeShares = nativeAllImgShares;
            	 else
            		 showNativeShares = nativeImgShares;
             }else{
            	 showNativeShares = nativeAllVideoShares;
             }
             
             for(AppInfo appInfo:showNativeShares){
            	 // Apps are skipped when their launcher class matches the last used app, which was
            	 // already added above. In RoadEyes versions, com.instagram.android is also
            	 // skipped for video.
            	 if((resType == SHARE_TYPE_IMG && lastUsedImgInfo!=null 
            			 && appInfo.appLauncherClassName.equals(lastUsedImgInfo.appLauncherClassName))||
            			 (resType == SHARE_TYPE_VIDEO && lastUsedVideoInfo!=null 
            			 && appInfo.appLauncherClassName.equals(lastUsedVideoInfo.appLauncherClassName))
            			 || (GlobalConfig.isRoadEyesVersion() && resType == SHARE_TYPE_VIDEO
            			 	&& "com.instagram.android".equalsIgnoreCase(appInfo.appPkgName))){
              		continue;
              	 }
            	 addAppInfo(oks, appInfo, content, uri, resType);
             }
         }
         
         // If the first check reports a usable network, the sheet shows at once. Otherwise a
         // waiting dialog appears, and onConnectResult either shows the sheet or shows a failure
         // toast.
         AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(new NetworkConnectListener() {

			@Override
			public boolean onPreConn(boolean netType, boolean isConnected) {
				if (netType) {
					oks.show(mContext);
				} else {
					String message = context.getString(R.string.comm_con_wait_internet_switch);
					WaitingDialog.createGeneralDialog(context, message).show(25);
				}
				return netType;
			}

			@Override
			public void onConnectResult(boolean netType, boolean isConnected) {
				WaitingDialog.dismissGeneralDialog();
				if (netType)
					oks.show(mContext);
				else {
					VToast.makeShort(R.string.comm_msg_net_connected_fail);
				}
			}

			@Override
			public boolean onConnecting() {
				return false;
			}

			@Override
			public void onException(int exception) {}
		 });
         
         return;
    }
    
    /**
     * Records the single duration for the square listener, then builds the sheet.
     */
    private void showShareInner(final Context context, final boolean silent, final String content, final Uri uri,
    		long videoDuration,	int resType) 
    {
    	if(GlobalConfig.isSupportShareBeltetixSquare()) {
			ddpSquareListener.videoDurations = new long[]{videoDuration};
		}
    	showShareInner(context, silent, content, uri, resType);
    }
    
    public void showShares(Context context, boolean silent, String content, ArrayList<Uri> uris, long[] videoDurations, 
    		int resType) {
    	// The durations array is stored as passed, so the caller should keep it aligned with uris.
    	if(GlobalConfig.isSupportShareBeltetixSquare()) {
			ddpSquareListener.videoDurations = videoDurations;
		}
    	showShares(context, silent, content, uris, resType);
    }
    /**
     * Multi-file sheet. It always hides every ShareSDK platform, ignores flag, sets no text or
     * title, and reads the app lists under listLock. In RoadEyes versions com.instagram.android is
     * skipped for both images and video.
     */
    public void showShares(final Context context, boolean silent, String content, ArrayList<Uri> uris, int resType) {
    	final OnekeyShare oks = new OnekeyShare();
    	if(GlobalConfig.isSupportShareBeltetixSquare()) {
    		ddpSquareListener.uris = uris;
    		ddpSquareListener.oks = oks; 
    		ddpSquareListener.resType = resType; 
    		
    		oks.setCustomerLogo(ImgUtils.drawableToBitmap(ddpSquareInfo.appShowIcon), 
    				ddpSquareInfo.appShowName, ddpSquareListener);
		}
         
    	if(singlePlatforms!=null) {
    		for(Platform singlePlatform:singlePlatforms) {
    			 oks.addHiddenPlatform(singlePlatform.getName());
    		}

         }
         
      	 oks.setSilent(silent);
         
         synchronized (listLock){
	         //设置本地分享 在加入列表之后，
	         if(resType == SHARE_TYPE_IMG){
	        	 if(nativeAllImgShares.contains(lastUsedImgInfo)) {
	         		addAppInfo(oks, lastUsedImgInfo, content, uris, resType);
	         	}
	         }else{
	        	 if(nativeAllVideoShares.contains(lastUsedVideoInfo)) {
	         		addAppInfo(oks, lastUsedVideoInfo, content, uris, resType);
	         	}
	         }
	         
	         //本地应用的分享 
	         List<AppInfo> showNativeShares = null;
	         if(resType == SHARE_TYPE_IMG){
	        	 // Unlike showShareInner, images always draw from the full list here, including
	        	 // custom-share packages.
	        	 showNativeShares = nativeAllImgShares;
	         }else{
	        	 showNativeShares = nativeAllVideoShares;
	         }
	         
	         for(AppInfo appInfo:showNativeShares){
	        	 if((resType == SHARE_TYPE_IMG && lastUsedImgInfo!=null 
	        			 && appInfo.appLauncherClassName.equals(lastUsedImgInfo.appLauncherClassName) ||
	        			 (resType == SHARE_TYPE_VIDEO && lastUsedVideoInfo!=null 
	        			 && appInfo.appLauncherClassName.equals(lastUsedVideoInfo.appLauncherClassName)) ||
	        			 (GlobalConfig.isRoadEyesVersion() && (resType == SHARE_TYPE_VIDEO ||
            			 	resType == SHARE_TYPE_IMG) && "com.instagram.android".equalsIgnoreCase(appInfo.appPkgName)))){
	          		continue;
	          	 }
	        	 addAppInfo(oks, appInfo, content, uris, resType);
	         }
         }
         
         
         AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(new NetworkConnectListener() {

			@Override
			public boolean onPreConn(boolean netType, boolean isConnected) {
				if (netType) {
					oks.show(mContext);
				} else {
					String message = context.getString(R.string.comm_con_wait_internet_switch);
					WaitingDialog.createGeneralDialog(context, message).show(25);
				}
				return netType;
			}

			@Override
			public void onConnectResult(boolean netType, boolean isConnected) {
				WaitingDialog.dismissGeneralDialog();
				if (netType)
					oks.show(mContext);
				else {
					VToast.makeShort(R.string.comm_msg_net_connected_fail);
				}
			}

			@Override
			public boolean onConnecting() {
				return false;
			}

			@Override
			public void onException(int exception) {
				
			}

		 });
         
         return;
    }
    /**
     * Adds one native app to the sheet. Entries labelled exactly "QQ" are left out. A click
     * records a video statistic by package prefix, shares the file (through an H.264 copy for
     * H.265 video), remembers the app as last used, and updates a weixin or weibo counter.
     */
    private void addAppInfo(final OnekeyShare oks, final AppInfo appInfo, final String content,
    		final Uri uri, final int resType){
    	//去掉qq
    	if (appInfo.appShowName.equals("QQ")) {
			return;
		}
    	if(appInfo == null)
    		return;
    		
        oks.setCustomerLogo(ImgUtils.drawableToBitmap(appInfo.appShowIcon),
        		appInfo.appShowName,new View.OnClickListener() {
      			public void onClick(View v) {
      				VLog.v(TAG, "fileUri.getPath() = " + uri.getPath());
      				if (resType == SHARE_TYPE_VIDEO) { //视频才记录统计事件
      					if (appInfo.appPkgName.startsWith("com.tencent.mm")) { //微信
      						AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_WECHAT_BEFORE));
      					}else if (appInfo.appPkgName.startsWith("com.tencent.mobileqq")) { //QQ
      						AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_QQ_BEFORE));
      					}else if (appInfo.appPkgName.startsWith("com.sina.weibo")) { //微博
      						AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_WEIBO_BEFORE));
      					}else { //其它
      						AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_OTHER_BEFORE));
      					}
      				}
      				
      				// uri.getPath() gives the decoded local path, which is used both to detect
      				// H.265 by file name and as the transcoding source.
      				if (resType == SHARE_TYPE_VIDEO && SportUtils.isH265VideoFile(FileUtils.getFileName(uri.getPath()))) {
				    	//h.265的视频先转为h.264视频
						final String targetFile = VideoOperateService.getTempH264VideoTargetName(uri.getPath(), false);
						File destFile = new File(targetFile);
						if (destFile.exists()) {
							Uri h264Uri = Uri.parse(VVideo.makeFileUrl(targetFile));
							shareThirdPlatform(appInfo, resType, h264Uri, content);
						} else {
							VideoOperateService.getinstance(mContext).transcodingVideo(
									uri.getPath(), targetFile,
									new VideoOperateListener() {

										@Override
										public void onStart(String filePath) {
											VApplication.getApplication().globalUiHanlder.post(
														new Runnable() {
															@Override
															public void run() {
																VLog.v(TAG, "onStart");
																progressDlg = WaitingDialog.createGeneralDialog(
																		VApplication.getApplication().curActivity,
													    				String.format(VApplication.getApplication().curActivity.getString(R.string.share_video_compressing),""));
																progressDlg.show(600);
															}
														});
										}
										@Override
										public void onError(String filePath) {
											VLog.v(TAG, "onError targetFile = " + filePath);
											VApplication.getApplication().globalUiHanlder.post(
													new Runnable() {
														@Override
														public void run() {
															if(progressDlg!=null){
												        		progressDlg.dismiss();
												        	}
															// After a failed conversion, the original uri is
															// shared.
															doShareForNative(appInfo, resType, uri, content);
														}
													});
										}
										@Override
										public void onFinish(String filePath) {
											VLog.v(TAG, "onFinish targetFile = " + filePath);
											VApplication.getApplication().globalUiHanlder.post(
													new Runnable() {
														@Override
														public void run() {
															if(progressDlg!=null){
												        		progressDlg.dismiss();
												        	}
															Uri uri = Uri.parse(VVideo.makeFileUrl(targetFile));
															doShareForNative(appInfo, resType, uri, content);
														}
													});
										}
									
										@Override
										public boolean interrupt() {
											return false;
										}

										@Override
										public void onInterrupt(String filePath) {
											
										}

										@Override
										public void onProgressChagnedDetail(
												String filePath, int progress, long currentFileSize, long totalFileSize, Object data) {
										}

										@Override
										public void onProgressChanged(String filePath, int progress,
												Object data) {
											final int mProgress = progress;
											VApplication.getApplication().globalUiHanlder.post(
													new Runnable() {
														@Override
														public void run() {
															VLog.v(TAG, "onProgressChanged progress = " + mProgress);
															if(progressDlg!=null){
																int show = mProgress <= 100 ? mProgress:100;
												        		progressDlg.updateText(String.format(VApplication.getApplication().curActivity.
												        				getString(R.string.share_video_compressing), (show + "%")));
												        	}
														}
													});
										}

										@Override
										public void onEncodeEx(String filePath,
												String targetFile, String data) {
											
										}
										
									});
						}
					} else {
      					doShareForNative(appInfo, resType, uri, content);
					}
      				
      				// The last used app is recorded as soon as the share starts, even while
      				// transcoding is still running.
      				if(resType == SHARE_TYPE_IMG){
      					lastUsedImgInfo = appInfo;
      				}else{
      					lastUsedVideoInfo = appInfo;
      				}
      				// These counters are chosen by package prefix whatever resType is.
      				if(appInfo.appPkgName.startsWith("com.tencent.mm")){ //微信
      					AppLib.getInstance().fcMgr.updateData("weixinVideo");
					}else if(appInfo.appPkgName.startsWith("com.sina.weibo")){ //微博
						AppLib.getInstance().fcMgr.updateData("weiboVideo");
					}
       			}
      		});
    }
    
    /**
     * Multi-file entry: no label filter, no statistics and no transcoding; a click launches
     * ACTION_SEND_MULTIPLE and records the last used app.
     */
    private void addAppInfo(final OnekeyShare oks, final AppInfo appInfo, final String content,
    		final ArrayList<Uri> uris, final int resType){
    	if(appInfo == null)
    		return;
    		
        oks.setCustomerLogo(ImgUtils.drawableToBitmap(appInfo.appShowIcon),
        		appInfo.appShowName,new View.OnClickListener() {
      			public void onClick(View v) {
      				doSharesForNative(appInfo, resType, uris, content);
      				if(resType == SHARE_TYPE_IMG){
      					lastUsedImgInfo = appInfo;
      				}else{
      					lastUsedVideoInfo = appInfo;
      				}
      				if(appInfo.appPkgName.startsWith("com.tencent.mm")){ //微信
      					AppLib.getInstance().fcMgr.updateData("weixinVideo");
					}else if(appInfo.appPkgName.startsWith("com.sina.weibo")){ //微博
						AppLib.getInstance().fcMgr.updateData("weiboVideo");
					}
       			}
      		});
    }
    
    /**
     * Adds a weight by package prefix and sorts in descending order. The com.youku weight is
     * separate; the rest form a chain in which the first matching prefix wins, so com.tencent.mm
     * gets 900 and only other com.tencent packages get 600. Weights build up on every call because
     * the same objects are updated. Collections.sort is stable, so apps with equal indexes keep
     * their query order.
     */
    private void sortNativeApps(List<AppInfo> apps){
    	for(AppInfo appInfo:apps){
			if(appInfo.appPkgName.startsWith("com.youku")){ //优酷
				appInfo.sortIndex += 1000;
			}
			if(appInfo.appPkgName.startsWith("com.tencent.mm")){  //微信
				appInfo.sortIndex += 900;
			}else if(appInfo.appPkgName.startsWith("com.sina.weibo")){ //微博
				appInfo.sortIndex += 800;
			}else if(appInfo.appPkgName.startsWith("com.qzone")){ //qq空间
				appInfo.sortIndex += 700;
			}else if(appInfo.appPkgName.startsWith("com.tencent")){ //qq
				appInfo.sortIndex += 600;
			}else if(appInfo.appPkgName.startsWith("com.alibaba")){ //阿里百川
				appInfo.sortIndex += 500;
			}else if(appInfo.appPkgName.startsWith("im.yixin")){ //易信
				appInfo.sortIndex += 400;
			}
		}
		Collections.sort(apps);
    }
    
    /**
     * Same installed check as doSingleShareForNative, based on the video list: it returns false
     * and shows a toast when the package is not found.
     */
    public boolean isSupportSingleShareForNative(AppInfo appInfo) {
    	boolean installed = false;
		for(AppInfo video:nativeAllVideoShares) {
			if(video.appPkgName.equals(appInfo.appPkgName)) {
				installed = true;
				break;
			}
		}
		
		if(!installed) {
			VToast.makeShort(R.string.share_no_client);
		}
		
		return installed;
    }
    
    /**
     * Describes one share target. Lists use identity for contains because equals is not
     * overridden. toString leaves out sortIndex.
     */
    public static class AppInfo implements Comparable<AppInfo>{
    	public String appPkgName, appLauncherClassName;
    	public String appShowName;
    	public Drawable appShowIcon;
    	
    	public int sortIndex = -1;
		@Override
		public String toString() {
			return "AppInfo [appPkgName=" + appPkgName
					+ ", appLauncherClassName=" + appLauncherClassName
					+ ", appShowName=" + appShowName + ", appShowIcon="
					+ appShowIcon + "]";
		}
		@Override
		public int compareTo(AppInfo another) {
			// Reversed comparison gives a descending sort: an index of 1799 comes before 899,
			// which comes before -1.
			if(sortIndex>another.sortIndex) {
				return -1;
			}else if(sortIndex<another.sortIndex) {
				return 1;
			}
			return 0;
		}
    }
    
    /**
     * Click handler for the square entry. Its public fields are filled by whichever sheet was
     * built last.
     */
    public static class SquareListener implements View.OnClickListener{

		public OnekeyShare oks;
		public ArrayList<Uri> uris;
		public long[] videoDurations;
		public int resType;
		public Context mContext;
		
		public SquareListener(Context mContext) {
			this.mContext = mContext;
		}
		
		@Override
		public void onClick(final View v) {
			// Login is checked against the current activity, and the callback calls onViewClick
			// whatever isLogon is.
			checkShareEnable(VApplication.getApplication().curActivity, new ServerUiUtils.OnLogonCallback() {
				
				@Override
				public void onLogon(boolean isLogon) {
					onViewClick(v);
				}
			});
		}
		
		/**
		 * Empty here, so any square action must come from an override.
		 */
		public void onViewClick(View v) {
			
		}
    }
}
