package com.huawei.hicarsdk.north.control.window;

import com.huawei.hicarsdk.north.response.Response;

/**
 * Car window information
 */
public class CarWindowInfo extends Response {

    /**
     * The error constructor leaves these defaults in place: position unknown, both support flags
     * false and opening degree 0.
     */
    private CarWindowPositionEnum mWindowPosition = CarWindowPositionEnum.NOT_KNOW_WINDOW;

    private boolean mIsSupportControl = false;

    private boolean mIsSupportPercentageOpening = false;

    private int mCurrentOpeningDegree = 0;

    public CarWindowInfo(int errorCode, String errorDes) {
        super(errorCode, errorDes);
    }

    /**
     * Builds a successful entry: code 0 with an empty message. Failures use the (errorCode,
     * errorDes) constructor instead.
     */
    public CarWindowInfo(CarWindowPositionEnum windowPosition, boolean isSupportControl,
        boolean isSupportPercentageOpening, int currentOpeningDegree) {
        super(0, "");
        this.mWindowPosition = windowPosition;
        this.mIsSupportControl = isSupportControl;
        this.mIsSupportPercentageOpening = isSupportPercentageOpening;
        // The degree is stored as given, with no range check. When the source bundle lacks it,
        // CarWindowMgr passes -1.
        this.mCurrentOpeningDegree = currentOpeningDegree;
    }

    /**
     * Obtains car window position
     *
     * @return Car Window Position
     */
    public CarWindowPositionEnum getWindowPosition() {
        return mWindowPosition;
    }

    /**
     * Whether can control the window
     *
     * @return is control
     */
    public boolean isSupportControl() {
        return mIsSupportControl;
    }

    /**
     * Whether Support Percentage Opening
     *
     * @return is percentage opening
     */
    public boolean isSupportPercentageOpening() {
        return mIsSupportPercentageOpening;
    }

    /**
     * Obtains current opening degree
     *
     * @return current opening degree
     */
    public int getCurrentOpeningDegree() {
        return mCurrentOpeningDegree;
    }
}
