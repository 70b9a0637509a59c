package com.bririrex.app.sdk.bz.usermgr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.standin.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Signing in through AccountService against the cloud stand-in stores the user locally. The app's
 * own VApplication starts first, as firstInit expects.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceCloudTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(0);
        cloud.addUser("alice", "secret1");
        ServerApiPre.setBaseUrl(cloud.baseUrl());
        AppLib lib = AppLib.getInstance();
        lib.appContext = RuntimeEnvironment.getApplication();
        lib.globalHandler = new Handler(Looper.getMainLooper());
        lib.firstInit();
    }

    @After
    public void tearDown() {
        cloud.stop();
        AppLib.getInstance().destroy();
        ServerApiPre.setBaseUrl(System.getProperty(ServerApiPre.PROP_CLOUD_URL, ServerApiPre.DFT_CLOUD_URL));
    }

    private static User user(String name, String pwd) {
        User u = new User();
        u.loginName = name;
        u.plainPassword = pwd;
        return u;
    }

    /**
     * One method: a stored user is logged on again in the background by the next firstInit, so a
     * second test in this JVM would race with it.
     */
    @Test
    public void wrongPasswordGivesTheCloudsErrorAndLogonStoresUser() {
        AccountService userMgr = AppLib.getInstance().userMgr;
        assertEquals(CloudStandIn.ERR_LOGIN, userMgr.logonServer(user("alice", "nope")));
        assertNotEquals(true, userMgr.isLogon());

        assertEquals(0, userMgr.logonServer(user("alice", "secret1")));

        assertTrue(userMgr.isLogon());
        assertTrue(userMgr.cookie.startsWith("JSESSIONID="));
        User stored = userMgr.userDao.queryByLoginName("alice");
        assertNotNull(stored);
        assertEquals(1, userMgr.getUser().serverUserId);
    }
}
