/*
 * Holds a reply's error code and description, through Response, with a list of air conditioning
 * entries; the list starts empty, so callers get an empty list, not null, when nothing was added.
 */
package com.huawei.hicarsdk.north.control.airconditioning;

import com.huawei.hicarsdk.north.response.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Car Air Conditioning Response
 */
public class AirConditioningResponse extends Response {

    private static final int DEFAULT_AIR_SIZE = 2;
    /**
     * {@link AirConditioningInfo} list
     */
    private List<AirConditioningInfo> mInfoList = new ArrayList<>(DEFAULT_AIR_SIZE);

    public AirConditioningResponse(int errCode, String errDesc) {
        super(errCode, errDesc);
    }

    /**
     * Null or empty input leaves the list unchanged; otherwise entries are appended after any
     * already held.
     */
    protected void addInfoList(List<AirConditioningInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        mInfoList.addAll(list);
    }

    public List<AirConditioningInfo> getAirConditioningInfoList() {
        return mInfoList;
    }
}
