package com.huawei.hicarsdk.north.control.airconditioning;

/**
 * <p>
 * Air conditioning information
 * </p>
 */
public class AirConditioningInfo {

    /**
     * Available air ports {@link AirConditioningPositionEnum}
     */
    private AirConditioningPositionEnum mPosition = AirConditioningPositionEnum.FRONT_AIR;

    /**
     * Temperature type{@link TemperatureTypeEnum}
     */
    private TemperatureTypeEnum mType = TemperatureTypeEnum.C_THERMOMETER;

    /**
     * Maximum adjustable temperature
     */
    private int mMaxTemperature;

    /**
     * Minimum adjustable temperature
     */
    private int mMinTemperature;

    /**
     * Indicates the current temperature, in the unit given by mType.
     */
    private float mCurrentTemperature;

    /**
     * Whether air conditioning can be controlled
     */
    private boolean mIsSupportControl = false;

    /**
     * Whether the air conditioning is working.
     */
    private boolean mIsWorking = false;

    /**
     * A null position or type keeps the defaults FRONT_AIR and C_THERMOMETER, so getPosition and
     * getType never return null. No range check is made: max may be below min, and the current
     * value is stored as given.
     */
    public AirConditioningInfo(AirConditioningPositionEnum position, TemperatureTypeEnum type,
                               int maxTemperature, int minTemperature, float currentTemperature) {

        if (position != null){
            mPosition = position;
        }

        if (type != null){
            mType = type;
        }

        mMaxTemperature = maxTemperature;
        mMinTemperature = minTemperature;
        mCurrentTemperature = currentTemperature;
    }

    /**
     * Despite its name this is a setter. The flag stays false until it is called.
     */
    public void isSupportControl(boolean isSupportControl) {
        this.mIsSupportControl = isSupportControl;
    }

    /**
     * Also a setter. The flag stays false until it is called.
     */
    public void isWorking(boolean isWorking) {
        this.mIsWorking = isWorking;
    }

    public AirConditioningPositionEnum getPosition() {
        return mPosition;
    }

    public int getMaxTemperature() {
        return mMaxTemperature;
    }

    public int getMinTemperature() {
        return mMinTemperature;
    }

    public TemperatureTypeEnum getType() {
        return mType;
    }

    public float getCurrentTemperature() {
        return mCurrentTemperature;
    }

    public boolean ismIsSupportControl() {
        return mIsSupportControl;
    }

    public boolean ismIsWorking() {
        return mIsWorking;
    }
}
