/*
 * Integer result codes read from a reply's errorCode key; CarStatusMgr treats any value other than
 * SUCCESS as a failure and uses REQUEST_FAILED when the key is absent.
 */
package com.huawei.hicarsdk.north.response;

public class ErrorCode
{
    public static final int SUCCESS = 0;

    public static final int AUTH_FAILED = 400;

    public static final int NOT_SUPPORT = 401;

    public static final int CAR_NOT_SUPPORT = 402;

    public static final int PARAMS_ERROR = 500;

    public static final int REQUEST_FAILED = 501;

    public static final int HICAR_NOT_RUNNING = 999;

    private ErrorCode()
    {

    }
}
