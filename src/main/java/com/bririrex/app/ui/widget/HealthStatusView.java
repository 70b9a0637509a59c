/*
 * Draws a circular health gauge: a fixed background arc, a progress arc whose length and color
 * band follow a percentage, and a status word with a hint line in the center. setValue maps the
 * percent to one of four bands, picks the status string, colors the status text from the middle of
 * that band's gradient, and animates the sweep up from zero. Each animation frame sets swipeAngle
 * and asks for a redraw. onDraw paints the progress in one-degree slices, coloring each with
 * getGradient by its share of the final angle curAngle. init must run after context is stored,
 * since every paint size and string is resolved through it.
 */
package com.bririrex.app.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.DisplayUtils;

/**
 * 自定义健康状况view
 **/

public class HealthStatusView extends View {

    private final String TAG = "HealthStatusView";

    private int bgColor;
    private int progressColor;

    private Paint paint;
    /**
     * Holds a color resource id, not a color; init resolves it through the resources before
     * handing it to textHintPaint.
     */
    private int textHintColor = R.color.color_999999;
    private Paint progresssPaint;
    private Paint textPaint;
    private Paint textHintPaint;
    private String healthStatus;
    private String healthHint;

    private int poorTypeStartColor;
    private int poorTypeEndColor;
    private int meidaTypeStartColor;
    private int mediaTypeEndColor;
    private int goodTypeStartColor;
    private int goodTypeEndColor;
    private int greatTypeStartColor;
    private int greatTypeEndColor;

    /**
     * Band codes stored in type. getGradient gives POOR_TYPE and MEDIA_TYPE their own colors and
     * lets every other code, GREAT_TYPE included, fall through to the good colors.
     */
    private final int POOR_TYPE = 0;//较差
    private final int MEDIA_TYPE = 1;//中等
    private final int GOOD_TYPE = 2;//良好
    private final int GREAT_TYPE = 3;//最佳
    private int type;
    /**
     * Angles are in degrees, with 0 at three o'clock and rising clockwise, so a 300° sweep from
     * 120° ends at 60° and leaves a 60° gap centered at the bottom.
     */
    private final int startAngle = 120;
    private final int maxSwipeAngle = 300;
    /**
     * swipeAngle is the sweep drawn right now and changes every animation frame; curAngle is the
     * target sweep, set once per setValue and used as the gradient's denominator.
     */
    private float swipeAngle;
    private float curAngle;
    private final int MAX_SWIPE_ANGLE = 300;
    private Context context;

    /**
     * No attributes are read here, so bgColor and progressColor keep their default of 0
     * (transparent).
     */
    public HealthStatusView(Context context) {
        super(context);
        this.context = context;

        init();
    }

    public HealthStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getAttr(context, attrs);
        this.context = context;

        init();
    }

    public HealthStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        getAttr(context, attrs);
        this.context = context;
        init();
    }

    /**
     * 获取控件属性
     **/
    private void getAttr(Context context, AttributeSet attrs) {
        if (attrs != null) {

            // Reads the first two styleable entries by index, falling back to white for the
            // background and black for the progress color; recycle releases the TypedArray after
            // both reads.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HealthStatusView);
            bgColor = typedArray.getColor(0, Color.WHITE);
            progressColor = typedArray.getColor(1, Color.BLACK);
            typedArray.recycle();
        }
    }

    /**
     * 设置进度值
     **/
    public void setValue(int curPercent) {
        // Bands are 0–25, 26–50, 51–75 and 76–100. A value outside 0–100 matches none of them, so
        // the status text and type keep their previous values while the angle below is still
        // computed from it.
        if (curPercent >= 0 && curPercent <= 25) {
            healthStatus = context.getString(R.string.title_healthstatus_poor);
            type = POOR_TYPE;
        } else if (curPercent > 25 && curPercent <= 50) {
            healthStatus = context.getString(R.string.title_healthstatus_medium);
            type = MEDIA_TYPE;
        } else if (curPercent > 50 && curPercent <= 75) {
            healthStatus = context.getString(R.string.title_healthstatus_good);
            type = GOOD_TYPE;
        } else if (curPercent > 75 && curPercent <= 100) {
            healthStatus = context.getString(R.string.title_healthstatus_best);
            type = GREAT_TYPE;
        }
        // Converts percent to degrees of the 300° sweep; for example 60 gives 60 × 300 × 0.01 =
        // 180°. curAngle keeps this target for the gradient, while the animator below drives
        // swipeAngle up from 0.
        curAngle = swipeAngle = curPercent * maxSwipeAngle * 0.01f;

        VLog.v(TAG, "curPercent" + curPercent + "curSwipeAngle" + curAngle);

        // Must come after type is assigned, because getGradient picks its colors by type; 0.5
        // takes the color halfway along the band.
        textPaint.setColor(getGradient(0.5f));

        // Each setValue starts a new 500 ms ease-in-out animator from 0 to the target; its
        // listener only writes swipeAngle and requests a redraw.
        ValueAnimator animator = ValueAnimator.ofFloat(0, curAngle);
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                swipeAngle = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animator.start();

    }

    private void init() {

        initColor();

        // Background and progress paints share a 9 dp round-capped stroke, so the progress arc
        // lies exactly over the background track.
        paint = new Paint();
        paint.setColor(bgColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DisplayUtils.dip2px(context, 9));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        progresssPaint = new Paint();

        progresssPaint.setAntiAlias(true);
        progresssPaint.setStrokeWidth(DisplayUtils.dip2px(context, 9));
        progresssPaint.setStyle(Paint.Style.STROKE);
        progresssPaint.setStrokeCap(Paint.Cap.ROUND);


        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(DisplayUtils.sp2px(context, 31));
        textPaint.setAntiAlias(true);

        textHintPaint = new Paint();
        textHintPaint.setStyle(Paint.Style.STROKE);
        textHintPaint.setTextSize(DisplayUtils.sp2px(context, 11));
        textHintPaint.setAntiAlias(true);
        textHintPaint.setColor(context.getResources().getColor(textHintColor));

        // Default status shown until setValue runs; type starts at 0 (POOR_TYPE), so onDraw uses
        // the narrower text offset.
        healthStatus = context.getString(R.string.title_healthstatus_good);
        healthHint = context.getString(R.string.title_hint_health_status);
    }

    /**
     * //较差type,粉 型渐变 rgb(245,150,154)到rgb(230,10,20)
     * //中等 rgb(247,176,99)到rgb(245,83,61)
     * //良好 rgb(111,226,174)到rgb(49,208,176)
     **/

    private void initColor() {
        poorTypeStartColor = context.getResources().getColor(R.color.color_FFF5969A);
        poorTypeEndColor = context.getResources().getColor(R.color.color_FFE60A14);

        meidaTypeStartColor = context.getResources().getColor(R.color.color_F7B063);
        mediaTypeEndColor = context.getResources().getColor(R.color.color_F5533D);

        goodTypeStartColor = context.getResources().getColor(R.color.color_6FE2AE);
        goodTypeEndColor = context.getResources().getColor(R.color.color_31D0B0);
    }

    /**
     * Blends each ARGB channel linearly from the band's start color toward its end color. Values
     * above 1 are clamped to 1, but values below 0 are not. Example: a channel going from 100 to
     * 200 at 0.25 gives (int)(100 + 100 × 0.25) = 125.
     */
    public int getGradient(float curPercent) {

        VLog.v(TAG, "getGradient" + curPercent);

        int startColor;
        int endColor;

        if (type == POOR_TYPE) {//较差type,粉红色型渐变 rgb(245,150,154)到rgb(230,10,20)
            startColor = poorTypeStartColor;
            endColor = poorTypeEndColor;
        } else if (type == MEDIA_TYPE) {
            startColor = meidaTypeStartColor;
            endColor = mediaTypeEndColor;
        } else {
            startColor = goodTypeStartColor;
            endColor = goodTypeEndColor;
        }

        if (curPercent > 1) curPercent = 1;
        int startA = Color.alpha(startColor);
        int startR = Color.red(startColor);
        int startB = Color.blue(startColor);
        int startG = Color.green(startColor);

        int endA = Color.alpha(endColor);
        int endR = Color.red(endColor);
        int endB = Color.blue(endColor);
        int endG = Color.green(endColor);

        return Color.argb((int) (startA + (endA - startA) * curPercent), (int) (startR + (endR - startR) * curPercent), (int) (startG + (endG - startG) * curPercent), (int) (startB + (endB - startB) * curPercent));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int strokeWidth = DisplayUtils.dip2px(context, 9);
        int size = strokeWidth + 0;
        int customSize = DisplayUtils.dip2px(context, 29);//设置text offset

        // The arc rectangle is inset by the full 9 dp stroke width on every side, so the stroke
        // stays inside the view bounds.
        RectF rect = new RectF(size, size, getWidth() - strokeWidth, getHeight() - strokeWidth);
        canvas.drawArc(rect, startAngle, maxSwipeAngle, false, paint);

        // Each slice's gradient fraction is its offset divided by curAngle, so a given angle keeps
        // its color while the animation lengthens the arc. Example: with a 180° target, the slice
        // at 210° gets 90 / 180 = 0.5. When swipeAngle is 0 the loop body never runs.
        for (int i = startAngle; i < startAngle + swipeAngle; i++) {
            progresssPaint.setColor(getGradient((i - startAngle) / curAngle));
            canvas.drawArc(rect, i, 1, false, progresssPaint);
        }


        // Medium and great statuses are moved left by an extra customSize (29 dp). Centering rests
        // on these fixed offsets, not on measured text width.
        if (type == MEDIA_TYPE || type == GREAT_TYPE) {
            canvas.drawText(healthStatus, (getWidth() - customSize * 2) / 2, getHeight() / 2 + customSize / 2, textPaint);
        } else {
            canvas.drawText(healthStatus, (getWidth() - customSize) / 2, getHeight() / 2 + customSize / 2, textPaint);
        }

        // The hint sits customSize plus 10 pixels below the center line and is offset by a fixed
        // 45 dp horizontally.
        canvas.drawText(healthHint, (getWidth() - DisplayUtils.dip2px(context, 45)) / 2, getHeight() / 2 + customSize + 10, textHintPaint);
    }
}
