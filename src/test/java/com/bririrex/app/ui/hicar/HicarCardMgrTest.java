/*
 * Tests HicarCardMgr against a car host whose card service binder is registered with Robolectric
 * for the card service intent, so the manager's binding reaches it. One card is taken through its
 * whole life. It is created with the expected type, texts, button action and pending intent. An
 * ADAS status change then updates it under the same id. A removal while the host is not running
 * keeps it, and a removal while running destroys it. HicarAdasMgr and HicarCardMgr are singletons,
 * and their state is set directly on their fields.
 */
package com.bririrex.app.ui.hicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.bririrex.app.sdk.bz.hicar.HicarAdasMgr;
import com.bririrex.standin.hicar.HiCarHostStandIn;
import com.cam.ddpplugin.R;
import com.huawei.hicarsdk.builder.ButtonBuilder;
import com.huawei.hicarsdk.builder.CardBuilder;
import com.huawei.hicarsdk.constant.ConstantEx;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The HiCar ongoing card: created, updated and destroyed on the car host. */
@RunWith(RobolectricTestRunner.class)
public class HicarCardMgrTest {

    @Test
    public void cardCreatedUpdatedAndDestroyedOnTheHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HiCarHostStandIn host = new HiCarHostStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(HiCarHostStandIn.cardServiceIntent(),
                HiCarHostStandIn.CARD_SERVICE_COMPONENT, host.getCardServiceBinder());
        // The host reports itself running for creation; the removal steps below switch this off
        // and on again.
        host.setRunning(true);
        // The camera has ADAS (no camera is reached here: the switch query fails and reads 0).
        HicarAdasMgr.getInstance().adasFunction = 1;
        HicarCardMgr mgr = HicarCardMgr.getInstance();
        // The singleton needs a context for binding and for its strings, so the test sets it
        // directly.
        mgr.mContext = app;

        mgr.createOngoingCard();
        // Creation completes asynchronously, so the main looper is idled up to 200 times with 50
        // ms sleeps (about 10 seconds) until the host holds a card.
        for (int i = 0; i < 200 && host.getCardIds().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, host.getCardIds().size());
        // The id the host assigned is kept to check that the update and the removal act on the
        // same card.
        int id = host.getCardIds().get(0);
        Bundle card = host.getCard(id);
        assertEquals(ConstantEx.CARD_TYPE_ONGOING_OTHER, card.getInt(CardBuilder.KEY_CARD_TYPE));
        assertEquals(app.getPackageName(), card.getString(ConstantEx.PACKNAME));
        assertEquals(app.getString(R.string.app_name), card.getString(CardBuilder.KEY_TITLE));
        assertEquals(app.getString(R.string.hicar_drvering), card.getString(CardBuilder.KEY_MAIN_TEXT));
        Bundle button = card.getBundle(CardBuilder.KEY_BUTTON);
        assertEquals(app.getString(R.string.hicar_car_status_str_open), button.getString(ButtonBuilder.KEY_TEXT));
        // With no alert the button carries action 5; after the alert below it carries 1.
        assertEquals(5, button.getBundle(ButtonBuilder.KEY_ACTION).getInt(HicarCardMgr.ACTION));
        assertNotNull(card.getParcelable(CardBuilder.KEY_PENDING_INTENT));
        assertFalse(mgr.isNoHasCard());

        // An ADAS alert (a person near) redraws the same card.
        HicarAdasMgr.getInstance().adasCameraStatus = 1;
        // The update reaches the host through the main looper, so the looper is idled before the
        // card is read back.
        mgr.updateOngoingCard(true);
        shadowOf(Looper.getMainLooper()).idle();
        card = host.getCard(id);
        assertEquals(app.getString(R.string.hicar_car_status_str_pepole_near), card.getString(CardBuilder.KEY_MAIN_TEXT));
        assertEquals(1, card.getBundle(CardBuilder.KEY_BUTTON).getBundle(ButtonBuilder.KEY_ACTION).getInt(HicarCardMgr.ACTION));

        // While HiCar is not running nothing is removed and the id stays saved.
        host.setRunning(false);
        mgr.removeCards();
        assertFalse(mgr.isNoHasCard());
        assertEquals(Collections.singletonList(id), host.getCardIds());

        host.setRunning(true);
        mgr.removeCards();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.getCardIds().isEmpty());
        // The host records destroyed ids separately, so this confirms a destroy call, not just a
        // missing card.
        assertEquals(Collections.singletonList(id), host.getDestroyedCards());
        assertTrue(mgr.isNoHasCard());
    }
}
