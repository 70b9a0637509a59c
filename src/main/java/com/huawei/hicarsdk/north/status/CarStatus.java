/*
 * An unchanging snapshot of oil, battery and tp status plus car type, together with the inherited
 * result code. The four-enum constructor is for a successful reading and sets SUCCESS. The
 * code-and-description constructor is for a failure and keeps every status at its initial value.
 * Neither constructor leaves a field null, so the getters never return null.
 */
package com.huawei.hicarsdk.north.status;

import com.huawei.hicarsdk.north.response.ErrorCode;
import com.huawei.hicarsdk.north.response.Response;

public class CarStatus extends Response
{
    private StatusEnum mOilStatus;

    private StatusEnum mBatteryStatus;

    private StatusEnum mTpStatus;

    private CarTypeEnum mCarType;

    public CarStatus(StatusEnum oilStatus, StatusEnum batteryStatus, StatusEnum tpStatus, CarTypeEnum carType)
    {
        super(ErrorCode.SUCCESS, "");
        // Defaults are set first and each non-null argument then replaces its default, so passing
        // null for carType gives UNKNOWN rather than null.
        mOilStatus = StatusEnum.INIT_STATUS;
        mBatteryStatus = StatusEnum.INIT_STATUS;
        mTpStatus = StatusEnum.INIT_STATUS;
        mCarType = CarTypeEnum.UNKNOWN;
        if (oilStatus != null)
        {
            mOilStatus = oilStatus;
        }
        if (batteryStatus != null)
        {
            mBatteryStatus = batteryStatus;
        }
        if (tpStatus != null)
        {
            mTpStatus = tpStatus;
        }
        if (carType != null)
        {
            mCarType = carType;
        }
    }

    public CarStatus(int errorCode, String errorDesc)
    {
        super(errorCode, errorDesc);
        mOilStatus = StatusEnum.INIT_STATUS;
        mBatteryStatus = StatusEnum.INIT_STATUS;
        mTpStatus = StatusEnum.INIT_STATUS;
        mCarType = CarTypeEnum.UNKNOWN;
    }

    public StatusEnum getOilStatus()
    {
        return mOilStatus;
    }

    public StatusEnum getBatteryStatus()
    {
        return mBatteryStatus;
    }

    public StatusEnum getTpStatus()
    {
        return mTpStatus;
    }

    public CarTypeEnum getCarType()
    {
        return mCarType;
    }

    /**
     * car status enum
     */
    public enum StatusEnum
    {

        INIT_STATUS(0),

        NORMAL_STATUS(1),

        LOW_STATUS(2);

        /**
         * The integer value that getEnum compares incoming numbers against.
         */
        private int mValue;

        StatusEnum(int val)
        {
            this.mValue = val;
        }

        public int getValue()
        {
            return this.mValue;
        }

        /**
         * get enum
         *
         * @param value status value
         * @return status
         */
        public static StatusEnum getEnum(int value)
        {
            // Unmatched values fall back to INIT_STATUS; CarStatusMgr passes -1 for a missing key,
            // which matches none of 0, 1 and 2 and so yields INIT_STATUS.
            for (StatusEnum status : StatusEnum.values())
            {
                if (value == status.getValue())
                {
                    return status;
                }
            }
            return StatusEnum.INIT_STATUS;
        }
    }

    /**
     * car type
     */
    public enum CarTypeEnum
    {
        UNKNOWN(0),

        OIL_CAR(1),

        ELECTRIC_CAR(2),

        HYBRID_CAR(3);

        private int mValue;

        CarTypeEnum(int val)
        {
            this.mValue = val;
        }

        public int getValue()
        {
            return this.mValue;
        }

        /**
         * get enum
         *
         * @param value car type value
         * @return car type
         */
        public static CarTypeEnum getEnum(int value)
        {
            // Works like StatusEnum.getEnum: a missing key's -1, or any value outside 0 to 3,
            // becomes UNKNOWN.
            for (CarTypeEnum carType : CarTypeEnum.values())
            {
                if (value == carType.getValue())
                {
                    return carType;
                }
            }
            return CarTypeEnum.UNKNOWN;
        }
    }
}
