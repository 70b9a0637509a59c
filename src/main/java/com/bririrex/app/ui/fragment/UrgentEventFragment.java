/*
 * Hosts an UrgentEventView as a tab and links it to the host activity. onAttach requires the host
 * to implement OnMenuClickListener. onCreateView builds the view from the arguments and registers
 * listeners that send selection changes and item taps up to the host. The selection listener
 * caches both select mode and the all-selected flag, and updateSelectAll reads the flag to choose
 * between selecting everything and cancelling. This view has a remind icon with a popup window.
 * The popup is dismissed whenever the icon is hidden and on every configuration change. Lifecycle
 * events are relayed to the view, and gravity is reset with enableGravity(false,false) on create,
 * resume and show.
 */
package com.bririrex.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.fragment.listener.OnMenuClickListener;
import com.bririrex.app.ui.handlerview.AlbumListDisplay;
import com.bririrex.app.ui.handlerview.UrgentEventView;

public class UrgentEventFragment extends LiveTabFragment {
    private static final String TAG = "UrgentEventFragment";
    private UrgentEventView mUrgentEventView;
    /**
     * Last all-selected state from the view. It starts false, so the first updateSelectAll selects
     * everything.
     */
    private boolean mIsSelectAll;
    private OnMenuClickListener mOnMenuClickListener;
    /**
     * Cached select-mode state from the view. It is written here but the toggle in
     * updateSelectMode asks the view directly.
     */
    private boolean mIsSelectMode;
    /**
     * On each selection change it caches mode and all-selected state. Entering select mode hides
     * the remind icon, which also closes its popup. Both states are then reported to the host. If
     * no host listener is set, none of this happens.
     */
    private AlbumListDisplay.IFileSelectListener mOnFileSelectListener = new AlbumListDisplay.IFileSelectListener() {

        @Override
        public void selectNumCallBack(int positionCount, boolean selectMode, boolean allSelect) {
            if (mOnMenuClickListener != null) {
                mIsSelectMode = selectMode;
                mIsSelectAll = allSelect;
                updateRemindVisibility(mIsSelectMode ? View.GONE : View.VISIBLE);
                mOnMenuClickListener.onMenuClickCallback(mIsSelectMode, mIsSelectAll);
            }
        }
    };
    /**
     * Passes item taps with position, file type and category straight to the host.
     */
    private AlbumListDisplay.IFileSelectTypeListener mOnFileSelectTypeListener = new AlbumListDisplay.IFileSelectTypeListener() {

        @Override
        public void selectFileType(int position, int fileType, int category) {
            if (mOnMenuClickListener != null) {
                mOnMenuClickListener.onItemClickCallback(position, fileType, category);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VLog.v(TAG, "onCreateView");
        mUrgentEventView = new UrgentEventView(getActivity());
        Intent intent = new Intent();
        // The fragment arguments are copied into an Intent because the view's init takes one.
        intent.putExtras(getArguments());
        mUrgentEventView.init(intent);
        mUrgentEventView.setOnFileSelectListener(mOnFileSelectListener);
        mUrgentEventView.setOnFileSelectTypeListener(mOnFileSelectTypeListener);

        // The view is assigned by now, so the remind icon is actually shown.
        updateRemindVisibility(View.VISIBLE);
        enableGravity(false,false);
        return mUrgentEventView;
    }

    @Override
    public void onAttach(Context activity) {
        // A host without OnMenuClickListener fails here with a RuntimeException.
        if (!(activity instanceof OnMenuClickListener)) {
            throw new RuntimeException(activity.toString() + "must implements OnMenuClickCallbackListener");
        }
        mOnMenuClickListener = (OnMenuClickListener) activity;
        super.onAttach(activity);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reapplies gravity each time a show/hide switch makes the tab visible again.
        if(hidden == false){
            enableGravity(false,false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mUrgentEventView != null) {
            mUrgentEventView.onResume();
            enableGravity(false,false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mUrgentEventView != null) {
            mUrgentEventView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mUrgentEventView != null) {
            mUrgentEventView.onDestroy();
            // Clearing the field lets the later null checks skip the destroyed view.
            mUrgentEventView = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes the remind popup on rotation or another configuration change. The view must
        // exist, because there is no null check.
        mUrgentEventView.dismissRemindPopupWindow();
    }

    /**
     * 更新选择模式
     */
    public void updateSelectMode() {
        // Toggles select mode from the view's own state and assumes onCreateView has run.
        if (mUrgentEventView.isSelectMode()) {
            mUrgentEventView.exitSelectMode();
        } else {
            mUrgentEventView.intoSelectMode(null);
        }
    }

    /**
     * 全选
     */
    public void updateSelectAll() {
        // Uses the cached flag, so select all and cancel alternate.
        if (mIsSelectAll) {
            mUrgentEventView.selectCancel();
        } else {
            mUrgentEventView.selectAll();
        }
    }

    @Override
    public void updateRemindVisibility(int visibility) {
        // Does nothing until both the host activity and the view exist.
        if (mActivity == null || mUrgentEventView == null) {
            return;
        }
        mUrgentEventView.setRemindIconVisibility(visibility);
        // Hiding the icon with GONE or INVISIBLE also dismisses its popup, so the popup never
        // stays open over a hidden icon.
        if (visibility != View.VISIBLE) {
            mUrgentEventView.dismissRemindPopupWindow();
        }
    }

    @Override
    public void enableGravity(boolean enableGravity, boolean harfGravity) {
        // Acts only on an AbsActionbarActivity host that is not finishing; otherwise it is a
        // no-op.
        if(mActivity == null || mActivity.isFinishing() || !(mActivity instanceof AbsActionbarActivity)){
            return;
        }
        AbsActionbarActivity actionbarActivity = (AbsActionbarActivity)mActivity;
        actionbarActivity.enableAutoGrivate(enableGravity, harfGravity);
    }
}
