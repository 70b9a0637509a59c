/*
 * Configures the shared album list display for ordinary videos. It builds a local-album Intent
 * with list key -20, passes it to init, registers for three local-resource messages and sets the
 * video empty-state image and text. Matching messages reload the list through initData(false), and
 * onDestroy unregisters.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.VLog;

/**
 * 普通视频显示
 */
public class AlbumVideoModeView2New extends AlbumListDisplay implements IMsgObserver {
	public AlbumVideoModeView2New(Context context) {
		// This constructor does not run init, so nothing is registered or configured until
		// initialize is called.
		super(context);
	}
	
	public AlbumVideoModeView2New(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init(){
		Intent intent = new Intent();
		initialize(intent);
	}

	public void initialize(Intent intent) {
		intent.putExtra("is_from_local_album", true);
		intent.putExtra("file_list_key", -20);
		init(intent);
		AppLib.getInstance().localResMgr.register(196611, this);
		AppLib.getInstance().localResMgr.register(197892, this);
		AppLib.getInstance().localResMgr.register(198657, this);
		setEmptyImage(R.drawable.youmera_video_empty);
        setEmptyText( getContext().getResources().getString(R.string.no_video_file_yet));
	}
	
	@Override
	public boolean msgArrival(int what, Object arg) {
		// Every incoming code is logged before filtering. 18874386 also triggers a reload,
		// although initialize does not register for it here.
		VLog.v("AlbumListDisplay", "msgArrival " + what);
		if (what == 196611 || what == 197892 || what == 198657 || what == 18874386) {
			initData(false);
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLib.getInstance().localResMgr.unRegister(this);
	}
}
