/*
 * Queries the car display's size, density and dock side, and sends commands to enter or leave full
 * screen, all under the CAR_DISPLAY capability, through one shared lazily created instance. The
 * query sends an empty bundle and decodes the reply into a CarDisplayInfo, which holds either an
 * error code or the display values. The two commands each put a single method name under the
 * displayMethod key and go through postRequest, with the caller's callback wrapped in a
 * CommonEventCallback. Any null argument logs a warning and returns without sending anything or
 * calling back.
 */
package com.huawei.hicarsdk.north.display;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hicarsdk.event.AbstractEventCallback;
import com.huawei.hicarsdk.event.CapabilityService;
import com.huawei.hicarsdk.event.CommonEventCallback;
import com.huawei.hicarsdk.north.CapabilityEnum;
import com.huawei.hicarsdk.north.params.AbstractParams;
import com.huawei.hicarsdk.north.response.RequestCallBack;
import com.huawei.hicarsdk.north.response.Response;
import com.huawei.hicarsdk.util.BundleUtils;

/**
 * Car display Manager
 */
public class CarDisplayMgr extends CapabilityService {
    private static final String TAG = "CarDisplayMgr ";

    /**
     * Fallback for missing integer reply keys, including errorCode, so a reply without a code is
     * treated as an error.
     */
    private static final int DEFAULT_NUM = -1;

    private static final String REQUEST_METHOD = "displayMethod";

    private static final String WIDTH_PIXELS = "widthPixels";

    private static final String HEIGHT_PIXELS = "heightPixels";

    private static final String DPI = "dpi";

    private static final String DOCK_POSITION = "dockPosition";

    private static final String FULL_SCREEN = "fullScreen";

    private static final String EXIT_FULL = "exitFull";

    private static CarDisplayMgr sInstance;

    private CarDisplayMgr() {
    }

    /**
     * CarDisplayMgr getInstance method
     *
     * @return CarDisplayMgr instance
     */
    public synchronized static CarDisplayMgr getInstance() {
        // Synchronized so that concurrent first calls cannot create two instances.
        if (null == sInstance) {
            sInstance = new CarDisplayMgr();
        }
        return sInstance;
    }

    /**
     * Gets the car Display information
     *
     * @param context  context
     * @param callback callback of the method
     */
    public void getCarDisplayInfo(Context context, final RequestCallBack<CarDisplayInfo> callback) {
        if (null == context || null == callback) {
            Log.w(TAG, "query display info failed! params is null");
            return;
        }
        // A query takes no arguments, so its request data is an empty bundle.
        AbstractParams params = new AbstractParams() {
            @Override
            public Bundle getData() {
                return new Bundle();
            }
        };
        AbstractEventCallback<CarDisplayInfo> listener = new AbstractEventCallback<CarDisplayInfo>(callback) {
            @Override
            public CarDisplayInfo conversionResponse(Bundle bundle) {
                return conversion(bundle);
            }
        };
        getRequest(context, params, listener, CapabilityEnum.CAR_DISPLAY);
    }

    private CarDisplayInfo conversion(Bundle bundle) {
        // A missing errorCode yields -1, which is nonzero, so only an explicit 0 takes the success
        // path.
        int errorCode = BundleUtils.getInt(bundle, "errorCode", DEFAULT_NUM);
        if (errorCode != 0) {
            String errorDes = BundleUtils.getString(bundle, "errorDes", "");
            return new CarDisplayInfo(errorCode, errorDes);
        }
        // Missing metrics come back as -1; the dock position maps 1 to BOTTOM, and 0, -1 or any
        // unknown value such as 5 to LEFT.
        int widthPixels = BundleUtils.getInt(bundle, WIDTH_PIXELS, DEFAULT_NUM);
        int heightPixels = BundleUtils.getInt(bundle, HEIGHT_PIXELS, DEFAULT_NUM);
        int dpi = BundleUtils.getInt(bundle, DPI, DEFAULT_NUM);
        int position = BundleUtils.getInt(bundle, DOCK_POSITION, DEFAULT_NUM);
        return new CarDisplayInfo(widthPixels, heightPixels, dpi, CarDisplayInfo.DockPosition.getEnum(position));
    }

    /**
     * Full screen management
     *
     * @param context  context
     * @param callback callback of the method
     */
    public void fullScreen(Context context, RequestCallBack<Response> callback) {
        if (null == context || null == callback) {
            Log.w(TAG, "full screen failed! params is null");
            return;
        }
        // The bundle holds only the method name fullScreen; a new one is built on each getData
        // call.
        AbstractParams params = new AbstractParams() {
            @Override
            public Bundle getData() {
                Bundle bundle = new Bundle();
                bundle.putString(REQUEST_METHOD, FULL_SCREEN);
                return bundle;
            }
        };
        CommonEventCallback commonCallback = new CommonEventCallback(callback);
        postRequest(context, params, commonCallback, CapabilityEnum.CAR_DISPLAY);
    }

    /**
     * Exit the full screen
     *
     * @param context  context
     * @param callback callback of the method
     */
    public void exitFullScreen(Context context, RequestCallBack<Response> callback) {
        if (null == context || null == callback) {
            Log.w(TAG, "exit full screen failed! params is null");
            return;
        }
        // Same as fullScreen except that the method name is exitFull.
        AbstractParams params = new AbstractParams() {
            @Override
            public Bundle getData() {
                Bundle bundle = new Bundle();
                bundle.putString(REQUEST_METHOD, EXIT_FULL);
                return bundle;
            }
        };
        CommonEventCallback commonCallback = new CommonEventCallback(callback);
        postRequest(context, params, commonCallback, CapabilityEnum.CAR_DISPLAY);
    }

}
