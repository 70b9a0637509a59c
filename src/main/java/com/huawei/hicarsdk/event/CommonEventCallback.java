/*
 * Turns a HiCar reply bundle into a Response of errorCode and errorDes, where a missing errorCode
 * defaults to 501, so a reply lacking that key reads as code 501.
 */
package com.huawei.hicarsdk.event;

import android.os.Bundle;

import com.huawei.hicarsdk.north.response.RequestCallBack;
import com.huawei.hicarsdk.north.response.Response;
import com.huawei.hicarsdk.util.BundleUtils;

public class CommonEventCallback extends AbstractEventCallback<Response> {

    public CommonEventCallback(RequestCallBack<Response> callback) {
        super(callback);
    }

    @Override
    public Response conversionResponse(Bundle bundle) {
        int errorCode = BundleUtils.getInt(bundle, "errorCode", 501);
        String errorDes = BundleUtils.getString(bundle, "errorDes");
        return new Response(errorCode, errorDes);
    }
}
