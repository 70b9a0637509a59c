package com.bririrex.app.sdk.framework.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The app's languages, written "language_COUNTRY" (e.g. "zh_CN"). A language change is announced
 * to the observers registered here: 65537 (language changed) and 65538 (language and with it the
 * time format changed).
 */
public class LanguageMgr extends AbsService {
    private static final String TAG = "LanguageMgr";
    public static final int MSG_LANGUAGE_CHANGE = 65537;
    public static final int MSG_LANGUAGE_TIME_FORMAT_CHANGE = 65538;
    /** The languages the app can show. */
    private static final List<String> SUPPORT_LANGUAGES = Arrays.asList("zh_CN", "en_US", "ru_RU");

    private static volatile LanguageMgr instance;

    private LanguageMgr() {
        super(null);
    }

    public static LanguageMgr getInstance() {
        if (instance == null) {
            synchronized (LanguageMgr.class) {
                if (instance == null) {
                    instance = new LanguageMgr();
                }
            }
        }
        return instance;
    }

    @Override
    public void preInit() {
    }

    @Override
    public void init() {
    }

    @Override
    public void initData() {
    }

    /** A new list each call, so callers may change it. */
    public static ArrayList<String> getSupportLanguages() {
        return new ArrayList<String>(SUPPORT_LANGUAGES);
    }

    public static String toLanStr(Locale locale) {
        if (locale == null) {
            return "";
        }
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }

    public static Locale toLocale(String lanStr) {
        String[] parts = lanStr.split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /**
     * The phone's locale when the list holds it; else the first entry of the phone's language;
     * else the list's first entry. An empty list gives the phone's locale.
     */
    public static Locale getLocaleByLanStr(List<String> lans) {
        Locale phone = Locale.getDefault();
        if (lans == null || lans.isEmpty()) {
            return phone;
        }
        String phoneStr = toLanStr(phone);
        if (lans.contains(phoneStr)) {
            return toLocale(phoneStr);
        }
        for (String lan : lans) {
            if (lan != null && toLocale(lan).getLanguage().equals(phone.getLanguage())) {
                return toLocale(lan);
            }
        }
        return toLocale(lans.get(0));
    }

    /** The app's current language, e.g. "zh_CN". */
    public static String getAppLanStr() {
        Locale cur = GlobalConfig.curLocale != null ? GlobalConfig.curLocale : Locale.getDefault();
        return toLanStr(cur);
    }

    /**
     * Makes locale the app's language (GlobalConfig.curLocale and the context's resources) and
     * announces it; false, with nothing changed, for a locale the app does not support.
     */
    public static boolean setCurLocal(Context context, Locale locale) {
        if (locale == null || !SUPPORT_LANGUAGES.contains(toLanStr(locale))) {
            VLog.v(TAG, "unsupported locale " + locale);
            return false;
        }
        GlobalConfig.curLocale = locale;
        if (context != null) {
            Resources res = context.getResources();
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        LanguageMgr mgr = getInstance();
        mgr.notifyMessage(MSG_LANGUAGE_CHANGE, locale);
        mgr.notifyMessage(MSG_LANGUAGE_TIME_FORMAT_CHANGE, locale);
        return true;
    }
}
