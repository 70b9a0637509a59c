package com.huawei.hicarsdk.util;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

/**
 * bundle util.
 */
public class BundleUtils {
    /**
     * getBundle returns this same instance to every caller, so writing into it changes what all
     * later callers receive.
     */
    private static final Bundle EMPTY_BUNDLE = new Bundle();

    private static final String TAG = "BundleUtils ";

    /**
     * Using -1 lets callers tell a missing key from a stored 0. CarThemeMgr relies on this to
     * treat a missing errorCode as an error.
     */
    private static final int DEFAULT_INT_VALUE = -1;

    private BundleUtils() {
    }

    /**
     * get int from intent.
     *
     * @param intent intent
     * @param key    key
     * @return int
     */
    public static int getInt(Bundle intent, String key) {
        return getInt(intent, key, DEFAULT_INT_VALUE);
    }

    /**
     * get int from intent, with default value.
     *
     * @param intent       intent
     * @param key          key
     * @param defaultValue default value
     * @return int
     */
    public static int getInt(Bundle intent, String key, int defaultValue) {
        // A null bundle or key returns the default without throwing. A RuntimeException raised
        // while reading the value is logged, and the default is returned.
        if (intent == null || key == null) {
            Log.w(TAG, "getInt intent is null");
            return defaultValue;
        }
        try {
            return intent.getInt(key, defaultValue);
        } catch (RuntimeException exception) {
            Log.e(TAG, "getInt RuntimeException");
        }
        return defaultValue;
    }

    /**
     * get parcelable array from bundle.
     *
     * @param bundle   bundle
     * @param key key
     * @return Parcelable[]
     */
    public static Parcelable[] getParcelableArray(Bundle bundle, String key) {
        // The empty array is returned only for null input or a read failure. A missing key still
        // yields null from Bundle.getParcelableArray.
        if (bundle == null || key == null) {
            Log.w(TAG, "getParcelableArray intent is null");
            return new Parcelable[0];
        }
        try {
            return bundle.getParcelableArray(key);
        } catch (RuntimeException exception) {
            Log.e(TAG, "getParcelableArray RuntimeException");
        }
        return new Parcelable[0];
    }

    /**
     * get long from intent, with default value.
     *
     * @param intent       intent
     * @param key          key
     * @param defaultValue default value
     * @return long
     */
    public static long getLong(Bundle intent, String key, long defaultValue) {
        if (intent == null || key == null) {
            Log.w(TAG, "getLong intent is null");
            return defaultValue;
        }
        try {
            return intent.getLong(key, defaultValue);
        } catch (RuntimeException exception) {
            Log.e(TAG, "getLong RuntimeException");
        }
        return defaultValue;
    }

    /**
     * get booelan from intent, with default value.
     *
     * @param bundle       intent
     * @param key          key
     * @param defaultValue default value
     * @return boolean
     */
    public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
        if (bundle == null || key == null) {
            Log.w(TAG, "getBoolean bundle is null");
            return defaultValue;
        }
        try {
            return bundle.getBoolean(key, defaultValue);
        } catch (RuntimeException exception) {
            Log.e(TAG, "getBoolean RuntimeException");
        }
        return defaultValue;
    }

    /**
     * get string from intent.
     *
     * @param intent intent
     * @param key    key
     * @return string
     */
    public static String getString(Bundle intent, String key) {
        // The default is "", so a missing key or a null value comes back as "".
        return getString(intent, key, "");
    }

    /**
     * bundle isEmpty.
     *
     * @param bundle bundle.
     * @return true is empty.
     */
    public static boolean isEmpty(Bundle bundle) {
        // A null bundle and a bundle with no keys both count as empty.
        return bundle == null || bundle.isEmpty();
    }

    /**
     * get string from intent, with default value.
     *
     * @param bundle       bundle
     * @param key          key
     * @param defaultValue default value
     * @return String
     */
    public static String getString(Bundle bundle, String key, String defaultValue) {
        if (bundle == null || key == null) {
            Log.w(TAG, "getString bundle is null");
            return defaultValue;
        }
        try {
            return bundle.getString(key, defaultValue);
        } catch (RuntimeException exception) {
            Log.e(TAG, "getString RuntimeException");
        }
        return defaultValue;
    }

    /**
     * get bundle from intent.
     *
     * @param bundle bundle
     * @param key          key
     * @return Bundle
     */
    public static Bundle getBundle(Bundle bundle, String key) {
        // EMPTY_BUNDLE is returned only for null input or a read failure. A missing key yields
        // null from Bundle.getBundle.
        if (bundle == null || key == null) {
            Log.w(TAG, "getBundle bundle is null");
            return EMPTY_BUNDLE;
        }
        try {
            return bundle.getBundle(key);
        } catch (RuntimeException exception) {
            Log.e(TAG, "getString RuntimeException");
        }
        return EMPTY_BUNDLE;
    }
}
