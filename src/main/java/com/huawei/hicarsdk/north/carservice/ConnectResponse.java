/*
 * Reply to a connect request, parsed from the reply Bundle in the constructor. The error code
 * (with 501 passed as default) and description go to Response, and vendor, model and command
 * format are kept as strings.
 */
package com.huawei.hicarsdk.north.carservice;

import android.os.Bundle;

import com.huawei.hicarsdk.north.response.Response;
import com.huawei.hicarsdk.util.BundleUtils;

public class ConnectResponse extends Response
{

    private static final String VENDOR = "vendor";

    private static final String MODEL = "model";

    private static final String COMMAND_FORMAT = "commandFormat";

    private String mVendor = "";

    private String mModel = "";

    private String mCommandFormat = "";

    public ConnectResponse(Bundle data)
    {
        super(BundleUtils.getInt(data, "errorCode", 501),
                BundleUtils.getString(data, "errorDes", ""));
        // These reads overwrite the "" field initializers with whatever BundleUtils.getString
        // returns for each key.
        mVendor = BundleUtils.getString(data, VENDOR);
        mModel = BundleUtils.getString(data, MODEL);
        mCommandFormat = BundleUtils.getString(data, COMMAND_FORMAT);

    }

    public String getVendor()
    {
        return mVendor;
    }

    public String getModel()
    {
        return mModel;
    }

    public String getCommandFormat()
    {
        return mCommandFormat;
    }
}
