/*
 * Exposes the driving-model capability through a process-wide singleton: one-off queries, change
 * subscriptions and their cancellation are all forwarded to the inherited CapabilityService
 * request methods tagged with CapabilityEnum.DRIVING_MODEL. Every request carries the same empty
 * parameter bundle. Both the query reply and each pushed change event are turned into a
 * DrivingModel by the same private conversion, so errors and state codes are decoded identically
 * on both paths. A null argument makes each public method log a warning and return without calling
 * back.
 */
package com.huawei.hicarsdk.north.drivingmodel;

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

public class DrivingModelMgr extends CapabilityService {
    private static final String TAG = "DrivingModelMgr ";

    private static final String DRIVING_MODEL = "drivingModel";
    private static DrivingModelMgr sInstance;
    /**
     * Shared by all three requests; its data is always a new empty Bundle, so requests carry no
     * parameters beyond the capability type.
     */
    private AbstractParams mParams = new AbstractParams() {
        @Override
        public Bundle getData() {
            return new Bundle();
        }
    };

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized DrivingModelMgr getInstance() {
        if (sInstance == null) {
            sInstance = new DrivingModelMgr();
        }
        return sInstance;
    }

    /**
     * listen driving model change.
     *
     * @param context  base context.
     * @param callback register result.
     * @param listener result.
     */
    public void listenerDrivingModel(Context context, RequestCallBack<Response> callback,
                                     CarEventListener<DrivingModel> listener) {
        // The early return never invokes callback, so a caller passing a null gets no result at
        // all.
        if (context == null || callback == null || listener == null) {
            Log.w(TAG, "listener driving model change,params is empty");
            return;
        }
        // callback receives only the outcome of the registration itself, while listener receives
        // each later change event after it is decoded by conversion.
        listenRequest(context, mParams, new CommonEventCallback(callback),
                new AbstractListener<DrivingModel>(listener) {
                    @Override
                    public DrivingModel conversionCarEvent(Bundle data) {
                        return conversion(data);
                    }
                }, CapabilityEnum.DRIVING_MODEL);
    }

    /**
     * unlisten driving model change.
     *
     * @param context  base context.
     * @param callback cancel register result.
     */
    public void unListenerDrivingModel(Context context, RequestCallBack<Response> callback) {
        if (context == null || callback == null) {
            Log.w(TAG, "cancel listener driving model change,params is empty");
            return;
        }

        // Mirrors listenerDrivingModel with the same empty params and capability, reporting only
        // the cancellation result to callback.
        unlistenRequest(context, mParams, new CommonEventCallback(callback), CapabilityEnum.DRIVING_MODEL);
    }

    /**
     * request driving model info.
     *
     * @param context  base context.
     * @param callback result.
     */
    public void getDrivingModel(Context context, RequestCallBack<DrivingModel> callback) {
        if (context == null || callback == null) {
            Log.w(TAG, "get driving model,params is empty");
            return;
        }
        // The anonymous callback decodes the reply bundle with the same conversion used for pushed
        // events before it reaches the caller.
        getRequest(context, mParams, new AbstractEventCallback<DrivingModel>(callback) {
            @Override
            public DrivingModel conversionResponse(Bundle data) {
                return conversion(data);
            }
        }, CapabilityEnum.DRIVING_MODEL);
    }

    /**
     * A nonzero errorCode yields a DrivingModel with that code, the errorDes text and no state;
     * otherwise code 0, an empty message and the state read from the drivingModel key, so
     * errorCode 0 with drivingModel 1 gives PARKING.
     */
    private DrivingModel conversion(Bundle data) {
        int errorCode = BundleUtils.getInt(data, "errorCode");
        if (errorCode != 0) {
            Log.w(TAG, "request failed! error code: " + errorCode);
            return new DrivingModel(errorCode, BundleUtils.getString(data, "errorDes"));
        }
        DrivingModel drivingModel = new DrivingModel(0, "");
        int model = BundleUtils.getInt(data, DRIVING_MODEL);
        drivingModel.setDrivingModel(DrivingModel.DrivingModelEnum.getEnum(model));
        return drivingModel;
    }
}
