/*
 * Scales layout sizes written in design pixels to the real screen. initScreen reads the display
 * size, sorts the width/height ratio into one of four bands and picks that band's reference size.
 * getScaleWight and getScaleheigth then multiply a design value by real size over reference size.
 * The static param helpers and initTitleScreen all go through the shared singleton, so initScreen
 * must run before any of them; until then the reference size is zero.
 */
package com.bririrex.app.ui.hicar;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.DisplayUtils;

public class AdaptiveMgr {
    private static final String TAG = AdaptiveMgr.class.getSimpleName();
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AdaptiveMgr instance;

    /**屏幕宽*/
    public int screen_w;
    /**屏幕高*/
    public int screen_h;

    //屏幕缩放比例
    private float screen_scale;
    /**
     * Both stay 0 until initScreen runs, and keep their previous value if the ratio falls in no
     * band, that is below 0.3 or from 2.8 up.
     */
    private int screen_standard_w;
    private int screen_standard_h;

    //3_4的屏幕
    private float scale_3_4_min = 0.3F;
    private float scale_3_4_max = 1.0F;
    private int width_3_4 = 960;
    private int height_3_4 = 1024;

    //4_3的屏幕
    private float scale_4_3_min = 1.0F;
    private float scale_4_3_max = 1.5F;
    private int width_4_3 = 820;
    private int height_4_3 = 768;

    //16_9的屏幕
    private float scale_16_9_min = 1.5F;
    private float scale_16_9_max = 1.9F;
    /**
     * width_wide is shared by the 16_9 and 24_9 bands; only the reference height differs.
     */
    private int width_wide = 1728;
    private int height_16_9 = 1080;

    //24_9的屏幕
    private float scale_24_9_min = 1.9F;
    private float scale_24_9_max = 2.8F;
    private int height_24_9 = 720;

    /**
     * Not final: the constructor assigns the same framework values again.
     */
    public static int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;

    public static int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    public static AdaptiveMgr getInstance(){
        if(instance == null) {
            synchronized (AdaptiveMgr.class) {
                if (instance == null)
                    instance = new AdaptiveMgr();
            }
        }
        return instance;
    }

    private AdaptiveMgr(){
        MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;

        WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void initScreen(Context context){
        DisplayMetrics displaySize = DisplayUtils.getDisplaySize(
                context);
        screen_w = displaySize.widthPixels;
        screen_h = displaySize.heightPixels;
        // Example: a 1920x1080 display gives 1.777..., which falls in the 16_9 band and selects
        // the 1728x1080 reference.
        screen_scale = (float)screen_w / screen_h;

        // This if is separate from the chain below, but as the bands are disjoint, at most one
        // branch of either ever assigns.
        if(isScreen3_4()){
            screen_standard_w = width_3_4;
            screen_standard_h = height_3_4;
        }

        if(isScreen4_3()){
            screen_standard_w = width_4_3;
            screen_standard_h = height_4_3;
        }else if(isScreen16_9()){
            screen_standard_w = width_wide;
            screen_standard_h = height_16_9;
        }else if(isScreen24_9()){
            screen_standard_w = width_wide;
            screen_standard_h = height_24_9;
        }
        VLog.v(TAG, "screen_w="+screen_w+" screen_h="+screen_h+" screen_scale="+screen_scale);
    }

    /**
     * With a 1920x1080 screen and the 1728x1080 reference, getScaleWight(216) is 1920*216/1728 =
     * 240 and getScaleheigth(216) is 216; fractions are cut toward zero.
     */
    public int getScaleWight(float w){
        return (int)(screen_w*w/screen_standard_w);
    }

    public int getScaleheigth(float h){
        return (int)(screen_h*h/screen_standard_h);
    }


    /**
     * Each band is half-open, with min inclusive and max exclusive, and adjacent bands share a
     * bound, so a ratio lands in at most one: 1.5 counts as 16_9, not 4_3.
     */
    public boolean isScreen3_4(){
        return screen_scale>=scale_3_4_min&&screen_scale<scale_3_4_max;
    }

    public boolean isScreen4_3(){
        return screen_scale>=scale_4_3_min&&screen_scale<scale_4_3_max;
    }

    public boolean isScreen16_9(){
        return screen_scale>=scale_16_9_min&&screen_scale<scale_16_9_max;
    }

    public boolean isScreen24_9(){
        return screen_scale>=scale_24_9_min&&screen_scale<scale_24_9_max;
    }

    /**
     * Negative sizes such as MATCH_PARENT or WRAP_CONTENT are kept as they are, and others are
     * scaled. A new RelativeLayout.LayoutParams is built from the view's current params, so their
     * type need not match. For a null view, unscaled params are returned and nothing is applied.
     */
    public static RelativeLayout.LayoutParams setRelativeParamsSite(View view, float w, float h){
        if(view == null)
            return new RelativeLayout.LayoutParams((int) w, (int) h);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(view.getLayoutParams());
        if(w<0){
            lParams.width = (int)w;
        }else {
            lParams.width = getInstance().getScaleWight(w);
        }
        if(h<0){
            lParams.height = (int)h;
        }else {
            lParams.height = getInstance().getScaleheigth(h);
        }
        view.setLayoutParams(lParams);
        return lParams;
    }

    /**
     * Unlike setRelativeParamsSite, this edits the view's existing params in place, so they must
     * already be RelativeLayout.LayoutParams or the cast throws. The same negative-value rule
     * applies.
     */
    public static RelativeLayout.LayoutParams setOldRelativeParamsSite(View view, float w, float h){
        if(view == null)
            return new RelativeLayout.LayoutParams((int) w, (int) h);
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
        if(w<0)
            lParams.width = (int)w;
        else
            lParams.width = getInstance().getScaleWight(w);
        if(h<0)
            lParams.height = (int)h;
        else
            lParams.height = getInstance().getScaleheigth(h);

        view.setLayoutParams(lParams);
        return lParams;
    }

    /**
     * Sets the given pixel sizes unscaled, again requiring the view to hold
     * RelativeLayout.LayoutParams.
     */
    public static RelativeLayout.LayoutParams setNowRelativeParamsSite(View view, int w, int h){
        if(view == null)
            return new RelativeLayout.LayoutParams(w, h);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
        params.width = w;
        params.height = h;
        view.setLayoutParams(params);
        return params;
    }

    /**
     * The LinearLayout counterpart of setRelativeParamsSite, with the same negative-value and
     * null-view rules.
     */
    public static LinearLayout.LayoutParams setLinearParamsSite(View view, float w, float h){
        if(view == null)
            return new LinearLayout.LayoutParams((int) w, (int) h);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(view.getLayoutParams());
        if(w<0){
            lParams.width = (int)w;
        }else {
            lParams.width = getInstance().getScaleWight(w);
        }
        if(h<0){
            lParams.height = (int)h;
        }else {
            lParams.height = getInstance().getScaleheigth(h);
        }
        view.setLayoutParams(lParams);
        return lParams;
    }

    /**
     * Edits in place like setOldRelativeParamsSite, so the view's params must be
     * LinearLayout.LayoutParams.
     */
    public static LinearLayout.LayoutParams setOldLinearParamsSite(View view, float w, float h){
        if(view == null)
            return new LinearLayout.LayoutParams((int) w, (int) h);
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)view.getLayoutParams();
        if(w<0)
            lParams.width = (int)w;
        else
            lParams.width = getInstance().getScaleWight(w);
        if(h<0)
            lParams.height = (int)h;
        else
            lParams.height = getInstance().getScaleheigth(h);
        view.setLayoutParams(lParams);
        return lParams;
    }

    public static LinearLayout.LayoutParams setNowLinearParamsSite(View view, int w, int h){
        if(view == null)
            return new LinearLayout.LayoutParams(w, h);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
        params.width = w;
        params.height = h;
        view.setLayoutParams(params);
        return params;
    }

    /**
     * titleview's child 0 must be an ImageView and child 1 a TextView. Each band sets icon size,
     * left margin and text size in px, and with no band matched nothing changes. On 1920x1080 the
     * 16_9 branch gives a 240x216 icon, a margin of 11 and a text size of 91.
     */
    public void initTitleScreen(ViewGroup titleview){
        ImageView titleimg = (ImageView)titleview.getChildAt(0);
        TextView titleText = (TextView)titleview.getChildAt(1);

        if(AdaptiveMgr.getInstance().isScreen3_4()){
            AdaptiveMgr.setLinearParamsSite(titleimg,110,110).leftMargin = AdaptiveMgr.getInstance().getScaleWight(6);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,AdaptiveMgr.getInstance().getScaleWight(46));
        }else if(AdaptiveMgr.getInstance().isScreen4_3()){
            AdaptiveMgr.setLinearParamsSite(titleimg,120,120).leftMargin = AdaptiveMgr.getInstance().getScaleWight(6);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,AdaptiveMgr.getInstance().getScaleWight(46));
        }else if(AdaptiveMgr.getInstance().isScreen16_9()){
            AdaptiveMgr.setLinearParamsSite(titleimg,216,216).leftMargin = AdaptiveMgr.getInstance().getScaleWight(10);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,AdaptiveMgr.getInstance().getScaleWight(82));
        }else if(AdaptiveMgr.getInstance().isScreen24_9()){
            AdaptiveMgr.setLinearParamsSite(titleimg,160,160).leftMargin = AdaptiveMgr.getInstance().getScaleWight(17);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,AdaptiveMgr.getInstance().getScaleWight(50));
        }
    }
}
