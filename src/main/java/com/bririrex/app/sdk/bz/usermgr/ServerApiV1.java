/*
 * Builds the full address of every version 1 cloud call by joining a base address, "v1/" and a
 * fixed path, and keeps each result in a public static field. The static initializer below runs
 * build once on first use of the class with ServerApiPre.SERVER_URL_PRE. Until build has run with
 * a non-null base, every field is null. The fields are not final, so a later build call with
 * another base rewrites all of them at once.
 */
package com.bririrex.app.sdk.bz.usermgr;

/**
 * Paths of the account, feedback, statistics and update API (version 1), under
 * ServerApiPre.SERVER_URL_PRE. "%s" marks the values the callers fill in with String.format.
 */
public class ServerApiV1 {
    public static String SERVER_LOGIN;
    public static String SERVER_LOGOUT;
    public static String USER_CONFIG;
    public static String USER_OPT;
    public static String USER_EAMIL_OPT;
    public static String USER_PWD_RESET_EMAIL;
    public static String USER_PWD_RESET;
    public static String USER_PWD_MODIFY;
    public static String USER_REPORT_OPT;
    public static String USER_QUERY_OPT;
    public static String USER_VCODE_QUERY;
    public static String USER_POINT_UPDATE;
    public static String USER_THIRD_ACCOUNT_BIND;
    public static String USER_THIRD_ACCOUNT_UNBIND;
    public static String TERMINAL_CLIENT_OPT;
    public static String TERMINAL_DEVICE_OPT;
    public static String TERMINAL_DEVICE_STATUS;
    public static String SERVER_QUERRY_ALARM_INFO;
    public static String DEV_STATUS_PUSH_SWITCH_QUERY;
    public static String DEV_STATUS_PUSH_SWITCH_SAVE;
    public static String QUERY_GOLD_COUPON_NUM;
    public static String EXPENSE_GOLD;
    public static String SERVER_COMMIT_FEEDBACK;
    public static String SERVER_COMMIT_FEEDBACK_MSG;
    public static String SERVER_QUERRY_FEEDBACK_SETSTATU;
    public static String SERVER_QUERRY_FEEDBACK_DETAIL;
    public static String SERVER_QUERRY_FEEDBACKS;
    public static String SERVER_QUERRY_FEEDBACK_ALLMSG;
    public static String SERVER_QUERRY_FEEDBACK_REPLYS;
    public static String SERVER_UPDATE_STATISTIC;
    public static String UPDATE_INFO_QUERY;

    static {
        // Reading ServerApiPre first builds these paths from the configured base.
        build(ServerApiPre.SERVER_URL_PRE);
    }

    /**
     * Fills every field from pre. A null pre leaves the fields as they were, which on first load
     * means all null. The base must end with "/" because "v1/" is joined to it directly: pre "X/"
     * gives SERVER_LOGIN "X/v1/login", while pre "X" would give "Xv1/login".
     */
    static void build(String pre) {
        if (pre == null) {
            return;
        }
        // All paths below share this prefix, so a change of API version is made here once.
        String v1 = pre + "v1/";
        SERVER_LOGIN = v1 + "login";
        SERVER_LOGOUT = v1 + "logout";
        // A path with "%s" is a format pattern, not an address. For example,
        // String.format(USER_QUERY_OPT, 42) gives pre + "v1/user/42", and an unfilled pattern sent
        // as it is would keep the literal "%s".
        USER_CONFIG = v1 + "user/config/%s";
        USER_OPT = v1 + "user";
        USER_EAMIL_OPT = v1 + "user/email";
        USER_PWD_RESET_EMAIL = v1 + "user/pwd/reset/email";
        USER_PWD_RESET = v1 + "user/pwd/reset";
        USER_PWD_MODIFY = v1 + "user/pwd/modify";
        USER_REPORT_OPT = v1 + "user/report/%s";
        USER_QUERY_OPT = v1 + "user/%s";
        USER_VCODE_QUERY = v1 + "user/vcode/%s";
        USER_POINT_UPDATE = v1 + "user/points";
        USER_THIRD_ACCOUNT_BIND = v1 + "user/third/bind/%s";
        USER_THIRD_ACCOUNT_UNBIND = v1 + "user/third/unbind/%s";
        TERMINAL_CLIENT_OPT = v1 + "terminal/client/%s";
        TERMINAL_DEVICE_OPT = v1 + "terminal/device/%s";
        TERMINAL_DEVICE_STATUS = v1 + "terminal/device/status/%s";
        // This is the only pattern with two placeholders; the values are filled in the order they
        // are passed to String.format.
        SERVER_QUERRY_ALARM_INFO = v1 + "device/alarm/%s/%s";
        DEV_STATUS_PUSH_SWITCH_QUERY = v1 + "device/push/switch";
        DEV_STATUS_PUSH_SWITCH_SAVE = v1 + "device/push/switch/save";
        QUERY_GOLD_COUPON_NUM = v1 + "gold/coupon/%s";
        EXPENSE_GOLD = v1 + "gold/expense/%s";
        SERVER_COMMIT_FEEDBACK = v1 + "feedback";
        SERVER_COMMIT_FEEDBACK_MSG = v1 + "feedback/msg";
        SERVER_QUERRY_FEEDBACK_SETSTATU = v1 + "feedback/msg/status";
        SERVER_QUERRY_FEEDBACK_DETAIL = v1 + "feedback/%s";
        SERVER_QUERRY_FEEDBACKS = v1 + "feedback/list";
        SERVER_QUERRY_FEEDBACK_ALLMSG = v1 + "feedback/%s/msgs";
        SERVER_QUERRY_FEEDBACK_REPLYS = v1 + "feedback/replys";
        SERVER_UPDATE_STATISTIC = v1 + "statistic/function";
        UPDATE_INFO_QUERY = v1 + "update/info";
    }
}
