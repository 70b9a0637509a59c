/*
 * Holds the result of a car attribute query: either an error code and description passed to
 * Response, or vendor, model, cockpit position and an optional nickname with code 0.
 * CockpitPosition maps the int code from the reply to an enum and falls back to left-hand drive
 * for any unknown value.
 */
package com.huawei.hicarsdk.north.attributes;

import com.huawei.hicarsdk.north.response.Response;

public class CarAttributes extends Response
{
    /**
     * 座舱位置默认为左舵
     */
    private CockpitPosition mCockpitPosition = CockpitPosition.LEFT_RUDDER;
    /**
     * 汽车厂商
     */
    private String mVendor;
    /**
     * 车型
     */
    private String mModel;
    /**
     * 车昵称
     */
    private String mNickName;

    /**
     * Error form. Vendor, model and nickname stay null and the position stays LEFT_RUDDER.
     */
    public CarAttributes(int error, String des)
    {
        super(error, des);
    }

    public CarAttributes(String vendor, String model, CockpitPosition position)
    {
        super(0, "");
        this.mVendor = vendor;
        this.mModel = model;
        // A null position keeps the LEFT_RUDDER default.
        if (position != null)
        {
            this.mCockpitPosition = position;
        }
    }

    public void setNickName(String nickName)
    {
        this.mNickName = nickName;
    }

    public CockpitPosition getCockpitPosition()
    {
        return mCockpitPosition;
    }

    public String getVendor()
    {
        return mVendor;
    }

    public String getModel()
    {
        return mModel;
    }

    public String getNickName()
    {
        return mNickName;
    }


    public enum CockpitPosition
    {
        LEFT_RUDDER(0), //左舵
        RIGHT_RUDDER(1);

        CockpitPosition(int val)
        {
            this.mValue = val;
        }

        private int mValue;

        public int getValue()
        {
            return mValue;
        }

        /**
         * Linear search over both values. For example, 1 gives RIGHT_RUDDER, while -1 (the default
         * CarAttributesMgr passes) or 5 gives LEFT_RUDDER.
         */
        public static CockpitPosition getEnum(int val)
        {
            for (CockpitPosition cockpitPosition : CockpitPosition.values())
            {
                if (cockpitPosition.getValue() == val)
                {
                    return cockpitPosition;
                }
            }
            return LEFT_RUDDER;
        }
    }

}
