/*
 * Sets out what a device router provides to DeviceRouterService: connecting, building playback and
 * upload URLs, changing and restarting the device's Wi-Fi, naming thumbnails, downloading videos
 * and images, plus path and cancel hooks. In the shown implementation the int results come from
 * the device manager, and the Wi-Fi ones are its fault numbers.
 */
package com.bririrex.app.sdk.bz.devmgr.router;

import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.model.HttpConnInfo;
import com.bririrex.app.sdk.transport.utils.httpparalleldownload.DownloadException;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * 设备路由接口 
 **/

public interface IBaseDeviceRouter {
	
	/*
	 * 连接设备
	 */
	void connectToDevWhenAdd(Device dev);
	/**
	 * The service calls this only after discovery has updated the device's address and API type.
	 */
	int connectDev(Device dev, int connectType, boolean connAuth, boolean isSyncInvoke, boolean useOrigParams);
	String getPlayBackFileUrl(Device dev, DevFileInfo fileInfo);
	/**
	 * connInfo may be null, in which case the shown implementation returns a file URL for the
	 * local path.
	 */
	String getPlayBackFileUrl(HttpConnInfo connInfo, VBaseFile baseFile);
	int setDeviceWifiAccount(Device dev, String ssid, String pwd);
	int reBootWIFI(Device dev);
	/**获取文件下载缩略图远程文件名
	 * @param name
	 * @return
	 */
	String getRemoteName(String name,Collection<VBaseFile> col);	
	/**下载车机文件
	 * @param dev
	 * @param vBaseFile
	 * @param downloadProgresssListener
	 * @throws TransportUnInitiallizedException
	 * @throws DownloadException
	 */
	void downloadVideo(Device dev, VBaseFile vBaseFile,
			DownloadProgressListener downloadProgresssListener) throws TransportUnInitiallizedException, DownloadException, IOException;
	
	
	/**
	 * Unlike downloadVideo, this declares only the transport exception.
	 */
	void downloadImage(Device dev, VBaseFile vBaseFile,
			DownloadProgressListener downloadProgresssListener) throws TransportUnInitiallizedException;	
	
	/**
	 * The shown implementation answers true only when curPath equals rootPath.
	 */
	boolean isReturnPath(String curPath,String rootPath,List<VBaseFile> fileList);
	
	/**是否取消
	 */
	void isCancel(Device dev);

	String getUploadUrl(Device dev);
}
