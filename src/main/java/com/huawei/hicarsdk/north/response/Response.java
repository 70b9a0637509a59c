/*
 * Carries a result code and description; the two key constants name where CarStatusMgr reads them
 * from a reply Bundle, and CarStatus extends this class.
 */
package com.huawei.hicarsdk.north.response;

public class Response
{
    public static final String ERROR_DES = "errorDes";

    public static final String ERROR_CODE = "errorCode";

    private int mErrorCode;

    private String mErrorDesc;

    public Response(int errorCode, String errorDesc)
    {
        this.mErrorCode = errorCode;
        this.mErrorDesc = errorDesc;
    }

    public int getErrorCode()
    {
        return mErrorCode;
    }

    public String getErrorDesc()
    {
        return mErrorDesc;
    }
}
