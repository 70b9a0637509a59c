/*
 * Robolectric test of InputFilterUtils.getFilters, using type to run a whole string through each
 * returned filter in turn, as if inserted into an empty field. The test checks that the space,
 * emoji and Chinese filters remove those characters and keep the rest. It also checks that a
 * filter returns null for text it accepts and that an unknown name yields no filter.
 */
package com.bririrex.app.ui.util.input_filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputFilterUtilsTest {

    private static String type(InputFilter[] filters, String text) {
        CharSequence out = text;
        for (InputFilter f : filters) {
            // Each filter sees the whole text as the source and an empty destination at 0..0; a
            // null result means the text is accepted unchanged, so out keeps its previous value.
            CharSequence r = f.filter(out, 0, out.length(), new SpannableStringBuilder(), 0, 0);
            if (r != null) {
                out = r;
            }
        }
        return out.toString();
    }

    @Test
    public void wifiPasswordFiltersDropSpacesEmojiAndChinese() {
        InputFilter[] filters = InputFilterUtils.getFilters(new String[]{"space", "emoji", "chinese"});
        assertEquals(3, filters.length);
        // Removing the space, the two-char surrogate pair and the CJK character from "a b1", "c"
        // and "d" leaves "ab1cd".
        assertEquals("ab1cd", type(filters, "a b1\uD83D\uDE00c\u4E2Dd"));
        // Accepted text is left as typed.
        assertNull(filters[0].filter("pass1234", 0, 8, new SpannableStringBuilder(), 0, 0));
        assertEquals(0, InputFilterUtils.getFilters(new String[]{"unknown"}).length);
    }
}
