/*
 * Configures the shared album list display for urgent recordings. It builds a local-album Intent
 * with list key -30, passes it to init, registers for two local-resource messages and sets the
 * urgent empty-state image and text. Either message triggers initData(false), and onDestroy
 * unregisters from the local resource manager.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.framework.IMsgObserver;

/**
 * 紧急录像显示
 */
public class AlbumUrgentModeView2New extends AlbumListDisplay implements IMsgObserver {
	public AlbumUrgentModeView2New(Context context) {
		// Unlike the attribute constructor, this one does not call init, so there is no list key,
		// observer registration or empty state until initialize runs.
		super(context);
	}
	
	public AlbumUrgentModeView2New(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init(){
		Intent intent = new Intent();
		initialize(intent);
	}

	public void initialize(Intent intent) {
		intent.putExtra("is_from_local_album", true);
		intent.putExtra("file_list_key", -30);
		init(intent);
		AppLib.getInstance().localResMgr.register(196611, this);
		AppLib.getInstance().localResMgr.register(197892, this);
		setEmptyImage(R.drawable.youmera_urgent_empty);
        setEmptyText( getContext().getResources().getString(R.string.no_urgent_file_yet));
	}
	
	@Override
	public boolean msgArrival(int what, Object arg) {
		if (what == 196611 || what == 197892) {
			initData(false);
		}
		// It returns false for every message, handled or not.
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLib.getInstance().localResMgr.unRegister(this);
	}
}
