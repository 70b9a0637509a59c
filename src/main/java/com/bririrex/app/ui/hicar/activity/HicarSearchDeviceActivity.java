/*
 * Scans for device Wi-Fi hotspots, lists them with a password field on each row, and connects to
 * the one the user picks. onCreate reads the mode flags and an optional BSSID from the intent,
 * builds the views, then asks for location permission; once any permission is granted,
 * SearchDeviceAsyncTask polls the Wi-Fi handler and feeds its results through removeRepeatWifi
 * into mDeviceWifiList, which DeviceWifiAdapter shows. A connect tap checks the password and
 * starts ConnectDeviceAsyncTask, which joins the hotspot, probes for the device, logs in and turns
 * each failure into a result code. Its onPostExecute then finishes the activity, or shows an error
 * dialog or the help screen depending on that row's failure count. The activity and the connect
 * task share mIsConnecting and mWaitingDialog, and cancelling either wait dialog stops its
 * background loop.
 */
package com.bririrex.app.ui.hicar.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.bririrex.app.sdk.ErrCode;
import com.cam.ddpplugin.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;
import com.bririrex.app.ui.hicar.AdaptiveMgr;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.input_filter.InputFilterUtils;
import com.bririrex.app.ui.util.statusbar.OSUtils;
import com.bririrex.app.ui.util.widget.WAysnTask;
import com.bririrex.app.ui.widget.DrawableClickEditText;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.WaittingCancelDlg;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HicarSearchDeviceActivity extends HicarAbsActivity implements View.OnClickListener, IMsgObserver {
    private static final String TAG = "HicarSearchDeviceActivity";

    /**
     * Milliseconds that tryConnectWifi gets to join the hotspot and find the device. With 10000
     * the second weak connect becomes allowed after stayTime = 10000 - 10000/3*2 = 10000 - 6666 =
     * 3334 ms.
     */
    private static final int CONNECT_TIME_OUT = 10000;
    // 模式：特指某一台设备
    public static final String MODE_SPECIAL_ONE_CONNECT = "mode_special_one_connect";
    /**
     * Intent boolean extra key. When it is true, a successful connection finishes the activity and
     * reports through DeviceConnectUtils.searchDeviceCallback instead of taking the add-success
     * path.
     */
    public static final String MODE_FROM_CONN_HANDLE = "mode_from_conn_handle";

    /**
     * Location permissions checked before every search; onRequestPermissionsResult starts
     * searching if at least one of the two is granted.
     */
    private static final String[] sRequestPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private TextView                     mTvAlbumTitle         = null;
    private ListView                     mLvDeviceWifi         = null;
    private DeviceWifiAdapter            mDeviceWifiAdapter    = null;
    private WaittingCancelDlg            mWaitingDialog;
    /**
     * Rows the adapter shows. Each search progress update clears and refills this list, so the
     * adapter's position-keyed maps always refer to its current order.
     */
    private List<WifiHandler.VWifi> mDeviceWifiList       = new ArrayList<>();
    private InputMethodManager           mInputMethodManager   = null;
    /**
     * Password field of the row that is expanded now; hideKeyboard takes its window token and
     * clears its error. The refresh button sets it back to null.
     */
    private EditText                     mCurEditText          = null;
    /**
     * Set by connectDevice and cleared by the connect dialog's dismiss listener or by the task's
     * onPostExecute, so a second tap cannot start a second connect while one runs.
     */
    private boolean                      mIsConnecting;
    private boolean                      mIsFromConnHandle;
    private boolean                      mIsSpecialOneConnect;
    private boolean                      mIsSupportWLANPLus;
    /**
     * Device found by the extra_bssid intent extra. Together with mIsSpecialOneConnect it limits
     * search results to this device, and the connect task reuses this same object.
     */
    private Device mSpecialDev;
    private ImageView                    refreshBtn;
    private TextView                     emptyTv, emptyTv2;
    /**
     * BSSID of the wifi that onResume should retry; saveWifiSystemConnected writes it together
     * with the map entry below.
     */
    private String                       mTrySystemWifiConnectBssid;
    private ArrayMap<String, WifiHandler.VWifi> mTrySystemWifiConnectMap = new ArrayMap<>();
    /**
     * Last wifi passed to connectDevice, retried when the help screen started with request code 1
     * returns RESULT_OK.
     */
    private WifiHandler.VWifi            specialWifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.hicar_activity_search_device);
        mInputMethodManager = ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        mIsFromConnHandle = getIntent().getBooleanExtra(MODE_FROM_CONN_HANDLE, false);
        mIsSpecialOneConnect = getIntent().getBooleanExtra(MODE_SPECIAL_ONE_CONNECT, false);
        getIntent().getStringExtra("extra_uuid");
        String bssid = getIntent().getStringExtra("extra_bssid");
        if (!StringUtils.isEmpty(bssid)) {
            // Stays null when no device matches; removeRepeatWifi then treats special mode like
            // normal mode and keeps every recognized hotspot.
            mSpecialDev = AppLib.getInstance().devMgr.getDevByBSSID(bssid);
            VLog.v(TAG, "spacial dev = " + mSpecialDev);
        }
        mIsSupportWLANPLus = OSUtils.isSupportWLANPlus();
        // Order matters: initListener and initScreen use views that initViews finds, and the
        // search started by onCallPermission writes into the adapter that initViews creates.
        initViews();
        initListener();
        initScreen();
        onCallPermission();
    }


    @Override
    protected void onResume() {
        super.onResume();
        VApplication.getApplication().curActivity = this;
        // When the activity comes back to the front with a recorded BSSID, the connect task starts
        // again for the matching wifi. Only the first matching key is used, and the method returns
        // right after starting that task.
        for (String s : mTrySystemWifiConnectMap.keySet()) {
            if (!StringUtils.isEmpty(mTrySystemWifiConnectBssid) && !StringUtils.isEmpty(s) && StringUtils.isEqual(mTrySystemWifiConnectBssid, s)) {
                WifiHandler.VWifi wifi = mTrySystemWifiConnectMap.get(s);
                VLog.v(TAG, "system connect back, try connect bssid = " + s + ", wifi = " + wifi);
                SystemUtils.asyncTaskExec(new ConnectDeviceAsyncTask(this, wifi));
                return;
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Undoes what initListener registered and dismisses a connect dialog that is still
        // showing, so nothing remains after the activity closes.
        super.onDestroy();
        hideKeyboard();
        AppLib.getInstance().phoneMgr.unRegister(this);
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
        if (mDeviceWifiList != null) {
            mDeviceWifiList.clear();
        }
    }


    private void initViews() {
        mTvAlbumTitle = (TextView) findViewById(R.id.tv_title);
        mTvAlbumTitle.setText(R.string.device_msg_noselect);
        refreshBtn = findViewById(R.id.btn_img);

        mLvDeviceWifi = (ListView) findViewById(R.id.lv_device_wifi);
        // The ListView shows this layout whenever the adapter count is 0, for example before the
        // first search has any results.
        mLvDeviceWifi.setEmptyView(findViewById(R.id.layout_empty));
        mDeviceWifiAdapter = new DeviceWifiAdapter(this);
        mLvDeviceWifi.setAdapter(mDeviceWifiAdapter);

        emptyTv = findViewById(R.id.tv_empty);
        emptyTv2 = findViewById(R.id.tv_empty2);
    }


    private void initListener() {
        // Row taps are not handled here; getView gives each row's connectLayout and connect button
        // their own listeners.
        mLvDeviceWifi.setOnItemClickListener(null);
        // Subscribes to message 132353, which arrives in msgArrival; onDestroy removes the
        // subscription.
        AppLib.getInstance().phoneMgr.register(132353, this);
        findViewById(R.id.title_back_layout).setOnClickListener(this);
        refreshBtn.setOnClickListener(this);
        // 重置首次监听器
        DeviceConnectUtils.resetFirstListener();
    }

    /**
     * 动态权限申请
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void onCallPermission() {
        // Runtime permissions only exist from API 23, so older systems search right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList<>();
            for (String permission : sRequestPermissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(permission);
                }
            }
            if (permissionsList.isEmpty()) {//未授予的权限为空，表示都授予了
                searchDevices();
            } else {//请求权限方法
                String[] permissions = permissionsList.toArray(new String[permissionsList.size()]);//将List转为数组
                // Request code 1 is the only one onRequestPermissionsResult accepts; any other
                // code only shows the tip toast.
                requestPermissions(permissions, 1);
            }
        } else {
            searchDevices();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        /**
         * 判断是否同意授权，有任一授权即开始搜索
         */
        if (requestCode == 1 && permissions.length > 0) {
            boolean isDeny = true;//是否全部拒绝
            for (int i = 0; i < permissions.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    isDeny = false;
                }
            }
            if (isDeny) {
                VToast.makeShort(getString(R.string.request_permissions_result_tip));
            } else {
                searchDevices();
            }
        } else {
            VToast.makeShort(getString(R.string.request_permissions_result_tip));
        }
    }

    private void searchDevices() {
        // Every call starts a new search task; the refresh button reaches this through
        // onCallPermission.
        SystemUtils.asyncTaskExec(new SearchDeviceAsyncTask(this));
    }

    /**
     * Reaches the activity through getT(), which can return null, so each UI-thread step checks it
     * before use. foundWifiList collects hotspots across polls; it is written on the background
     * thread and sorted on the UI thread, so both sides lock it.
     */
    private static class SearchDeviceAsyncTask extends WAysnTask<HicarSearchDeviceActivity> {
        List<WifiHandler.VWifi>          foundWifiList = new ArrayList<>();
        WifiHandler wifiHandler;
        private WaittingCancelDlg          waitingDialog;

        SearchDeviceAsyncTask(HicarSearchDeviceActivity outActivity) {
            super(outActivity);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return searchWifi(params);
        }

        @Override
        protected void onPreExecute() {
            HicarSearchDeviceActivity activity = this.getT();
            if (activity != null) {
                // Runs on the UI thread. The wifi handler is captured only when the activity still
                // exists, which makes searchWifi return null otherwise.
                activity.hideKeyboard();
                wifiHandler = AppLib.getInstance().phoneMgr.netMgr.wifiHandler;
                waitingDialog = new WaittingCancelDlg(activity, activity.getString(R.string.device_con_devcice_searching));
                // Cancelling this dialog is how the user stops the poll loop; searchWifi checks
                // isCancel after every sleep.
                waitingDialog.show(35);
            }
        }

        protected List<WifiHandler.VWifi> searchWifi(Object[] params) {
            if (wifiHandler == null) {
                return null;
            }
            // Starts a scan, asks for a location fix, and seeds the list with whatever the handler
            // already knows before polling begins.
            wifiHandler.startScan();
            AppLib.getInstance().gpsMgr.bdLocMgr.getLocation(3);
            foundWifiList.addAll(wifiHandler.getCameraWifiList(false));
            long startTime = System.currentTimeMillis();
            int repeatCount = 0;
            // Each pass publishes progress, sleeps 500 ms and merges new hotspots. It ends after
            // 15 s, or after 5 passes in a row with nothing new. With no new hotspot ever, that is
            // about 5 × 500 ms = 2.5 s; a new hotspot on pass 3 resets the count, so the search
            // runs at least 5 more passes.
            do {

                publishProgress(0);
                TimeUtils.sleep(500);
                if (waitingDialog.isCancel()) {
                    return foundWifiList;
                }
                List<WifiHandler.VWifi> scanWifiList = wifiHandler.getCameraWifiList(false);
                boolean isNewWifi = false;
                synchronized (foundWifiList) {
                    for (WifiHandler.VWifi vWifi : scanWifiList) {
                        // Duplicate detection uses VWifi.equals, so whatever that method compares
                        // decides which entries count as new.
                        if (!foundWifiList.contains(vWifi)) {
                            foundWifiList.add(vWifi);
                            isNewWifi = true;
                        }
                    }
                }
                VLog.v(TAG, "Scanning network wifi, wait time:" + (System.currentTimeMillis() - startTime) + " found size:" + foundWifiList.size());
                // 发现新热点则重新计数
                if (isNewWifi) {
                    repeatCount = 0;
                } else {
                    repeatCount++;
                }
            } while ((System.currentTimeMillis() - startTime) < 1000 * 15 && repeatCount < 5);
            return foundWifiList;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            HicarSearchDeviceActivity activity = this.getT();
            if (activity == null) {
                return;
            }
            synchronized (foundWifiList) {
                // Sorts under the lock, then rebuilds mDeviceWifiList from the filtered result. An
                // empty found list leaves the current rows as they are.
                Collections.sort(foundWifiList);
                if (!foundWifiList.isEmpty()) {
                    // Clearing here also empties the list that onPostExecute reads, so it then
                    // follows the nothing-found path.
                    if (foundWifiList.size() == 1 && foundWifiList.get(0).BSSID.equals("00:00:00:00:00:00") && Locale.SIMPLIFIED_CHINESE.equals(GlobalConfig.curLocale)) {
                        foundWifiList.clear();
                    }
                    activity.mDeviceWifiList.clear();
                    activity.mDeviceWifiList.addAll(activity.removeRepeatWifi(foundWifiList, AppLib.getInstance().devMgr.getDevs()));
                    // Every row starts as TYPE_CLASS_TEXT, which isPwdVisible reads as a password
                    // shown in clear.
                    for (int i = 0; i < activity.mDeviceWifiList.size(); ++i) {
                        activity.mDeviceWifiAdapter.inputTypeMap.put(i, InputType.TYPE_CLASS_TEXT);
                    }
                    activity.mDeviceWifiAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            // Cancel state is read before dismissing, so onPostExecute can tell a user cancel from
            // a search that simply found nothing.
            boolean cancelDismiss = waitingDialog.isCancel();
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            // publishProgress runs at the top of each pass, before that pass merges its results,
            // so this last UI-thread update is what shows the final pass's finds.
            onProgressUpdate(null);
            HicarSearchDeviceActivity activity = this.getT();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            //扫描未取消且未找到热点时，检测GPS或网络定位是否打开
            if (foundWifiList.isEmpty() && !cancelDismiss && !DeviceConnectUtils.checkLocServiceEnable(activity)) {
                return;
            }
            // In special mode, a search that left no matching row tells the user the device is not
            // online.
            if (activity.mDeviceWifiList.isEmpty() && activity.mIsSpecialOneConnect) {
                VToast.makeShort(activity.getString(R.string.vod_device_not_online_text));
            }
        }
    }


    /**
     * Keeps only hotspots that VerConstant.getVyouWifi recognizes. In normal mode it keeps all of
     * them; in special mode it keeps those whose BSSID matches the special device's bssid or
     * thirdDeviceBssid. For an IOV device it builds entries from the stored main and third-device
     * credentials and returns the first one the scan contains. If neither is present, it keeps the
     * scanned entry and goes on, so both hotspots can be collected.
     */
    private List<WifiHandler.VWifi> removeRepeatWifi(List<WifiHandler.VWifi> wifis, List<Device> devs) {
        List<WifiHandler.VWifi> removeRepeatDevs = new ArrayList<>();
        VLog.v(TAG, "wifiList = " + wifis);
        for (WifiHandler.VWifi wifi : wifis) {
            if (VerConstant.getVyouWifi(wifi.SSID, null) == null) {
                continue;
            }
            // Also covers special mode without a known device, which then lists every recognized
            // hotspot.
            if (!mIsSpecialOneConnect || mSpecialDev == null) {
                removeRepeatDevs.add(wifi);
                continue;
            }
            VLog.v(TAG, "isSpecialOneConnect, specialDev = " + mSpecialDev);
            // Either stored BSSID counts as a match, which is how an IOV device's second hotspot
            // is found.
            if (wifi.BSSID != null && !StringUtils.isEmpty(wifi.BSSID) && (wifi.BSSID.equals(mSpecialDev.bssid) || wifi.BSSID.equals(mSpecialDev.thirdDeviceBssid))) {
                if (IOVWifiUtils.isIOV(mSpecialDev)) {
                    // Built from stored credentials, so the row carries the saved password.
                    // contains depends on VWifi.equals to match it against a scanned entry.
                    WifiHandler.VWifi mainWifiStub = new WifiHandler.VWifi();
                    mainWifiStub.SSID = mSpecialDev.ssid;
                    mainWifiStub.wifiPwd = mSpecialDev.wifiPwd;
                    mainWifiStub.BSSID = mSpecialDev.bssid;
                    if (wifis.contains(mainWifiStub)) {
                        removeRepeatDevs.add(mainWifiStub);
                        break;
                    } else {
                        WifiHandler.VWifi secondWifiStub = new WifiHandler.VWifi();
                        secondWifiStub.SSID = mSpecialDev.thirdDeviceSsid;
                        secondWifiStub.wifiPwd = mSpecialDev.thirdDevicePwd;
                        secondWifiStub.BSSID = mSpecialDev.thirdDeviceBssid;
                        if (wifis.contains(secondWifiStub)) {
                            removeRepeatDevs.add(secondWifiStub);
                            break;
                        }
                    }
                }
                VLog.v(TAG, "search special dev, wifi = " + wifi);
                removeRepeatDevs.add(wifi);
                // A non-IOV device has one hotspot, so the first match ends the loop; an IOV
                // device goes on and may add a second entry.
                if (!IOVWifiUtils.isIOV(mSpecialDev)) {
                    break;
                }
            }
        }
        // With exactly two entries in special mode, any whose SSID passes isSupportHotsport is
        // dropped. If both pass, the result is empty and onPostExecute shows the not-online toast.
        if (mIsSpecialOneConnect && removeRepeatDevs.size() == 2) {
            Iterator<WifiHandler.VWifi> it = removeRepeatDevs.iterator();
            while (it.hasNext()) {
                WifiHandler.VWifi wifi = it.next();
                if (IOVWifiUtils.isSupportHotsport(wifi.SSID)) {
                    it.remove();
                }
            }
        }
        return removeRepeatDevs;
    }


    /**
     * Inner adapter that reads mDeviceWifiList straight from the activity. Per-row state is kept
     * in sparse maps keyed by list position (expanded flag, input type, typed password), so it
     * survives view recycling. holderMap is keyed by BSSID and holds the holder most recently
     * bound for that BSSID, which the failure bookkeeping and the connect task use.
     */
    private final class DeviceWifiAdapter extends BaseAdapter {
        private Context                          context;
        private LayoutInflater                   inflater;
        /**
         * Only one entry is meant to be true at a time; lastItemExpandPosition records which one,
         * so the click handler can collapse it.
         */
        private SparseBooleanArray               itemExpandMap          = new SparseBooleanArray();
        private Map<String, DeviceWifiViewHolder> holderMap              = new HashMap<>();
        /**
         * SparseIntArray.get returns 0 for a position never set, and isPwdVisible treats 0 as
         * hidden.
         */
        private SparseIntArray                   inputTypeMap           = new SparseIntArray();
        /**
         * Text typed on each row, so a rebind does not lose it; resetState clears it on refresh.
         */
        private SparseArray<String>              editPwdMap             = new SparseArray<>();
        private int                              lastItemExpandPosition;
        /**
         * Once the user expands any row other than 0, getView stops forcing row 0 open.
         */
        private boolean                          isClickOtherPosition;
        /**
         * Set by updateConnectFailure once a row has failed twice; -1 means no row holds the
         * marker.
         */
        private int                              lastConnectFailurePosition = -1;
        private int                              dp14                   = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());

        DeviceWifiAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }


        @Override
        public int getCount() {
            return mDeviceWifiList.size();
        }


        @Override
        public WifiHandler.VWifi getItem(int position) {
            return mDeviceWifiList.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final WifiHandler.VWifi wifi = getItem(position);
            final DeviceWifiViewHolder holder;
            // Setup done once per inflated view: the password filters block spaces, emoji and
            // Chinese input, and the sizes are chosen by screen aspect.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.hicar_device_wifi_list_item, parent, false);
                holder = new DeviceWifiViewHolder();
                holder.deviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
                holder.wifiFlag = (ImageView) convertView.findViewById(R.id.wifi_flg);
                holder.connectBtn = (TextView) convertView.findViewById(R.id.btn_connect_device);
                holder.pwdEdit = (DrawableClickEditText) convertView.findViewById(R.id.et_device_pwd);
                holder.connectLayout = convertView.findViewById(R.id.connect_layout);
                holder.pwdLine = convertView.findViewById(R.id.device_wifi_pwd_line);
                InputFilter[] filters = InputFilterUtils.getFilters(new String[]{"space", "emoji", "chinese"});
                holder.pwdEdit.setFilters(filters);
                initScreen(holder);
                convertView.setTag(holder);
            } else {
                holder = (DeviceWifiViewHolder) convertView.getTag();
            }
            // Row 0 starts expanded and takes the keyboard focus target until another row is
            // chosen.
            if (position == 0 && !isClickOtherPosition) {
                // 默认网络输入框获取焦点
                mCurEditText = holder.pwdEdit;
                itemExpandMap.put(0, true);
                lastItemExpandPosition = position;
            }
            holderMap.put(wifi.BSSID, holder);
            holder.deviceName.setText(wifi.SSID);
            // The old watcher captured the previous row's position, so it must come off before
            // setText, or the new text would be stored under that old position in editPwdMap.
            if (holder.pwdWatcher != null) {
                holder.pwdEdit.removeTextChangedListener(holder.pwdWatcher);
            }
            String editPwd = editPwdMap.get(position);
            int inputType = inputTypeMap.get(position);
            isPwdVisible(inputType);
            // Typed text wins; an untouched row shows the password the VWifi already carries, for
            // example from a stored device.
            holder.pwdEdit.setText((editPwd == null || editPwd.isEmpty()) ? wifi.wifiPwd : editPwd);
            holder.pwdEdit.setInputType(inputType);
            if (itemExpandMap.get(position)) {
                holder.pwdLine.setVisibility(View.VISIBLE);
                holder.pwdEdit.setVisibility(View.VISIBLE);
                holder.connectLayout.setSelected(true);
            } else {
                holder.pwdLine.setVisibility(View.GONE);
                holder.pwdEdit.setVisibility(View.GONE);
                holder.connectLayout.setSelected(false);
            }
            final DeviceWifiViewHolder rowHolder = holder;
            holder.connectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping connect on a collapsed row first expands it through the same click
                    // path as a row tap.
                    if (!itemExpandMap.get(position)) {
                        rowHolder.connectLayout.performClick();
                    }
                    hideKeyboard();
                    wifi.wifiPwd = rowHolder.pwdEdit.getText().toString().trim();
                    // Passwords are trimmed and must have at least 8 characters; a shorter one
                    // such as "abc" shows the error formatted with 8 and keeps the field focused.
                    if (StringUtils.isEmpty(wifi.wifiPwd) || (wifi.wifiPwd.length() < 8)) {
                        rowHolder.pwdEdit.setError(MessageFormat.format(getString(R.string.wifi_pwd_noblank), 8));
                        rowHolder.pwdEdit.requestFocus();
                    } else {
                        // Before connecting another row, the row that holds the failure marker
                        // gets its count reset and the marker cleared.
                        if (lastConnectFailurePosition != -1 && lastConnectFailurePosition != position) {
                            updateConnectResult(getItem(lastConnectFailurePosition).BSSID, true);
                        }
                        connectDevice(wifi);
                    }
                }
            });

            holder.pwdEdit.setOnDrawableClickListener(new DrawableClickEditText.OnDrawableListener() {
                @Override
                public void onDrawableLeftClick(View view) {
                    // Left icon toggles between clear and hidden text; right icon empties the
                    // field.
                    updatePwdVisibility(rowHolder, position);
                }


                @Override
                public void onDrawableRightClick(View view) {
                    rowHolder.pwdEdit.setText("");
                }
            });
            holder.pwdWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }


                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }


                @Override
                public void afterTextChanged(Editable s) {
                    // Stores every edit by position; the re-read input type does not change the
                    // field.
                    editPwdMap.put(position, s.toString());
                    isPwdVisible(inputTypeMap.get(position));
                }
            };
            holder.pwdEdit.addTextChangedListener(holder.pwdWatcher);
            holder.connectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collapses the previous row, expands this one, and rebinds all rows through
                    // notifyDataSetChanged. When this row has failures, the previously expanded
                    // row's failure count is reset first.
                    itemExpandMap.put(lastItemExpandPosition, false);
                    itemExpandMap.put(position, true);
                    if (rowHolder.failCount != 0) {
                        updateConnectResult(getItem(lastItemExpandPosition).BSSID, true);
                    }
                    lastItemExpandPosition = position;
                    // Tapping row 0 again sets the flag back to false, so getView goes back to
                    // expanding row 0 by default.
                    isClickOtherPosition = position != 0;
                    mCurEditText = rowHolder.pwdEdit;
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Chooses row sizing by screen aspect; when no aspect matches, the layout's own sizes
         * stay.
         */
        private void initScreen(DeviceWifiViewHolder holder) {
            if (AdaptiveMgr.getInstance().isScreen3_4()) {
                adapt3_4(holder);
            } else if (AdaptiveMgr.getInstance().isScreen4_3()) {
                adapt4_3(holder);
            } else if (AdaptiveMgr.getInstance().isScreen16_9()) {
                adapt16_9(holder);
            } else if (AdaptiveMgr.getInstance().isScreen24_9()) {
                adapt24_9(holder);
            }

        }

        /**
         * Flips the row between clear text (TYPE_CLASS_TEXT) and the password variation, and
         * writes the new type to both the field and inputTypeMap, so a later rebind keeps it.
         */
        private void updatePwdVisibility(DeviceWifiViewHolder holders, int position) {
            boolean isVisible;
            holders.pwdEdit.getText().length();
            int inputType = inputTypeMap.get(position);
            isVisible = isPwdVisible(inputType);
            holders.pwdEdit.setInputType(isVisible ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT);
            inputTypeMap.put(position, isVisible ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT);
        }

        /**
         * A resource id of 0 means no icon on that side. Bounds are set because
         * setCompoundDrawables draws using the drawable's own bounds.
         */
        private void updateDrawable(Context context, TextView textView, int leftDrawable, int rightDrawable) {
            Drawable drawableLeft = null;
            Drawable drawableRight = null;
            if (leftDrawable != 0) {
                drawableLeft = ContextCompat.getDrawable(context, leftDrawable);
                drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            }
            if (rightDrawable != 0) {
                drawableRight = ContextCompat.getDrawable(context, rightDrawable);
                drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            }
            textView.setCompoundDrawables(drawableLeft, null, drawableRight, null);
        }

        /**
         * Passes -1 as the position, so a success or reset never sets the failure marker.
         */
        void updateConnectResult(String bssid, boolean isConnectAddSuccess) {
            updateConnectFailure(bssid, isConnectAddSuccess, -1);
        }

        /**
         * Finds the row by BSSID and works on the holder last bound for it. A success zeroes
         * failCount and clears the marker. A failure adds one, and from the second failure on with
         * a valid position it records that position; for example, a second failure at position 3
         * sets lastConnectFailurePosition to 3. Only the first BSSID that has a holder is changed.
         */
        void updateConnectFailure(String bssid, boolean isConnectAddSuccess, int failurePosition) {
            for (WifiHandler.VWifi wifi : mDeviceWifiList) {
                if (wifi.BSSID.equals(bssid)) {
                    DeviceWifiViewHolder holder = holderMap.get(bssid);
                    if (holder == null) {
                        continue;
                    }
                    VLog.v(TAG, "holder not null, record error ssid = " + wifi.SSID);
                    if (isConnectAddSuccess) {
                        holder.failCount = 0;
                        lastConnectFailurePosition = -1;
                    } else {
                        ++holder.failCount;
                        if (holder.failCount >= 2 && failurePosition != -1) {
                            lastConnectFailurePosition = failurePosition;
                            VLog.v(TAG, "last connect failure position = " + lastConnectFailurePosition);
                        }
                    }
                    break;
                }
            }
        }

        /**
         * Returns the first index with an equal BSSID, or -1; onPostExecute passes that index on
         * as the failure position.
         */
        int findWifiPosition(WifiHandler.VWifi wifi) {
            for (int i = 0; i < mDeviceWifiList.size(); ++i) {
                if (mDeviceWifiList.get(i).BSSID.equals(wifi.BSSID)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Called on refresh because positions will refer to a new list. holderMap and each
         * holder's failCount are left unchanged.
         */
        void resetState() {
            itemExpandMap.clear();
            inputTypeMap.clear();
            editPwdMap.clear();
            isClickOtherPosition = false;
            lastItemExpandPosition = 0;
            lastConnectFailurePosition = -1;
        }

        /**
         * Only plain TYPE_CLASS_TEXT counts as visible; the password variation and the 0 default
         * both count as hidden.
         */
        private boolean isPwdVisible(int inputType) {
            return inputType == InputType.TYPE_CLASS_TEXT;
        }


        /**
         * failCount counts connect failures for the BSSID this holder was last bound to.
         * pwdWatcher is kept so getView can remove it before it rebinds the row.
         */
        private final class DeviceWifiViewHolder {
            TextView         deviceName;
            ImageView        wifiFlag;
            TextView         connectBtn;
            DrawableClickEditText pwdEdit;
            View             connectLayout;
            View             pwdLine;
            int              failCount;
            TextWatcher      pwdWatcher;
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_back_layout) {
            finish();
        } else if (id == R.id.btn_img) {//刷新按钮
            mDeviceWifiAdapter.resetState();
            mCurEditText = null;
            onCallPermission();
        }
    }

    private void intoConnectHelp() {
        Intent intent = new Intent(this, HicarHelpActivity.class);
        // In special mode the help screen gets the device's ids and is started for a result with
        // request code 1; onActivityResult then retries specialWifi. Otherwise no result comes
        // back.
        if (mIsSpecialOneConnect && mSpecialDev != null) {
            intent.putExtra(MODE_SPECIAL_ONE_CONNECT, true);
            intent.putExtra("extra_uuid", mSpecialDev.devUuid);
            intent.putExtra("extra_bssid", mSpecialDev.bssid);
            startActivityForResult(intent, 1);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public boolean msgArrival(int what, Object arg) {
        // During a connect, this message marks the dialog as manually cancelled and drops the
        // reference; the connect task's checks for a null mWaitingDialog then return 65801.
        if (132353 == what) {
            if (mIsConnecting) {
                if (mWaitingDialog != null) {
                    mWaitingDialog.setManualCancel();
                    mWaitingDialog = null;
                }
            }
        }
        return false;
    }

    /**
     * device is filled in by searchAndCheckDevice during tryConnectWifi, then used by tryLogin and
     * onPostExecute. Like the search task, it reaches the activity through getT().
     */
    private static class ConnectDeviceAsyncTask extends WAysnTask<HicarSearchDeviceActivity> {

        private WifiHandler.VWifi        wifi;
        private Device device;

        ConnectDeviceAsyncTask(HicarSearchDeviceActivity outActivity, WifiHandler.VWifi wifi) {
            super(outActivity);
            this.wifi = wifi;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return connectAndCheck(params);
        }

        @Override
        protected void onPreExecute() {
            HicarSearchDeviceActivity activity = this.getT();
            if (activity != null) {
                activity.mWaitingDialog = new WaittingCancelDlg(activity, activity.getString(R.string.device_con_network_init));
                // Dismissing this dialog, whether by cancel or on completion, clears
                // mIsConnecting, so a new connect can start.
                activity.mWaitingDialog.show(60);
                activity.mWaitingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        activity.mIsConnecting = false;
                    }
                });
            }
        }

        /**
         * Joins the hotspot first and then logs in. Cancelling, or losing the dialog before either
         * step, returns 65801. A failed join is turned into a specific code, and any exception
         * gives 131585.
         */
        protected Integer connectAndCheck(Object[] params) {
            try {
                HicarSearchDeviceActivity activity = this.getT();
                int rstCode;
                //连接AP
                boolean isTryToConnWifi = tryConnectWifi(wifi, CONNECT_TIME_OUT);
                if (activity.mWaitingDialog == null || activity.mWaitingDialog.isCancel()) {
                    return 65801;
                }
                if (!isTryToConnWifi) {
                    // The cases are checked in order: the IOV broadcast-address check, then the
                    // current Wi-Fi state, then the last connection detail for the SSID, and last
                    // whether the hotspot is still nearby.
                    NetworkInfo.DetailedState netState = AppLib.getInstance().phoneMgr.netMgr.getCurrentWifiState();
                    if (IOVWifiUtils.isSsidStartsWithIOV(device) && !IOVWifiUtils.getBroadcastIpAddress().equals("0.0.0.255")) {
                        //连接到车联网的热点获取到的广播地址不可能为0.0.0.255这种形式
                        rstCode = ErrCode.IOV_DEVICE_UDP_GET_IP_FAIL;
                    } else if (netState == NetworkInfo.DetailedState.AUTHENTICATING) {
                        //设备热点已找到，正在验证密码
                        rstCode = 65793;
                    } else if (netState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                        //设备热点已找到，获取IP地址超时
                        rstCode = 65795;
                    } else {
                        int state = AppLib.getInstance().phoneMgr.netMgr.wifiHandler.getWifiLastConnDetailsBySsid(wifi.SSID);
                        if (state == 3) {
                            //连接的AP 密码错误
                            rstCode = 65794;
                        } else if (!AppLib.getInstance().phoneMgr.netMgr.wifiHandler.isNearby(wifi.SSID, wifi.BSSID, wifi.BSSID, null)) {
                            //连接超时，可能是设备离线
                            rstCode = 65797;
                        } else {
                            //已发现热点，Wifi连接超时
                            rstCode = 65796;
                        }
                    }
                    return rstCode;
                }
                // Short pause after joining before the second cancel check and the switch to the
                // login stage.
                TimeUtils.sleep(300);
                if (activity.mWaitingDialog == null || activity.mWaitingDialog.isCancel()) {
                    return 65801;
                }
                activity.mWaitingDialog.updateContentText(activity.getString(R.string.device_con_connect_device));
                // Cancel is switched off once login begins, so the device connect runs to
                // completion.
                activity.mWaitingDialog.setCancelButtonEnable(false);
                rstCode = tryLogin();
                return rstCode;
            } catch (Exception e) {
                VLog.e(TAG, e.toString());
            }
            return 131585;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (o == null) {
                return;
            }
            // The result is always an Integer from connectAndCheck; a null result does nothing.
            int rstCode = (int) o;
            HicarSearchDeviceActivity activity = this.getT();
            if (activity == null) {
                return;
            }
            VLog.v(TAG, "rstCode: " + rstCode + "   isCancel: " + (activity.mWaitingDialog != null && activity.mWaitingDialog.isCancel()));

            // Cleared before the early returns below, so a cancelled attempt still allows a new
            // connect.
            activity.mIsConnecting = false;
            // A cancelled attempt shows nothing more; the dialog has already closed itself.
            if (65801 == rstCode || (activity.mWaitingDialog != null && activity.mWaitingDialog.isCancel())) {
                return;
            }
            if (activity.mWaitingDialog != null && activity.mWaitingDialog.isShowing()) {
                activity.mWaitingDialog.dismiss();
            }
            // 0 is the success code from tryLogin. The connection-handler path finishes first and
            // then reports through searchDeviceCallback; the normal path clears the row's failure
            // state, stores the mode flag and finishes.
            if (0 == rstCode) {
                if (activity.mIsFromConnHandle) {
                    activity.finish();
                    DeviceConnectUtils.searchDeviceCallback(device, rstCode);
                } else {
                    activity.mDeviceWifiAdapter.updateConnectResult(wifi.BSSID, true);
                    if(!activity.mIsSpecialOneConnect){
                        VToast.makeLong(R.string.device_add_success);
                    }
                    VParams.putParam("is_hicarmode_tagboolean", true);
                    VLog.v(TAG, "intoPlayView ," + "device uuid : " + device.devUuid + "  bssid:" + device.bssid);
                    activity.finish();
                }
            } else if (ErrCode.IOV_DEVICE_UDP_GET_IP_FAIL == rstCode) {
                // The IOV address code offers the pairing-release dialog for this device.
                NetworkUtils.showRelievePairingDialog(getT(), device);
            } else if (131841 == rstCode) {
                VToast.makeShort(R.string.repair_illegal_device);
            } else {
                // Shown only while the stored flag is false: the first such failure on a device
                // with mIsSupportWLANPLus shows the dialog, stores the flag and skips the failure
                // count for that attempt.
                boolean isFirstWlanPlusDialog = (boolean)VParams.getParam("wlan_plus_close_dialog_tagboolean",false);
                if (activity.mIsSupportWLANPLus && !isFirstWlanPlusDialog) {//仅第一次出这个弹窗
                    VParams.putParam("wlan_plus_close_dialog_tagboolean", true);
                    activity.showCloseWLANPlusDialog();
                    return;
                }
                // The failure is counted before the holder is read, so failCount is at least 1
                // here. In special mode every failure shows the error dialog; otherwise the first
                // failure shows it and each later one opens the help screen directly.
                int position = activity.mDeviceWifiAdapter.findWifiPosition(wifi);
                activity.mDeviceWifiAdapter.updateConnectFailure(wifi.BSSID, false, position);
                DeviceWifiAdapter.DeviceWifiViewHolder holder = activity.mDeviceWifiAdapter.holderMap.get(wifi.BSSID);
                if (holder != null) {
                    if (activity.mIsSpecialOneConnect) {
                        if (holder.failCount == 1) {
                            activity.showConnectErrorDialog(position);
                        } else if (holder.failCount == 2) {
                            activity.showConnectErrorDialog(position);
                        } else if (holder.failCount >= 3) {
                            activity.showConnectErrorDialog(position);
                        }
                    } else {
                        if (holder.failCount == 1) {
                            activity.showConnectErrorDialog(position);
                        } else {
                            activity.intoConnectHelp();
                        }
                    }
                }
            }
        }

        // 尝试连接wifi，并搜索设备
        private boolean tryConnectWifi(WifiHandler.VWifi wifi, int timeOut) {
            HicarSearchDeviceActivity activity = this.getT();
            AppLib.getInstance().phoneMgr.setTempDeviceWifiInfo(wifi.BSSID, wifi.SSID);
            AppLib.getInstance().phoneMgr.netMgr.wifiHandler.connectToWifi(wifi.SSID, wifi.wifiPwd);
            long startTime = System.currentTimeMillis();
            long lastTimestamp = startTime;
            boolean isFirstStay = true;
            boolean isSecondStay = true;
            // 约1/3超时时间后再次尝试连接
            long stayTime = timeOut - timeOut / 3 * 2;
            do {
                if (activity.mWaitingDialog == null || activity.mWaitingDialog.isCancel()) {
                    return false;
                }
                long startStayTime = System.currentTimeMillis() - startTime;
                if (startStayTime < 3500) {
                    // 前3.5秒只等待
                    TimeUtils.sleep(50);
                    continue;
                }
                long searchStayTime = System.currentTimeMillis() - lastTimestamp;
                if (searchStayTime < 1500) {
                    TimeUtils.sleep(50);
                    continue;
                }
                // 记录搜索时间
                lastTimestamp = System.currentTimeMillis();
                boolean hasFoundDev = searchAndCheckDevice();
                if (hasFoundDev) {
                    VLog.v(TAG, "connect to ap " + wifi.SSID + " success.");
                    return true;
                } else {
                    // The first failed probe makes a weak connect to the device SSID, unless
                    // isSystemOptSsid says the system handles it. While isHicarRunning is set, one
                    // more weak connect follows on the first failed probe after stayTime, which
                    // with 10000 ms is the probe at about 5.0 s.
                    if (isFirstStay) {
                        if(!AppLib.getInstance().phoneMgr.netMgr.wifiHandler.isSystemOptSsid(device.ssid)){
                            AppLib.getInstance().phoneMgr.netMgr.wifiHandler.weakConnToWifi(device.ssid);
                        }
                        isFirstStay = false;
                    } else if (HicarServiceMgr.isHicarRunning && isSecondStay) {
                        if (System.currentTimeMillis() - startTime > stayTime) {
                            if(!AppLib.getInstance().phoneMgr.netMgr.wifiHandler.isSystemOptSsid(device.ssid)){
                                AppLib.getInstance().phoneMgr.netMgr.wifiHandler.weakConnToWifi(device.ssid);
                            }
                            isSecondStay = false;
                        }
                    }
                }
            } while (System.currentTimeMillis() - startTime < timeOut);
            return false;
        }

        // 登陆并添加设备
        private int tryLogin() {
            HicarSearchDeviceActivity activity = this.getT();
            DeviceRouterService.getInstance().getDeviceRouter(device);
            AppLib.getInstance().devMgr.deviceDisconnected(AppLib.getInstance().devMgr.getCurConnectDev());
            if (activity.mIsSpecialOneConnect && activity.mSpecialDev != null) {
                device.loginLevel = 0;
                AppLib.getInstance().devMgr.connectToDev(device, 0, false);
            } else {
                DeviceRouterService.getInstance().connectToDevWhenAdd(device);
            }
            return device.uCode;
        }


        /**
         * In special mode the stored device object is reused and its bssid, macAddr, password and
         * ssid are overwritten with this wifi's values; otherwise a new Device is built. Returns
         * whether discovery found it.
         */
        private boolean searchAndCheckDevice() {
            HicarSearchDeviceActivity activity = getT();
            if(activity==null){
                return false;
            }
            if (activity.mIsSpecialOneConnect && activity.mSpecialDev != null) {
                device = activity.mSpecialDev;
            } else {
                device = new Device();
            }
            device.bssid = wifi.BSSID;
            device.macAddr = wifi.BSSID;
            device.wifiPwd = wifi.wifiPwd;
            device.ssid = wifi.SSID;
            boolean isDeviceFound = DeviceRouterService.getInstance().deviceDiscovery(device);
            return isDeviceFound;
        }

        /**
         * Records the wifi under its BSSID and marks it as the one onResume should reconnect to
         * when the activity returns.
         */
        private void saveWifiSystemConnected(WifiHandler.VWifi tryConnectWifi) {
            HicarSearchDeviceActivity activity = getT();
            activity.mTrySystemWifiConnectMap.put(tryConnectWifi.BSSID, tryConnectWifi);
            activity.mTrySystemWifiConnectBssid = tryConnectWifi.BSSID;
        }

    }

    /**
     * Offers to try again or open help; only the confirm button does anything here, which is to
     * open the help screen.
     */
    private void showConnectErrorDialog(final int failurePosition) {
        final SimpleDialog dialog = new SimpleDialog(this);
        dialog.setSimpleDes(getString(R.string.dialog_content_connect_help));
        dialog.setSimpleCancelTxt(getString(R.string.dialog_cancel_try_again));
        dialog.setSimpleConfirmTxt(getString(R.string.device_search_connected_help_text));
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog simpleDialog) {
                super.onConfirm(simpleDialog);
                intoConnectHelp();
            }
        });
        dialog.show();
    }

    /**
     * One-button notice with the cancel button hidden; confirming only closes it.
     */
    private void showCloseWLANPlusDialog() {
        final SimpleDialog dialog = new SimpleDialog(this);
        dialog.setSimpleDes(getString(R.string.close_wlan_plus_dialog_conent));
        dialog.setSimpleConfirmTxt(getString(R.string.comm_btn_confirm1));
        dialog.setSimpleCancelVisible(false);
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog simpleDialog) {
                super.onConfirm(simpleDialog);
            }
        });
        dialog.show();
    }


    /**
     * The wifi is kept in specialWifi even though the task gets it directly, so a help-screen
     * return can retry the same entry.
     */
    private void connectDevice(WifiHandler.VWifi wifi) {
        // 正在连接时忽略
        if (mIsConnecting) {
            return;
        }
        this.specialWifi = wifi;
        mIsConnecting = true;
        SystemUtils.asyncTaskExec(new ConnectDeviceAsyncTask(this, wifi));
    }

    private void hideKeyboard() {
        // Does nothing until a row has set mCurEditText; it also clears any password error shown
        // on that field.
        if (mCurEditText != null) {
            mCurEditText.setError(null);
            mInputMethodManager.hideSoftInputFromWindow(mCurEditText.getWindowToken(), 0);
        }
    }

    /**
     * Sizes the title bar, then the activity-level views of the first matching aspect; the null
     * holder picks that branch of the adapt methods.
     */
    private void initScreen() {
        AdaptiveMgr.getInstance().initTitleScreen((ViewGroup) findViewById(R.id.title_back_layout));
        if (AdaptiveMgr.getInstance().isScreen3_4()) {
            adapt3_4(null);
        } else if (AdaptiveMgr.getInstance().isScreen4_3()) {
            adapt4_3(null);
        } else if (AdaptiveMgr.getInstance().isScreen16_9()) {
            adapt16_9(null);
        } else if (AdaptiveMgr.getInstance().isScreen24_9()) {
            adapt24_9(null);
        }
    }

    /**
     * A null holder sizes the refresh button, the list margins and the empty-state texts. A row
     * holder gets paddings and text sizes scaled by screen height, a third of screen width for the
     * password field, and a key icon set to 28 × 34 bounds. Bottom padding here is half the top
     * padding.
     */
    private void adapt3_4(DeviceWifiAdapter.DeviceWifiViewHolder holders) {
        if (holders == null) {
            int margin = AdaptiveMgr.getInstance().getScaleWight(40f);
            AdaptiveMgr.setOldRelativeParamsSite(refreshBtn, 110, 110).rightMargin = margin;
            LinearLayout.LayoutParams lp = AdaptiveMgr.setOldLinearParamsSite(mLvDeviceWifi, AdaptiveMgr.MATCH_PARENT, AdaptiveMgr.MATCH_PARENT);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            emptyTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
            emptyTv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(34));
        } else {
            int padding = AdaptiveMgr.getInstance().getScaleheigth(20f);
            int connectBtnTextSize = AdaptiveMgr.getInstance().getScaleheigth(40f);
            holders.connectBtn.setPadding(4 * padding, padding, 4 * padding, padding / 2);
            holders.connectBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, connectBtnTextSize);
            int deviceNameTextSize = AdaptiveMgr.getInstance().getScaleheigth(40f);
            holders.deviceName.setTextSize(TypedValue.COMPLEX_UNIT_PX, deviceNameTextSize);
            int pwdEditSize = AdaptiveMgr.getInstance().getScaleheigth(36f);
            holders.pwdEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, pwdEditSize);
            holders.pwdLine.getLayoutParams().width = AdaptiveMgr.getInstance().screen_w / 3;
            holders.pwdEdit.getLayoutParams().width = AdaptiveMgr.getInstance().screen_w / 3;
            AdaptiveMgr.setOldRelativeParamsSite(holders.wifiFlag, 66, 72).leftMargin = pwdEditSize;
            AdaptiveMgr.setOldRelativeParamsSite(holders.connectLayout, AdaptiveMgr.MATCH_PARENT, 165);
            Drawable keyIcon = getResources().getDrawable(R.drawable.hicar_pwd);
            Rect rect = new Rect(0, 0, 28, 34);
            keyIcon.setBounds(rect);
            holders.pwdEdit.setCompoundDrawables(keyIcon, null, null, null);
        }
    }

    /**
     * Same shape as the 3:4 branch, with equal top and bottom padding, a shorter icon box and a 24
     * × 28 key icon.
     */
    private void adapt4_3(DeviceWifiAdapter.DeviceWifiViewHolder holders) {
        if (holders == null) {
            int margin = AdaptiveMgr.getInstance().getScaleWight(40f);
            AdaptiveMgr.setOldRelativeParamsSite(refreshBtn, 110, 110).rightMargin = margin;
            LinearLayout.LayoutParams lp = AdaptiveMgr.setOldLinearParamsSite(mLvDeviceWifi, AdaptiveMgr.MATCH_PARENT, AdaptiveMgr.MATCH_PARENT);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            emptyTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
            emptyTv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(34));
        } else {
            int padding = AdaptiveMgr.getInstance().getScaleheigth(20f);
            int connectBtnTextSize = AdaptiveMgr.getInstance().getScaleheigth(40f);
            holders.connectBtn.setPadding(4 * padding, padding, 4 * padding, padding);
            holders.connectBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, connectBtnTextSize);
            int deviceNameTextSize = AdaptiveMgr.getInstance().getScaleheigth(40f);
            holders.deviceName.setTextSize(TypedValue.COMPLEX_UNIT_PX, deviceNameTextSize);
            int pwdEditSize = AdaptiveMgr.getInstance().getScaleheigth(36f);
            holders.pwdEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, pwdEditSize);

            holders.pwdLine.getLayoutParams().width = AdaptiveMgr.getInstance().screen_w / 3;
            holders.pwdEdit.getLayoutParams().width = AdaptiveMgr.getInstance().screen_w / 3;
            AdaptiveMgr.setOldRelativeParamsSite(holders.wifiFlag, 60, 68).leftMargin = pwdEditSize;
            AdaptiveMgr.setOldRelativeParamsSite(holders.connectLayout, AdaptiveMgr.MATCH_PARENT, 175);
            Drawable keyIcon = getResources().getDrawable(R.drawable.hicar_pwd);
            Rect rect = new Rect(0, 0, 24, 28);
            keyIcon.setBounds(rect);
            holders.pwdEdit.setCompoundDrawables(keyIcon, null, null, null);
        }
    }

    /**
     * Larger scale values for wide screens; this branch does not resize the empty-state texts or
     * add a key icon.
     */
    private void adapt16_9(DeviceWifiAdapter.DeviceWifiViewHolder holders) {
        if (holders == null) {
            int margin = AdaptiveMgr.getInstance().getScaleWight(86f);
            AdaptiveMgr.setOldRelativeParamsSite(refreshBtn, 200, 200).rightMargin = margin;
            LinearLayout.LayoutParams lp = AdaptiveMgr.setOldLinearParamsSite(mLvDeviceWifi, AdaptiveMgr.MATCH_PARENT, AdaptiveMgr.MATCH_PARENT);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
        } else {
            int padding = AdaptiveMgr.getInstance().getScaleheigth(20f);
            int connectBtnTextSize = AdaptiveMgr.getInstance().getScaleheigth(62f);
            holders.connectBtn.setPadding(4 * padding, padding, 4 * padding, padding);
            holders.connectBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, connectBtnTextSize);
            int deviceNameTextSize = AdaptiveMgr.getInstance().getScaleheigth(60f);
            holders.deviceName.setTextSize(TypedValue.COMPLEX_UNIT_PX, deviceNameTextSize);
            int pwdEditSize = AdaptiveMgr.getInstance().getScaleheigth(50f);
            holders.pwdEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, pwdEditSize);


            holders.pwdLine.getLayoutParams().width = AdaptiveMgr.getInstance().screen_w / 3;
            holders.pwdEdit.getLayoutParams().width = AdaptiveMgr.getInstance().screen_w / 3;
            AdaptiveMgr.setOldRelativeParamsSite(holders.wifiFlag, 123, 123).leftMargin = pwdEditSize;
            AdaptiveMgr.setOldRelativeParamsSite(holders.connectLayout, AdaptiveMgr.MATCH_PARENT, 300);
        }
    }

    /**
     * Between the 4:3 and 16:9 sizes; like 16:9 it leaves the empty-state texts and the key icon
     * as they are.
     */
    private void adapt24_9(DeviceWifiAdapter.DeviceWifiViewHolder holders) {
        if (holders == null) {
            int margin = AdaptiveMgr.getInstance().getScaleWight(62f);
            AdaptiveMgr.setOldRelativeParamsSite(refreshBtn, 140, 140).rightMargin = margin;
            LinearLayout.LayoutParams lp = AdaptiveMgr.setOldLinearParamsSite(mLvDeviceWifi, AdaptiveMgr.MATCH_PARENT, AdaptiveMgr.MATCH_PARENT);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
        } else {
            int padding = AdaptiveMgr.getInstance().getScaleheigth(20f);
            int connectBtnTextSize = AdaptiveMgr.getInstance().getScaleheigth(50f);
            holders.connectBtn.setPadding(4 * padding, padding, 4 * padding, padding);
            holders.connectBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, connectBtnTextSize);
            int deviceNameTextSize = AdaptiveMgr.getInstance().getScaleheigth(44f);
            holders.deviceName.setTextSize(TypedValue.COMPLEX_UNIT_PX, deviceNameTextSize);
            int pwdEditSize = AdaptiveMgr.getInstance().getScaleheigth(40f);
            holders.pwdEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, pwdEditSize);


            holders.pwdLine.getLayoutParams().width = AdaptiveMgr.getInstance().screen_w / 3;
            holders.pwdEdit.getLayoutParams().width = AdaptiveMgr.getInstance().screen_w / 3;
            AdaptiveMgr.setOldRelativeParamsSite(holders.wifiFlag, 86, 86).leftMargin = pwdEditSize;
            AdaptiveMgr.setOldRelativeParamsSite(holders.connectLayout, AdaptiveMgr.MATCH_PARENT, 198);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 1, the special-mode help screen, retries the last wifi,
        // and only when connectDevice has run before.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                if (specialWifi != null) {
                    connectDevice(specialWifi);
                }
                break;
        }
    }
}
