/*
 * Singleton that drives the car service requests. Each public call builds a CarCommandParams
 * Bundle whose carCommandMethod field picks the operation (connect, send command, open channel,
 * listen or cancel listen). It then posts the Bundle under CAR_SERVICE through the inherited
 * postRequest, with a callback that converts the reply. listenCarReportData also registers a
 * listener in ListenCentre under the CAR_SERVICE code, and unListenCarReportData removes it.
 * Reported car data therefore reaches the caller through ListenCentre.eventChanged, not through
 * the request callback. Null arguments are still checked at run time despite the annotations, and
 * they only log a warning.
 */
package com.huawei.hicarsdk.north.carservice;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hicarsdk.event.AbstractEventCallback;
import com.huawei.hicarsdk.event.CapabilityService;
import com.huawei.hicarsdk.event.CommonEventCallback;
import com.huawei.hicarsdk.listen.AbstractListener;
import com.huawei.hicarsdk.listen.ListenCentre;
import com.huawei.hicarsdk.north.CapabilityEnum;
import com.huawei.hicarsdk.north.params.AbstractParams;
import com.huawei.hicarsdk.north.response.CarEventListener;
import com.huawei.hicarsdk.north.response.RequestCallBack;
import com.huawei.hicarsdk.north.response.Response;
import com.huawei.hicarsdk.util.BundleUtils;

import org.jetbrains.annotations.NotNull;

/**
 * 向车机发送自定义指令类(上报指令)
 *
 */

public class CarCommandMgr extends CapabilityService
{
    private static final String TAG = "CarCommandMgr ";

    /**
     * Keys of the request Bundle built by CarCommandParams.getData: the command payload, the
     * request info, and which method to run.
     */
    private static final String COMMAND_DATA = "commandData";

    private static final String REQUEST_INFO = "requestInfo";

    private static final String REQUEST_METHOD = "carCommandMethod";

    /**
     * Values for the method key. Each public method sends exactly one of them.
     */
    private static final String CONNECT = "connectCar";

    private static final String SEND_COMMAND = "sendCommand";

    private static final String OPEN_CHANNEL = "openChannel";

    private static final String CHANNEL_INFO = "channelInfo";

    /**
     * Reply keys that conversion reads for an opened channel.
     */
    private static final String CHANNEL_RESPONSE_INFO = "responseInfo";

    private static final String LISTEN_CAR_REPORT = "listenCarReport";

    private static final String CANCEL_LISTEN_CAR_REPORT = "cancelListenCarReport";

    private static CarCommandMgr sInstance;

    private CarCommandMgr()
    {
    }

    public static synchronized CarCommandMgr getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new CarCommandMgr();
        }
        return sInstance;
    }

    /**
     * 连接车辆,查询车辆的信息和一些约定
     */
    public void connectCar(@NotNull Context context, @NotNull RequestCallBack<ConnectResponse> callBack)
    {
        if (context == null || callBack == null)
        {
            Log.w(TAG, "connect failed! params is null");
            return;
        }
        // Connect sends no data or request info. The whole reply Bundle goes to ConnectResponse,
        // which reads the error fields plus vendor, model and command format.
        postRequest(context, new CarCommandParams("", CONNECT, ""), new AbstractEventCallback<ConnectResponse>(callBack)
        {
            @Override
            public ConnectResponse conversionResponse(Bundle data)
            {
                return new ConnectResponse(data);
            }
        }, CapabilityEnum.CAR_SERVICE);
    }

    /**
     * 想车机发送指令
     */
    public void sendCommand(@NotNull Context context, @NotNull String command,
                            @NotNull RequestCallBack<Response> callBack)
    {
        if (context == null || callBack == null)
        {
            Log.w(TAG, "send command failed! params is null");
            return;
        }
        // The command string travels as commandData, and CommonEventCallback reports back a plain
        // Response.
        postRequest(context, new CarCommandParams(command, SEND_COMMAND, ""), new CommonEventCallback(callBack),
                CapabilityEnum.CAR_SERVICE);
    }

    /**
     * 开启与车机的双向通道
     */
    public void openChannel(@NotNull Context context, String requestInfo,
                            @NotNull RequestCallBack<OpenChannelResponse> callBack)
    {
        if (context == null || callBack == null)
        {
            Log.w(TAG, "open channel failed! params is null");
            return;
        }
        // The caller's requestInfo is sent under the requestInfo key, and the command data is
        // empty.
        postRequest(context, new CarCommandParams("", OPEN_CHANNEL, requestInfo),
                new AbstractEventCallback<OpenChannelResponse>(callBack)
                {
                    @Override
                    public OpenChannelResponse conversionResponse(Bundle data)
                    {
                        return conversion(data);
                    }
                }, CapabilityEnum.CAR_SERVICE);
    }

    /**
     * 返回值转换为实体类
     */
    private OpenChannelResponse conversion(Bundle data)
    {
        // 501 is passed as the default error code here, as in ConnectResponse and CarDataReport.
        int errCode = BundleUtils.getInt(data, "errorCode", 501);
        String errDes = BundleUtils.getString(data, "errorDes");
        String responseInfo = BundleUtils.getString(data, CHANNEL_RESPONSE_INFO);
        String channelInfo = BundleUtils.getString(data, CHANNEL_INFO);
        return new OpenChannelResponse(errCode, errDes, responseInfo, channelInfo);
    }

    /**
     * 监听车机给手机发送的数据
     */
    public void listenCarReportData(Context context, RequestCallBack<Response> callBack,
                                    CarEventListener<CarDataReport>
                                            carEventListener)
    {
        if (context == null || callBack == null || carEventListener == null)
        {
            Log.w(TAG, "listen air info changed failed! params is null");
            return;
        }
        // The listener is registered right after posting, without waiting for the reply. It stays
        // until unListenCarReportData or a ListenCentre disconnect removes it.
        postRequest(context, new CarCommandParams("", LISTEN_CAR_REPORT, ""), new CommonEventCallback(callBack),
                CapabilityEnum.CAR_SERVICE);
        // Because the key is CAR_SERVICE's code, this replaces any earlier report listener, so
        // only the last registered listener receives car data.
        ListenCentre.getInstance().registerListener(CapabilityEnum.CAR_SERVICE.getValue(), new AbstractListener<CarDataReport>(carEventListener)
        {
            @Override
            public CarDataReport conversionCarEvent(Bundle data)
            {
                return new CarDataReport(data);
            }
        });
    }

    /**
     * 取消监听车机给手机发送的数据
     */
    public void unListenCarReportData(Context context, RequestCallBack<Response> callBack)
    {
        if (context == null || callBack == null)
        {
            Log.w(TAG, "cancel listen failed! params is null");
            return;
        }
        postRequest(context, new CarCommandParams("", CANCEL_LISTEN_CAR_REPORT, ""), new CommonEventCallback(callBack),
                CapabilityEnum.CAR_SERVICE);
        // Removal happens right after the cancel request is posted, whatever its reply.
        ListenCentre.getInstance().unregisterListener(CapabilityEnum.CAR_SERVICE.getValue());
    }

    /**
     * Fixed request parameters. Every field is written to the Bundle, so the ones a call does not
     * use go out as empty strings.
     */
    private static class CarCommandParams extends AbstractParams
    {
        private String mData;

        private String mAuthInfo;

        private String mMethod;

        private CarCommandParams(String data, String method, String authInfo)
        {
            this.mData = data;
            this.mMethod = method;
            this.mAuthInfo = authInfo;
        }

        @Override
        public Bundle getData()
        {
            Bundle data = new Bundle();
            data.putString(COMMAND_DATA, mData);
            data.putString(REQUEST_INFO, mAuthInfo);
            data.putString(REQUEST_METHOD, mMethod);
            return data;
        }
    }
}
