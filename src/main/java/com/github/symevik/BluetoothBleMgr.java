/*
 * Drives one BLE peripheral through the shared BleManager. It scans, either silently matching a
 * known Device's MAC or filling a search dialog, then connects and turns on notifications. It
 * writes hex command frames ending in a CRC8 byte and reads or forwards the device's replies. A
 * successful connect from either path stores the peripheral in the static bleDevice field, which
 * the read, write, notify and query methods all target, so they need a prior successful connect.
 * readData holds the last reply from readSettingData; getFMValue and fmValueOf parse it, while
 * notifications never touch it.
 */
package com.github.symevik;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup.LayoutParams;

import com.cam.ddpplugin.R;
import com.github.symevik.callback.BleGattCallback;
import com.github.symevik.callback.BleNotifyCallback;
import com.github.symevik.callback.BleReadCallback;
import com.github.symevik.callback.BleScanCallback;
import com.github.symevik.callback.BleWriteCallback;
import com.github.symevik.data.BleDevice;
import com.github.symevik.exception.BleException;
import com.github.symevik.scan.BleScanRuleConfig;
import com.github.symevik.utils.HexUtil;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.BleSearchDlg;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothBleMgr {
    private static final int REQUEST_CODE_OPEN_GPS = 1;
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;
    /**
     * Application context, reassigned on every getInstance call; methods taking a Context
     * parameter use that parameter instead, since it shadows this field.
     */
    private static Context context;
    private static DeviceService deviceService;
    //连接成功时赋值
    public static BleDevice bleDevice;
    public static final String TAG = "BluetoothBleMgr";
    /**
     * Hex prefix that notifyMsg matches against hex-encoded notifications to recognise the version
     * reply.
     */
    public static final String QUERY_BLE_VERSION = "1b000901a001";
    /**
     * Six-byte reply header for the FM query; fmValueOf expects the integer and fraction bytes at
     * indexes 6 and 7, right after it.
     */
    public static final String QUERY_FM = "1b000601a082";
    /**
     * Reset before each scanAndConnect scan, set when a finished scan contains the wanted MAC,
     * then read to decide whether to show the not-found toast.
     */
    private boolean isNearBy = false;
    private Device device;
    /**
     * Both characteristics sit under this service: fff1 is read and subscribed for replies, fff2
     * receives every command and settings write.
     */
    public static final String settingServerUUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String settingReadCharacteristicUUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String settingWriteCharacteristicUUID = "0000fff2-0000-1000-8000-00805f9b34fb";
    //设备对最近一次读取的应答
    private byte[] readData = new byte[0];

    /**
     * Requests a read of fff1 and returns at once with readData as text, so unless the callback
     * has already run, the return value is the previous reply. The fresh reply reaches the caller
     * only through callBack, and a failed read calls nothing.
     */
    public String readSettingData(final VCallBack callBack) {
        BleManager.getInstance().read(
                bleDevice,
                settingServerUUID,
                settingReadCharacteristicUUID,
                new BleReadCallback() {

                    @Override
                    public void onReadSuccess(final byte[] data) {
                        // Stored before the callback runs, so a callback that parses readData, as
                        // getFMValue's does, sees this reply.
                        readData = data;
                        callBack.callBack(new String(data));
                    }

                    @Override
                    public void onReadFailure(final BleException exception) {
                    }
                });
        return new String(readData);
    }

    /**
     * Serialises the parameters as {"int_params":[...],"string_params":[...]}, one object per map
     * entry built by JsonUtils, and writes the JSON text as bytes to fff2, leaving success and
     * failure to call.
     */
    public void writeSettingData(GeneralParam data, BleWriteCallback call) {
        JSONObject jobj = new JSONObject();
        JSONArray intArr = new JSONArray();
        JSONArray strArr = new JSONArray();

        try {
            // The arrays are stored in jobj by reference before being filled, so entries added
            // below still appear in the serialised JSON.
            jobj.put("int_params", intArr);
            jobj.put("string_params", strArr);
            for (String key : data.intParam.keySet()) {
                JSONObject intobj = JsonUtils.createIntGeneralObj(key, (int) data.intParam.get(key));
                intArr.put(intobj);
            }

            for (String key : data.strParam.keySet()) {
                JSONObject strobj = JsonUtils.createStringGeneralObj(key, data.strParam.get(key));
                strArr.put(strobj);
            }
        } catch (JSONException jse) {

        }

        BleManager.getInstance().write(
                bleDevice,
                settingServerUUID,
                settingWriteCharacteristicUUID,
                jobj.toString().getBytes(),
                call
        );
    }

    /**
     * Remembers the device, then gives up with only a log line if location service is off, so
     * callBack is never called. When Bluetooth is off, a dialog is shown first and scanAndConnect
     * runs only if the user confirms.
     */
    public void connectBLEDevice(final Device device, final Context context, final VCallBack callBack) {
        this.device = device;
        if (!DeviceConnectUtils.checkLocServiceEnable(context)) {
            VLog.e(TAG, "checkLocServiceEnable not enable!");
            return;
        }
        BleManager manager = BleManager.getInstance();
        if (!manager.isBlueEnable()) {
            showEnableBLEDialog(context, new VCallBack() {
                @Override
                public Object callBack(Object param) {
                    scanAndConnect(context, device, callBack);
                    return null;
                }
            });
        } else {
            scanAndConnect(context, device, callBack);
        }
    }

    //显示开启蓝牙的弹出框
    private void showEnableBLEDialog(Context context, final VCallBack callBack) {
        // The dialog takes 80% of the screen width, e.g. 864 px on a 1080 px wide display.
        int dlgW = (int) ((float) context.getResources().getDisplayMetrics().widthPixels * 0.8);
        SimpleDialog bleDlg = new SimpleDialog(context);
        bleDlg.setViewLayoutParams(dlgW, LayoutParams.WRAP_CONTENT);
        bleDlg.setSimpleConfirmTxt(R.string.vod_request_yes_text);
        bleDlg.setSimpleCancelTxt(R.string.vod_request_no_text);
        bleDlg.setSimpleTitleBig(R.string.enable_ble_tips);
        bleDlg.isBackCancel = true;
        // Only confirm is overridden, so cancelling never invokes callBack and no scan starts.
        bleDlg.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                callBack.callBack(null);
            }
        });
        bleDlg.show();
    }

    //扫描并连接蓝牙
    private void scanAndConnect(Context context, final Device device, final VCallBack callBack) {
        isNearBy = false;
        final WaitingDialog dialog = WaitingDialog.createGeneralDialog(context, context.getString(R.string.title_ble_connecting));
        dialog.show(10 * 1000);
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                VLog.v(TAG, "onScanStarted：" + success);
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
            }

            @Override
            public void onScanning(BleDevice result) {
                VLog.v(TAG, "onScanning：" + result.toString());
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                VLog.v(TAG, "onScanFinished：" + scanResultList);
                for (BleDevice bled : scanResultList) {
                    // Exact, case-sensitive string comparison of MACs; every matching entry starts
                    // its own connect.
                    if (bled.getMac().equals(device.macAddr)) {
                        isNearBy = true;
                        BleManager.getInstance().connect(bled, new BleGattCallback() {
                            @Override
                            public void onStartConnect() {
                                VLog.v(TAG, "onStartConnect");
                            }

                            @Override
                            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                                VLog.v(TAG, "onConnectFail" + bleDevice);

                                VToast.makeShort(context.getString(R.string.title_bledevice_connect_fail));
                            }

                            @Override
                            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                                VLog.v(TAG, "onConnectSuccess" + bleDevice);
                                // Must be set before notifyMsg, which subscribes on the static
                                // field.
                                BluetoothBleMgr.bleDevice = bleDevice;
                                callBack.callBack(bleDevice);
                                VToast.makeShort(context.getString(R.string.title_bledevice_connect));
                                notifyMsg();

                            }

                            @Override
                            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {

                                VLog.v(TAG, "onDisConnected" + bleDevice);
                            }
                        });
                    }
                }
                // Dismissed as soon as the result loop ends, while any connect started above is
                // still pending.
                dialog.dismiss();
                if (!isNearBy) {
                    VToast.makeShort(context.getString(R.string.title_ble_not_find));
                }
            }
        });
    }

    //返回实例对象
    public static BluetoothBleMgr getInstance() {
        // The holder's instance is created once, on first use; every call also refreshes the
        // static context from the application.
        context = AppLib.getInstance().appContext;
        return BluetoothBleMgrServiceInstance.mBluetoothBleMgrService;
    }

    //定位与蓝牙权限检查
    public static void checkBlePermissions() {
        Activity context = VApplication.getApplication().curActivity;
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            showBleDlg(context);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //设备是否打开GPS定位
            if (!DeviceConnectUtils.checkLocServiceEnable(context)) {
                return;
            }
        }
    }

    /**
     * Returns false when no LocationManager is available, otherwise whether the GPS provider is
     * enabled.
     */
    private static boolean checkGPSIsOpen(Context context) {
        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    //弹窗提示开启蓝牙
    private static void showBleDlg(Context context) {
        SimpleDialog dlg = new SimpleDialog(context);
        dlg.setSimpleDes(context.getString(R.string.title_open_ble));
        dlg.setSimpleConfirmTxt(context.getString(R.string.comm_confirm));
        dlg.setSimpleCancelTxt(context.getString(R.string.comm_cancel));
        dlg.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListener() {
            @Override
            public void onCancel(SimpleDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(SimpleDialog dialog) {
                //开启蓝牙
                dialog.dismiss();
                BleManager.getInstance().enableBluetooth();
            }

            @Override
            public void onClose(SimpleDialog dialog) {

            }
        });
        dlg.show();
    }

    /**
     * Installs the name filter and 10 s timeout on the shared BleManager before the first scan. It
     * then opens a search dialog whose refresh rescans and whose item choice goes to
     * connectBleDevice.
     */
    public static void startScanBleList(final Context context) {
        setScanRule();
        final BleSearchDlg searchDlg = new BleSearchDlg(context);
        searchDlg.setleSearchDlgClickListener(new BleSearchDlg.OnBleSearchDlgClickListener() {
            @Override
            public void refresh() {
                startScann(searchDlg);
            }

            @Override
            public void connect(BleDevice bleDevice) {
                connectBleDevice(context, bleDevice, searchDlg);
            }
        });
        startScann(searchDlg);
        searchDlg.show();
    }

    /**
     * Each started scan calls the dialog's refresh, each found device is handed to setData as it
     * arrives, and the finished callback calls refresgComplete, so the list fills incrementally.
     */
    private static void startScann(final BleSearchDlg searchDlg) {
        if (searchDlg == null) {
            return;
        }
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                searchDlg.refresh();
                VLog.v(TAG, "startScanBleList;onScanStarted:" + success);
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
            }

            @Override
            public void onScanning(BleDevice result) {
                searchDlg.setData(result);
                VLog.v(TAG, "startScanBleList;onScanning:" + result.toString());
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                searchDlg.refresgComplete();
            }
        });
    }

    private static void setScanRule() {
        // The rule stays on the shared manager, so later scans, including scanAndConnect, run
        // under it unless replaced.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, "BELTETIX R1")   // 只扫描指定广播名的设备
                .setScanTimeOut(10000)              // 扫描超时时间
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * Prompts and stops if Bluetooth is off, and returns silently, leaving the dialog open, if the
     * device is already connected. Otherwise it connects, drives the dialog's connecting state and
     * closes it on success or failure.
     */
    private static void connectBleDevice(Context context, final BleDevice bleDevice, final BleSearchDlg searchDlg) {
        if (!BleManager.getInstance().isBlueEnable()) {
            showBleDlg(context);
            return;
        }
        final BleDevice target = bleDevice;
        if (BleManager.getInstance().isConnected(bleDevice)) {
            return;
        }
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                VLog.v(TAG, "onStartConnect:" + target.toString());
                searchDlg.startConnectDevice();
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                VToast.makeShort(context.getString(R.string.title_bledevice_connect_fail));
                VLog.v(TAG, "onConnectFail");
                searchDlg.connectFinished();
                searchDlg.dismiss();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                VLog.v(TAG, "onConnectSuccess:" + bleDevice.toString());
                VToast.makeShort(context.getString(R.string.title_bledevice_connect));
                BluetoothBleMgr.bleDevice = bleDevice;
                // bleDevice is assigned first because notifyMsg subscribes on it; getInstance is
                // needed since this callback sits in static code.
                getInstance().notifyMsg();
                searchDlg.connectFinished();
                searchDlg.dismiss();
                // Registers the peripheral with the device manager. The MAC fills macAddr, ssid,
                // bssid and devUuid; the model is the same name the scan rule filters on, and the
                // type code is fixed at 3.
                Device device = new Device();
                device.macAddr = bleDevice.getMac();
                device.deviceName = bleDevice.getName();
                device.devType = 3;
                device.ssid = device.macAddr;
                device.bssid = device.macAddr;
                device.model = "BELTETIX R1";
                device.devUuid = device.macAddr;
                AppLib.getInstance().devMgr.addBleDevice(device);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device,
                                       BluetoothGatt gatt, int status) {

                // A disconnect only resets the dialog's connecting state; bleDevice keeps the old
                // device.
                VLog.v(TAG, "onDisConnected");
                searchDlg.connectFinished();
            }
        });
    }

    //是否为数字
    public static boolean isNumeric(String s) {
        for (int i = s.length(); --i >= 0; ) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    //设置FM参数
    public void setFmValue(float fm) {
        String one = String.valueOf(fm);
        String[] oneArr = one.split(".");

        int f1 = (int) fm;
        // Hundredths of the fraction, e.g. 98.5 gives f1 = 98 and f2 = 9850 - 9800 = 50.
        int f2 = (int) (fm * 100 - f1 * 100);
        // Fractions that are whole tenths are sent in tenths, so 50 becomes 5, while 25 hundredths
        // stays 25; fmValueOf reverses this by dividing values under 10 by 10.
        if (f2 % 10 == 0) {
            f2 = f2 / 10;
        }
        String hex1 = Integer.toHexString(f1);
        String hex2 = Integer.toHexString(f2);
        // Pads to two hex digits, so 98.5 gives hex1 "62" and hex2 "05".
        if (f2 < 16) {
            hex2 = "0" + hex2;
        }
        VLog.v(TAG, "f1:" + f1 + "f2:" + f2);
        VLog.v(TAG, "f1hex:" + hex1 + "f2hex:" + hex2);
        String cmd = "1b000601" + "00" + "81" + hex1 + hex2;
        // The CRC covers every byte of the frame after the leading 1b, and its two hex digits are
        // appended as the last byte.
        String cmdcrc = "000601" + "00" + "81" + hex1 + hex2;
        VLog.v(TAG, "CRC8:" + caculateCRC8(HexUtil.hexStringToBytes(cmdcrc)));
        cmd += caculateCRC8(HexUtil.hexStringToBytes(cmdcrc));
        BleManager.getInstance().write(
                bleDevice,
                BluetoothBleMgr.getInstance().settingServerUUID,
                settingWriteCharacteristicUUID,
                HexUtil.hexStringToBytes(cmd),
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        VLog.v(TAG, "onWritesSuccess" + HexUtil.encodeHexStr(justWrite));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        VLog.e(TAG, "onWriteFailure:" + exception);
                    }
                });
    }

    //获取FM参数
    public float getFMValue(final VCallBack callBack) {
        float fmValue = fmValueOf(readData);
        String cmdcrc = "000401" + "00" + "82";
        String crc = caculateCRC8(HexUtil.hexStringToBytes(cmdcrc));
        // The frame is 1b followed by 0004010082, and the CRC is computed over exactly those five
        // bytes after 1b.
        BleManager.getInstance().write(
                bleDevice,
                BluetoothBleMgr.getInstance().settingServerUUID,
                settingWriteCharacteristicUUID,
                HexUtil.hexStringToBytes("1b0004" + "0100" + "82" + crc),
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        VLog.v(TAG, "onWritesSuccess");
                        // 读取设备的应答
                        readSettingData(new VCallBack() {
                            @Override
                            public Object callBack(Object param) {
                                return callBack.callBack(fmValueOf(readData));
                            }
                        });
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        VLog.v(TAG, "onWriteFailure");
                    }
                });
        return fmValue;
    }

    //应答中的FM值: 1b0006 01a082 + 整数 + 小数 + crc, 小数按setFmValue的规则
    private static float fmValueOf(byte[] data) {
        // Returns 0 for replies shorter than eight bytes or not starting with the FM header.
        if (data.length < 8 || !HexUtil.encodeHexStr(data).startsWith(QUERY_FM)) {
            return 0;
        }
        // Masking undoes Java's signed bytes, e.g. 0xC8 reads as 200, not -56.
        int f2 = data[7] & 0xFF;
        // Bytes 62 05 give 98 + 5/10 = 98.5; bytes 62 19 give 98 + 25/100 = 98.25.
        return (data[6] & 0xFF) + (f2 < 10 ? f2 / 10f : f2 / 100f);
    }

    //计算crc校验的值
    public String caculateCRC8(byte[] data) {
        int len = data.length;
        int i = 0;
        int crc8;
        crc8 = 0x00;
        while (len-- != 0) {
            int dbyte = data[i++];
            // Bytes are signed in Java, so without this mask 0x82 would enter as a negative int
            // and keep its sign bits through the shifts.
            dbyte &= 0xFF;
            for (byte j = 8; j != 0; j--) {
                // If the low bit of crc XOR data is set, shift and apply the polynomial; otherwise
                // just shift. The next data bit then moves into position.
                if (((crc8 ^ dbyte) & 0x01) != 0) {
                    crc8 >>= 1;
                    crc8 &= 0xFF;
                    crc8 ^= 0x8C;
                } else {
                    crc8 >>= 1;
                    crc8 &= 0xFF;
                }
                dbyte >>= 1;
                dbyte &= 0xFF;
            }
        }
        return String.format("%02x", crc8 & 0XFF);
    }

    //启用监听，接收设备消息
    public void notifyMsg() {
        BleManager.getInstance().notify(
                bleDevice,
                BluetoothBleMgr.getInstance().settingServerUUID,
                settingReadCharacteristicUUID,
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        VLog.v(TAG, HexUtil.encodeHexStr(data));
                        String message = HexUtil.encodeHexStr(data);

                        if (TextUtils.isEmpty(message)) {
                            return;
                        }
                        if (message.startsWith(BluetoothBleMgr.QUERY_FM)) {
                            AppLib.getInstance().devMgr.notifyMessage(143394, message);
                        } else if (message.startsWith(BluetoothBleMgr.QUERY_BLE_VERSION)) {
                            AppLib.getInstance().devMgr.notifyMessage(143396, message);
                        }
                    }
                });
    }

    //获取蓝牙版本
    public void getBleVersion() {
        String cmdcrc = "000401" + "00" + "01";
        String crc = caculateCRC8(HexUtil.hexStringToBytes(cmdcrc));
        BleManager.getInstance().write(
                bleDevice,
                BluetoothBleMgr.getInstance().settingServerUUID,
                settingWriteCharacteristicUUID,
                HexUtil.hexStringToBytes("1b0004" + "0100" + "01" + crc),
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        VLog.v(TAG, "getBleVersion;onWritesSuccess");
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        VLog.v(TAG, "onWriteFailure");
                    }
                });
    }

    //断开蓝牙连接
    public boolean disConnectBle(String macAddr) {
        List<BleDevice> allBleDevices;
        if (!BleManager.getInstance().isConnected(macAddr)) {
            return true;
        }
        allBleDevices = BleManager.getInstance().getAllConnectedDevice();
        for (BleDevice bleDevice : allBleDevices) {
            if (bleDevice.getMac().equals(macAddr)) {
                BleManager.getInstance().disconnect(bleDevice);
                return true;
            }
        }
        return false;
    }

    /**
     * 静态内部类持有单例对象
     */
    private static class BluetoothBleMgrServiceInstance {
        /**
         * JVM class initialisation creates this instance once, the first time getInstance touches
         * the holder, even if several threads call it together.
         */
        public static BluetoothBleMgr mBluetoothBleMgrService = new BluetoothBleMgr();
    }

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private BluetoothBleMgr() {

    }
}
