/*
 * Converts between Baidu BD-09 and GCJ-02 coordinates, tests a point against a polygon, and moves
 * coordinates between decimal degrees and text. The String[] format parses signed degree-minute
 * strings into decimal degrees and the double[] format writes them back; VLatLng's string
 * constructor relies on the first. format(VLatLng) converts the point to Baidu coordinates and
 * prints degrees, minutes and seconds. The methods keep no state between calls; getDefaultLatLng
 * also reads GlobalConfig.IS_GOOGLE_MAP.
 */
package com.bririrex.app.sdk.bz.map.util;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.utils.VLog;

/**
 * 经纬度格式化与判断工具类
 */
public class PositionUtil {
    private static final String TAG = "PositionUtil";
    private static double  x_pi  = 52.35987755982988;
    private static double  pi    = 3.141592653589793;
    private static double  a     = 6.378245E06;
    private static double  ee    = 0.006693421622965943;

    /** GCJ-02（高德、腾讯、谷歌）转百度 BD-09，返回 {纬度, 经度} */
    public static double[] gcj02ToBd09(double lat, double lng) {
        // Treats (lng, lat) as an x/y point in polar form. It nudges the radius and angle, then
        // adds fixed offsets to latitude and longitude.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * x_pi);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * x_pi);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    /** 百度 BD-09 转 GCJ-02，返回 {纬度, 经度} */
    public static double[] bd09ToGcj02(double lat, double lng) {
        // Removes the offsets first and then subtracts the same nudges that gcj02ToBd09 adds. This
        // gives an approximate inverse, not an exact one.
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    /** 判断多边形是否包含某个点  */
    public static boolean isInsidePolygon(double x, double y, double[] xs, double[] ys){    
        // Ray casting over parallel xs and ys arrays. j starts at the last vertex, so the closing
        // edge is included. An edge toggles the result when it straddles y and crosses left of x.
        // An empty polygon gives false. Example: for the square (0,0),(2,0),(2,2),(0,2) and point
        // (1,1), only the edge at x=0 toggles, so the result is true.
        int count = xs.length;  
        int j = count - 1;  
        boolean res = false;  
        for (int i = 0; i < count; i++) {  
            // An edge counts only if its two ends are on opposite sides of y, so horizontal edges
            // are skipped and the division below never gets a zero denominator.
            if ((ys[i] < y && ys[j] >= y || ys[j] < y && ys[i] >= y) && (xs[i] <= x || xs[j] <= x)) {  
                if (xs[i] + (y - ys[i]) / (ys[j] - ys[i]) * (xs[j] - xs[i]) < x) {  
                    res = !res;  
                }  
            }  
            j = i;  
        }  
        return res;  
    }  
    
    /**
     * Example: VLatLng(39.5, 116.25, MAP_TYPE_BAIDU) needs no conversion and prints "39°30′0″ N
     * 116°15′0″ E". Seconds are truncated, not rounded. Invalid or null points give "".
     */
    public static String format(VLatLng poi) {
        if(poi == null || !poi.isValid()) {
            return "";
        }
        poi = poi.getByGpsType(MapUtils.MAP_TYPE_BAIDU);
        String str = "";
        try {
            double tmpLatDou = Math.abs(poi.latitude);
            int du = (int) tmpLatDou;
            double t = tmpLatDou - du;
            int fen = (int) (t * 60);
            str += du + "°" + fen + "′" + (int) ((t - fen / 60.0F) * 3600) + "″";
            if (poi.latitude < 0) {
                str += " S";
            } else {
                str += " N";
            }

            tmpLatDou = Math.abs(poi.longitude);
            du = (int) tmpLatDou;
            t = tmpLatDou - du;
            fen = (int) (t * 60);
            str += "  " + du + "°" + fen + "′" + (int) ((t - fen / 60.0F) * 3600) + "″";
            if (poi.longitude < 0) {
                str += " W";
            } else {
                str += " E";
            }
        } catch (Exception ex) {
            str = "";
            VLog.e(TAG, ex);
        }
        return str;
    }

    
    /**
     * 将度分格式（纬度 DDMM.mmmm、经度 DDDMM.mmmm）的经纬度解析为十进制度数
     */
    public static double[] format(String[] latLng, double[] result) {
        // A leading minus widens the degree slice by one, so "-2228.94486" gives -22 - 28.94486/60
        // ≈ -22.48241. The longitude form "-11640.2456" uses 4 characters. If parsing fails,
        // entries not yet written keep their earlier value: 0 in a new array, or the caller's
        // value if an array is passed in.
        if (result == null) {
            result = new double[2];
        }
        try {
            if (latLng[0].startsWith("-")) {
                result[0] = Double.parseDouble(latLng[0].substring(0, 3)) - Double.parseDouble(latLng[0].substring(3)) / 60;
            } else {
                result[0] = Double.parseDouble(latLng[0].substring(0, 2)) + Double.parseDouble(latLng[0].substring(2)) / 60;
            }

            if (latLng[1].startsWith("-")) {
                result[1] = Double.parseDouble(latLng[1].substring(0, 4)) - Double.parseDouble(latLng[1].substring(4)) / 60;
            } else {
                result[1] = Double.parseDouble(latLng[1].substring(0, 3)) + Double.parseDouble(latLng[1].substring(3)) / 60;
            }
        } catch (Exception e) {
            VLog.e("PostionUtil", e);
        }
        return result;
    }
    
    /**
     * Inverse of the String[] format. Example: {39.5, -116.25} gives "3930.00000" and
     * "-11615.00000". Minutes are padded to eight characters, with a leading 0 below 10. Degrees
     * keep only their last 2 or 3 digits.
     */
    public static String[] format(double[] latLng, String[] result) {
        if (result == null) {
            result = new String[2];
        }
        double[] tmp = new double[]{Math.abs(latLng[0]),Math.abs(latLng[1])};
        String[] lat = String.valueOf(tmp[0]).split("[.]");
        String longt;
        lat[0] = "000"+lat[0];
        lat[0] = lat[0].substring(lat[0].length()-2);
        double fen = Double.parseDouble("0."+lat[1]) *60;
        if(fen<10)
           lat[1] = ("0"+fen+"00000000").substring(0, 8);
        else
           lat[1] = (fen+"00000000").substring(0, 8);
        result[0] = lat[0]+lat[1];
        if(tmp[0]!=latLng[0]){
            result[0] = "-"+lat[0]+lat[1];
        }

        longt = String.valueOf(tmp[1]);
        String[] lg = longt.split("[.]");
        lg[0] = "000"+lg[0];
        lg[0] = lg[0].substring(lg[0].length()-3);
        fen = Double.parseDouble("0."+lg[1]) *60;
        if(fen<10)
           lg[1] = ("0"+fen+"00000000").substring(0, 8);
        else
           lg[1] = (fen+"00000000").substring(0, 8);
        result[1] = lg[0]+lg[1];
        if(tmp[1]!=latLng[1]){
            result[1] = "-"+lg[0]+lg[1];
        }

        return result;
    }
    
    /**
     * 返回中国中心点经纬度
     */
    public static VLatLng getChinaCenter() {
        // Tagged as Baidu, so getByGpsType to Baidu returns it unchanged.
        VLatLng chinaCenter = new VLatLng(28.328200000000002, 104.91935000000001, MapUtils.MAP_TYPE_BAIDU);
        return chinaCenter;
    }

    /**
     * 北京天安门经纬度
     */
    public static VLatLng getDefaultLatLng() {
        // Each branch returns a new instance tagged with a non-Baidu type, so Baidu consumers
        // convert it through getByGpsType.
        if(GlobalConfig.IS_GOOGLE_MAP){
            return new VLatLng(39.9087397478, 116.3975580499, MapUtils.MAP_TYPE_GOOGLE);
        }else{
            return new VLatLng(39.915091, 116.403943, MapUtils.MAP_TYPE_GAODE);
        }
    }
}
