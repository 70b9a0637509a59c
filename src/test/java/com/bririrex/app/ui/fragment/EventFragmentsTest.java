package com.bririrex.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.fragment.listener.OnMenuClickListener;
import com.bririrex.app.ui.handlerview.AlbumListDisplay;
import com.bririrex.app.ui.hicar.activity.CamRig;
import com.cam.ddpplugin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The event tabs of a logged-on camera: SnapshotEventFragment lists the camera's normal files and
 * UrgentEventFragment its urgent (event) files, from the list the camera gave at log-on.
 */
@RunWith(RobolectricTestRunner.class)
public class EventFragmentsTest {
    private CamRig rig;

    /** A screen that hosts an event tab, as the tabs require of their host. */
    public static class Host extends AbsActionbarActivity implements OnMenuClickListener {
        boolean selectMode;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(android.R.id.custom);
            setContentView(root);
        }

        @Override
        protected boolean needReconnectApNetwork() {
            return false;
        }

        @Override
        public void onMenuClickCallback(boolean isSelectMode, boolean isSelectAll) {
            selectMode = isSelectMode;
        }

        @Override
        public void onItemClickCallback(int selectNum, int imageSelectNum, int videoSelectNum) {
        }
    }

    @Before
    public void setUp() throws Exception {
        rig = CamRig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    private static void put(File dir, String name) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(new byte[1024]);
        out.close();
    }

    /** Names of the files the view's grid shows. */
    private static List<String> names(AlbumListDisplay view) {
        List<String> rst = new ArrayList<String>();
        Adapter grid = ((AdapterView<?>) view.findViewById(R.id.gridview)).getAdapter();
        for (int i = 0; i < grid.getCount(); i++) {
            if (grid.getItem(i) instanceof VBaseFile) {
                rst.add(((VBaseFile) grid.getItem(i)).name);
            }
        }
        return rst;
    }

    private AlbumListDisplay show(LiveTabFragment tab, Device dev, boolean urgent) {
        Bundle args = new Bundle();
        args.putInt("file_list_key", VAlbum.getIdByDevice(dev));
        args.putBoolean("is_from_live", true);
        args.putBoolean(urgent ? "is_urgent_event" : "is_snapshot_event", true);
        args.putString("extra_uuid", dev.devUuid);
        args.putString("extra_bssid", dev.bssid);
        tab.setArguments(args);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, tab).commitNow();
        return (AlbumListDisplay) tab.getView();
    }

    @Test
    public void eventTabsListTheCameraFiles() throws Exception {
        File sd = rig.camera.getFolder();
        put(sd, "IMG_20240101120000.jpg");
        put(sd, "V_20240101120100.mp4");
        put(sd, "U_20240101120200.mp4");
        put(sd, "G_20240101120300.jpg");
        Device dev = rig.logOn();

        final AlbumListDisplay snapshots = show(new SnapshotEventFragment(), dev, false);
        final AlbumListDisplay urgents = show(new UrgentEventFragment(), dev, true);
        assertNotNull(CamRig.waitFor(10000, new CamRig.Cond() {
            public Object get() {
                return names(snapshots).size() == 2 && names(urgents).size() == 2;
            }
        }));
        List<String> normal = names(snapshots);
        assertTrue(normal.toString(), normal.contains("IMG_20240101120000.jpg") && normal.contains("V_20240101120100.mp4"));
        List<String> events = names(urgents);
        assertTrue(events.toString(), events.contains("U_20240101120200.mp4") && events.contains("G_20240101120300.jpg"));
        assertEquals(true, rig.camera.getCommands().toString().contains("RES_EVENT_QUERY"));
    }
}
