/*
 * Detects vendor system builds and their versions from system properties read by reflection, so
 * each check runs only string tests on the result and returns false when a property is absent.
 */
package com.bririrex.app.ui.util.statusbar;

import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 识别手机系统（EMUI / MIUI / Flyme）及其版本，依据系统属性
 */
public class OSUtils {

    private static final String KEY_EMUI_VERSION_NAME = "ro.build.version.emui";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_DISPLAY = "ro.build.display.id";

    /**
     * EMUI 3.1，其状态栏不支持深色字体
     */
    public static boolean isEMUI3_1() {
        String version = getSystemProperty(KEY_EMUI_VERSION_NAME);
        // An empty property fails both tests, so the result is false on other builds.
        return "EmotionUI 3".equals(version) || version.contains("EmotionUI_3.1");
    }

    /**
     * MIUI V6 及以上
     */
    public static boolean isMIUI6Later() {
        String version = getSystemProperty(KEY_MIUI_VERSION_NAME);
        // The property reads like "V6" or "V12"; the number after V is the major version.
        if (version.startsWith("V")) {
            try {
                // "V12" parses to 12 and gives true, and "V5" gives false; text after the V that
                // is not a plain integer is caught and gives false.
                return Integer.parseInt(version.substring(1)) >= 6;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Flyme 4 及以上
     */
    public static boolean isFlymeOS4Later() {
        String display = getSystemProperty(KEY_DISPLAY);
        if (!display.toLowerCase().contains("flyme")) {
            return false;
        }
        // Group 1 is the first run of digits found in the whole id; for an id whose first number
        // is 6.1.0 it is 6, which passes.
        Matcher matcher = Pattern.compile("(\\d+)(\\.\\d+)*").matcher(display);
        if (matcher.find()) {
            try {
                return Integer.parseInt(matcher.group(1)) >= 4;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 是否为带 WLAN+（自动切换网络）功能的华为系统
     */
    public static boolean isSupportWLANPlus() {
        // Only checks that the property read by isEMUI3_1 is non-empty; its value is not parsed.
        return !TextUtils.isEmpty(getSystemProperty(KEY_EMUI_VERSION_NAME));
    }

    /**
     * Reads a system property through the hidden SystemProperties class; "" when absent or
     * unreadable.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, "");
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
