/*
 * Singleton that queries the car's attributes. getCarAttributes sends an empty parameter Bundle
 * under CAR_ATTRIBUTES through the inherited getRequest. The inner RequestCallback then turns the
 * reply Bundle into a CarAttributes for the caller's RequestCallBack. A null context or callback
 * only logs a warning, and the caller is never called back.
 */
package com.huawei.hicarsdk.north.attributes;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hicarsdk.event.AbstractEventCallback;
import com.huawei.hicarsdk.event.CapabilityService;
import com.huawei.hicarsdk.north.CapabilityEnum;
import com.huawei.hicarsdk.north.params.AbstractParams;
import com.huawei.hicarsdk.north.response.RequestCallBack;
import com.huawei.hicarsdk.util.BundleUtils;

public class CarAttributesMgr extends CapabilityService
{
    private static final String TAG = "CarAttributesMgr ";

    private static CarAttributesMgr sInstance;

    private CarAttributesMgr()
    {

    }

    public static synchronized CarAttributesMgr getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new CarAttributesMgr();
        }
        return sInstance;
    }

    public void getCarAttributes(Context context, RequestCallBack<CarAttributes> callBack)
    {
        if (context == null || callBack == null)
        {
            Log.w(TAG, "query car attributes params is null");
            return;
        }
        // The query needs no fields, so the parameters are an empty Bundle.
        getRequest(context, new AbstractParams()
        {
            @Override
            public Bundle getData()
            {
                return new Bundle();
            }
        }, new RequestCallback(callBack), CapabilityEnum.CAR_ATTRIBUTES);
    }

    /**
     * 查询车属性返回值转换类
     */
    private class RequestCallback extends AbstractEventCallback<CarAttributes>
    {
        private static final String NICKNAME = "nickName";

        private static final String COCKPIT_POSITION = "cockpitPosition";

        private static final String VENDOR = "vendor";

        private static final String MODEL = "model";

        /**
         * Used as the default for the errorCode and cockpitPosition reads. -1 is nonzero, so it is
         * treated as an error code, and getEnum maps it to LEFT_RUDDER.
         */
        private static final int DEFAULT = -1;

        RequestCallback(RequestCallBack<CarAttributes> requestCallBack)
        {
            super(requestCallBack);
        }

        @Override
        public CarAttributes conversionResponse(Bundle data)
        {
            if (data == null)
            {
                // A null reply becomes error 501 with an empty description.
                return new CarAttributes(501, "");
            }
            int errorCode = BundleUtils.getInt(data, "errorCode", DEFAULT);
            // Any nonzero code, for example 3, yields an error CarAttributes that carries the
            // reply's errorDes and no vendor or model.
            if (errorCode != 0)
            {
                String errorDes = BundleUtils.getString(data, "errorDes");
                return new CarAttributes(errorCode, errorDes);
            }
            String nickName = BundleUtils.getString(data, NICKNAME);
            int position = BundleUtils.getInt(data, COCKPIT_POSITION, DEFAULT);
            CarAttributes.CockpitPosition cockpitPosition = CarAttributes.CockpitPosition.getEnum(position);
            String vendor = BundleUtils.getString(data, VENDOR);
            String model = BundleUtils.getString(data, MODEL);
            // On success the constructor sets code 0. The nickname is set separately because no
            // constructor takes it.
            CarAttributes carAttributes = new CarAttributes(vendor, model, cockpitPosition);
            carAttributes.setNickName(nickName);
            return carAttributes;
        }
    }


}
