/*
 * Shows urgent-event files, subscribing in init to three local-resource message codes and one
 * live-state code, all handled in msgArrival. One code reloads the list. Another deletes, off the
 * UI thread, the database records of given files whose download is unfinished or whose file is
 * gone. A third removes given files from the parent's first image and video lists. The live-state
 * code stores in VParams whether playback is active.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.db.VImageDao;
import com.bririrex.app.sdk.bz.albummgr.db.VVideoDao;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.livemgr.service.ILiveStateListener;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * 紧急事件显示
 */
public class UrgentEventView extends AlbumListDisplay {
	public UrgentEventView(Context context) {
		super(context);
	}

	public UrgentEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UrgentEventView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void init(Intent intent) {
		// Each registration here is undone in onDestroy: localResMgr drops all of this view's
		// codes in one call, while liveMgr needs the code again.
		AppLib.getInstance().localResMgr.register(197892, this);
		AppLib.getInstance().localResMgr.register(197894, this);
		AppLib.getInstance().localResMgr.register(197893, this);
		AppLib.getInstance().liveMgr.register(851970, this);
		super.init(intent);
		this.setEmptyImage(R.drawable.youmera_urgent_empty);
		this.setEmptyText(getContext().getResources().getString(R.string.no_urgent_file_yet));
	}

	@Override
	public boolean msgArrival(int what, Object obj) {
		// Every case ends by returning false, and unknown codes fall to default and do nothing.
		switch (what) {
		case 197892:
			initData(false);
			break;
		case 197893:{
			// obj must be a Collection whose elements are VBaseFile; null or an empty collection
			// returns without doing any work.
			if(obj == null)
				break;
			final Collection<VBaseFile> files = (Collection<VBaseFile>) obj;
			final VVideoDao videoDao = AppLib.getInstance().localResMgr.videoDao;
			final VImageDao imageDao = AppLib.getInstance().localResMgr.imageDao;
			if(files.isEmpty())
				break;
			// The record lookups and file-existence checks run in doInBackground off the UI
			// thread. onPostExecute then runs on the UI thread and reloads the list only when at
			// least one record was deleted.
			SystemUtils.asyncTaskExec(new AsyncTask() {
				protected Object doInBackground(Object[] params) {
					return deleteStaleFiles(params);
				}

				protected void onPostExecute(Object result) {
					refreshIfChanged((Boolean) result);
				}

				// A file with no matching record is skipped. Example: a video whose record has
				// isDownFinish true but whose file no longer exists on disk is deleted and sets
				// result to true, while one with a finished download and an existing file is kept.
				// The lookup and the delete use the passed file's localUrl, while the existence
				// check uses the record's own localUrl.
				protected Boolean deleteStaleFiles(Object[] params) {
					boolean result = false;
					for(VBaseFile file:files) {
						if(file.isVideoFile()) {
							VVideo videoNew = videoDao.queryByFilePath(file.localUrl);
							if(videoNew == null) {
								VLog.v("AlbumListDisplay", "videoDao.queryByFilePath(file.localUrl) = null.");
								continue;
							}else{
								VLog.v("AlbumListDisplay", "video = " + videoNew + ", video.isDownFinish = " + videoNew.isDownFinish 
										+ ", new File(video.localUrl).exists() = " + new File(videoNew.localUrl).exists());
							}
							if(!videoNew.isDownFinish || !new File(videoNew.localUrl).exists()) {
								videoDao.deleteVideoByFilePath(file.localUrl);
								result = true;
							}
						}else {
							VImage imageNew = imageDao.queryByFilePath(file.localUrl);
							if(imageNew == null) {
								VLog.v("AlbumListDisplay", "imageDao.queryByFilePath(file.localUrl) = null.");
								continue;
							}else{
								VLog.v("AlbumListDisplay", "image = " + imageNew + ", image.isDownFinish = " + imageNew.isDownFinish 
										+ ", new File(image.localUrl).exists() = " + new File(imageNew.localUrl).exists());
							}
							if(!imageNew.isDownFinish || !new File(imageNew.localUrl).exists()) {
								imageDao.deleteImageByFilePath(file.localUrl);
								result = true;
							}
						}
					}
					return result;
				}

				protected void refreshIfChanged(Boolean changed) {
					// Inside the anonymous task, super refers to AsyncTask. deleteStaleFiles
					// always returns a non-null Boolean, so unboxing changed cannot throw.
					super.onPostExecute(changed);
					if(changed)
						initData(false);
				}
			});
		}
		break;
		case 197894: {
            if(obj == null)
               break;
		    Collection<VBaseFile> filter = (Collection<VBaseFile>) obj;
		    // Removes the given files from the list at index 0 of downloadedImages and downloadedVideos, matching by
		    // VBaseFile equality. Any non-empty list triggers a reload, even when nothing matched.
		    if(!filter.isEmpty()) {
		        // Stays false when both lists are null or empty, so no reload happens then.
		        boolean upthumb = false;
		        List<VBaseFile> alreadys = downloadedImages.get(0);
		        if(alreadys != null && !alreadys.isEmpty()) {
		            alreadys.removeAll(filter);
		            upthumb = true;
		        }
		        alreadys = downloadedVideos.get(0);
		        if(alreadys != null && !alreadys.isEmpty()) {
		            alreadys.removeAll(filter);
		            upthumb = true;
		        }
		        if(upthumb)
		            initData(false);
            }
		}
		    break;
		case 851970:
			// Any status other than playback, including a null obj, stores false.
			if((ILiveStateListener.PLAYBACK_STATUS) obj == ILiveStateListener.PLAYBACK_STATUS.playback)
				VParams.putParam("non_toast_cancel_download_tagboolean", true);
			else
				VParams.putParam("non_toast_cancel_download_tagboolean", false);
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLib.getInstance().localResMgr.unRegister(this);
		AppLib.getInstance().liveMgr.unRegister(851970, this);
	}
}
