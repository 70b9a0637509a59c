package com.huawei.hicarsdk.event.callback;

import android.os.Bundle;

/**
 * Receives the result bundle of an event sent to HiCar.
 */
public interface EventCallBack {
    void onResult(Bundle bundle);
}
