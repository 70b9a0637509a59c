/*
 * Delegates data display and event handling for an existing view tree. The constructor stores the
 * context, takes the network manager from the app library singleton and records the root view
 * through setRootView. The lookup and resource helpers forward to rootView or the context. The
 * visibility, click and background setters act on rootView only while it is non-null. Subclasses
 * supply refreshUI and the onResume, onPause and onDestroy callbacks.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;

/**
 * 自定义AbsHandlerview的 数据显示 和 事件触发 委托者。
 */
public abstract class AbsHandler {
    protected Context context;
    protected View rootView;
    protected NetworkMgr netMgr;
    public AbsHandler(Context context, View v) {
        this.context = context;
        netMgr = AppLib.getInstance().phoneMgr.netMgr;
        // This goes through the overridable setRootView, so a subclass override runs here, before
        // that subclass's own field initializers have run.
        setRootView(v);
    }

    protected void setRootView(View v) {
        this.rootView = v;
    }

    /**
     * There is no null guard on rootView here, so a null root view makes this throw
     * NullPointerException.
     */
    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public String getString(int id) {
        return context.getString(id);
    }

    public String getString(int id, Object... args) {
        return context.getString(id, args);
    }

    public int getColor(int id) {
        return context.getResources().getColor(id);
    }

    public Drawable getDrawable(int id) {
        return context.getResources().getDrawable(id);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * 刷新界面
     * <p>子类需实现此方法，用于实现相关界面内容的更新
     */
    public abstract void refreshUI();

    /**
     * The argument is the visibility flag itself (such as View.GONE), not a view id; nothing
     * happens while rootView is null.
     */
    public void setVisibility(int id){
        if (rootView != null) {
            rootView.setVisibility(id);
        }
    }
    public void setOnClickListener(View.OnClickListener onClickListener){
        if (rootView != null) {
            rootView.setOnClickListener(onClickListener);
        }
    }
    public void setBackgroundResource( int res){
        if (rootView != null) {
            rootView.setBackgroundResource(res);
        }
    }

    public abstract void onResume();

    public abstract void onPause();

    /**
     * 销毁的时候，处理一些额外的东西。
     */
    public abstract void onDestroy();

}
