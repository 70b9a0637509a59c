/*
 * Checks that JsonUtils.unpackGeneralRes2Comm flattens a general answer into one JSONObject. The
 * answer holds arrays of key/value objects under int_params and string_params, plus plain
 * top-level fields. The test also checks that the readers turn its texts into booleans and ints.
 */
package com.bririrex.app.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonUtilsTest {

    @Test
    public void generalAnswerIsFlattenedAndReadByItsTexts() throws Exception {
        JSONObject general = new JSONObject()
                .put("int_params", new JSONArray()
                        .put(JsonUtils.createIntGeneralObj("event_before_time", 10))
                        .put(new JSONObject().put("value", 3)))        // no key: skipped
                .put("string_params", new JSONArray()
                        .put(JsonUtils.createStringGeneralObj("mic_switch", "on"))
                        .put(JsonUtils.createStringGeneralObj("image_quality", "middle"))
                        .put(JsonUtils.createStringGeneralObj("video_codec", "vp9")))
                .put("osd_switch", "off");

        JSONObject flat = JsonUtils.unpackGeneralRes2Comm(general);
        // The 5 keys are event_before_time, mic_switch, image_quality, video_codec and osd_switch.
        // The keyless entry is dropped, and the two array names are not kept as keys.
        assertEquals(5, flat.length());
        assertEquals(10, flat.getInt("event_before_time"));
        assertEquals("off", flat.getString("osd_switch"));
        // True only when the field equals the given text; other text or a missing field gives
        // false.
        assertTrue(JsonUtils.turn2Boolean(flat, "mic_switch", "on"));
        assertFalse(JsonUtils.turn2Boolean(flat, "osd_switch", "on"));
        assertFalse(JsonUtils.turn2Boolean(flat, "wdr_enable", "on"));

        String[] quality = {"high", "middle", "low"};
        int[] qualityValues = {0, 1, 2};
        // "middle" sits at index 1 of quality, so the result is qualityValues[1] = 1.
        assertEquals(1, JsonUtils.turnString2Int(flat, "image_quality", quality, qualityValues));
        // An unknown text and a missing field both read as 0 ("na").
        assertEquals(0, JsonUtils.turnString2Int(flat, "video_codec", new String[]{"na", "h265", "h264"}, new int[]{0, 1, 2}));
        // The result 0 is not among the listed values, so the fallback is a fixed 0 rather than an
        // entry of the arrays.
        assertEquals(0, JsonUtils.turnString2Int(flat, "wifi_location", new String[]{"forward"}, new int[]{1}));

        // A null answer gives an empty object, not an exception.
        assertEquals(0, JsonUtils.unpackGeneralRes2Comm(null).length());
    }
}
