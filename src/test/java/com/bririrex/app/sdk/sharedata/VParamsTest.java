package com.bririrex.app.sdk.sharedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VParamsTest {

    @Test
    public void typedKeysStoreAndReadBackByTheirSuffix() {
        VParams.init(RuntimeEnvironment.getApplication());
        VParams.putParam(VParams.APP_PRIVACY_POLICY_IS_AGREE, true);
        VParams.putParam(VParams.SR_STYLE, 3);
        VParams.putParam(VParams.APP_LAST_RUNNING_TIME, 42L);
        VParams.putParam(VParams.PHONE_ID, "abc");
        VParams.putParam(VParams.ASSOCIATED_DEVICE_FRONT, Collections.singleton("cam1"));

        assertEquals(true, VParams.getParam(VParams.APP_PRIVACY_POLICY_IS_AGREE, false));
        assertEquals(3, VParams.getParam(VParams.SR_STYLE, 0));
        assertEquals(42L, VParams.getParam(VParams.APP_LAST_RUNNING_TIME, 0L));
        assertEquals("abc", VParams.getParam(VParams.PHONE_ID, ""));
        assertTrue(((java.util.Set<?>) VParams.getParam(VParams.ASSOCIATED_DEVICE_FRONT, null)).contains("cam1"));
        // an unset key gives the default back
        assertEquals(false, VParams.getParam(VParams.APP_DEBUG_MODE, false));
    }
}
