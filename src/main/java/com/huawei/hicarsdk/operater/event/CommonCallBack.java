package com.huawei.hicarsdk.operater.event;

import android.os.Bundle;

/**
 * HiCar lifecycle callbacks of the car operation service.
 */
public interface CommonCallBack {
    void hiCarStarted(Bundle bundle);

    void hiCarStopped(Bundle bundle);

    void removeCard(int cardId);

    boolean isKeepConnect();
}
