/*
 * Drives one camera screen with two players. A TCP player on a TextureView shows the live stream,
 * and an Ijk file player on a SurfaceView plays recordings through PlaybackSwitcher, whose current
 * playback file url is empty while live. The playback button, toLive and cutClip all branch on
 * that url. onResume always returns to live, onStop stops both players, and onDestroy releases the
 * file player and the proxy. A clip goes from cutClip to PlaybackCropHandler to onFinish, then to
 * onDownloaded (directly or after a download dialog), and ends with onSaveResult's toast.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import com.cam.ddpplugin.R;
import com.google.android.material.tabs.TabLayout;
import com.midevel.network.proxy.HttpProxyServer;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.player.IjkMediaPlayerLib;
import com.bririrex.app.sdk.player.TcpTextureViewMediaPlayer;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.fragment.HomeFragmentPageAdapter;
import com.bririrex.app.ui.fragment.SnapshotEventFragment;
import com.bririrex.app.ui.fragment.UrgentEventFragment;
import com.bririrex.app.ui.fragment.listener.OnMenuClickListener;
import com.bririrex.app.ui.handlerbean.PlaybackCropCallback;
import com.bririrex.app.ui.handlerbean.PlaybackCropHandler;
import com.bririrex.app.ui.player.PlaybackSwitcher;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.CaptureProgressDialog;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频直播界面: the live video of the camera named by the extra_uuid and extra_bssid extras, a
 * switch to its recordings at the time picked on the time bar and back, a clip cut from the
 * recording that plays, and the camera's snapshot and urgent event tabs.
 */
public class LivePlayerActivity extends AbsActionbarActivity implements View.OnClickListener,
        OnMenuClickListener, PlaybackCropCallback, CaptureProgressDialog.OnFileDownloadedListener {
    /**
     * Also prefixes the names of the worker runnables.
     */
    private static final String TAG = "LivePlayerActivity";

    /**
     * Looked up from the extras; if it is missing the screen finishes before any view or player is
     * built, so the other methods use it without a null check.
     */
    private Device mDevice;
    private TextureView liveView;
    private SurfaceView playbackView;
    private TcpTextureViewMediaPlayer liveLib;
    private IjkMediaPlayerLib playbackLib;
    /**
     * Holds the current playback file url; an empty url means the live stream is showing.
     */
    private PlaybackSwitcher switcher;
    private SeekBar timeBar;
    private Button playbackBtn;
    /**
     * Null until the first cut; a handler that is not stopped means a clip is in progress.
     */
    private PlaybackCropHandler cropHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDevice = AppLib.getInstance().devMgr.getDevByUuidAndBssid(
                getIntent().getStringExtra("extra_uuid"), getIntent().getStringExtra("extra_bssid"));
        if (mDevice == null) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(R.string.live_title);
        setContentView(R.layout.activity_live_player);
        liveView = (TextureView) findViewById(R.id.live_view);
        playbackView = (SurfaceView) findViewById(R.id.playback_view);
        timeBar = (SeekBar) findViewById(R.id.sb_playback_time);
        playbackBtn = (Button) findViewById(R.id.btn_playback);
        playbackBtn.setOnClickListener(this);
        findViewById(R.id.btn_cut).setOnClickListener(this);
        liveLib = new TcpTextureViewMediaPlayer(liveView, this);
        playbackLib = new IjkMediaPlayerLib(playbackView, this);
        // The same flag is passed to the switcher and checked again in onDestroy, so the proxy is
        // stopped only when it was started.
        if (GlobalConfig.isPlaybackUseProxy) {
            // the file being played and the next one
            HttpProxyServer.startProxy(StorageMgr.CACHE_PATH_TEMP_PLAYBACK, 2);
        }
        switcher = new PlaybackSwitcher(playbackLib, mDevice, GlobalConfig.isPlaybackUseProxy);
        // the time bar spans the camera's recordings, in seconds from the first one's start
        List<DevFileInfo> files = AppLib.getInstance().liveMgr.getDevVideoFiles(mDevice.getCurOprDev());
        if (!files.isEmpty()) {
            // For example, a first file starting at 1000 and a last file ending at 4600 give a max
            // of 3600. With no files the bar keeps its default max.
            timeBar.setMax((int) (files.get(files.size() - 1).endTime - files.get(0).startTime));
        }
        initEventTabs();
    }

    private void initEventTabs() {
        List<String> titles = new ArrayList<>(2);
        List<AbsFragment> fragments = new ArrayList<>(2);
        titles.add(getString(R.string.tab_snapshot_event));
        fragments.add(eventTab(new SnapshotEventFragment(), "is_snapshot_event"));
        titles.add(getString(R.string.tab_urgent_event));
        fragments.add(eventTab(new UrgentEventFragment(), "is_urgent_event"));
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_live_event);
        viewPager.setAdapter(new HomeFragmentPageAdapter(getSupportFragmentManager(), fragments, titles));
        ((TabLayout) findViewById(R.id.tab_live_event)).setupWithViewPager(viewPager);
    }

    /**
     * Both tabs get identical arguments apart from the one event flag, so both fragments show the
     * same device and album list id.
     */
    private AbsFragment eventTab(AbsFragment fragment, String eventKey) {
        Bundle data = new Bundle();
        data.putString("extra_uuid", mDevice.devUuid);
        data.putString("extra_bssid", mDevice.bssid);
        data.putInt("file_list_key", VAlbum.getIdByDevice(mDevice));
        data.putBoolean("is_from_live", true);
        data.putBoolean(eventKey, true);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected boolean needReconnectApNetwork() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including the first, switches to live, so coming back to the screen drops
        // any playback that was showing.
        toLive();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both players stop here, but onResume restarts only the live one.
        liveLib.stop();
        playbackLib.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked because onCreate can finish before the players exist.
        if (playbackLib != null) {
            playbackLib.destory();
        }
        if (GlobalConfig.isPlaybackUseProxy) {
            HttpProxyServer.stopProxy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_playback:
                // With no playback file the button starts playback at the bar's position;
                // otherwise it goes back to live.
                if (StringUtils.isEmpty(switcher.getCurPlaybackFileUrl())) {
                    toPlayback(timeBar.getProgress());
                } else {
                    toLive();
                }
                break;
            case R.id.btn_cut:
                cutClip();
                break;
            default:
                break;
        }
    }

    /** Plays the camera's live video; coming from playback, the camera is switched back first. */
    private void toLive() {
        // The views change on the UI thread, while the camera switch and player setup run on a
        // worker thread.
        playbackView.setVisibility(View.GONE);
        liveView.setVisibility(View.VISIBLE);
        playbackBtn.setText(R.string.playback_video_list);
        new VRunnable(TAG + "_toLive") {
            @Override
            public void vrun() {
                // Uses getCurOprDev rather than mDevice itself; that device's AV data port and IP
                // address feed the TCP player.
                Device dev = mDevice.getCurOprDev();
                // The live stream is not the file player's (it comes over the AV port to the TCP
                // player), so the file player is given no live url.
                boolean ok = StringUtils.isEmpty(switcher.getCurPlaybackFileUrl())
                        ? AppLib.getInstance().liveMgr.playbaclLiveSwitch(dev, 1, "") : switcher.toLive("");
                VLog.v(TAG, "toLive " + dev.deviceName + " switch:" + ok);
                // The player is initialised before its port and media path are set.
                liveLib.init();
                liveLib.setAvDataPort(dev.avDataPort);
                liveLib.setMediaPath(dev.ipAddrStr);
            }
        }.start();
    }

    /** Plays the recording at the given second of the time bar. */
    private void toPlayback(final int second) {
        playbackView.setVisibility(View.VISIBLE);
        liveView.setVisibility(View.INVISIBLE);
        playbackBtn.setText(R.string.live_back_to_live);
        new VRunnable(TAG + "_toPlayback") {
            @Override
            public void vrun() {
                // Stops the live player first, then turns the bar second into a recording time.
                // For example, a first file starting at 1000 with second 120 asks for 1120. With
                // no files nothing is switched, and the null point is only logged.
                liveLib.stop();
                List<DevFileInfo> files = AppLib.getInstance().liveMgr.getDevVideoFiles(mDevice.getCurOprDev());
                PlaybackSwitcher.SearchPlayPoint point = files.isEmpty() ? null
                        : switcher.toPlayback(0, files.get(0).startTime + second);
                VLog.v(TAG, "toPlayback " + second + ":" + point);
            }
        }.start();
    }

    /**
     * The first press starts a clip where the recording plays, the second ends it there; the clip
     * is cut from the recording's copy in the album, downloaded first where it is not there yet.
     */
    private void cutClip() {
        // Without a playing recording there is nothing to cut.
        String fileUrl = switcher.getCurPlaybackFileUrl();
        if (StringUtils.isEmpty(fileUrl)) {
            return;
        }
        // A second press while the handler is still running completes the clip, which leads to
        // onFinish.
        if (cropHandler != null && !cropHandler.isStop()) {
            cropHandler.completeByUser();
            return;
        }
        // Finds the playing recording by file name to get its start time and compression; if no
        // file matches, nothing starts.
        String name = new File(fileUrl).getName();
        for (DevFileInfo f : AppLib.getInstance().liveMgr.getDevVideoFiles(mDevice.getCurOprDev())) {
            if (f.name.equals(name)) {
                long offset = playbackLib.getCurTime();
                // Start is absolute milliseconds, for example startTime 1000 s plus offset 5000 ms
                // gives 1005000. The last argument is the file's span divided by compressRaito in
                // milliseconds, so a 60 s span at 2 gives 30000. The local path here matches the
                // one onFinish checks.
                cropHandler = new PlaybackCropHandler(playbackLib, this, f.startTime * 1000 + offset, offset,
                        StorageMgr.getTrunkPath(mDevice, 1) + name,
                        (long) ((f.endTime - f.startTime) / f.compressRaito * 1000));
                return;
            }
        }
    }

    @Override
    public void onFinish(PlaybackCropHandler handler, boolean byUser) {
        // Rebuilds the same local path from the current url. An existing copy is saved at once;
        // otherwise the dialog downloads it and then calls onDownloaded.
        String localPath = StorageMgr.getTrunkPath(mDevice, 1) + new File(switcher.getCurPlaybackFileUrl()).getName();
        if (new File(localPath).exists()) {
            onDownloaded(localPath);
            return;
        }
        CaptureProgressDialog dialog = new CaptureProgressDialog(this);
        dialog.setOnFileDownloadedListener(this);
        dialog.startDownload(switcher.getCurPlaybackFileUrl(), localPath, true, mDevice);
    }

    @Override
    public void onDownloaded(String filePath) {
        // Saves through the cropHandler field, not through a handler argument.
        cropHandler.saveFile(mDevice);
    }

    @Override
    public void onSaveResult(PlaybackCropHandler handler, final VVideo video) {
        // The result is posted to the UI thread so the toast is shown there whichever thread
        // reports it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VToast.makeShort(video != null ? R.string.dialog_save_to_local_album_des : R.string.comm_msg_save_failed);
            }
        });
    }

    @Override
    public void onCreate(PlaybackCropHandler handler) {
    }

    @Override
    public void onStart(boolean started, PlaybackCropHandler handler) {
    }

    @Override
    public void onDurationCheck(PlaybackCropHandler handler, long start, long duration) {
    }

    @Override
    public void onCancel(PlaybackCropHandler handler) {
    }

    @Override
    public void onMenuClickCallback(boolean isSelectMode, boolean isSelectAll) {
        // Leaving select mode in an event tab restores the live title.
        if (!isSelectMode) {
            getSupportActionBar().setTitle(R.string.live_title);
        }
    }

    @Override
    public void onItemClickCallback(int selectNum, int imageSelectNum, int videoSelectNum) {
        // In select mode the title shows the number of selected files.
        getSupportActionBar().setTitle(MessageFormat.format(getString(R.string.select_file_title), selectNum,
                getString(R.string.select_file_project_title)));
    }
}
