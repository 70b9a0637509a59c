/*
 * A base LinearLayout that keeps its context and the app library's network manager for subclasses
 * that render data and handle events. Subclasses must implement refreshUI, onDestroy,
 * onSaveInstanceState and onLowMemory. setContainer, onResume and onPause default to doing
 * nothing. runOnUi hands tasks to the application's global UI handler.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.fragment.AbsFragment;

/**
 * 自定义View的 数据显示 和 事件触发的 委托者。
 */
public abstract class AbsHandlerView extends LinearLayout {
	protected Context context;
	protected NetworkMgr netMgr;
	
	public AbsHandlerView(Context context) {
		super(context);
		this.context = context;
		netMgr = AppLib.getInstance().phoneMgr.netMgr;
	}
	
	public AbsHandlerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// In the layout editor preview the singleton lookup is skipped, leaving netMgr null. The
		// other two constructors do the lookup unconditionally.
		if(isInEditMode()) {
		    return;
		}
		netMgr = AppLib.getInstance().phoneMgr.netMgr;
	}
	
	public AbsHandlerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		netMgr = AppLib.getInstance().phoneMgr.netMgr;
	}
	
	public String getString(int id) {
		return context.getString(id);
	}

	public Drawable getDrawable(int id){
		return context.getResources().getDrawable(id);
	}

	/**
	 * 刷新界面
	 * <p>子类需实现此方法，用于实现相关界面内容的更新
	 */
	public abstract void refreshUI();
	
	/**
	 * This is empty by default; subclasses override it when they need the hosting activity,
	 * fragment or saved state.
	 */
	public void setContainer(AbsActionbarActivity absActivity, AbsFragment absFragment, Bundle savedInstanceState) {
	}
	
	public void onResume() {
	}
	
	public void onPause() {
	}
	
	/**
	 * 销毁的时候，处理一些额外的东西。
	 */
	public abstract void onDestroy();

	public abstract void onSaveInstanceState(Bundle iState);

	public abstract void onLowMemory();
	
	/**
	 * A null task is ignored rather than posted; a non-null task is posted instead of being run
	 * inline.
	 */
	public void runOnUi(Runnable task) {
		if(task != null) {
			VApplication.getApplication().globalUiHanlder.post(task);
		}
	}
}
