/*
 * Stand-in for com.github.symevik.utils.HexUtil (the BLE library the app was built with): hex
 * strings to bytes and back, lower case, two digits a byte.
 */
package com.github.symevik.utils;

public class HexUtil {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String encodeHexStr(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * "1b0006" gives {0x1b, 0x00, 0x06}; null or blank gives null. A string of odd length or with a
     * character that is no hex digit is refused, since its bytes cannot be told.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.trim().isEmpty()) {
            return null;
        }
        hex = hex.trim();
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("hex string of odd length: " + hex);
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not a hex string: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
