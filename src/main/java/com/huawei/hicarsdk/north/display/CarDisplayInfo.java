package com.huawei.hicarsdk.north.display;

import com.huawei.hicarsdk.north.response.Response;

/**
 * Car display info JAVA class
 */
public class CarDisplayInfo extends Response {
    /**
     * Width, height and dpi stay 0 in an error response. When a success response lacks a key,
     * CarDisplayMgr passes -1 instead.
     */
    private int mWidthPixels;

    private int mHeightPixels;

    private int mDpi;

    /**
     * LEFT is used both by the error constructor and when a null dockPosition is passed. A missing
     * dock position therefore cannot be told apart from an explicit LEFT.
     */
    private DockPosition mDockPosition = DockPosition.LEFT;

    /**
     * Construct a method
     *
     * @param widthPixels  widthPixels
     * @param heightPixels heightPixels
     * @param dpi          dpi
     * @param dockPosition dockPosition
     */
    public CarDisplayInfo(int widthPixels, int heightPixels, int dpi, CarDisplayInfo.DockPosition dockPosition) {
        super(0, "");
        this.mWidthPixels = widthPixels;
        this.mHeightPixels = heightPixels;
        this.mDpi = dpi;
        // Null keeps the LEFT default, so getDockPosition never returns null.
        if (null != dockPosition) {
            this.mDockPosition = dockPosition;
        }
    }

    /**
     * Construct a method
     *
     * @param responseCode response code
     * @param responseMsg  response message
     */
    public CarDisplayInfo(int responseCode, String responseMsg) {
        // Error result: only the code and message are meaningful. Sizes and dpi stay 0, and the
        // dock position stays LEFT.
        super(responseCode, responseMsg);
    }

    /**
     * Obtains window Width Pixels
     *
     * @return current window Width Pixels
     */
    public int getWidthPixels() {
        return this.mWidthPixels;
    }

    /**
     * Obtains window Height Pixels
     *
     * @return current window Height Pixels
     */
    public int getHeightPixels() {
        return this.mHeightPixels;
    }

    /**
     * Obtain dpi
     *
     * @return dpi
     */
    public int getDpi() {
        return this.mDpi;
    }

    /**
     * Obtain Dock Position
     *
     * @return current DockPosition
     */
    public CarDisplayInfo.DockPosition getDockPosition() {
        return this.mDockPosition;
    }

    /**
     * Dock Position enum
     */
    public enum DockPosition {
        /**
         * Left display
         */
        LEFT(0),

        /**
         * Bottom displays
         */
        BOTTOM(1);

        private int mValue;

        DockPosition(int value) {
            this.mValue = value;
        }

        /**
         * Get value
         *
         * @return value of the dock position
         */
        public int getValue() {
            return this.mValue;
        }

        /**
         * Get CarDisplayInfo.DockPosition
         *
         * @param value value of the dock position number
         * @return CarDisplayInfo.DockPosition
         */
        public static CarDisplayInfo.DockPosition getEnum(int value) {
            // Values without a match, such as -1 from a missing key, fall back to LEFT rather than
            // null.
            for (CarDisplayInfo.DockPosition displayEnum : CarDisplayInfo.DockPosition.values()) {
                if (displayEnum.getValue() == value) {
                    return displayEnum;
                }
            }
            return CarDisplayInfo.DockPosition.LEFT;
        }

    }
}
