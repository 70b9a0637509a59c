package com.bririrex.app.sdk.bz.map.modle;

/**
 * Base of map coordinates; the coordinate system (gpsType) takes the MapUtils.MAP_TYPE_* values.
 */
public class GpsType {
}
