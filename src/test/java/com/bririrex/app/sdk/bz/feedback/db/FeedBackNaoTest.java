/*
 * Runs FeedBackNao against a local cloud server. setUp starts the server and sets ServerApiPre's
 * base URL to it; tearDown stops it and restores the URL from the system property, or the default
 * when that is unset. The test submits one feedback and expects result 0 and an id above 0 written
 * back into the object. It then reads the feedback by id and through the paged list.
 */
package com.bririrex.app.sdk.bz.feedback.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.bz.feedback.model.Feedback;
import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.standin.cloud.CloudStandIn;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A feedback committed to the cloud stand-in is stored there and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeedBackNaoTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(0);
        ServerApiPre.setBaseUrl(cloud.baseUrl());
    }

    @After
    public void tearDown() {
        cloud.stop();
        // The base URL is static, so it is restored to keep later tests from using the stopped
        // server.
        ServerApiPre.setBaseUrl(System.getProperty(ServerApiPre.PROP_CLOUD_URL, ServerApiPre.DFT_CLOUD_URL));
    }

    @Test
    public void committedFeedbackIsReadBack() {
        FeedBackNao nao = new FeedBackNao();
        Feedback fb = new Feedback();
        fb.type = 2;
        fb.feedbackDes = "live view freezes";

        assertEquals(0, nao.submitFeedback(fb));
        assertTrue(fb.id > 0);

        Feedback back = nao.queryFeedBack(fb.id);
        assertEquals("live view freezes", back.feedbackDes);
        // Arguments (-1, 1, 10) as given. Exactly one row comes back because the server was
        // started fresh in setUp.
        List<Feedback> all = nao.queryAllFeedBacks(-1, 1, 10);
        assertEquals(1, all.size());
        assertEquals(fb.id, all.get(0).id);
    }
}
