/*
 * Holds one position, meaning coordinates plus address parts from country down to street number,
 * and renders it as display strings of different detail. Instances come from a BDLocation fix,
 * from the slash-separated text made by toLocation, or from the no-argument constructor. Each
 * formatter reads the locale field. A null locale or the language "zh" joins parts from largest to
 * smallest with no separators, and any other language joins them from smallest to largest with
 * commas. Every formatter returns the raw address field when the text it builds is empty.
 */
package com.bririrex.app.sdk.bz.gpsmgr.model;

import com.baidu.location.BDLocation;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.List;
import java.util.Locale;

public class VLocationInfo {
    /**
     * <br>地址各部分之间的分隔符号
     */
    public static final String OMIT_TAG  = "·";
    public static final String OMIT_BIG_TAG  = "·";
    
    /**
     *<br>GPS类型
     */
    public int    gpsType  = 0;
    
    // 经度
    public double     longitude;
    // 纬度
    public double     latitude;
    // 国家名称
    public String     country = "";
    // 邮编
    public String     postal_code = "";
    // 省名
    public String     province = "";
    // 城市名
    public String     city = "";
    // 区域名
    public String     district = "";
    // 街道名
    public String     street = "";
    // 街道门牌号码
    public String     street_number = "";
    
    // 地址
    public String     address  = "";
    
    // 拥堵路段描述
    public String     trafficAddress = "";
    
    // poiName
    public List<String> poiname;
    
    //城市编号
    public int cityCode;
    
    //商圈信息
    public List<String> business;
    
    /**
     * Leaves every text part as an empty string and the coordinates at zero; poiname, business and
     * locale stay null.
     */
    public VLocationInfo() {
    }
    
    /**
     * A null fix keeps the field defaults. Parts are copied exactly as the fix returns them, with
     * no replacement of null, which is why the formatters below check for null.
     */
    public VLocationInfo(BDLocation location) {
        if (location == null) {
            return;
        }
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.address = location.getAddrStr();
        this.province = location.getProvince();
        this.city = location.getCity();
        this.district = location.getDistrict();
        this.street = location.getStreet();
        this.street_number = location.getStreetNumber();
    }
    
    /** {@link #toLocation()} */
    public VLocationInfo(String locatinoStr) {
        // Parses the text from toLocation. For example, "A/B/C/D/E" gives province A, city B,
        // district C, street D, street number E and address "ABCDE". Fewer than three segments
        // throws inside the try and is only logged, and the parts assigned before the failure are
        // kept. A null string fails at split and is likewise only logged.
        try {
            String[] address = locatinoStr.split("/");
            // The address is assigned before any index access, so it survives a parse failure. For
            // example, "A/B" keeps address "AB", province A and city B.
            this.address = locatinoStr.replace("/", "");
            this.province = address[0];
            this.city = address[1];
            this.district = address[2];
            // split drops trailing empty segments, so "P/C/D//" yields three entries, and street
            // and street_number keep their defaults.
            if (address.length > 3) {
                this.street = address[3];
            }
            if (address.length > 4) {
                this.street_number = address[4];
            }
        } catch(Exception e) {
            VLog.v("VLocationInfo", "create location exception: " + locatinoStr);
        }
    }
    
    /**
     * Looks only at the raw address field, not at the individual parts.
     */
    public boolean isAddressValid() {
        return !StringUtils.isEmpty(
                address
                );
    }
    
    //语言
    public Locale    locale ;
    
    public String getAddress(){
        String address = "";
        // A null locale is treated as Chinese.
        String lang = "zh" ;
        if (locale != null) {
            lang = locale.getLanguage() ;
        }
        // Joins province, city, district, street and number with no separator. City is skipped
        // when it equals province: province "P", city "P" and district "D" give "PD".
        if (lang.equals("zh")) { // 中文语法
            if(province != null){
                address = province;
            }
            if(!StringUtils.isEqual(city, province) && city != null){
                if(StringUtils.isEmpty(address)){
                    address = city;
                }else{
                    address += city;
                }
            }
            if(district != null){
                address += district;
            }
            if(street != null){
                address += street;
            }
            if(street_number != null){
                address += street_number;
            }
        } else { // 非中文语法
            // Builds "number street, district, city, province, country". For example, "5", "Main
            // St", empty district, "X", "Y" and "Z" give "5 Main St, X, Y, Z".
            if(!StringUtils.isEmpty(street_number)){
                address += street_number + " ";
            }
            if(!StringUtils.isEmpty(street)){
                address += street;
            }
            if(!StringUtils.isEmpty(district)){
                address += (StringUtils.isEmpty(address) ? "" : ", ") + district;
            }
            if(!StringUtils.isEmpty(city)){
                address += (StringUtils.isEmpty(address) ? "" : ", ") + city;
            }
            if(!StringUtils.isEqual(city, province) && !StringUtils.isEmpty(province)){
                if(StringUtils.isEmpty(address)){
                    address = province;
                }else{
                    address += ", " + province;
                }
            }
            if(!StringUtils.isEmpty(country)){
                address += ", " + country;
            }
        }
        // Falls back to the raw address only when no part contributed text.
        if (StringUtils.isEmpty(address)) {
            address = this.address;
        }
        return address;
    }
    
    /**
     * 获取大致地址
     * <br>中文语法：省 + 市
     * <br>非中文语法 ： 市， 省，国家
     */
    public String getRoughDesc() {
        String address = "";
        String lang = "zh" ;
        if (locale != null) {
            lang = locale.getLanguage() ;
        }
        if (lang.equals("zh")) { // 中文语法
            if(province != null){
                address = province;
            }
            if(!StringUtils.isEqual(city, province) && city != null){
                if(StringUtils.isEmpty(address)){
                    address = city;
                }else{
                    address += city;
                }
            }
        } else { // 非中文语法
            if(!StringUtils.isEmpty(city)){
                address += city;
            }
            // A province equal to city is left out, so city "X" and province "X" with country "Z"
            // give "X, Z".
            if(!StringUtils.isEqual(city, province) && !StringUtils.isEmpty(province)){
                if(StringUtils.isEmpty(address)){
                    address = province;
                }else{
                    address += ", " + province;
                }
            }
            if(!StringUtils.isEmpty(country)){
                address += ", " + country;
            }
        }
        if (StringUtils.isEmpty(address)) {
            address = this.address;
        }
        return address;
    }
    
    /**
     * Joins province and city with the caller's separator. With separator "/", Chinese gives
     * "P/C". Other languages build from the country outward by prepending: with ", ", country Z,
     * province Y and city X go "Z", then "Y, Z", then "X, Y, Z". An empty province does not
     * suppress the separator in the Chinese branch, so that case gives "/C".
     */
    public String getProvinceAndCityAdress(String spliterStr){
        String address = "";
        String lang = "zh" ;
        if (locale != null) {
            lang = locale.getLanguage() ;
        }
        if (lang.equals("zh")) { //中文语法
            if(province != null){
                address = province;
            }
            if(!StringUtils.isEqual(city, province) && !StringUtils.isEmpty(city)){
                address += spliterStr + city ;
            }
        } else { // 非中文语法
            if(!StringUtils.isEmpty(country)){
                address += country;
            }
            if(!StringUtils.isEmpty(province)){
                address = StringUtils.isEmpty(address) ? province : province + spliterStr + address ;
            }
            if(!StringUtils.isEqual(city, province) && !StringUtils.isEmpty(city)){
                address = city + spliterStr + address ;
            }
        }
        if (StringUtils.isEmpty(address)) {
            address = this.address;
        }
        return address;
    }
    
    /**
     * Returns up to length region levels counted from the largest: 1 is province (country abroad),
     * 2 adds city, 3 adds district and 4 adds street. addrLength counts only the levels actually
     * appended, so a missing level does not use up length. For example, Chinese with length 2,
     * province P, city C and separator "/": province sets addrLength to 1, city raises it to 2
     * with "P/C", and 2 <= 2 returns.
     */
    public String getShortAdress(int length, String spliterStr){
        String address = "";
        String lang = "zh" ;
        if (locale != null) {
            lang = locale.getLanguage() ;
        }
        int addrLength = 0 ;
        if (lang.equals("zh")) { // 中文语法 
            if(province != null){
                address = province;
                // A non-null but empty province still counts as level one, so length 1 returns ""
                // here without reaching the fallback at the end.
                if (length <= 1) {
                    return address ;
                }
                addrLength = 1 ;
            }
            if(!StringUtils.isEqual(city, province) && !StringUtils.isEmpty(city)){
                addrLength ++ ;
                address += spliterStr + city ;
                if (length <= addrLength) {
                    return address ;
                }
            }
            
            if(!StringUtils.isEmpty(district)){
                addrLength ++ ;
                address += spliterStr + district;
                if (length <= addrLength) {
                    return address ;
                }
            }
            if(!StringUtils.isEmpty(street)){
                address += spliterStr + street;
                // Street is the last level and does not advance addrLength; it is compared as one
                // level past the current count.
                if (length <= addrLength + 1) {
                    return address ;
                }
            }
        } else {  // 非中文语法 
            // Levels are prepended with a fixed ", ", so spliterStr affects only the Chinese
            // branch.
            if(!StringUtils.isEmpty(country)){
                address = country;
                if (length <= 1) {
                    return address ;
                }
                addrLength = 1 ;
            }
            
            if(!StringUtils.isEmpty(province)){
                addrLength ++ ;
                address = StringUtils.isEmpty(address) ? province : province + ", " + address;
                if (length <= addrLength) {
                    return address ;
                }
            }
            
            if(!StringUtils.isEqual(city, province) && !StringUtils.isEmpty(city)){
                addrLength ++ ;
                address = city + ", " + address;
                if (length <= addrLength) {
                    return address ;
                }
            }
            
            if(!StringUtils.isEmpty(district)){
                addrLength ++ ;
                address = district + ", " + address;
                if (length <= addrLength) {
                    return address ;
                }
            }
            if(!StringUtils.isEmpty(street)){
                address = street + ", " + address;
                if (length <= addrLength + 1) {
                    return address ;
                }
            }
        }
        // Reached when length exceeds the levels found, so the full chain (or the raw address) is
        // returned.
        if (StringUtils.isEmpty(address)) {
            address = this.address;
        }
        return address;
    }
    
    /** 简短的位置描述：
     * 中文语法： 省 + 市 + 街道/区
     * <br>非中文语法：街道/区 , 市， 省，国家
     */
    public String getShortPosition() {
        String address = "";
        String lang = "zh" ;
        if (locale != null) {
            lang = locale.getLanguage() ;
        }
        if (lang.equals("zh")) { // 中文语法
            if(province != null){
                address = province;
            }
            if(!StringUtils.isEqual(city, province) && city != null){
                address += city;
            }
            // Street is preferred over district, and only one of them is shown. For example,
            // province P, city C and street S give "PC·S".
            if(!StringUtils.isEmpty(street)){
                address += OMIT_TAG + street;
            } else if(!StringUtils.isEmpty(district)){
                address += OMIT_TAG + district;
            }
        } else { // 非中文语法
            // Starts from street or district, then appends city, province (when different from
            // city) and country with commas.
            if(!StringUtils.isEmpty(street)){
                address += street;
            } else if(!StringUtils.isEmpty(district)){
                address += district;
            }
            if(!StringUtils.isEmpty(city)){
                address += (StringUtils.isEmpty(address) ? "" : ", ") + city;
            }
            if(!StringUtils.isEqual(city, province) && !StringUtils.isEmpty(province)){
                if(StringUtils.isEmpty(address)){
                    address = province;
                }else{
                    address += ", " + province;
                }
            }
            if(!StringUtils.isEmpty(country)){
                address += ", " + country;
            }
        }
        if (StringUtils.isEmpty(address)) {
            address = this.address;
        }
        return address;
    }
    
    public VLatLng getLatLng() {
        // Packs latitude, longitude and gpsType, in that order, into a VLatLng.
        return new VLatLng(latitude, longitude, gpsType);
    }
    
    /** 格式：省/市/区/街道/门牌号 */
    public String toLocation() {
        // Null parts become empty strings, so the result always holds exactly four slashes. For
        // example, province P and city C with the rest null give "P/C///".
        return "{province}/{city}/{district}/{street}/{street_number}"
                .replace("{province}", province == null ? "" : province)
                .replace("{city}", city == null ? "" : city)
                .replace("{district}", district == null ? "" : district)
                .replace("{street}", street == null ? "" : street)
                .replace("{street_number}", street_number == null ? "" : street_number)
                ;
    }
    
    /** 简单判断位置数据是否有效 */
    public boolean isLocationValid() {
        // All empty parts give length 4, so the parts must total at least two characters. "P/C///"
        // has length 6 and passes; a single one-character part gives length 5 and fails.
        return toLocation().length() > 5;
    }
    
    @Override
    public String toString() {
        // Leaves out country, postal_code, trafficAddress, poiname and locale, so two instances
        // that differ only in those print alike.
        return "VLocationInfo [lat=" + latitude + ", lng=" + longitude
                + ", address=" + address
                + ", province=" + province + ", city=" + city + ", cityCode="
                + cityCode + ", district=" + district + ", business=" + business
                + ", street=" + street
                + ", street_number=" + street_number
                + ", gpsType = " + gpsType
                + "]";
    }
}
