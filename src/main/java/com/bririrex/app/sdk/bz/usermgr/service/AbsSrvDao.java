package com.bririrex.app.sdk.bz.usermgr.service;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Base of the cloud data access objects: the shared JSON mapper and the session cookie of the
 * signed-in user, which every request of a signed-in user carries.
 */
public abstract class AbsSrvDao {
    protected ObjectMapper mapper = JsonUtils.getObjectMapper();

    /** The session cookie ("JSESSIONID=..."), empty when nobody is signed in. */
    protected String getCookie() {
        AccountService userMgr = AppLib.getInstance().userMgr;
        return userMgr == null || userMgr.cookie == null ? "" : userMgr.cookie;
    }
}
