package com.bririrex.app.sdk.framework;

/**
 * Camera makers/models and the api type each speaks (see DevApiTypeMgr: 0 VYOU JSON, 1 NPD XML).
 */
public enum ManufacturerEnum {
    VYOU_WIFI_NOR("vyou", "vyou_wifi_nor", DevApiTypeMgr.API_TYPE_VYOU),
    NPD_WIFI_NOR("npd", "npd_wifi_nor", DevApiTypeMgr.API_TYPE_NPD);

    public final String mfgr;
    public final String model;
    public final int apitType;

    ManufacturerEnum(String mfgr, String model, int apitType) {
        this.mfgr = mfgr;
        this.model = model;
        this.apitType = apitType;
    }

    /**
     * The entry whose model matches (ignoring case), else the one whose maker matches; unknown
     * cameras are VYOU_WIFI_NOR.
     */
    public static ManufacturerEnum getInfo(String mfgr, String model) {
        for (ManufacturerEnum e : values()) {
            if (e.model.equalsIgnoreCase(model)) {
                return e;
            }
        }
        for (ManufacturerEnum e : values()) {
            if (e.mfgr.equalsIgnoreCase(mfgr)) {
                return e;
            }
        }
        return VYOU_WIFI_NOR;
    }
}
