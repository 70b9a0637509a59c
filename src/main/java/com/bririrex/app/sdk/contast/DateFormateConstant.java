package com.bririrex.app.sdk.contast;

import com.bririrex.app.sdk.GlobalConfig;

import java.util.Locale;

/**
 * Date patterns by app language.
 */
public class DateFormateConstant {

    /** yyyy/MM/dd for Chinese, MM/dd/yyyy for US English, dd.MM.yyyy for Russian, else dd/MM/yyyy. */
    public static String getDate() {
        Locale locale = GlobalConfig.curLocale != null ? GlobalConfig.curLocale : Locale.getDefault();
        String lan = locale.getLanguage();
        if ("zh".equals(lan)) {
            return "yyyy/MM/dd";
        }
        if ("en".equals(lan) && "US".equals(locale.getCountry())) {
            return "MM/dd/yyyy";
        }
        if ("ru".equals(lan)) {
            return "dd.MM.yyyy";
        }
        return "dd/MM/yyyy";
    }
}
