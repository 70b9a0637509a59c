/*
 * Builds a general-purpose confirm dialog from one of two layouts, chosen by
 * HicarServiceMgr.isHiCarMode, and sizes it once in the constructor. Setters fill in or reveal the
 * title, description, hint, image and button views, and getters hand out the raw views for further
 * styling. Taps on the close, cancel and confirm views reach onClick and go to the single
 * registered OnSimpleDialogClickListener. The back key also reaches that listener, but only when
 * it is of the with-back adapter type. In HiCar mode, initScreen replaces the default size and
 * rescales text, padding and the close button through AdaptiveMgr before the content view is set.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.ui.hicar.AdaptiveMgr;

/**
 *
 * 常规对话框
 */

public class SimpleDialog extends VDialog implements View.OnClickListener {

    private ImageView mBtnSimpleClose;
    private TextView mTvSimpleTitleBig;
    private TextView mTvSimpleTitleSmall;

    public TextView mTvSimpleDes;
    private TextView mTvSimpleHint;
    private ImageView mIvSimpleExplainImage;

    private TextView mBtnSimpleCancel;
    private TextView mBtnSimpleConfirm;

    private OnSimpleDialogClickListener mOnSimpleDialogClickListener;
    private View lineView;
    private View mRootView;
    private Context mContext;
    /**
     * Dialog content size in pixels. The constructor computes it, initScreen overwrites it in
     * HiCar mode, and it is then passed to setViewLayoutParams.
     */
    private int width, height;
    /**
     * Button row container. It is looked up only in HiCar mode, so it stays null otherwise, and
     * only the adapt methods reached from initScreen use it.
     */
    private LinearLayout btnLayout;

    public SimpleDialog(Context context) {
        super(context, "Simple_Dialog");

        mContext = context;

        // The layout is picked from the static flag at construction time, so changing the flag
        // later does not affect an existing dialog. Every findViewById call below expects both
        // layouts to carry these ids.
        mRootView = getLayoutInflater().inflate(HicarServiceMgr.isHiCarMode ? R.layout.hicar_dialog_simple_layout : R.layout
                .dialog_simple_layout, null);

        mBtnSimpleClose = (ImageView) mRootView.findViewById(R.id.btn_simple_dialog_close);
        mTvSimpleTitleBig = (TextView) mRootView.findViewById(R.id.tv_simple_dialog_title_big);
        mTvSimpleTitleSmall = (TextView) mRootView.findViewById(R.id.tv_simple_dialog_title_small);
        mTvSimpleDes = (TextView) mRootView.findViewById(R.id.tv_simple_dialog_des);
        mTvSimpleHint = (TextView) mRootView.findViewById(R.id.tv_simple_dialog_hint);
        mIvSimpleExplainImage = (ImageView) mRootView.findViewById(R.id.iv_simple_explain_image);

        mBtnSimpleCancel = (TextView) mRootView.findViewById(R.id.btn_simple_dialog_cancel);
        mBtnSimpleConfirm = (TextView) mRootView.findViewById(R.id.btn_simple_dialog_confirm);
        lineView = mRootView.findViewById(R.id.divider_line);

        mBtnSimpleClose.setOnClickListener(this);
        mBtnSimpleCancel.setOnClickListener(this);
        mBtnSimpleConfirm.setOnClickListener(this);

        // Lets a long description scroll inside the fixed dialog height instead of being cut off.
        // setDesScrollable can later block touches to it.
        mTvSimpleDes.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Width is 80% of the shorter screen side and height is 20% of the longer side, so the
        // size is the same in either orientation. On a 1080x1920 portrait screen this gives 864 by
        // 384. On 1920x1080 landscape, the swap below again gives 1080*0.8=864 by 1920*0.2=384.
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = (int) (metrics.widthPixels * 0.8);
        height = (int) (metrics.heightPixels * 0.2);


        if (metrics.widthPixels > metrics.heightPixels) {
            width = (int) (metrics.heightPixels * 0.8);
            height = (int) (metrics.widthPixels * 0.2);
        }

        // initScreen needs btnLayout, and it must finish before setViewLayoutParams because it
        // overwrites width and height.
        if(HicarServiceMgr.isHiCarMode){
            btnLayout = (LinearLayout) mRootView.findViewById(R.id.btn_layout);
            initScreen();
        }

        setViewLayoutParams(width, height);
    }

    /**
     * Replaces the content view with a new size. Callers can use it after construction to override
     * the computed width and height.
     */
    public void setViewLayoutParams(int width, int height) {
        setContentView(mRootView, new ViewGroup.LayoutParams(width, height));
    }

    public void setSimpleDes(@StringRes int resId) {
        setSimpleDes(mContext.getString(resId));
    }

    public void setSimpleDes(String simpleDes) {
        mTvSimpleDes.setText(simpleDes);
    }

    /**
     * Same as setSimpleDes, but also forces a normal (non-bold) typeface and a 15sp text size.
     */
    public void setSimpleDesSmall(String simpleDes) {
        mTvSimpleDes.setText(simpleDes);
        mTvSimpleDes.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTvSimpleDes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    }

    public void setSimpleHint(@StringRes int resId) {
        setSimpleHint(mContext.getString(resId));
    }

    /**
     * Makes the hint visible as well as setting its text. No method here hides it again.
     */
    public void setSimpleHint(String simpleHint) {
        mTvSimpleHint.setVisibility(View.VISIBLE);
        mTvSimpleHint.setText(simpleHint);
    }

    public void setSimpleTitleBig(@StringRes int resId) {
        setSimpleTitleBig(mContext.getString(resId));
    }

    public void setSimpleTitleBig(@NonNull String simpleTitle) {
        mTvSimpleTitleBig.setVisibility(View.VISIBLE);
        mTvSimpleTitleBig.setText(simpleTitle);
    }

    public void setSimpleTitleSmall(@StringRes int resId) {
        setSimpleTitleSmall(mContext.getString(resId));
    }

    public void setSimpleTitleSmall(@NonNull String simpleTitle) {
        mTvSimpleTitleSmall.setVisibility(View.VISIBLE);
        mTvSimpleTitleSmall.setText(simpleTitle);
    }

    public void setSimpleExplainImage(@DrawableRes int resId) {
        mIvSimpleExplainImage.setVisibility(View.VISIBLE);
        mIvSimpleExplainImage.setImageResource(resId);
    }

    public void setSimpleCancelTxt(@StringRes int resId) {
        setSimpleCancelTxt(mContext.getString(resId));
    }

    public void setSimpleCancelTxt(@NonNull String cancelTxt) {
        mBtnSimpleCancel.setText(cancelTxt);
    }


    public void setSimpleConfirmTxt(@StringRes int resId) {
        setSimpleConfirmTxt(mContext.getString(resId));
    }

    public void setSimpleConfirmTxt(String confirmTxt) {
        mBtnSimpleConfirm.setText(confirmTxt);
    }

    public void setSimpleConfirmColor(int color) {
        mBtnSimpleConfirm.setTextColor(color);
    }

    public void setSimpleCloseVisible(boolean visible) {
        mBtnSimpleClose.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The divider line is hidden and shown together with the cancel button.
     */
    public void setSimpleCancelVisible(boolean visible) {
        mBtnSimpleCancel.setVisibility(visible ? View.VISIBLE : View.GONE);
        lineView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSimpleConfirmVisible(boolean visible) {
        mBtnSimpleConfirm.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * When scrollable is false, the touch listener consumes every touch on the description, so the
     * scrolling movement method never receives it. When true, touches pass through and scrollbar
     * fading is turned off so the bar stays shown. Each call replaces any earlier touch listener.
     */
    public void setDesScrollable(final boolean scrollable) {
        this.mTvSimpleDes.setScrollbarFadingEnabled(!scrollable);
        this.mTvSimpleDes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !scrollable;
            }
        });
    }

    /**
     * Runs the base back handling first. It then notifies the listener only if it is an
     * OnSimpleDialogWithBackClickListener, so plain listeners get no back callback.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        
        if(mOnSimpleDialogClickListener instanceof OnSimpleDialogWithBackClickListener) {
            ((OnSimpleDialogWithBackClickListener) mOnSimpleDialogClickListener).onBackPressed();
        }
    }

    public TextView getSimpleDes() {
        return mTvSimpleDes;
    }

    public TextView getSimpleHint() {
        return mTvSimpleHint;
    }

    public TextView getSimpleTitleBig() {
        return mTvSimpleTitleBig;
    }
    
    public TextView getSimpleTitleSmall() {
        return mTvSimpleTitleSmall;
    }

    public ImageView getSimpleExplainImage() {
        return mIvSimpleExplainImage;
    }

    public TextView getSimpleCancelButton() {
        return mBtnSimpleCancel;
    }

    public TextView getSimpleConfirmButton() {
        return mBtnSimpleConfirm;
    }

    /**
     * Maps the tapped view id to a listener method. With no listener set, taps do nothing and the
     * dialog stays open.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_simple_dialog_close) {
            if (mOnSimpleDialogClickListener != null) {
                mOnSimpleDialogClickListener.onClose(this);
            }
        } else if (id == R.id.btn_simple_dialog_cancel) {
            if (mOnSimpleDialogClickListener != null) {
                mOnSimpleDialogClickListener.onCancel(this);
            }
        } else if (id == R.id.btn_simple_dialog_confirm) {
            if (mOnSimpleDialogClickListener != null) {
                mOnSimpleDialogClickListener.onConfirm(this);
            }
        }
    }

    /**
     * Both setters write the same field, so whichever is called last replaces the other listener.
     */
    public void setSimpleDialogClickListener(OnSimpleDialogClickListener listener) {
        mOnSimpleDialogClickListener = listener;
    }

    public void setOnSimpleDialogWithBackClickListener(OnSimpleDialogWithBackClickListener listener) {
        mOnSimpleDialogClickListener = listener;
    }

    public interface OnSimpleDialogClickListener {
        void onClose(SimpleDialog dialog);
        void onCancel(SimpleDialog dialog);
        void onConfirm(SimpleDialog dialog);
    }


    /**
     * Its three callbacks dismiss the dialog by default, and it adds an empty back hook that
     * onBackPressed calls. Subclass it and override only what differs.
     */
    public static class OnSimpleDialogWithBackClickListener implements OnSimpleDialogClickListener {

        @Override
        public void onClose(SimpleDialog dialog) {
            dialog.dismiss();
        }

        @Override
        public void onCancel(SimpleDialog dialog) {
            dialog.dismiss();
        }

        @Override
        public void onConfirm(SimpleDialog dialog) {
            dialog.dismiss();
        }
        
        public void onBackPressed() {}
    }

    /**
     * All of its callbacks dismiss the dialog. It gets no back-key callback, since onBackPressed
     * only checks for the with-back type.
     */
    public static class OnSimpleDialogClickListenerAdapter implements OnSimpleDialogClickListener {

        @Override
        public void onClose(SimpleDialog dialog) {
            dialog.dismiss();
        }

        @Override
        public void onCancel(SimpleDialog dialog) {
            dialog.dismiss();
        }

        @Override
        public void onConfirm(SimpleDialog dialog) {
            dialog.dismiss();
        }
    }
    /**
     * Sets a fallback size from the screen size AdaptiveMgr reports, then lets the first matching
     * aspect-ratio check overwrite it; if none match, the fallback stays. For 1920x720 the
     * fallback is 1920/2=960 by 960/3=320. For 720x1280 it is 720*0.7=504 by 504/2=252.
     */
    private void initScreen(){
        if (AdaptiveMgr.getInstance().screen_w > AdaptiveMgr.getInstance().screen_h) {
            width = AdaptiveMgr.getInstance().screen_w / 2;
            height = width / 3;
        }else{
            width = (int) (AdaptiveMgr.getInstance().screen_w * 0.7);
            height = width / 2;
        }

        if (AdaptiveMgr.getInstance().isScreen3_4()) {
            adapt3_4();
        }else if(AdaptiveMgr.getInstance().isScreen4_3()){
            adapt4_3();
        } else if (AdaptiveMgr.getInstance().isScreen16_9()) {
            adapt16_9();
        } else if (AdaptiveMgr.getInstance().isScreen24_9()) {
            adapt24_9();
        }
    }


    /**
     * Each adapt method takes fixed design values through AdaptiveMgr.getScaleheigth and sets
     * width, height, text sizes, button-row padding and button and divider sizes. Text sizes are
     * applied in raw pixels (COMPLEX_UNIT_PX), not sp.
     */
    private void adapt3_4(){
        width = AdaptiveMgr.getInstance().getScaleheigth(692);
        height = AdaptiveMgr.getInstance().getScaleheigth(358);
        int textSize = AdaptiveMgr.getInstance().getScaleheigth(40);
        mTvSimpleDes.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mBtnSimpleCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mBtnSimpleConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        int sp = AdaptiveMgr.getInstance().getScaleheigth(54);
        int bo = AdaptiveMgr.getInstance().getScaleheigth(37);
        btnLayout.setPadding(sp, 0, sp, bo);

        AdaptiveMgr.setOldLinearParamsSite(mBtnSimpleCancel, AdaptiveMgr.WRAP_CONTENT, 82F);
        AdaptiveMgr.setOldLinearParamsSite(mBtnSimpleConfirm, AdaptiveMgr.WRAP_CONTENT, 82F);
        AdaptiveMgr.setOldLinearParamsSite(lineView, 26F, 82F);

        // The cast requires the close button's parent in the HiCar layout to be a LinearLayout.
        // The params object is edited in place, and the new values are read on first layout
        // because this runs before setContentView.
        LinearLayout.LayoutParams paramsbtnclose = (LinearLayout.LayoutParams) mBtnSimpleClose.getLayoutParams();
        paramsbtnclose.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(60);
        paramsbtnclose.topMargin = AdaptiveMgr.getInstance().getScaleheigth(50);
        paramsbtnclose.width = AdaptiveMgr.getInstance().getScaleheigth(34);
        paramsbtnclose.height = AdaptiveMgr.getInstance().getScaleheigth(34);
    }

    /**
     * Differs from adapt3_4 only in a lower height (308 vs 358) and a smaller close-button top
     * margin (40 vs 50).
     */
    private void adapt4_3() {
        width = AdaptiveMgr.getInstance().getScaleheigth(692);
        height = AdaptiveMgr.getInstance().getScaleheigth(308);
        int textSize = AdaptiveMgr.getInstance().getScaleheigth(40);
        mTvSimpleDes.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mBtnSimpleCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mBtnSimpleConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        int sp = AdaptiveMgr.getInstance().getScaleheigth(54);
        int bo = AdaptiveMgr.getInstance().getScaleheigth(37);
        btnLayout.setPadding(sp, 0, sp, bo);

        AdaptiveMgr.setOldLinearParamsSite(mBtnSimpleCancel, AdaptiveMgr.WRAP_CONTENT, 82F);
        AdaptiveMgr.setOldLinearParamsSite(mBtnSimpleConfirm, AdaptiveMgr.WRAP_CONTENT, 82F);
        AdaptiveMgr.setOldLinearParamsSite(lineView, 26F, 82F);

        LinearLayout.LayoutParams paramsbtnclose = (LinearLayout.LayoutParams) mBtnSimpleClose.getLayoutParams();
        paramsbtnclose.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(60);
        paramsbtnclose.topMargin = AdaptiveMgr.getInstance().getScaleheigth(40);
        paramsbtnclose.width = AdaptiveMgr.getInstance().getScaleheigth(34);
        paramsbtnclose.height = AdaptiveMgr.getInstance().getScaleheigth(34);
    }

    private void adapt16_9() {
        width = AdaptiveMgr.getInstance().getScaleheigth(1080);
        height = AdaptiveMgr.getInstance().getScaleheigth(620);
        int textSize = AdaptiveMgr.getInstance().getScaleheigth(70);
        mTvSimpleDes.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mBtnSimpleCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mBtnSimpleConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Here the bottom padding equals the side padding, unlike the 4:3 cases.
        int sp = AdaptiveMgr.getInstance().getScaleheigth(72);
        btnLayout.setPadding(sp, 0, sp, sp);

        AdaptiveMgr.setOldLinearParamsSite(mBtnSimpleCancel, AdaptiveMgr.WRAP_CONTENT, 160F);
        AdaptiveMgr.setOldLinearParamsSite(mBtnSimpleConfirm, AdaptiveMgr.WRAP_CONTENT, 160F);
        AdaptiveMgr.setOldLinearParamsSite(lineView, 52F, 160F);

        LinearLayout.LayoutParams paramsbtnclose = (LinearLayout.LayoutParams) mBtnSimpleClose.getLayoutParams();
        paramsbtnclose.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(60);
        paramsbtnclose.topMargin = AdaptiveMgr.getInstance().getScaleheigth(50);
        paramsbtnclose.width = AdaptiveMgr.getInstance().getScaleheigth(34);
        paramsbtnclose.height = AdaptiveMgr.getInstance().getScaleheigth(34);
    }

    /**
     * Same width as 16:9 but a shorter dialog and smaller text.
     */
    private void adapt24_9() {
        width = AdaptiveMgr.getInstance().getScaleheigth(1080);
        height = AdaptiveMgr.getInstance().getScaleheigth(405);
        int textSize = AdaptiveMgr.getInstance().getScaleheigth(48);
        mTvSimpleDes.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mBtnSimpleCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mBtnSimpleConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        int sp = AdaptiveMgr.getInstance().getScaleheigth(72);
        // The bottom padding is the integer half of the side padding, so a scaled value of 73
        // gives 36.
        btnLayout.setPadding(sp, 0, sp, sp / 2);

        AdaptiveMgr.setOldLinearParamsSite(mBtnSimpleCancel, AdaptiveMgr.WRAP_CONTENT, 108F);
        AdaptiveMgr.setOldLinearParamsSite(mBtnSimpleConfirm, AdaptiveMgr.WRAP_CONTENT, 108F);
        AdaptiveMgr.setOldLinearParamsSite(lineView, 48F, 108F);

        LinearLayout.LayoutParams paramsbtnclose = (LinearLayout.LayoutParams) mBtnSimpleClose.getLayoutParams();
        paramsbtnclose.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(60);
        paramsbtnclose.topMargin = AdaptiveMgr.getInstance().getScaleheigth(50);
        paramsbtnclose.width = AdaptiveMgr.getInstance().getScaleheigth(34);
        paramsbtnclose.height = AdaptiveMgr.getInstance().getScaleheigth(34);
    }

}
