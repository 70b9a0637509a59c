/*
 * Tests AbsService's observer registry through a subclass whose three lifecycle hooks do nothing.
 * Observers are registered per message id, with an optional priority, and notifyMessage calls them
 * from the highest priority down. It stops after the first observer that returns true. The second
 * test shows that the two-argument notifyMessage posts the call to the main looper, while passing
 * false runs it at once on the caller's thread.
 */
package com.bririrex.app.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbsServiceTest {

    /**
     * The lifecycle hooks are left empty, so only the registry and dispatch code of AbsService
     * runs.
     */
    private static class Service extends AbsService {
        Service() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void preInit() {
        }

        @Override
        public void init() {
        }

        @Override
        public void initData() {
        }
    }

    /** Records "name:id:data" and answers with stop. */
    private static IMsgObserver observer(final String name, final boolean stop, final List<String> log) {
        return new IMsgObserver() {
            @Override
            public boolean msgArrival(int what, Object obj) {
                log.add(name + ":" + what + ":" + obj);
                // Returning true consumes the message, so observers ranked lower are not called.
                return stop;
            }
        };
    }

    @Test
    public void messagesGoByIdFromHighestPriorityUntilOneConsumes() {
        Service service = new Service();
        List<String> log = new ArrayList<String>();
        IMsgObserver low = observer("low", false, log);
        IMsgObserver ui = observer("ui", false, log);
        IMsgObserver svc = observer("svc", false, log);
        service.register(1, low);
        // With -5, low falls below ui, which gets the default priority, so the order is svc
        // (1000), ui, low.
        service.register(1, -5, low);          // a second register only moves it down
        service.register(1, ui);
        service.register(1, 1000, svc);
        service.register(2, ui);

        service.notifyMessage(1, "a");
        assertEquals("[svc:1:a, ui:1:a, low:1:a]", log.toString());

        log.clear();
        // At 500 it ranks below svc and above ui. It returns true, so ui and low never see "b".
        service.register(1, 500, observer("stop", true, log));
        service.notifyMessage(1, "b");
        assertEquals("[svc:1:b, stop:1:b]", log.toString());

        log.clear();
        service.unRegister(1, svc);
        service.unRegister(ui);                // leaves id 1 and id 2
        // ui was the only observer on id 2, and id 3 never had one, so neither message reaches
        // anyone.
        service.notifyMessage(2, "c");
        service.notifyMessage(3, "d");
        assertEquals("[]", log.toString());
    }

    @Test
    public void aMessageFromAWorkerIsDeliveredOnTheMainThread() throws Exception {
        final Service service = new Service();
        final List<Thread> threads = new ArrayList<Thread>();
        service.register(7, new IMsgObserver() {
            @Override
            public boolean msgArrival(int what, Object obj) {
                threads.add(Thread.currentThread());
                return false;
            }
        });
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                service.notifyMessage(7, null);
                service.notifyMessage(7, null, false);   // on the caller's thread
            }
        });
        worker.start();
        worker.join();
        // The posted call has not run yet, so the single entry comes from the inline call made
        // second.
        assertEquals(1, threads.size());
        assertSame(worker, threads.get(0));

        // Running the paused main looper delivers the message posted by the first call.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, threads.size());
        assertTrue(threads.get(1) == Looper.getMainLooper().getThread());
    }
}
