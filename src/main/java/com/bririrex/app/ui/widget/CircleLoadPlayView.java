/*
 * Image view that either shows a play icon or, while loading, draws an outlined circle with a
 * filled wedge. The wedge grows clockwise from twelve o'clock in proportion to a progress from 0
 * to 100. onLayout computes the geometry that onDraw uses, and setResume and setLoadProgress
 * switch between the two modes.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cam.ddpplugin.R;

public class CircleLoadPlayView extends ImageView{

    int rectInset = 3;
    float progressAngle;
    int centerX, centerY, radius;
    boolean showPlayIcon;
    private Paint bigCPaint = new Paint();
    private Paint loadCPaint = new Paint();
    private RectF progressRectF = new RectF();

	public CircleLoadPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
        //---- 初始化画笔.
        int  color = context.getResources().getColor(R.color.widget_loadplay_circle_line);
        bigCPaint.setColor(color);
        bigCPaint.setStrokeWidth(5);
    	bigCPaint.setAntiAlias(true);
    	bigCPaint.setStyle(Paint.Style.STROKE);
        
		loadCPaint.setColor(color);
		loadCPaint.setAntiAlias(true);
		loadCPaint.setStyle(Paint.Style.FILL);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // The radius is the smaller half-dimension minus 6, which leaves room for the 5-pixel
        // stroke. For example, a 100x80 view gives center (50,40) and radius 34.
        radius = Math.min(centerX, centerY)-6;
        
        // The wedge bounds sit 3 pixels inside the circle so the fill stays within the outline.
        // With the example above, the rect spans x 19 to 81 and y 9 to 71.
        progressRectF.left = (centerX-radius) + rectInset;
        progressRectF.top = (centerY-radius) + rectInset;
        progressRectF.right = (centerX+radius) - rectInset;
        progressRectF.bottom = (centerY+radius) - rectInset;
	}
	

    public void setResume() {
        showPlayIcon = true;
        progressAngle = 0;
        this.setImageResource(R.drawable.widget_network_video_play);
    }

    public void setLoadProgress(int progress) {
        showPlayIcon = false;
        // Resource 0 clears the play icon so only the progress drawing shows.
        this.setImageResource(0);
        if(progress > 100)
            progress = 100;
        if(progress < 0 )
            progress = 0;
        // Clamped progress maps to degrees at 3.6 per percent, so 25 gives a 90-degree quarter
        // wedge.
        progressAngle = progress * 3.6f;
        invalidate();
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The circle and wedge are drawn before super.onDraw, so any image drawable is painted on
		// top of them.
		if(!showPlayIcon){
        	canvas.drawCircle(centerX, centerY, radius, bigCPaint);
        	canvas.drawArc(progressRectF, -90, progressAngle, true, loadCPaint);
		}
		super.onDraw(canvas);
	}
}
