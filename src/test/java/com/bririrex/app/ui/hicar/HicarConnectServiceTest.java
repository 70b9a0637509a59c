/*
 * Tests HicarConnectService as the car host reaches it. setUp creates the service, registers its
 * onBind binder for its component with Robolectric, and has the host bind it, idling the main
 * looper until the binding is reported. One test checks that calls from the app's own uid, and
 * from a uid named as the HiCar package but signed differently, change nothing. The other test
 * calls hiCarStarted and hiCarStopped directly to check what they set up. The static
 * isHicarConnectService flag outlives each test, so setUp resets it.
 */
package com.bririrex.app.ui.hicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Bundle;
import android.os.Looper;

import com.bririrex.app.sdk.bz.hicar.HicarBgService;
import com.bririrex.app.sdk.bz.hicar.HicarWifiHandler;
import com.bririrex.standin.hicar.HiCarHostStandIn;
import com.huawei.hicarsdk.constant.ConstantEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/** The HiCar lifecycle service as the car host binds it. */
@RunWith(RobolectricTestRunner.class)
public class HicarConnectServiceTest {
    private Application app;
    private HicarConnectService service;
    private HiCarHostStandIn host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Only create runs; the binder registered below comes from this instance's onBind, so the
        // host and the test use the same service object.
        service = Robolectric.buildService(HicarConnectService.class).create().get();
        ComponentName cn = new ComponentName(app, HicarConnectService.class);
        Intent bind = new Intent().setComponent(cn);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, cn, service.onBind(bind));
        host = new HiCarHostStandIn(app);
        host.setRunning(true);
        assertTrue(host.bindAppService(cn));
        // Binding completes through the main looper, so it is idled before isAppServiceBound is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isAppServiceBound());
        HicarConnectService.isHicarConnectService = false;
    }

    @Test
    public void callerThatIsNotTheHostIsRefused() throws Exception {
        // The app's own uid: not the host package.
        assertFalse(host.keepConnect());
        host.sendStarted();
        assertFalse(HicarConnectService.isHicarConnectService);

        // A uid named as the host package, but signed with another certificate than HiCar's.
        int hostUid = 10321;
        PackageInfo info = new PackageInfo();
        info.packageName = ConstantEx.HICAR_PACKAGE_NAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = ConstantEx.HICAR_PACKAGE_NAME;
        info.applicationInfo.uid = hostUid;
        info.signingInfo = new SigningInfo();
        // Gives the package a certificate other than HiCar's, so the check sees the right package
        // name with the wrong signer.
        shadowOf(info.signingInfo).setSignatures(new Signature[] {new Signature("3082010a0282010100c3a1b2")});
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setNameForUid(hostUid, ConstantEx.HICAR_PACKAGE_NAME);
        // Makes binder calls appear to come from hostUid; the reset in finally keeps this uid from
        // leaking into other tests.
        ShadowBinder.setCallingUid(hostUid);
        try {
            assertFalse(host.keepConnect());
            host.sendStarted();
            host.sendMedia(ConstantEx.HICAR_MEDIA_ACTION_CALL_MEDIA_START, "r1");
            assertFalse(HicarConnectService.isHicarConnectService);
            // An empty event list shows that the media call was refused too, not only the start.
            assertTrue(host.getEvents().isEmpty());
        } finally {
            ShadowBinder.reset();
        }
    }

    /**
     * What the started action runs once the caller check has passed. (The check itself passes only
     * for HiCar's own signing certificate, which no test here can declare.)
     */
    @Test
    public void startedSetsUpTheCarSideAndRestartsTheBackgroundService() {
        // Cleared first, so the next started service read below can only come from hiCarStarted.
        shadowOf(app).clearStartedServices();
        service.hiCarStarted(new Bundle());
        assertTrue(HicarConnectService.isHicarConnectService);
        assertSame(app, HicarWifiHandler.getInstance().mContext);
        // hiCarStarted must register the card manager as the first state listener of the Wi-Fi
        // manager.
        assertSame(HicarCardMgr.getInstance(), com.bririrex.app.sdk.bz.hicar.HicarWifiMgr.getInstance().fistHicarStateListener);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HicarBgService.class.getName(), started.getComponent().getClassName());

        service.hiCarStopped(new Bundle());
        assertFalse(HicarConnectService.isHicarConnectService);
    }
}
