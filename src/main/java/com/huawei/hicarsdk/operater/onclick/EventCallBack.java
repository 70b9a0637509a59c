package com.huawei.hicarsdk.operater.onclick;

import android.os.Bundle;

/**
 * A card button was pressed on the car screen; the bundle is the button's action bundle.
 */
public interface EventCallBack {
    void callBackApp(Bundle bundle);
}
