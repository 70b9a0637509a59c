package com.huawei.hicarsdk.north.control.volume;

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

/**
 * Car volume control.
 * Get the vehicle volume information, and control the vehicle volume.
 */
public class CarVolumeMgr extends CapabilityService {

    private static final String TAG = "CarVolumeMgr ";

    /**
     * Sent as the volume for mute and unmute. Also the value read when a volume key is absent.
     */
    private static final int DEFAULT = -1;

    /**
     * Request code: operation status key value
     */
    private static final String REQUEST_METHOD = "volumeMethod";

    /**
     * Request operation method: adjust volume
     */
    private static final String ADJUST = "adjust";

    /**
     * Request operation method: mute
     */
    private static final String MUTE = "mute";

    /**
     * Request operation method: unmute
     */
    private static final String UNMUTE = "unmute";

    /**
     * Current volume key value
     */
    private static final String CURRENT_VOLUME = "currentVolume";

    /**
     * Key value whether the volume can be adjusted
     */
    private static final String SUPPORT_ADJUST = "supportAdjust";

    /**
     * Silent state key value
     */
    private static final String SILENT_STATE = "silentState";

    /**
     * Maximum volume key value
     */
    private static final String MAX_VOLUME = "maxVolume";

    /**
     * Minimum volume key value
     */
    private static final String MIN_VOLUME = "minVolume";

    private static CarVolumeMgr sInstance;

    private CarVolumeMgr() {

    }

    /**
     * Created lazily on first use. Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized CarVolumeMgr getInstance() {
        if (sInstance == null) {
            sInstance = new CarVolumeMgr();
        }
        return sInstance;
    }

    /**
     * Get volume information
     *
     * @param context  Application context
     * @param callBack Result callback
     */
    public void getVolumeInfo(Context context, RequestCallBack<CarVolumeInfo> callBack) {
        // Bad arguments are only logged. The callback is never invoked.
        if (context == null || callBack == null) {
            Log.w(TAG, "query volume failed! params is null");
            return;
        }

        getRequest(context, new AbstractParams() {
            @Override
            public Bundle getData() {
                return new Bundle();
            }
        }, new AbstractEventCallback<CarVolumeInfo>(callBack) {
            @Override
            public CarVolumeInfo conversionResponse(Bundle bundle) {
                return conversion(bundle);
            }
        }, CapabilityEnum.CAR_VOLUME);
    }


    /**
     * Both the query and the listener use this. A missing "errorCode" counts as failure 501. On
     * success, absent volumes read as -1 and absent flags as false.
     */
    private CarVolumeInfo conversion(Bundle bundle) {

        int errCode = BundleUtils.getInt(bundle, "errorCode", 501);
        if (errCode != 0) {
            String desc = BundleUtils.getString(bundle, "errorDes", "");
            return new CarVolumeInfo(errCode, desc);
        }
        int currentVolume = BundleUtils.getInt(bundle, CURRENT_VOLUME, DEFAULT);
        boolean isSilentState = BundleUtils.getBoolean(bundle, SILENT_STATE, false);
        boolean isSupportAdjust = BundleUtils.getBoolean(bundle, SUPPORT_ADJUST, false);
        int maxVolume = BundleUtils.getInt(bundle, MAX_VOLUME, DEFAULT);
        int minVolume = BundleUtils.getInt(bundle, MIN_VOLUME, DEFAULT);
        return new CarVolumeInfo(currentVolume, isSilentState, isSupportAdjust, maxVolume, minVolume);
    }


    /**
     * mute
     *
     * @param context  Application context
     * @param callBack Result callback {@link Response}
     */
    public void mute(Context context, RequestCallBack<Response> callBack) {
        if (context == null || callBack == null) {
            Log.w(TAG, "mute failed! params is null");
            return;
        }

        // Every command writes the volume key, so mute sends the -1 sentinel.
        postRequest(context, new CarVolumeCommand(MUTE, DEFAULT), new CommonEventCallback(callBack), CapabilityEnum.CAR_VOLUME);
    }

    /**
     * Unmute
     *
     * @param context  Application context
     * @param callBack Result callback {@link Response}
     */
    public void unmute(Context context, RequestCallBack<Response> callBack) {
        if (context == null || callBack == null) {
            Log.w(TAG, "cancel mute failed! params is null");
            return;
        }

        postRequest(context, new CarVolumeCommand(UNMUTE, DEFAULT), new CommonEventCallback(callBack), CapabilityEnum.CAR_VOLUME);
    }

    /**
     * Set the volume
     *
     * @param context    The context of the applies
     * @param volume     Volume value
     * @param resultBack Return result callback {@link Response}
     */
    public void setVolume(Context context, int volume, RequestCallBack<Response> resultBack) {
        if (context == null || resultBack == null) {
            Log.w(TAG, "set volume failed! params is null");
            return;
        }

        // The volume is not checked against the min or max from getVolumeInfo. A caller passing -1
        // sends the same value that mute and unmute use.
        postRequest(context, new CarVolumeCommand(ADJUST, volume), new CommonEventCallback(resultBack), CapabilityEnum.CAR_VOLUME);
    }

    /**
     * Listen for volume changes
     *
     * @param context     Application context
     * @param callBack    Request callback {@link Response}
     * @param eventListen Event listener {@link CarVolumeInfo}
     */
    public void listenVolumeStatus(Context context, RequestCallBack<Response> callBack, CarEventListener<CarVolumeInfo> eventListen) {
        if (context == null || callBack == null || eventListen == null) {
            Log.w(TAG, "listen car volume failed! params is null");
            return;
        }

        // Events are decoded by conversion, so an error event arrives as a CarVolumeInfo with a
        // nonzero code.
        listenRequest(context, new AbstractParams() {
            @Override
            public Bundle getData() {
                return new Bundle();
            }
        }, new CommonEventCallback(callBack), new AbstractListener<CarVolumeInfo>(eventListen) {
            @Override
            public CarVolumeInfo conversionCarEvent(Bundle bundle) {
                return conversion(bundle);
            }
        }, CapabilityEnum.CAR_VOLUME);
    }

    /**
     * Cancel listening to volume changes
     *
     * @param context  Application context
     * @param callBack Request callback {@link Response}
     */
    public void unListenVolumeStatus(Context context, RequestCallBack<Response> callBack) {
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
        }, new CommonEventCallback(callBack), CapabilityEnum.CAR_VOLUME);
    }


    /**
     * The target volume goes under the same key that responses use for the current volume.
     */
    private class CarVolumeCommand extends AbstractParams {

        private String mMethod;
        private int mCurrentVolume;

        CarVolumeCommand(String method, int currentVolume) {
            mMethod = method;
            mCurrentVolume = currentVolume;
        }

        @Override
        public Bundle getData() {
            Bundle bundle = new Bundle();
            bundle.putInt(CURRENT_VOLUME, mCurrentVolume);
            bundle.putString(REQUEST_METHOD, mMethod);
            return bundle;
        }
    }
}
