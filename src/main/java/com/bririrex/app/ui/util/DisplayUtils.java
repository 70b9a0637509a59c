/*
 * Static helpers for screen and layout work: window flags that keep the screen on or hide the
 * system bars, checks for phone hardware and soft navigation keys, conversions between dp, sp and
 * pixels, and drawing views or images into new bitmaps. The four-argument keepFullScreen consults
 * hasCombBar, which in turn consults isPhone, before it changes any system UI flags.
 * getVirtualBarHeight asks hasSoftKey first and measures only when soft keys are reported. The
 * cropping makeBitmapFromFilmView builds the full film bitmap with the other overload, then copies
 * a fractional region of it. No state is kept between calls.
 */
package com.bririrex.app.ui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam.ddpplugin.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.utils.VLog;

import org.videolan.libvlc.LibVlcUtil;
import org.videolan.libvlc.Util;

import java.lang.reflect.Method;

public class DisplayUtils {

    public static final float ONROAD_PIC_ITEM_SCALE_SIZE = 0.8f;
    public static final float ONROAD_PIC_SINGLE_SCALE_SIZE = 0.5f;
    private static final String TAG = "DisplayUtils";
	
	    public static void keepScreenOn(Activity activity, boolean isFullScreen) {  
	        // A null activity returns without touching any window; otherwise the keep-screen-on
	        // flag is set whatever isFullScreen holds.
	        if (activity == null) {  
	            return;  
	        }  
	        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
	    }  

	    @SuppressLint("NewApi")  
	    public static void keepFullScreen(Activity activity,View currentView,boolean isFullScreen) {  
	        // Passes fullUi as false, and the four-argument version then returns before changing
	        // any system UI flags, so this overload leaves the bars as they are.
	        keepFullScreen(activity, currentView, isFullScreen, false);
	    }
	    @SuppressLint("NewApi")  
	    public static void keepFullScreen(Activity activity,View currentView,boolean isFullScreen,boolean fullUi) {  
	        // System UI flags change only when all of these hold: Honeycomb or later, a navigation
	        // bar present, hasCombBar false, Jelly Bean or later, and fullUi true. In every other
	        // case the method returns with no effect.
	        if (Util.isHoneycombOrLater() && Util.hasNavBar()) {
				if (!hasCombBar() && Util.isJellyBeanOrLater()) {//4.1之后
					if (!fullUi) {
						return;
					}
					if (isFullScreen) {
						hideSystemUI(currentView);
					}else {
						showSystemUI(currentView);
					}
				}
				return;
			}
	    }
	    
	    @SuppressLint("NewApi")
	    private static void hideSystemUI(View view) {
	        // Immersive sticky mode lets a swipe from the edge show the bars for a moment, after
	        // which they hide again without app code having to restore them.
	        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                // Set the content to appear under the system bars so that the
	                // content doesn't resize when the system bars hide and show.
	                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                // Hide the nav bar and status bar
	                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	                | View.SYSTEM_UI_FLAG_FULLSCREEN
	                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
	                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                );
	    }
	    // Shows the system bars by removing all the flags
	    // except for the ones that make the content appear under the system bars.
	    @SuppressLint("NewApi")
	    private static void showSystemUI(View view) {
	        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                );
	    }
	    
	    public static void disableTitleBar(Activity activity,boolean isFullScreen) {
	    	if (isFullScreen) {
				// Each branch adds one of the two fullscreen flags and clears the opposite one, so
				// the window never holds both at once.
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}else{
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	    
	    public static  boolean hasCombBar(){
	    	// True only on a device without a phone radio whose SDK level lies from Honeycomb (11)
	    	// through Jelly Bean (16) inclusive; phones and any later release give false.
	    	if (!isPhone() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
				Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
			{
				return true;
			}
			return false;
	    }
	    
	    public static boolean isPhone(){
	    	// Reads the application-wide context, so this works without a caller context but needs
	    	// the application to be created first.
	    	TelephonyManager tm = (TelephonyManager) VApplication.getApplication().getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Any phone type other than NONE, for example GSM or CDMA, counts as a phone.
			if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				return true;
			}
			return false;
	    }
	    
	    @SuppressLint("NewApi")
	    public static DisplayMetrics getDisplaySize(Context context) {
	    	DisplayMetrics dm = new DisplayMetrics();
	    	// From Jelly Bean MR1 the real size includes the areas taken by system bars, and only
	    	// widthPixels and heightPixels are filled; density and the other fields keep the
	    	// defaults of a new DisplayMetrics.
	    	if (Util.isJelly_Bean_Mr1OrLater()) {
	    		 WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	             Display display = windowManager.getDefaultDisplay();
	             Point outPoint = new Point();
	             display.getRealSize(outPoint);
	             dm.widthPixels = outPoint.x;
	             dm.heightPixels = outPoint.y;
	    	}else{
	    		// Before Jelly Bean MR1 the resources' own metrics object is returned, with all of
	    		// its fields filled.
	    		dm = context.getResources().getDisplayMetrics();
	    	}
	    	return dm;
	    }

	    public static String turnTwoHalfString(TextView text,String demo){
	    	if (text != null && demo != null) {
	    		// Rounding the measured width up before comparing means text only a fraction of a
	    		// pixel wider than the view still counts as overflowing.
	    		float width = text.getPaint().measureText(demo);
	    		double ceil = Math.ceil(width);
	    		// Before layout getWidth() is 0, so any non-empty text is split then.
	    		if (text.getWidth() < ceil) {
	    			int length = demo.length();
	    			if (length > 2) {
	    				// Splits at the middle character, the extra character going to the second
	    				// line: "ABCDE" (length 5) gives two = 2 and returns "AB\nCDE". Text of
	    				// length 2 or less is returned unchanged, as is text that fits; a null
	    				// view or string gives "".
	    				int two = length/2;
	    				String s1 = demo.substring(0, two);
	    				String s2 = demo.substring(two);
	    				return s1+"\n"+s2;
	    			}
				}
	    		return demo;
			}
	    	return "";
	    }
	    
	    /**
	     * 判断手机是否有虚拟键存在
	     * @return true:有虚拟键存在，false:虚拟键不存在
	     */
	    @SuppressLint("NewApi")
		public static boolean hasSoftKey(){
	    	Resources rs = VApplication.getApplication().getResources();
			// The resource name is looked up in the "com.cam.ddpplugin" package; an id of 0 means
			// it was not found, and the default of false stands.
			int id = rs.getIdentifier("config_showNavigationBar", "bool", "com.cam.ddpplugin");
			boolean hasSoftKey = false;
			if (id > 0){
				hasSoftKey = rs.getBoolean(id);
			}
			try {
				Class<?> cls_system_properties = Class.forName("android.os.SystemProperties");
				Method method_get = cls_system_properties.getMethod("get", String.class);
				// The system property overrides the resource value: "1" means no soft keys, "0"
				// means soft keys, and any other value, including empty, keeps the resource
				// result.
				String value = (String) method_get.invoke(cls_system_properties, "qemu.hw.mainkeys");
				if ("1".equals(value)) {
					hasSoftKey = false;
				}else if ("0".equals(value)) {
					hasSoftKey = true;
				}
			} catch (Exception e) {
				VLog.e("displayutils.hasSoftKey", e);
				// When the reflective read fails, Ice Cream Sandwich and later decide by the
				// absence of a permanent menu key; older releases fall back to the resource value.
				if (LibVlcUtil.isICSOrLater()) {
		            return !ViewConfiguration.get(VApplication.getApplication()).hasPermanentMenuKey();
				}
			}
			return hasSoftKey;
	    }
	    
	    public static int getVirtualBarHeight(Context mContext,boolean horizontal){ 
	        boolean hasSoftKey = hasSoftKey(); 
	        // Without soft keys the height is 0 and no measuring is done.
	        if (!hasSoftKey) { 
	                return 0; 
	        } 
	        WindowManager windowManager =(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE); 
	        Display d = windowManager.getDefaultDisplay(); 
	        DisplayMetrics realDisplayMetrics = new DisplayMetrics(); 
	        int realHeight = 0; 
	        try { 
	                 Class<?> displayClass = Class.forName("android.view.Display"); 
	                 Method mGetRealMetrics = displayClass.getMethod("getRealMetrics", DisplayMetrics.class); 
	                   // Real metrics cover the whole panel, while getWidth and getHeight leave
	                   // out the navigation bar, so the difference is the bar's size: a real
	                   // height of 1920 against 1794 gives 126.
	                   mGetRealMetrics.invoke(d, realDisplayMetrics); 
	                   // In landscape the bar may sit at the side, so horizontal measures the
	                   // width difference instead of the height difference.
	                   if (horizontal) {
	                	   realHeight = realDisplayMetrics.widthPixels - windowManager.getDefaultDisplay().getWidth();
						}else{
							realHeight = realDisplayMetrics.heightPixels 
			                         - windowManager.getDefaultDisplay().getHeight(); 
						}
	        } catch (Exception e) { 
	                 // A reflection failure leaves realHeight at 0.
	                 e.printStackTrace(); 
	        } 
	        
	        return realHeight; 
	    }
	    
	    /** 
	     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	     */  
	    public static int dip2px(Context context, float dpValue) {  
	       final float scale = context.getResources().getDisplayMetrics().density;  
	       // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at
	       // density 1.5 gives 4.5 + 0.5 = 5. Negative inputs are truncated toward zero instead.
	       return (int) (dpValue * scale + 0.5f);  

	    } 
	    public static float dip2pxReturnFloat(Context context, float dpValue) {  
	    	final float scale = context.getResources().getDisplayMetrics().density;  
	    	// Keeps the fraction, for drawing code that takes float coordinates.
	    	return  dpValue * scale;  
	    	
	    } 
	    
	    
	    /** 
	     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
	     */  
	    public static int px2dip(Context context, float pxValue) {  
	       final float scale = context.getResources().getDisplayMetrics().density;  
	       // Same rounding as dip2px, but dividing: 5 px at density 1.5 gives 3.33 + 0.5, cast to
	       // 3 dp.
	       return (int) (pxValue / scale + 0.5f);  
	    } 
	    public static int px2sp(Context context, float pxValue){
	    	// scaledDensity includes the user's font size setting, so the same pixel value gives
	    	// fewer sp when fonts are enlarged.
	    	final float fontScale= context.getResources().getDisplayMetrics().scaledDensity;
	    	return  (int)(pxValue/fontScale+0.5f);
	    }
	    
	    public static int sp2px(Context context, float spValue){
	    	final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
	    	// Rounds to the nearest pixel for positive values, as dip2px does.
	    	return (int)(spValue*fontScale + 0.5f);
	    }
	    
	    
	    public static int getStatusBarHeight(Context mContext){
	    	Resources resources = mContext.getResources();
	    	// The dimension is looked up in the "com.cam.ddpplugin" package, and its pixel size is
	    	// returned as is.
	    	int resourceId = resources.getIdentifier("status_bar_height", "dimen", "com.cam.ddpplugin");
	    	return resources.getDimensionPixelSize(resourceId);
	    }
	
	    /**
	     * 电影模式的视图生成图片
	     */
		public static Bitmap makeBitmapFromFilmView(Context context,View topView, Bitmap selectImg,int screenWidth,int screenHeight,boolean filmMode) {
			float factor=1f;
			// The scale factor steps down as screenWidth grows: 213–319 gives 4, 320–479 gives 3,
			// 480–639 gives 2, and anything else, including widths under 213 or 640 and up, gives
			// 1.
			if (screenWidth>=213 && screenWidth<320) {
				factor=4f;
			}else if (screenWidth>=320 && screenWidth<480) {
				factor=3f;
			}else if (screenWidth>=480 && screenWidth<640) {
				factor=2f;
			}
			// Example: a 400×300 image with screenWidth 360 uses factor 3 and makes a 1200×900
			// bitmap; borderHeight stays 0 unless film mode draws bars.
			int filmWidth=(int)(selectImg.getWidth()*factor),filmHeight=(int)(selectImg.getHeight()*factor),borderHeight=0;
			Bitmap bitmap = Bitmap.createBitmap(filmWidth, filmHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// A null source rect takes the whole image and stretches it to fill the enlarged
			// bitmap.
			canvas.drawBitmap(selectImg, null, new Rect(0, 0, filmWidth, filmHeight), null);
			if (filmMode) {
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL);
				// Scales the border dimension from screen height to bitmap height, multiplying
				// before the integer division to keep precision: a 60 px dimension, filmHeight 900
				// and screenHeight 1800 give 30.
				borderHeight = context.getResources().getDimensionPixelOffset(R.dimen.img_film_border)*filmHeight/screenHeight;
				canvas.translate(0, 0);
				// Black bars of borderHeight are drawn across the top and bottom edges of the
				// picture.
				canvas.drawRect(0, 0, filmWidth, borderHeight, paint);
				canvas.drawRect(0, filmHeight-borderHeight, filmWidth, filmHeight, paint);
			}
			if (topView != null) {
				//得到初始宽度对应当前宽度的比例因子
				float scaleFactor = filmWidth/(float)(topView.getWidth());
				//垂直位置底部对齐
				int posY=filmHeight-(int)(topView.getHeight()*scaleFactor)-borderHeight;
				//水平方向位置居中对齐
				float posX=(filmWidth-topView.getWidth()*scaleFactor)/2f;
				// The translate comes before the scale, so posX and posY are bitmap pixels. The
				// view is scaled to the full bitmap width (posX is then about 0), its bottom sits
				// on the lower border, and it is raised a further 5 px.
				canvas.translate(posX, posY-5);// 从哪个位置开始画
				canvas.scale(scaleFactor, scaleFactor, 0, 0);
				topView.draw(canvas);
			}
			return bitmap;
		}
		
	    /**
	     * 电影模式的视图生成图片(按ratioRect裁剪)
	     * @param ratioRect 为比例的矩形框
	     */
		public static Bitmap makeBitmapFromFilmView(Context context,View topView, Bitmap selectImg,int screenWidth,int screenHeight,boolean filmMode,
				RectF ratioRect) {
			// Builds the full, uncropped film bitmap first; a null ratioRect returns it unchanged.
			Bitmap filmBitmap = makeBitmapFromFilmView(context, topView, selectImg, screenWidth, screenHeight,
					filmMode);
			if (ratioRect == null) {
				return filmBitmap;
			}
			//按ratioRect裁剪矩形框生成新的位图
			int width = filmBitmap.getWidth();
			int height = filmBitmap.getHeight();
			int desW = (int) (width * ratioRect.width());
			int desH = (int) (height * ratioRect.height());
			Rect desRect = new Rect(0, 0, desW, desH);
			// ratioRect holds fractions of the bitmap size: with width 1200, left 0.25 and right
			// 0.75 select x from 300 to 900, and desW is 600, so the region is copied without
			// resizing.
			Rect srcRect = new Rect((int) (width * ratioRect.left), (int) (height * ratioRect.top),
					(int) (width * ratioRect.right), (int) (height * ratioRect.bottom));
			Bitmap cropBitmap = Bitmap.createBitmap(desW, desH, Bitmap.Config.ARGB_8888);
			Canvas cropCanvas = new Canvas(cropBitmap);
			cropCanvas.drawBitmap(filmBitmap, srcRect, desRect, null);
			return cropBitmap;

		}
	

	    /**
	     * 计算指定的 View 的宽高 
	     * 
	     * @param view 指定的View 
	     *  width[0] view宽, height[1] view高 
	     */  
	    public static int[] getViewdSize(View view)  
	    {  
	        // Index 0 holds the width and index 1 the height.
	        int[] widthAndHeight = new int[2];  
	        try  
	        {  
	            // Create a spec describing the MeasureSpec  
	            int widthSpec = View.MeasureSpec.makeMeasureSpec(0,  
	                    View.MeasureSpec.UNSPECIFIED);  

	            int heightSpec = View.MeasureSpec.makeMeasureSpec(0,  
	                    View.MeasureSpec.UNSPECIFIED);  

	            // Measure the View  
	            view.measure(widthSpec, heightSpec);  

	            widthAndHeight[0] = view.getMeasuredWidth();  
	            widthAndHeight[1] = view.getMeasuredHeight();  

	        }  
	        catch (Exception e) 
	        {  
	            // If measuring throws, the current laid-out size is used instead; that is 0 for a
	            // view not laid out yet.
	            widthAndHeight[0] = view.getWidth();  
	            widthAndHeight[1] = view.getHeight();  
	        }  
	        return widthAndHeight;  
	    } 
	    
	    
	    /**
	     * 设置view的相对布局参数
	     * @param view
	     * @param value 按比例进行设置宽度,
	     */
	    public static void setViewRelativeLayoutParams(View view,float value){
	    	  // The cast requires the view's current layout params to be RelativeLayout params;
	    	  // any other kind throws ClassCastException.
	    	  RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
	    	  lp.leftMargin = (int)(lp.leftMargin*value);
	    	  lp.rightMargin = (int)(lp.rightMargin*value);
	    	  lp.topMargin = (int)(lp.topMargin*value);
	    	  lp.bottomMargin = (int)(lp.bottomMargin*value);
	          // Width and height are multiplied as stored, so only fixed pixel sizes scale; the
	          // negative MATCH_PARENT and WRAP_CONTENT constants are multiplied too.
	          lp.width = (int)(lp.width*value);
	          lp.height =(int)( lp.height*value);
	         view.setLayoutParams(lp);
	    }
	    public static void setViewLinearLayoutLayoutParams(View view,float value) {
	    	// Same scaling as setViewRelativeLayoutParams, but the view's layout params must be
	    	// LinearLayout params.
	    	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
	    	  lp.leftMargin = (int)(lp.leftMargin*value);
	    	  lp.rightMargin = (int)(lp.rightMargin*value);
	    	  lp.topMargin = (int)(lp.topMargin*value);
	    	  lp.bottomMargin = (int)(lp.bottomMargin*value);
	          lp.width = (int)(lp.width*value);
	          lp.height =(int)( lp.height*value);
	          view.setLayoutParams(lp);
	}
	   public static Bitmap createViewBitmap(View v) {
		 // Needs a laid-out view with nonzero width and height, since Bitmap.createBitmap rejects
		 // sizes of zero or less.
		 Bitmap bitmap = Bitmap.createBitmap(v.getWidth(),
	                v.getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bitmap);
	        v.draw(canvas);
	        return bitmap;
	    }
}
