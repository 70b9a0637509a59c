/*
 * Provides the car theme capability: a one-off query, a subscription to theme changes and the
 * cancellation of that subscription, each sent through the inherited CapabilityService request
 * methods under CAR_THEME. All three calls reuse one params object whose data is an empty Bundle.
 * The query and listen paths both turn the returned Bundle into a ThemeResponse through the same
 * conversion method. If any argument is null, the call is logged and dropped, so the caller gets
 * no callback.
 */
package com.huawei.hicarsdk.north.theme;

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

import org.jetbrains.annotations.NotNull;

/**
 * theme mgr.
 */
public class CarThemeMgr extends CapabilityService {
    private static final String TAG = "CarThemeMgr ";

    private static final String THEME_CONFIG = "themeConfig";

    /**
     * Created lazily by getInstance, which is synchronized, so concurrent first calls still share
     * one instance.
     */
    private static CarThemeMgr sCarThemeMgr;

    /**
     * A new empty Bundle is built on each getData call, so theme requests carry no arguments
     * beyond the capability tag.
     */
    private AbstractParams mParams = new AbstractParams() {
        @Override
        public Bundle getData() {
            return new Bundle();
        }
    };

    /**
     * singleton.
     *
     * @return CarThemeMgr
     */
    public static synchronized CarThemeMgr getInstance() {
        if (sCarThemeMgr == null) {
            sCarThemeMgr = new CarThemeMgr();
        }
        return sCarThemeMgr;
    }

    /**
     * getThemeConfig.
     *
     * @param context  context
     * @param callback callback
     */
    public void getThemeConfig(@NotNull Context context,
                               @NotNull RequestCallBack<ThemeResponse> callback) {
        // Returning here means the callback is never invoked, even when only the context is null.
        if (context == null || callback == null) {
            Log.w(TAG, "query theme failed!");
            return;
        }

        // The anonymous subclass only supplies the Bundle-to-ThemeResponse step; delivery to the
        // caller's callback is left to AbstractEventCallback.
        getRequest(context, mParams, new AbstractEventCallback<ThemeResponse>(callback) {
            @Override
            public ThemeResponse conversionResponse(Bundle bundle) {
                return conversion(bundle);
            }
        }, CapabilityEnum.CAR_THEME);
    }

    /**
     * Shared by the query and change-listener paths, so both report errors and themes in the same
     * way.
     */
    private ThemeResponse conversion(Bundle data) {
        // A missing errorCode reads as -1, which is non-zero and therefore handled as an error
        // with an empty description unless errorDes is present.
        int responseCode = BundleUtils.getInt(data, "errorCode");
        if (responseCode != 0) {
            return new ThemeResponse(responseCode, BundleUtils.getString(data, "errorDes", ""));
        }
        // ThemeConfig.getEnum maps 0 to WHITE and 1 to DARK, and any other code, including -1 for
        // a missing key, falls back to DARK.
        int themeCode = BundleUtils.getInt(data, THEME_CONFIG);
        return new ThemeResponse(ThemeConfig.getEnum(themeCode));
    }

    /**
     * listenThemeConfigChange.
     *
     * @param context  context
     * @param callback call back
     * @param capabilityListener listener
     */
    public void listenThemeConfigChange(Context context, RequestCallBack<Response> callback,
                                        CarEventListener<ThemeResponse> capabilityListener) {
        if (context == null || callback == null || capabilityListener == null) {
            Log.w(TAG, "listen theme failed!");
            return;
        }

        // The request callback only gets a plain Response, while later theme changes reach
        // capabilityListener as converted ThemeResponse objects.
        listenRequest(context, mParams, new CommonEventCallback(callback),
                new AbstractListener<ThemeResponse>(capabilityListener) {
                    @Override
                    public ThemeResponse conversionCarEvent(Bundle bundle) {
                        return conversion(bundle);
                    }
                }, CapabilityEnum.CAR_THEME);
    }

    /**
     * unListenThemeConfigChange.
     *
     * @param context  context
     * @param callback call back
     */
    public void unListenThemeConfigChange(Context context, RequestCallBack<Response> callback) {
        if (context == null || callback == null) {
            Log.w(TAG, "cancel listen theme failed!");
            return;
        }

        // Uses the same shared params and capability tag as the listen call, so no listener object
        // has to be passed to cancel.
        unlistenRequest(context, mParams, new CommonEventCallback(callback),
                CapabilityEnum.CAR_THEME);
    }
}
