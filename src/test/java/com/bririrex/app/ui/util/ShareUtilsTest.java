package com.bririrex.app.ui.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.AppLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sharing a local video hands it to Android's share sheet. The app's own VApplication starts
 * first (it sets up VParams, which the services read in firstInit).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

    @After
    public void tearDown() {
        AppLib.getInstance().destroy();
    }

    @Test
    public void sharingAVideoSendsItsFile() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        AppLib lib = AppLib.getInstance();
        lib.appContext = app;
        lib.globalHandler = new Handler(Looper.getMainLooper());
        lib.firstInit();
        ShareUtils.getInstance().init(app);
        File video = new File(app.getCacheDir(), "20240101_120000.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p'});
        }

        ShareUtils.getInstance().shareNative(true, video.getPath(), 60000);
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
