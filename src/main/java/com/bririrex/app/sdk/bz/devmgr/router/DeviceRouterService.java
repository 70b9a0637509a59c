/*
 * Holds a lazily created singleton that works out how to reach a device and then hands the
 * connection to a router. Discovery compares the phone's current Wi-Fi with the device, probes
 * known default addresses, and writes the API type, model and IP it finds into the Device.
 * connectDev runs discovery, router selection and connection in that order. connectToDevWhenAdd
 * uses whichever router is already stored, so getDeviceRouter or connectDev must run before it, or
 * deviceRouter is still null.
 */
package com.bririrex.app.sdk.bz.devmgr.router;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.framework.ManufacturerEnum;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;

/**
 * 通用设备连接服务
 * 
 */
public class DeviceRouterService {
	public static final String TAG = "DeviceRouterService";
	public IBaseDeviceRouter deviceRouter;
	
	/**
	 * @return
	 * 伸缩性单例
	 */
	public static DeviceRouterService getInstance() {
		// The holder class is initialised on the first call, and class initialisation creates the
		// single instance only once, even across threads.
		return DeviceRouterServiceInstance.mDeviceRouterService;
	}
	
	/*使用伸缩性
	 * static inner class实现 最后实例
	 */
	private static class DeviceRouterServiceInstance{
	  		public static DeviceRouterService mDeviceRouterService = new DeviceRouterService();
	}

	private DeviceRouterService(){}
	
	
	/**设备发现; 获取到的ip设置进设备中
	 * @param dev
	 * @return 发现true, 扫描不到false
	 */
	public boolean deviceDiscovery(Device dev){
		// Android may return the SSID wrapped in quotes, so it is matched with contains rather
		// than equals.
		WifiManager wifiManager = (WifiManager) AppLib.getInstance().appContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    	String connectSsid=wifiInfo.getSSID().trim();  //目前连接的ssid
    	VLog.v(TAG, "deviceDiscovery dev.ssid:"+dev.ssid+",connectSsid:"+connectSsid+",isIOV:"+IOVWifiUtils.isIOV(dev)+",isHicar:"+HicarServiceMgr.isHiCarMode);

		// For an IOV device whose SSID is current, a non-zero third-party Wi-Fi result means not
		// found. Otherwise the device is left as it is and counts as found.
		if(IOVWifiUtils.isIOV(dev) && connectSsid.contains(dev.ssid)){
			if(IOVWifiUtils.getThirdPartyWifi(dev) != 0){
				return false;
			}
		}else{
			// For other devices the default address is probed first with the device's uuid and sn.
			// If that fails, the MStar probe sets model, API type and the MStar default IP. If
			// both fail, false is returned and the device is untouched.
			if(AppLib.getInstance().phoneMgr.netMgr.pingHostByQueryInfo(NetworkContast.VYOU_DFT_IPADDR, dev.devUuid, dev.sn)){
				dev.devApiType = ManufacturerEnum.VYOU_WIFI_NOR.apitType;
				dev.setIpAddr(NetworkContast.VYOU_DFT_IPADDR);
			}else if(AppLib.getInstance().phoneMgr.netMgr.pingHostByMstar()){
				dev.model = ManufacturerEnum.NPD_WIFI_NOR.model;
				dev.devApiType = ManufacturerEnum.NPD_WIFI_NOR.apitType;
				dev.setIpAddr(NetworkContast.VYOU_MSTAR_DFT_IPADDR);
			}else{
				return false;
			}
		}
    	return true;
    }
	
	public void getDeviceRouter(Device dev) {
		int apiType = dev.devApiType;
		// Every device gets a fresh DDPDeviceRouterImpl, which replaces the one held in the shared
		// field.
		deviceRouter = new DDPDeviceRouterImpl();
	}
	
	/*
	 *连接设备
	 */
	public void  connectToDevWhenAdd(Device dev) {
		this.deviceRouter.connectToDevWhenAdd(dev);
		
	}
	
	/**
	 * 连接设备
	 * @param dev
	 * @param connectType
	 * @param connAuth
	 * @param isSyncInvoke
	 * @param useOrigParams
	 */	
	public int connectDev(Device dev, int connectType, boolean connAuth, boolean isSyncInvoke, boolean useOrigParams) {	
		// Discovery runs first so the device's IP and API type are updated before the router
		// connects.
		this.getInstance().deviceDiscovery(dev);
		this.getDeviceRouter(dev);
		return this.deviceRouter.connectDev(dev, connectType, connAuth, isSyncInvoke, useOrigParams);
	}	
}
