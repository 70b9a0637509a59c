/*
 * Lets the user tune an FM frequency in one of two modes, picked by the isFromBle intent extra. In
 * BLE mode the value lives in curFmvalue. It is read from BluetoothBleMgr, changed by the dial and
 * arrow buttons, and only written to the accessory and returned to the caller on confirm. In
 * device mode the device is looked up by uuid and bssid. Each change goes into
 * mDevice.params.fmChannel and is handed to fmChannelChange, whose result refreshes the text, the
 * dial and the preset radio group. initData registers the listeners, onDestroy removes them, and
 * onStop pauses FM audio once a save has succeeded.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.FMRadioView;
import com.github.symevik.BleManager;
import com.github.symevik.BluetoothBleMgr;

import java.text.MessageFormat;

/**
 * Implements the device-state, network-switch and message-observer callbacks so the screen can
 * close when its device or the camera Wi-Fi drops, and can read the accessory's value once it
 * appears.
 */
public class DeviceSettingFMChannelActivity extends AbsActionbarActivity implements View.OnClickListener, IDeviceStateListener, NetworkSwitchListener, IMsgObserver {

    /**
     * Assigned only in the device branch of initData, so it stays null in BLE mode; onDestroy
     * checks for that.
     */
    private DeviceService mDevMgr;
    /**
     * Null in BLE mode; every device-mode path dereferences it without a check.
     */
    private Device mDevice;
    public static final String TAG = "DeviceSettingFMChannelActivity";

    private FMRadioView fmRadioView;
    private RadioGroup rgRecommendChannel;
    private TextView tvRecommendChannel;
    private ImageView ivRecommendChannelRight;
    private ImageView ivRecommendChannelLeft;
    private RadioButton rbRecommendChannel1;
    private RadioButton rbRecommendChannel2;
    private RadioButton rbRecommendChannel3;
    private RadioButton rbRecommendChannel4;

    /**
     * Set after a successful save; onStop sends a pause only while it is true, and clears it once
     * the pause returns fault 0.
     */
    private boolean isPlayFMAudio;
    private boolean isFromBle;
    /**
     * Frequency in BLE mode, on the same 87 to 108 scale as the device value; it is 100.0 until
     * the accessory reports its own value.
     */
    private float curFmvalue = 100.0f;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting_fm_channel);
        // Read before initViews and initData because both branch on it.
        isFromBle = getIntent().getBooleanExtra("isFromBle", false);

        // Views are bound first because initData writes into them.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mDevMgr != null) {
            mDevMgr.unRegisterDeviceStateListener(this);
        }
        // Both unregistrations run in either mode, although initData registers each of them in
        // only one mode.
        AppLib.getInstance().phoneMgr.netMgr.unRegisterNetworkSwitchListener(this);
        AppLib.getInstance().devMgr.unRegister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes the screen, but the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        rgRecommendChannel = (RadioGroup) findViewById(R.id.rg_recommend_channel);
        tvRecommendChannel = (TextView) findViewById(R.id.tv_recommend_channel);
        ivRecommendChannelRight = (ImageView) findViewById(R.id.iv_recommend_channel_right);
        ivRecommendChannelLeft = (ImageView) findViewById(R.id.iv_recommend_channel_left);
        rbRecommendChannel1 = (RadioButton) findViewById(R.id.rb_recommend_channel_1);
        rbRecommendChannel2 = (RadioButton) findViewById(R.id.rb_recommend_channel_2);
        rbRecommendChannel3 = (RadioButton) findViewById(R.id.rb_recommend_channel_3);
        rbRecommendChannel4 = (RadioButton) findViewById(R.id.rb_recommend_channel_4);
        fmRadioView = (FMRadioView) findViewById(R.id.fm_view);

        findViewById(R.id.tv_fm_channel_confirm).setOnClickListener(this);
        ivRecommendChannelRight.setOnClickListener(this);
        ivRecommendChannelLeft.setOnClickListener(this);
        // In BLE mode a dial move only updates the label and curFmvalue, and nothing reaches the
        // accessory until confirm. In device mode every move is written into the params and saved
        // at once.
        fmRadioView.setOnValueChangeListener(new FMRadioView.OnValueChangeListener() {
            @Override
            public void onValueChange(float v) {
                if(isFromBle){
                    tvRecommendChannel.setText(""+v);
                    curFmvalue = v;
                }else{
                    mDevice.params.fmChannel = v;
                    fmChannelChange();
                }
            }
        });
    }

    private void initData() {
        getSupportActionBar().setTitle(getString(R.string.activity_title_setting_fm));
        // The BLE branch returns early, so the device lookup, the state listeners and the preset
        // buttons are never set up in that mode.
        if(isFromBle){
            // 扫描框连上的配件作为设备加入(262149)
            AppLib.getInstance().devMgr.register(262149, this);
            // If the accessory is already connected its value is read now. Otherwise a scan
            // starts, and msgArrival reads the value when a type-3 device message comes in under
            // the registered code.
            if(BleManager.getInstance().isConnected(BluetoothBleMgr.bleDevice)){
                showBleFmValue();
            }else{
                BluetoothBleMgr.startScanBleList(this);
            }
            return;
        }
        String bssid = getIntent().getStringExtra("extra_bssid");
        String uuid = getIntent().getStringExtra("extra_uuid");
        mDevMgr = AppLib.getInstance().devMgr;
        mDevice = mDevMgr.getDevByUuidAndBssid(uuid, bssid);
        // A missing or disconnected device closes the screen before any listener is registered.
        if(mDevice == null || !mDevice.isConnected) {
            VLog.v(TAG, "device is null or device is disconnected");
            finish();
            return;
        }
        mDevMgr.registerDeviceStateListener(this);
        AppLib.getInstance().phoneMgr.netMgr.registerNetworkSwitchListener(this);

        // Labels the four preset buttons from the first four entries of fmChannelArray, so that
        // array needs at least four values.
        rbRecommendChannel1.setText(""+mDevice.params.fmChannelArray[0]);
        rbRecommendChannel2.setText(""+mDevice.params.fmChannelArray[1]);
        rbRecommendChannel3.setText(""+mDevice.params.fmChannelArray[2]);
        rbRecommendChannel4.setText(""+mDevice.params.fmChannelArray[3]);
        // The initial check is set before the listener is attached, so showing the current preset
        // does not trigger a save.
        updateRadioButtonCheck();
        rgRecommendChannel.setOnCheckedChangeListener(checkedChangeListener);

        tvRecommendChannel.setText(""+mDevice.params.fmChannel);
        fmRadioView.setValue(mDevice.params.fmChannel);
    }

    @Override
    public boolean msgArrival(int what, Object msg) {
        // devType 3: the BLE accessory
        if(((Device) msg).devType == 3){
            showBleFmValue();
        }
        return false;
    }

    private void showBleFmValue(){
        // The callback's param is a Float; it becomes curFmvalue and is shown in both the label
        // and the dial.
        BluetoothBleMgr.getInstance().getFMValue(new VCallBack() {
            @Override
            public Object callBack(Object param) {
                curFmvalue = (Float) param;
                tvRecommendChannel.setText(""+curFmvalue);
                fmRadioView.setValue(curFmvalue);
                return null;
            }
        });
    }

    /**
     * 刷新radiobutton的选中状态
     */
    private void updateRadioButtonCheck(){
        if(mDevice.params.fmChannel == mDevice.params.fmChannelArray[0]){
            rgRecommendChannel.check(R.id.rb_recommend_channel_1);
        }else if(mDevice.params.fmChannel == mDevice.params.fmChannelArray[1]){
            rgRecommendChannel.check(R.id.rb_recommend_channel_2);
        }else if(mDevice.params.fmChannel == mDevice.params.fmChannelArray[2]){
            rgRecommendChannel.check(R.id.rb_recommend_channel_3);
        }else if(mDevice.params.fmChannel == mDevice.params.fmChannelArray[3]){
            rgRecommendChannel.check(R.id.rb_recommend_channel_4);
        }else{
            rgRecommendChannel.clearCheck();
        }
    }

    /**
     * Copies the chosen preset into fmChannel and saves it. An id outside the four, such as the -1
     * a clearCheck reports, leaves fmChannel unchanged but still calls fmChannelChange.
     */
    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_recommend_channel_1:
                    mDevice.params.fmChannel = mDevice.params.fmChannelArray[0];
                    break;
                case R.id.rb_recommend_channel_2:
                    mDevice.params.fmChannel = mDevice.params.fmChannelArray[1];
                    break;
                case R.id.rb_recommend_channel_3:
                    mDevice.params.fmChannel = mDevice.params.fmChannelArray[2];
                    break;
                case R.id.rb_recommend_channel_4:
                    mDevice.params.fmChannel = mDevice.params.fmChannelArray[3];
                    break;
            }
            fmChannelChange();
        }
    };

    @Override
    public void connected(Device device) {
    }

    @Override
    public void disconnected(Device device) {
		// A disconnect reported while a device is being renamed is ignored.
		if (AppLib.getInstance().devMgr.isChangingDevName) {
			VLog.v(TAG, "AppLib.getInstance().devMgr.isChangingDevName = true");
			return;
		}

        // Closes only when the disconnected device's uuid matches this screen's device, compared
        // case-insensitively.
        if(mDevice != null && device != null && device.devUuid.equalsIgnoreCase(mDevice.devUuid)) {
            VToast.makeLong(MessageFormat.format(getString(R.string.device_msg_disconncet), device.getName()));
            finish();
        }
    }

    @Override
    protected boolean needReconnectApNetwork() {
        // Only a device of type 1 asks the base class to reconnect the AP network; in BLE mode
        // mDevice is null, so the answer is false.
        return mDevice != null && mDevice.devType == 1;
    }

    @Override
    public void onInternetConnected(WifiHandler arg0) {
    }

    @Override
    public void onCameraWifiConnected(Device arg0) {
    }

    @Override
    public void onCameraWifiDisconnected(boolean isPreDisConn) {
        // Reacts only to a disconnect not flagged by isPreDisConn, and only while the screen is
        // not already finishing.
        if(!isPreDisConn && !isFinishing()) {
			if (AppLib.getInstance().devMgr.isChangingDevName) {
				VLog.v(TAG, "AppLib.getInstance().devMgr.isChangingDevName = true");
				return;
			}

            VLog.v(TAG, "onCameraWifiDisconnected isPreDisConn = "
                    + isPreDisConn + ", camerawifi disconnect, finish activity.");
            finish();
        }
    }

    private void fmChannelChange() {
        VLog.i(TAG, "fmChannelChange:" + mDevice.params.fmChannel);
        // The task's background step sends fm_channel as whole tenths and returns the fault
        // number. Its post step treats 0 as success: it marks audio as playing and refreshes the
        // label, dial and preset group; any other value shows a save-failed toast.
        new VTask() {
            @Override
            protected Object runInBackground(Object params) {
                // The cast truncates; for example, 100.5 is sent as 1005.
                GeneralParam param = new GeneralParam.Builder().param("fm_channel", (int)(mDevice.params.fmChannel*10)).build();
                return AppLib.getInstance().devMgr.generalSaveParams(mDevice, param).faultNo;
            }

            @Override
            protected void onPostExecute(Object result) {
                if((Integer)result == 0) {
                    isPlayFMAudio = true;
                    tvRecommendChannel.setText(""+mDevice.params.fmChannel);
                    fmRadioView.setValue(mDevice.params.fmChannel);
                    // Detaches the listener while the group is re-checked, so that check() does
                    // not call fmChannelChange and save again.
                    rgRecommendChannel.setOnCheckedChangeListener(null);
                    updateRadioButtonCheck();
                    rgRecommendChannel.setOnCheckedChangeListener(checkedChangeListener);
                }else{
                    VToast.makeShort(R.string.comm_msg_save_failed);
                }
            }
        };

    }

    @Override
    public void onStop() {
        super.onStop();
        if (isPlayFMAudio) {
            // The pause runs on a background thread through SystemUtils.asyncTaskExec.
            // fmAudioPlayOrPause is called with false, and its fault number decides whether
            // isPlayFMAudio is cleared.
            AsyncTask exe = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    return pauseFmAudio(params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    handlePauseResult((Integer)result);
                }

                protected Integer pauseFmAudio(Object[] params) {
                    return AppLib.getInstance().devMgr.fmAudioPlayOrPause(mDevice, false);
                }

                protected void handlePauseResult(Integer faultNo){
                    super.onPostExecute(faultNo);
                    if(faultNo == 0) {
                        isPlayFMAudio = false;
                    }else{
                        VToast.makeShort(R.string.comm_msg_save_failed);
                    }
                }
            };

            SystemUtils.asyncTaskExec(exe);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_recommend_channel_left:
                if(isFromBle){
                    // Steps down by 0.1; for example, 100.0 becomes (1000 - 1) / 10 = 99.9. Once
                    // the value reaches 87.0 the guard stops further steps.
                    if (curFmvalue > 87) {                                          // FM范围在87~108之间
                        fmRadioView.setValue(((curFmvalue*10-1)/10));               // 逆时针调频
                        curFmvalue = ((curFmvalue*10-1)/10);
                        tvRecommendChannel.setText(""+curFmvalue);
                    }
                }else{
                    // The same step in device mode, except that the new value is written into the
                    // params and saved immediately.
                    if (mDevice.params.fmChannel > 87) {                       // FM范围在87~108之间
                        mDevice.params.fmChannel = ((mDevice.params.fmChannel*10-1)/10);      // 逆时针调频
                        fmChannelChange();
                    }
                }
                break;
            case R.id.iv_recommend_channel_right:
                if(isFromBle){
                    // Steps up by 0.1; for example, 107.9 becomes 108.0, after which the guard
                    // blocks further steps.
                    if (curFmvalue < 108) {                                         // FM范围在87~108之间
                        fmRadioView.setValue(((curFmvalue * 10) + 1) / 10);         // 顺时针调频
                        curFmvalue = ((curFmvalue * 10) + 1) / 10;
                        tvRecommendChannel.setText(""+curFmvalue);
                    }
                }else{
                    if (mDevice.params.fmChannel < 108) {                      // FM范围在87~108之间
                        mDevice.params.fmChannel = ((mDevice.params.fmChannel * 10) + 1) / 10;    // 顺时针调频
                        fmChannelChange();
                    }
                }
                break;
            case R.id.tv_fm_channel_confirm:
                // In BLE mode the value is written to the accessory and returned as a string with
                // a trailing space under "cur_fm_vaule". Device mode just closes, because every
                // change was already saved.
                if(isFromBle){
                    BluetoothBleMgr.getInstance().setFmValue(curFmvalue);
                    Intent intent = new Intent();
                    intent.putExtra("cur_fm_vaule", curFmvalue+" ");
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            default:
                break;
        }
    }

}
