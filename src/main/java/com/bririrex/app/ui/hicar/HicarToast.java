/*
 * Shows a single shared custom toast on the car screen. The public make* helpers all funnel into
 * innerMakeText, which returns at once and posts the real work to the application's global UI
 * handler. That runnable builds or reuses one Toast with an inflated custom view. It fills in the
 * text and an optional icon, sets duration and placement, then wraps the toast's internal handler
 * through reflection before showing it. All static entry points lock on the class, and the shared
 * wrapToast instance holds the views between calls.
 */
package com.bririrex.app.ui.hicar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cam.ddpplugin.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.DisplayUtils;

import java.lang.reflect.Field;

/**
 * 车机吐司实现
 */
public class HicarToast {
    /**
     * Same values as Toast.LENGTH_SHORT and Toast.LENGTH_LONG, so either can be passed straight to
     * Toast.setDuration.
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    private View toastView;
    private TextView toastMsg;
    private ImageView toastImag;
    private Toast myToast;
    private View toastContent;
    /**
     * Single instance returned by every make method; its fields keep the last built Toast and
     * views so that platforms below API 28 can reuse them.
     */
    private static final HicarToast wrapToast = new HicarToast();

    /**
     * Does nothing; by the time a caller chains show(), innerMakeText has already posted the toast
     * to the UI handler.
     */
    public void show() {
    }

    /**
     * 获得给定一个文本和时间
     *
     * @param resId Text对应的Id值
     * @param duration toast显示时间，LENGTH_SHORT或LENGTH_LONG
     */
    private synchronized static HicarToast makeText(int resId, int duration) {
        // Resolves the resource id to a string through the application context, then takes the
        // text path.
        return makeText(getContext().getString(resId), duration);
    }

    /**
     * 获得给定一个文本和时间
     *
     * @param hintText 文本文字
     * @param duration 显示时间
     */
    private synchronized static HicarToast makeText(String hintText, int duration) {
        // A value of -1 for gravity and image selects the full-width default placement with the
        // icon hidden.
        return innerMakeText(hintText, duration, -1, -1);
    }

    /**
     * 获得提示信息
     */
    private synchronized static HicarToast makeTextGravity(String hintText, int duration, int gravity) {
        return innerMakeText(hintText, duration, gravity, -1);
    }

    /**
     * 获得提示信息
     */
    private synchronized static HicarToast makeTextGravity(String hintText, int duration, int gravity, int res) {
        return innerMakeText(hintText, duration, gravity, res);
    }

    public synchronized static void init() {
        // An empty string returns before anything is posted, so this call only forces class
        // loading, which runs the static block that looks up the reflective fields.
        makeLong("");
    }

    /**
     * 弹提示信息
     */
    public synchronized static void makeLong(String hintText) {
        makeText(hintText, Toast.LENGTH_LONG).show();
    }

    public synchronized static void makeLongResource(String hintText, int res) {
        makeTextGravity(hintText, Toast.LENGTH_LONG, -1, res).show();
    }

    public synchronized static void makeShortResource(String hintText, int res) {
        makeTextGravity(hintText, Toast.LENGTH_SHORT, -1, res).show();
    }

    public synchronized static void makeLong(String hintText, int gravity) {
        makeTextGravity(hintText, Toast.LENGTH_LONG, gravity).show();
    }

    /**
     * 弹提示信息
     */
    public synchronized static void makeLong(int id) {
        makeText(id, Toast.LENGTH_LONG).show();
    }



    /**
     * 弹信息
     */
    public synchronized static void makeShort(String hintText) {
        makeText(hintText, Toast.LENGTH_SHORT).show();
    }

    /**
     * 弹提示信息
     */
    public synchronized static void makeShort(int id) {
        makeText(id, Toast.LENGTH_SHORT).show();
    }

    /**
     * 内部实现
     */
    @SuppressLint("ShowToast")
    private synchronized static HicarToast innerMakeText(final String hintText, final int duration, final int gravity, final int res) {
        // Empty text posts nothing, and the shared instance still comes back, so a chained show()
        // stays harmless.
        if (StringUtils.isEmpty(hintText)) {
            return wrapToast;
        }
        VApplication app = VApplication.getApplication();
        // All view work runs later on the handler's thread, so the caller never blocks and the
        // returned object is not yet showing.
        app.globalUiHanlder.post(new Runnable() {
            @Override
            public void run() {
                //Android 9.0 及以上每次弹出都重新创建 toast 对象
                try {
                    // On API 28 and above a new Toast and view are built for every message; below
                    // that the first ones are kept and only refilled. The second check inside the
                    // lock stops two racing runnables from both building.
                    if (wrapToast.myToast == null || isNeedCreate()) {
                        synchronized (HicarToast.class) {
                            if (wrapToast.myToast == null || isNeedCreate()) {
                                wrapToast.myToast = new Toast(getContext());
                                wrapToast.toastView = LayoutInflater.from(getContext()).inflate(R.layout.hicar_comm_toast_layout, null);
                                wrapToast.toastMsg = wrapToast.toastView.findViewById(R.id.alam_text);
                                wrapToast.toastImag = wrapToast.toastView.findViewById(R.id.alam_image);
                                wrapToast.toastContent = wrapToast.toastView.findViewById(R.id.toast_content);
                            }
                        }
                    }
                    wrapToast.toastMsg.setText(hintText);
                    // Any res other than -1 is treated as a drawable id for the icon; GONE rather
                    // than INVISIBLE means the hidden icon takes no room.
                    if (res != -1) {
                        //show image
                        wrapToast.toastImag.setVisibility(View.VISIBLE);
                        wrapToast.toastImag.setImageResource(res);
                    } else {
                        //hide image
                        wrapToast.toastImag.setVisibility(View.GONE);
                    }
                    wrapToast.myToast.setView(wrapToast.toastView);
                    wrapToast.myToast.setDuration(duration);
                    if (gravity != -1) {
                        wrapToast.myToast.setGravity(gravity, 0, 0);
                    } else {
                        // leftPading is filled once from the display: its width, or its height
                        // when GlobalConfig reports a portrait screen. For example, a 1920x720
                        // landscape display gives 1920. Once nonzero, it is not recomputed on
                        // later calls.
                        if (leftPading == 0) {
                            leftPading = DisplayUtils.getDisplaySize(getContext()).widthPixels;
                            if (GlobalConfig.isPortraitScreen()) {
                                leftPading = DisplayUtils.getDisplaySize(getContext()).heightPixels;
                            }
                        }
                        // The content view's width is set to that cached size, and the toast uses
                        // Gravity.FILL so the default toast spans the screen.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) wrapToast.toastContent.getLayoutParams();
                        layoutParams.width = (int) leftPading;
                        wrapToast.myToast.setGravity(Gravity.FILL, 0, 0);
                    }
                    // Wrapping has to happen before show() so that messages the toast sends to its
                    // own handler pass through the wrapper.
                    hook(wrapToast.myToast);
                    wrapToast.myToast.show();
                } catch (Exception e) {
                    VLog.e("VToast", e);
                }
            }
        });
        return wrapToast;
    }

    private static boolean isNeedCreate() {
        return Build.VERSION.SDK_INT >= 28;
    }

    private static Context getContext() {
        return VApplication.getContext();
    }

    private static Field sField_TN;
    private static Field sField_TN_Handler;
    private static float leftPading = 0;

    static {
        try {
            // Looks up Toast's private mTN field and the mHandler field of its type. If either
            // lookup fails, the fields stay null, every later hook call fails inside its own
            // catch, and toasts go unwrapped.
            sField_TN = Toast.class.getDeclaredField("mTN");
            sField_TN.setAccessible(true);
            sField_TN_Handler = sField_TN.getType().getDeclaredField("mHandler");
            sField_TN_Handler.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void hook(Toast toast) {
        try {
            Object tn = sField_TN.get(toast);
            Handler preHandler = (Handler) sField_TN_Handler.get(tn);
            // A reused Toast on older platforms already carries a wrapper, so this check keeps
            // wrappers from nesting.
            if (preHandler instanceof SafelyHandlerWrapper) {
                return;
            }
            sField_TN_Handler.set(tn, new SafelyHandlerWrapper(preHandler));
        } catch (Exception e) {
        }

    }

    /**
     * Handler that forwards messages to the toast's original handler and swallows any exception
     * thrown during dispatch. It is created without a looper argument, so it binds to the looper
     * of the thread running hook.
     */
    private static class SafelyHandlerWrapper extends Handler {
        private Handler impl;

        SafelyHandlerWrapper(Handler impl) {
            this.impl = impl;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // Handler.dispatchMessage runs a message's callback if it has one, otherwise
                // handleMessage, which forwards to impl; either way an exception stops here and
                // the message is dropped.
                super.dispatchMessage(msg);
            } catch (Exception e) {
            }
        }

        @Override
        public void handleMessage(Message msg) {
            impl.handleMessage(msg);
        }
    }

}
