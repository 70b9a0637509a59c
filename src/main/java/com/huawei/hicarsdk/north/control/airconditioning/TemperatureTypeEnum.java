/*
 * Maps the integer temperature type codes 1 and 0 to Fahrenheit and Celsius, and back.
 */
package com.huawei.hicarsdk.north.control.airconditioning;

/**
 * Temperature type
 */
public enum TemperatureTypeEnum {
    /**
     * Fahrenheit degrees
     */
    F_THERMOMETER(1),

    /**
     * Centigrade
     */
    C_THERMOMETER(0);

    private int mValue;

    TemperatureTypeEnum(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Any code other than 1 or 0, such as -1 for a missing value, resolves to C_THERMOMETER rather
     * than null.
     */
    protected static TemperatureTypeEnum fromValue(int value) {
        for (TemperatureTypeEnum temperatureTypeEnum : TemperatureTypeEnum.values()) {
            if (value == temperatureTypeEnum.getValue()) {
                return temperatureTypeEnum;
            }
        }
        return C_THERMOMETER;
    }
}
