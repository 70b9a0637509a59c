/*
 * Robolectric tests of the FM-channel screen opened for a BLE accessory, driven through
 * BluetoothBleMgr and Robolectric's Bluetooth shadows. setUp starts CamRig, grants the Bluetooth
 * and location permissions, and turns on GPS and the adapter. It advertises three devices, two
 * with the same accessory name and one other, and only r1 gets a GATT interceptor that builds the
 * accessory's service. The first test tries a write before any link, then scans from the screen,
 * connects by tapping the first row, and checks the channel read back and the frame written after
 * one step up and a confirm. The second test checks the dial's upper limit without a connection.
 */
package com.github.symevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.ui.activity.DeviceSettingFMChannelActivity;
import com.bririrex.app.ui.hicar.activity.CamRig;
import com.cam.ddpplugin.R;
import com.github.symevik.callback.BleWriteCallback;
import com.github.symevik.data.BleDevice;
import com.github.symevik.exception.BleException;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The BLE accessory from the FM screen opened for it: scan for it by name, connect, show its
 * channel and send it the confirmed one.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothBleMgrTest {
    private static final String R1_MAC = "00:11:22:33:44:55";
    /**
     * A second address with the accessory's name but no GATT interceptor; it still appears in the
     * scan list.
     */
    private static final String R1_MAC2 = "00:11:22:33:44:56";
    private static final String OTHER_MAC = "66:77:88:99:AA:BB";
    /**
     * The standard Client Characteristic Configuration descriptor, added to the notify
     * characteristic so notifications can be enabled on it.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothDevice r1;
    private BluetoothDevice other;
    private CamRig rig;

    @Before
    public void setUp() throws Exception {
        // the app started through its splash (the camera is not used here)
        rig = CamRig.start();
        Application app = rig.app;
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Only r1 and other are kept, because the test later checks r1's GATT writes and that
        // other got no GATT.
        r1 = advertise(adapter, R1_MAC, "BELTETIX R1");
        advertise(adapter, R1_MAC2, "BELTETIX R1");
        other = advertise(adapter, OTHER_MAC, "Other speaker");
        // The accessory: service fff0 with write characteristic fff2 and notify characteristic
        // fff1, which answers a read with its FM channel 98.5 (frame 1b0006 01a082 62 05 and the
        // CRC-8 0x0f); it accepts the link as soon as it is asked.
        shadowOf(r1).setGattConnectionInterceptor(gatt -> {
            // The interceptor runs when a GATT link to r1 is opened; the service and
            // characteristic UUIDs come from BluetoothBleMgr's constants, so discovery finds
            // exactly what the manager looks for.
            BluetoothGattService service = new BluetoothGattService(
                    UUID.fromString(BluetoothBleMgr.settingServerUUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(
                    UUID.fromString(BluetoothBleMgr.settingWriteCharacteristicUUID),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
                    UUID.fromString(BluetoothBleMgr.settingReadCharacteristicUUID),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            notify.setValue(new byte[]{0x1b, 0x00, 0x06, 0x01, (byte) 0xa0, (byte) 0x82, 0x62, 0x05, 0x0f});
            notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(write);
            service.addCharacteristic(notify);
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(notify);
            // Reports the link as up for r1's address, so the connect succeeds without any further
            // step.
            shadowOf(gatt).notifyConnection(R1_MAC);
        });
    }

    private static BluetoothDevice advertise(BluetoothAdapter adapter, String mac, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // Each device is added as a scan result with no scan record, RSSI -60 and timestamp 0, so
        // the scanner returns all three.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
        return device;
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void fmScreenScansConnectsShowsAndSendsTheChannel() {
        // a write before any connect
        final BleException[] failed = new BleException[1];
        // The failure callback has to run before writeSettingData returns, because failed[0] is
        // read right after the call without idling the looper.
        BluetoothBleMgr.getInstance().writeSettingData(new GeneralParam.Builder().param("fm_channel", 985).build(),
                new BleWriteCallback() {
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    }

                    public void onWriteFailure(BleException exception) {
                        failed[0] = exception;
                    }
                });
        assertEquals("This device not connect!", failed[0].getDescription());

        // no accessory connected: the screen offers the scan, which lists the accessories only
        Intent intent = new Intent(rig.app, DeviceSettingFMChannelActivity.class).putExtra("isFromBle", true);
        DeviceSettingFMChannelActivity screen = Robolectric.buildActivity(DeviceSettingFMChannelActivity.class, intent)
                .setup().get();
        // Idling the main looper lets the scan finish and fill the dialog's list before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.ble_list);
        // Only the two devices with the accessory name are listed, and the one at R1_MAC comes
        // first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(R1_MAC, ((BleDevice) list.getAdapter().getItem(0)).getMac());

        // a tap connects; the dial shows the accessory's channel
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R1_MAC, BluetoothBleMgr.bleDevice.getMac());
        // The device named otherwise never got a GATT, so the tap linked only the accessory at row
        // 0.
        assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());
        assertEquals("98.5", ((TextView) screen.findViewById(R.id.tv_recommend_channel)).getText().toString());

        // one step up and confirm: 98.6 goes out as 0x62 0x06, then the CRC-8 0xa0 of the bytes after 0x1b
        screen.findViewById(R.id.iv_recommend_channel_right).performClick();
        screen.findViewById(R.id.tv_fm_channel_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The frame must be r1's last write on its first GATT; it differs from the frame read at
        // connect in more than the channel bytes.
        assertArrayEquals(new byte[]{0x1b, 0x00, 0x06, 0x01, 0x00, (byte) 0x81, 0x62, 0x06, (byte) 0xa0},
                shadowOf(shadowOf(r1).getBluetoothGatts().get(0)).getLatestWrittenBytes());
        // The screen returns the chosen channel with a trailing space in the cur_fm_vaule extra.
        assertEquals("98.6 ", shadowOf(screen).getResultIntent().getStringExtra("cur_fm_vaule"));
    }

    @Test
    public void stepsStayInTheFmBand() {
        // not connected: the dial starts at 100.0; 100 steps up stop at the band's top
        Intent intent = new Intent(rig.app, DeviceSettingFMChannelActivity.class).putExtra("isFromBle", true);
        DeviceSettingFMChannelActivity screen = Robolectric.buildActivity(DeviceSettingFMChannelActivity.class, intent)
                .setup().get();
        // From 100.0, 100 steps of 0.1 (the step seen in the first test, 98.5 to 98.6) would reach
        // 110.0; the dial stops at 108.0 instead.
        for (int i = 0; i < 100; i++) {
            screen.findViewById(R.id.iv_recommend_channel_right).performClick();
        }
        assertEquals("108.0", ((TextView) screen.findViewById(R.id.tv_recommend_channel)).getText().toString());
    }
}
