package com.bririrex.app.sdk.bz.feedback.model;

import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * One message of a feedback topic (feedbackId): text, time (ms), author and the user it answers.
 * Messages are equal when their ids are; they sort newest first.
 */
public class FeedbackMsg implements Comparable<FeedbackMsg> {
    public long id;
    public long feedbackId;
    public String msg;
    public long commitDate;
    @JsonIgnore
    public User user;
    @JsonIgnore
    public User replyToUser;
    public boolean unread;

    @Override
    public int compareTo(FeedbackMsg o) {
        int c = Long.compare(o.commitDate, commitDate);
        return c != 0 ? c : Long.compare(o.id, id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FeedbackMsg)) {
            return false;
        }
        FeedbackMsg other = (FeedbackMsg) o;
        return id != 0 && id == other.id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "FeedbackMsg [id=" + id + ", feedbackId=" + feedbackId + ", msg=" + msg + ", commitDate=" + commitDate
                + ", unread=" + unread + "]";
    }
}
