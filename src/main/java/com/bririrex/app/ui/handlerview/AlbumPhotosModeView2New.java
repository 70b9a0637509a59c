/*
 * Configures the shared album list display for local photos. The attribute constructor builds an
 * empty Intent, marks it as a local album with list key -10 and passes it to init. It then
 * registers for two local-resource messages and sets the empty-state image and text. Either
 * message reloads the list through initData(false), and onDestroy unregisters the observer.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.framework.IMsgObserver;

/**
 * 普通图片显示
 */
public class AlbumPhotosModeView2New extends AlbumListDisplay implements IMsgObserver {
	
	public AlbumPhotosModeView2New(Context context) {
		// This constructor skips init, so the view gets no list key, registrations or empty state
		// unless initialize is called later.
		super(context);
	}
	public AlbumPhotosModeView2New(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init(){
		Intent intent = new Intent();
		initialize(intent);
	}
	
	public void initialize(Intent intent) {
		intent.putExtra("is_from_local_album", true);
		intent.putExtra("file_list_key", -10);
		init(intent);
		AppLib.getInstance().localResMgr.register(196611, this);
		AppLib.getInstance().localResMgr.register(197892, this);
		setEmptyImage(R.drawable.youmera_photo_empty);
		setEmptyText( getContext().getResources().getString(R.string.no_photo_file_yet));
	}
	@Override
	public boolean msgArrival(int what, Object arg) {
		if (what == 196611 || what == 197892) {
			initData(false);
		}
		// It returns false whether or not the message was handled.
		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLib.getInstance().localResMgr.unRegister(this);
	}
}
