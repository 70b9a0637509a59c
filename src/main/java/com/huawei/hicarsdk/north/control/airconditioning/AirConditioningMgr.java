package com.huawei.hicarsdk.north.control.airconditioning;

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
 * feature：Air conditioning Management
 * Get vehicle air conditioning information, control air conditioning, and monitor air conditioning status
 */
public class AirConditioningMgr extends CapabilityService {

    private static final String TAG = "AirConditioningMgr ";

    /**
     * Sentinels written into fields a command does not use, and read back when a key is absent. -1
     * matches no TemperatureTypeEnum value and maps to UNKNOWN_POSITION_AIR.
     */
    private static final int DEFAULT = -1;
    private static final float DEFAULT_F = -1f;

    /**
     * Request operation method: turn on air conditioning
     */
    private static final String REQUEST_METHOD_ON = "On";

    /**
     * Request operation method: turn off air conditioning
     */
    private static final String REQUEST_METHOD_OFF = "Off";

    /**
     * Request operation method: adjust air conditioning temperature
     */
    private static final String REQUEST_METHOD_ADJUST = "adjust";

    /**
     * Key value whether air conditioning is supported
     */
    private static final String AIR_SUPPORT_CONTROL = "supportControl";

    /**
     * Key value whether air conditioning is working
     */
    private static final String AIR_IS_WORKING = "isWorking";

    /**
     * Maximum adjustable temperature key value
     */
    private static final String AIR_MAX_TEMPERATURE = "maxTemperature";

    /**
     * Key value of minimum adjustable temperature
     */
    private static final String AIR_MIN_TEMPERATURE = "minTemperature";

    /**
     * Temperature position key value{@link AirConditioningPositionEnum}
     */
    private static final String AIR_POSITION = "position";

    /**
     * Current temperature key value
     */
    private static final String AIR_CURRENT_TEMPERATURE = "currentTemperature";

    /**
     * Temperature type key value{@link TemperatureTypeEnum}
     */
    private static final String AIR_TEMPERATURE_TYPE = "temperatureType";

    /**
     * Request code: operation status key value
     */
    private static final String REQUEST_METHOD = "airMethod";

    /**
     * Air Conditioning Information List {@link AirConditioningInfo} key value
     */
    private static final String AIR_INFO_LIST = "airInfoList";

    private static AirConditioningMgr sInstance;

    private AirConditioningMgr() {

    }

    /**
     * Created lazily on first use. Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized AirConditioningMgr getInstance() {
        if (sInstance == null) {
            sInstance = new AirConditioningMgr();
        }
        return sInstance;
    }

    /**
     * Get air conditioning information
     *
     * @param context  Application context
     * @param callBack Request result callback return {@link AirConditioningResponse}
     */
    public void getAirConditioningInfo(
            Context context,
            RequestCallBack<AirConditioningResponse> callBack) {
        // Bad arguments are only logged. The callback is never invoked, so the caller gets no
        // result at all.
        if (context == null || callBack == null) {
            Log.w(TAG, "query air conditioning params is null");
            return;
        }

        getRequest(context, new AbstractParams() {
            @Override
            public Bundle getData() {
                return new Bundle();
            }
        }, new AbstractEventCallback<AirConditioningResponse>(callBack) {
            @Override
            public AirConditioningResponse conversionResponse(Bundle bundle) {
                return conversion(bundle);
            }
        }, CapabilityEnum.CAR_AIR_CONDITIONING);
    }

    /**
     * Both the one-off query and the status listener use this, so they return the same shape. A
     * bundle without "errorCode" counts as failure 501, and then no info is parsed. On success, a
     * missing or empty list still gives a successful response, with an empty list.
     */
    private AirConditioningResponse conversion(Bundle bundle) {

        int errCode = BundleUtils.getInt(bundle, "errorCode", 501);
        if (errCode != 0) {
            String desc = BundleUtils.getString(bundle, "errorDes", "");
            return new AirConditioningResponse(errCode, desc);
        }

        AirConditioningResponse response = new AirConditioningResponse(0, "");
        Parcelable[] airInfos = BundleUtils.getParcelableArray(bundle, AIR_INFO_LIST);
        if (airInfos == null || airInfos.length == 0) {
            return response;
        }

        List<AirConditioningInfo> infoList = new ArrayList<>(airInfos.length);
        for (Parcelable parcelable : airInfos) {
            // Entries that are not Bundles are skipped without notice, so the list can be shorter
            // than the array.
            if (parcelable instanceof Bundle) {
                infoList.add(conversionAirConditioning((Bundle) parcelable));
            }
        }

        response.addInfoList(infoList);

        return response;
    }


    /**
     * Absent keys read as -1 for max and min and as false for both flags. An absent or unmatched
     * position becomes UNKNOWN_POSITION_AIR. An absent type becomes C_THERMOMETER through the
     * fromValue fallbacks.
     */
    private AirConditioningInfo conversionAirConditioning(Bundle airBundle) {

        int maxTemperature = BundleUtils.getInt(airBundle, AIR_MAX_TEMPERATURE, DEFAULT);
        int minTemperature = BundleUtils.getInt(airBundle, AIR_MIN_TEMPERATURE, DEFAULT);
        float currentTemperature = airBundle == null ? 0f : airBundle.getFloat(AIR_CURRENT_TEMPERATURE);
        boolean isSupportControl = BundleUtils.getBoolean(airBundle, AIR_SUPPORT_CONTROL, false);
        boolean isWorking = BundleUtils.getBoolean(airBundle, AIR_IS_WORKING, false);

        //position
        int position = BundleUtils.getInt(airBundle, AIR_POSITION, DEFAULT);
        AirConditioningPositionEnum airPosition = AirConditioningPositionEnum.fromValue(position);

        //temperature type
        int temperatureType = BundleUtils.getInt(airBundle, AIR_TEMPERATURE_TYPE, DEFAULT);
        TemperatureTypeEnum temperatureTypeEnum = TemperatureTypeEnum.fromValue(temperatureType);

        // The flags are set after construction because the constructor does not take them.
        AirConditioningInfo airInfo =
                new AirConditioningInfo(airPosition, temperatureTypeEnum, maxTemperature, minTemperature, currentTemperature);
        airInfo.isSupportControl(isSupportControl);
        airInfo.isWorking(isWorking);
        return airInfo;
    }


    /**
     * Adjust air temperature
     *
     * @param context         Application context
     * @param temperature     Target temperature, in the unit given by the temperature type
     * @param position        Air port location {@link AirConditioningPositionEnum}
     * @param temperatureType Temperature type{@link TemperatureTypeEnum}
     * @param callBack        Result callback {@link Response}
     */
    public void adjustAirTemperature(
            Context context,
            float temperature,
            AirConditioningPositionEnum position,
            TemperatureTypeEnum temperatureType, RequestCallBack<Response> callBack) {
        // Position and type must be non-null because their numeric codes are sent. Calling
        // getValue on null would throw.
        if (context == null || callBack == null || position == null || temperatureType == null) {
            Log.w(TAG, "adjust temperature failed! params is null");
            return;
        }

        // The temperature is sent as given. It is not checked against the min and max reported by
        // getAirConditioningInfo.
        postRequest(context, new AirCommand(REQUEST_METHOD_ADJUST, temperature, position.getValue(), temperatureType.getValue())
                , new CommonEventCallback(callBack), CapabilityEnum.CAR_AIR_CONDITIONING);

    }

    /**
     * Uses the same keys as the responses, so the target temperature travels under
     * "currentTemperature". Being static, it holds no reference to the manager.
     */
    private static class AirCommand extends AbstractParams {

        private String mMethod;

        private float mTemperature;

        private int mPosition;

        private int mType;

        AirCommand(String method, float temperature, int position, int type) {
            mMethod = method;
            mTemperature = temperature;
            mPosition = position;
            mType = type;
        }

        @Override
        public Bundle getData() {

            // Every command writes all four keys. Keys a command does not need hold -1.
            Bundle bundle = new Bundle();
            bundle.putString(REQUEST_METHOD, mMethod);
            bundle.putFloat(AIR_CURRENT_TEMPERATURE, mTemperature);
            bundle.putInt(AIR_POSITION, mPosition);
            bundle.putInt(AIR_TEMPERATURE_TYPE, mType);

            return bundle;

        }
    }

    /**
     * Turn on the air conditioning
     *
     * @param context                   Application context
     * @param airConditioningPositionEnum Air port location {@link AirConditioningPositionEnum}
     * @param callBack                  Result callback {@link Response}
     */
    public void turnOn(
            Context context,
            AirConditioningPositionEnum airConditioningPositionEnum,
            RequestCallBack<Response> callBack) {

        if (context == null || airConditioningPositionEnum == null || callBack == null) {
            Log.w(TAG, "turnOn failed! params is null");
            return;
        }

        // On carries no temperature or unit, so both are filled with the -1 sentinels.
        postRequest(context, new AirCommand(REQUEST_METHOD_ON, DEFAULT_F, airConditioningPositionEnum.getValue(), DEFAULT)
                , new CommonEventCallback(callBack), CapabilityEnum.CAR_AIR_CONDITIONING);
    }

    /**
     * Turn off the air conditioner
     *
     * @param context                   Application context
     * @param airConditioningPositionEnum Air port location {@link AirConditioningPositionEnum}
     * @param callBack                  Result callback {@link Response}
     */
    public void turnOff(
            Context context,
            AirConditioningPositionEnum airConditioningPositionEnum,
            RequestCallBack<Response> callBack) {
        if (context == null || airConditioningPositionEnum == null || callBack == null) {
            Log.w(TAG, "turnOff failed! params is null");
            return;
        }

        // Same shape as turnOn; only the method name differs.
        postRequest(context, new AirCommand(REQUEST_METHOD_OFF, DEFAULT_F, airConditioningPositionEnum.getValue(), DEFAULT)
                , new CommonEventCallback(callBack), CapabilityEnum.CAR_AIR_CONDITIONING);
    }

    /**
     * Listen air conditioning status
     *
     * @param context     Application context
     * @param callBack    Result callback {@link Response}
     * @param eventListen Car event listener, return {@link AirConditioningResponse}
     */
    public void listenAirConditioningStatus(
            Context context,
            RequestCallBack<Response> callBack,
            CarEventListener<AirConditioningResponse> eventListen) {
        if (context == null || callBack == null || eventListen == null) {
            Log.w(TAG, "listen air info changed failed! params is null");
            return;
        }

        // callBack reports the result of registering, and eventListen receives the changes. Events
        // go through conversion, so an event with a nonzero errorCode arrives as a failed response
        // rather than being dropped.
        listenRequest(context, new AbstractParams() {
            @Override
            public Bundle getData() {
                return new Bundle();
            }
        }, new CommonEventCallback(callBack), new AbstractListener<AirConditioningResponse>(eventListen) {
            @Override
            public AirConditioningResponse conversionCarEvent(Bundle bundle) {
                return conversion(bundle);
            }
        }, CapabilityEnum.CAR_AIR_CONDITIONING);
    }

    /**
     * Cancel listening to air conditioning changes
     *
     * @param context  Application context
     * @param callBack Result callback {@link Response}
     */
    public void unListenAirConditioningStatus(Context context, RequestCallBack<Response> callBack) {
        if (context == null || callBack == null) {
            Log.w(TAG, "cancel listen failed! params is null");
            return;
        }

        // No listener reference is passed; the request carries only the capability and an empty
        // bundle.
        unlistenRequest(context, new AbstractParams() {
            @Override
            public Bundle getData() {
                return new Bundle();
            }
        }, new CommonEventCallback(callBack), CapabilityEnum.CAR_AIR_CONDITIONING);
    }
}
