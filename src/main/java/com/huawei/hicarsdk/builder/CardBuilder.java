/*
 * Holds a card's fields until build puts them into one Bundle under the KEY_* and ConstantEx key
 * names. Images become bitmaps as soon as their setter is called, through loadBitmap, so a missing
 * or too small resource is dropped then and build just leaves its key out. Each build stamps the
 * package name, version and current time, and wraps any intent in a new PendingIntent with a
 * request code of its own.
 */
package com.huawei.hicarsdk.builder;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

import com.huawei.hicarsdk.constant.ConstantEx;

/**
 * Collects a card's content and builds the Bundle sent to HiCar. Images are sent as bitmaps,
 * since HiCar cannot read the app's resources; one smaller than BITMAP_MIN_W x BITMAP_MIN_H is
 * left out.
 */
public class CardBuilder {
    private static final String TAG = "CardBuilder ";

    public static final String KEY_CARD_TYPE = "cardType";
    public static final String KEY_PRIORITY = "priority";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TITLE_ICON = "titleIcon";
    public static final String KEY_INFO_IMAGE = "infoImage";
    public static final String KEY_INFO_IMAGE_STYLE = "infoImageStyle";
    public static final String KEY_MAIN_TEXT = "mainText";
    public static final String KEY_BUTTON = "button";
    public static final String KEY_PENDING_INTENT = "pendingIntent";
    public static final String KEY_REBUILD = "reBuild";

    /**
     * Process-wide counter that gives each built PendingIntent its own request code.
     */
    private static final AtomicInteger sRequestCode = new AtomicInteger();

    private final Context mContext;
    private final int mCardType;
    private final int mPriority;
    private String mTitle;
    private Bitmap mTitleIcon;
    private Bitmap mInfoImage;
    private String mMainText;
    private Bundle mButton;
    private Intent mIntent;
    /**
     * Always written by build; false unless setReBuild is called.
     */
    private boolean mIsReBuild = false;

    CardBuilder(Context context, int cardType, int priority) {
        mContext = context;
        mCardType = cardType;
        mPriority = priority;
    }

    public CardBuilder setTitle(int iconResId, String title) {
        // The icon is loaded now; a failed load clears any earlier icon, while the title is still
        // set.
        mTitleIcon = loadBitmap(iconResId);
        mTitle = title;
        return this;
    }

    public CardBuilder setInfoImage(int imageResId) {
        mInfoImage = loadBitmap(imageResId);
        return this;
    }

    public CardBuilder setMainText(String mainText) {
        mMainText = mainText;
        return this;
    }

    public CardBuilder setButton(Bundle button) {
        mButton = button;
        return this;
    }

    /**
     * The activity intent opened when the card is tapped.
     */
    public CardBuilder setPendingIntent(Intent intent) {
        mIntent = intent;
        return this;
    }

    /**
     * True asks HiCar to redraw the whole card instead of merging the changed fields.
     */
    public CardBuilder setReBuild(boolean isReBuild) {
        mIsReBuild = isReBuild;
        return this;
    }

    /**
     * The card Bundle in HiCar's keys.
     */
    public Bundle build() {
        Bundle card = new Bundle();
        card.putInt(KEY_CARD_TYPE, mCardType);
        card.putInt(KEY_PRIORITY, mPriority);
        if (mContext != null) {
            // Without a context the package name is left out, and so are images and the pending
            // intent.
            card.putString(ConstantEx.PACKNAME, mContext.getPackageName());
        }
        card.putString(ConstantEx.VERSION, ConstantEx.CARKIT_VERSION);
        // Set on every build, so two builds from the same builder differ in this field.
        card.putLong(ConstantEx.TIMESTAMP, System.currentTimeMillis());
        if (mTitle != null) {
            card.putString(KEY_TITLE, mTitle);
        }
        if (mTitleIcon != null) {
            card.putParcelable(KEY_TITLE_ICON, mTitleIcon);
        }
        if (mInfoImage != null) {
            card.putParcelable(KEY_INFO_IMAGE, mInfoImage);
            // An info image always carries the ICON style value.
            card.putInt(KEY_INFO_IMAGE_STYLE, ConstantEx.InfoImageStyle.ICON.getValue());
        }
        if (mMainText != null) {
            card.putString(KEY_MAIN_TEXT, mMainText);
        }
        if (mButton != null) {
            // The button bundle is stored as given, not copied.
            card.putBundle(KEY_BUTTON, mButton);
        }
        if (mIntent != null && mContext != null) {
            // A fresh request code per build keeps this PendingIntent apart from those built
            // earlier for an equal intent, so FLAG_UPDATE_CURRENT cannot rewrite their extras;
            // FLAG_IMMUTABLE stops the receiver from filling in the intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
                    sRequestCode.incrementAndGet(), mIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            card.putParcelable(KEY_PENDING_INTENT, pendingIntent);
        }
        card.putBoolean(KEY_REBUILD, mIsReBuild);
        return card;
    }

    private Bitmap loadBitmap(int resId) {
        // Resource id 0 is never looked up.
        if (mContext == null || resId == 0) {
            return null;
        }
        Drawable drawable;
        try {
            // Resolved with the context's theme; an unknown id is logged and yields null.
            drawable = mContext.getResources().getDrawable(resId, mContext.getTheme());
        } catch (Resources.NotFoundException e) {
            Log.w(TAG, "image not found: " + resId);
            return null;
        }
        Bitmap bitmap = null;
        // A BitmapDrawable's own bitmap is used as it is, without a copy.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable != null) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // Any other drawable is drawn into a new ARGB_8888 bitmap at its intrinsic size, and
            // only when that size meets the minimum.
            if (width >= ConstantEx.BITMAP_MIN_W && height >= ConstantEx.BITMAP_MIN_H) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
            }
        }
        // One size check covers both paths: a reused bitmap may still be under the minimum, and
        // null means no bitmap could be made.
        if (bitmap == null || bitmap.getWidth() < ConstantEx.BITMAP_MIN_W
                || bitmap.getHeight() < ConstantEx.BITMAP_MIN_H) {
            Log.w(TAG, "image too small: " + resId);
            return null;
        }
        return bitmap;
    }
}
