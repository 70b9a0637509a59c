/*
 * Drives the phone's connection to a camera device and handles the result. connAndCallback is the
 * entry point: it swaps a slave for its parent, then either connects directly when the camera's
 * Wi-Fi is already joined, or sends a device flagged for system connection to the system Wi-Fi
 * settings (onResumeSystemConnect continues later), or sends it to a search screen after repeated
 * failures. doConnect starts network activation with a ConfirmCallback. That callback clears or
 * counts failures, may retry a master device through its slave, and reports success to the
 * caller's callback. Static state links these steps: the isConnecting guard, per-device failure
 * counts, and the pending device and callback.
 */
package com.bririrex.app.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;

import com.bririrex.app.sdk.ErrCode;
import com.cam.ddpplugin.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.bz.gpsmgr.service.GpsService;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.ui.UiMsgId;
import com.bririrex.app.ui.hicar.activity.HicarSearchDeviceActivity;
import com.bririrex.app.ui.service.ShakeHandsService;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.DlgCallBack;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;

import java.util.HashMap;
import java.util.List;

public class DeviceConnectUtils {

	private static final String TAG = "DeviceConnectUtils";

	/**
	 * Guards against overlapping attempts. doConnect and the system-settings branch set it; it is
	 * cleared when a ConfirmCallback is cancelled or finishes.
	 */
	private static boolean isConnecting = false;

	/**
	 * Counts consecutive connection failures per devUuid. It is cleared on success, on a
	 * Wi-Fi-cancel result and by searchDeviceCallback.
	 */
	private static final HashMap<String, Integer> errMap = new HashMap<>();
	private static final IDeviceStateListener deviceStateListener=new IDeviceStateListener() {
		@Override
		public void disconnected(Device device) {
			VLog.v(TAG, "disconnected");
			VApplication.getApplication().globalUiHanlder.post(new Runnable() {
				@Override
				public void run() {
					// The enable flag is cleared before the service is stopped.
					ShakeHandsService.setEnable(false);
					Intent intent = new Intent(VApplication.getContext(), ShakeHandsService.class);
					VApplication.getContext().stopService(intent);
				}
			});
		}
		@Override
		public void connected(Device device) {
			VLog.v(TAG, "connected");
			VApplication.getApplication().globalUiHanlder.post(new Runnable() {
				@Override
				public void run() {
					ShakeHandsService.setEnable(true);
					Intent intent = new Intent(VApplication.getContext(), ShakeHandsService.class);
					// Stopping and then starting makes every connect restart the service; from API
					// 26 startForegroundService is used, because background starts of ordinary
					// services are restricted there.
					VApplication.getContext().stopService(intent);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
						VApplication.getContext().startForegroundService(intent);
					} else {
						VApplication.getContext().startService(intent);
					}
				}
			});
		}
	};

	/**
	 * Installs the shared listener as devMgr's firstListener; does nothing while devMgr is null.
	 */
	public static void resetFirstListener() {
		if (AppLib.getInstance().devMgr!=null) {
			AppLib.getInstance().devMgr.firstListener = deviceStateListener;
		}
	}

	/**
	 * Clears the device's failure count and passes code to the pending callback after a 10 ms
	 * delay on the UI handler.
	 */
	public static synchronized void searchDeviceCallback(Device device, final int code) {
		errorClean(device);
		if (lastCallback != null) {
			final VCallBack callback = lastCallback;
			VApplication.getApplication().globalUiHanlder.postDelayed(new Runnable() {
				@Override
				public void run() {
					callback.callBack(code);
					// Clears lastCallback only if it is still the callback just run, so a callback
					// stored by a newer attempt during the delay survives.
					synchronized (DeviceConnectUtils.class) {
						if (lastCallback == callback) {
							lastCallback = null;
						}
					}
				}
			}, 10);


		}
		checkSend(device);

	}

	/**
	 * Returns true when the attempt is diverted to system Wi-Fi settings or the search screen and
	 * the caller must not connect now. A count of null or 1 lets the attempt proceed; after two
	 * failures the third attempt is diverted with the device's uuid and bssid.
	 */
	private static boolean errorCheck(Device device, VCallBack callBack) {
		Integer integer = errMap.get(device.devUuid);
		if (integer==null || integer<2) {
			// 设备需要解除配对时弹出提示
			if (device.uCode == ErrCode.IOV_DEVICE_UDP_GET_IP_FAIL && !HicarServiceMgr.isHiCarMode) {
				NetworkUtils.showRelievePairingDialog(VApplication.getApplication().curActivity, device);
			}
			return false;
		}
		if(isSystemConnectDevice(device) && !HicarServiceMgr.isHiCarMode){
			lastSystemConnectDevice=device;
			lastCallback=callBack;
			tryOpenSystemWifiView();
		}else {
			lastCallback=callBack;

			// Both branches build the same HicarSearchDeviceActivity intent with
			// mode_special_one_connect set.
			Intent intent;
			if (HicarServiceMgr.isHiCarMode) {
				intent = new Intent(VApplication.getApplication().curActivity, HicarSearchDeviceActivity.class);
				intent.putExtra("mode_special_one_connect", true);
			}else {
				intent = new Intent(VApplication.getApplication().curActivity, HicarSearchDeviceActivity.class);
				intent.putExtra("mode_special_one_connect", true);
			}

			intent.putExtra("extra_uuid", device.devUuid);
			intent.putExtra("extra_bssid", device.bssid);
			VApplication.getApplication().curActivity.startActivity(intent);
		}
		return true;

	}

	public static void errorClean(Device device) {
		errMap.remove(device.devUuid);
	}
	
	/**
	 * Records a failed attempt. Returns true when the failure is fully handled here, so no retry
	 * or toast should follow. For a system-connect device, a non-master gets a toast and true,
	 * while a master returns false and is not counted. Other devices increment their count and go
	 * through errorCheck: the first failure gives count 1 and false, the second gives count 2 and
	 * a diverted true.
	 */
	private static boolean errorStati(Device device, boolean isWifiCancel, VCallBack callBack) {
		if (!isWifiCancel) {
			boolean isMaster = device.isMasterDev();
			if (isSystemConnectDevice(device)) {
				if (!isMaster){
					VToast.makeShort(R.string.device_conncet_failed);
					return true;
				}
				return false;
			}
			Integer integer = errMap.get(device.devUuid);
			if (integer==null) {
				errMap.put(device.devUuid, 1);
			}else {
				errMap.put(device.devUuid, integer+1);
			}
			return errorCheck(device,callBack);
		}else {
			// A Wi-Fi-cancel result resets the count and keeps the callback pending instead.
			errorClean(device);
			lastCallback=callBack;
		}
		return false;
	}
	/**
	 * Returns true when the caller should show the failure toast. Returns false when the failure
	 * was already handled or a retry through the slave device has started.
	 */
	private static boolean onConnNetFailed(Device device, int ErrCode,
			boolean isWifiCancel, VCallBack callBack,Context context) {
		if(errorStati(device, isWifiCancel, callBack)){
			return false;
		}
		if (device.isMasterDev()) {
			Device slaveDev = device.getSlaveDev();
			boolean hasWifi=false;
			// A master is retried through its slave only if the slave's BSSID or SSID appears in
			// the nearby-Wi-Fi list.
			List<WifiHandler.VWifi> wifis = AppLib.getInstance().phoneMgr.netMgr.wifiHandler.getNearbyWifis();
			for (WifiHandler.VWifi vWifi : wifis) {
				if (vWifi.BSSID.equals(slaveDev.bssid)
						|| vWifi.SSID.equals(slaveDev.ssid)){
					hasWifi=true;
					break;
				}
			}
			if (hasWifi) {
				// Points the slave at the default address and rebuilds its command transport
				// before activation; a transport init failure is only printed, and activation
				// still goes ahead.
				slaveDev.setIpAddr(NetworkContast.VYOU_DFT_IPADDR);
				try {
					slaveDev.reInitTransportLayout(Device.CMD_TP);
				} catch (TransportUnInitiallizedException e) {
					e.printStackTrace();
				}
				// Master and slave both record the slave as the current operating device, and the
				// new ConfirmCallback carries the same user callback, so the retry reports through
				// it.
				device.setCurOprDev(slaveDev);
				slaveDev.setCurOprDev(slaveDev);
				NetworkUtils.doNetworkActivate(context, slaveDev, new ConfirmCallback(
						slaveDev, callBack,context),true);
				return false;
			}else {
				// When the slave is not seen, a new scan starts so a later attempt can find it,
				// and the toast is still shown.
				AppLib.getInstance().phoneMgr.netMgr.wifiHandler.startScan();
			}
		}
		return true;
	}

	public static synchronized void connAndIntoPlayer(final Device device) {
		connAndCallback(device, new VCallBack() {
			// The activity is captured when the callback is created, so the message goes to the
			// activity that was current when connecting started, and only if it implements
			// UiMsgId.
			Activity mActivity = VApplication.getApplication().curActivity;
			@Override
			public Object callBack(Object arg1) {
				if(mActivity instanceof UiMsgId){
					((UiMsgId) mActivity).onMsg(android.R.id.checkbox, device);
				}
				return null;
			}
		});
	}

	public static synchronized void connAndIntoPlayer(final Device device, VCallBack callBack) {
		connAndCallback(device, callBack);
	}



	/**
	 * Receives the outcome of one NetworkUtils.doNetworkActivate attempt and holds that attempt's
	 * device, user callback and context.
	 */
	private static final class ConfirmCallback implements DlgCallBack {

		private Device device;
		private VCallBack callBack;
		private Context context;

		ConfirmCallback(Device device, VCallBack callBack, Context context) {
			this.device = device;
			this.callBack=callBack;
			this.context=context;
		}

		@Override
		public void isCancel() {
			VLog.v(TAG, "connect waitDialog is cancel");
			isConnecting = false;
		}

		@Override
		public boolean numCallBack(Object object, boolean confirm) {
			try {
				// object must be an Integer error code; a failed cast is caught and logged, and
				// the finally block still runs.
				int errCode = (Integer) object;
				VLog.v(TAG, "DeviceFragment.ConfirmCallBack.numCallBack " + Integer.toHexString(errCode) + " "+confirm);
				// Declining cancels routing for the device; the user callback is not invoked.
				if (!confirm) {
					DeviceRouterService.getInstance().deviceRouter.isCancel(device);
				} else {
					// 0 means success: the count is cleared, the callback receives the device, and
					// unit syncing may start.
					if (errCode == 0) {
						errorClean(device);
						callBack.callBack(device);
						checkSend(device);
					}else{
						// The Wi-Fi handler's value for the device's SSID is compared with 3, and
						// the result selects the Wi-Fi-cancel path in errorStati.
						boolean isWifiCancel = AppLib.getInstance().phoneMgr.netMgr.wifiHandler
								.getWifiLastConnDetailsBySsid(device.ssid) == 3;
						if (onConnNetFailed(device, errCode, isWifiCancel, callBack,context)) {
							String connFailed = VApplication.getContext().getString(R.string.device_network_conncet_failed);
							// Codes above 65808 use the general device-failure text and lower
							// codes use the network-failure text; for example, 65809 shows
							// device_conncet_failed, with "(0x10111)" appended in log mode.
							if(errCode > 65808) {
								connFailed = VApplication.getContext().getString(R.string.device_conncet_failed);
							}
							if (GlobalConfig.IS_PRINTF_VLOG_MODE) {
								connFailed = connFailed + "(0x" + Integer.toHexString(errCode) + ")";
							}
							VToast.makeShort(connFailed);
						}
					}
				}
			} catch (Exception e) {
				VLog.e(TAG, e);
			} finally {
				// Runs on every outcome, so the next connAndCallback is not blocked and any
				// pending system-connect device is dropped; the method always returns true.
				isConnecting = false;
				lastSystemConnectDevice = null;
			}
			return true;
		}
	}

	/**
	 * The device and callback waiting while the user is in system Wi-Fi settings or the search
	 * screen; searchDeviceCallback also reads lastCallback.
	 */
	private static Device lastSystemConnectDevice;
	private static VCallBack lastCallback;

	/**
	 * Called on return from system settings; connects directly only if a pending device is still
	 * flagged for system connection, and does nothing for a null pending device.
	 */
	public static synchronized void onResumeSystemConnect() {
		if(isSystemConnectDevice(lastSystemConnectDevice)){
			doConnect(lastSystemConnectDevice,lastCallback);
		}
	}

	public static synchronized void connAndCallback(final Device device, VCallBack callBack) {

		// While an attempt is in progress, new attempts are dropped, not queued; a null device is
		// ignored.
		if (isConnecting){
			VLog.v(TAG,"device isConnecting, can not reconn.");
			return;
		}
		if (device==null) {
			VLog.v(TAG,"device == null");
			return;
		}
		Device device2=device;

		// A slave device is connected through its parent.
		if(device2.isSlaverDev()){
			device2 = device2.getParentDev();
		}
		// Camera Wi-Fi is already joined, so connect now. The callback travels inside the
		// ConfirmCallback, so the pending lastCallback is cleared and searchDeviceCallback cannot
		// fire an old one.
		if(AppLib.getInstance().phoneMgr.netMgr.isCameraWifiConnected(device2)){
			lastCallback=null;
			doConnect(device2,callBack);
		}else{
			boolean isSystemConnectDevice = isSystemConnectDevice(device2);
			if(device2!=null && isSystemConnectDevice
					&& !HicarServiceMgr.isHiCarMode){
				// isConnecting stays true while the user is in settings and is cleared only when a
				// later ConfirmCallback finishes or is cancelled.
				isConnecting = true;
				lastSystemConnectDevice=device2;
				lastCallback=callBack;
				tryOpenSystemWifiView();
				return;
			}
				// Stops here when errorCheck has sent the attempt to settings or the search
				// screen.
				if(errorCheck(device2, callBack)){
					return;
				}

			lastCallback=null;
			doConnect(device2,callBack);
		}
	}
	private static boolean isSystemConnectDevice(Device device){
		return device!=null && isSystemConnectDevice(device.bssid);
	}
	/**
	 * The flag is stored in VParams under "<bssid>_tagboolean" with a default of false, and an
	 * empty bssid never counts as system-connect.
	 */
	public static boolean isSystemConnectDevice(String bssid){
		if(StringUtils.isEmpty(bssid)){
			return false;
		}
		return (Boolean)VParams.getParam(String.format("%s_tagboolean", bssid),false);
	}
	
	/**
	 * Returns false and prompts the user when location services are off. HiCar mode shows a notice
	 * with only a confirm button; otherwise the confirm button opens location settings.
	 */
	public static boolean checkLocServiceEnable(Context context) {
		if(!GpsService.isLocServiceEnable(context)){
			if (HicarServiceMgr.isHiCarMode) {
				SimpleDialog dialog = new SimpleDialog(context);
				dialog.setSimpleDes(context.getString(R.string.hicar_device_search_gps_service_tip));
				dialog.setSimpleConfirmTxt(context.getString(R.string.comm_btn_confirm1));
				dialog.setSimpleCloseVisible(false);
				dialog.setSimpleCancelVisible(false);
				dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter(){
					@Override
					public void onConfirm(SimpleDialog simpleDialog) {
						super.onConfirm(simpleDialog);
					}
				});
				dialog.show();
			}else{
				final InfoSimpleDlg gpsDlg = DialogUitls.createConfirmDlg(context,context.getString(R.string.device_search_gps_service_tip));
				gpsDlg.setConfirmBtnText(context.getString(R.string.h265_warn_setting));
				gpsDlg.setConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// NEW_TASK lets startActivity work even when context is not an Activity.
						intent.setFlags(Intent. FLAG_ACTIVITY_NEW_TASK);
						try{
							context.startActivity(intent);
						}catch (ActivityNotFoundException e){
							VLog.e(TAG, e.toString());
							// Falls back to the general settings screen when no activity handles
							// location settings; the dialog is dismissed either way.
							intent.setAction(Settings.ACTION_SETTINGS);
							try{
								context.startActivity(intent);
							}catch (Exception ex){
								VLog.e(TAG,ex);
							}
						}finally {
							gpsDlg.dismiss();
						}
					}
				});
				gpsDlg.show();
			}
			return false;
		}
		return true;
	}

	/**
	 * Marks an attempt as in progress and starts network activation from the current activity; the
	 * outcome arrives in ConfirmCallback.numCallBack.
	 */
	private static void doConnect(Device device,VCallBack callBack){
		isConnecting = true;
		Activity mActivity = VApplication.getApplication().curActivity;
		NetworkUtils.doNetworkActivate(mActivity, device, new ConfirmCallback(device,callBack,mActivity),true);
	}
	
	/**
	 * Runs synUnit2Device on a background VRunnable, and only when multiple length units are
	 * supported.
	 */
	private static void checkSend(final Device device) {
		if (GlobalConfig.isSupportMulticLengthUnit()) {
			new VRunnable("syn synUnit2Device"){
				@Override
				public void vrun() {
					AppLib.getInstance().devMgr.synUnit2Device(device);
				}}.start();
		}
	}

	/**
	 * 尝试打开系统的wifi searchView
	 * @return true可以打开 false 不可以打开
	 */
	public static boolean tryOpenSystemWifiView() {
		if(HicarServiceMgr.isHiCarMode){//hicar中不用检查wifi
			return false;
		}
		try {
			Context context = VApplication.getApplication().curActivity;
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_WIFI_SETTINGS);
			PackageManager packageManager = context.getPackageManager();
			// Checking for a handler first means a missing settings screen gives false without
			// throwing ActivityNotFoundException; any other exception is logged and also gives
			// false.
			List<ResolveInfo> resultList = packageManager.queryIntentActivities(intent, 0);
			if (resultList == null || resultList.isEmpty()) {
				return false;
			}
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
		return false;
	}
}
