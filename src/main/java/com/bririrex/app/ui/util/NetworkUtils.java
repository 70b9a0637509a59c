/*
 * Starts internet and device network connections through the shared network manager and shows a
 * dialog when pairing with a device fails. doNetworkActivate builds a listener that shows a
 * waiting dialog, then connects to the device on a background runnable and posts the result back
 * to the UI thread. The static isConnecting flag is set when a connection starts and cleared on
 * every path that reaches the caller's callback. The dialog shown, and whether it can be
 * cancelled, are chosen per call and held in the listener.
 */
package com.bririrex.app.ui.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.bririrex.app.sdk.ErrCode;
import com.cam.ddpplugin.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;
import com.bririrex.app.ui.widget.dialog.DlgCallBack;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.dialog.WaittingCancelDlg;

public class NetworkUtils {

	private static final String TAG = "NetworkUtils";

	/**
	 * Set at the start of a device connection and cleared just before dialogCall is notified;
	 * callers read it through isConnecting().
	 */
	private static boolean isConnecting;

	public static void doInternetActivate(NetworkConnectListener connectListener){
		AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(connectListener);
	}
	
	public static boolean isInternetConnected(){
		return AppLib.getInstance().phoneMgr.netMgr.isInternetConnected();
	}
	
	public static boolean isConnecting() {
		return isConnecting;
	}
	
	public static void doNetworkActivate(final Context context, final Device device,final DlgCallBack dialogCall,boolean dlgState) {
         // Resets the device's login level to 0, passes checkCtrl as false, and uses dlgState to
         // decide whether the waiting dialog can be cancelled.
         device.loginLevel= 0;		
         doNetworkActivate(context, device, dialogCall, false, dlgState);
	}
	
	public static void doNetworkActivate(final Context context, final Device device,final DlgCallBack dialogCall,boolean checkCtrl,boolean isCancel) {
		IOVWifiUtils.wifiIsNearby(device);
		isConnecting=true;
		
		NetworkMgr networkMgr = AppLib.getInstance().phoneMgr.netMgr;
		NetworkConnectListener networkConnectListener=new NetworkConnectListener() {
			WaittingCancelDlg cancelDlg;
			@Override
			public boolean onPreConn(boolean preResult, boolean network) {
				// The waiting dialog appears when the pre-check fails or the device is not yet
				// connected; with isCancel it is a dialog that the user can cancel, and cancelling
				// notifies dialogCall and resets the thread pool.
				if (!preResult || !device.isConnected) {
					String desc = context.getString(R.string.comm_con_wait_camera_network_switch);
					if (isCancel) {
						cancelDlg = new WaittingCancelDlg(context, desc) {
							@Override
							public void onCancel() {
								super.onCancel();
								dialogCall.isCancel();
								VThreadPool.getInstance().reset();
							}
						};
						cancelDlg.show(60);
					} else {
						WaitingDialog.createGeneralDialog(context, desc).show(60);
					}
				}

				// A successful pre-check goes straight to onConnectResult.
				if (preResult) {
					onConnectResult(true, network);
				}
				return preResult;
			}
			
			@Override
			public boolean onConnecting() {
				if (cancelDlg != null) {
					// Reports the user's cancel to the network manager while it connects; without
					// a cancel dialog this is always false.
					return cancelDlg.isCancel();
				}
				return false;
			}
			
			private void dismissDlg(){
				if (cancelDlg != null) {
					cancelDlg.dismiss();
				}else {
					WaitingDialog.dismissGeneralDialog();
				}
			}
			
			private boolean isCancel(){
				if (cancelDlg != null && cancelDlg.isCancel()) {
					return true;
				}
				return false;
				
			}
			
			@Override
			public void onConnectResult(final boolean isSucess,  boolean networkChange) {
				// Finishes at once on failure, on cancel, or when the device is already connected.
				// The code is 0 only for success with a connected device, otherwise getUCode(),
				// and the second argument is false only when the user cancelled.
				if (!isSucess || isCancel() || device.isConnected) {
					NetworkUtils.isConnecting=false;
					if (dialogCall != null) {
						int callBackCode=!isSucess?getUCode():(device.isConnected?0:getUCode());
						dialogCall.numCallBack(callBackCode,!isCancel());
					}
					dismissDlg();
				}else {
					 new  VRunnable("devMgr_connectToDev"){
					    	 int connectResult=-1;
							@Override
							public void vrun() {
				
								// Runs on the VRunnable's thread; a nonzero result either notifies
								// the device manager or shows a rejection toast, depending on the
								// error code.
								connectResult = AppLib.getInstance().devMgr.connectToDev(device,device.loginLevel,false);
								if(connectResult != 0){
									 if(connectResult == ErrCode.DEV_LEGAL_ERR){
										 AppLib.getInstance().devMgr.notifyMessage(264451, device);
									 }
									 else if(connectResult == ErrCode.BINDING_LOGIN_SERVER_REJECTEE_OTHER){
										 VToast.makeShort(R.string.device_msg_login_rejectee);
									 }
								 }
							}
							@Override
							protected void afterRun() {
							// Posted to the UI handler so the flag is cleared, the callback runs
							// and the dialog closes on the main thread; the callback receives
							// device.uCode, not connectResult.
							VApplication.getApplication().globalUiHanlder.post( new Runnable() {
									@Override
									public void run() {
										NetworkUtils.isConnecting=false;
										if (dialogCall != null) {
											dialogCall.numCallBack(device.uCode,!isCancel());
										}
										dismissDlg();
										
									}
								});
							}
				    	
				    }.start();
				}
				
			}
			
			@Override
			public void onException(int errorCode) {
			}};
		
			networkMgr.startNetworkConnectTask(device, 20000, networkConnectListener);
		
	}
	
	public static void showRelievePairingDialog(final Context context,final Device device) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The dialog is 80% as wide as the shorter screen side: a 1080×1920 screen gives 864 px.
		int padding=(int) (dm.widthPixels *0.8f);
		if (dm.widthPixels>dm.heightPixels) {
			padding=(int) (dm.heightPixels *0.8f);
		}
		SimpleDialog pairedDialog=new SimpleDialog(context);
		pairedDialog.setViewLayoutParams(padding, ViewGroup.LayoutParams.WRAP_CONTENT);
		pairedDialog.setSimpleTitleBig(R.string.connect_device_fail);
		String deviceName=null;
		// The device name comes from the SSID prefix, checked against entries 0 and 3 of
		// isSpourtHot. For any other prefix deviceName stays null, and String.format prints it as
		// "null".
		if (device.ssid.startsWith(IOVWifiUtils.isSpourtHot[0])) {
			deviceName=context.getString(R.string.banma_car_machine);
		}else if (device.ssid.startsWith(IOVWifiUtils.isSpourtHot[3])) {
			deviceName=context.getString(R.string.amap_car_box);
		}
		
		pairedDialog.setSimpleDes(String.format(context.getString(R.string.connect_device_fail_info), deviceName,deviceName));
		pairedDialog.getSimpleDes().setTextSize(14);
		pairedDialog.setSimpleCancelTxt(R.string.comm_btn_cancel);
		pairedDialog.setSimpleConfirmTxt(R.string.connect_device);
		pairedDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
			@Override
			public void onConfirm(SimpleDialog dialog) {
				// The dialog closes before connAndIntoPlayer starts the connection.
				dialog.dismiss();
				DeviceConnectUtils.connAndIntoPlayer(device);
			}
		});
		pairedDialog.show();
		
	}
}
