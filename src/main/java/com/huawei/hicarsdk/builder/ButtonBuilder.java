/*
 * Collects a button's text, style and action and turns them into a Bundle under the KEY_* names;
 * setters return the builder for chaining, and build may be called more than once.
 */
package com.huawei.hicarsdk.builder;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hicarsdk.constant.ConstantEx;

/**
 * Builds one card button: its text, style and the action bundle HiCar hands back to the app's
 * callBackApp when the button is pressed.
 */
public class ButtonBuilder {
    public static final String KEY_TEXT = "buttonText";
    public static final String KEY_STYLE = "buttonStyle";
    public static final String KEY_ACTION = "buttonAction";

    private final Context mContext;
    private String mText;
    private Bundle mAction;
    /**
     * Style used when style is never called or only with null.
     */
    private ConstantEx.ButtonStyle mStyle = ConstantEx.ButtonStyle.CHIPS;

    public ButtonBuilder(Context context) {
        mContext = context;
    }

    public ButtonBuilder text(String text) {
        mText = text;
        return this;
    }

    public ButtonBuilder action(Bundle action) {
        mAction = action;
        return this;
    }

    public ButtonBuilder style(ConstantEx.ButtonStyle style) {
        // Null leaves the current style in place.
        if (style != null) {
            mStyle = style;
        }
        return this;
    }

    public Bundle build() {
        Bundle button = new Bundle();
        // Without text the key is left out rather than stored as null.
        if (mText != null) {
            button.putString(KEY_TEXT, mText);
        }
        button.putInt(KEY_STYLE, mStyle.getValue());
        // The action key is always present: an empty bundle when none was set, otherwise a shallow
        // copy, so later changes to the caller's bundle do not alter a built button.
        button.putBundle(KEY_ACTION, mAction == null ? new Bundle() : new Bundle(mAction));
        return button;
    }
}
