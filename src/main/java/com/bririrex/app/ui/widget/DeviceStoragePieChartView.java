/*
 * Pie chart of storage use drawn as three consecutive filled sectors: image, then video, then the
 * rest of the circle. The sectors start at the 3 o'clock angle and are sized against the total set
 * by setMax. Sizes from XML or the setters appear only after playAnimation copies them into the
 * drawn fields. It does this either at once or through a timer task that ramps them up over the
 * given duration on the main thread.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.cam.ddpplugin.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;

import java.util.TimerTask;

/**
 * 内部存储饼形图
 */
public class DeviceStoragePieChartView extends View {

	private final String TAG = "DeviceStoragePieChartView";
	
	//图片空间
	private Paint mImageSpacePaint;
	private long mImageSize;
	
	//视频空间
	private Paint mVideoSpacePaint;
	private long mVideoSize;
	
	//剩余空间
	private Paint mResidualSpacePaint;
	
	//饼形框
	private RectF mPieChartRectF;
	
	private int mImageSpaceColor;
	private int mVideoSpaceColor;
	private int mResidualSpaceColor;

	//总容量
	private long mMax=100;
	/**
	 * These are the values actually drawn; they lag behind mImageSize and mVideoSize until an
	 * animation catches up.
	 */
	private long animImageSize, animVidoeSize;
	private MyAnimation animation;
	
	public DeviceStoragePieChartView(Context context) {
		this(context, null);
	}
	
	public DeviceStoragePieChartView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public DeviceStoragePieChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		//TypedArray是一个数组容器，用来存放由AttributeSet中解析出来的值
		TypedArray typedArray = null;
		try {
			//获取用户自定义属性
			typedArray = context.obtainStyledAttributes(attrs,R.styleable.DeviceStoragePieChartView);
			// Indices 0 to 4 read attributes by position in the styleable array, so they must
			// match its declared order.
			mImageSize = typedArray.getInteger(0, 0);
			mVideoSize = typedArray.getInteger(1, 0);
			mImageSpaceColor = typedArray.getColor(2, Color.RED);
			mVideoSpaceColor = typedArray.getColor(3, Color.BLUE);
			mResidualSpaceColor = typedArray.getColor(4, Color.GREEN);
		}
		finally{
			if(typedArray!=null){
				typedArray.recycle();
			}
		}

		//图片空间
		mImageSpacePaint = new Paint();
		//↓画笔的初始化设置
		//取消锯齿,使图片边缘光滑
		mImageSpacePaint.setAntiAlias(true);
		//画笔的风格为填充
		mImageSpacePaint.setStyle(Paint.Style.FILL);

		//视频空间
		mVideoSpacePaint = new Paint();
		mVideoSpacePaint.setAntiAlias(true);
		mVideoSpacePaint.setStyle(Paint.Style.FILL);

		//剩余空间
		mResidualSpacePaint = new Paint();
		mResidualSpacePaint.setAntiAlias(true);
		mResidualSpacePaint.setStyle(Paint.Style.FILL);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The pie fills the whole view, so a non-square view draws an elliptical pie.
		mPieChartRectF=new RectF(0,0,w, h);
	}

	/**
	 * 扇形图会有三种颜色，先画图片空间，再画视频空间，最后画余下的空间
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawImageSpace(canvas,animImageSize,animVidoeSize);
		drawVideoSpace(canvas, animImageSize, animVidoeSize);
		drawResidualSpace(canvas, animImageSize,animVidoeSize);
	}
	
	//图片空间
	private void drawImageSpace(Canvas canvas,long image,long video) {
		mImageSpacePaint.setColor(mImageSpaceColor);
		// The sweep is the size's fraction of mMax in degrees: image 25 of max 100 gives 90
		// degrees.
		float sweepAngle1 = image==0 ? 0f:image * 1.0f/mMax*360;
		canvas.drawArc(mPieChartRectF, 0, sweepAngle1, true, mImageSpacePaint);
	}
	
    //视频空间
	private void drawVideoSpace(Canvas canvas,long image,long video) {
		mVideoSpacePaint.setColor(mVideoSpaceColor);
		// The video sector begins where the image sector ends.
		float startAngle = image==0 ? 0f :image * 1.0f/mMax*360;
		float sweepAngle = video==0 ? 0f:video * 1.0f/mMax*360;
		canvas.drawArc(mPieChartRectF, startAngle,  sweepAngle, true, mVideoSpacePaint);
    }
	
  //剩余空间
	private void drawResidualSpace(Canvas canvas,long image,long video) {
		mResidualSpacePaint.setColor(mResidualSpaceColor);
		float startAngle = image==0 ? (float) 0 :image * 1.0f/mMax*360;
		float video2 = video==0?(float) 0:video * 1.0f/mMax*360;
		float startAngle1 = startAngle+video2;
		// The residual sector takes what remains of 360 degrees. For example, image 25 and video
		// 50 of 100 give start 270 and sweep 90.
		float sweepAngle1 = 360-startAngle1;
		canvas.drawArc(mPieChartRectF, startAngle1,  sweepAngle1, true, mResidualSpacePaint);
		VLog.v(TAG, "startAngle"+startAngle1+"sweepAngle"+sweepAngle1+"imageSize"+image+"videoSize"+video);
	}
	
	/**
	 * Setters only store values; nothing redraws until playAnimation runs.
	 */
	public void setMax (long max) {
		mMax = max;
	}

	public void setImageSize(long imageSize){
		mImageSize = imageSize;
	}

	public void setVideoSize(long videoSize){
		mVideoSize = videoSize;
	}

	public void playAnimation(long duration) {
		// Finishing a running animation first jumps the drawn values to the current targets before
		// any new run starts.
		if (null != animation) {
			animation.finishAnimation();
		}
		// Durations under 200 ms skip animating and show the targets at once.
		if (duration < 200) {
			animImageSize = mImageSize;
			animVidoeSize = mVideoSize;
			invalidate();
			return;
		}
		animation = new MyAnimation(duration);
	}

	private class MyAnimation extends TimerTask {
		int tick;
		float stepFactor;
		boolean cancelled = false;
		VTimer timer;

		/**
		 * Construction resets the drawn values to zero and schedules the task on a VTimer with a
		 * 16 ms delay and period. stepFactor is the share of the target added per tick; for
		 * example, 800 ms gives 0.02, which reaches the target in 50 ticks.
		 */
		MyAnimation(long duration) {
			animImageSize = 0;
			animVidoeSize = 0;
			invalidate();

			stepFactor = 16f / duration;
			timer = new VTimer("Chart_View_Animation");
			timer.schedule(this,16, 16);
		}

		void finishAnimation() {
			// The cancelled flag makes this run only once, so calls from both playAnimation and
			// the final tick stop the timer a single time.
			if (cancelled) return;
			cancelled = true;
			timer.cancel();

			animImageSize = mImageSize;
			animVidoeSize = mVideoSize;
			invalidate();
		}

		@Override
		public void run() {
			if (cancelled) return;
			// A tick that arrives off the main thread reposts the same task to the UI handler and
			// returns, so counting and invalidate happen on the main thread.
			if (!SystemUtils.isInMainThread()) {
				VApplication.getApplication().globalUiHanlder.post(this);
				return;
			}
			tick++;
			animImageSize = (long) (mImageSize *tick*stepFactor);
			animVidoeSize = (long) (mVideoSize*tick*stepFactor);

			// Clamping each value at its target lets both reach exact equality, which ends the
			// animation. A target of 0 is reached on the first tick.
			if (animImageSize >= mImageSize ) {
				animImageSize = mImageSize;
			}

			if (animVidoeSize >= mVideoSize ) {
				animVidoeSize = mVideoSize;
			}

			if (animImageSize == mImageSize && animVidoeSize == mVideoSize) {
				finishAnimation();
			} else {
				invalidate();
			}
		}
	}
}
