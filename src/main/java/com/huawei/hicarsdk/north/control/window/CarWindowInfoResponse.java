package com.huawei.hicarsdk.north.control.window;

import com.huawei.hicarsdk.north.response.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Car window info response JAVA class
 */
public class CarWindowInfoResponse extends Response {
    private static final int DEFAULT_WINDOW_SIZE = 4;

    private List<CarWindowInfo> mWindowList = new ArrayList<CarWindowInfo>(DEFAULT_WINDOW_SIZE);

    /**
     * Construct a method
     *
     * @param responseCode response code
     * @param responseMsg  response message
     */
    public CarWindowInfoResponse(int responseCode, String responseMsg) {
        super(responseCode, responseMsg);
    }

    /**
     * A null or empty list leaves this response unchanged. The window list is therefore never
     * null, and it stays empty on error responses or when no windows are reported.
     */
    protected void addWindowInfos(List<CarWindowInfo> windowList) {
        if (null != windowList && 0 != windowList.size()) {
            this.mWindowList.addAll(windowList);
        }
    }

    /**
     * Car Window Info List
     *
     * @return window list
     */
    public List<CarWindowInfo> getWindowList() {
        // Returns the internal list itself, not a copy, so changes made by the caller show up in
        // this response.
        return this.mWindowList;
    }
}
