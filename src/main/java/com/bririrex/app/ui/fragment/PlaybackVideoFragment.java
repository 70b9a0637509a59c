/*
 * Hosts an AlbumListDisplay as the fragment's entire view, passing the fragment arguments to it
 * through an Intent because init takes one. Resume, pause and destroy are forwarded to the
 * display. onDestroyView drops it, and the next onCreateView builds a new one.
 */
package com.bririrex.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.handlerview.AlbumListDisplay;

/**
 * 录像列表页：用参数（extra_uuid、extra_bssid、file_list_key、play_back_list 或 is_from_local_album）初始化一个相册列表
 */
public class PlaybackVideoFragment extends AbsFragment {
    private static final String TAG = "PlaybackVideoFragment";

    private AlbumListDisplay mAlbumListDisplay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VLog.v(TAG, "onCreateView");
        mAlbumListDisplay = new AlbumListDisplay(getActivity());
        if (getActivity() instanceof AbsActionbarActivity) {
            // setContainer is called only when the host is an AbsActionbarActivity; otherwise the
            // display is initialised without a container.
            mAlbumListDisplay.setContainer((AbsActionbarActivity) getActivity(), this, savedInstanceState);
        }
        Intent intent = new Intent();
        if (getArguments() != null) {
            // With no arguments, init receives an empty Intent.
            intent.putExtras(getArguments());
        }
        mAlbumListDisplay.init(intent);
        return mAlbumListDisplay;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAlbumListDisplay != null) {
            mAlbumListDisplay.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAlbumListDisplay != null) {
            mAlbumListDisplay.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAlbumListDisplay != null) {
            mAlbumListDisplay.onDestroy();
            // Clearing the field lets the null checks in onResume and onPause skip the display
            // until a new view is created.
            mAlbumListDisplay = null;
        }
    }
}
