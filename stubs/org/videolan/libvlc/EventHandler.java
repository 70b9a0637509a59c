// Stand-in for libvlc's org.videolan.libvlc.EventHandler (VLC for Android): a process-wide hub
// that hands player events to every registered Handler as a Message whose what is the event id
// and whose data is the event's Bundle. Only getInstance/addHandler/removeHandler/callback are here.
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventHandler {
    private static final EventHandler INSTANCE = new EventHandler();

    private final CopyOnWriteArrayList<Handler> handlers = new CopyOnWriteArrayList<Handler>();

    private EventHandler() {
    }

    public static EventHandler getInstance() {
        return INSTANCE;
    }

    public void addHandler(Handler handler) {
        if (handler != null) {
            handlers.addIfAbsent(handler);
        }
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    /**
     * Posts the event to every registered handler; each handler gets its own Message and its own
     * copy of the data.
     */
    public void callback(int event, Bundle data) {
        for (Handler h : handlers) {
            Message msg = Message.obtain(h, event);
            if (data != null) {
                msg.setData(new Bundle(data));
            }
            h.sendMessage(msg);
        }
    }
}
