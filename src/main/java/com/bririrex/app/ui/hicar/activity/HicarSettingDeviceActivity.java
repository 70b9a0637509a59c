/*
 * Shows and edits the settings of one camera device, plus a local auto-connect switch. initData
 * finds the device from the intent's extras, and QueryDeviceParamTask reads its parameters in the
 * background into the DeviceParamInfo it shares with mDevice; updateViews then draws the option
 * buttons from it. A tap redraws the selection at once and hands a save request to
 * modifyDeviceParam. paramsCallBack then writes the new value into params on success, or redraws
 * from the unchanged params on failure. SD card formatting is a separate flow: a confirm dialog, a
 * format request, a 500 ms progress timer, and device messages that end in formatSuccess or
 * formatFailure, while initScreen sizes the layout once by aspect ratio.
 */
package com.bririrex.app.ui.hicar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam.ddpplugin.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.hicar.model.HicarConfig;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.hicar.AdaptiveMgr;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.widget.WAysnTask;
import com.bririrex.app.ui.util.widget.WeakTimerTask;
import com.bririrex.app.ui.widget.dialog.FileOperateProgressDialog;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;

import java.text.MessageFormat;

import org.json.JSONObject;

/**
 * Registered in init as a device-state listener, a network-switch listener and a message observer
 * for two message IDs. onDestroy calls the matching unregister methods, so any registration added
 * to init needs its counterpart there.
 */
public class HicarSettingDeviceActivity extends HicarAbsActivity implements View.OnClickListener, IDeviceStateListener,
        NetworkSwitchListener, IMsgObserver {

    private static final String TAG = "HicarSettingDeviceActivity";
    /**
     * Same object as AppLib.getInstance().devMgr, assigned in initData before QueryDeviceParamTask
     * starts. The task reaches it through the activity, so that order has to hold.
     */
    private DeviceService mDevMgr;
    private TextView mTvAlbumTitle;
    private ImageView wifiImgBtn, arrowDev, arrowAbout, arrowFormat;
    private RelativeLayout autoconnectLayout, devicesLayout, aboutLayout, formatLayout, microLayout;
    private LinearLayout allLayout, recordLayout1, recordLayout2;
    private View tabParkLayout, tabCommonLayout, aiInstallLayout, batteryProtectLayout, recordDurationLayout;
    private TextView tabApp, tabCommon, tabPark;
    private TextView autoconnectTitle, devicesTitle, aboutTitle, microTitle, algorithmTitle, gsensorTitle, formatTitle, parking15Title, videoDurationTitle, batteryTitle;
    private TextView algorithmInfo, gsensorInfo, videoDurationInfo, batteryInfo;
    private TextView carStallSuoshi, carStallNormal, carStallSleep;
    private TextView powerMode15min, powerMode1h, powerMode6h, powerMode24h, powerModeOff, aiAlgorithmHight, aiAlgorithmLow, aiAlgorithmOff;
    private TextView sensorHight, sensorMiddle, sensorLow, sensorOff;
    private TextView batteryProtectHigth, batteryProtectLow, batteryProtectMiddle;
    /**
     * Null when no device matches the intent's uuid and bssid. The about and format click handlers
     * check for null; the layout helpers dereference it and are reached through updateViews after
     * a successful query.
     */
    private Device mDevice;
    /**
     * After initData it is the same DeviceParamInfo instance as mDevice.params, so writes here, as
     * in paramsCallBack, change the device model too. It stays null when the device was not
     * connected at start.
     */
    private DeviceParamInfo params;
    /**
     * Read once in initData. The auto-connect click flips isAutoConnect on this object and passes
     * the same object back to updateHicarConfig.
     */
    private HicarConfig hicarConfig;
    private ImageView micaroImg;

    /**
     * Action codes passed through modifyDeviceParam as the option argument of SaveParamsCallBack.
     * Inside this class they only pick a branch in paramsCallBack, so each must differ from the
     * others.
     */
    private static final int ACTION_MICRO = 13;
    public static final int CAR_STATIC_PARKING = 6;
    public static final int RECORD_DURATION = 7;
    public static final int BATTERY_PROTECT = 8;
    public static final int COLLISION_SENSITIVITY_ADJUST = 9;
    public static final int AI_ALGORITHM = 15;

    /**
     * Second half of the optimistic update that onClick starts, since the button selection is
     * already redrawn before the save. On faultNo 0 the callback stores value into params. On any
     * other faultNo it redraws the control from params, which still holds the old value, so the
     * early selection is undone.
     */
    private SaveParamsCallBack paramsCallBack = new SaveParamsCallBack() {

        @Override
        public void saveParamsCallBack(int option, int faultNo, int value) {
            if (faultNo == 0) {
                switch (option) {
                    case CAR_STATIC_PARKING:
                        // An empty parkingModeACC marks a device with only the on/off parking
                        // switch; there value is parkingMode itself (1 on, 2 off). Otherwise value
                        // is a stall mode 0..2, turned back into the parking_status string. The
                        // record duration row is then reevaluated, because hibernate hides it and
                        // the other modes show it.
                        if (StringUtils.isEmpty(params.parkingModeACC)) {
                            params.parkingMode = value;
                        } else {
                            updateCarStallMode(value);
                            showRecordDurationLayout();
                        }
                        break;
                    // These four cases store value as given; it is the same code onClick drew and
                    // sent, so params and the screen now agree.
                    case RECORD_DURATION:
                        params.parkingPower = value;
                        break;
                    case BATTERY_PROTECT:
                        params.powerGuardValue = value;
                        break;
                    case COLLISION_SENSITIVITY_ADJUST:
                        params.gSensor = value;
                        break;
                    case ACTION_MICRO:
                        // ACTION_MICRO is sent with value -1, so success flips the stored flag
                        // instead of reading value. onClick sent the opposite of this flag, so
                        // after the flip the two agree.
                        params.isOpenMIC = params.isOpenMIC ? false : true;
                        break;
                    case AI_ALGORITHM:
                        params.aiAlgorithmSensitivity = value;
                        break;

                    default:
                        break;
                }
                // The return keeps the success path out of the redraw switch below.
                return;
            }
            // Failure path: params was not changed, so each case redraws from the stored value.
            // For example, a failed gsensor_mode 2 save while gSensor is still 0 reselects the
            // high button and clears the low one.
            switch (option) {
                case CAR_STATIC_PARKING:
                    if (StringUtils.isEmpty(params.parkingModeACC)) {
                        // Legacy mapping back to buttons: parkingMode 1 (on) selects button 0, and
                        // any other value selects button 1.
                        updateParking(params.parkingMode == 1 ? 0 : 1);
                    } else {
                        updateParking(getCarStallMode());
                    }
                    break;
                case RECORD_DURATION:
                    updateRecord(params.parkingPower);
                    break;
                case BATTERY_PROTECT:
                    // powerGuardValue is a float, so it is cast. A voltage such as 11.8 becomes
                    // 11, but updatepower checks the float field for values of 5.0 or more before
                    // it uses this int.
                    updatepower((int) params.powerGuardValue);
                    break;
                case COLLISION_SENSITIVITY_ADJUST:
                    updateSensor(params.gSensor);
                    break;
                case ACTION_MICRO:
                    // The image was flipped before the save; redrawing from the unflipped
                    // isOpenMIC puts it back.
                    micaroImg.setImageResource(params.isOpenMIC ? R.drawable.hicar_switch_on : R.drawable.hicar_switch_off);
                    break;
                case AI_ALGORITHM:
                    updateAialgorithm(params.aiAlgorithmSensitivity);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 格式化进度时长
     */
    private static final int STORAGE_FORMAT_PROGRESS_DURATION = 50 * 1000;

    /**
     * Created in showStorageFormatDialog and set back to null by the dismiss callbacks of
     * formatSuccess and formatFailure. Both of those return early when it is null or not showing.
     */
    private FileOperateProgressDialog mStorageFormatDialog;
    /**
     * Runs StorageFormatTimerTask every 500 ms, so 100 steps take 50 000 ms, the same as the 50 *
     * 1000 duration constant above. stopFormatTimer cancels it and sets it to null.
     */
    private VTimer mStorageFormatTimer;

    /**
     * Set to true only by the success message in msgArrival. The timer reads it when the count
     * reaches 100, to choose between formatSuccess and formatFailure.
     */
    private boolean mIsFormatSuccess;
    /**
     * Percent shown in the format dialog. It is incremented on each timer tick and reset to 0 in
     * stopFormatTimer.
     */
    private int mFormatProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hicar_setting_device_activity_layout);
        // Order matters: init binds the views and listeners that initScreen then resizes and
        // initData fills. initData may also start the query whose result draws into those views.
        init();
        initScreen();
        initData();
    }

    private void init() {
        AdaptiveMgr.getInstance().initTitleScreen((ViewGroup) findViewById(R.id.title_back_layout));
        findViewById(R.id.title_back_layout).setOnClickListener(this);
        allLayout = (LinearLayout) findViewById(R.id.all_layout);
        tabCommonLayout = findViewById(R.id.tab_commont_layout);
        tabParkLayout = findViewById(R.id.tab_parking_layout);
        tabApp = (TextView) findViewById(R.id.app_tab_text);
        tabCommon = (TextView) findViewById(R.id.baseset_tab_text);
        tabPark = (TextView) findViewById(R.id.park_tab_text);

        autoconnectLayout = (RelativeLayout) findViewById(R.id.hicar_auto_layout);
        devicesLayout = (RelativeLayout) findViewById(R.id.connect_layout);
        // The device row stays hidden, although the adapt methods still size it.
        devicesLayout.setVisibility(View.GONE);
        aboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
        microLayout = (RelativeLayout) findViewById(R.id.micro_layout);
        formatLayout = (RelativeLayout) findViewById(R.id.format_layout);

        autoconnectTitle = (TextView) findViewById(R.id.auto_connect);
        devicesTitle = (TextView) findViewById(R.id.device_text);
        aboutTitle = (TextView) findViewById(R.id.about_text);
        microTitle = (TextView) findViewById(R.id.micro_text);
        algorithmTitle = (TextView) findViewById(R.id.algorithm_text);
        gsensorTitle = (TextView) findViewById(R.id.gsensor_text);
        algorithmInfo = (TextView) findViewById(R.id.algorithm_info);
        gsensorInfo = (TextView) findViewById(R.id.gsensor_info);
        formatTitle = (TextView) findViewById(R.id.format_text);
        parking15Title = (TextView) findViewById(R.id.parking_video_text);
        videoDurationTitle = (TextView) findViewById(R.id.video_duration_text);
        videoDurationInfo = (TextView) findViewById(R.id.video_duration_info);
        batteryTitle = (TextView) findViewById(R.id.battery_text);
        batteryInfo = (TextView) findViewById(R.id.battery_info);
        arrowDev = (ImageView) findViewById(R.id.device_arrow);
        arrowAbout = (ImageView) findViewById(R.id.about_arrow);
        arrowFormat = (ImageView) findViewById(R.id.format_arrow);
        aiInstallLayout = findViewById(R.id.algorithm_layout);
        aiAlgorithmHight = (TextView) findViewById(R.id.ai_algorithm_hight);
        aiAlgorithmLow = (TextView) findViewById(R.id.ai_algorithm_low);
        aiAlgorithmOff = (TextView) findViewById(R.id.ai_algorithm_off);
        sensorHight = (TextView) findViewById(R.id.sensor_hight);
        sensorMiddle = (TextView) findViewById(R.id.sensor_middle);
        sensorLow = (TextView) findViewById(R.id.sensor_low);
        sensorOff = (TextView) findViewById(R.id.sensor_off);
        wifiImgBtn = (ImageView) findViewById(R.id.wifi_btn);
        micaroImg = (ImageView) findViewById(R.id.micro_img);
        carStallSuoshi = (TextView) findViewById(R.id.parking_video_mode_suoshi);
        carStallNormal = (TextView) findViewById(R.id.parking_video_mode_normal);
        carStallSleep = (TextView) findViewById(R.id.parking_video_mode_sleep);
        powerMode15min = (TextView) findViewById(R.id.record_video_mode_15);
        powerMode1h = (TextView) findViewById(R.id.record_video_mode_1);
        powerMode6h = (TextView) findViewById(R.id.record_video_mode_6);
        powerMode24h = (TextView) findViewById(R.id.record_video_mode_24);
        powerModeOff = (TextView) findViewById(R.id.record_video_mode_off);
        recordDurationLayout = findViewById(R.id.record_video_mode_layout);
        batteryProtectHigth = (TextView) findViewById(R.id.power_video_mode_hight);
        batteryProtectMiddle = (TextView) findViewById(R.id.power_video_mode_middle);
        batteryProtectLow = (TextView) findViewById(R.id.power_video_mode_low);
        batteryProtectLayout = findViewById(R.id.power_video_mode_layout);
        recordLayout1 = (LinearLayout) findViewById(R.id.record_layout1);
        recordLayout2 = (LinearLayout) findViewById(R.id.record_layout2);

        mTvAlbumTitle = (TextView) findViewById(R.id.tv_title);
        mTvAlbumTitle.setText(R.string.activity_title_setting);
        aiAlgorithmHight.setOnClickListener(this);
        aiAlgorithmLow.setOnClickListener(this);
        aiAlgorithmOff.setOnClickListener(this);
        sensorHight.setOnClickListener(this);
        sensorMiddle.setOnClickListener(this);
        sensorLow.setOnClickListener(this);
        sensorOff.setOnClickListener(this);
        autoconnectLayout.setOnClickListener(this);
        microLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        formatLayout.setOnClickListener(this);
        carStallSuoshi.setOnClickListener(this);
        carStallNormal.setOnClickListener(this);
        carStallSleep.setOnClickListener(this);
        powerMode15min.setOnClickListener(this);
        powerMode1h.setOnClickListener(this);
        powerMode6h.setOnClickListener(this);
        powerMode24h.setOnClickListener(this);
        powerModeOff.setOnClickListener(this);
        batteryProtectHigth.setOnClickListener(this);
        batteryProtectMiddle.setOnClickListener(this);
        batteryProtectLow.setOnClickListener(this);
        // Both IDs arrive in msgArrival, where 263171 ends formatting as a success and 263170 as a
        // failure.
        AppLib.getInstance().devMgr.register(263171, this);
        AppLib.getInstance().devMgr.register(263170, this);
        // These listeners deliver disconnected and onCameraWifiDisconnected, which hide the two
        // settings tabs.
        AppLib.getInstance().devMgr.registerDeviceStateListener(this);
        AppLib.getInstance().phoneMgr.netMgr.registerNetworkSwitchListener(this);
    }

    private void initData() {
        // Both extras are needed to identify the device. If they match no device, or the device is
        // not connected, the two settings tabs are hidden and params stays null.
        String bssid = getIntent().getStringExtra("extra_bssid");
        String uuid = getIntent().getStringExtra("extra_uuid");
        mDevMgr = AppLib.getInstance().devMgr;
        mDevice = mDevMgr.getDevByUuidAndBssid(uuid, bssid);
        if (mDevice != null && mDevice.isConnected) {
            // Shares the device's own parameter object; the query task assigns it again after
            // parsing.
            params = mDevice.params;
            // The query runs in the background, and onResult then calls updateViews or finish.
            SystemUtils.asyncTaskExec(new QueryDeviceParamTask(this));
        } else {
            tabCommonLayout.setVisibility(View.GONE);
            tabParkLayout.setVisibility(View.GONE);
        }
        // The auto-connect switch is local configuration, so it is drawn whether or not a device
        // is connected.
        hicarConfig = HicarServiceMgr.getInstance().getHicarConfig();
        wifiImgBtn.setImageResource(hicarConfig.isAutoConnect ? R.drawable.hicar_switch_on : R.drawable.hicar_switch_off);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VApplication.getApplication().curActivity = this;
    }

    @Override
    public void onClick(View v) {
        // This local GeneralParam shadows the params field, so every read of the device parameters
        // in this method goes through this.params.
        GeneralParam params;
        switch (v.getId()) {
            case R.id.title_back_layout:
                finish();
                break;
            case R.id.hicar_auto_layout:
                // Saved at once through updateHicarConfig, with no device round trip and so no
                // rollback step.
                hicarConfig.isAutoConnect = !hicarConfig.isAutoConnect;
                wifiImgBtn.setImageResource(hicarConfig.isAutoConnect ? R.drawable.hicar_switch_on : R.drawable.hicar_switch_off);
                HicarServiceMgr.getInstance().updateHicarConfig(hicarConfig);
                break;
            case R.id.about_layout:
                Intent aboutIntent = new Intent(this, HicarAboutActivity.class);
                // Without a device, the about screen is started with no extras.
                if (mDevice != null) {
                    aboutIntent.putExtra("extra_uuid", mDevice.devUuid);
                    aboutIntent.putExtra("extra_bssid", mDevice.bssid);
                }
                startActivity(aboutIntent);
                break;
            case R.id.micro_layout:
                // Sends the opposite of the current flag and draws it at once; isOpenMIC itself
                // changes only when paramsCallBack sees success. The ACTION_MICRO branch does not
                // read value, so -1 is passed.
                params = new GeneralParam.Builder().param("mic_switch", !this.params.isOpenMIC ? "on" : "off").build();
                micaroImg.setImageResource(!this.params.isOpenMIC ? R.drawable.hicar_switch_on : R.drawable.hicar_switch_off);
                modifyDeviceParam(ACTION_MICRO, params, -1);
                break;
            case R.id.ai_algorithm_hight:
                // Each selection case returns early when the stored value already matches, so the
                // current choice never sends a request. Otherwise it redraws the selection first,
                // then saves, and paramsCallBack keeps or reverts it.
                if (this.params.aiAlgorithmSensitivity == 2) {
                    return;
                }
                // AI sensitivity is sent as a string but stored as the int the query maps it to:
                // high 2, low 1, off 0.
                params = new GeneralParam.Builder().param("ai_algorithm_sensitivity", "high").build();
                updateAialgorithm(2);
                modifyDeviceParam(AI_ALGORITHM, params, 2);
                break;
            case R.id.ai_algorithm_low:
                if (this.params.aiAlgorithmSensitivity == 1) {
                    return;
                }
                params = new GeneralParam.Builder().param("ai_algorithm_sensitivity", "low").build();
                updateAialgorithm(1);
                modifyDeviceParam(AI_ALGORITHM, params, 1);
                break;
            case R.id.ai_algorithm_off:
                if (this.params.aiAlgorithmSensitivity == 0) {
                    return;
                }
                params = new GeneralParam.Builder().param("ai_algorithm_sensitivity", "off").build();
                updateAialgorithm(0);
                modifyDeviceParam(AI_ALGORITHM, params, 0);
                break;
            case R.id.sensor_hight:  //高
                // G-sensor levels are sent and stored as the same ints: 0 high, 1 middle, 2 low, 3
                // off. These are also the codes updateSensor selects on.
                if (this.params.gSensor == 0) {
                    return;
                }
                params = new GeneralParam.Builder().param("gsensor_mode", 0).build();
                updateSensor(0);
                modifyDeviceParam(COLLISION_SENSITIVITY_ADJUST, params, 0);
                break;
            case R.id.sensor_middle://中
                if (this.params.gSensor == 1) {
                    return;
                }
                params = new GeneralParam.Builder().param("gsensor_mode", 1).build();
                updateSensor(1);
                modifyDeviceParam(COLLISION_SENSITIVITY_ADJUST, params, 1);
                break;
            case R.id.sensor_low://低
                if (this.params.gSensor == 2) {
                    return;
                }
                params = new GeneralParam.Builder().param("gsensor_mode", 2).build();
                updateSensor(2);
                modifyDeviceParam(COLLISION_SENSITIVITY_ADJUST, params, 2);
                break;
            case R.id.sensor_off:// 关
                if (this.params.gSensor == 3) {
                    return;
                }
                params = new GeneralParam.Builder().param("gsensor_mode", 3).build();
                updateSensor(3);
                modifyDeviceParam(COLLISION_SENSITIVITY_ADJUST, params, 3);
                break;
            case R.id.format_layout:
                // Formatting starts only on a connected device that is not already formatting;
                // otherwise a toast is shown and nothing is sent.
                if (mDevice != null && mDevice.isConnected) {
                    if (!mDevice.resStatis.isSDcardFormating) {
                        handleFormatSDCard();
                    } else {
                        VToast.makeLong(R.string.storage_msg_dev_sdcard_format_fail);
                    }
                } else {
                    VToast.makeLong(R.string.comm_msg_device_connect);
                }
                break;
            case R.id.parking_video_mode_suoshi://停车录像压缩
                // On a legacy device (empty parkingModeACC) this button means parking on. It is
                // stored as parkingMode 1 but drawn as button index 0. The else branch uses
                // getCarStallMode's codes, where timelapse is 0 for both the request value and the
                // drawn button.
                if (StringUtils.isEmpty(this.params.parkingModeACC)) {
                    if (this.params.parkingMode == 1) {
                        return;
                    }
                    params = new GeneralParam.Builder().param("parking_mode_switch", "on").build();
                    updateParking(0);
                    modifyDeviceParam(CAR_STATIC_PARKING, params, 1);
                } else {
                    if (getCarStallMode() == 0) {
                        return;
                    }
                    params = new GeneralParam.Builder().param("parking_status", "timelapse").build();
                    updateParking(0);
                    modifyDeviceParam(CAR_STATIC_PARKING, params, 0);
                }
                break;
            case R.id.parking_video_mode_normal://停车录像关
                // Legacy parking off is parkingMode 2, drawn as button index 1. ACC devices send
                // parking_status normal, which is stall code 1.
                if (StringUtils.isEmpty(this.params.parkingModeACC)) {
                    if (this.params.parkingMode == 2) {
                        return;
                    }
                    params = new GeneralParam.Builder().param("parking_mode_switch", "off").build();
                    updateParking(1);
                    modifyDeviceParam(CAR_STATIC_PARKING, params, 2);
                } else {
                    if (getCarStallMode() == 1) {
                        return;
                    }
                    params = new GeneralParam.Builder().param("parking_status", "normal").build();
                    updateParking(1);
                    modifyDeviceParam(CAR_STATIC_PARKING, params, 1);
                }
                break;
            case R.id.parking_video_mode_sleep: //停车休眠
                // Hibernate has no legacy on/off form: showParkingLayout hides this button when
                // parkingModeACC is empty, so this handler always sends parking_status.
                if (getCarStallMode() == 2) {
                    return;
                }
                params = new GeneralParam.Builder().param("parking_status", "hibernate").build();
                updateParking(2);
                modifyDeviceParam(CAR_STATIC_PARKING, params, 2);
                break;
            case R.id.record_video_mode_15:// 停车录像15分钟
                // Record duration is sent and stored as the same int code; the mapping is in the
                // comment above updateRecord.
                if (this.params.parkingPower == 0) {
                    return;
                }
                params = new GeneralParam.Builder().param("parking_power_mgr", 0).build();
                updateRecord(0);
                modifyDeviceParam(RECORD_DURATION, params, 0);
                break;
            case R.id.record_video_mode_1:
                if (this.params.parkingPower == 1) { // 0：15分钟, 1：1小时, 2：6小时, 3：24小时, 4：关闭
                    return;
                }
                params = new GeneralParam.Builder().param("parking_power_mgr", 1).build();
                updateRecord(1);
                modifyDeviceParam(RECORD_DURATION, params, 1);
                break;
            case R.id.record_video_mode_6:
                if (this.params.parkingPower == 2) {
                    return;
                }
                params = new GeneralParam.Builder().param("parking_power_mgr", 2).build();
                updateRecord(2);
                modifyDeviceParam(RECORD_DURATION, params, 2);
                break;
            case R.id.record_video_mode_24:
                if (this.params.parkingPower == 3) {
                    return;
                }
                params = new GeneralParam.Builder().param("parking_power_mgr", 3).build();
                updateRecord(3);
                modifyDeviceParam(RECORD_DURATION, params, 3);
                break;
            case R.id.record_video_mode_off:
                if (this.params.parkingPower == 4) {
                    return;
                }
                params = new GeneralParam.Builder().param("parking_power_mgr", 4).build();
                updateRecord(4);
                modifyDeviceParam(RECORD_DURATION, params, 4);
                break;
            case R.id.power_video_mode_hight:
                // Battery protection levels are sent as high, mid and low and stored as 0, 1 and
                // 2. This matches the parse in QueryDeviceParamTask.
                if (this.params.powerGuardValue == 0) {
                    return;
                }
                params = new GeneralParam.Builder().param("power_guard_value", "high").build();
                updatepower(0);
                modifyDeviceParam(BATTERY_PROTECT, params, 0);
                break;
            case R.id.power_video_mode_middle:
                if (this.params.powerGuardValue == 1) {
                    return;
                }
                params = new GeneralParam.Builder().param("power_guard_value", "mid").build();
                updatepower(1);
                modifyDeviceParam(BATTERY_PROTECT, params, 1);
                break;
            case R.id.power_video_mode_low:
                if (this.params.powerGuardValue == 2) {
                    return;
                }
                params = new GeneralParam.Builder().param("power_guard_value", "low").build();
                updatepower(2);
                modifyDeviceParam(BATTERY_PROTECT, params, 2);
                break;
            default:
                break;
        }
    }

    /**
     * 更新View
     */
    private void updateViews() {
        // Called from QueryDeviceParamTask.onResult after a successful parse, so params and
        // mDevice are set here.
        micaroImg.setImageResource(params.isOpenMIC ? R.drawable.hicar_switch_on : R.drawable.hicar_switch_off);
        updateAialgorithm(params.aiAlgorithmSensitivity);
        updateSensor(params.gSensor);
        // showParkingLayout must run before showRecordDurationLayout. It sets isConnectACC, which
        // updateRecord reads to relabel the off button.
        showParkingLayout();
        showRecordDurationLayout();
        showBatteryProtectLayout();
    }

    @Override
    public void disconnected(final Device device) {
        // Only a disconnect of this screen's device counts, with uuids compared ignoring case. The
        // toast and view changes are posted to globalHandler instead of being run in the callback.
        if (mDevice != null) {
            if (device != null && device.devUuid.equalsIgnoreCase(mDevice.devUuid)) {
                AppLib.getInstance().globalHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        VToast.makeLong(MessageFormat.format(getString(R.string.device_msg_disconncet), device.getName()));
                        tabCommonLayout.setVisibility(View.GONE);
                        tabParkLayout.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * A reconnect does nothing here. Nothing in this class makes the tabs visible again, so tabs
     * hidden by a disconnect stay hidden while this screen lives.
     */
    @Override
    public void connected(Device device) {
    }

    @Override
    public void onCameraWifiConnected(Device cameraDev) {
    }

    @Override
    public void onCameraWifiDisconnected(boolean userQuit) {
        // A disconnect the user chose, or one that arrives while the screen is finishing, leaves
        // the tabs as they are.
        if (!userQuit) {
            if (isFinishing()) {
                return;
            }
            tabCommonLayout.setVisibility(View.GONE);
            tabParkLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInternetConnected(WifiHandler wifiHandler) {
    }

    /**
     * The save runs in runInBackground. onPostExecute shows a toast on any nonzero faultNo and passes the
     * result to paramsCallBack, so the early selection is either kept or undone.
     */
    public void modifyDeviceParam(final int action, final GeneralParam params, final int value) {
        new VTask<Void, Integer>() {

            @Override
            protected Integer runInBackground(Void p) {
                // Only faultNo of the save response is kept; 0 means success to paramsCallBack and
                // to the toast check below.
                return AppLib.getInstance().devMgr.generalSaveParams(mDevice, params).faultNo;
            }

            @Override
            protected void onPostExecute(Integer faultNo) {
                if (faultNo != 0) {
                    VToast.makeShort(R.string.comm_msg_save_failed);
                }
                if (paramsCallBack != null) {
                    paramsCallBack.saveParamsCallBack(action, faultNo, value);
                }
            }

        };
    }

    /**
     * Static nested task that reaches the activity through getT. doInBackground returns 0 only
     * when the parameters were both read and parsed, and -1 otherwise.
     */
    private static final class QueryDeviceParamTask extends WAysnTask<HicarSettingDeviceActivity> {

        QueryDeviceParamTask(HicarSettingDeviceActivity t) {
            super(t);
        }

        @Override
        protected Integer doInBackground(Object... os) {
            HicarSettingDeviceActivity t = getT();
            // All parameters are read in one request. A name added here also needs a parse step
            // below before its value reaches params.
            String[] names = new String[]{"osd_switch", "default_user", "parking_power_mgr", "power_guard_value", "gsensor_mode", "mic_switch"
                    , "parking_mode_switch", "parking_status", "ai_algorithm_switch", "ai_algorithm_sensitivity", "timelapse_rec_switch"};
            // A nonzero faultNo triggers exactly one more identical query, and the second result
            // decides.
            RspMsg msg = t.mDevMgr.generalQueryParams(t.mDevice, names);
            if (msg.faultNo != 0) {
                msg = t.mDevMgr.generalQueryParams(t.mDevice, names);
            }
            if (msg.faultNo == 0) {
                // The success response is cast to JsonRspMsg, and its general result is unpacked
                // into one JSON object that the parse steps read.
                JSONObject  jsonObject = JsonUtils.unpackGeneralRes2Comm(((JsonRspMsg)msg).jsonRstData);
                VLog.v(TAG, "QueryDeviceParamTask"+jsonObject.toString());
                // osd_switch is the marker of a usable reply. Without it the task returns -1 and
                // onResult closes the screen.
                if (!StringUtils.isEmpty(jsonObject.toString()) && jsonObject.has("osd_switch")) {
                    t.params = t.mDevice.params;
                    // default_user is compared with bindedPhoneFlag, and a missing key gives a
                    // single space. A change is stored and passed to notifyMessage with ID 262401
                    // and the device.
                    String userPhone = jsonObject.optString("default_user", " ");
                    if (!userPhone.equals(t.mDevice.bindedPhoneFlag)) {
                        t.mDevice.bindedPhoneFlag = userPhone;
                        t.mDevMgr.notifyMessage(262401, t.mDevice);
                    }
                    t.params.isOpenMIC = JsonUtils.turn2Boolean(jsonObject, "mic_switch", "on");
                    // turnString2Int takes parallel arrays that pair each string with an int; here
                    // na, on and off map to 0, 1 and 2.
                    t.params.aiAlgorithmSwitch = JsonUtils.turnString2Int(jsonObject, "ai_algorithm_switch", new String[]{"na", "on", "off"},new int[]{0,1,2});
                    // Sensitivity na maps to -1, which updateAialgorithm treats as unsupported and
                    // hides the row. off, low and high map to 0, 1 and 2, the codes onClick uses.
                    t.params.aiAlgorithmSensitivity = JsonUtils.turnString2Int(jsonObject, "ai_algorithm_sensitivity", new String[]{"na","off", "low", "high"},new int[]{-1,0,1,2});
                    // A missing gsensor_mode or parking_power_mgr gives -1. updateSensor then
                    // selects nothing, and showRecordDurationLayout hides the duration row.
                    t.params.gSensor = jsonObject.optInt("gsensor_mode", -1);
                    t.params.parkingPower = jsonObject.optInt("parking_power_mgr", -1);
                    // parkingMode uses na 0, on 1, off 2; onClick and paramsCallBack rely on 1
                    // meaning on and 2 meaning off.
                    t.params.parkingMode = JsonUtils.turnString2Int(jsonObject, "parking_mode_switch", new String[]{"na", "on", "off"},new int[]{0,1,2});
                    t.params.timelapseRecMode = JsonUtils.turnString2Int(jsonObject, "timelapse_rec_switch", new String[]{"na", "on", "off"},new int[]{0,1,2});
                    // The empty-string default marks a device without parking_status, and the show
                    // helpers and click handlers branch on that emptiness. It also keeps the field
                    // non-null for the String switch in getCarStallMode.
                    t.params.parkingModeACC = jsonObject.optString("parking_status", "");
                    // powerGuardValue holds either a level or a voltage. high, mid, low and na map
                    // to 0, 1, 2 and -1, and any other string is parsed as a float, so 11.8 stays
                    // 11.8. An empty or missing value leaves the previous powerGuardValue in
                    // place.
                    String pwValue = jsonObject.optString("power_guard_value");
                    if (!StringUtils.isEmpty(pwValue)) {
                        t.params.powerGuardValue = JsonUtils.turnString2Int(jsonObject, "power_guard_value", new String[]{"high", "mid", "low", "na"},new int[]{0,1,2,-1});
                        if(!pwValue.equals("high") && !pwValue.equals("mid") && !pwValue.equals("low")&& !pwValue.equals("na")){
                            t.params.powerGuardValue = Float.valueOf(pwValue);
                        }
                    }
                } else {
                    return -1;
                }
            } else {
                return -1;
            }
            return 0;
        }

        @Override
        protected void onResult(Object result) {
            // faultNo 0 redraws every control from params. Any other result logs and closes the
            // screen.
            if (result instanceof Integer) {
                Integer faultNo = (Integer) result;
                HicarSettingDeviceActivity t = getT();

                if (faultNo == 0) {
                    t.updateViews();
                } else {
                    VLog.v(TAG, "query device param failed");
                    t.finish();
                }
            }
        }

    }

    /**
     * Chooses between legacy on/off parking and the three stall modes. A legacy device never
     * counts as ACC-connected. Its parking tab is shown only when parking_power_mgr was reported
     * (>= 0) and no power guard value was (< 0), and its hibernate button is hidden. For example,
     * parkingPower 1, powerGuardValue -1 and parkingMode 2 show the tab with button 1 selected.
     */
    private void showParkingLayout() {
        if (StringUtils.isEmpty(params.parkingModeACC)) {
            isConnectACC = false;
            if (params.parkingPower < 0 || params.powerGuardValue >= 0) {
                tabParkLayout.setVisibility(View.GONE);
            } else {
                carStallSleep.setVisibility(View.GONE);
                updateParking(params.parkingMode == 1 ? 0 : 1);
            }
        } else {
            // With parkingModeACC set, isConnectACC copies the device's flag, and the selected
            // button comes from the parking_status string.
            isConnectACC = mDevice.isConnectACC;
            updateParking(getCarStallMode());
        }

        // Only the ACC-connected case changes this row's title; otherwise it keeps the text from
        // the layout.
        if (isConnectACC) {
            parking15Title.setText(R.string.device_setting_car_stall);
        }
    }

    /**
     * The row is hidden in hibernate mode or when the device reported no parking_power_mgr;
     * parkingModeACC must be non-null here. paramsCallBack calls this after a stall mode change,
     * so choosing hibernate hides the row and leaving hibernate shows it again.
     */
    private void showRecordDurationLayout() {
        if (params.parkingModeACC.equals("hibernate") || (params.parkingPower < 0)) {
            recordDurationLayout.setVisibility(View.GONE);
        } else {
            recordDurationLayout.setVisibility(View.VISIBLE);
            updateRecord(params.parkingPower);
        }
    }

    /**
     * Shown for a legacy device that reported a power guard value, or for an ACC-mode device that
     * is ACC-connected. For example, parkingModeACC normal with isConnectACC false hides the row
     * whatever powerGuardValue holds.
     */
    private void showBatteryProtectLayout() {
        if ((params.powerGuardValue >= 0 && TextUtils.isEmpty(params.parkingModeACC)) ||
                (mDevice.isConnectACC && !TextUtils.isEmpty(params.parkingModeACC))) {
            batteryProtectLayout.setVisibility(View.VISIBLE);
            // The cast drops a voltage's fraction, but updatepower checks the float field itself
            // before it uses this int.
            updatepower((int) (params.powerGuardValue));
        } else {
            batteryProtectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * parkingModeACC must not be null, since a switch on a null String throws
     * NullPointerException. Unknown strings and the empty string both give 0, the same as
     * timelapse.
     */
    private int getCarStallMode() {
        switch (params.parkingModeACC) {
            case "normal":
                return 1;
            case "hibernate":
                return 2;
            case "timelapse":
            default:
                return 0;
        }
    }

    /**
     * Inverse of getCarStallMode for 0, 1 and 2; any other mode leaves parkingModeACC unchanged.
     */
    private void updateCarStallMode(int mode) {
        switch (mode) {
            case 0:
                params.parkingModeACC = "timelapse";
                break;
            case 1:
                params.parkingModeACC = "normal";
                break;
            case 2:
                params.parkingModeACC = "hibernate";
                break;
        }
    }

    /**
     * 0缩时录像 1正常录像 2休眠
     */
    private void updateParking(int power) {
        // All three buttons are cleared first so that at most one stays selected; a negative code
        // leaves none selected.
        carStallSuoshi.setSelected(false);
        carStallNormal.setSelected(false);
        carStallSleep.setSelected(false);
        if (power < 0) {//不支持此项
            return;
        }
        if (power == 0) {
            carStallSuoshi.setSelected(true);
        } else if (power == 1) {
            carStallNormal.setSelected(true);
        } else if (power == 2) {
            carStallSleep.setSelected(true);
        }
    }

    /**
     * Set only in showParkingLayout and read by updateRecord. Its value is false until
     * showParkingLayout has run.
     */
    private boolean isConnectACC;//是否连接ACC

    /**
     * 录制时长
     *
     * @param power 0：15分钟, 1：1小时, 2：6小时, 3：24小时, 4：关闭
     */
    private void updateRecord(int power) {
        // Same clear-then-select pattern as the other update methods; a code above 4 leaves all
        // five cleared.
        powerMode15min.setSelected(false);
        powerMode1h.setSelected(false);
        powerMode6h.setSelected(false);
        powerMode24h.setSelected(false);
        powerModeOff.setSelected(false);
        if (power < 0) {//不支持此项
            return;
        }
        switch (power) {
            case 0:
                powerMode15min.setSelected(true);
                break;
            case 1:
                powerMode1h.setSelected(true);
                break;
            case 2:
                powerMode6h.setSelected(true);
                break;
            case 3:
                powerMode24h.setSelected(true);
                break;
            case 4:
                powerModeOff.setSelected(true);
                break;
        }
        // On an ACC-connected device the last button is relabelled with the 48h string. Nothing
        // here sets the label back when isConnectACC is false.
        if (isConnectACC) {
            powerModeOff.setText(R.string.hicar_record_video_mode_48h);
        }
    }

    /**
     * The two model identifiers from VerConstant.modeMatchMethod get a fixed 12V label on the
     * first button only, disabled. A powerGuardValue of 5.0 or more is a voltage and is shown the
     * same way, so 11.8 gives 11.8V. Both paths return before the selection step, so power is then
     * not read.
     */
    private void updatepower(int power) {
        if (VerConstant.modeMatchMethod(mDevice).equals("BelteTix mola_E5") || VerConstant.modeMatchMethod(mDevice).equals("BelteTix mola_E3")) {
            batteryProtectHigth.setText("12V");
            batteryProtectHigth.setEnabled(false);
            batteryProtectMiddle.setVisibility(View.GONE);
            batteryProtectLow.setVisibility(View.GONE);
            return;
        } else if (params.powerGuardValue >= 5.0f) {
            batteryProtectHigth.setText(params.powerGuardValue + "V");
            batteryProtectHigth.setEnabled(false);
            batteryProtectMiddle.setVisibility(View.GONE);
            batteryProtectLow.setVisibility(View.GONE);
            return;
        }

        // Level path: clear all three, then select by code (0 high, 1 middle, 2 low); a negative
        // code selects nothing.
        batteryProtectHigth.setSelected(false);
        batteryProtectMiddle.setSelected(false);
        batteryProtectLow.setSelected(false);
        if (power < 0) {//不支持此项
            return;
        }
        if (power == 0) {
            batteryProtectHigth.setSelected(true);
        } else if (power == 1) {
            batteryProtectMiddle.setSelected(true);
        } else if (power == 2) {
            batteryProtectLow.setSelected(true);
        }
    }

    /**
     * A negative sensitivity hides the whole AI row, and nothing in this class makes it visible
     * again.
     */
    private void updateAialgorithm(int algorithm) {
        aiAlgorithmHight.setSelected(false);
        aiAlgorithmLow.setSelected(false);
        aiAlgorithmOff.setSelected(false);
        if (algorithm < 0) {//不支持此项
            aiInstallLayout.setVisibility(View.GONE);
            return;
        }
        if (algorithm == 2) {
            aiAlgorithmHight.setSelected(true);
        } else if (algorithm == 1) {
            aiAlgorithmLow.setSelected(true);
        } else if (algorithm == 0) {
            aiAlgorithmOff.setSelected(true);
        }
    }

    /**
     * Codes 0..3 select high, middle, low and off. A negative code, as parsed from a missing key,
     * selects none but keeps the row visible.
     */
    private void updateSensor(int sensor) {
        sensorHight.setSelected(false);
        sensorMiddle.setSelected(false);
        sensorLow.setSelected(false);
        sensorOff.setSelected(false);
        if (sensor < 0) {
            return;
        }
        if (sensor == 0) {
            sensorHight.setSelected(true);
        } else if (sensor == 1) {
            sensorMiddle.setSelected(true);
        } else if (sensor == 2) {
            sensorLow.setSelected(true);
        } else if (sensor == 3) {
            sensorOff.setSelected(true);
        }
    }

    /**
     * First step of the format flow: a confirm dialog whose text depends on
     * VerConstant.supportFormatReboot for this device. Only onConfirm goes on to storageFormat.
     */
    private void handleFormatSDCard() {
        String confirmName;
        if (VerConstant.supportFormatReboot(mDevice)) {
            confirmName = getString(R.string.storage_con_dev_sdcard_format_confirm_emmc);
        } else {
            confirmName = getString(R.string.storage_con_dev_sdcard_format_confirm);
        }
        SimpleDialog dialog = new SimpleDialog(this);
        dialog.setSimpleDes(confirmName);
        dialog.setSimpleConfirmColor(getResources().getColor(R.color.color_C52524));
        dialog.isBackCancel = true;
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                // Dismissing the dialog without confirming sends nothing to the device.
                storageFormat();
            }
        });
        dialog.show();
    }

    /**
     * Sends the format request in the background. The progress dialog appears in onPreExecute,
     * before the request, so later timer ticks and messages find it in place.
     */
    private void storageFormat() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {

            @Override
            protected Integer doInBackground(Object... params) {
                // Blocking format request; only its faultNo is kept.
                return AppLib.getInstance().devMgr.formatDeviceSDCard(mDevice).faultNo;
            }

            @Override
            protected void onPostExecute(Integer faultNo) {
                super.onPostExecute(faultNo);
                if (faultNo == 0) {
                    // When the request is accepted, the device is marked as formatting, which
                    // makes a second format click show a toast instead, and the progress timer
                    // starts. A rejected request goes straight to formatFailure and a toast.
                    mDevice.resStatis.isSDcardFormating = true;
                    startFormatTimer();
                } else {
                    formatFailure();
                    VToast.makeLong(R.string.storage_msg_dev_sdcard_format_fail);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showStorageFormatDialog();
            }

        });
    }

    /**
     * Ticks start at once and repeat every 500 ms. The 101st tick, about 50 s later, reads 100 and
     * decides the outcome.
     */
    private void startFormatTimer() {
        mStorageFormatTimer = new VTimer("storage_format_timer");
        mStorageFormatTimer.schedule(new StorageFormatTimerTask(this), 0L, 500L);
    }

    /**
     * Timer task that receives the activity in onTimer and turns each tick into one step of
     * progress.
     */
    private static final class StorageFormatTimerTask extends WeakTimerTask<HicarSettingDeviceActivity> {

        StorageFormatTimerTask(HicarSettingDeviceActivity t) {
            super(t);
        }

        @Override
        protected void onTimer(final HicarSettingDeviceActivity t) {
            // All counter and dialog work is posted to globalUiHanlder instead of being done in
            // onTimer itself.
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {

                @Override
                public void run() {
                    // Post-increment means the value used is the count before this tick, so ticks
                    // read 0, 1, 2 and so on. The tick at 50 000 ms reads 100 and calls
                    // formatSuccess or formatFailure according to mIsFormatSuccess.
                    int progress = t.mFormatProgress++;
                    if (progress >= 100) {
                        if (t.mIsFormatSuccess) {
                            t.formatSuccess();
                        } else {
                            t.formatFailure();
                        }
                    } else {
                        t.updateStorageFormatDialog(progress);
                    }
                }
            });
        }
    }

    /**
     * A second call does nothing, because the field is already null. The progress count is reset
     * only together with a timer that exists.
     */
    private void stopFormatTimer() {
        if (mStorageFormatTimer != null) {
            mStorageFormatTimer.cancel();
            mStorageFormatTimer = null;
            mFormatProgress = 0;
        }
    }

    /**
     * The close button is hidden, and the title starts at 0 percent through the
     * operate_file_percent format.
     */
    private void showStorageFormatDialog() {
        mStorageFormatDialog = new FileOperateProgressDialog(this);
        mStorageFormatDialog.setCloseVisible(false);
        mStorageFormatDialog.setProgressTitle(MessageFormat.format(getString(R.string.operate_file_percent), 0));
        mStorageFormatDialog.setProgressDes(R.string.dialog_operate_storage_format);
        mStorageFormatDialog.show();
    }

    /**
     * Has no effect once a dismiss callback has cleared the dialog reference.
     */
    private void updateStorageFormatDialog(int progess) {
        if (mStorageFormatDialog != null) {
            mStorageFormatDialog.setProgress(progess,
                    MessageFormat.format(getString(R.string.operate_file_percent), progess));
        }
    }

    /**
     * Clears the formatting flag first so a later format click is allowed again, then stops the
     * timer. If the dialog is gone or hidden, nothing more is shown. Otherwise it switches to a
     * centered failure message and dismisses itself after a timeout of 3.
     */
    private void formatFailure() {
        mDevice.resStatis.isSDcardFormating = false;
        stopFormatTimer();
        if (mStorageFormatDialog == null || !mStorageFormatDialog.isShowing()) {
            return;
        }
        mStorageFormatDialog.setProgressTitleVisible(false);
        mStorageFormatDialog.setProgressVisible(false);
        mStorageFormatDialog.setProgressDesGravity(Gravity.CENTER);
        mStorageFormatDialog.setProgressDes(R.string.dialog_content_format_failure1);
        mStorageFormatDialog.setDismissTimeOut(3);
        // After the timeout the reference is cleared, so updateStorageFormatDialog and a later
        // formatSuccess or formatFailure no longer touch the dialog.
        mStorageFormatDialog.dismissTimeOut(new VCallBack() {

            @Override
            public Object callBack(Object result) {
                mStorageFormatDialog = null;
                return null;
            }
        });
    }

    /**
     * Called from the success message in msgArrival and, when mIsFormatSuccess is set at count
     * 100, from the timer. Unlike formatFailure, it leaves resStatis.isSDcardFormating as it is.
     */
    private void formatSuccess() {
        stopFormatTimer();
        if (mStorageFormatDialog == null || !mStorageFormatDialog.isShowing()) {
            return;
        }
        mStorageFormatDialog.setProgressTitleVisible(false);
        mStorageFormatDialog.setProgressVisible(false);
        mStorageFormatDialog.setProgressDesGravity(Gravity.CENTER);
        mStorageFormatDialog.setProgressDes(R.string.storage_msg_dev_sdcard_format_and_reset_ok_emmc);
        mStorageFormatDialog.setDismissTimeOut(3);
        mStorageFormatDialog.dismissTimeOut(new VCallBack() {

            @Override
            public Object callBack(Object result) {
                mStorageFormatDialog = null;
                // Only after the success message has been dismissed is the device reported
                // disconnected to the device manager.
                AppLib.getInstance().devMgr.deviceDisconnected(mDevice);
                return null;
            }
        });
    }

    /**
     * Receives the two IDs registered in init. The dialog work is posted to globalUiHanlder rather
     * than done in this method.
     */
    @Override
    public boolean msgArrival(int globalMsgID, Object obj) {
        VLog.v(TAG, "msgArrival;globalMsgID:" + globalMsgID);
        switch (globalMsgID) {
            case 263171:
                // The flag is set before posting, so a timer tick that reaches 100 afterwards also
                // picks success.
                mIsFormatSuccess = true;
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {

                    @Override
                    public void run() {
                        formatSuccess();
                    }
                });
                break;
            // Failure posts formatFailure without changing mIsFormatSuccess.
            case 263170:
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {

                    @Override
                    public void run() {
                        formatFailure();
                    }
                });
                break;
        }
        return false;
    }

    /**
     * Result hook for modifyDeviceParam: option is one of the action codes, faultNo 0 means saved,
     * and value is the code onClick chose.
     */
    public interface SaveParamsCallBack {
        public void saveParamsCallBack(int option, int faultNo, int value);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A format dialog still showing is dismissed, and the progress timer is stopped before the
        // listeners are unregistered.
        if (mStorageFormatDialog != null && mStorageFormatDialog.isShowing()) {
            mStorageFormatDialog.dismiss();
        }
        // the progress timer must not tick on into a closed screen
        stopFormatTimer();
        // Unregisters from the device manager and the network manager, matching the registrations
        // made in init.
        AppLib.getInstance().devMgr.unRegister(this);
        AppLib.getInstance().devMgr.unRegisterDeviceStateListener(this);
        AppLib.getInstance().phoneMgr.netMgr.unRegisterNetworkSwitchListener(this);
    }

    /**
     * Checks the aspect ratios in a fixed order and applies the first match. A screen that matches
     * none keeps the sizes from the layout file.
     */
    private void initScreen() {
        if (AdaptiveMgr.getInstance().isScreen3_4()) {
            adapt3_4();
        } else if (AdaptiveMgr.getInstance().isScreen4_3()) {
            adapt4_3();
        } else if (AdaptiveMgr.getInstance().isScreen16_9()) {
            adapt16_9();
        } else if (AdaptiveMgr.getInstance().isScreen24_9()) {
            adapt24_9();
        }
    }

    /**
     * For the 3:4 screen, text sizes, paddings and button sizes come from AdaptiveMgr's scaled
     * values, and each option row is split across screen_w.
     */
    private void adapt3_4() {
        int tabheigth = AdaptiveMgr.getInstance().getScaleheigth(30);
        tabApp.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabheigth);
        tabCommon.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabheigth);
        tabPark.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabheigth);
        int margin = AdaptiveMgr.getInstance().getScaleWight(37);
        allLayout.setPadding(margin, 0, margin, margin / 2);
        // Row heights are passed to setOldLinearParamsSite as fixed numbers, while text sizes,
        // spacing and button heights go through getScaleheigth or getScaleWight first.
        AdaptiveMgr.setOldLinearParamsSite(autoconnectLayout, AdaptiveMgr.MATCH_PARENT, 120);
        AdaptiveMgr.setOldLinearParamsSite(devicesLayout, AdaptiveMgr.MATCH_PARENT, 120);
        AdaptiveMgr.setOldLinearParamsSite(aboutLayout, AdaptiveMgr.MATCH_PARENT, 120);
        AdaptiveMgr.setOldLinearParamsSite(microLayout, AdaptiveMgr.MATCH_PARENT, 120);
        AdaptiveMgr.setOldLinearParamsSite(formatLayout, AdaptiveMgr.MATCH_PARENT, 120);
        int textheigth = AdaptiveMgr.getInstance().getScaleheigth(38);
        autoconnectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        devicesTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        autoconnectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        aboutTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        microTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        algorithmTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        gsensorTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        formatTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        parking15Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        videoDurationTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        batteryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        int infoheigth = AdaptiveMgr.getInstance().getScaleheigth(34);
        gsensorInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoheigth);
        algorithmInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoheigth);
        videoDurationInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoheigth);
        batteryInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoheigth);

        int buttonheigth = AdaptiveMgr.getInstance().getScaleheigth(40);
        aiAlgorithmHight.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        aiAlgorithmLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        aiAlgorithmOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        carStallSuoshi.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        carStallNormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        carStallSleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        batteryProtectHigth.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        batteryProtectMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        batteryProtectLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        sensorHight.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        sensorMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        sensorLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        sensorOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        powerMode15min.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        powerMode1h.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        powerMode6h.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        powerMode24h.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        powerModeOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        AdaptiveMgr.setOldRelativeParamsSite(arrowDev, 100, 100);
        AdaptiveMgr.setOldRelativeParamsSite(arrowAbout, 100, 100);
        AdaptiveMgr.setOldRelativeParamsSite(arrowFormat, 100, 100);

        int space = AdaptiveMgr.getInstance().getScaleWight(20);
        int heigth = AdaptiveMgr.getInstance().getScaleheigth(76);
        //报警灵敏度
        AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmHight,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        // Three buttons per row: each is (screen_w - 2 * space) / 3 wide, and only the middle one
        // gets left and right margins, so the row adds up to screen_w. For example, screen_w 1000
        // and space 20 give 320 + 20 + 320 + 20 + 320.
        LinearLayout.LayoutParams commParams5 = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmLow,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5.leftMargin = space;
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmOff,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        //停车录像
        AdaptiveMgr.setNowLinearParamsSite(carStallSuoshi,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5 = AdaptiveMgr.setNowLinearParamsSite(carStallNormal,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5.leftMargin = space;
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(carStallSleep,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);

        //截至电压
        AdaptiveMgr.setNowLinearParamsSite(batteryProtectHigth,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5 = AdaptiveMgr.setNowLinearParamsSite(batteryProtectMiddle,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5.leftMargin = space;
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(batteryProtectLow,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        AdaptiveMgr.setNowLinearParamsSite(sensorHight,
                (AdaptiveMgr.getInstance().screen_w - space * 3) / 4, heigth);

        //碰撞灵敏度
        commParams5 = AdaptiveMgr.setNowLinearParamsSite(sensorMiddle,
                (AdaptiveMgr.getInstance().screen_w - space * 3) / 4, heigth);
        commParams5.leftMargin = space;
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(sensorLow,
                (AdaptiveMgr.getInstance().screen_w - space * 3) / 4, heigth);
        // sensorLow is sized a second time so that its returned params can take the right margin.
        commParams5 = AdaptiveMgr.setNowLinearParamsSite(sensorLow,
                (AdaptiveMgr.getInstance().screen_w - space * 3) / 4, heigth);
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(sensorOff,
                (AdaptiveMgr.getInstance().screen_w - space * 3) / 4, heigth);

        //视频时长
        AdaptiveMgr.setNowLinearParamsSite(powerMode15min,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5 = AdaptiveMgr.setNowLinearParamsSite(powerMode1h,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5.leftMargin = space;
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(powerMode6h,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        AdaptiveMgr.setNowLinearParamsSite(powerMode24h,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5 = AdaptiveMgr.setNowLinearParamsSite(powerModeOff,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5.leftMargin = space;
        commParams5.rightMargin = space;
        // The five duration buttons sit three per row: 15 min, 1 h and 6 h, then 24 h and off in
        // recordLayout2. record_video_none gets the same width and height as a duration button.
        AdaptiveMgr.setNowLinearParamsSite(findViewById(R.id.record_video_none),
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        // The second row's height and top margin are set on the LinearLayout params returned for
        // recordLayout2.
        LinearLayout.LayoutParams p = AdaptiveMgr.setOldLinearParamsSite(recordLayout2, AdaptiveMgr.MATCH_PARENT, 100);
        p.topMargin = AdaptiveMgr.getInstance().getScaleheigth(18);
    }

    /**
     * Same structure as adapt3_4 for the 4:3 screen, with taller rows (128), larger titles and
     * info text, and larger arrows (110).
     */
    private void adapt4_3() {
        int tabheigth = AdaptiveMgr.getInstance().getScaleheigth(30);
        tabApp.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabheigth);
        tabCommon.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabheigth);
        tabPark.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabheigth);
        int margin = AdaptiveMgr.getInstance().getScaleWight(37);
        allLayout.setPadding(margin, 0, margin, margin / 2);
        AdaptiveMgr.setOldLinearParamsSite(autoconnectLayout, AdaptiveMgr.MATCH_PARENT, 128);
        AdaptiveMgr.setOldLinearParamsSite(devicesLayout, AdaptiveMgr.MATCH_PARENT, 128);
        AdaptiveMgr.setOldLinearParamsSite(aboutLayout, AdaptiveMgr.MATCH_PARENT, 128);
        AdaptiveMgr.setOldLinearParamsSite(microLayout, AdaptiveMgr.MATCH_PARENT, 128);
        AdaptiveMgr.setOldLinearParamsSite(formatLayout, AdaptiveMgr.MATCH_PARENT, 128);
        int textheigth = AdaptiveMgr.getInstance().getScaleheigth(40);
        autoconnectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        devicesTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        autoconnectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        aboutTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        microTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        algorithmTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        gsensorTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        formatTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        parking15Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        videoDurationTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        batteryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        int infoheigth = AdaptiveMgr.getInstance().getScaleheigth(36);
        gsensorInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoheigth);
        algorithmInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoheigth);
        videoDurationInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoheigth);
        batteryInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoheigth);
        int buttonheigth = AdaptiveMgr.getInstance().getScaleheigth(40);
        aiAlgorithmHight.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        aiAlgorithmLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        aiAlgorithmOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        carStallSuoshi.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        carStallNormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        carStallSleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        batteryProtectHigth.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        batteryProtectMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        batteryProtectLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        sensorHight.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        sensorMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        sensorLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        sensorOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        powerMode15min.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        powerMode1h.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        powerMode6h.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        powerMode24h.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        powerModeOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        AdaptiveMgr.setOldRelativeParamsSite(arrowDev, 110, 110);
        AdaptiveMgr.setOldRelativeParamsSite(arrowAbout, 110, 110);
        AdaptiveMgr.setOldRelativeParamsSite(arrowFormat, 110, 110);
        int space = AdaptiveMgr.getInstance().getScaleWight(20);
        int heigth = AdaptiveMgr.getInstance().getScaleheigth(76);
        //报警灵敏度
        AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmHight,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        LinearLayout.LayoutParams commParams5 = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmLow,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5.leftMargin = space;
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmOff,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        //停车录像
        AdaptiveMgr.setNowLinearParamsSite(carStallSuoshi,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5 = AdaptiveMgr.setNowLinearParamsSite(carStallNormal,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5.leftMargin = space;
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(carStallSleep,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);

        //截至电压
        AdaptiveMgr.setNowLinearParamsSite(batteryProtectHigth,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5 = AdaptiveMgr.setNowLinearParamsSite(batteryProtectMiddle,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5.leftMargin = space;
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(batteryProtectLow,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        AdaptiveMgr.setNowLinearParamsSite(sensorHight,
                (AdaptiveMgr.getInstance().screen_w - space * 3) / 4, heigth);
        //碰撞灵敏度
        commParams5 = AdaptiveMgr.setNowLinearParamsSite(sensorMiddle,
                (AdaptiveMgr.getInstance().screen_w - space * 3) / 4, heigth);
        commParams5.leftMargin = space;
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(sensorLow,
                (AdaptiveMgr.getInstance().screen_w - space * 3) / 4, heigth);
        commParams5 = AdaptiveMgr.setNowLinearParamsSite(sensorLow,
                (AdaptiveMgr.getInstance().screen_w - space * 3) / 4, heigth);
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(sensorOff,
                (AdaptiveMgr.getInstance().screen_w - space * 3) / 4, heigth);

        //视频时长
        AdaptiveMgr.setNowLinearParamsSite(powerMode15min,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5 = AdaptiveMgr.setNowLinearParamsSite(powerMode1h,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5.leftMargin = space;
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(powerMode6h,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        AdaptiveMgr.setNowLinearParamsSite(powerMode24h,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5 = AdaptiveMgr.setNowLinearParamsSite(powerModeOff,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5.leftMargin = space;
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(findViewById(R.id.record_video_none),
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        LinearLayout.LayoutParams p = AdaptiveMgr.setOldLinearParamsSite(recordLayout2, AdaptiveMgr.MATCH_PARENT, 100);
        p.topMargin = AdaptiveMgr.getInstance().getScaleheigth(18);
    }

    /**
     * Same structure for the 16:9 screen with larger scaled values. recordLayout2 wraps its
     * content here.
     */
    private void adapt16_9() {
        int tabheigth = AdaptiveMgr.getInstance().getScaleheigth(52);
        tabApp.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabheigth);
        tabCommon.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabheigth);
        tabPark.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabheigth);
        int margin = AdaptiveMgr.getInstance().getScaleWight(80);
        allLayout.setPadding(margin, 0, margin, margin / 2);
        AdaptiveMgr.setOldLinearParamsSite(autoconnectLayout, AdaptiveMgr.MATCH_PARENT, 200);
        AdaptiveMgr.setOldLinearParamsSite(devicesLayout, AdaptiveMgr.MATCH_PARENT, 200);
        AdaptiveMgr.setOldLinearParamsSite(aboutLayout, AdaptiveMgr.MATCH_PARENT, 200);
        AdaptiveMgr.setOldLinearParamsSite(microLayout, AdaptiveMgr.MATCH_PARENT, 200);
        AdaptiveMgr.setOldLinearParamsSite(formatLayout, AdaptiveMgr.MATCH_PARENT, 200);
        int textheigth = AdaptiveMgr.getInstance().getScaleheigth(60);
        autoconnectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        devicesTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        autoconnectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        aboutTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        microTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        algorithmTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        gsensorTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        formatTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        parking15Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        videoDurationTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        batteryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        int infoheigth = AdaptiveMgr.getInstance().getScaleheigth(54);
        gsensorInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoheigth);
        algorithmInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoheigth);
        videoDurationInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoheigth);
        batteryInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoheigth);
        int buttonheigth = AdaptiveMgr.getInstance().getScaleheigth(60);
        aiAlgorithmHight.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        aiAlgorithmLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        aiAlgorithmOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        carStallSuoshi.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        carStallNormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        carStallSleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        batteryProtectHigth.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        batteryProtectMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        batteryProtectLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        sensorHight.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        sensorMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        sensorLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        sensorOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        powerMode15min.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        powerMode1h.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        powerMode6h.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        powerMode24h.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        powerModeOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        AdaptiveMgr.setOldRelativeParamsSite(arrowDev, 170, 170);
        AdaptiveMgr.setOldRelativeParamsSite(arrowAbout, 170, 170);
        AdaptiveMgr.setOldRelativeParamsSite(arrowFormat, 170, 170);
        int space = AdaptiveMgr.getInstance().getScaleWight(33);
        int heigth = AdaptiveMgr.getInstance().getScaleheigth(130);
        //报警灵敏度
        AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmHight,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        LinearLayout.LayoutParams commParams5 = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmLow,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5.leftMargin = space;
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmOff,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        //停车录像
        AdaptiveMgr.setNowLinearParamsSite(carStallSuoshi,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5 = AdaptiveMgr.setNowLinearParamsSite(carStallNormal,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5.leftMargin = space;
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(carStallSleep,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);

        //截至电压
        AdaptiveMgr.setNowLinearParamsSite(batteryProtectHigth,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5 = AdaptiveMgr.setNowLinearParamsSite(batteryProtectMiddle,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5.leftMargin = space;
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(batteryProtectLow,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        AdaptiveMgr.setNowLinearParamsSite(sensorHight,
                (AdaptiveMgr.getInstance().screen_w - space * 3) / 4, heigth);
        //碰撞灵敏度
        commParams5 = AdaptiveMgr.setNowLinearParamsSite(sensorMiddle,
                (AdaptiveMgr.getInstance().screen_w - space * 3) / 4, heigth);
        commParams5.leftMargin = space;
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(sensorLow,
                (AdaptiveMgr.getInstance().screen_w - space * 3) / 4, heigth);
        commParams5 = AdaptiveMgr.setNowLinearParamsSite(sensorLow,
                (AdaptiveMgr.getInstance().screen_w - space * 3) / 4, heigth);
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(sensorOff,
                (AdaptiveMgr.getInstance().screen_w - space * 3) / 4, heigth);

        //视频时长
        AdaptiveMgr.setNowLinearParamsSite(powerMode15min,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5 = AdaptiveMgr.setNowLinearParamsSite(powerMode1h,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5.leftMargin = space;
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(powerMode6h,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        AdaptiveMgr.setNowLinearParamsSite(powerMode24h,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5 = AdaptiveMgr.setNowLinearParamsSite(powerModeOff,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5.leftMargin = space;
        commParams5.rightMargin = space;
        // record_video_none gets 20 added after getScaleheigth, so it is taller than the scaled
        // button height.
        AdaptiveMgr.setNowLinearParamsSite(findViewById(R.id.record_video_none),
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth + 20);
        LinearLayout.LayoutParams p = AdaptiveMgr.setOldLinearParamsSite(recordLayout2, AdaptiveMgr.MATCH_PARENT, AdaptiveMgr.WRAP_CONTENT);
        p.topMargin = AdaptiveMgr.getInstance().getScaleheigth(30);
    }

    /**
     * On the 24:9 screen all five duration buttons go into one row: recordLayout2 is hidden and
     * its two buttons move into recordLayout1.
     */
    private void adapt24_9() {
        int tabheigth = AdaptiveMgr.getInstance().getScaleheigth(36);
        tabApp.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabheigth);
        tabCommon.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabheigth);
        tabPark.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabheigth);
        int margin = AdaptiveMgr.getInstance().getScaleWight(62);
        allLayout.setPadding(margin, 0, margin, margin / 2);
        AdaptiveMgr.setOldLinearParamsSite(autoconnectLayout, AdaptiveMgr.MATCH_PARENT, 144);
        AdaptiveMgr.setOldLinearParamsSite(devicesLayout, AdaptiveMgr.MATCH_PARENT, 144);
        AdaptiveMgr.setOldLinearParamsSite(aboutLayout, AdaptiveMgr.MATCH_PARENT, 144);
        AdaptiveMgr.setOldLinearParamsSite(microLayout, AdaptiveMgr.MATCH_PARENT, 144);
        AdaptiveMgr.setOldLinearParamsSite(formatLayout, AdaptiveMgr.MATCH_PARENT, 144);
        int textheigth = AdaptiveMgr.getInstance().getScaleheigth(48);
        autoconnectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        devicesTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        autoconnectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        aboutTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        microTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        algorithmTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        gsensorTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        formatTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        parking15Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        videoDurationTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        batteryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textheigth);
        int infoheigth = AdaptiveMgr.getInstance().getScaleheigth(42);
        gsensorInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoheigth);
        algorithmInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoheigth);
        videoDurationInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoheigth);
        batteryInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoheigth);
        int buttonheigth = AdaptiveMgr.getInstance().getScaleheigth(50);
        aiAlgorithmHight.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        aiAlgorithmLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        aiAlgorithmOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        carStallSuoshi.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        carStallNormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        carStallSleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        batteryProtectHigth.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        batteryProtectMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        batteryProtectLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        sensorHight.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        sensorMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        sensorLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        sensorOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        powerMode15min.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        powerMode1h.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        powerMode6h.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        powerMode24h.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        powerModeOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonheigth);
        AdaptiveMgr.setOldRelativeParamsSite(arrowDev, 110, 110);
        AdaptiveMgr.setOldRelativeParamsSite(arrowAbout, 110, 110);
        AdaptiveMgr.setOldRelativeParamsSite(arrowFormat, 110, 110);
        int space = AdaptiveMgr.getInstance().getScaleWight(23);
        int heigth = AdaptiveMgr.getInstance().getScaleheigth(88);
        //报警灵敏度
        AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmHight,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        LinearLayout.LayoutParams commParams5 = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmLow,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5.leftMargin = space;
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmOff,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        //停车录像
        AdaptiveMgr.setNowLinearParamsSite(carStallSuoshi,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5 = AdaptiveMgr.setNowLinearParamsSite(carStallNormal,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5.leftMargin = space;
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(carStallSleep,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);

        //截至电压
        AdaptiveMgr.setNowLinearParamsSite(batteryProtectHigth,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5 = AdaptiveMgr.setNowLinearParamsSite(batteryProtectMiddle,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        commParams5.leftMargin = space;
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(batteryProtectLow,
                (AdaptiveMgr.getInstance().screen_w - space * 2) / 3, heigth);
        AdaptiveMgr.setNowLinearParamsSite(sensorHight,
                (AdaptiveMgr.getInstance().screen_w - space * 3) / 4, heigth);
        //碰撞灵敏度
        commParams5 = AdaptiveMgr.setNowLinearParamsSite(sensorMiddle,
                (AdaptiveMgr.getInstance().screen_w - space * 3) / 4, heigth);
        commParams5.leftMargin = space;
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(sensorLow,
                (AdaptiveMgr.getInstance().screen_w - space * 3) / 4, heigth);
        commParams5 = AdaptiveMgr.setNowLinearParamsSite(sensorLow,
                (AdaptiveMgr.getInstance().screen_w - space * 3) / 4, heigth);
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(sensorOff,
                (AdaptiveMgr.getInstance().screen_w - space * 3) / 4, heigth);

        //视频时长
        AdaptiveMgr.setNowLinearParamsSite(powerMode15min,
                (AdaptiveMgr.getInstance().screen_w - space * 4) / 5, heigth);
        // Five buttons of (screen_w - 4 * space) / 5 each, with margins on both sides of 1 h and
        // 24 h, make four gaps. For example, screen_w 2000 and space 25 give 5 × 380 + 4 × 25 =
        // 2000.
        commParams5 = AdaptiveMgr.setNowLinearParamsSite(powerMode1h,
                (AdaptiveMgr.getInstance().screen_w - space * 4) / 5, heigth);
        commParams5.leftMargin = space;
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(powerMode6h, (AdaptiveMgr.getInstance().screen_w - space * 4) / 5, heigth);
        commParams5 = AdaptiveMgr.setNowLinearParamsSite(powerMode24h, (AdaptiveMgr.getInstance().screen_w - space * 4) / 5, heigth);
        commParams5.leftMargin = space;
        commParams5.rightMargin = space;
        AdaptiveMgr.setNowLinearParamsSite(powerModeOff,
                (AdaptiveMgr.getInstance().screen_w - space * 4) / 5, heigth);
        recordLayout2.setVisibility(View.GONE);
        // A view must leave its parent before addView, which otherwise throws
        // IllegalStateException. Indices 3 and 4 put 24 h and off after the three buttons already
        // in recordLayout1, so that row must hold at least three children at this point.
        recordLayout2.removeView(powerMode24h);
        recordLayout1.addView(powerMode24h, 3);
        recordLayout2.removeView(powerModeOff);
        recordLayout1.addView(powerModeOff, 4);
    }

}
