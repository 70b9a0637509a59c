/*
 * Builds Android input filters from a list of names; each filter walks the typed text by code
 * point and drops those its test rejects. Names are matched exactly, so unknown or null names add
 * nothing, and a repeated name adds its filter twice.
 */
package com.bririrex.app.ui.util.input_filter;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入过滤：按名称组合过滤器，"space" 去掉空白，"emoji" 去掉表情符号，"chinese" 去掉中文
 */
public class InputFilterUtils {

    public static InputFilter[] getFilters(String[] names) {
        List<InputFilter> filters = new ArrayList<>();
        if (names != null) {
            for (String name : names) {
                if ("space".equals(name)) {
                    filters.add(new DropFilter() {
                        @Override
                        boolean drop(int codePoint) {
                            return Character.isWhitespace(codePoint) || Character.isSpaceChar(codePoint);
                        }
                    });
                } else if ("emoji".equals(name)) {
                    filters.add(new DropFilter() {
                        @Override
                        boolean drop(int codePoint) {
                            return isEmoji(codePoint);
                        }
                    });
                } else if ("chinese".equals(name)) {
                    filters.add(new DropFilter() {
                        @Override
                        boolean drop(int codePoint) {
                            return isChinese(codePoint);
                        }
                    });
                }
            }
        }
        // An empty or null names array yields an empty array, which leaves input unfiltered.
        return filters.toArray(new InputFilter[filters.size()]);
    }

    /**
     * Matches two code point ranges, one small range and one single code point, plus any char
     * whose type is surrogate or private use; the type test also catches a lone surrogate left
     * unpaired in the text.
     */
    static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
                || codePoint == 0x200D
                || Character.getType(codePoint) == Character.SURROGATE
                || Character.getType(codePoint) == Character.PRIVATE_USE;
    }

    static boolean isChinese(int codePoint) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(codePoint);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION && codePoint >= 0x2018 && codePoint <= 0x201D;
    }

    /**
     * Keeps the typed text minus the code points drop() rejects; returns null when nothing is
     * dropped, so the text is accepted unchanged.
     */
    private abstract static class DropFilter implements InputFilter {

        abstract boolean drop(int codePoint);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            boolean changed = false;
            int i = start;
            while (i < end) {
                // A surrogate pair is read as one code point, so a two-char symbol is kept or
                // dropped whole; Math.min stops a pair that crosses end from being copied past it.
                int cp = Character.codePointAt(source, i);
                int len = Character.charCount(cp);
                if (drop(cp)) {
                    changed = true;
                } else {
                    kept.append(source, i, Math.min(i + len, end));
                }
                i += len;
            }
            // Typing "a b" into the space filter keeps "ab" and returns it, while typing "ab"
            // returns null.
            return changed ? kept.toString() : null;
        }
    }
}
