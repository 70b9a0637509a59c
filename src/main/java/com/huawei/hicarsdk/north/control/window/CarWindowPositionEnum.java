package com.huawei.hicarsdk.north.control.window;

/**
 * Constants of car window
 */
public enum CarWindowPositionEnum {

    /**
     * Right back window
     */
    RIGHT_BACK_WINDOW(4),

    /**
     * Left back window
     */
    LEFT_BACK_WINDOW(3),

    /**
     * Right front window
     */
    RIGHT_FRONT_WINDOW(2),

    /**
     * Left front window
     */
    LEFT_FRONT_WINDOW(1),

    /**
     * Sky window
     */
    SKY_WINDOW(0),

    /**
     * Not know window
     */
    NOT_KNOW_WINDOW(-1);

    /**
     * These numbers are the position values exchanged in bundles. operateWindow sends them, and
     * getEnum decodes them.
     */
    private int mValue;

    CarWindowPositionEnum(int value) {
        this.mValue = value;
    }

    /**
     * Get window position value
     *
     * @return the window position value
     */
    public int getValue() {
        return this.mValue;
    }

    /**
     * Get window position CarWindowPositionEnum
     *
     * @param value the window position value number
     * @return CarWindowPositionEnum
     */
    public static CarWindowPositionEnum getEnum(int value) {
        // Any value not matched here, including the -1 used for a missing key, returns
        // NOT_KNOW_WINDOW. The result is never null.
        for (CarWindowPositionEnum windowEnum : CarWindowPositionEnum.values()) {
            if (value == windowEnum.getValue()) {
                return windowEnum;
            }
        }
        return CarWindowPositionEnum.NOT_KNOW_WINDOW;
    }
}
