/*
 * Text field that turns a finger lift over its left or right compound icon into a listener call
 * instead of a normal text touch.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 可点击左右图标的输入框
 */
public class DrawableClickEditText extends EditText {

    /**
     * Indexes into getCompoundDrawables, which orders its array left, top, right, bottom.
     */
    private static final int LEFT = 0;
    private static final int RIGHT = 2;

    private OnDrawableListener onDrawableListener;

    public interface OnDrawableListener {
        void onDrawableLeftClick(android.view.View view);

        void onDrawableRightClick(android.view.View view);
    }

    public DrawableClickEditText(Context context) {
        super(context);
    }

    public DrawableClickEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableClickEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDrawableClickListener(OnDrawableListener listener) {
        this.onDrawableListener = listener;
    }

    /**
     * A finger lifted over the left or right icon is a click on that icon and is not passed on
     * as a text touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift is tested, so down and move still reach EditText; with no listener set,
        // every touch behaves normally.
        if (onDrawableListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            Drawable[] drawables = getCompoundDrawables();
            Drawable left = drawables[LEFT];
            Drawable right = drawables[RIGHT];
            float x = event.getX();
            // The hit area runs from the view's left edge to the padding plus the icon's bounds
            // width: with padding 16 and a 48 px icon, x up to 64 counts. Left is tested first, so
            // it wins where the two areas overlap.
            if (left != null && x <= getPaddingLeft() + left.getBounds().width()) {
                onDrawableListener.onDrawableLeftClick(this);
                return true;
            }
            if (right != null && x >= getWidth() - getPaddingRight() - right.getBounds().width()) {
                onDrawableListener.onDrawableRightClick(this);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
