package com.bririrex.app.sdk.bz.usermgr.service;

import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

/**
 * Reads the cloud's error answers: {"error_code": n, "error_info": "..."}.
 */
public class ServerUtils {
    private static final String TAG = "ServerUtils";
    /** The answer could not be read as an error answer. */
    public static final int ERR_UNKNOWN = 7 << 20;

    public static int handleErrRsp(String body) {
        return handleErrRsp(body, false);
    }

    /**
     * The error code of the answer (ERR_UNKNOWN when it has none).
     *
     * @param isLogon the answer is to a sign-in; its errors are logged as such
     */
    public static int handleErrRsp(String body, boolean isLogon) {
        int code = ERR_UNKNOWN;
        String info = null;
        if (!StringUtils.isEmpty(body)) {
            try {
                JSONObject json = new JSONObject(body);
                if (!json.isNull("error_code")) {
                    code = json.getInt("error_code");
                }
                info = json.optString("error_info", null);
            } catch (Exception e) {
                VLog.v(TAG, "not an error answer: " + body);
            }
        }
        VLog.e(TAG, (isLogon ? "logon " : "") + "server error " + code + ": " + info);
        return code;
    }
}
