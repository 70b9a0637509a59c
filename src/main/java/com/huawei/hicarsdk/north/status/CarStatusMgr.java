/*
 * Queries, subscribes to and unsubscribes from car status through the inherited CapabilityService
 * calls, always naming the CAR_STATUS capability. A one-shot query result and each pushed event
 * are both turned from a reply Bundle into a CarStatus by the shared conversion method. Subscribe
 * and unsubscribe report their own outcome as a plain Response through CommonEventCallback. Each
 * public method checks its arguments for null, then logs and returns without calling the service
 * if any is missing.
 */
package com.huawei.hicarsdk.north.status;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hicarsdk.event.AbstractEventCallback;
import com.huawei.hicarsdk.event.CapabilityService;
import com.huawei.hicarsdk.event.CommonEventCallback;
import com.huawei.hicarsdk.listen.AbstractListener;
import com.huawei.hicarsdk.north.CapabilityEnum;
import com.huawei.hicarsdk.north.params.AbstractParams;
import com.huawei.hicarsdk.north.params.IParams;
import com.huawei.hicarsdk.north.response.CarEventListener;
import com.huawei.hicarsdk.north.response.ErrorCode;
import com.huawei.hicarsdk.north.response.RequestCallBack;
import com.huawei.hicarsdk.north.response.Response;
import com.huawei.hicarsdk.util.BundleUtils;

public class CarStatusMgr extends CapabilityService
{
    private static final String TAG = "CarStatusMgr ";

    /**
     * Reply Bundle keys for the three status values and the car type, read only by conversion.
     */
    private static final String OIL_STATUS = "oilStatus";

    private static final String BATTERY_STATUS = "batteryStatus";

    private static final String TP_STATUS = "tpStatus";

    private static final String CAR_TYPE = "carType";

    /**
     * Default for a missing status or type key; because it matches no enum value, the getEnum
     * fallbacks turn it into INIT_STATUS or UNKNOWN.
     */
    private static final int INIT_STATUS = -1;

    private static CarStatusMgr sInstance;

    private CarStatusMgr()
    {
    }

    /**
     * get obj
     *
     * @return CarStatusMgr
     */
    public static synchronized CarStatusMgr getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new CarStatusMgr();
        }
        return sInstance;
    }

    /**
     * get car status
     *
     * @param context  context
     * @param callBack callback
     */
    public void getCarStatus(Context context, RequestCallBack<CarStatus> callBack)
    {
        if (context == null || callBack == null)
        {
            Log.w(TAG, "query car status failed! params is null");
            return;
        }
        // The request carries no data of its own: getData returns an empty Bundle, leaving only
        // the keys AbstractParams.getParams adds when it is called.
        AbstractParams params = new AbstractParams()
        {
            @Override
            public Bundle getData()
            {
                return new Bundle();
            }
        };
        // Wraps the caller's callback so that the raw result Bundle is converted into a CarStatus
        // before the caller receives it.
        AbstractEventCallback return_callBack = new AbstractEventCallback<CarStatus>(callBack)
        {
            @Override
            public CarStatus conversionResponse(Bundle result)
            {
                return CarStatusMgr.this.conversion(result);
            }
        };
        getRequest(context, params, return_callBack, CapabilityEnum.CAR_STATUS);
    }

    private CarStatus conversion(Bundle result)
    {
        // A missing error code counts as REQUEST_FAILED, so an empty reply is reported as a
        // failure rather than a success. For example, errorCode 402 with errorDes "x" gives
        // CarStatus(402, "x") with every status INIT_STATUS and the type UNKNOWN.
        int errorCode = BundleUtils.getInt(result, Response.ERROR_CODE, ErrorCode.REQUEST_FAILED);
        if (errorCode != ErrorCode.SUCCESS)
        {
            String errorDesc = BundleUtils.getString(result, Response.ERROR_DES, "");
            return new CarStatus(errorCode, errorDesc);
        }
        // On success, a reply with oilStatus 2, batteryStatus 1, no tpStatus and carType 2 becomes
        // LOW_STATUS, NORMAL_STATUS, INIT_STATUS and ELECTRIC_CAR.
        int oilStatus = BundleUtils.getInt(result, OIL_STATUS, INIT_STATUS);
        int batteryStatus = BundleUtils.getInt(result, BATTERY_STATUS, INIT_STATUS);
        int tpStatus = BundleUtils.getInt(result, TP_STATUS, INIT_STATUS);
        int carType = BundleUtils.getInt(result, CAR_TYPE, INIT_STATUS);
        CarStatus.StatusEnum oilEnum = CarStatus.StatusEnum.getEnum(oilStatus);
        CarStatus.StatusEnum batteryEnum = CarStatus.StatusEnum.getEnum(batteryStatus);
        CarStatus.StatusEnum tpEnum = CarStatus.StatusEnum.getEnum(tpStatus);
        CarStatus.CarTypeEnum carTypeEnum = CarStatus.CarTypeEnum.getEnum(carType);
        return new CarStatus(oilEnum, batteryEnum, tpEnum, carTypeEnum);
    }

    /**
     * listen car status
     *
     * @param context  context
     * @param callBack callback
     * @param listener listener
     */
    public void listenCarStatus(Context context, RequestCallBack<Response> callBack, CarEventListener<CarStatus> listener)
    {
        if (context == null || callBack == null || listener == null)
        {
            Log.w(TAG, "listen car status failed! params is null");
            return;
        }
        AbstractParams params = new AbstractParams()
        {
            @Override
            public Bundle getData()
            {
                return new Bundle();
            }
        };
        // There are two channels here. The callback gets the subscription's Response. The listener
        // gets one CarStatus per pushed event, converted the same way as a query result, so an
        // event with a non-zero errorCode arrives as a failed CarStatus.
        AbstractEventCallback its = new CommonEventCallback(callBack);
        AbstractListener al =
                new AbstractListener<CarStatus>(listener)
                {
                    @Override
                    public CarStatus conversionCarEvent(Bundle carEvent)
                    {
                        return CarStatusMgr.this.conversion(carEvent);
                    }
                };
        listenRequest(context, params, its, al, CapabilityEnum.CAR_STATUS);
    }

    /**
     * un listen car status
     *
     * @param context  context
     * @param callBack callback
     */
    public void unListenCarStatus(Context context, RequestCallBack<Response> callBack)
    {
        if (context == null || callBack == null)
        {
            Log.w(TAG, "cancel listen car status failed! params is null");
            return;
        }
        AbstractParams params = new AbstractParams()
        {
            @Override
            public Bundle getData()
            {
                return new Bundle();
            }
        };
        // Unsubscribing passes only a callback for the outcome and no listener.
        AbstractEventCallback return_callBack = new CommonEventCallback(callBack);
        unlistenRequest(context, params, return_callBack, CapabilityEnum.CAR_STATUS);
    }
}
