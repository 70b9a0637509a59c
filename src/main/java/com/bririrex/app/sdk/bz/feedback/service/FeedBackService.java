package com.bririrex.app.sdk.bz.feedback.service;

import android.content.Context;

import com.bririrex.app.sdk.bz.feedback.db.FeedBackMsgDao;
import com.bririrex.app.sdk.bz.feedback.db.FeedBackNao;
import com.bririrex.app.sdk.bz.feedback.model.FeedbackMsg;
import com.bririrex.app.sdk.utils.VLog;

import java.util.List;

/**
 * The signed-in user's feedback conversations: fetches the replies the cloud has for the user and
 * keeps them in the local message table, so the screens can tell whether something new arrived.
 */
public class FeedBackService {
    private static final String TAG = "FeedBackService";
    private FeedBackNao nao;
    private FeedBackMsgDao msgDao;
    /** New replies seen since the last sign-in. */
    private volatile boolean hasNewMsg = false;

    public FeedBackService(Context context) {
        nao = new FeedBackNao();
        msgDao = new FeedBackMsgDao(context);
    }

    /**
     * Fetches the replies the cloud holds for the user and stores those not stored yet, marked
     * unread.
     *
     * @return how many new replies were stored, -1 when the cloud could not be asked
     */
    public int queryNewInteractions() {
        List<FeedbackMsg> msgs = nao.queryNewInteractions();
        if (msgs == null) {
            return -1;
        }
        int count = 0;
        for (FeedbackMsg msg : msgs) {
            if (msg.id != 0 && msgDao.queryInteraction(msg.id) != null) {
                continue;
            }
            msg.unread = true;
            msgDao.insert(msg);
            count++;
        }
        if (count > 0) {
            hasNewMsg = true;
        }
        VLog.v(TAG, "queryNewInteractions new:" + count);
        return count;
    }

    /** Asks the cloud again; true when an unread reply is stored. */
    public boolean queryWhetherHasNewFeedbackMsg() {
        queryNewInteractions();
        if (hasNewMsg) {
            return true;
        }
        for (FeedbackMsg msg : msgDao.queryAll()) {
            if (msg.unread) {
                return true;
            }
        }
        return false;
    }

    /** The user signed out: nothing new is pending any more. */
    public void reInitData() {
        hasNewMsg = false;
    }
}
