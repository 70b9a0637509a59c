package com.huawei.hicarsdk.event.callback;

import android.os.Bundle;

/**
 * Media requests from HiCar. Each returns the reply bundle, which is sent back to HiCar with the
 * request id, so it must not be null.
 */
public interface MediaCallBack {
    Bundle callMediaStart(Bundle bundle);

    Bundle callMediaRestart(Bundle bundle);

    Bundle callMediaDestroy(Bundle bundle);
}
