/*
 * Reports the phone-call focus state through a singleton: a one-off query, a change subscription
 * and its cancellation, all sent through the inherited CapabilityService requests tagged
 * CapabilityEnum.CAR_FOCUS. The query sends an empty bundle, while subscribe and unsubscribe send
 * a CallParams bundle of focus type 1 and idle status. Query replies and pushed events share one
 * conversion that decodes the error fields and, only for focus type 1, the call status into a
 * FocusStatusResponse.
 */
package com.huawei.hicarsdk.north.focus;

import android.content.Context;
import android.os.Bundle;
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

public class CarFocusMgr extends CapabilityService {
    private static final String TAG = "CarFocusMgr ";

    private static final String FOCUS_TYPE = "focusType";
    private static final String FOCUS_STATUS = "focusStatus";
    /**
     * Focus type for call focus; sent in the listen and unlisten bundles and required in a reply
     * before its status is decoded.
     */
    private static final int CALL_FOCUS_TYPE = 1;
    /**
     * Passed as the default for the type and status reads; -1 equals neither the call focus type
     * nor any FocusStatusEnum value.
     */
    private static final int DEFAULT_NUM = -1;
    private static CarFocusMgr sInstance;

    /**
     * Private so instances come only from getInstance.
     */
    private CarFocusMgr() {
    }

    public static synchronized CarFocusMgr getInstance() {
        if (sInstance == null) {
            sInstance = new CarFocusMgr();
        }
        return sInstance;
    }

    /**
     * get call focus status info.
     *
     * @param context  base context.
     * @param callback result.
     */
    public void getCallFocus(Context context, RequestCallBack<FocusStatusResponse> callback) {
        if (context == null || callback == null) {
            Log.w(TAG, "get call focus failed!");
            return;
        }

        // The query sends no parameters, unlike the listen and unlisten requests.
        AbstractParams params = new AbstractParams() {
            @Override
            public Bundle getData() {
                return new Bundle();
            }
        };
        getRequest(context, params, new AbstractEventCallback<FocusStatusResponse>(callback) {
            @Override
            public FocusStatusResponse conversionResponse(Bundle data) {
                return conversion(data);
            }
        }, CapabilityEnum.CAR_FOCUS);
    }

    private FocusStatusResponse conversion(Bundle data) {
        // Defaulting to 501 treats a reply without an errorCode as a failure rather than a
        // success.
        int errorCode = BundleUtils.getInt(data, "errorCode", 501);
        if (errorCode != 0) {
            String errorDes = BundleUtils.getString(data, "errorDes", "");
            return new FocusStatusResponse(errorCode, errorDes);
        }
        FocusStatusResponse response = new FocusStatusResponse(0, "");
        int type = BundleUtils.getInt(data, FOCUS_TYPE, DEFAULT_NUM);
        // A successful reply for any other focus type, or with no type, returns code 0 with a null
        // status, so callers must null-check getStatusEnum.
        if (type != CALL_FOCUS_TYPE) {
            return response;
        }
        int status = BundleUtils.getInt(data, FOCUS_STATUS, DEFAULT_NUM);
        // FocusStatusEnum.getEnum maps 1 to CALL_STATE_RINGING and every other value to
        // CALL_STATE_IDLE, so a missing status read as -1 decodes to idle.
        response.setStatusEnum(FocusStatusEnum.getEnum(status));
        return response;
    }

    /**
     * listen call focus status change.
     *
     * @param context  base context.
     * @param callback register result.
     * @param listener change result.
     */
    public void listenerCallFocusChange(Context context, RequestCallBack<Response> callback,
                                        CarEventListener<FocusStatusResponse> listener) {
        if (context == null || callback == null || listener == null) {
            Log.w(TAG, "listen call focus failed!");
            return;
        }
        // The bundle carries type 1 and status 0; callback gets only the registration result, and
        // listener gets each event after conversion.
        CallParams params = new CallParams(CALL_FOCUS_TYPE, FocusStatusEnum.CALL_STATE_IDLE);
        listenRequest(context, params, new CommonEventCallback(callback),
                new AbstractListener<FocusStatusResponse>(listener) {
                    @Override
                    public FocusStatusResponse conversionCarEvent(Bundle data) {
                        return conversion(data);
                    }
                }, CapabilityEnum.CAR_FOCUS);
    }

    /**
     * unlisten call focus status change.
     *
     * @param context  base context.
     * @param callback cancel register result.
     */
    public void unListenerCallFocusChange(Context context, RequestCallBack<Response> callback) {
        if (context == null || callback == null) {
            Log.w(TAG, "cancel listen call focus failed!");
            return;
        }
        // Built from the same values as in listenerCallFocusChange, so subscribe and unsubscribe
        // send identical bundles.
        CallParams params = new CallParams(CALL_FOCUS_TYPE, FocusStatusEnum.CALL_STATE_IDLE);
        unlistenRequest(context, params, new CommonEventCallback(callback), CapabilityEnum.CAR_FOCUS);
    }

    /**
     * Writes the focus type and status integer under the same focusType and focusStatus keys that
     * conversion reads back from replies.
     */
    private class CallParams extends AbstractParams {
        private int mFocusType;
        private int mFocusStatus;

        CallParams(int type, FocusStatusEnum statusEnum) {
            mFocusType = type;
            mFocusStatus = statusEnum.getValue();
        }

        @Override
        public Bundle getData() {
            Bundle bundle = new Bundle();
            bundle.putInt(FOCUS_TYPE, mFocusType);
            bundle.putInt(FOCUS_STATUS, mFocusStatus);
            return bundle;
        }
    }
}
