/*
 * Holds one Wi-Fi network's id, BSSID, SSID, password and two connection flags. Equality and
 * hashing use id, ssid, bssid and pwd only, so the two flags never affect equals or hashCode.
 */
package com.bririrex.app.sdk.provider.model;

public class VWifiInfo {
	/**
	 * Defaults to -1 until assigned; because id takes part in equals, two entries with the same
	 * network details but different ids are unequal.
	 */
	public int id = -1;
	public String bssid;
	public String ssid;
	public String pwd;
	public boolean lastConnect;//最后连接的wifi--自动入网wifi
	public boolean defaultConnect;//系统默认连接wifi
	
	public VWifiInfo() {
	}
	
	public VWifiInfo(String bssid, String ssid, String pwd, boolean lastConnect, boolean defaultConnect) {
		this.bssid = bssid;
		this.ssid = ssid;
		this.pwd = pwd;
		this.lastConnect = lastConnect;
		this.defaultConnect = defaultConnect;
	}

	@Override
	public int hashCode() {
		// Adds the same four fields equals compares, treating null strings as 0, so equal objects
		// always get equal hashes.
		return ((this.ssid == null ? 0 : this.ssid.hashCode()) + id + (this.bssid == null ? 0 : this.bssid.hashCode()) + (this.pwd == null ? 0 : this.pwd.hashCode()));
	}

	@Override
	public boolean equals(Object o) {
		if(o==null||!(o instanceof VWifiInfo)) return false;
		VWifiInfo t = (VWifiInfo) o;
		return this.id == t.id&&(this.ssid == null ? t.ssid == null : this.ssid.equals(t.ssid))&&(this.pwd == null ? t.pwd == null : this.pwd.equals(t.pwd))&&(this.bssid == null ? t.bssid == null : this.bssid.equals(t.bssid));
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Wifi [");
		sb.append("id="+id);
		sb.append(", bssid="+bssid);
		sb.append(", ssid="+ssid);
		sb.append(", pwd="+pwd);
		sb.append(", lastConnect="+lastConnect);
		sb.append(", defaultConnect="+defaultConnect);
		sb.append("]");
		return sb.toString();
	}
}
