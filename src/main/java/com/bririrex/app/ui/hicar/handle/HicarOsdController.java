/*
 * Keeps an on-screen control overlay in step with a media player through a self-rescheduling
 * handler loop. The constructor attaches uiHandler to the shared EventHandler. Player events and
 * the CMD_UPDATE_CURRPOSITION tick both go through the same handleMessage. While the overlay is
 * visible, each tick re-posts itself every refreshInterval ms and counts toward auto-hide. After
 * the switch, each message is passed to handleAsynMsgExt so subclasses can add handling.
 */
package com.bririrex.app.ui.hicar.handle;

import android.os.Message;
import android.view.View;

import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;

import org.videolan.libvlc.EventHandler;

public class HicarOsdController {
    private static final String TAG = "HicarOsdController";

    protected int refreshInterval = 33;
    /**
     * This is computed once at construction with integer division: 3000/33 = 90 ticks, about three
     * seconds at the nominal rate. Later changes to refreshInterval do not update it.
     */
    protected final int hideRefreshLimit = 3000/refreshInterval;
    /**
     * Reset to 0 by user interaction in subclasses and after an auto-hide. Once it passes
     * hideRefreshLimit, the overlay is hidden.
     */
    protected int refreshCount = 0;
    protected boolean seekTracking = false;// 是否正在拖动滑动块
    protected boolean playEnd;// 播放是否结束
    protected AbsMediaPlayerLib player;
    private EventHandler mEventHandler;
    private View osdView;
    public boolean isSupportHideOsd = true;

    public final static int CMD_UPDATE_CURRPOSITION = 2;

    public HicarOsdController(AbsMediaPlayerLib player, View osd) {
        this.osdView = osd;
        this.player = player;
        // uiHandler is a field initializer, so it is already built when the constructor body
        // registers it here.
        registerEventHandler();
    }

    public void setPlayEnd(boolean end) {
        playEnd = end;
    }

    private void registerEventHandler() {
        mEventHandler = EventHandler.getInstance();
        if (mEventHandler != null) {
            mEventHandler.addHandler(uiHandler);
        }
    }

    /**
     * Empty hook, called at the end of handleMessage for every message after the base switch has
     * run.
     */
    public void handleAsynMsgExt(Message msg) {
    }

    /**
     * Must be called by the owner when done, since the constructor's registration with the shared
     * EventHandler is otherwise never removed.
     */
    public void unregisterEventHandler() {
        if (mEventHandler != null) {
            mEventHandler.removeHandler(uiHandler);
        }
    }

    public void hideOsd() {
        if(osdView != null && isSupportHideOsd) {
            osdView.setVisibility(View.GONE);
        }
        if (uiHandler != null) {
            // Cancelling pending ticks stops the refresh loop. Tick handling only re-posts while
            // the overlay is visible, so the loop stays stopped until showOsd.
            uiHandler.removeMessages(CMD_UPDATE_CURRPOSITION);
        }
    }

    public void showOsd() {
        if(osdView != null) {
            osdView.setVisibility(View.VISIBLE);
        }
        if (uiHandler != null) {
            // Posts an immediate tick to restart the refresh loop that hideOsd or a hidden overlay
            // stopped.
            uiHandler.sendEmptyMessage(CMD_UPDATE_CURRPOSITION);
        }
    }

    public boolean isOsdShowing() {
        if (osdView != null) {
            return osdView.getVisibility() == View.VISIBLE;
        } else {
            return false;
        }
    }

    public void refreshControlBar() {
        // Only queues the next tick. Duplicate queued ticks are harmless because tick handling
        // first removes all pending ones.
        uiHandler.sendEmptyMessageDelayed(CMD_UPDATE_CURRPOSITION, refreshInterval);
    }

    public WeakHandler<HicarOsdController> uiHandler = new WeakHandler<HicarOsdController>(this) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 260:
                case 274: {
                    refreshControlBar();
                }
                break;

                case CMD_UPDATE_CURRPOSITION: {
                    // Clearing queued ticks first keeps at most one loop alive, even if several
                    // refresh paths posted ticks.
                    uiHandler.removeMessages(HicarOsdController.CMD_UPDATE_CURRPOSITION);
                    refreshCount++;
                    if (isOsdShowing()) {
                        if (refreshCount > hideRefreshLimit && isSupportHideOsd) {
                            VLog.v(HicarOsdController.TAG, "mRefreshCount hide OSD.");
                            hideOsd();
                            refreshCount = 0;
                        }

                        // When the player is not playing, the tick only re-arms itself without
                        // refreshing the bar. While playing, refreshControlBar both refreshes (in
                        // subclasses) and queues the next tick.
                        if (player != null && player.getStatus() != AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING) {
                            uiHandler.sendEmptyMessageDelayed(HicarOsdController.CMD_UPDATE_CURRPOSITION,
                                refreshInterval);
                        } else {
                            refreshControlBar();
                        }
                    }
                }
                break;

                // playback reached the end
                case 265: {
                    playEnd = true;
                    refreshControlBar();
                }
                break;
            }
            // This runs after the switch, so a subclass sees the state the base case left,
            // including any tick it just queued.
            handleAsynMsgExt(msg);
        }
    };

    public void setSupportHideOsd(boolean hide) {
        isSupportHideOsd = hide;
    }
}
