/*
 * Holds one latitude/longitude pair tagged with a map coordinate type, plus an optional attached
 * object. equals and hashCode use only flag, the "latitude/longitude" string built by updateFlag,
 * so gpsType and obj never affect them. The coordinate fields are public and mutable, so code that
 * changes them must call updateFlag again. getByGpsType converts between Baidu and other
 * coordinates through PositionUtil, and toJson writes the same keys that the JSONObject
 * constructor reads.
 */
package com.bririrex.app.sdk.bz.map.modle;

import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.map.util.PositionUtil;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

/**
 * 地图经纬度
 */
public class VLatLng extends GpsType implements Cloneable {
    private static final String TAG = "VLatLng";
    public String                flag;
    /**
     * Arbitrary payload set by binded. It takes no part in equals, and the copy constructor does
     * not carry it over.
     */
    public Object                obj;
    public double                latitude;
    public double                longitude;
    public final int             gpsType;


    public VLatLng() {
        this(0, 0, 0);
    }

    /**
     * org.json's optDouble gives NaN for a missing key and optInt gives 0, so an object without
     * coordinates yields a point that isValid rejects.
     */
    public VLatLng(JSONObject jObj) {
        this(jObj.optDouble("latitude"), jObj.optDouble("longitude"),jObj.optInt("gpsType"));
    }
    
    public VLatLng(VLatLng other) {
        this(other.latitude,other.longitude,other.gpsType);
    }
    
    public VLatLng(double latitude, double longitude, int gpsType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.gpsType = gpsType;
        updateFlag();
    }

    /**
     * @param formatLatitude
     * 纬度，度分格式：DDMM.mmmm
     * @param formatLongitude
     * 经度，度分格式：DDDMM.mmmm
     */
    public VLatLng(String formatLatitude, String formatLongitude, int gpsType) {
        // Index 0 holds the latitude despite the local name. Example: "3954.5" and "11623.4" give
        // 39 + 54.5/60 ≈ 39.9083 and 116 + 23.4/60 = 116.39. Entries that fail to parse stay 0.
        double[] lngLat = PositionUtil.format(new String[]{formatLatitude,formatLongitude},null);
        this.latitude = lngLat[0];
        this.longitude = lngLat[1];
        this.gpsType = gpsType;
        updateFlag();
    }

    /**
     * Must run after any change to latitude or longitude. Returns this so calls can be chained.
     */
    public VLatLng updateFlag() {
        flag = latitude + "/" + longitude;
        return this;
    }

    public VLatLng binded(Object obj) {
        this.obj = obj;
        return this;
    }
    
    public boolean isValid() {
        // The bounds are ±91 and ±181, a little wider than the real ranges, so 90.5 passes. An
        // exact (0, 0) is treated as no fix, which rejects the no-argument constructor's point.
        if(Double.isNaN(latitude) || Double.isNaN(longitude)
                || (latitude == 0 && longitude == 0) || latitude>91 || latitude<-91 
                || longitude > 181 || longitude < -181){
            return false;
        }
        return true;
    }

    /**
     * Returns this same instance when the type already matches. Otherwise returns a new one in
     * the new type's coordinates: Baidu's are BD-09, the other maps' GCJ-02.
     */
    public VLatLng getByGpsType(int dstType) {
        if (gpsType == dstType) {
            return this;
        }
        // Only a conversion to or from Baidu changes the numbers. Between two non-Baidu types the
        // values are copied and only the type changes. The new instance never carries obj.
        double[] latLng = dstType == MapUtils.MAP_TYPE_BAIDU ? PositionUtil.gcj02ToBd09(latitude, longitude)
                : gpsType == MapUtils.MAP_TYPE_BAIDU ? PositionUtil.bd09ToGcj02(latitude, longitude)
                : new double[]{latitude, longitude};
        return new VLatLng(latLng[0], latLng[1], dstType);
    }
    
    @Override
    public VLatLng clone() {
        VLatLng cLocation = null;
        try {
            // Object.clone makes a shallow copy, so the clone shares obj. If cloning fails, the
            // caller gets this same instance back.
            cLocation = (VLatLng) super.clone();
        }catch(Exception e) {
            VLog.e("vLatLng.clone()",e);
        }
        if(cLocation == null) {
            cLocation = this;
        }
        
        return cLocation;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((flag == null) ? 0 : flag.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so a subclass instance never equals a plain VLatLng, even
        // with the same flag.
        if (getClass() != obj.getClass())
            return false;
        VLatLng other = (VLatLng) obj;
        if (flag == null) {
            if (other.flag != null)
                return false;
        } else if (!flag.equals(other.flag))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "VLatLng [latitude=" + latitude + ", longitude=" + longitude + ", gpsType=" + gpsType + "]";
    }
    
    public JSONObject toJson(){
        JSONObject jObj = new JSONObject();
        try {
            // JSONObject.put throws for a NaN or infinite double. The catch then leaves any later
            // keys out of the object.
            jObj.put("latitude", latitude);
            jObj.put("longitude", longitude);
            jObj.put("gpsType", gpsType);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return jObj;
    }
}
