/*
 * Drives the update prompt for the app and its devices. Built with a root view, it is a clickable
 * version-check entry with a "new" badge. Built without one, it stays in background mode and
 * prompts when devices connect or report updates. Update and device managers call back through
 * msgArrival, connected and checkDeviceUpdate; every UI reaction is posted to uiHandler and ends
 * in showConfirmUpdateDlg. onResume and onPause set the visibility flag that gates device prompts,
 * and onDestroy undoes the registrations made in initListener.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.IDeviceUpdateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.LogcatUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 更新检查公用类
 */
public class UpdateCheckHandler extends AbsHandler
        implements View.OnClickListener, IDeviceStateListener, IDeviceUpdateListener, IMsgObserver {
    private final static String TAG = "UpdateCheckHandler";
    /**
     * Timeout passed to the waiting dialog that doVersionCheck opens before a manual check.
     */
    private final static int DLG_SHOW_TIME = 180; // 等待对话框显示时间
    private View newestImg; // 最版本图片
    /**
     * Set when doVersionCheck starts an async info refresh; the 459011 handler acts only while it
     * is true and clears it, so background refreshes show no result dialog.
     */
    private boolean isUserOpt = false; // 是否是用户手动连接触发
    private DeviceService devMgr;
    private UpdateMgr updateMgr;
    /**
     * Last built update dialog; showConfirmUpdateDlg returns early while it is showing, so prompts
     * never stack.
     */
    public SimpleDialog updateInfo; // 更新dialog
    public boolean isClickConfirm;
    /**
     * Kept in step with onResume/onPause; checkDevUpdate prompts only while it is true.
     */
    private boolean isViewPageShow = false;
    /**
     * Stays true only for instances without a root view; it gates the 262150 handler and
     * checkDevUpdate, so the clickable entry never prompts on device events.
     */
    private boolean isCheckOnBg = true; // 是否是进入应用时增加默认同步更新动作
    /**
     * Static, so the startup prompt in init is shown at most once across all instances while the
     * class stays loaded.
     */
    private static boolean isAreadyForceShowOnBg; // 是否在后台已经显示过
    private WeakHandler<UpdateCheckHandler> uiHandler = new WeakHandler<UpdateCheckHandler>(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    };

    public UpdateCheckHandler(Context context, View rootView) {
        // init needs rootView as stored by the superclass constructor, so it must run after super.
        super(context, rootView);
        init();
    }

    private void init() {
        devMgr = AppLib.getInstance().devMgr;
        updateMgr = AppLib.getInstance().updateMgr;
        // With a root view the handler works as a clickable entry and turns off background
        // prompting.
        if (rootView != null) {
            isCheckOnBg = false;
            rootView.setOnClickListener(this);
            // 判断是否需要显示最新标记
            newestImg = findViewById(R.id.personal_ver_new);
            if (newestImg != null) {
                // Badge is visible exactly when the manager holds at least one downloadable
                // update; the three message handlers reapply the same rule.
                newestImg.setVisibility(updateMgr.allNeedDownInfos.isEmpty() ? View.GONE : View.VISIBLE);
            }
        }
        // 若后台检查到
        if (!isAreadyForceShowOnBg && GlobalConfig.isSupportUpdateShowDlg() && updateMgr.appNeedUpdate()) {
            // Set before showing so any later instance skips this block even if the dialog returns
            // early.
            isAreadyForceShowOnBg = true;
            // A positive delay makes showConfirmUpdateDlg call show(20).
            showConfirmUpdateDlg(20, null);
        }
        initListener();
    }

    private void initListener() {
        // secondListener holds a single listener, so a newer instance replaces this one; onDestroy
        // clears it.
        devMgr.secondListener = this;
        devMgr.registerDeviceUpdateListener(this);
        // These message ids match the cases handled in msgArrival; onDestroy removes all of them
        // with unRegister.
        updateMgr.register(459009, this);
        updateMgr.register(459011, this);
        updateMgr.register(459266, this);
        devMgr.register(262150, this);
    }

    /**
     * 设备是否需要检查并提示更新
     * 
     * @param dev
     * @return
     */
    private boolean isDeviceNedForUpdateTip(Device dev) {
        // True in three cases, each requiring isOnlyDevNedUpdate: a non-associated device needing
        // a forced update, an associated parent whose own or slave device needs one, or an
        // associated child needing one. A null device gives false, so onClick's prompt is never
        // forced.
        if (dev != null && !dev.isAssociated() && dev.isNeedForceUpdate()) {
            if (updateMgr.isOnlyDevNedUpdate(dev)) {
                return true;
            }
        }

        if (dev != null && dev.isAssociaParentSelf()
                && (dev.isNeedForceUpdate() && updateMgr.isOnlyDevNedUpdate(dev)
                        || dev.getSlaveDev() != null && dev.getSlaveDev().isNeedForceUpdate()
                                && updateMgr.isOnlyDevNedUpdate(dev.getSlaveDev()))) {
            return true;
        }

        if (dev != null && dev.isAssociaChildSelf() && dev.isNeedForceUpdate() && updateMgr.isOnlyDevNedUpdate(dev)) {
            return true;
        }
        return false;
    }

    /**
     * 显示更新对话框
     * 
     * @param showDelay showDelay大于0时延时显示
     */
    private void showConfirmUpdateDlg(int showDelay, final Device dev) {

        // Builds a fresh SimpleDialog each call. The description comes from updateMgr for the
        // given device or for everything when dev is null. Then a size hint or a forced-update
        // hint is added, the window is sized from the screen, and the dialog is shown.
        LogcatUtils.printStack(TAG, "showConfirmUpdateDlg");
        /** 取updateMgr中记录的版本更新信息 **/
        String des = updateMgr.getUpdateShowInfo(getString(R.string.about_update_no_des), dev);
        // No description means nothing to show, so no dialog is built.
        if (StringUtils.isEmpty(des)) {
            return;
        }
        if (updateInfo != null && updateInfo.isShowing()) {
            return;
        }

        // 判断是否有全部升级包下载完成: 3 需要提示下载, 1 普通提示
        int type = 3;
        // type starts at 3, which adds a download-size hint. It drops to 1 only when all files are
        // ready or Wi-Fi internet is up, and the device is not forced. Example: files ready, dev
        // null → type 1.
        if (updateMgr.isAllUpdateFileReady() || netMgr.isInternetWifiConnected()) {
            if (!isDeviceNedForUpdateTip(dev))
                type = 1;
        }

        // A Wi-Fi scan is started whenever the device list is not empty.
        if (!AppLib.getInstance().devMgr.getDevs().isEmpty()) {
            AppLib.getInstance().phoneMgr.netMgr.wifiHandler.startScan();
        }

        // Replaces the field, so isShowUpdateDlg and the showing check above always refer to the
        // newest dialog.
        updateInfo = new SimpleDialog(context);
        updateInfo.setDesScrollable(true);
        updateInfo.setSimpleDes(des);
        updateInfo.getSimpleDes().setGravity(Gravity.START);
        updateInfo.getSimpleDes().setTextSize(13);
        updateInfo.getSimpleDes().getPaint().setFakeBoldText(false);
        updateInfo.setSimpleTitleBig(R.string.about_update_info);
        updateInfo.setSimpleCancelTxt(R.string.about_after_update);
        updateInfo.setSimpleConfirmTxt(R.string.about_goto_update);
        updateInfo.getSimpleConfirmButton().setTextColor(
                ContextCompat.getColorStateList(context, R.color.textcolor_sel_simple_dialog_btn_read));
        updateInfo.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {

            @Override
            public void onConfirm(SimpleDialog customCommDialog) {
                super.onConfirm(customCommDialog);
                // isClickConfirm is public and is only set here, when the user confirms.
                isClickConfirm = true;
                VLog.d(TAG, " showConfirmUpdateDlg updateMgr.isAllUpdateFileReady()" + updateMgr.isAllUpdateFileReady());
                doGotoActivity(updateInfo);

            }

        });

        // 有支持的设备需要升级
        if (type == 3) {
            // 下载流量提醒
            long size = updateMgr.getAllNeedDownFileSize() / 1024 / 1024; // MB
            // Integer division truncates. 5,500,000 bytes → 5,371 KB → 5 MB; anything under 1 MB
            // gives 0 and no hint.
            if (size > 0) {
                String hintStr = MessageFormat.format(getString(R.string.about_update_hint), size);
                updateInfo.setSimpleHint(hintStr);
            }
        }
        // Forced mode hides cancel, blocks back-cancel and overwrites any size hint with the
        // device name and target version.
        if (isDeviceNedForUpdateTip(dev)) {
            UpdateInfo upi = null;
            // Fallback version shown when no UpdateInfo is found for the device or its slave.
            String version = "v3.1.5.1";
            if (dev != null && dev.isNeedForceUpdate() && updateMgr.isOnlyDevNedUpdate(dev)) {
                upi = updateMgr.getDevUpdateInfo(dev);
            }
            if (dev != null && dev.isAssociaParentSelf() && dev.getSlaveDev() != null
                    && dev.getSlaveDev().isNeedForceUpdate()
                    && updateMgr.isOnlyDevNedUpdate(dev.getSlaveDev())) {
                // Checked after the device itself, so a matching slave's info takes precedence.
                upi = updateMgr.getDevUpdateInfo(dev.getSlaveDev());
            }
            version = upi != null ? upi.version : version;
            updateInfo.setSimpleCancelVisible(false);

            updateInfo.setSimpleTitleSmall(dev != null ? dev.deviceName : "");
            updateInfo.isBackCancel = false; // 回退不能取消
            updateInfo.setSimpleHint(getString(R.string.about_update_force_update_info,
                    (dev != null ? dev.deviceName : "") + " " + version));
        }

        // Short descriptions (50 chars or fewer) get 35% height; longer ones get 45% only for type
        // 3. In landscape the axes swap, so width follows the short side. Example: a 1080x2400
        // portrait screen gives 864x840, and a 2400x1080 landscape screen also gives 864x840.
        if (des.length() <= 50) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int winWidth = (int) ((float) dm.widthPixels * 0.8);// 宽度
            int winHeight = (int) ((float) dm.heightPixels * 0.35);// 高度
            if (dm.widthPixels > dm.heightPixels) {
                winWidth = (int) ((float) dm.heightPixels * 0.8);
                winHeight = (int) ((float) dm.widthPixels * 0.35);
            }
            updateInfo.setViewLayoutParams(winWidth, winHeight);
        } else {
            if (type == 3) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int winWidth = (int) ((float) dm.widthPixels * 0.8);// 宽度
                int winHeight = (int) ((float) dm.heightPixels * 0.45);// 高度
                if (dm.widthPixels > dm.heightPixels) {
                    winWidth = (int) ((float) dm.heightPixels * 0.8);
                    winHeight = (int) ((float) dm.widthPixels * 0.45);
                }
                updateInfo.setViewLayoutParams(winWidth, winHeight);
            } else {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int winWidth = (int) ((float) dm.widthPixels * 0.8);// 宽度
                int winHeight = (int) ((float) dm.heightPixels * 0.35);// 高度
                if (dm.widthPixels > dm.heightPixels) {
                    winWidth = (int) ((float) dm.heightPixels * 0.8);
                    winHeight = (int) ((float) dm.widthPixels * 0.35);
                }
                updateInfo.setViewLayoutParams(winWidth, winHeight);
            }
        }
        // Any positive showDelay calls show(20); the delay value itself is not passed on.
        if (showDelay > 0) {

            updateInfo.show(20);
        } else {
            updateInfo.show();
        }

    }

    @Override
    public void onResume() {
        isViewPageShow = true;
    }

    @Override
    public void onPause() {
        isViewPageShow = false;
    }

    @Override
    public void onDestroy() {
        // Undoes initListener plus state-listener removal and stops uiHandler, so queued Runnables
        // should not run after destroy.
        devMgr.secondListener = null;
        updateMgr.unRegister(this);
        devMgr.unRegister(this);
        devMgr.unRegisterDeviceStateListener(this);
        devMgr.unRegisterDeviceUpdateListener(this);
        uiHandler.destroy();
    }

    @Override
    public void onClick(View v) {
        VLog.d(TAG, "version check onclick updateMgr.allNeedDownInfos:" + updateMgr.allNeedDownInfos.toString());
        // Uses cached update infos when present; otherwise runs a network check whose result
        // arrives later as message 459011.
        if (!updateMgr.allNeedDownInfos.isEmpty()) {
            // 已经有可下载版本
            showConfirmUpdateDlg(-1, null);
        } else {
            doVersionCheck();
        }
    }

    /**
     * 进行版本更新检测
     */
    public void doVersionCheck() {
        // Runs a connect task. When connFlag is true on entry it refreshes right away; otherwise
        // it waits for onConnectResult to refresh. Both paths set isUserOpt so the 459011 handler
        // reports the result.
        netMgr.startInternetConnectTask(new NetworkConnectListener() {

            @Override
            public boolean onPreConn(boolean connFlag, boolean manual) {
                String hint = getString(R.string.about_con_version_check);
                if (connFlag) {
                    isUserOpt = true;
                    updateMgr.asynUpdateAllUpdateVerInfo();
                } else {
                    hint = getString(R.string.comm_con_wait_internet_switch);
                }
                // All open dialogs are closed before the waiting dialog shows, so only the
                // progress dialog remains.
                VDialog.dismissAll();
                WaitingDialog.createGeneralDialog(context, hint).show(DLG_SHOW_TIME);
                // connFlag is returned as is.
                return connFlag;
            }

            @Override
            public void onConnectResult(boolean connResult, boolean manual) {
                // On failure the waiting dialog is closed here, because no 459011 message will
                // follow to close it.
                if (!connResult) {
                    // 网络不可用切超时或取消连接
                    WaitingDialog.dismissGeneralDialog();
                    VToast.makeShort(R.string.comm_msg_net_connected_fail);
                    return;
                }
                isUserOpt = true;
                updateMgr.asynUpdateAllUpdateVerInfo();
                WaitingDialog.updateGeneralDialogText(getString(R.string.about_con_version_check));
            }

            @Override
            public void onException(int excption) {
            }

            @Override
            public boolean onConnecting() {
                return false;
            }

        });
    }

    /**
     * 判断设备是否在可连接范围内
     * 
     * @param dev
     * @return
     */
    private boolean judgeDevNearBy(Device dev) {
        // Delegates to the Wi-Fi handler using the device's SSID, BSSID, MAC and network; dev must
        // be non-null.
        if (netMgr.wifiHandler.isNearby(dev.ssid, dev.bssid, dev.macAddr, dev.network)) {
            return true;
        }

        return false;
    }

    /**
     * Pairs each device with the first update info whose model matches: updateSourceUrl in
     * Custom_DOD mode, otherwise model or eDogModel. It keeps devices that are nearby and either
     * behind that version or with eDogStatus 1. It returns the last-login device among them, else
     * the first, or null when none qualify.
     */
    private Device findLastNearByDevice() {
        // 需要升级的设备集合
        Device lastDev = null;
        List<Device> devsList = new ArrayList<Device>();

        List<Device> mDevice = new ArrayList<Device>();
        // Both lists are copied into new ArrayLists before the nested loops iterate over them.
        mDevice.addAll(AppLib.getInstance().devMgr.getDevs());
        List<UpdateInfo> mUpdateList = new ArrayList<UpdateInfo>();
        mUpdateList.addAll(updateMgr.allNeedDownInfos);
        VLog.v(TAG, "tempDevs = " + mDevice);
        VLog.v(TAG, "tempInfos = " + mUpdateList);
        for (Device dev : mDevice) {
            for (UpdateInfo upi : mUpdateList) {
                if (GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_DOD
                        ? !upi.model.equalsIgnoreCase(dev.updateSourceUrl)
                        : !upi.model.equalsIgnoreCase(dev.model) && !upi.model.equalsIgnoreCase(dev.eDogModel)) {
                    continue;
                }
                if (UpdateMgr.isLower(dev.version, upi.version) || UpdateMgr.isLower(dev.eDogVersion, upi.version)
                        || dev.eDogStatus == 1) {
                    // 符合升级条件设备
                    boolean isbase = judgeDevNearBy(dev);
                    if (dev.isAssociaChildSelf() && !isbase) {
                        dev = dev.getParentDev();
                    }
                    if (isbase) {
                        devsList.add(dev);
                    }
                    // Only the first matching info is considered per device.
                    break;
                }
            }
        }

        if (devsList.isEmpty()) {
            return null;
        }

        // 取最近一次链接的设备
        lastDev = devsList.get(0);
        for (Device dev : devsList) {
            if (dev.isLastLogin) {
                VLog.d(TAG, "lastDev dev:" + dev.toString());
                lastDev = dev;
                break;
            }
        }
        return lastDev;
    }

    /**
     * 判断设备edog升级
     *
     */
    private boolean judgeDeviceEdogUpgrade(Device device) {
        // True if any update info whose model equals eDogModel (case-sensitive here) has a newer
        // version than eDogVersion. The loop does not stop at the first hit.
        VLog.d(TAG, " dev.eDogModel :" + device.eDogModel + "dev:" + device.toString() + " dev.eDogModel" + device.eDogModel);
        VLog.d(TAG, " updateMgr.allNeedDownInfos :" + updateMgr.allNeedDownInfos.toString());
        boolean flag = false;
        for (UpdateInfo upi : updateMgr.allNeedDownInfos) {
            if (upi.model.equals(device.eDogModel)) {
                // 符合升级条件eDog设备
                if (UpdateMgr.isLower(device.eDogVersion, upi.version)) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    @Override
    public void refreshUI() {

    }

    @Override
    public boolean msgArrival(int msgId, Object obj) {
        // Every UI reaction is posted to uiHandler rather than run on the caller's thread. The
        // method always returns false.
        switch (msgId) {
            case 459266:
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (newestImg != null) {
                            newestImg.setVisibility(updateMgr.allNeedDownInfos.isEmpty() ? View.GONE : View.VISIBLE);
                        }
                        if (!(Boolean) obj) {
                            // 更新出错
                            VToast.makeLong(R.string.svr_network_err);
                            return;
                        }

                        // After a refresh the prompt appears only while update files are still
                        // missing, so the user is asked to download.
                        if (updateMgr.allNeedDownInfos.size() > 0) {
                            if (!updateMgr.isAllUpdateFileReady()) {
                                // 升级文件未全部就绪时提示
                                showConfirmUpdateDlg(-1, null);
                            }
                        }
                    }
                });

                break;
            case 459011:
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (newestImg != null) {
                            newestImg.setVisibility(updateMgr.allNeedDownInfos.isEmpty() ? View.GONE : View.VISIBLE);
                        }
                        // 只处理用户手动触发的检测
                        if (!isUserOpt) {
                            return;
                        }
                        isUserOpt = false;
                        WaitingDialog.dismissGeneralDialog();
                        if (!(Boolean) obj) {
                            VToast.makeLong(R.string.svr_network_err);
                            return;
                        }
                        // With updates the confirm dialog opens; with none a single-button "newest
                        // version" dialog is shown.
                        if (updateMgr.allNeedDownInfos.size() > 0) {
                            showConfirmUpdateDlg(-1, null);
                        } else {
                            // 已是最新版本
                            VDialog.dismissAll();
                            SimpleDialog dialog = new SimpleDialog(context);
                            dialog.setSimpleCancelVisible(false);
                            dialog.setSimpleDes(R.string.about_con_version_newest);
                            dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
                                @Override
                                public void onConfirm(SimpleDialog customCommDialog) {
                                    super.onConfirm(customCommDialog);
                                }
                            });
                            dialog.show();
                        }
                    }
                });
                break;
            case 459009:
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (newestImg != null) {
                            newestImg.setVisibility(updateMgr.allNeedDownInfos.isEmpty() ? View.GONE : View.VISIBLE);
                        }
                    }
                });
                break;
            case 262150:
                final Device device = (Device) obj;
                // Only background instances react, and only for devices whose eDogStatus is 1.
                if (isCheckOnBg && device.eDogStatus == 1) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showConfirmUpdateDlg(-1, device);
                        }
                    });
                }
                break;
        }
        return false;
    }

    private void checkDevUpdate(final Device device) {
        VLog.d(TAG, "UpdateCheckHandler connected:isViewPageShow:" + isViewPageShow + " isCheckOnBg:" + isCheckOnBg);
        // Prompts only when the page is visible, in background mode, and the update activity is
        // not already open.
        if (!isViewPageShow || !isCheckOnBg || updateMgr.isOnUpdateActivity) {
            return;
        }
        // 判断当前是否已经下载完成所有升级文件
        if (!updateMgr.isAllUpdateFileReady()) {
            VLog.d(TAG, "UpdateCheckHandler connected updateMgr.isAllUpdateFileReady():");
            return;
        }
        // 必须是设备已经联网模式
        if (!device.isAssociated() && !updateMgr.isDevNedUpdate(device)) {
            VLog.d(TAG, "UpdateCheckHandler connected !device.isAssociated():");
            return;
        }
        if (device.isAssociaParentSelf() && !updateMgr.isDevNedUpdate(device)
                && !updateMgr.isDevNedUpdate(device.getSlaveDev())) {
            VLog.d(TAG, "UpdateCheckHandler device.isAssociaParentSelf():");
            return;
        }
        if (device.isAssociaChildSelf() && !updateMgr.isDevNedUpdate(device)) {
            VLog.d(TAG, "UpdateCheckHandler connected device.isAssociaChildSelf():");
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Message 264705 is sent on devMgr just before the update dialog opens.
                AppLib.getInstance().devMgr.notifyMessage(264705, null);
                showConfirmUpdateDlg(-1, device);
            }
        });
    }

    /**
     * 重新连接设备
     *
     * @param device
     */
    @Override
    public void connected(Device device) {
        VLog.d(TAG, "connected device");
        // Device connections and device update reports both go through the same gating in
        // checkDevUpdate.
        checkDevUpdate(device);

    }

    @Override
    public void disconnected(Device device) {

    }

    @Override
    public void checkDeviceUpdate(Device device) {
        VLog.d(TAG, "checkDeviceUpdates");
        checkDevUpdate(device);
    }

    public boolean isShowUpdateDlg() {
        // False when no dialog has been built yet.
        if (updateInfo != null) {
            return updateInfo.isShowing();
        }
        return false;
    }

    private void doGotoActivity(SimpleDialog updateInfo) {

    }
}
