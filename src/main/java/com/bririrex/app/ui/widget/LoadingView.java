/*
 * Draws an animated loading indicator in one of two styles, chosen by
 * GlobalConfig.isSupportBeltetixCommunity() and checked in the constructor, onMeasure and onDraw.
 * The spinner style forces the view to 26 dp square, draws a ring and a small dot, and an
 * ObjectAnimator rotates the whole view endlessly. The wave style draws a background image each
 * frame, then a white image with a moving wave cut out of it inside an offscreen layer. Two
 * repeating animators move that wave sideways and upward through dx and dy. Animators start from
 * the first onDraw and are cancelled and cleared on detach.
 */
package com.bririrex.app.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.ui.util.DisplayUtils;

public class LoadingView extends View {
    /**
     * mCriclePaint is created only in the spinner style, and mPath and the wave sizes only in the
     * wave style; mPaint exists in both with different settings.
     */
    private Paint mCriclePaint,mPaint;
    /**
     * Pixel offsets written by animatorX and animatorY and read by makeWave on the next redraw.
     */
    private int dx;
    private int dy;
    private ValueAnimator animatorX;
    private ValueAnimator animatorY;
    private Path mPath;
    private int mItemWaveLength;
    private int halfWaveLen;
    private int originY;
    private ObjectAnimator rotateAnim;
    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(GlobalConfig.isSupportBeltetixCommunity()){
            mPaint = new Paint();
            mPaint.setColor(Color.WHITE);
            mPaint.setAntiAlias(true);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp2px(1));

            //Make Spinner
            mCriclePaint = new Paint();
            mCriclePaint.setColor(Color.WHITE);
            mCriclePaint.setAntiAlias(true);

            mCriclePaint.setStyle(Paint.Style.STROKE);
            mCriclePaint.setStrokeWidth(dp2px(1));
            mCriclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }else{
            mPath = new Path();
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // One full wave is 32 dp long and half a wave 16 dp. originY (7 dp) is the
            // control-point offset that sets crest height.
            mItemWaveLength = dp2px(32);
            originY = dp2px(7);
            halfWaveLen = mItemWaveLength / 2;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(GlobalConfig.isSupportBeltetixCommunity()){
            // Replaces the size super measured, so layout params cannot resize the spinner. Its 13
            // dp half-width fits the 12 dp ring radius plus half of the 1 dp stroke.
            setMeasuredDimension(dp2px(26),dp2px(26));
        }
    }

    private Bitmap makeCircle(){
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp2px(1));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(0 ,0,dp2px(12),dp2px(7),paint);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(GlobalConfig.isSupportBeltetixCommunity()){
            canvas.drawCircle(getWidth()/2, getHeight()/2, dp2px(12), mPaint);
            canvas.drawCircle(dp2px(12), dp2px(7), dp2px(2), mCriclePaint);
            // Rotation starts only once; because the animator rotates the view itself, the drawing
            // code needs no angle of its own.
            if(rotateAnim == null){
                startRotationAnim();
            }
        }else{
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.loading_bg), 0,0, null);
            // cut the moving wave out of the white layer
            int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(),
                    mPaint, Canvas.MATRIX_SAVE_FLAG |
                            Canvas.CLIP_SAVE_FLAG |
                            Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                            Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                            Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            // The white image goes into the layer first as the destination. Drawing the wave with
            // DST_OUT then clears the white wherever the wave is opaque, and restoreToCount
            // composites what is left over the background.
            canvas.drawBitmap(makeWhiteBg(), 0, 0, mPaint);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(makeWave(),0,0,mPaint);
            // Clearing the transfer mode lets the next frame's saveLayer and white image blend
            // normally.
            mPaint.setXfermode(null);
            canvas.restoreToCount(layerId);
            // Both wave animators are created together and nulled together on detach, so checking
            // animatorX alone covers both.
            if(animatorX == null){
                startAnimX();
                startAnimY();
            }
        }
    }
    private void startRotationAnim(){
        rotateAnim = ObjectAnimator.ofFloat(this, "rotation",0 , 360);
        rotateAnim.setDuration(834);
        rotateAnim.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnim.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Animators are recreated lazily by onDraw after the view is attached again.
        if (rotateAnim != null) {
            rotateAnim.cancel();
            rotateAnim = null;
        }
        if (animatorX != null) {
            animatorX.cancel();
            animatorX = null;
        }
        if (animatorY != null) {
            animatorY.cancel();
            animatorY = null;
        }
    }
    private Bitmap makeWhiteBg() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.loading_bg_white),0,0, paint);
        return bitmap;
    }

    private Bitmap makeWave() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPath.reset();
        // The path starts 80 dp (2 × 32 + 16) left of the view, shifted right by dx, at a baseline
        // of 28 dp raised by dy. Six alternating segments each advance 32 dp, 192 dp in all, with
        // crests about 3.5 dp (half the 7 dp control offset) above or below the baseline.
        mPath.moveTo(-mItemWaveLength*2  -halfWaveLen + dx, dp2px(28) - dy);

        mPath.rQuadTo(halfWaveLen, -originY, mItemWaveLength, 0);
        mPath.rQuadTo(halfWaveLen, originY, mItemWaveLength, 0);
        mPath.rQuadTo(halfWaveLen, -originY, mItemWaveLength, 0);
        mPath.rQuadTo(halfWaveLen, originY, mItemWaveLength, 0);
        mPath.rQuadTo(halfWaveLen, -originY, mItemWaveLength, 0);
        mPath.rQuadTo(halfWaveLen, originY, mItemWaveLength, 0);

        // Closing along the top edge fills the region above the curve, so that region is cut from
        // the white layer and white remains only below the wave.
        mPath.lineTo(getWidth(), 0);
        mPath.lineTo(0, 0);
        mPath.close();
        canvas.drawPath(mPath, paint);
        return bitmap;
    }

    private int dp2px(float dp) {
        return DisplayUtils.dip2px(getContext(), dp);
    }

    public void startAnimX() {
        // Runs from 0 to 80 dp (32 × 5 / 2), two and a half waves, in 1030 ms.
        animatorX = ValueAnimator.ofInt(0, mItemWaveLength * 5 / 2);
        animatorX.setDuration(1030);
        animatorX.setRepeatCount(ObjectAnimator.INFINITE);
        animatorX.setInterpolator(new LinearInterpolator());
        animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dx = (int) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animatorX.start();
    }

    public void startAnimY() {
        // Moves the baseline from 28 dp up to −7 dp over the same 1030 ms. At the end the curve
        // lies between −10.5 and −3.5 dp, wholly above the top edge, so nothing is cut and the
        // white image shows in full before the cycle repeats.
        animatorY = ValueAnimator.ofInt(0, dp2px(28)+originY);
        animatorY.setDuration(1030);
        animatorY.setRepeatCount(ObjectAnimator.INFINITE);
        animatorY.setInterpolator(new LinearInterpolator());
        animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dy = (int) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animatorY.start();
    }
}
