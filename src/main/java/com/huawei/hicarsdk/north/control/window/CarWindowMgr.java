/*
 * Builds the request bundles for the car-window capability and turns reply bundles into
 * CarWindowInfoResponse objects, through one shared lazily created instance. getWindowInfo and
 * listenWindowStatus both decode replies with the same conversion method, so a one-off query and a
 * status event yield the same shape of result. operateWindow, openAllWindow and closeAllWindow
 * each send a CarWindowCommand holding a method string, a list of positions and an opening degree
 * through postRequest, wrapping the caller's callback in a CommonEventCallback. Every public
 * method logs a warning and returns at once if any argument is null, so no request is sent and no
 * callback runs.
 */
package com.huawei.hicarsdk.north.control.window;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.huawei.hicarsdk.event.AbstractEventCallback;
import com.huawei.hicarsdk.event.CapabilityService;
import com.huawei.hicarsdk.event.CommonEventCallback;
import com.huawei.hicarsdk.listen.AbstractListener;
import com.huawei.hicarsdk.north.CapabilityEnum;
import com.huawei.hicarsdk.north.params.AbstractParams;
import com.huawei.hicarsdk.north.response.CarEventListener;
import com.huawei.hicarsdk.north.response.RequestCallBack;
import com.huawei.hicarsdk.north.response.Response;
import com.huawei.hicarsdk.util.BundleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Car window manager JAVA class
 */
public class CarWindowMgr extends CapabilityService {
    private static final String TAG = "CarWindowMgr ";

    private static final String WINDOW_INFO = "windowInfo";

    private static final String SUPPORT_CONTROL = "supportControl";

    private static final String SUPPORT_PERCENTAGE_OPEN = "supportPercentageOpen";

    private static final String CURRENT_OPENING_DEGREE = "currentOpeningDegree";

    private static final String POSITION = "windowPosition";

    /**
     * Fallback for missing integer keys and the opening degree sent by the open-all and close-all
     * commands; -1 is also the value of NOT_KNOW_WINDOW, so a missing position decodes to that
     * constant.
     */
    private static final int DEFAULT_NUM = -1;

    private static final String REQUEST_METHOD = "windowMethod";

    private static final String ADJUST_WINDOW_POSITIONS = "adjustWindowPositions";

    private static final String ADJUST = "adjust";
    private static final String OPENING_ALL = "openingAll";
    private static final String CLOSE_ALL = "closeALL";

    private static CarWindowMgr sInstance;

    private CarWindowMgr() {
    }

    /**
     * Car Window Manager get instance method
     *
     * @return CarWindowMgr instance
     */
    public synchronized static CarWindowMgr getInstance() {
        // The method is synchronized so two threads calling at once cannot each create a separate
        // instance.
        if (null == sInstance) {
            sInstance = new CarWindowMgr();
        }
        return sInstance;
    }

    /**
     * Gets the car window information
     *
     * @param context  context
     * @param callback callback of the method
     */
    public void getWindowInfo(Context context, final RequestCallBack<CarWindowInfoResponse> callback) {
        // On null input the callback is never called, so the caller gets no result at all, not an
        // error response.
        if (null == context || null == callback) {
            Log.w(TAG, "query window info failed! params is null");
            return;
        }
        // A query carries no arguments, so the request data is an empty bundle.
        AbstractParams params = new AbstractParams() {
            @Override
            public Bundle getData() {
                return new Bundle();
            }
        };
        // The reply bundle is decoded by this manager's conversion method, so error handling and
        // list building match the listener path.
        AbstractEventCallback<CarWindowInfoResponse> listener = new AbstractEventCallback<CarWindowInfoResponse>(
            callback) {
            @Override
            public CarWindowInfoResponse conversionResponse(Bundle bundle) {
                return conversion(bundle);
            }
        };
        getRequest(context, params, listener, CapabilityEnum.CAR_WINDOW);
    }

    private CarWindowInfoResponse conversion(Bundle bundle) {
        // A reply without an errorCode defaults to 501 and is treated as an error, not as success.
        int errorCode = BundleUtils.getInt(bundle, "errorCode", 501);
        if (errorCode != 0) {
            String errorDes = BundleUtils.getString(bundle, "errorDes", "");
            return new CarWindowInfoResponse(errorCode, errorDes);
        }

        // A success reply with no windowInfo array, or an empty one, still counts as success but
        // has an empty window list.
        Parcelable[] windowInfo = BundleUtils.getParcelableArray(bundle, WINDOW_INFO);
        if (null == windowInfo || windowInfo.length == 0) {
            return new CarWindowInfoResponse(0, "");
        }
        // Elements that are not Bundles are skipped, so the list can be shorter than the array:
        // with three elements, one of them not a Bundle, two entries result.
        List<CarWindowInfo> infoList = new ArrayList<CarWindowInfo>(windowInfo.length);
        for (Parcelable parcelable : windowInfo) {
            if (parcelable instanceof Bundle) {
                CarWindowInfo info = conversionWindowInfo((Bundle)parcelable);
                infoList.add(info);
            }
        }
        CarWindowInfoResponse response = new CarWindowInfoResponse(0, "");
        // addWindowInfos ignores an empty list, so the response's own list stays empty when no
        // element was a Bundle.
        response.addWindowInfos(infoList);
        return response;
    }

    /**
     * Missing flags default to false and a missing degree or position to -1; getEnum maps -1, or
     * any value outside 0 to 4 such as 7, to NOT_KNOW_WINDOW.
     */
    private CarWindowInfo conversionWindowInfo(Bundle bundle) {
        boolean supportControl = BundleUtils.getBoolean(bundle, SUPPORT_CONTROL, false);
        boolean supportPercentageOpen = BundleUtils.getBoolean(bundle, SUPPORT_PERCENTAGE_OPEN, false);
        int currentOpeningDegree = BundleUtils.getInt(bundle, CURRENT_OPENING_DEGREE, DEFAULT_NUM);
        int windowPostion = BundleUtils.getInt(bundle, POSITION, DEFAULT_NUM);
        return new CarWindowInfo(CarWindowPositionEnum.getEnum(windowPostion), supportControl, supportPercentageOpen,
            currentOpeningDegree);
    }

    /**
     * Car window status change listener
     *
     * @param context  context
     * @param caller   caller of the method
     * @param listener listener of the method
     */
    public void listenWindowStatus(Context context, final RequestCallBack<Response> caller,
        final CarEventListener<CarWindowInfoResponse> listener) {
        if (null == context || null == caller || null == listener) {
            Log.w(TAG, "listen window info change failed! params is null");
            return;
        }
        AbstractParams params = new AbstractParams() {
            @Override
            public Bundle getData() {
                return new Bundle();
            }
        };
        // The registration result goes to caller through CommonEventCallback, while window events
        // are decoded by conversion and passed to listener; the two are separate channels.
        CommonEventCallback callback = new CommonEventCallback(caller);
        AbstractListener<CarWindowInfoResponse> event = new AbstractListener<CarWindowInfoResponse>(listener) {
            @Override
            public CarWindowInfoResponse conversionCarEvent(Bundle bundle) {
                return conversion(bundle);
            }
        };
        listenRequest(context, params, callback, event, CapabilityEnum.CAR_WINDOW);
    }

    /**
     * Cancel car window status change listener
     *
     * @param context  context
     * @param callback callback of the method
     *                 about the result of the cancellation
     */
    public void unListenWindowStatus(Context context, final RequestCallBack<Response> callback) {
        if (null == context || null == callback) {
            Log.w(TAG, "cancel listen window info change failed! params is null");
            return;
        }
        // No listener is passed; the request carries only an empty bundle and the CAR_WINDOW
        // capability.
        AbstractParams params = new AbstractParams() {
            @Override
            public Bundle getData() {
                return new Bundle();
            }
        };
        CommonEventCallback commonCallback = new CommonEventCallback(callback);
        unlistenRequest(context, params, commonCallback, CapabilityEnum.CAR_WINDOW);
    }

    /**
     * Operate Window
     *
     * @param context  context
     * @param position window position
     * @param opening  window opening degree
     * @param callback callback of the method
     */
    public void operateWindow(Context context, CarWindowPositionEnum position, int opening,
        RequestCallBack<Response> callback) {
        if (null == context || null == position || null == callback) {
            Log.w(TAG, "operate window failed! params is null");
            return;
        }
        // A single position is wrapped in a one-element list, because the command always sends
        // positions as a list; opening is passed on as given, with no range check here.
        List<Integer> positions = new ArrayList<Integer>(1);
        positions.add(position.getValue());
        CarWindowCommand params = new CarWindowCommand(ADJUST, positions, opening);
        CommonEventCallback commonCallback = new CommonEventCallback(callback);
        postRequest(context, params, commonCallback, CapabilityEnum.CAR_WINDOW);
    }

    /**
     * Opens all car windows
     *
     * @param context  context
     * @param callback callback of the method
     */
    public void openAllWindow(Context context, RequestCallBack<Response> callback) {
        if (null == context || null == callback) {
            Log.w(TAG, "open all window failed! params is null");
            return;
        }
        // With null positions the command's list stays empty, and -1 fills the opening degree,
        // which an open-all command does not use.
        CarWindowCommand params = new CarWindowCommand(OPENING_ALL, null, DEFAULT_NUM);
        CommonEventCallback commonCallback = new CommonEventCallback(callback);
        postRequest(context, params, commonCallback, CapabilityEnum.CAR_WINDOW);
    }

    /**
     * Closes all car windows
     *
     * @param context  context
     * @param callback callback of the method
     */
    public void closeAllWindow(Context context, RequestCallBack<Response> callback) {
        if (null == context || null == callback) {
            Log.w(TAG, "close all window failed! params is null");
            return;
        }
        CarWindowCommand params = new CarWindowCommand(CLOSE_ALL, null, DEFAULT_NUM);
        CommonEventCallback commonCallback = new CommonEventCallback(callback);
        postRequest(context, params, commonCallback, CapabilityEnum.CAR_WINDOW);
    }

    /**
     * Turns a window command into three bundle entries: the method name, the target positions and
     * the opening degree.
     */
    private class CarWindowCommand extends AbstractParams {
        private static final int DEFAULT_WINDOW_SIZE = 4;

        private String mMethod;

        /**
         * Always created, so getData always puts a list, which is empty for open-all and
         * close-all.
         */
        private List<Integer> mPositions = new ArrayList<Integer>(DEFAULT_WINDOW_SIZE);

        private int mOpeningDegree;

        CarWindowCommand(String method, List<Integer> positions, int opening) {
            this.mMethod = method;
            if (null != positions && 0 != positions.size()) {
                this.mPositions.addAll(positions);
            }
            this.mOpeningDegree = opening;
        }

        @Override
        public Bundle getData() {
            Bundle bundle = new Bundle();
            bundle.putString(REQUEST_METHOD, mMethod);
            // The raw ArrayList cast succeeds because mPositions is always created as an ArrayList
            // in this class; putIntegerArrayList accepts only an ArrayList.
            bundle.putIntegerArrayList(ADJUST_WINDOW_POSITIONS, (ArrayList)mPositions);
            // The degree uses the same key as the currentOpeningDegree field read from replies.
            bundle.putInt(CURRENT_OPENING_DEGREE, mOpeningDegree);
            return bundle;
        }
    }
}
