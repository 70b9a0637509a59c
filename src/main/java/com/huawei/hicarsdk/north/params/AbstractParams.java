/*
 * Turns a subclass's getData Bundle into a request by adding the package name, a version, the
 * current time and a random tracking id.
 */
package com.huawei.hicarsdk.north.params;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public abstract class AbstractParams implements IParams
{
    /**
     * get params.
     *
     * @param context context
     * @return params
     */
    @Override
    public Bundle getParams(Context context)
    {
        // A null getData result becomes an empty Bundle; otherwise the returned Bundle is changed
        // in place, and the added keys overwrite any same-named ones. Each call gets a new
        // timestamp and trackingId.
        Bundle params = getData();
        if (params == null)
        {
            params = new Bundle();
        }
        if (context != null)
        {
            params.putString("requestPkgName", context.getPackageName());
        }

        params.putString("version", "V1.0.0");
        params.putLong("timeStamp", System.currentTimeMillis());
        params.putString("trackingId", UUID.randomUUID().toString());
        return params;
    }
}
