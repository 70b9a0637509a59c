/*
 * Runs in the background to fetch the current almanac file into the temp cache. The file name
 * carries the UTC time of the request. The fetch is skipped when the newest cached file already
 * carries the same 14-digit timestamp. assistMgr must be set before the task runs, because vrun
 * and afterRun both use it. afterRun marks the manager's check as finished.
 */
package com.bririrex.app.sdk.bz.devmgr.service;

import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 下载搜星历文件
 * 
 */
class StarAlmanacDownloadTask extends VRunnable{
    DeviceAssistMgr assistMgr;
    
    protected StarAlmanacDownloadTask() {
    	super(null);
    }
    
  	@Override
  	public void vrun() {
      	SimpleDateFormat myFmt = new SimpleDateFormat("yyyyMMddHHmmss");
      	// Using UTC means the names compare the same whatever the phone's time zone.
      	myFmt.setTimeZone(TimeZone.getTimeZone("GMT+0"));
  		String serverTimeString = myFmt.format(System.currentTimeMillis());
  		assistMgr.refreshNewestStarAlmanac();
  		if(assistMgr.newestStarAlmanacFile != null && assistMgr.newestStarAlmanacFile.exists()){
  			Pattern fileNamePattern = Pattern.compile("(GpsStarAlmanac)_([0-9]{14}).alp");
            Matcher fileNameMatch = fileNamePattern.matcher(assistMgr.newestStarAlmanacFile.getName());
            // matches() must run before group() can be read. refreshNewestStarAlmanac keeps only
            // files whose names match, so group 2 holds the 14 digits.
            fileNameMatch.matches();
            // 最新的星历文件时间与当前时间相同则不再下载
            if(fileNameMatch.group(2).substring(0, 14).equals(serverTimeString.substring(0, 14))){
            	return;
            }
  		}
  		// The name is "GpsStarAlmanac_" plus the 14-digit UTC time plus ".alp", the form that
  		// refreshNewestStarAlmanac later recognises.
  		File file = new File(StorageMgr.CACHE_PATH_TEMP + "GpsStarAlmanac_" + serverTimeString + ".alp");
        HttpDownloader downloader = new HttpDownloader();
        try {
    		downloader.downloadFile("https://alp.u-blox.com/current_3d.alp", file, null, false);
		    if(file.exists()){
		    	assistMgr.newestStarAlmanacFile = file;
		    }
		} catch (IOException e) {
			if(file.exists()){
				file.delete();
			}
		}
  	}
  	
  	@Override
  	protected void afterRun() {
  		assistMgr.isCheckFinish = true;
  	}
}
