/*
 * Base for event list tabs. It holds its host Activity only while attached, and declares two
 * hooks: one for the album reminder's visibility and one for gravity-driven rotation. Subclasses
 * must null-check mActivity, because onAttach sets it only for an Activity context and onDetach
 * clears it.
 */
package com.bririrex.app.ui.fragment;

import android.app.Activity;
import android.content.Context;

/**
 * 事件列表页（快照/紧急事件）的基类，持有所在的 Activity
 */
public abstract class LiveTabFragment extends AbsFragment {

    /**
     * Set while attached, null before onAttach and after onDetach.
     */
    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * 更新相册入口提示的显示状态
     */
    public abstract void updateRemindVisibility(int visibility);

    /**
     * 打开或关闭所在界面的重力感应旋转
     */
    public abstract void enableGravity(boolean enableGravity, boolean harfGravity);
}
