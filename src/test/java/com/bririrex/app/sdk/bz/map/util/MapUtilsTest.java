package com.bririrex.app.sdk.bz.map.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.gpsmgr.model.JpegGpsInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The camera's position and time put into a photo's EXIF, and what the app reads back. */
@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {

    private static double degrees(String rational) {
        String[] parts = rational.split(",");
        double value = 0;
        for (int i = 0; i < 3; i++) {
            String[] nd = parts[i].split("/");
            value += Double.parseDouble(nd[0]) / Double.parseDouble(nd[1]) / Math.pow(60, i);
        }
        return value;
    }

    @Test
    public void gpsWrittenIntoAPhotoCarriesPositionAndTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "I_20240101050506.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        String path = photo.getAbsolutePath();

        // 2024-01-01 05:05:06 UTC, south and west (the camera's "-" prefix)
        MapUtils.writeGpsInfoToJpeg(app, path, new JpegGpsInfo("-2228.94486", "-04303.00000", 1704085506000L));

        ExifInterface exif = new ExifInterface(path);
        assertEquals("S", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        assertEquals("W", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        assertEquals(22 + 28.94486 / 60, degrees(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE)), 1e-6);
        assertEquals(43.05, degrees(exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)), 1e-6);
        // a morning hour is kept too (EXIF wants two-digit hours)
        assertEquals(1704085506000L, MapUtils.coverDateTime(exif));

        // this app is the plugin build, which takes no position from photos
        assertEquals(GlobalConfig.APP_MODE.BelteTix_plugin, GlobalConfig.appMode);
        assertNull(MapUtils.getMapGpsByJpegFile(photo));
        // the other builds read it back as the camera gave it
        GlobalConfig.appMode = GlobalConfig.APP_MODE.BelteTix;
        try {
            assertEquals(1704085506000L, MapUtils.readGpsByJpegFile(path).time);
            VLatLng where = MapUtils.getMapGpsByJpegFile(photo);
            assertEquals(-(22 + 28.94486 / 60), where.latitude, 1e-6);
            assertEquals(-43.05, where.longitude, 1e-6);
        } finally {
            GlobalConfig.appMode = GlobalConfig.APP_MODE.BelteTix_plugin;
        }
    }
}
