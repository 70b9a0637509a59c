/*
 * Plays one video in a VideoView, taking its path from the "extra" array at index "position", plus
 * an optional VBaseFile, from the arguments. updateSource shows the cover and play button and
 * loads the path that getPlayPath chooses; playback starts only when the play button is tapped.
 * Taps on the cover or the video toggle the mode of the hosting ImageAndVideoActivity. Playback
 * pauses in onPause and when videoMgr delivers 143380, and onDestroyView unregisters the fragment
 * and stops playback.
 */
package com.bririrex.app.ui.fragment;

import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.ImageAndVideoActivity;
import com.cam.ddpplugin.R;

import java.io.File;

/**
 * 视频播放页：参数 "extra" 的第一项为视频路径；回放列表时 KEY_KEY_VBASEFILE 带对应的文件对象
 */
public class LocalPlayerFragment extends AbsFragment implements IMsgObserver {
    private static final String TAG = "LocalPlayerFragment";

    private VideoView mVideoView;
    private ImageView mCoverView;
    private ImageView mPlayBtn;
    private String mStrVideoPath;
    private VBaseFile mVBaseFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ui_fragment_local_player, container, false);
        mVideoView = (VideoView) root.findViewById(R.id.ui_local_player_video);
        mCoverView = (ImageView) root.findViewById(R.id.ui_local_player_cover);
        mPlayBtn = (ImageView) root.findViewById(R.id.ui_local_player_play);

        Bundle args = getArguments();
        if (args != null) {
            String[] paths = args.getStringArray("extra");
            int position = args.getInt("position", 0);
            if (paths != null && position >= 0 && position < paths.length) {
                // A missing array or an out-of-range position leaves mStrVideoPath null, so no
                // source is loaded and the play button does nothing.
                mStrVideoPath = paths[position];
            }
            Object file = args.getSerializable(ImageAndVideoActivity.KEY_KEY_VBASEFILE);
            if (file instanceof VBaseFile) {
                mVBaseFile = (VBaseFile) file;
            }
        }
        VLog.v(TAG, "video path = " + mStrVideoPath);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The cover is hidden only once the player is prepared, so it fills the view until
                // a frame can be shown.
                mCoverView.setVisibility(View.GONE);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayBtn.setVisibility(View.VISIBLE);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                VLog.e(TAG, "play error what = " + what + ", extra = " + extra + ", path = " + mStrVideoPath);
                mPlayBtn.setVisibility(View.VISIBLE);
                mCoverView.setVisibility(View.VISIBLE);
                // Returning true tells VideoView the error is handled, so it shows no error dialog
                // of its own; the cover and play button return so the user can retry.
                return true;
            }
        });
        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlay();
            }
        });
        View.OnClickListener modeChange = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ImageAndVideoActivity) {
                    ((ImageAndVideoActivity) getActivity()).modeChange();
                }
            }
        };
        mCoverView.setOnClickListener(modeChange);
        mVideoView.setOnClickListener(modeChange);
        updateSource();
        // The viewer sends 143380 whenever it switches page or file, so playback stops then.
        AppLib.getInstance().videoMgr.register(143380, this);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here stops the video from playing on while the fragment is not in front.
        mediaPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, so a recreated view registers afresh;
        // stopPlayback releases the player of the view being destroyed.
        AppLib.getInstance().videoMgr.unRegister(this);
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }

    @Override
    public boolean msgArrival(int what, Object arg) {
        // runOnUiThread makes the pause run on the main thread whatever thread delivers the
        // message. The getActivity check skips the message once the fragment is detached.
        if (what == 143380 && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mediaPause();
                }
            });
        }
        return false;
    }

    /**
     * 更换播放的视频（如删除后文件路径变化）
     */
    public void setStrVideoPath(String strVideoPath) {
        mStrVideoPath = strVideoPath;
        // Before the view exists, the path is only stored, and onCreateView then replaces it with
        // the arguments' path when that index is valid.
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            updateSource();
        }
    }

    /**
     * 暂停播放
     */
    public void mediaPause() {
        // The play button is shown even when nothing was playing, so the user can always start
        // again from this state.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        if (mPlayBtn != null) {
            mPlayBtn.setVisibility(View.VISIBLE);
        }
    }

    private void mediaPlay() {
        // The path is resolved again on every tap, so a file that appears or disappears between
        // taps changes what is played.
        if (mVideoView == null || StringUtils.isEmpty(getPlayPath())) {
            return;
        }
        // The button stays hidden until playback completes or fails, and both of those listeners
        // show it again.
        mPlayBtn.setVisibility(View.GONE);
        mVideoView.start();
    }

    /**
     * The local file is played when it is on disk. Otherwise a playback-list file is played from
     * the camera's address.
     */
    private String getPlayPath() {
        if (mStrVideoPath == null) {
            return null;
        }
        String localPath = mStrVideoPath.replace("file://", "");
        if (new File(localPath).exists() || mStrVideoPath.startsWith("http")) {
            return mStrVideoPath;
        }
        // getArguments() is non-null here whenever mVBaseFile is set, because mVBaseFile comes
        // only from the arguments. Without a VBaseFile or a matching device, the original path is
        // returned even though no such file exists, and playing it reaches the error listener.
        Device dev = mVBaseFile == null ? null : AppLib.getInstance().devMgr.getDevByUuidAndBssid(
                getArguments().getString("extra_uuid"), getArguments().getString("extra_bssid"));
        return dev != null ? dev.getCurOprDev().getPlayBackFileUrl(mVBaseFile.name) : mStrVideoPath;
    }

    private void updateSource() {
        // Resetting both to visible means a new source stays behind its cover, with the play
        // button offered, until it is prepared.
        mPlayBtn.setVisibility(View.VISIBLE);
        mCoverView.setVisibility(View.VISIBLE);
        String cover = mVBaseFile != null ? mVBaseFile.cacheImgUrl : null;
        // The cover is decoded from the cached thumbnail file when it exists; otherwise it is
        // cleared so the previous file's cover does not remain.
        if (!StringUtils.isEmpty(cover) && new File(cover).exists()) {
            mCoverView.setImageBitmap(BitmapFactory.decodeFile(cover));
        } else {
            mCoverView.setImageDrawable(null);
        }
        String path = getPlayPath();
        // With no resolvable path, setVideoPath is skipped, so the view keeps no source and play
        // does nothing.
        if (!StringUtils.isEmpty(path)) {
            mVideoView.setVideoPath(path);
        }
    }
}
