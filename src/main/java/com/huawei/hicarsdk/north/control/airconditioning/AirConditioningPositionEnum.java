package com.huawei.hicarsdk.north.control.airconditioning;

/**
 * Panel position of the air conditioning
 */
public enum AirConditioningPositionEnum {

    /**
     * Rear air conditioning panel
     */
    BACK_AIR(5),
    /**
     * Front air conditioning panel
     */
    FRONT_AIR(4),

    /**
     * Right rear air conditioning panel
     */
    RIGHT_BACK_AIR(3),

    /**
     * Left rear air conditioning panel
     */
    LEFT_BACK_AIR(2),

    /**
     * Right front air conditioning panel
     */
    RIGHT_FRONT_AIR(1),

    /**
     * Left front air conditioning panel
     */
    LEFT_FRONT_AIR(0),

    /**
     * Unknown air conditioning panel
     */
    UNKNOWN_POSITION_AIR(-1);

    /**
     * Numeric code carried in Bundles. The values 0 to 5 and -1 must stay distinct for fromValue
     * to map back.
     */
    private int mValue;

    AirConditioningPositionEnum(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Linear search over values(). Any unmatched number, including the -1 default, returns
     * UNKNOWN_POSITION_AIR, so this never returns null.
     */
    protected static AirConditioningPositionEnum fromValue(int value) {
        for (AirConditioningPositionEnum airConditioningPositionEnum : AirConditioningPositionEnum.values()) {
            if (value == airConditioningPositionEnum.getValue()) {
                return airConditioningPositionEnum;
            }
        }
        return UNKNOWN_POSITION_AIR;
    }
}
