/*
 * Wraps one car data report Bundle delivered to the report listener. The error code (with 501
 * passed as default) and description go to Response, and the carReportData string is kept for
 * getCarReportData.
 */
package com.huawei.hicarsdk.north.carservice;

import android.os.Bundle;

import com.huawei.hicarsdk.north.response.Response;
import com.huawei.hicarsdk.util.BundleUtils;

public class CarDataReport extends Response
{
    private static final String CAR_REPORT_DATA = "carReportData";

    private String mCarReportData = "";


    public CarDataReport(Bundle data)
    {
        super(BundleUtils.getInt(data, "errorCode", 501),
                BundleUtils.getString(data, "errorDes"));
        mCarReportData = BundleUtils.getString(data, CAR_REPORT_DATA);
    }

    public String getCarReportData()
    {
        return mCarReportData;
    }
}
