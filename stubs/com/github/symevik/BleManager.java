/*
 * Stand-in for com.github.symevik.BleManager (the BLE library the app was built with), over
 * android.bluetooth: LE scan filtered by the scan rule's device name and ended by its time-out,
 * GATT connect with service discovery, connect time-out and the reconnect count set in
 * VApplication, and read / write (20-byte packets) / notify on a characteristic, one GATT
 * operation at a time per device, each ended by the operate time-out. Every callback runs on the
 * main thread.
 */
package com.github.symevik;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.symevik.callback.BleGattCallback;
import com.github.symevik.callback.BleNotifyCallback;
import com.github.symevik.callback.BleReadCallback;
import com.github.symevik.callback.BleScanCallback;
import com.github.symevik.callback.BleWriteCallback;
import com.github.symevik.data.BleDevice;
import com.github.symevik.exception.BleException;
import com.github.symevik.scan.BleScanRuleConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps one scan at a time and at most one Connection per MAC address in a process-wide singleton;
 * init must come first, since without it the adapter is null and scan reports onScanStarted(false)
 * while connect reports onConnectFail. A second connect to the same address drops the old link
 * without calling its BleGattCallback. A Connection becomes CONNECTED only once service discovery
 * succeeds, and becomes CLOSED when its retries run out, when it is dropped, or when a connected
 * link goes down. GATT events are posted to the handler and ignored once their BluetoothGatt is no
 * longer the Connection's own. Read, write and notify only queue an Op on a CONNECTED link, each
 * Op starts when the one before it ends, and a lost link fails every queued Op as not connected.
 */
public class BleManager {
    private static final String TAG = "BleManager";
    private static final long CONNECT_TIMEOUT = 10000;
    private static final int PACKET_SIZE = 20;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private Application context;
    private BluetoothAdapter adapter;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean logEnabled;
    private int reConnectCount = 0;
    private long reConnectInterval = 5000;
    private long operateTimeout = 5000;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private Scan currentScan;
    private final Map<String, Connection> connections = new LinkedHashMap<String, Connection>();

    private static class Holder {
        private static final BleManager INSTANCE = new BleManager();
    }

    public static BleManager getInstance() {
        return Holder.INSTANCE;
    }

    private BleManager() {
    }

    /** Binds the manager to the app and its Bluetooth adapter; drops what an earlier init held. */
    public void init(Application app) {
        context = app;
        handler = new Handler(Looper.getMainLooper());
        currentScan = null;
        connections.clear();
        BluetoothManager bm = app == null ? null : (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bm != null ? bm.getAdapter() : null;
    }

    public BleManager enableLog(boolean enable) {
        logEnabled = enable;
        return this;
    }

    /** A failed connect is tried again count more times, interval ms apart. */
    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = Math.max(0, count);
        reConnectInterval = Math.max(0, interval);
        return this;
    }

    /** Time a read, write packet or notify set-up may take before it fails with a time-out. */
    public BleManager setOperateTimeout(long timeout) {
        operateTimeout = timeout;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config != null ? config : new BleScanRuleConfig.Builder().build();
    }

    public boolean isBlueEnable() {
        return adapter != null && adapter.isEnabled();
    }

    /** Turns Bluetooth on, or asks the user to where the system no longer lets apps do it. */
    public void enableBluetooth() {
        if (adapter == null) {
            return;
        }
        boolean asked = false;
        try {
            asked = adapter.enable();
        } catch (SecurityException e) {
            log("enable refused: " + e);
        }
        if (!asked && context != null) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (RuntimeException e) {
                log("cannot ask to enable Bluetooth: " + e);
            }
        }
    }

    // ---------------------------------------------------------------- scan

    public void scan(BleScanCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleScanCallback can not be Null!");
        }
        BluetoothLeScanner scanner = isBlueEnable() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null || currentScan != null) {
            log("scan not started, scanner=" + scanner + ", running=" + (currentScan != null));
            callback.onScanStarted(false);
            return;
        }
        Scan scan = new Scan(callback, scanRule);
        currentScan = scan;
        callback.onScanStarted(true);
        try {
            scanner.startScan(null, new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scan);
        } catch (RuntimeException e) {
            log("startScan failed: " + e);
            handler.post(scan.finish);
            return;
        }
        if (scan.rule.getScanTimeOut() > 0) {
            handler.postDelayed(scan.finish, scan.rule.getScanTimeOut());
        }
    }

    private void finishScan(Scan scan) {
        if (currentScan != scan) {
            return;
        }
        currentScan = null;
        handler.removeCallbacks(scan.finish);
        try {
            BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(scan);
            }
        } catch (RuntimeException e) {
            log("stopScan failed: " + e);
        }
        scan.callback.onScanFinished(new ArrayList<BleDevice>(scan.found));
    }

    private final class Scan extends ScanCallback {
        final BleScanCallback callback;
        final BleScanRuleConfig rule;
        final List<BleDevice> found = new ArrayList<BleDevice>();
        final Runnable finish = new Runnable() {
            @Override
            public void run() {
                finishScan(Scan.this);
            }
        };

        Scan(BleScanCallback callback, BleScanRuleConfig rule) {
            this.callback = callback;
            this.rule = rule;
        }

        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onFound(result);
                }
            });
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult r : results) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            log("scan failed: " + errorCode);
            handler.post(finish);
        }

        private void onFound(ScanResult result) {
            if (currentScan != this || result.getDevice() == null) {
                return;
            }
            ScanRecord record = result.getScanRecord();
            BleDevice device = new BleDevice(result.getDevice(),
                    record != null ? record.getDeviceName() : null, result.getRssi());
            if (!rule.matchesName(device.getName())) {
                return;
            }
            callback.onLeScan(device);
            for (BleDevice d : found) {
                if (d.getMac().equals(device.getMac())) {
                    return;
                }
            }
            found.add(device);
            callback.onScanning(device);
        }
    }

    // ---------------------------------------------------------------- connect

    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleGattCallback can not be Null!");
        }
        if (!isBlueEnable() || context == null) {
            callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "Bluetooth not enable!"));
            return null;
        }
        if (bleDevice == null || bleDevice.getDevice() == null) {
            callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "Not Found Device Exception Occurred!"));
            return null;
        }
        Connection old = connections.remove(bleDevice.getMac());
        if (old != null) {
            old.drop();
        }
        Connection c = new Connection(bleDevice, callback);
        connections.put(bleDevice.getMac(), c);
        callback.onStartConnect();
        c.open();
        return c.gatt;
    }

    public boolean isConnected(BleDevice bleDevice) {
        return bleDevice != null && isConnected(bleDevice.getMac());
    }

    public boolean isConnected(String mac) {
        Connection c = mac == null ? null : connections.get(mac);
        return c != null && c.state == Connection.CONNECTED;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<BleDevice>();
        for (Connection c : connections.values()) {
            if (c.state == Connection.CONNECTED) {
                list.add(c.device);
            }
        }
        return list;
    }

    /** A connected device reports onDisConnected(true, ...); one still connecting is just dropped. */
    public void disconnect(BleDevice bleDevice) {
        Connection c = bleDevice == null ? null : connections.get(bleDevice.getMac());
        if (c == null) {
            return;
        }
        if (c.state == Connection.CONNECTED) {
            c.activeDisconnect = true;
            c.gatt.disconnect();
        } else {
            connections.remove(bleDevice.getMac());
            c.drop();
        }
    }

    // ---------------------------------------------------------------- read / write / notify

    public void read(BleDevice bleDevice, String serviceUuid, String readUuid, final BleReadCallback callback) {
        Connection c = connectionFor(bleDevice);
        if (c == null) {
            callback.onReadFailure(notConnected());
            return;
        }
        c.enqueue(new ReadOp(c, serviceUuid, readUuid, callback));
    }

    public void write(BleDevice bleDevice, String serviceUuid, String writeUuid, byte[] data, BleWriteCallback callback) {
        if (data == null) {
            callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "data is Null!"));
            return;
        }
        Connection c = connectionFor(bleDevice);
        if (c == null) {
            callback.onWriteFailure(notConnected());
            return;
        }
        c.enqueue(new WriteOp(c, serviceUuid, writeUuid, data, callback));
    }

    public void notify(BleDevice bleDevice, String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        Connection c = connectionFor(bleDevice);
        if (c == null) {
            callback.onNotifyFailure(notConnected());
            return;
        }
        c.enqueue(new NotifyOp(c, serviceUuid, notifyUuid, callback));
    }

    private Connection connectionFor(BleDevice bleDevice) {
        Connection c = bleDevice == null ? null : connections.get(bleDevice.getMac());
        return c != null && c.state == Connection.CONNECTED ? c : null;
    }

    private static BleException notConnected() {
        return new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!");
    }

    private void log(String msg) {
        if (logEnabled) {
            Log.v(TAG, msg);
        }
    }

    /** One device's GATT link, with its queue of operations. Touched on the main thread only. */
    private final class Connection extends BluetoothGattCallback {
        static final int CONNECTING = 0;
        static final int CONNECTED = 1;
        static final int CLOSED = 2;

        final BleDevice device;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        int state = CONNECTING;
        int retriesLeft = reConnectCount;
        boolean activeDisconnect;
        final ArrayDeque<Op> queue = new ArrayDeque<Op>();
        Op current;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<UUID, BleNotifyCallback>();

        final Runnable connectTimeout = new Runnable() {
            @Override
            public void run() {
                connectFailed(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
            }
        };
        final Runnable reconnect = new Runnable() {
            @Override
            public void run() {
                if (state == CONNECTING && connections.get(device.getMac()) == Connection.this) {
                    open();
                }
            }
        };
        final Runnable opTimeout = new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.fail(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
                    next();
                }
            }
        };

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void open() {
            log("connect " + device);
            handler.postDelayed(connectTimeout, CONNECT_TIMEOUT);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    gatt = device.getDevice().connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
                } else {
                    gatt = device.getDevice().connectGatt(context, false, this);
                }
            } catch (SecurityException e) {
                gatt = null;
            }
            if (gatt == null) {
                connectFailed(new BleException(BleException.ERROR_CODE_GATT, "connectGatt refused"));
            }
        }

        void connectFailed(BleException e) {
            if (state != CONNECTING) {
                return;
            }
            handler.removeCallbacks(connectTimeout);
            closeGatt();
            if (retriesLeft > 0 && connections.get(device.getMac()) == this) {
                retriesLeft--;
                log("reconnect " + device + " in " + reConnectInterval + " ms");
                handler.postDelayed(reconnect, reConnectInterval);
                return;
            }
            state = CLOSED;
            if (connections.get(device.getMac()) == this) {
                connections.remove(device.getMac());
            }
            callback.onConnectFail(device, e);
        }

        /** Ends the link without telling the caller (replaced or given up while connecting). */
        void drop() {
            state = CLOSED;
            handler.removeCallbacks(connectTimeout);
            handler.removeCallbacks(reconnect);
            failAll();
            closeGatt();
        }

        void closeGatt() {
            if (gatt != null) {
                try {
                    gatt.disconnect();
                    gatt.close();
                } catch (RuntimeException e) {
                    log("close failed: " + e);
                }
                // Events still on their way from the closed link are ignored from now on.
                gatt = null;
            }
        }

        void failAll() {
            handler.removeCallbacks(opTimeout);
            List<Op> pending = new ArrayList<Op>(queue);
            if (current != null) {
                pending.add(0, current);
            }
            current = null;
            queue.clear();
            for (Op op : pending) {
                op.fail(notConnected());
            }
        }

        // -- GATT events arrive on a binder thread; each is handled on the main thread.

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        if (state == CONNECTING && !g.discoverServices()) {
                            connectFailed(new BleException(BleException.ERROR_CODE_GATT, "discoverServices refused"));
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                        if (state == CONNECTING) {
                            connectFailed(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status));
                        } else if (state == CONNECTED) {
                            state = CLOSED;
                            if (connections.get(device.getMac()) == Connection.this) {
                                connections.remove(device.getMac());
                            }
                            failAll();
                            g.close();
                            callback.onDisConnected(activeDisconnect, device, g, status);
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt || state != CONNECTING) {
                        return;
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        connectFailed(new BleException(BleException.ERROR_CODE_GATT, "service discovery failed, status " + status));
                        return;
                    }
                    handler.removeCallbacks(connectTimeout);
                    state = CONNECTED;
                    callback.onConnectSuccess(device, g, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt && current != null) {
                        current.onWritten(c, status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            read(g, c, value, status);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            read(g, c, c.getValue(), status);
        }

        private void read(final BluetoothGatt g, final BluetoothGattCharacteristic c, byte[] value, final int status) {
            final byte[] copy = value == null ? null : value.clone();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt && current != null) {
                        current.onRead(c, copy, status);
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt && current != null) {
                        current.onDescriptorWritten(d, status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            changed(g, c, value);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            changed(g, c, c.getValue());
        }

        private void changed(final BluetoothGatt g, final BluetoothGattCharacteristic c, byte[] value) {
            final byte[] copy = value == null ? new byte[0] : value.clone();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BleNotifyCallback cb = g == gatt ? notifyCallbacks.get(c.getUuid()) : null;
                    if (cb != null) {
                        cb.onCharacteristicChanged(copy);
                    }
                }
            });
        }

        // -- operation queue

        void enqueue(Op op) {
            queue.add(op);
            if (current == null) {
                next();
            }
        }

        /** Ends the current operation and starts the next one waiting. */
        void next() {
            handler.removeCallbacks(opTimeout);
            current = queue.poll();
            if (current == null) {
                return;
            }
            armTimeout();
            if (!current.start()) {
                next();
            }
        }

        void armTimeout() {
            handler.removeCallbacks(opTimeout);
            if (operateTimeout > 0) {
                handler.postDelayed(opTimeout, operateTimeout);
            }
        }

        BluetoothGattCharacteristic characteristic(String serviceUuid, String charUuid) {
            try {
                BluetoothGattService s = gatt.getService(UUID.fromString(serviceUuid));
                return s == null ? null : s.getCharacteristic(UUID.fromString(charUuid));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    /** One GATT request; start() returns false when it is over at once (failed or done). */
    private abstract static class Op {
        abstract boolean start();

        abstract void fail(BleException e);

        void onWritten(BluetoothGattCharacteristic c, int status) {
        }

        void onRead(BluetoothGattCharacteristic c, byte[] value, int status) {
        }

        void onDescriptorWritten(BluetoothGattDescriptor d, int status) {
        }
    }

    private static BleException gattError(String what, int status) {
        return new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! " + what + " status " + status);
    }

    private static BleException unsupported(String what) {
        return new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support " + what + "!");
    }

    private final class WriteOp extends Op {
        final Connection c;
        final String serviceUuid, charUuid;
        final List<byte[]> packets = new ArrayList<byte[]>();
        final BleWriteCallback callback;
        BluetoothGattCharacteristic chr;
        int sent;

        WriteOp(Connection c, String serviceUuid, String charUuid, byte[] data, BleWriteCallback callback) {
            this.c = c;
            this.serviceUuid = serviceUuid;
            this.charUuid = charUuid;
            this.callback = callback;
            for (int i = 0; i < data.length || i == 0; i += PACKET_SIZE) {
                packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + PACKET_SIZE)));
            }
        }

        @Override
        boolean start() {
            chr = c.characteristic(serviceUuid, charUuid);
            int props = chr == null ? 0 : chr.getProperties();
            if ((props & (BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
                fail(unsupported("write"));
                return false;
            }
            return writePacket();
        }

        @SuppressWarnings("deprecation")
        private boolean writePacket() {
            byte[] packet = packets.get(sent);
            int type = (chr.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                    ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                    : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
            boolean ok;
            try {
                if (Build.VERSION.SDK_INT >= 33) {
                    ok = c.gatt.writeCharacteristic(chr, packet, type) == BluetoothStatusCodes.SUCCESS;
                } else {
                    chr.setWriteType(type);
                    chr.setValue(packet);
                    ok = c.gatt.writeCharacteristic(chr);
                }
            } catch (RuntimeException e) {
                ok = false;
            }
            if (!ok) {
                fail(new BleException(BleException.ERROR_CODE_GATT, "gatt writeCharacteristic fail"));
            }
            return ok;
        }

        @Override
        void onWritten(BluetoothGattCharacteristic written, int status) {
            if (!written.getUuid().equals(chr.getUuid())) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(gattError("write", status));
                c.next();
                return;
            }
            byte[] packet = packets.get(sent++);
            callback.onWriteSuccess(sent, packets.size(), packet);
            if (sent < packets.size()) {
                c.armTimeout();
                if (!writePacket()) {
                    c.next();
                }
            } else {
                c.next();
            }
        }

        @Override
        void fail(BleException e) {
            callback.onWriteFailure(e);
        }
    }

    private final class ReadOp extends Op {
        final Connection c;
        final String serviceUuid, charUuid;
        final BleReadCallback callback;
        BluetoothGattCharacteristic chr;

        ReadOp(Connection c, String serviceUuid, String charUuid, BleReadCallback callback) {
            this.c = c;
            this.serviceUuid = serviceUuid;
            this.charUuid = charUuid;
            this.callback = callback;
        }

        @Override
        boolean start() {
            chr = c.characteristic(serviceUuid, charUuid);
            if (chr == null || (chr.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
                fail(unsupported("read"));
                return false;
            }
            boolean ok;
            try {
                ok = c.gatt.readCharacteristic(chr);
            } catch (RuntimeException e) {
                ok = false;
            }
            if (!ok) {
                fail(new BleException(BleException.ERROR_CODE_GATT, "gatt readCharacteristic fail"));
            }
            return ok;
        }

        @Override
        void onRead(BluetoothGattCharacteristic read, byte[] value, int status) {
            if (!read.getUuid().equals(chr.getUuid())) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.onReadSuccess(value == null ? new byte[0] : value);
            } else {
                fail(gattError("read", status));
            }
            c.next();
        }

        @Override
        void fail(BleException e) {
            callback.onReadFailure(e);
        }
    }

    private final class NotifyOp extends Op {
        final Connection c;
        final String serviceUuid, charUuid;
        final BleNotifyCallback callback;
        BluetoothGattCharacteristic chr;

        NotifyOp(Connection c, String serviceUuid, String charUuid, BleNotifyCallback callback) {
            this.c = c;
            this.serviceUuid = serviceUuid;
            this.charUuid = charUuid;
            this.callback = callback;
        }

        @Override
        @SuppressWarnings("deprecation")
        boolean start() {
            chr = c.characteristic(serviceUuid, charUuid);
            int props = chr == null ? 0 : chr.getProperties();
            if ((props & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                    | BluetoothGattCharacteristic.PROPERTY_INDICATE)) == 0) {
                fail(unsupported("notify"));
                return false;
            }
            boolean ok;
            try {
                ok = c.gatt.setCharacteristicNotification(chr, true);
            } catch (RuntimeException e) {
                ok = false;
            }
            if (!ok) {
                fail(new BleException(BleException.ERROR_CODE_GATT, "gatt setCharacteristicNotification fail"));
                return false;
            }
            c.notifyCallbacks.put(chr.getUuid(), callback);
            BluetoothGattDescriptor d = chr.getDescriptor(CLIENT_CONFIG);
            if (d == null) {
                // No client configuration to write: the device sends as soon as it is asked.
                callback.onNotifySuccess();
                return false;
            }
            byte[] value = (props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                    ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
            try {
                if (Build.VERSION.SDK_INT >= 33) {
                    ok = c.gatt.writeDescriptor(d, value) == BluetoothStatusCodes.SUCCESS;
                } else {
                    d.setValue(value);
                    ok = c.gatt.writeDescriptor(d);
                }
            } catch (RuntimeException e) {
                ok = false;
            }
            if (!ok) {
                fail(new BleException(BleException.ERROR_CODE_GATT, "gatt writeDescriptor fail"));
            }
            return ok;
        }

        @Override
        void onDescriptorWritten(BluetoothGattDescriptor d, int status) {
            if (!d.getUuid().equals(CLIENT_CONFIG) || !d.getCharacteristic().getUuid().equals(chr.getUuid())) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.onNotifySuccess();
            } else {
                fail(gattError("notify", status));
            }
            c.next();
        }

        @Override
        void fail(BleException e) {
            if (chr != null) {
                c.notifyCallbacks.remove(chr.getUuid());
            }
            callback.onNotifyFailure(e);
        }
    }
}
