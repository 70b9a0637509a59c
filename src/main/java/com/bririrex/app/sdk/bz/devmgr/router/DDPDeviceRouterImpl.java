/*
 * Keeps a device router that mostly delegates to the shared device manager held by AppLib, and
 * builds URLs and file transfers from a Device's address and a file's local path and download
 * name. Connection and Wi-Fi calls go to devMgr, and the Wi-Fi calls return only its fault number.
 * Downloads either use plain HTTP to the device, through a parallel or a single-stream downloader,
 * or go through the device's file transport layer. Apart from the static log tag the class holds
 * no state, so one instance can serve any device.
 */
package com.bririrex.app.sdk.bz.devmgr.router;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.model.HttpConnInfo;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.transport.utils.httpparalleldownload.DownloadException;
import com.bririrex.app.sdk.transport.utils.httpparalleldownload.ParallelDownloader;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

/**
 * 设备路由实现 
 **/

public class DDPDeviceRouterImpl implements IBaseDeviceRouter {

	private static final String TAG = "DDPDeviceRouterImpl";
	
	/*
	 * 连接设备
	 */
	@Override
	public void  connectToDevWhenAdd(Device dev) {
		AppLib.getInstance().devMgr.connectToDevWhenAdd(dev);
	}
	/**
	 * 连接设备
	 * @param dev
	 * @param connectType
	 * @param connAuth
	 * @param isSyncInvoke
	 * @param useOrigParams
	 */
	@Override
	public int connectDev(Device dev, int connectType, boolean connAuth, boolean isSyncInvoke,
	                                  boolean useOrigParams) {
		return AppLib.getInstance().devMgr.connectDev(dev, connectType, connAuth, isSyncInvoke, useOrigParams);
	}
	
	/**
	 * Only the file's name is passed on, and the device builds the playback URL from it.
	 */
	@Override
	public String getPlayBackFileUrl(Device dev, DevFileInfo fileInfo) {
		return dev.getPlayBackFileUrl(fileInfo.name);
	}	

	@Override
	public String getPlayBackFileUrl(HttpConnInfo connInfo, VBaseFile baseFile) {
		String playPath = baseFile.localUrl;
		if(connInfo != null){
			playPath = connInfo.protol+"://"+connInfo.ipAddr+":"+connInfo.port+"/"+FileUtils.getFileName(playPath);
			VLog.v(TAG, "local playback file path = " + playPath);
		}else{
			playPath = "file://" + playPath;
			VLog.v(TAG, "local playback file path = " + playPath);
		}
		return playPath;
	}

	/**修改设备wifi的账号密码
	 * @param dev
	 * @param ssid
	 * @param pwd
	 * @return
	 */
	@Override
	public int setDeviceWifiAccount(Device dev, String ssid, String pwd) {
		// When the device has no bound-phone flag, its "default_user" parameter is saved as the
		// string "null" before the new credentials are sent.
		if(StringUtils.isEmpty(dev.bindedPhoneFlag)){
			GeneralParam param=new GeneralParam();
			param.strParam.put("default_user","null");
			AppLib.getInstance().devMgr.generalSaveParams(dev, param);
		}
		// The credentials go to the device as one JSON string with the keys username and password.
		// A failure while filling the object is only logged, and whatever was built is still sent.
		JSONObject info = new JSONObject();
		try{
			info.put("username", ssid);
			info.put("password", pwd);
		}catch(Exception e){
			VLog.v(TAG, e.toString());
		}
		// The caller gets only the fault number of the device manager's result.
		return AppLib.getInstance().devMgr.setDeviceWifiAccount(dev,info.toString()).faultNo;
	}
	/**重启设备wifi
	 * @param dev
	 * @return
	 */
	@Override
	public int reBootWIFI(Device dev) {
		return AppLib.getInstance().devMgr.reBootWIFI(dev).faultNo;
	}
	
	/**获取文件下载缩略图远程文件名
	 * @param name
	 * @param col
	 * @return
	 */
	@Override
	public String getRemoteName(String name,Collection<VBaseFile> col){
		// The name gets the suffix "_T.jpg" whatever col holds, so "clip01" becomes
		// "clip01_T.jpg".
		String remoteName=name;
		remoteName = name + "_T" + ".jpg";
		return remoteName;
	}
	
	/**下载车机文件
	 * @param dev
	 * @param vBaseFile
	 * @param downloadProgresssListener
	 * @throws TransportUnInitiallizedException
	 * @throws DownloadException
	 */
	@Override
	public void downloadVideo(Device dev, VBaseFile vBaseFile,
			DownloadProgressListener downloadProgresssListener) throws TransportUnInitiallizedException, DownloadException, IOException {
		// Every branch writes to the file's localUrl.
		File destFileObj = new File(vBaseFile.localUrl);
		// Type 3 files are fetched over plain HTTP on the camera HTTP port. All other types go through the file
		// transport layer.
		if(vBaseFile.type == 3){		
			// Both HTTP branches build the same URL from the device IP, the HTTP port constant and
			// the download name. The version check only chooses between ParallelDownloader, given
			// the thread-count constant, and a single HttpDownloader.
			if (VerConstant.isSupportMultiTreadDownload(dev)) {
				String path = "http://"+dev.ipAddrStr + ":" + NetworkContast.HTTP_PORT + "/" + vBaseFile.getDownloadName();
				VLog.v(TAG, "Multi tread Download: " + path);
				ParallelDownloader mDownloader = new ParallelDownloader(path, destFileObj, NetworkContast.COMM_DOWN_THREAD_NUM);
				mDownloader.startDownload(downloadProgresssListener);
			}else{
				String path = "http://"+dev.ipAddrStr + ":" + NetworkContast.HTTP_PORT + "/" + vBaseFile.getDownloadName();
				VLog.v(TAG, "Single tread download: " + path);			
				HttpDownloader mDownloader = new HttpDownloader();
				// The single-stream downloader gets bandwidthMode 1 and the device's
				// unlimited-bandwidth flag.
				mDownloader.bandwidthMode = 1;
				mDownloader.downloadFile(path, destFileObj, downloadProgresssListener, dev.isUnLimitBrandWidth());
			}
		}else{
			// Any type other than 3 asks the device's file transport for the same download name.
			dev.getTransportLayer(Device.FILE_TP)
					.download(vBaseFile.getDownloadName(),destFileObj, downloadProgresssListener, dev.isUnLimitBrandWidth());
		}	
	}

	/**下载车机图片文件
	 * @param dev
	 * @param vBaseFile
	 * @param downloadProgresssListener
	 * @throws TransportUnInitiallizedException
	 */
	@Override
	public void downloadImage(Device dev, VBaseFile vBaseFile,
			DownloadProgressListener downloadProgresssListener) throws TransportUnInitiallizedException {
		// Images are requested by their plain name, not by getDownloadName as videos are, and only
		// through the file transport.
		File destFileObj = new File(vBaseFile.localUrl);
		dev.getTransportLayer(Device.FILE_TP)
				.download(vBaseFile.name,destFileObj, downloadProgresssListener, dev.isUnLimitBrandWidth());		
	}
	/**是否回车机主页
	 * @param curPath
	 * @param rootPath
	 * @param fileList
	 * @return
	 */
	@Override
	public boolean isReturnPath(String curPath,String rootPath,List<VBaseFile> fileList){
		// True only when the two paths are equal. curPath must not be null, and fileList is not
		// consulted.
		if(curPath.equals(rootPath))
			return true;
		return false;
	}
	/**是否取消
	 */
	@Override
	public void isCancel(Device dev) {
		
	}	
	
	@Override
	public String getUploadUrl(Device dev){
		String url="http://%s:%d/UploadFile";
		return String.format(url, dev.ipAddrStr, NetworkContast.HTTP_PORT);
	}	

	
}
