package com.bririrex.app.sdk.bz.usermgr.model.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Third-party accounts bound to the user on the server (read from its "bindAccount" object).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BindAccount {
    public String phoneNo;
    public String email;
    public String wechat;
    public String qq;
    public String weibo;

    @Override
    public String toString() {
        return "BindAccount [phoneNo=" + phoneNo + ", email=" + email + ", wechat=" + wechat + ", qq=" + qq
                + ", weibo=" + weibo + "]";
    }
}
