package com.bririrex.app.sdk.bz.map.util;

import static org.junit.Assert.assertEquals;

import com.bririrex.app.sdk.bz.map.modle.VLatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The camera reports positions as degree-minute text (DDMM.mmmm / DDDMM.mmmm, "-" for south or
 * west); PositionUtil turns it into decimal degrees and back.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionUtilTest {

    @Test
    public void degreeMinuteTextAndDecimalDegreesConvertBothWays() {
        double[] parsed = PositionUtil.format(new String[]{"3954.90546", "11624.23658"}, null);
        assertEquals(39.915091, parsed[0], 1e-6);
        assertEquals(116.403943, parsed[1], 1e-6);

        // south and west, with a one-digit minute that needs its leading 0
        double[][] points = {{39.915091, 116.403943}, {-22.48241, -43.05}};
        for (double[] point : points) {
            String[] text = PositionUtil.format(point, null);
            assertEquals(point[0] < 0 ? 11 : 10, text[0].length());
            assertEquals(point[1] < 0 ? 12 : 11, text[1].length());
            double[] back = PositionUtil.format(text, null);
            assertEquals(point[0], back[0], 1e-6);
            assertEquals(point[1], back[1], 1e-6);
        }
        assertEquals("-04303.000", PositionUtil.format(new double[]{-22.48241, -43.05}, null)[1].substring(0, 10));
    }

    @Test
    public void pointsConvertBetweenBaiduAndTheOtherMaps() {
        VLatLng gaode = new VLatLng(39.908692, 116.397477, MapUtils.MAP_TYPE_GAODE);
        VLatLng baidu = gaode.getByGpsType(MapUtils.MAP_TYPE_BAIDU);
        assertEquals(39.915, baidu.latitude, 5e-4);
        assertEquals(116.404, baidu.longitude, 5e-4);
        VLatLng back = baidu.getByGpsType(MapUtils.MAP_TYPE_GAODE);
        assertEquals(gaode.latitude, back.latitude, 1e-5);
        assertEquals(gaode.longitude, back.longitude, 1e-5);
        // Gaode and Google share their coordinates
        assertEquals(gaode, gaode.getByGpsType(MapUtils.MAP_TYPE_GOOGLE));
    }
}
