/*
 * Carries the result of a driving-model query or change event: the inherited response code and
 * message plus a driving or parking state that stays null unless set. The nested enum maps the
 * integer state code reported by the car side to a constant, falling back to UNKNOWN.
 */
package com.huawei.hicarsdk.north.drivingmodel;

import com.huawei.hicarsdk.north.response.Response;

public class DrivingModel extends Response {
    /**
     * Null until setDrivingModel is called; DrivingModelMgr sets it only when the reported error
     * code is 0.
     */
    private DrivingModelEnum mDrivingModel;

    public DrivingModel(int code, String message) {
        super(code, message);
    }

    public DrivingModelEnum getDrivingModel() {
        return mDrivingModel;
    }

    public void setDrivingModel(DrivingModelEnum drivingModel) {
        mDrivingModel = drivingModel;
    }

    /**
     * Situation of driving model.
     */
    public enum DrivingModelEnum {
        /**
         * driving situation.
         */
        DRIVING(0),
        /**
         * parking situation.
         */
        PARKING(1),
        /**
         * unknown situation.
         */
        UNKNOWN(-1);
        private int mValue;

        DrivingModelEnum(int value) {
            mValue = value;
        }

        /**
         * Scans the three constants comparing their integer values; for example 1 returns PARKING,
         * while 5 matches none and falls through to UNKNOWN.
         */
        public static DrivingModelEnum getEnum(int type) {
            for (DrivingModelEnum drivingModelEnum : DrivingModelEnum.values()) {
                if (type == drivingModelEnum.getValue()) {
                    return drivingModelEnum;
                }
            }
            return UNKNOWN;
        }

        public int getValue() {
            return mValue;
        }
    }
}
