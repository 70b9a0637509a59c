/*
 * Static helpers for sport track files and for the timestamp-based names of recorded videos. Most
 * name methods split on "_", take the first 14-character numeric part as a yyyyMMddHHmmss time (T
 * below) and read numeric parts after it as seconds or a duration. When parsing throws, they fall
 * back to the current time. Other helpers add or strip an "_H." H265 marker, recognise edited
 * names that start with "f_" and carry two timestamps, and read, rename or download and unzip
 * track files, the last two through VRunnable with results given only via VCallBack.
 */
package com.bririrex.app.sdk.bz.ddsport.service;

import android.annotation.SuppressLint;
import android.net.Uri;

import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.video.mc.MediaHelper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 运动相关
 */
public class SportUtils {

	public static final String			NAME_SUFFIX		= ".gpx";
	public static final String			CRAINFO_SUFFIX	= ".cw";
	/**
	 * deleteSportFile joins the track directory, NAME_NORMAL or NAME_SR, the video name and
	 * NAME_SUFFIX to find a video's track file.
	 */
	public static final String			NAME_NORMAL		= "normal_";
	public static final String			NAME_SR			= "sr_";
	public static final String			NAME_SR2		= "sr2_";
	public static final String			NAME_SRGPS		= "srgps_";
	public static final String			ROADDATA_NAME	= "road_";
	public static final String			CRADATA_NAME	= "car_";
	public static final String			ANGLE_NAME		= "angle_";
	public static final String			NAME_SR_SR_FILE_END		= "$GSENSORENDTIME";
	public static final String			NAME_SR_NORMAL_FILE_END		= "$GPSENDTIME";
	public static final String          NAME_SR_CAR_FILE_END  = "$ADASEND_CAR";
	public static final String          NAME_SR_ROAD_FILE_END = "$ADASEND_ROAD";
	public static final String			FORMAT_FULL_DATE = "MMM dd.yyyy H:mm:ss";
	public static final String			FORMAT_ONLY_DAY = "H:mm:ss";
	public static final int			    SR2_FILE_SECOND_FRAME = 30;
	private final static String			TAG				= "SportUtils";

	public static boolean				isTest			= false;
	/**
	 * 读取最后一行字符串
	 */
	public static String getFileLastLine(String fileUrl) {
		// Returns "" for an empty file, and also when opening or reading throws, because the
		// exception is only printed.
		String linestr = "";
		try {
			// randomFile:可随机读取的文件
			// "r":只读
			RandomAccessFile randomFile = new RandomAccessFile(fileUrl, "r");
			// 文件长度
			long fileLength = randomFile.length();
			if (fileLength == 0) {
				randomFile.close();
				return "";
			}
			// The scan starts one byte before the end, so a trailing newline does not count as a
			// line break. For bytes a b \n c d \n it stops at the \n at offset 2 and returns "cd".
			long tempLength = fileLength - 1;
			byte tempchar = 0;
			// 跳过最后一个字节,每次减1,seek()到指定位置
			while (tempLength > 0) {
				tempLength--;
				randomFile.seek(tempLength);
				// 读取一位
				tempchar = randomFile.readByte();
				if (tempchar == 10) {
					// RandomAccessFile.readLine turns each byte into one char and does not decode
					// UTF-8.
					linestr = randomFile.readLine();
					break;
				}
			}
			// If no newline is found before offset 0, including for a one-byte file, the file
			// holds a single line, which is read from the start.
			if (tempLength == 0 && tempchar != 10) {
				randomFile.seek(0);
				linestr = randomFile.readLine();
			}
			randomFile.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return linestr;
	}

	public static void renameSportFile(final String oldFilePath, final String newFilePath) {
		// The method returns nothing, and whether renameTo succeeded is not reported. A missing
		// source file is only logged.
		new VRunnable("sport_file_rename") {
			@Override
			public void vrun() {
				File outFolderFile = new File(oldFilePath);
				if (!outFolderFile.exists()) {
					VLog.v(TAG, "outFolderFile.exists() = false");
					return;
				}
				outFolderFile.renameTo(new File(newFilePath));
			}
		}.start();
	}

	public static void downFile(String fileUrl, final File outFolderFile, final VCallBack callBack) {
		final String newfileUrl = fileUrl;
		VLog.v(TAG, "down_sport_file newfileUrl:" + newfileUrl);
		// callBack gets true only after the download passes the size check and unzips into
		// StorageMgr.CACHE_PATH_SPORT. It gets false on a download error, an IOException, a file
		// under 100 bytes or a failed unzip.
		new VRunnable("down_sport_file") {
			@Override
			public void vrun() {
				DownloadProgressListener progLis = new DownloadProgressListener() {
					@Override
					public boolean isInterrupt() {
						// Never asks the downloader to stop, so a started download runs to its end
						// or to an error.
						return false;
					}

					@Override
					public void onStart(long length) {
					}

					@Override
					public void onDownloadSize(long index) {
					}

					@Override
					public void onFinish(String filePath) {
						File downedFile = new File(filePath);

						// 文件长度小于一定值,删除
						if (downedFile.length() < 100) {
							downedFile.delete();
							VLog.e(TAG, filePath + " file length exception.");
							callBack.callBack(false);
							return;
						}

						VLog.v(TAG, "onFinish downedFile:" + filePath);
						// 继续解压
						boolean ret = CommonUtil.unZip(filePath, StorageMgr.CACHE_PATH_SPORT, true);
						if (!ret) {
							FileUtils.deleteFile(filePath);
							VLog.e(TAG, filePath + " unTar fail. delete it.");
							callBack.callBack(false);
						} else {
							FileUtils.getFileName(filePath);
							callBack.callBack(true);
						}
					}

					@Override
					public void onDownError(TransportException exception) {
						callBack.callBack(false);
						VLog.e(TAG, " file download error" + exception);
					}

					@Override
					public void onStopped(String filePath) {
					}
				};

				HttpDownloader downloader = new HttpDownloader();
				try {
					downloader.downloadFile(newfileUrl, outFolderFile, progLis, true);
				}
				catch (IOException e) {
					e.printStackTrace();
					callBack.callBack(false);
				}
			}
		}.start();
	}

	/**
	 * Reduces a name to T plus up to two numeric parts right after it, each checked on its own:
	 * A_T_60_2 gives T_60_2 and A_T_x_5 gives T_5. Without a 14-digit numeric part, the name from
	 * getUrlFileName is returned unchanged.
	 */
	public static String getVideoNameNoExByPath(String videoPath) {
		String videoName = FileUtils.getUrlFileName(videoPath);
		int index = -1;
		String[] ssArray = videoName.split("_");
		for (int i = 0; i < ssArray.length; i++) {
			if (ssArray[i].length() == 14) {
				if (StringUtils.isNumeric(ssArray[i])) {
					videoName = ssArray[i];
					index = i;
					break;
				}
			}
		}

		if (index != -1) {
			if (ssArray.length > index + 1) {
				if (StringUtils.isNumeric(ssArray[index + 1])) {
					videoName += "_" + ssArray[index + 1];
				}
			}
			if (ssArray.length > index + 2) {
				if (StringUtils.isNumeric(ssArray[index + 2])) {
					videoName += "_" + ssArray[index + 2];
				}
			}
		}
		return videoName;
	}
	
	/**
	 * Returns {creation time in ms, duration}. The duration stays 0 when its part is missing or
	 * not a number, because Long.valueOf throws and the exception is only logged.
	 */
	public static long[] getVideoNameAndDuration(String videoPath) {
		long[] result = new long[2];
		String videoName = FileUtils.getUrlFileName(videoPath);
		String duration = "0";
		int index = -1;
		String[] ssArray = videoName.split("_");
		for (int i = 0; i < ssArray.length; i++) {
			if (ssArray[i].length() == 14) {
				if (StringUtils.isNumeric(ssArray[i])) {
					videoName = ssArray[i];
					index = i;
					break;
				}
			}
		}
		
		if (index != -1) {
			// Names whose first part starts with S in any case keep only T. They take the duration
			// from the part two after T, or from the one after it if that is the last part, with
			// no digit check: S_T_10_60 gives T and 60.
			if(ssArray[0].toUpperCase().startsWith("S")){
				videoName = ssArray[index];
				if(ssArray.length > index + 2){
					duration = ssArray[index+2];
				}
				else if(ssArray.length > index + 1){
					duration = ssArray[index+1];
				}
			}
			else{
				// Other names append each numeric follower, and the last one wins as the duration.
				// R_T_10_60 gives the name T_10_60, duration 60, and a creation time of T plus 10
				// seconds, since a three-part name adds that offset.
				if (ssArray.length > index + 1) {
					if (StringUtils.isNumeric(ssArray[index + 1])) {
						videoName += "_" + ssArray[index + 1];
						duration = ssArray[index + 1];
					}
				}
				if (ssArray.length > index + 2) {
					if (StringUtils.isNumeric(ssArray[index + 2])) {
						videoName += "_" + ssArray[index + 2];
						duration = ssArray[index + 2];
					}
				}
			}
		}
		if(result[0] <= 0){
			result[0] = getVideoCreateTimeByName(videoName);
		}
		try {
			result[1] = Long.valueOf(duration);
		}
		catch (Exception e) {
			VLog.v(TAG, e.getMessage());
		}
		return result;
	}

	public static String format(long time, String pattern) {
		// Locale.ENGLISH keeps month names, such as those in FORMAT_FULL_DATE, in English whatever
		// the device language; the device time zone still applies.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern,Locale.ENGLISH);
		return sdf.format(time);
	}

	public static long getVideoCreateTimeByName(String videoFileName) {
		return getVideoCreateTimeByName(videoFileName, true);
	}

	/**
	 * Parses the first part in the device time zone. Only a name of exactly three parts with
	 * isUseTime adds its middle part as seconds: T_10_60 gives T + 10 000 ms, while T_10 gives T.
	 * Any parse or number error returns the current time.
	 */
	public static long getVideoCreateTimeByName(String videoFileName, boolean isUseTime) {
		long videoCTime;
		SimpleDateFormat formatTimeTemp = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			String[] times = videoFileName.split("_");
			videoCTime = formatTimeTemp.parse(times[0]).getTime();
			if (times.length == 3 && isUseTime) {
				videoCTime += Long.valueOf(times[1]) * 1000;
			}
		}
		catch (Exception e) {
			videoCTime = System.currentTimeMillis();
		}
		return videoCTime;
	}


	/**
	 * 视频剪辑后 当前时间
	 */
	public static long getVideoEditedTimeByName(String videoFileName) {
		long videoCTime;
		SimpleDateFormat formatTimeTemp = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			// Edited names carry their time in the second part. A name without one throws
			// ArrayIndexOutOfBoundsException, which is caught like a parse error and gives the
			// current time.
			videoCTime = formatTimeTemp.parse(videoFileName.split("_")[1]).getTime();
		}
		catch (Exception e) {
			videoCTime = System.currentTimeMillis();
		}
		return videoCTime;
	}

	public static long getVideoStartTimeByName(String videoFileName) {
		long videoCTime;
		SimpleDateFormat formatTimeTemp = new SimpleDateFormat("yyyyMMddHHmmss");
		// Reads T as GMT+0, so for the same name the result differs from getVideoCreateTimeByName
		// by the device's UTC offset.
		formatTimeTemp.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		try {
			videoCTime = formatTimeTemp.parse(videoFileName.split("_")[0]).getTime();
		}
		catch (Exception e) {
			videoCTime = System.currentTimeMillis();
		}
		return videoCTime;
	}

	public static String getVideoNameByName(String videoFileName) {
		// The "_A" check looks at the whole original name, not only at the parts around T.
		boolean isContainA = videoFileName.contains("_A");

		long videoCTime = 0;
		int index = -1;
		String[] ssArray = videoFileName.split("_");
		for (int i = 0; i < ssArray.length; i++) {
			if (ssArray[i].length() == 14) {
				if (StringUtils.isNumeric(ssArray[i])) {
					videoFileName = ssArray[i];
					index = i;
					break;
				}
			}
		}

		// Without a T part, videoCTime stays 0 and the result is the epoch formatted in the device
		// time zone.
		if (index != -1) {
			SimpleDateFormat formatTimeTemp = new SimpleDateFormat("yyyyMMddHHmmss");
			try {
				// Parsing and then reformatting with the default lenient SimpleDateFormat
				// normalises T, so an out-of-range field such as minute 61 rolls into the next
				// hour.
				videoCTime = formatTimeTemp.parse(videoFileName).getTime();
			}
			catch (Exception e) {
				videoCTime = System.currentTimeMillis();
			}
		}

		String result = format(videoCTime, "yyyyMMddHHmmss");
		if (isContainA) {
			result += "_A";
		}
		return result;
	}

	public static String getVideoNameByTime(String videoFileName, long time) {
		long videoCTime = 0;
		long _10sTime = 0;
		int index = -1;
		String[] ssArray = videoFileName.split("_");
		for (int i = 0; i < ssArray.length; i++) {
			if (ssArray[i].length() == 14) {
				if (StringUtils.isNumeric(ssArray[i])) {
					videoFileName = ssArray[i];
					index = i;
					break;
				}
			}
		}

		if (index != -1) {
			// The part after T is read only when T is followed by exactly one or two parts.
			if (ssArray.length == index + 2) {
				if (StringUtils.isNumeric(ssArray[index + 1])) {
					_10sTime = Long.valueOf(ssArray[index + 1]);
				}
			}

			if (ssArray.length == index + 3) {
				if (StringUtils.isNumeric(ssArray[index + 1])) {
					_10sTime = Long.valueOf(ssArray[index + 1]);
				}
			}

			// The number is lowered by time/1000 only when it is larger. T_60 with time 10 000
			// gives T plus 10 seconds and the suffix _50, while time 90 000 leaves 60.
			if (_10sTime != 0) {
				long timeSub = time / 1000;
				if (_10sTime > timeSub) {
					_10sTime -= timeSub;
				}
			}

			SimpleDateFormat formatTimeTemp = new SimpleDateFormat("yyyyMMddHHmmss");
			try {
				videoCTime = formatTimeTemp.parse(videoFileName).getTime();
			}
			catch (Exception e) {
				// On a parse failure videoCTime stays 0, so the result becomes the epoch plus
				// time.
				e.printStackTrace();
			}
			videoCTime += time;
		}
		String result = format(videoCTime, "yyyyMMddHHmmss");
		if (_10sTime != 0) {
			result += "_" + _10sTime;
		}
		VLog.v(TAG, "getVideoNameByTime:" + result);
		return result;
	}

	public static void deleteSportFile(String videoPath) {

		if (StringUtils.isEmpty(videoPath)) {
			return;
		}
		String videoName = SportUtils.getVideoNameNoExByPath(videoPath);
		String sportFilePath = StorageMgr.TRUNK_PATH_TRACK_SPORT + SportUtils.NAME_NORMAL + videoName
				+ SportUtils.NAME_SUFFIX;
		VLog.v(TAG, "deleteSportFile:" + videoPath + " " + sportFilePath);
		File sportFile = new File(sportFilePath);
		// The sr_ track is only looked for when no normal_ track exists for the same name, so at
		// most one file is removed.
		if (sportFile.exists()) {
			sportFile.delete();
		} else {

			sportFilePath = StorageMgr.TRUNK_PATH_TRACK_SPORT + SportUtils.NAME_SR + videoName
					+ SportUtils.NAME_SUFFIX;
			VLog.v(TAG, "deleteSportFile:" + videoPath + " " + sportFilePath);
			sportFile = new File(sportFilePath);
			if (sportFile.exists()) {
				sportFile.delete();
			}
		}
	}


	/**
	 * 是否hevc(h265)编码 视频文件 from输入路径Media API得到
	 */

	public static boolean isH265VideoFileByMedia(String videoPath) {
		// Paths starting with http are not probed and count as not H265.
		if(StringUtils.isEmpty(videoPath)
				|| videoPath.startsWith("http")){
			return false;
		}

		Uri uri = null;
		if(videoPath.startsWith("file://")){
			uri = Uri.parse(videoPath);
		} else {
			uri = Uri.parse("file://" + videoPath);
		}
		String mine = MediaHelper.GetFrameMine(uri);

		// H265 is recognised by "hevc" in the returned type string; a null result counts as not
		// H265.
		if(mine != null)
			return mine.contains("hevc");
		else
			return false;
	}

	/**
	 * 是否H265视频文件 from 输出路径名字
	 */
	public static boolean isH265VideoFile(String videoFile) {
		if(StringUtils.isEmpty(videoFile))
			return false;

		// Only the last "_" part is tested, upper-cased: T_H.mp4 and T_h.MP4 match, while T.mp4
		// and T_H.mov do not.
		String ss[] = videoFile.split("_");
		if(ss.length > 0){
			String name = ss[ss.length - 1];
			if(StringUtils.isEmpty(name))
				return false;

			return name.toUpperCase().contains("H.MP4");
		}
		return false;
	}


	/**
	 * 设置H265视频文件名字
	 */
	public static String setH265VideoName(String videoFile){
		if(isH265VideoFile(videoFile))
			return videoFile;

		// For base name T and extension mp4 as FileUtils returns them, the result is T_H.mp4.
		// Names that already carry the marker are returned as given.
		String name = FileUtils.getFileNameNoEx(videoFile);
		name += "_H.";
		name += FileUtils.getFileExtension(videoFile);
		return name;
	}

	/**
	 * 去除H265视频文件名字标记
	 */
	public static String removeH265VideoName(String videoFile){
		if(!isH265VideoFile(videoFile))
			return videoFile;

		if(StringUtils.isEmpty(videoFile))
			return videoFile;

		String name = videoFile.toUpperCase();
		// Searching the upper-cased copy finds the marker in any case, and the original is then
		// cut at that index. T_H.mp4 becomes T, then a dot, then the extension.
		int index = name.indexOf("_H.MP4");
		if(index == -1)
			return videoFile;
		String filename = videoFile.substring(0,index);
		filename += ".";
		filename += FileUtils.getFileExtension(videoFile);
		return filename;
	}

	/**
	 * //0, 开始时间，1，结束时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static String[] getEditedTimestamps(String editedFile){
		// Returns {start, end}; an entry stays null when the name yields no timestamp.
		String result[] = new String[2];

		String urlName = FileUtils.getUrlFileName(editedFile);
		SimpleDateFormat formatTimeTemp = new SimpleDateFormat("yyyyMMddHHmmss");
		if(urlName.contains("_")){
			String name[] = urlName.split("_");
			if(name.length > 0){
				int index = 0;
                for(String _name : name){
                    // Parts of 14 characters count without a digit check. The first becomes the
                    // start and the end is always the current time, so f_T1_T2 gives {T1, now}.
                    if(_name.length() == 14 && index < 2){
                        if(index == 1){
                            result[index] = formatTimeTemp.format(System.currentTimeMillis());
                        }
                        else{
                            result[index] = _name;
                        }
                        index ++;
                    }
                }
                // A name with a single 14-character part also gets the current time as its end.
                if(index == 1){
                    result[1] = formatTimeTemp.format(System.currentTimeMillis());
                }
			}
		}
		else if(StringUtils.isNumeric(urlName)){
			// A name without "_" is used whole as the start when it is all digits.
			result[0] = urlName;
			result[1] = formatTimeTemp.format(System.currentTimeMillis());
		}
		return result;
	}

	/**
	 * 是否剪辑后文件名，原理与getEditedTimestamps一样
	 */
	public static boolean isEditedFile(String editedFile){
		if(StringUtils.isEmpty(editedFile))
			return false;

		String urlName = FileUtils.getUrlFileName(editedFile);
		if(StringUtils.isEmpty(urlName))
			return false;

		// Only names that start with f_ and hold at least two 14-character parts count as edited:
		// f_T1_T2 does, while f_T1 and X_T1_T2 do not.
		if(!urlName.startsWith("f_"))
			return false;

		if(urlName.contains("_")){
			String name[] = urlName.split("_");
			if(name.length > 0){
				int index = 0;
                for(String _name : name){
                    if(_name.length() == 14){
                        index ++;
                    }
                }
                return index >= 2;
			}
		}
		return false;
	}

	public static String getEditedFileTimestamp(String file){
		if(StringUtils.isEmpty(file))
			return null;

		boolean isEdited = isEditedFile(file);
		String urlName = FileUtils.getUrlFileName(file);
		if(StringUtils.isEmpty(urlName))
			return null;

		if(urlName.contains("_")){
			String name[] = urlName.split("_");
			int index = 0;
            for(String _name : name){
                // Parts of 13 or 14 characters count. Plain names return the first such part and
                // edited names the second: X_T_60 gives T and f_T1_T2 gives T2. Null comes back
                // for empty input or when no such part exists.
                if(_name.length() == 13 || _name.length() == 14){
                    index ++;
                    if(!isEdited){
                        return _name;
                    }
                    else{
                        if(index >= 2)
                            return _name;
                    }
                }
            }
		}
		return null;
	}

	/**
	 * 获取文件首界面显示标题
	 */
	public static String getFileTitle(String fileName,long time) {
		String title = "";
		// The whole fileName must be a yyyyMMddHHmmss string; otherwise the ParseException is
		// printed and an empty title is returned.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
		try {
			Date date = sdf.parse(fileName);
			String day = TimeUtils.format(date.getTime(),"yyyy/MM/dd",true);
			// The day comes from the name, but the clock time comes from the separate time
			// argument.
			title = day + " " + getStringTimeSlot("HH:mm:ss",time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return title;
	}

	/***
	 * 时间转为字符串
	 */
	public static String getStringTimeSlot(long timeSlot) {
		String format = "HH:mm";
		return getStringTimeSlot(format, timeSlot);
	}

	public static String getStringTimeSlot(String format, long timeSlot) {
		return TimeUtils.format(timeSlot,format,true);
	}


	/**
	 * 本地视频时间戳(秒)
	 * 命名规则为年月日时分秒
	 */
	public static long getPlayBackVediCreateTimeByName(String videoFileName) {
		// Returns seconds, not milliseconds. Names that PlaybackFileInfo.isSFile accepts keep T in
		// the second part and others keep it in the first, so T_60 gives T/1000. Any failure
		// returns the current time in seconds.
		long videoCTime;
		SimpleDateFormat formatTimeTemp = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			boolean isSFile = PlaybackFileInfo.isSFile(videoFileName);
			if (isSFile) {
				videoCTime = formatTimeTemp.parse(videoFileName.split("_")[1]).getTime() / 1000;
			}
			else {
				videoCTime = formatTimeTemp.parse(videoFileName.split("_")[0]).getTime() / 1000;
			}
		}
		catch (Exception e) {
			videoCTime = System.currentTimeMillis() / 1000;
		}
		return videoCTime;
	}


}
