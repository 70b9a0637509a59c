package com.bririrex.app.sdk.bz.devmgr.model;

import java.util.Locale;

/**
 * Settings of a camera as last read from it (or changed by the user before saving).
 * -1 in a switch means the camera does not report it.
 */
public class DeviceParamInfo {
    /** Where the camera sits: 1 forward, 2 backside. */
    public int layAside;
    public int relationShip;
    public long dataDirectVolume;
    public long dataUnDirectVolume;

    /** FM transmitter channel in MHz (87..108) and the four preset channels. */
    public float fmChannel = 87.5f;
    public float[] fmChannelArray = new float[]{87.5f, 90.0f, 98.0f, 106.5f};

    public int graphicQC;
    public int video_download_mode;
    public int tar_download_mode;
    public int video_codec;
    public int cloudAlbumMode;
    public int eventBefore;
    public int eventAfter;
    public boolean isOpenMIC;
    public int displayMode;
    /** Battery level of the camera's remote button, 0 when unknown. */
    public int btnBattery;
    /** 1 when the event recording times can be set. */
    public int ifcan_set_eventTime;

    /** Record resolution as reported ("1080P", "1440P", ...), and its height in lines. */
    public String recordResolution = "";
    public int recordQuality;

    public String parkingModeACC = "";
    public int parkingMode;
    public int parkingPower = -1;
    /** Named levels 0 high, 1 mid, 2 low, -1 none; otherwise a voltage such as 11.8. */
    public float powerGuardValue = -1;
    public int gSensor = -1;
    public int aiAlgorithmSensitivity = -1;
    public int aiAlgorithmSwitch;
    public int timelapseRecMode;

    /**
     * Takes the record resolution text of the camera ("1080P", "2560x1440", "1440p30"): keeps
     * the text and the number of lines.
     */
    public void setQueryQuality(String value) {
        recordResolution = value == null ? "" : value.trim();
        recordQuality = 0;
        String v = recordResolution.toUpperCase(Locale.US);
        int x = v.indexOf('X');
        String digits = x >= 0 ? v.substring(x + 1) : v;
        StringBuilder number = new StringBuilder();
        for (char c : digits.toCharArray()) {
            if (Character.isDigit(c)) {
                number.append(c);
            } else if (number.length() > 0) {
                break;
            }
        }
        if (number.length() > 0 && number.length() < 6) {
            recordQuality = Integer.parseInt(number.toString());
        }
    }

    @Override
    public String toString() {
        return "DeviceParamInfo [layAside=" + layAside + ", relationShip=" + relationShip + ", fmChannel=" + fmChannel
                + ", recordResolution=" + recordResolution + ", isOpenMIC=" + isOpenMIC + ", parkingMode=" + parkingMode
                + ", parkingPower=" + parkingPower + ", powerGuardValue=" + powerGuardValue + ", gSensor=" + gSensor + "]";
    }
}
