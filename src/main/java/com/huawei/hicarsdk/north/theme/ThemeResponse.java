/*
 * Carries a theme result: either an error code with its description, or code 0 with an empty
 * description and the resolved ThemeConfig.
 */
package com.huawei.hicarsdk.north.theme;

import com.huawei.hicarsdk.north.response.Response;

/**
 * theme response.
 */
public class ThemeResponse extends Response {
    private ThemeConfig mThemeConfig;

    public ThemeResponse(int responseCode, String responseDes) {
        super(responseCode, responseDes);
    }

    public ThemeResponse(ThemeConfig themeConfig) {
        super(0, "");
        mThemeConfig = themeConfig;
    }

    public ThemeConfig getThemeConfig() {
        return mThemeConfig;
    }

}
