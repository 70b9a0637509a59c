/*
 * Holds the fields of one notification and flattens them into a Bundle that
 * CarNotificationManager.notify sends. The constructor fixes the channel, id and type, and the
 * setters fill in optional text, icon, click and delete intents and custom RemoteViews in any
 * order. toBundle reads the fields only at send time, so a setter called after a send affects only
 * later sends.
 */
package com.huawei.hicarsdk.north.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

public class CarNotification
{
    private String mContentTitle;

    private Bitmap mIcon;

    private String mContentText;

    private boolean mIsSpeak;

    private boolean mIsOngoing;

    private PendingIntent mAction;

    private PendingIntent mDelAction;

    private String mChannelId;

    private int mNotificationId;

    private int mNotificationType;

    private RemoteViews mRemoteViews;

    /**
     * Speaking and ongoing both start false, and every other optional field stays null until its
     * setter runs.
     */
    public CarNotification(String channelId, int notificationId, int notificationType)
    {
        mIsSpeak = false;
        mIsOngoing = false;
        mChannelId = channelId;
        mNotificationId = notificationId;
        mNotificationType = notificationType;
    }

    public void setContentTitle(String contentTitle)
    {
        this.mContentTitle = contentTitle;
    }

    public void setIcon(Bitmap icon)
    {
        this.mIcon = icon;
    }

    public void setContentText(String contentText)
    {
        this.mContentText = contentText;
    }

    public void setIsSpeak(boolean isSpeak)
    {
        this.mIsSpeak = isSpeak;
    }

    public void setIsOngoing(boolean isOngoing)
    {
        this.mIsOngoing = isOngoing;
    }

    public void setAction(PendingIntent action)
    {
        this.mAction = action;
    }

    public void setDelAction(PendingIntent delAction)
    {
        this.mDelAction = delAction;
    }

    public void setContent(RemoteViews remoteViews)
    {
        this.mRemoteViews = remoteViews;
    }

    /**
     * cancel is always false here, which separates a post from CarNotificationManager.cancel,
     * which sends true. Strings are added only when non-empty and parcelables only when non-null,
     * so an unset title has no key at all, while id, type, isSpeak and isOngoing are always
     * written. For example, a bare new CarNotification("c", 7, 1) yields only cancel, channelId,
     * id, type, isSpeak and isOngoing.
     */
    protected Bundle toBundle()
    {
        Bundle params = new Bundle();
        params.putBoolean(CarNotificationConstant.CANCEL_KEY, false);
        if (!TextUtils.isEmpty(mContentTitle))
        {
            params.putString(CarNotificationConstant.CONTENT_TITLE_KEY, mContentTitle);
        }
        if (!TextUtils.isEmpty(mContentText))
        {
            params.putString(CarNotificationConstant.CONTENT_TEXT_KEY, mContentText);
        }
        if (!TextUtils.isEmpty(mChannelId))
        {
            params.putString(CarNotificationConstant.CHANNEL_ID_KEY, mChannelId);
        }
        params.putInt(CarNotificationConstant.NOTIFICATION_ID_KEY, mNotificationId);
        params.putInt(CarNotificationConstant.NOTIFICATION_TYPE_KEY, mNotificationType);
        params.putBoolean(CarNotificationConstant.IS_SPEAK_KEY, mIsSpeak);
        params.putBoolean(CarNotificationConstant.IS_ONGOING_KEY, mIsOngoing);
        if (mAction != null)
        {
            params.putParcelable(CarNotificationConstant.CLICK_ACTION_KEY, mAction);
        }
        if (mDelAction != null)
        {
            params.putParcelable(CarNotificationConstant.DEL_ACTION_KEY, mDelAction);
        }
        if (mIcon != null)
        {
            params.putParcelable(CarNotificationConstant.ICON_IMAGE_KEY, mIcon);
        }
        if (mRemoteViews != null)
        {
            params.putParcelable(CarNotificationConstant.REMOTE_VIEWS_KEY, mRemoteViews);
        }
        return params;
    }
}
