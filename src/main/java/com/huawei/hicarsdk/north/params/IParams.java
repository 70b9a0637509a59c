package com.huawei.hicarsdk.north.params;

import android.content.Context;
import android.os.Bundle;

/**
 * Implementations supply request-specific fields through getData, and getParams returns the full
 * request bundle.
 */
public interface IParams
{
    /**
     * get data.
     *
     * @return request params.
     */
    Bundle getData();

    /**
     * get params.
     *
     * @param context context
     * @return params.
     */
    Bundle getParams(Context context);
}
