/*
 * Fetches diagnostic files from a device on background VRunnable threads and prunes the cached
 * almanac files. Each download targets a file named from the device's BSSID in a StorageMgr cache
 * directory. Equipment and camera logs are first written to a .tmp file and then renamed into
 * place. The IPS data is written straight to its final name. After the equipment log arrives, it
 * is parsed for its latest time, which is stored on the device and saved through devDao.
 * msgArrival returns false for every message.
 */
package com.bririrex.app.sdk.bz.devmgr.service;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 设备辅助管理
 * 
 */
public class DeviceAssistMgr implements IMsgObserver{
	public static final String TAG = DeviceAssistMgr.class.getName();
	private static final String START_ALMANAC_REMOTE_PATH = "https://alp.u-blox.com/current_3d.alp";	//文件格式 GpsStarAlmanac_yyyyMMddHHmmss.alp
	/**
	 * The second group is the 14-digit timestamp that StarAlmanacDownloadTask compares with the
	 * current time.
	 */
	private static final String STAR_ALMANAC_NAME_PATTERN = "(GpsStarAlmanac)_([0-9]{14}).alp";	
	//是否支持车机搜星历
	private final boolean IS_SUPPORT_START_ALMANAC = false;	
	private static final String CAMER_EQUIP_LOG = "equiplog"; 
	private static final String CAMERA_LOG_ADDR = "record.log"; 
	public static final String IPS_DATA_URL = "IPSRecord.txt";
	/**
	 * Set by refreshNewestStarAlmanac and by StarAlmanacDownloadTask. It is package-private so
	 * that task can read and replace it.
	 */
	File newestStarAlmanacFile;
	/**
	 * StarAlmanacDownloadTask sets this back to true in afterRun.
	 */
	boolean isCheckFinish = true;//是否搜星历完成
	
	public DeviceAssistMgr() {
		// Creating an instance subscribes it with the phone manager.
		AppLib.getInstance().phoneMgr.register(131841, this);
	}
	
	@Override
	public boolean msgArrival(int what, Object obj) {
		if(!IS_SUPPORT_START_ALMANAC){//未开启搜星历功能
			return false;
		}
		return false;
	}
	
	public void uploadDeviceStarAlmanac(Device device, String usn) {
	}
	
	/**刷新最新的星历文件
	 * 
	 */
	final void refreshNewestStarAlmanac(){
		// listFiles returns null when the directory is missing or unreadable, and that case
		// returns early like an empty one.
		File[] files = new File(StorageMgr.CACHE_PATH_TEMP).listFiles();
		if(files == null || files.length == 0){
			return;
		}
		Pattern fileNamePattern = Pattern.compile(STAR_ALMANAC_NAME_PATTERN);
		List<File> legalFiles = new ArrayList<File>();
		for (File file : files) {
			Matcher fileNameMatch = fileNamePattern.matcher(file.getName());
			// Only regular files whose whole name matches the pattern are kept.
			if (file.isFile() && fileNameMatch.matches()) {
				legalFiles.add(file);
			}
		}
		if(legalFiles.isEmpty()){
			return;
		}
		// Sorts newest first by modification time, and the sort keeps files with equal times in
		// list order. For example, times 300, 100 and 200 sort as 300, 200, 100.
		Collections.sort(legalFiles, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				if (lhs.lastModified() > rhs.lastModified()) {
					return -1;
				} else if (lhs.lastModified() < rhs.lastModified()) {
				    return 1;
				} else {
					return 0;
				}
			}
		});
		newestStarAlmanacFile = legalFiles.get(0);
		// Everything after index 0 is deleted, so only the newest file stays. In the example, the
		// files at 200 and 100 go.
		for (int i = 1; i < legalFiles.size(); i++) {
			legalFiles.get(i).delete();
		}
	}
	
	public void downLoadEquipLogs(final Device device){
		if(device == null){
			return;
		}
		VRunnable vrun = new VRunnable("download_equip_logs") {
			@Override
			public void vrun() {
				// The BSSID is passed through forceTrimFileName to build the base name, which then
				// gets ".tmp" for the download and ".txt" for the result.
				String tmpAddr = StorageMgr.CACHE_PATH_TEMP_EQUIP_LOG+FileUtils.forceTrimFileName(device.bssid);
				final File tmpFile = new File(tmpAddr+".tmp");
				final File destFile = new File(tmpAddr+".txt");
				// A leftover .tmp from an earlier run is removed so it cannot be mistaken for this
				// download.
				if(tmpFile.exists()){
					tmpFile.delete();
				}
				
				DownloadProgressListener listener = new DownloadProgressListener() {
					
					@Override
					public void onStopped(String fileUrl) {
					}
					
					@Override
					public void onStart(long fileSize) {
					}
					
					@Override
					public void onFinish(String fileUrl) {
						// A finished .tmp replaces the previous .txt. If there is neither file, an
						// empty .txt is created so the read below has something to open.
						try {
							if(tmpFile.exists()){
								if(destFile.exists()){
									destFile.delete();
								}
								tmpFile.renameTo(destFile);
							}else if(!destFile.exists()){
								destFile.createNewFile();
							}
						} catch (Exception e) {
							VLog.e(TAG, e);
						}
						
						FileInputStream is = null;
						BufferedReader bufferedReader = null;
						try {
							is = new FileInputStream(destFile);
							bufferedReader = new BufferedReader(new InputStreamReader(is));
							// Only the first line is read, and it is expected to hold JSON objects
							// written back to back. Splitting on "}" drops each closing brace, so
							// one is added back. For example, {"time":"a"}{"time":"b"} yields two
							// objects. latestTime keeps the largest parsed time and stays 0 if
							// none is larger.
							String line = bufferedReader.readLine();
								VLog.d(TAG, "after read eqiuip log line:" + line);
								if (!StringUtils.isEmpty(line)) {
									String[] strs = line.split("\\}");
									long latestTime = 0;
									for (int i = 0; i < strs.length; i++) {
										String str = strs[i] + "}"; // 还原}字符之前被去掉
										JSONObject obj = new JSONObject(str);
										String timeStr = obj.optString("time");
										long time = TimeUtils.getTimeFromTimeStr(timeStr);
										if (time > latestTime) {
											latestTime = time;
										}
									}
									device.equipTime = latestTime;
									VLog.d(TAG,"after read eqiuip log dev.equipTime:" + device.equipTime);
									AppLib.getInstance().devMgr.devDao.update(device);
								}else{
									// An empty log marks the device with the current time.
									device.equipTime = System.currentTimeMillis();
									AppLib.getInstance().devMgr.devDao.update(device);
								}
						}catch (Exception e) {
							// Any read or parse failure, including a piece that is not a whole
							// JSON object, also falls back to the current time.
							VLog.e(TAG, e);
							device.equipTime = System.currentTimeMillis();
							AppLib.getInstance().devMgr.devDao.update(device);
						}finally{
							IoUtils.closeSilently(is);
							IoUtils.closeSilently(bufferedReader);
						}
					}
					
					@Override
					public boolean isInterrupt() {
						return false;
					}
					
					@Override
					public void onDownloadSize(long size) {
						
					}
					
					@Override
					public void onDownError(TransportException e) {
						// A download error stamps the current time as well, so every listener
						// outcome except onStopped saves equipTime.
						device.equipTime = System.currentTimeMillis();
						AppLib.getInstance().devMgr.devDao.update(device);
					}
				};
				
				try {
					// An exception thrown by the download call itself is only logged. equipTime
					// then changes only if the listener was called.
					device.getTransportLayer(Device.FILE_TP).download(CAMER_EQUIP_LOG, tmpFile, listener, device.isUnLimitBrandWidth());
				} catch (Exception e) {
					VLog.e(TAG, e);
				}
			}
		};
		
		vrun.start();
	}
	
	/**
	 * 下載攝像头的logs文件
	 * @param device
	 */
	public void downloadCameraLogs(final Device device){
		if(device == null){
			return;
		}
		VRunnable vrun = new VRunnable("download_camrea_logs") {
			@Override
			public void vrun() {
				// Camera logs use the same .tmp then rename scheme, with a .log final name.
				String tmpAddr = StorageMgr.CACHE_PATH_TEMP_CAMERAS_LOG+FileUtils.forceTrimFileName(device.bssid);
				final File tmpFile = new File(tmpAddr+".tmp");
				File destFile = new File(tmpAddr+".log");
				if(tmpFile.exists()){
					tmpFile.delete();
				}
				
				DownloadProgressListener listener = new DownloadProgressListener() {
					@Override
					public void onStopped(String fileUrl) {
					}

					@Override
					public void onStart(long fileSize) {
					}

					@Override
					public void onFinish(String fileUrl) {
					}

					@Override
					public boolean isInterrupt() {
						return false;
					}

					@Override
					public void onDownloadSize(long size) {
					}

					@Override
					public void onDownError(TransportException e) {
						// A partial file must not replace the last complete log below.
						tmpFile.delete();
					}
				};
				try {
					device.getTransportLayer(Device.FILE_TP).download(CAMERA_LOG_ADDR, tmpFile, listener, device.isUnLimitBrandWidth());
				} catch (Exception e) {
					VLog.e(TAG, e);
				}
				
				try {
					// This runs after the download call returns. A .tmp that survived replaces the
					// old .log, and an empty .log is created when neither file exists.
					if(tmpFile.exists()){
						if(destFile.exists()){
							destFile.delete();
						}
						tmpFile.renameTo(destFile);
					}else if(!destFile.exists()){
						destFile.createNewFile();
					}
				} catch (Exception e) {
					VLog.e(TAG, e);
				}
			}
		};
		
		vrun.start();
	}
	
	public void downloadIpsData(final Device device) {
		if (device == null) {
			return;
		}
		VRunnable vrun = new VRunnable("download_ips_data") {
			@Override
			public void vrun() {
				// The file name is the trimmed BSSID plus ".txt", in the IPS data directory.
				String ipsFilePath = StorageMgr.IPS_DATA_FILE
						+ FileUtils.forceTrimFileName(device.bssid) + ".txt";
				File ipsFile = new File(ipsFilePath);
				if (ipsFile.exists()) {
					FileUtils.deleteFile(ipsFilePath);
				}
				try {
					// No listener is passed, so success is judged only by whether the file exists
					// afterwards.
					device.getTransportLayer(Device.FILE_TP).download(
							IPS_DATA_URL, ipsFile, null,
							device.isUnLimitBrandWidth());
				} catch (Exception e) {
					VLog.v(TAG, e.getMessage());
				}

				if (ipsFile.exists()) {
					VLog.v(TAG, "download ipsFile success!");
				} else {
					VLog.v(TAG, "download ipsFile fail!");
				}
			}
		};
		vrun.start();
	}
}
