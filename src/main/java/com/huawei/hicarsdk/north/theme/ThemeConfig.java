package com.huawei.hicarsdk.north.theme;

/**
 * theme config.
 */
public enum ThemeConfig {
    /**
     * light theme.
     */
    WHITE(0),
    /**
     * dark theme.
     */
    DARK(1);

    private int mValue;

    ThemeConfig(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * add a code for default dark value.
     *
     * @param value int
     * @return ThemeConfig
     */
    public static ThemeConfig getEnum(int value) {
        // Any code other than 0 or 1, including -1 for a missing value, maps to DARK and never to
        // null.
        for (ThemeConfig config : values()) {
            if (value == config.getValue()) {
                return config;
            }
        }
        return DARK;
    }
}
