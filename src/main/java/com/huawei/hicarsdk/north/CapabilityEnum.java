/*
 * Numbers each capability that the managers pass along with their requests. getValue gives the int
 * code, which ListenCentre also uses as its listener key, for example 102000 for CAR_SERVICE.
 */
package com.huawei.hicarsdk.north;

/**
 * 功能对外提供的能力
 *
 */

public enum CapabilityEnum
{
    CAR_ATTRIBUTES(101000),
    CAR_SERVICE(102000),
    CAR_AIR_CONDITIONING(103000),
    CAR_VOLUME(1031000),
    CAR_WINDOW(1032000),
    CAR_DISPLAY(104000),
    DRIVING_MODEL(105000),
    CAR_FOCUS(106000),
    CAR_METADATA(107000),
    CAR_NOTIFICATION(108000),
    CAR_STATUS(109000),
    CAR_THEME(110000),
    CAR_HICAR_LIFECYCLE(111000);

    CapabilityEnum(int val)
    {
        this.mValue = val;
    }

    private int mValue;

    public int getValue()
    {
        return mValue;
    }
}
