package com.huawei.hicarsdk.north.focus;

/**
 * Focus type status enum.
 */
public enum FocusStatusEnum {
    /**
     * call state idle, no call.
     */
    CALL_STATE_IDLE(0),
    /**
     * call state ringing.
     */
    CALL_STATE_RINGING(1);


    private int mValue;

    FocusStatusEnum(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * get focus type enum.
     *
     * @param type int
     * @return focus status enum
     */
    public static FocusStatusEnum getEnum(int type) {
        for (FocusStatusEnum eachStatus : FocusStatusEnum.values()) {

            if (type == eachStatus.getValue()) {
                return eachStatus;
            }
        }
        return CALL_STATE_IDLE;
    }
}
