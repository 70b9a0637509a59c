/*
 * Holds a volume reply. The error constructor carries only a code and description and leaves the
 * volume fields at their defaults. The value constructor always marks the reply successful, with
 * code 0 and an empty description.
 */
package com.huawei.hicarsdk.north.control.volume;

import com.huawei.hicarsdk.north.response.Response;

/**
 * Car volume information
 * {@link CarVolumeMgr}
 */
public class CarVolumeInfo extends Response {

    /**
     * Current volume
     */
    private int mCurrentVolume;

    /**
     * Is the volume muted?
     */
    private boolean mIsSilentState = false;

    /**
     * Is the volume adjustable
     */
    private boolean mIsSupportAdjust = false;

    /**
     * Maximum volume
     */
    private int mMaxVolume;

    /**
     * Minimum volume
     */
    private int mMinVolume;

    /**
     * Used for failures; the getters then return 0 for the volumes and false for the flags.
     */
    public CarVolumeInfo(int errCode, String errDesc) {
        super(errCode, errDesc);
    }

    /**
     * No range check is made: current, max and min are stored as given, so -1 values for keys
     * missing from a volume reply pass straight through.
     */
    public CarVolumeInfo(int currentVolume, boolean isSilentState, boolean isSupportAdjust,
                         int maxVolume, int minVolume) {
        //Indicates that the response is successful
        super(0, "");

        mCurrentVolume = currentVolume;
        mIsSilentState = isSilentState;
        mIsSupportAdjust = isSupportAdjust;
        mMaxVolume = maxVolume;
        mMinVolume = minVolume;
    }

    public int getCurrentVolume() {
        return mCurrentVolume;
    }

    public boolean isSilentState() {
        return mIsSilentState;
    }

    public boolean isSupportAdjust() {
        return mIsSupportAdjust;
    }

    public int getMaxVolume() {
        return mMaxVolume;
    }

    public int getMinVolume() {
        return mMinVolume;
    }
}
