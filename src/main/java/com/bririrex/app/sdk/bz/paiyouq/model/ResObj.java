/*
 * Holds one photo or video resource record that can be passed between Android components as a
 * Parcelable, Java-serialized and copied with clone, while some fields are excluded from Jackson
 * JSON. The copyFromImagePath and copyFromBaseFile factories build a record, and both send
 * coordinates through formatLocation. That method writes the location string as
 * "address@lat////lng" or just "lat////lng", and sets the numeric latitude, longitude and gpsType
 * to match. getLatLng, getAddress and getShortAdress parse that same string back, so the "@" and
 * "////" separators form the format they all share. CREATOR and writeToParcel must handle fields
 * in the same order.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.gpsmgr.model.JpegGpsInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.util.PositionUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.Serializable;

/**
 * 资源对象类
 */
public class ResObj implements Parcelable, Serializable, Cloneable {
    private static final long serialVersionUID = 1568613400197728872L;
    /**品质默认*/
    public static final int QUALITY_DEFUALT = 0;
    /**品质低*/
    public static final int QUALITY_LOW = 1;
    /**品质中*/
    public static final int QUALITY_MID = 2;
    /**品质高*/
    public static final int QUALITY_HD = 3;
    /**品质超高*/
    public static final int QUALITY_UHD = 4;
    /**品质1296p*/
    public static final int QUALITY_1296P = 5;
    /**品质1600p*/
    public static final int QUALITY_1600P = 6;
    /**品质2160p*/
    public static final int QUALITY_2160P = 7;

    /**
     * 分辨率 1080p
     */
    public static final String RESOLUTION_HD ="1080P";
    /**
     * 分辨率 720p
     */
    public static final String RESOLUTION_MID ="720P";
    /**
     * 分辨率 1440p
     */
    public static final String RESOLUTION_UHD ="1440P";


    /**id*/
    public long id = -1;
    /**远程路径*/
    public String remotePath;
    /**H265远程路径*/
    public String remotePathH265;

    /**本地资源路径*/
    @JsonIgnore
    public String resourcePathLocal;

    /**本地路径*/
    public String localPath;
    /**名称*/
    public String name;
    /**资源类型*/
    public int type;
    /**位置信息 格式: xxx省xxx市@27.4567////93.1234*/
    public String location;

    /**描述*/
    public String des;
    /**创建时间*/
    public long createTime;

    /**GPS类型*/
    public int gpsType = 0;

    /**缩略图*/
    public String thumbPath;
    /**视频时长*/
    public long duration;
    /**品质*/
    public int quality = QUALITY_DEFUALT;
    /**是否压缩*/
    public boolean isCompressed = true;

    /**是否h265视频*/
    public boolean isH265Video;
    /** 资源归属路径，可为空 */
    public String resourcePath;

    /** 发生时间（毫秒） */
    public long occurrenceTime;
    /**
     * 模板类型
     * */
    public int templateType;

    /**超级录影信息*/
    public int srInfo;


    /**
     * Reads fields in exactly the order writeToParcel writes them, so a field added to one must go
     * at the same position in the other. The record starts from the default constructor, so fields
     * that are never parcelled come back at their defaults: resourcePathLocal, remotePathH265-free
     * extras like resWidth and resHeight are null, and isH265Video is false.
     */
    public static final Parcelable.Creator<ResObj> CREATOR = new Creator<ResObj>() {
        @Override
        public ResObj createFromParcel(Parcel source) {
            ResObj res2Obj = new ResObj();
            res2Obj.id = source.readLong();
            res2Obj.remotePath = source.readString();
            res2Obj.remotePathH265 = source.readString();
            res2Obj.localPath = source.readString();
            res2Obj.name = source.readString();
            res2Obj.type = source.readInt();
            res2Obj.location = source.readString();
            res2Obj.des = source.readString();
            res2Obj.createTime = source.readLong();
            res2Obj.gpsType = source.readInt();
            res2Obj.thumbPath = source.readString();
            res2Obj.duration = source.readLong();
            // latitude and longitude are declared after CREATOR, but they are still read here,
            // between duration and averageColor, to match the write order.
            res2Obj.latitude = source.readDouble();
            res2Obj.longitude = source.readDouble();
            res2Obj.averageColor = source.readString();
            res2Obj.quality = source.readInt();
            // The boolean travels as an int, and any value other than 1 reads back as false.
            res2Obj.isCompressed = source.readInt() == 1?true:false;
            res2Obj.resourcePath = source.readString();
            res2Obj.occurrenceTime = source.readLong();

            res2Obj.templateType = source.readInt();

            res2Obj.srInfo = source.readInt();
            
            return res2Obj;
        }

        @Override
        public ResObj[] newArray(int size) {
            return new ResObj[size];
        }
    };

    /**平均颜色值*/
    public String averageColor;
    /**纬度*/
    @JsonIgnore
    public double latitude;
    /**经度*/
    @JsonIgnore
    public double longitude;

    /**
     * resWidth and resHeight are excluded from JSON and are not written to the parcel, so both are
     * lost on either path.
     */
    @JsonIgnore
    public String resWidth;
    @JsonIgnore
    public String resHeight;


    @JsonIgnore
    public VLatLng getLatLng(){
        if(StringUtils.isEmpty(location)){
            return null;
        }
        String[] geos = null;
        if(location.contains("@")){
            String gpsStr = location.split("@")[1];
            geos = gpsStr.split("////");
        }else{
            geos = location.split("////");
        }
        // This is built every time but returned only when the split does not give exactly two
        // parts. gpsType is applied in both cases.
        VLatLng rawGeo = new VLatLng(latitude, longitude, gpsType);
        return (geos.length == 2)?new VLatLng(geos[0], geos[1], gpsType):rawGeo;

    }

    /**
     * Only the text before "@" is treated as an address. A null location, or one without "@"
     * (coordinates only), yields "".
     */
    @JsonIgnore
    public String getAddress(){
        if(location == null){
            return "";
        }
        String province = "";
        if(location.contains("@")){
            String posInfo = location.split("@")[0];
            VLocationInfo gi = new VLocationInfo(posInfo);
            province = gi.getShortPosition();
        }
        return province;
    }

    /**
     * Uses the same address extraction as getAddress, but passes minLength and splitStr through to
     * VLocationInfo.getShortAdress.
     */
    @JsonIgnore
    public String getShortAdress(int minLength, String splitStr){
        if(location == null){
            return "";
        }
        String shortAdress = "";
        if(location.contains("@")){
            String posInfo = location.split("@")[0];
            VLocationInfo gi = new VLocationInfo(posInfo);
            shortAdress = gi.getShortAdress(minLength, splitStr);
        }
        return shortAdress;
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror createFromParcel field by field. This includes latitude and longitude going
     * before averageColor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(remotePath);
        dest.writeString(remotePathH265);
        dest.writeString(localPath);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(location);
        dest.writeString(des);
        dest.writeLong(createTime);
        dest.writeInt(gpsType);
        dest.writeString(thumbPath);
        dest.writeLong(duration);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(averageColor);
        dest.writeInt(quality);
        // Written as 1 or 0 because createFromParcel decodes this slot with readInt() == 1.
        dest.writeInt(isCompressed ? 1:0);
        dest.writeString(resourcePath);
        dest.writeLong(occurrenceTime);
        dest.writeInt(templateType);

        dest.writeInt(srInfo);
    }

    /**
     * Makes a field-by-field copy through Object.clone. All fields are primitives or Strings, so
     * the copy shares no mutable state with the original.
     */
    @Override
    public ResObj clone() {
        ResObj resObj = null;
        try {
            resObj=(ResObj)super.clone();
        } catch (Exception e) {
            VLog.e("ResObj.clone()",e);
        }
        // If super.clone threw, which is logged above, the caller gets this same instance rather
        // than a copy.
        if(resObj == null){
            return this;
        }
        return resObj;
    }

    /**
     * @Title: copyFromImagePath
     * @Description: 从本地图片文件复制到资源对象
     * @param @param localFilePath
     * @param @param gpsCrdt 图片的定位信息，没有则传null
     * @param @param createdTime 创建的时间
     * @return ResObj
     */
    public static ResObj copyFromImagePath(String localFilePath,JpegGpsInfo gpsCrdt,long createdTime){
        ResObj resObj = new ResObj();
        resObj.name = FileUtils.getFileName(localFilePath);
        resObj.createTime =  createdTime;
        resObj.localPath = localFilePath;
        // Type 1 marks an image, the same value copyFromBaseFile assigns to a VImage.
        resObj.type = 1;
        resObj.des = "";
        // Without GPS data, zero-digit coordinate strings with gpsType 0 are formatted, so
        // location still receives a coordinate pair and no address.
        if(gpsCrdt == null){
            formatLocation(resObj, null, new VLatLng("0000.00000", "00000.00000", 0));
        }else{
            formatLocation(resObj, null, new VLatLng(gpsCrdt.latitude, gpsCrdt.longitude, gpsCrdt.gpsType));
        }
        return resObj;
    }

    /**
     * @Title: copyFromBaseFile
     * @Description: 从VBaseFile复制到资源对象
     * @param @param f
     * @return ResObj
     */
    public static ResObj copyFromBaseFile(VBaseFile f){
        // Converts an album file into a record. isH265Video is set by probing the local file
        // through SportUtils, and gpsType is 0 whichever branch runs.
        ResObj resObj = new ResObj();
        resObj.name = f.name;
        resObj.localPath = f.localUrl;
        resObj.isH265Video = SportUtils.isH265VideoFileByMedia(resObj.localPath);
        resObj.createTime = f.createTime;
        // A location of exactly "////" carries no address text, so only coordinates are stored.
        // Any other value, including null, is passed on; null also produces a coordinates-only
        // string.
        if("////".equals(f.location)){
            formatLocation(resObj, null, new VLatLng(f.latitude, f.longitude, 0));
        }else{
            VLatLng rawGeo = new VLatLng(f.latitude, f.longitude, 0);
            formatLocation(resObj, f.location, rawGeo);
        }
        // type and des are copied first. VImage and VVideo then override type with 1 or 2, and any
        // other subclass keeps f.type. A video also takes its duration and thumbnail, and an image
        // has duration forced to 0.
        resObj.type = f.type;
        resObj.des = f.des;
        if(f instanceof VImage){
            resObj.type = 1;
            resObj.duration = 0;
        }else if(f instanceof VVideo){
            resObj.type = 2;
            VVideo vd = (VVideo)f;
            resObj.duration = vd.duration;
            resObj.thumbPath = vd.getThumbImg();
        }
        return resObj;
    }

    /**
     * @Title: formatLocation
     * @Description: 格式化资源位置
     * @param @param resObj 资源对象
     * @param @param location 地址信息，可为null
     * @param @param rawGeo 坐标
     * @return void
     */
    public static void formatLocation(ResObj resObj, String location, VLatLng rawGeo) {
        // If either argument is null, the call returns without changing anything.
        if(resObj == null || rawGeo == null){
            return;
        }
        // With null as the second argument, PositionUtil.format returns latitude then longitude as
        // strings. They are joined with "////" so that getLatLng can split them apart again.
        String[] geos = PositionUtil.format(new double[]{rawGeo.latitude, rawGeo.longitude},null);
        String coordinates = geos[0] + "////" + geos[1];
        // A null location stores "lat////lng". Otherwise the address is prefixed with "@", which
        // is the split point that getAddress and getShortAdress rely on.
        if(location == null){
            resObj.location = coordinates;
        }else{
            resObj.location = location + "@" + coordinates;
        }
        // The numeric fields are updated with the same coordinates, so the fallback in getLatLng
        // agrees with the string.
        resObj.latitude = rawGeo.latitude;
        resObj.longitude = rawGeo.longitude;
        resObj.gpsType = rawGeo.gpsType;
    }


    /**
     * Prints only a subset of fields. Two records that print the same can still differ in
     * remotePathH265, resourcePath, occurrenceTime, templateType or srInfo.
     */
    @Override
    public String toString() {
        return "ResObj{" +
                "id=" + id +
                ", remotePath='" + remotePath +
                ", resourcePathLocal='" + resourcePathLocal + '\'' +
                ", averageColor='" + averageColor + '\'' +
                ", localPath='" + localPath + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", quality=" + quality +
                ", isCompressed=" + isCompressed +
                ", location='" + location + '\'' +
                ", createTime=" + createTime +
                ", des='" + des + '\'' +
                ", thumbPath='" + thumbPath + '\'' +
                ", duration=" + duration +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", gpsType=" + gpsType +
                '}';
    }
}
