package com.bririrex.app.sdk.bz.gpsmgr.model;

/**
 * Position stored in a photo's EXIF: latitude (DDMM.mmmm) and longitude (DDDMM.mmmm) as
 * degree-minute text, "-" marking south or west; the time (ms) of the fix; gpsType as VLatLng
 * knows it (0 raw GPS).
 */
public class JpegGpsInfo {
    public String latitude;
    public String longitude;
    public long time;
    public int gpsType;

    public JpegGpsInfo() {
    }

    public JpegGpsInfo(String latitude, String longitude, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    /**
     * Both coordinates present, numeric, in range and not the 0/0 "no fix" point.
     */
    public boolean isValid() {
        Double lat = parse(latitude);
        Double lng = parse(longitude);
        if (lat == null || lng == null) {
            return false;
        }
        if (lat == 0 && lng == 0) {
            return false;
        }
        // DDMM.mmmm: up to 90 degrees and 60 minutes; DDDMM.mmmm: up to 180 degrees.
        return Math.abs(lat) <= 9000 && Math.abs(lng) <= 18000
                && Math.abs(lat) % 100 < 60 && Math.abs(lng) % 100 < 60;
    }

    private static Double parse(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "JpegGpsInfo [latitude=" + latitude + ", longitude=" + longitude + ", time=" + time + "]";
    }
}
