/*
 * Extends the overlay controller with the video playback bar: seek bar, current and total time
 * labels, and previous/pause/next buttons. Button clicks go to an OnOsdControlListener. The
 * overridden refreshControlBar copies player time into the bar on each tick. Seek-bar dragging
 * suspends that refresh and resets the auto-hide counter. Sizes are adapted once in the
 * constructor according to the screen ratio AdaptiveMgr reports.
 */
package com.bririrex.app.ui.hicar.handle;

import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.ui.hicar.AdaptiveMgr;

public class HicarPlayVideoController extends HicarOsdController implements View.OnClickListener {

    private static final String TAG = "HicarPlayVideoController";
    private ImageView mIvPauseVideo;
    private SeekBar mVideoSeekBar;
    private TextView mTvTotalVideoTime;
    private TextView mTvCurrentVideoTime;
    private View mIvNextVideo;
    private View mIvLastVideo;
    private View mIvPauseVideoLayout;
    private long mCurrentPlayTime;
    private OnOsdControlListener mOnOsdControlListener;

    public HicarPlayVideoController(AbsMediaPlayerLib ap, View view) {
        super(ap, view);
        // This runs after the super constructor has already registered the handler, so views are
        // looked up only once the base loop exists.
        init(view);
    }

    private void init(View view) {
        mIvLastVideo = view.findViewById(R.id.iv_last_video);
        mIvPauseVideo = (ImageView) view.findViewById(R.id.iv_pause_video);
        mIvPauseVideoLayout =  view.findViewById(R.id.iv_pause_video_layout);
        mIvNextVideo = view.findViewById(R.id.iv_next_video);
        mTvCurrentVideoTime = (TextView) view.findViewById(R.id.tv_current_video_time);
        mTvTotalVideoTime = (TextView) view.findViewById(R.id.tv_total_video_time);
        mVideoSeekBar = (SeekBar) view.findViewById(R.id.time_seek_bar);
        initListener();
        initScreen();
    }

    private void initListener() {
        mIvLastVideo.setOnClickListener(this);
        mIvPauseVideoLayout.setOnClickListener(this);
        mIvNextVideo.setOnClickListener(this);
        mVideoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && isOsdShowing()) {
                    // Resetting the counter during a user drag keeps the overlay from auto-hiding
                    // while the thumb moves.
                    refreshCount = 0;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekTracking = true;
                refreshCount = 0;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // This calls the base version on purpose. seekTracking is still true here, so the
                // override would return without queuing the next tick, and the refresh loop would
                // not restart.
                HicarPlayVideoController.super.refreshControlBar();
                player.seekTo(progress);
                // This is cleared only after seekTo, so the ticks queued above skip the refresh
                // until the seek has been issued.
                seekTracking = false;
            }
        });
    }

    public void updatePauseButton(int resid) {
        mIvPauseVideo.setBackgroundResource(resid);
    }

    public void updateLastBtn(boolean visiable) {
        // INVISIBLE rather than GONE keeps the button's space, so the other controls do not shift.
        mIvLastVideo.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
    }

    public void updateNextBtn(boolean visiable) {
        mIvNextVideo.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
    }


    @Override
    public void refreshControlBar() {
        // While dragging, the method returns without queuing a tick. This keeps the loop from
        // overwriting the user's thumb position, and onStopTrackingTouch restarts it.
        if (seekTracking || player == null) {
            return;
        }
        super.refreshControlBar();

        if (player.getTotalTime() != mVideoSeekBar.getMax()) { // 当对象切换的时候刷新文件总时间
            mVideoSeekBar.setMax((int) player.getTotalTime());
        }

        long curTime = player.getCurTime();
        // The value is clamped so the bar and label never go past the end. For example, cur 61000
        // with total 60000 shows 60000, that is 01:00.
        if (curTime >= player.getTotalTime()) {
            curTime = player.getTotalTime();
        }
        mCurrentPlayTime = curTime;
        mVideoSeekBar.setProgress((int) curTime);
        mTvCurrentVideoTime.setText(getSeekTime(curTime));

        long totalTime = player.getTotalTime();
        // Totals of 1000 ms or less are treated as not yet known, and the label keeps its previous
        // text.
        if (totalTime > 1000) {// 如果文件时间信息拿到了，便刷新
            mTvTotalVideoTime.setText(getSeekTime(totalTime));
        }
    }

    @Override
    public void handleAsynMsgExt(Message msg) {
        switch (msg.what) {
            // playback reached the end
            case 265: {
                // The base handler has just queued a tick for this same message. Removing it here
                // stops the refresh loop and pins the bar at the total time.
                uiHandler.removeMessages(HicarOsdController.CMD_UPDATE_CURRPOSITION);
                long totalTime = player.getTotalTime();
                mVideoSeekBar.setProgress((int) totalTime);
                mTvCurrentVideoTime.setText(getSeekTime(totalTime));
            }
            break;
        }
    }

    public void setTvTotalVideoTime(long time) {
        mTvTotalVideoTime.setText(getSeekTime(time));
    }

    @Override
    public void onClick(View v) {
        // Each button forwards to the listener if one is set. Clicks with no listener do nothing.
        switch (v.getId()) {
            case R.id.iv_last_video:
                if (mOnOsdControlListener != null) {
                    mOnOsdControlListener.onSwitchLastVideo(v);
                }
                break;
            case R.id.iv_pause_video_layout:
                if (mOnOsdControlListener != null) {
                    mOnOsdControlListener.onPauseVideo(v);
                }
                break;
            case R.id.iv_next_video:
                if (mOnOsdControlListener != null) {
                    mOnOsdControlListener.onSwitchNextVideo(v);
                }
                break;
            default:
                break;
        }
    }

    public long getCurrentPlayTime() {
        return mCurrentPlayTime;
    }

    public long getTotalPlayTime() {
        // Reads the player directly, unlike getCurrentPlayTime, which returns the value cached at
        // the last refresh. The result is 0 with no player.
        return player == null ? 0 : player.getTotalTime();
    }

    private String getSeekTime(long time) {
        // Milliseconds are made non-negative and truncated to whole seconds. Hours are dropped by
        // the modulo. For example, 3725000 ms becomes 3725 s, which is 62 min 5 s, shown as
        // "02:05".
        time = Math.abs(time) / 1000;
        int second = (int) (time % 60);
        int minute = (int) (time / 60 % 60);
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%02d", minute)).append(":").append(String.format("%02d", second));
        return sb.toString();
    }

    public void setOnOsdControlListener(OnOsdControlListener onOsdControlListener) {
        mOnOsdControlListener = onOsdControlListener;
    }

    public interface OnOsdControlListener {
        void onSwitchLastVideo(View view);

        void onPauseVideo(View view);

        void onSwitchNextVideo(View view);
    }

    private void initScreen() {
        // The first matching ratio wins. If none matches, the layout's own sizes stay unchanged.
        if (AdaptiveMgr.getInstance().isScreen3_4()) {
            adapt3_4();
        } else if (AdaptiveMgr.getInstance().isScreen4_3()) {
            adapt4_3();
        } else if (AdaptiveMgr.getInstance().isScreen16_9()) {
            adapt16_9();
        } else if (AdaptiveMgr.getInstance().isScreen24_9()) {
            adapt24_9();
        }
    }

    private void adapt3_4() {
        // Text sizes are applied in pixels from AdaptiveMgr's scaled height, so the labels follow
        // the screen scale rather than density.
        int size = AdaptiveMgr.getInstance().getScaleheigth(34);
        mTvCurrentVideoTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mTvTotalVideoTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        AdaptiveMgr.setLinearParamsSite(mIvLastVideo, 80, 100);
        AdaptiveMgr.setLinearParamsSite(mIvPauseVideoLayout, 80, 100);
        AdaptiveMgr.setLinearParamsSite(mIvNextVideo, 80, 100);

        int margin = AdaptiveMgr.getInstance().getScaleheigth(34);
        AdaptiveMgr.setLinearParamsSite(mTvTotalVideoTime, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).rightMargin = margin;
    }

    private void adapt4_3() {
        int size = AdaptiveMgr.getInstance().getScaleheigth(34);
        mTvCurrentVideoTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mTvTotalVideoTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        AdaptiveMgr.setLinearParamsSite(mIvLastVideo, 80, 100);
        AdaptiveMgr.setLinearParamsSite(mIvPauseVideoLayout, 80, 100);
        AdaptiveMgr.setLinearParamsSite(mIvNextVideo, 80, 100);

        int margin = AdaptiveMgr.getInstance().getScaleheigth(40);
        AdaptiveMgr.setLinearParamsSite(mTvTotalVideoTime, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).rightMargin = margin;
    }

    private void adapt16_9() {
        int size = AdaptiveMgr.getInstance().getScaleheigth(48);
        mTvCurrentVideoTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mTvTotalVideoTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        // The 16:9 layout uses the largest buttons and text of the four ratios.
        AdaptiveMgr.setLinearParamsSite(mIvLastVideo, 150, 120);
        AdaptiveMgr.setLinearParamsSite(mIvPauseVideoLayout, 150, 120);
        AdaptiveMgr.setLinearParamsSite(mIvNextVideo, 150, 120);

        int margin = AdaptiveMgr.getInstance().getScaleheigth(40);
        AdaptiveMgr.setLinearParamsSite(mTvTotalVideoTime, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).rightMargin = margin;
    }

    private void adapt24_9() {
        int size = AdaptiveMgr.getInstance().getScaleheigth(42);
        mTvCurrentVideoTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mTvTotalVideoTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        AdaptiveMgr.setLinearParamsSite(mIvLastVideo, 110, 110);
        AdaptiveMgr.setLinearParamsSite(mIvPauseVideoLayout, 110, 110);
        AdaptiveMgr.setLinearParamsSite(mIvNextVideo, 110, 110);

        int margin = AdaptiveMgr.getInstance().getScaleheigth(40);
        AdaptiveMgr.setLinearParamsSite(mTvTotalVideoTime, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).rightMargin = margin;
    }
}
