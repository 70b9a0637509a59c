/*
 * Static map helpers with no shared state. It holds map type ids and app package names, formats
 * speed, time and location values, reads and writes GPS EXIF tags in JPEG files, checks installed
 * map apps and renders Views to bitmaps. On the EXIF path, writeGpsInfoToJpeg turns signed
 * degree-minute strings into EXIF rationals plus a UTC date and time. readGpsByJpegFile reverses
 * this through convertRationalLatLonToGpsInfo and coverDateTime, and getMapGpsByJpegFile wraps the
 * result in a VLatLng. Date formatters are built fresh on each call and never shared.
 */
package com.bririrex.app.sdk.bz.map.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.util.Log;
import android.view.View;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.gpsmgr.model.JpegGpsInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.video.VideoOperateListener;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 地图处理工具类
 */
public class MapUtils {
    public static final String TAG = "MapUtils";
    /**
     * 百度地图
     */
    public static final int     MAP_TYPE_BAIDU               = 0;
    /**
     * 高德地图
     */
    public static final int     MAP_TYPE_GAODE               = 1;
    /**
     * 腾讯地图
     */
    public static final int     MAP_TYPE_TENCENT             = 3;
    /**
     * Google地图
     */
    public static final int     MAP_TYPE_GOOGLE              = 2;

    /** 不定义类型  */
    public static final int MAP_TYPE_DEFAULT = -1;

    /**
     * 百度地图包名称
     */
    public static final String  BAIDU_MAP_PACKAGE_NAME       = "com.baidu.BaiduMap";
    /**
     * 高德地图包名称
     */
    public static final String  GAODE_MAP_PACKAGE_NAME       = "com.autonavi.minimap";
    /**
     * 腾讯地图包名称
     */
    public static final String  TECENT_MAP_PACKAGE_NAME      = "";
    /**
     * Google地图包名称
     */
    public static final String  GOOGLE_MAP_PACKAGE_NAME      = "";

    public static final String  MAKEBITMAP_VIEW_ERROR        = "makebitmap_view_error";

    /**
     * Template for String.format. Fill it in this order: source app, start latitude, longitude and
     * name, then destination latitude, longitude and name.
     */
    public static final String GAODE_MAP_ROUTE_STRING = "androidamap://route/plan/?sourceApplication=%s&slat=%s&slon=%s&sname=%s"
            + "&dlat=%s&dlon=%s&dname=%s&dev=0&m=3&t=2";
    /**
     * Template for String.format. Fill it in this order: place name, latitude, longitude, dev and
     * style.
     */
    public static final String GAODE_MAP_NAVI_STRING = "androidamap://navi?sourceApplication=DDPAI&poiname=%s&lat=%s&lon=%s&dev=%s&style=%s";

    /**
     * A new formatter on each call, because SimpleDateFormat holds mutable parse state. This one
     * uses UTC, while locFormat uses the device's default zone with the same compact pattern.
     */
    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat ad = new SimpleDateFormat("yyyyMMddHHmmss");
        ad.setTimeZone(TimeZone.getTimeZone("UTC"));
        return ad;
    }

    private static SimpleDateFormat locFormat() {
        return new SimpleDateFormat("yyyyMMddHHmmss");
    }

    public static String formatSpeed(long value) {
        return formatSpeed(value, false);
    }

    /**
     * The output is always value/1000, with fewer decimals as the value grows. Examples: 1234567
     * gives "1234", 123456 gives 1234/10f = "123.4", and 12345 gives 1234/100f = "12.34".
     * withDecimal forces the one-decimal form.
     */
    public static String formatSpeed(long value, boolean withDecimal) {
        if (withDecimal) {
            return (value / 100L) / 10f + "";
        }
        if (value > 999999) {
            return (value / 1000) + "";
        } else if (value > 99999) {
            return (value / 100L) / 10f + "";
        } else {
            return (value / 10) / 100f + "";
        }
    }

    /**
     * Uses the same scaling and truncation as formatSpeed.
     */
    public static String formatMileage(long value) {
        return formatSpeed(value);
    }

    /**
     * system selects UTC instead of the default zone. If formatting throws, the result is the
     * epoch formatted in UTC, "19700101000000".
     */
    public static String formatCameraTimeStr(long times, boolean system) {
        String timestr;
        try {
            if (system)
                timestr = utcFormat().format(times);
            else {
                timestr = locFormat().format(times);
            }
        } catch (Exception e) {
            timestr = utcFormat().format(0);
        }
        return timestr;
    }

    /**
     * Inverse of formatCameraTimeStr with the same zone choice. A string that fails to parse
     * yields 0.
     */
    public static long parseCameraTimeStr(String timestr, boolean system) {

        long times = 0;
        try {
            if (system)
                times = utcFormat().parse(timestr).getTime();
            else
                times = locFormat().parse(timestr).getTime();
        } catch (ParseException e) {
            VLog.e(TAG, e);
        }
        return times;
    }

    /**
     * 格式化度分格式（如 -2228.94486 和 11640.24560）的纬度和经度，负号表示南纬/西经
     */
    public static String formatLocation(String latitude, String longitude) {
        double lat = 0;
        double lon = 0;
        int latPrefix = 1, lonPrefix = 1;
        try {
            
            // 纬度前两位、经度前三位为度，其后为分
            if (latitude.contains("-")) {
                latitude = latitude.replace("-", "");
                latPrefix = -1;
            }
            if (longitude.contains("-")) {
                longitude = longitude.replace("-", "");
                lonPrefix = -1;
            }

            // Latitude is parsed into a temporary and stored only after longitude has also parsed.
            // Any exception therefore leaves both values at 0 rather than half set.
            double parsedLat = Double.parseDouble(latitude.substring(0, 2)) + Double.parseDouble(latitude.substring(2)) / 60;
            lon = Double.parseDouble(longitude.substring(0, 3)) + Double.parseDouble(longitude.substring(3)) / 60;
            lat = parsedLat;
        } catch (Exception e) {

        }
        
        // Example: "-2228.94486" gives -(22 + 28.94486/60) ≈ -22.48241, and "11640.24560" gives
        // 116 + 40.2456/60 ≈ 116.67076.
        return formatLocation(lat * latPrefix, lon * lonPrefix);
    }
    
    public static String formatLocation(double latitude, double longitude) {
        
        String lat;
        String lon;
        try {

            // Pads with zeros and then cuts by character count, not by decimal places. 22.48241
            // becomes "N22.482°", and 5.5 becomes "N5.5000°". Longitude keeps 7 characters, so
            // 116.67076 becomes "E116.670°".
            lat = "N" + ((latitude + "000000").substring(0, 6)) + "°";
            if (latitude < 0) {
                lat = "S" + ((-latitude + "000000").substring(0, 6)) + "°";
            }

            lon = "E" + ((longitude + "0000000").substring(0, 7)) + "°";
            if (longitude < 0) {
                lon = "W" + ((-longitude + "0000000").substring(0, 7)) + "°";
            }

        } catch (Exception e) {
            lat = "N00.000°";
            lon = "E000.000°";
        }

        return lat + "," + lon;
    }

    /** 读取指定文件中包含的GPS信息数据  */
    public static VLatLng getMapGpsByJpegFile(final File file) {
        // Type 0 is the value of MAP_TYPE_BAIDU. The degree-minute strings are parsed by the
        // VLatLng string constructor. Returns null when the file gives no usable GPS data.
        JpegGpsInfo gpsif = readGpsByJpegFile(file.getAbsolutePath());
        if(gpsif != null) {
            return new VLatLng(gpsif.latitude,gpsif.longitude,0);
        }
        return null;
    }
    
    /**
     * 将GPS信息写入到指定文件中
     */
    public static void writeGpsInfoToJpeg(Context context, final String path, JpegGpsInfo gpsif) {
        // Does nothing at all if the path or either coordinate string is missing. No EXIF tag is
        // touched in that case.
        if (gpsif == null || path == null || path.isEmpty() || gpsif.latitude == null || gpsif.longitude == null)
            return;

        try {
            String latRef, lngRef, lat, latLong, timeStr;

            ExifInterface exif = new ExifInterface(path);

            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // EXIF stores an unsigned value plus a reference letter, so the minus sign becomes S
            // or W and is then stripped from the number.
            latRef = gpsif.latitude.contains("-") ? "S" : "N";
            lngRef = gpsif.longitude.contains("-") ? "W" : "E";
            String fixLat = gpsif.latitude.replace("-", "");
            String fiLon = gpsif.longitude.replace("-", "");
            // The degree part is 2 digits for latitude and 3 for longitude, matching the DDMM.mmmm
            // and DDDMM.mmmm layouts.
            lat = convertGpsInfoToRationalLatLon(fixLat, 2);
            latLong = convertGpsInfoToRationalLatLon(fiLon, 3);

            // A time of 0 or less falls back to the current time, so the GPS date and time tags
            // are always written.
            long time = gpsif.time > 0 ? gpsif.time : new Date().getTime();
            timeStr = sDateFormat.format(new Date(time));
            VLog.v(TAG, "gpsif.latitude=" + gpsif.latitude + ",gpsif.longitude=" + gpsif.longitude + ",timeStr=" + timeStr
                    + "-->latRef=" + latRef + ",lat=" + lat + ",lngRef=" + lngRef + ",latLong=" + latLong);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latRef);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lngRef);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, latLong);
            // The UTC pattern "yyyy:MM:dd HH:mm:ss" splits on its single space into the separate
            // EXIF date and time values.
            exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, timeStr.split(" ")[0]);
            exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, timeStr.split(" ")[1]);
            exif.saveAttributes();
            //需要扫描
            MediaScannerConnection.scanFile(context, new String[] {path}, null, null);
        } catch (IOException e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * 读取JPEG文件中包含的GPS经纬度信息
     */
    public static JpegGpsInfo readGpsByJpegFile(String path) {
        // In BelteTix_plugin mode the method never reads EXIF and always returns null.
        if(GlobalConfig.appMode == GlobalConfig.APP_MODE.BelteTix_plugin) {
            return null;
        }
        if (path == null || path.isEmpty())
            return null;

        try {
            ExifInterface exif = new ExifInterface(path);
            String lat = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String latRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String latLong = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);

            String lngRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            
            // If the GPS date and time tags are missing or unparsable, the file's last-modified
            // time is used. If the file does not exist, -1 remains.
            long dateTime = coverDateTime(exif);
            if(dateTime <= 0) {
                File file = new File(path);
                if(file.exists()) {
                    dateTime = file.lastModified();
                }
            }
            VLog.v(TAG, "latRef=" + latRef + ",lat=" + lat + ",lngRef=" + lngRef + ",latLong=" + latLong + ",dateTimeString="
                    + dateTime + ":-->" + ",lat=" + lat + ",lon=" + latLong);
            // All four tags are required. A coordinate without its reference letter cannot be
            // given a sign.
            if (lat != null && latRef != null && latLong != null && lngRef != null) {
                lat = convertRationalLatLonToGpsInfo(lat, latRef, 2);
                latLong = convertRationalLatLonToGpsInfo(latLong, lngRef, 3);
            } else {
                return null;
            }

            JpegGpsInfo gpsif = new JpegGpsInfo(lat, latLong, dateTime);
            // Results that fail JpegGpsInfo.isValid are reported as null, the same as no GPS data.
            if(!gpsif.isValid()) {
                gpsif = null;
            }
            return gpsif;
        } catch (IOException e) {
            VLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Returns -1 for a null interface, a missing date or time tag, or text that does not parse.
     * The text is read as UTC, matching what writeGpsInfoToJpeg writes.
     */
    public static long coverDateTime(ExifInterface exifInterface) {
        if(exifInterface == null) {
            return -1;
        }
        try {
            String stamp = exifInterface.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
            String timestr = exifInterface.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
            if(stamp == null || timestr == null) {
                return -1;
            }
            String datetime = stamp + " " + timestr;
            ParsePosition pos = new ParsePosition(0);

            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The ParsePosition overload returns null on failure instead of throwing
            // ParseException, which the null check relies on.
            Date dt = sDateFormat.parse(datetime, pos);
            if (dt == null) {
                return -1;
            }
            return dt.getTime();
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    // 将度分格式（如 3954.9166）转换为 度/1,分/1,秒*10000/10000 的有理数格式
    private static String convertGpsInfoToRationalLatLon(String gpsInfo, int tudu) {
        if (gpsInfo == null)
            return null;
        // Example: "3954.5" with 2 gives degrees 39 and minutes 54. The leftover 0.5 minutes is 30
        // seconds, stored as 300000/10000, giving "39/1,54/1,300000/10000".
        int du = (int) Double.parseDouble(gpsInfo.substring(0, tudu));
        int fen = (int) Double.parseDouble(gpsInfo.substring(tudu));
        int miao = (int) ((Double.parseDouble(gpsInfo.substring(tudu)) - fen) * 60 * 10000);
        return String.valueOf(du) + "/1," + String.valueOf(fen) + "/1," + String.valueOf(miao) + "/10000";
    }

    /**
     * 将比如类似：39/1,54/1,55/1 这样的经纬度信息转换为度分格式字符串
     *
     * tudu 度的位数
     */
    private static String convertRationalLatLonToGpsInfo(String rationalLatLon, String latOrLonRef, int tudu) {
        // Reverses convertGpsInfoToRationalLatLon. Example: "39/1,54/1,30/1" with "N" and 2 gives
        // d=39, f=54 and m=30, then sec=0.5 and minutes=54.5, giving "3954.5".
        try {
            // 39/1,54/1,55/1
            String[] array = rationalLatLon.split(",");
            String[] du = array[0].split("/");
            double d = Double.parseDouble(du[0].trim()) / Double.parseDouble(du[1].trim());

            String[] fen = array[1].split("/");
            double f = Double.parseDouble(fen[0].trim()) / Double.parseDouble(fen[1].trim());

            String[] miao = array[2].split("/");
            double m = Double.parseDouble(miao[0].trim()) / Double.parseDouble(miao[1].trim());

            // All-zero rationals give an empty string instead of "0000.0".
            if (d + f + m <= 0) {
                return "";
            }
            String ddd = String.valueOf((int) d);
            int dl = ddd.length();
            // 度不足位数时前面补0
            if (dl < tudu) {
                for (int i = dl; i < tudu; i++) {
                    ddd = "0" + ddd;
                }
            }
            // 秒换算为分的小数部分
            double sec = m / 60;
            while (!(sec <= 1)) {
                sec /= 10;
            }
            double minutes = f + sec;
            String lll;
            // Keeps the minutes two digits wide: degrees 5 with 3.25 minutes gives "0503.25".
            if (minutes < 10) {
                lll = ddd + "0" + String.valueOf(minutes);
            } else {
                lll = ddd + String.valueOf(minutes);
            }

            if (latOrLonRef.equals("S") || latOrLonRef.equals("W")) {
                lll = "-" + lll;
            }
            return lll;
        } catch (Exception e) {
            VLog.e(TAG, e);
            // On any parse error the original rational text is returned unchanged.
            return rationalLatLon;
        }
    }

    /** 检查当前地图应用是否存在  */
    public static boolean[] checkMapInstall() {
        // Index order is Baidu, Gaode, Tencent, Google. This differs from the MAP_TYPE_ values,
        // where Google is 2 and Tencent is 3, so those constants cannot be used as indexes here.
        // Entries not reached before an exception stay false.
        boolean[] checks = new boolean[4];
        try {
            PackageManager pm = AppLib.getInstance().appContext.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            // 用于存放所有已安装程序的包名

            List<String> packageNames = new ArrayList<String>();
            // 从packages中将包名逐一取出，放入packageNames中
            if (packages != null) {
                for (int i = 0; i < packages.size(); i++) {
                    packageNames.add(packages.get(i).packageName);
                }
            }
            // 判断packageNames中是否包含目标程序的包名
            // 百度地图
            checks[0] = packageNames.contains(BAIDU_MAP_PACKAGE_NAME);
            // 高德地图
            checks[1] = packageNames.contains(GAODE_MAP_PACKAGE_NAME);
            // 腾讯地图
            checks[2] = packageNames.contains(TECENT_MAP_PACKAGE_NAME);
            // 谷歌地图
            checks[3] = packageNames.contains(GOOGLE_MAP_PACKAGE_NAME);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return checks;
    }
    

    /**
     * Uses the view's current layout; it does not measure the view. Returns null when the view is
     * null or no drawing cache can be built.
     */
    public static Bitmap makeBitmapFromView(View v, int dstWidth, int dstHeight, VideoOperateListener l) {

        if(v == null) {
            return null;
        }
        
        long now = System.currentTimeMillis();
        Bitmap bit = null;
        v.setDrawingCacheEnabled(true);
        try {
            v.buildDrawingCache();
            bit = v.getDrawingCache();
            if(bit == null){
                Log.v("", "makeBitmapFromView null == newBitmap");
                v.setDrawingCacheEnabled(false);
                return null;
            }
        } catch (Exception e) {
            v.setDrawingCacheEnabled(false);
            return null;
        }

        // bit is the view's own drawing cache, so it is scaled before the cache is turned off.
        Bitmap temp = ImgUtils.createScaledBitmap(bit, dstWidth, dstHeight, true);
        v.setDrawingCacheEnabled(false); // 释放资源  
        Log.v(TAG, "makeBitmapFrom time=" + (System.currentTimeMillis() - now) + " dstWidth:" + dstWidth + " dstHeight:" + dstHeight);
        Log.v(TAG, "makeBitmapFrom bitmap w/h:" + temp.getWidth() + "/" + temp.getHeight() + "view w/h:" + v.getWidth() + "/"
                + v.getHeight());
        return temp;
    }
    
    /**
     * View转bitmap
     */
    public static Bitmap makeBitmapFromView(View v) {
        if(v == null) {
            return null;
        }
        Bitmap bitmap = null;
        // Measures with UNSPECIFIED so the view takes its preferred size, then lays it out at the
        // origin. This makes it possible to render a view that was never attached or laid out.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

        v.setDrawingCacheEnabled(true);

        bitmap = v.getDrawingCache();
        if (bitmap == null)
            return null;
        // The bitmap is taken from the cache before the cache is disabled.
        bitmap = Bitmap.createBitmap(bitmap);
        v.setDrawingCacheEnabled(false);
        Log.v(TAG, "isRecycled" + (bitmap.isRecycled()) + " w/h" + bitmap.getWidth() + "/" + bitmap.getHeight());
        return bitmap;
    }
    
    public static String[] readGpsByVideoFile(final String videoPath) {
        if(videoPath != null && !videoPath.isEmpty()) {
            return null;
        }
        return null;
    }
}
