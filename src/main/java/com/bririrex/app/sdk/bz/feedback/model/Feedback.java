package com.bririrex.app.sdk.bz.feedback.model;

import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A feedback topic the user sent, with the messages exchanged about it.
 */
public class Feedback {
    public enum FEEDBACK_STATUS {
        NEW, PROCESSING, REPLIED, CLOSED
    }

    /** Server id of the topic, 0 until the server has answered. */
    public long id;
    @JsonIgnore
    public User user;
    public int type;
    public String feedbackDes;
    public Date feedbackDate = new Date();
    public FEEDBACK_STATUS status = FEEDBACK_STATUS.NEW;
    public String faqLink;
    public int msgCount;
    public List<FeedbackMsg> msgList = new ArrayList<FeedbackMsg>();

    /** Id of the author on the server, sent in place of the whole user. */
    public long getUserId() {
        return user == null ? 0 : (user.serverUserId != 0 ? user.serverUserId : user.id);
    }

    /** Adds the messages not yet in the list and updates the count. */
    public void add2MsgList(List<FeedbackMsg> msgs) {
        if (msgs == null) {
            return;
        }
        for (FeedbackMsg msg : msgs) {
            if (msg != null && !msgList.contains(msg)) {
                msgList.add(msg);
            }
        }
        msgCount = Math.max(msgCount, msgList.size());
    }

    @Override
    public String toString() {
        return "Feedback [id=" + id + ", type=" + type + ", feedbackDes=" + feedbackDes + ", status=" + status
                + ", msgCount=" + msgCount + "]";
    }
}
