package com.github.symevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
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

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.cam.ddpplugin.R;
import com.github.symevik.data.BleDevice;

import java.time.Duration;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The BLE accessory: scan for it by name, connect, and send it the FM channel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BluetoothBleMgrTest {
    private static final String R1_MAC = "00:11:22:33:44:55";
    private static final String OTHER_MAC = "66:77:88:99:AA:BB";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothDevice r1;
    private BluetoothDevice other;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppLib.getInstance().appContext = app;
        // As VApplication sets the library up.
        BleManager.getInstance().init(app);
        BleManager.getInstance().enableLog(true).setReConnectCount(1, 5000).setOperateTimeout(5000);

        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        r1 = advertise(adapter, R1_MAC, "BELTETIX R1");
        other = advertise(adapter, OTHER_MAC, "Other speaker");
        // The accessory: service fff0 with write characteristic fff2 and notify characteristic
        // fff1; it accepts the link as soon as it is asked.
        shadowOf(r1).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(
                    UUID.fromString(BluetoothBleMgr.settingServerUUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(
                    UUID.fromString(BluetoothBleMgr.settingWriteCharacteristicUUID),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
                    UUID.fromString(BluetoothBleMgr.settingReadCharacteristicUUID),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(write);
            service.addCharacteristic(notify);
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(notify);
            shadowOf(gatt).notifyConnection(R1_MAC);
        });
    }

    private static BluetoothDevice advertise(BluetoothAdapter adapter, String mac, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
        return device;
    }

    @Test
    public void scansByNameConnectsAndWritesTheFmCommand() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The search dialog's scan lists only the advertiser with the accessory's name.
        BluetoothBleMgr.startScanBleList(activity);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.ble_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(R1_MAC, ((BleDevice) list.getAdapter().getItem(0)).getMac());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ShadowDialog.getLatestDialog().dismiss();

        // Connecting the stored device scans again under the same rule and links the match.
        Device device = new Device();
        device.macAddr = R1_MAC;
        final Object[] connected = new Object[1];
        BluetoothBleMgr.getInstance().connectBLEDevice(device, activity, param -> connected[0] = param);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(BluetoothBleMgr.bleDevice, connected[0]);
        assertEquals(R1_MAC, BluetoothBleMgr.bleDevice.getMac());
        assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());

        // 97.11 MHz: 0x61 and 0x0b, then the CRC-8 0x08 of the bytes after 0x1b.
        BluetoothBleMgr.getInstance().setFmValue(97.11f);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new byte[]{0x1b, 0x00, 0x06, 0x01, 0x00, (byte) 0x81, 0x61, 0x0b, 0x08},
                shadowOf(shadowOf(r1).getBluetoothGatts().get(0)).getLatestWrittenBytes());
    }
}
