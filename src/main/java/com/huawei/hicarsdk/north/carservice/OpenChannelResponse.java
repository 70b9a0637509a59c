/*
 * Result of opening the two-way channel. The error code and description go to Response, and the
 * responseInfo and channelInfo strings are kept exactly as passed in by CarCommandMgr's
 * conversion.
 */
package com.huawei.hicarsdk.north.carservice;

import com.huawei.hicarsdk.north.response.Response;

public class OpenChannelResponse extends Response
{
    private String mResponseInfo;

    private String mChannelInfo;

    public OpenChannelResponse(int errorCode, String errorDes, String responseInfo, String channelInfo)
    {
        super(errorCode, errorDes);
        this.mResponseInfo = responseInfo;
        this.mChannelInfo = channelInfo;
    }

    public String getResponseInfo()
    {
        return mResponseInfo;
    }

    public String getChannelInfo()
    {
        return mChannelInfo;
    }
}
