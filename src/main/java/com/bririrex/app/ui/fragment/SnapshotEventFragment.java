/*
 * Hosts a SnapshotEventView as a tab and links it to the host activity. onAttach requires the host
 * to implement OnMenuClickListener and runs before onCreateView. onCreateView builds the view from
 * the fragment arguments and registers two listeners that pass selection changes and item taps up
 * to the host. The selection listener caches the all-selected flag, and updateSelectAll reads that
 * flag to choose between selecting everything and cancelling. Lifecycle events are relayed to the
 * view. Creating, resuming or re-showing the fragment calls enableGravity(false,false).
 */
package com.bririrex.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.fragment.listener.OnMenuClickListener;
import com.bririrex.app.ui.handlerview.AlbumListDisplay;
import com.bririrex.app.ui.handlerview.SnapshotEventView;

public class SnapshotEventFragment extends LiveTabFragment {
    private static final String TAG = "SnapshotEventFragment";
    private SnapshotEventView mSnapShotEventView;
    /**
     * Last all-selected state reported by the view. It starts false, so the first updateSelectAll
     * call selects everything.
     */
    private boolean mIsSelectAll;
    private OnMenuClickListener mOnMenuClickListener;

    /**
     * Runs when the view's selection changes. It hides the remind title while in select mode and
     * reports mode and all-selected state to the host. If no host listener is set yet, nothing
     * happens, and allSelect is not cached either.
     */
    private AlbumListDisplay.IFileSelectListener mOnFileSelectListener = new AlbumListDisplay.IFileSelectListener(){
        @Override
        public void selectNumCallBack(int positionCount, boolean selectMode, boolean allSelect) {
            if (mOnMenuClickListener != null) {
                mIsSelectAll = allSelect;
                updateRemindVisibility(selectMode ? View.GONE : View.VISIBLE);
                mOnMenuClickListener.onMenuClickCallback(selectMode, mIsSelectAll);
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
        mSnapShotEventView = new SnapshotEventView(getActivity());
        // The arguments are copied into an Intent because the view's init takes an Intent.
        Intent intent = new Intent();
        intent.putExtras(getArguments());
        mSnapShotEventView.init(intent);
        mSnapShotEventView.setOnFileSelectListener(mOnFileSelectListener);
        mSnapShotEventView.setOnFileSelectTypeListener(mOnFileSelectTypeListener);

        // The view field is already assigned here, so updateRemindVisibility passes its null
        // check. Select mode starts off, so the title is shown.
        updateRemindVisibility(View.VISIBLE);
        enableGravity(false,false);
        return mSnapShotEventView;
    }

    @Override
    public void onAttach(Context activity) {
        // A host without OnMenuClickListener fails at once with a RuntimeException, instead of
        // losing callbacks silently later.
        if (!(activity instanceof OnMenuClickListener)) {
            throw new RuntimeException(activity.toString() + "must implements OnMenuClickCallbackListener");
        }
        mOnMenuClickListener = (OnMenuClickListener) activity;
        super.onAttach(activity);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reapplies the gravity setting when a show/hide switch makes this tab visible again.
        if(hidden == false){
            enableGravity(false,false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSnapShotEventView != null) {
            mSnapShotEventView.onResume();
            enableGravity(false,false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSnapShotEventView != null) {
            mSnapShotEventView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSnapShotEventView != null) {
            mSnapShotEventView.onDestroy();
            // Clearing the field makes the null checks in onResume, onPause and
            // updateRemindVisibility skip the destroyed view.
            mSnapShotEventView = null;
        }
    }

    /**
     * 更新选择模式
     */
    public void updateSelectMode() {
        // Toggles select mode from the view's own state. This assumes onCreateView has run,
        // because there is no null check.
        if (mSnapShotEventView.isSelectMode()) {
            mSnapShotEventView.exitSelectMode();
        } else {
            mSnapShotEventView.intoSelectMode(null);
        }
    }

    /**
     * 全选
     */
    public void updateSelectAll() {
        // Chooses from the cached flag, so select all and cancel alternate as the view reports
        // changes.
        if (mIsSelectAll) {
            mSnapShotEventView.selectCancel();
        } else {
            mSnapShotEventView.selectAll();
        }
    }

    @Override
    public void updateRemindVisibility(int visibility) {
        // Does nothing until both the host activity and the view exist.
        if (mActivity == null || mSnapShotEventView == null) {
            return;
        }
        mSnapShotEventView.setRemindTitleVisibility(visibility);
    }

    @Override
    public void enableGravity(boolean enableGravity, boolean harfGravity) {
        // Acts only on an AbsActionbarActivity host that is not finishing; in any other case the
        // call is a no-op.
        if(mActivity == null || mActivity.isFinishing() || !(mActivity instanceof AbsActionbarActivity)){
            return;
        }
        AbsActionbarActivity actionbarActivity = (AbsActionbarActivity)mActivity;
        actionbarActivity.enableAutoGrivate(enableGravity, harfGravity);
    }
}
