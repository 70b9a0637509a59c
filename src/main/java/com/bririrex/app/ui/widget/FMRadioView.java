/*
 * Draws a horizontal frequency scale centred on the current step and lets a drag move it. Values
 * are kept as integer steps of 0.1 MHz, clamped to the band. A drag measures the finger's travel
 * from where it went down against the step width, and only a completed drag that changes the step
 * reaches the listener.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * FM 频率刻度盘：87.0~108.0 MHz，步进 0.1。左右拖动刻度选择频率，松手时回调所选频率；
 * setValue 只移动刻度，不回调。
 */
public class FMRadioView extends View {

    public static final float MIN_VALUE = 87.0f;
    public static final float MAX_VALUE = 108.0f;
    /**
     * Steps are counted in tenths of a MHz, so 87.0 is step 870.
     */
    private static final int MIN_STEP = 870;
    private static final int MAX_STEP = 1080;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Screen distance between neighbouring steps: 8 dp converted with the display density.
     */
    private final float stepWidth;

    private int curStep = MIN_STEP;
    private float downX;
    private int downStep;
    private OnValueChangeListener onValueChangeListener;

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }

    public FMRadioView(Context context) {
        this(context, null);
    }

    public FMRadioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FMRadioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        stepWidth = 8 * density;
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(density);
        indicatorPaint.setColor(0xFF2271F2);
        indicatorPaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.onValueChangeListener = listener;
    }

    /**
     * Rounds to the nearest 0.1 and clamps to the FM band.
     */
    public void setValue(float value) {
        // 98.76 becomes step 988, which is 98.8, and 120 becomes 1200, which is clamped to 1080.
        curStep = clampStep(Math.round(value * 10));
        invalidate();
    }

    public float getValue() {
        return curStep / 10f;
    }

    private static int clampStep(int step) {
        return Math.max(MIN_STEP, Math.min(MAX_STEP, step));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downStep = curStep;
                // Stops parent views from intercepting, so a horizontal drag inside a scrolling
                // parent stays with the dial.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging the scale left raises the frequency, as when turning a dial.
                curStep = clampStep(downStep + Math.round((downX - event.getX()) / stepWidth));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                curStep = clampStep(downStep + Math.round((downX - event.getX()) / stepWidth));
                invalidate();
                // Comparing with the step at touch down means a drag that ends where it started
                // calls nothing.
                if (curStep != downStep && onValueChangeListener != null) {
                    onValueChangeListener.onValueChange(getValue());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture restores the step from touch down and calls nothing.
                curStep = downStep;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float bottom = getHeight();
        float textY = textPaint.getTextSize();
        for (int step = MIN_STEP; step <= MAX_STEP; step++) {
            // Each step is placed at its distance from curStep times the step width, so the
            // current step is always at the centre; steps past either edge are skipped.
            float x = centerX + (step - curStep) * stepWidth;
            if (x < 0 || x > getWidth()) {
                continue;
            }
            // Whole MHz get a long tick and a label, half MHz a middle tick, the rest short ticks.
            float len;
            if (step % 10 == 0) {
                len = bottom * 0.5f;
                // The label is the whole-MHz value, so step 880 prints 88, with its baseline one
                // text size below the top.
                canvas.drawText(String.valueOf(step / 10), x, textY, textPaint);
            } else if (step % 5 == 0) {
                len = bottom * 0.35f;
            } else {
                len = bottom * 0.2f;
            }
            canvas.drawLine(x, bottom - len, x, bottom, linePaint);
        }
        // The indicator starts just below the labels and runs down to the bottom along the centre
        // line.
        canvas.drawLine(centerX, textY + 4, centerX, bottom, indicatorPaint);
    }
}
