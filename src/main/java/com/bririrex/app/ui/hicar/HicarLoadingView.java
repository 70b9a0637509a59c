/*
 * Draws a fixed 40 dp loading spinner: a white ring with a small filled dot inside it above the
 * centre. An ObjectAnimator rotates the whole view without end; it starts at the first draw and is
 * cancelled on detach. The paints are created only when GlobalConfig.isSupportBeltetixCommunity()
 * is true; otherwise onDraw draws nothing and no animation starts.
 */
package com.bririrex.app.ui.hicar;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.ui.util.DisplayUtils;

public class HicarLoadingView extends View{
    private ObjectAnimator rotateAnim;
    private Paint mPaint;
    private Paint mCriclePaint;

    public HicarLoadingView(Context context) {
        this(context, null);
    }

    public HicarLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (GlobalConfig.isSupportBeltetixCommunity()){
            mPaint = new Paint();
            mPaint.setColor(Color.WHITE);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp2px(1f));

            mCriclePaint = new Paint();
            mCriclePaint.setColor(Color.WHITE);
            mCriclePaint.setAntiAlias(true);
            mCriclePaint.setStyle(Paint.Style.STROKE);
            mCriclePaint.setStrokeWidth(dp2px(1f));
            // The second setStyle wins, so the dot is filled as well as stroked.
            mCriclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure specs are ignored; the size is always 40 by 40 dp.
        setMeasuredDimension(dp2px(40),dp2px(40));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPaint == null || mCriclePaint == null) {
            return;
        }
        // An 18 dp radius with a 1 dp stroke stays inside the 20 dp half-width.
        canvas.drawCircle(getWidth()/2,getHeight()/2,dp2px(18),mPaint);
        // The dot sits at (16, 9) dp, about 11.7 dp from the centre, so rotation moves it in a
        // circle inside the ring.
        canvas.drawCircle(dp2px(16), dp2px(9), dp2px(4), mCriclePaint);
        // Started lazily at the first draw. Detaching sets it back to null, so the view restarts
        // the spin after it is reattached.
        if(rotateAnim==null){
            startRotationAnim();
        }
    }

    private void startRotationAnim(){
        rotateAnim = ObjectAnimator.ofFloat(this, "rotation", 0.0F, 360.0F);
        // One full turn takes 834 ms, and a repeat count of -1 repeats forever.
        rotateAnim.setDuration(834);
        rotateAnim.setRepeatCount(-1);
        rotateAnim.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (rotateAnim != null) {
            rotateAnim.cancel();
            rotateAnim = null;
        }
        super.onDetachedFromWindow();
    }

    private int dp2px(float dpVal) {
        return DisplayUtils.dip2px(getContext(), dpVal);
    }
}
