/*
 * Maps Device objects to and from rows of the vdev table, reaching it only through RePlugin's
 * PluginProviderClient at CONTENT_URI with the plugin context. Writes copy the Device's own fields
 * and its nested params, capacity, moduleState and simCardParamInfo objects into ContentValues.
 * Every read sends its Cursor through unpackData, which rebuilds Device objects, derives
 * devApiType from manufacturer and model, fills in defaults and closes the cursor. Rows are
 * addressed by _id in update, and by the wifi BSSID column in updateByBssid, deleteDeviceByBSSID
 * and every single-purpose updater. Insert and delete also reach outside the table: the phone
 * manager's BSSID list, HicarWifi records and, on request, the device's storage path and album.
 * The table starts from CREATE_SQL, and getNewAddColumns supplies the later columns that
 * unpackData also reads.
 */
package com.bririrex.app.sdk.bz.devmgr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.hicar.HicarWifiMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.ManufacturerEnum;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备操作类
 */
public class DeviceDao extends DbDao<Device> {

    /** 设备Wifi ssid*/
    public static final String DEV_WIFI_SSID_COLUMN = "dev_wifi_ssid";
    /**
     * Holds Device.model; together with mfgr it is what unpackData passes to
     * ManufacturerEnum.getInfo to derive devApiType on every read.
     */
    public static final String DEV_MODEL_COLUMN = "model";
    /**
     * These two columns hold Device.userName and Device.userPwd as plain text and are part of
     * CREATE_SQL, so they exist from the first schema.
     */
    public static final String USER_NAME_COLUMN = "logon_name";
    public static final String USER_PWD_COLUMN = "logon_pwd";
    /**
     * Holds Device.wifiPwd beside the SSID and BSSID columns; also part of CREATE_SQL.
     */
    public static final String DEV_WIFI_PWD_COLUMN = "dev_wifi_pwd";
    /** 最后一次连接时间**/
    public static final String DEV_LAST_ACCESS_DATE_COLUMN = "lastAccessDate";
    /** 设备类型**/
    public static final String DEV_TYPE_COLUMN = "dev_type";
    /**设备测试时间*/
    public static final String DEV_TEST_DATE_COLUMN = "test_Date";

    /**
     * These three columns hold Device.thirdDeviceSsid, thirdDevicePwd and thirdDeviceBssid; update
     * and updateByBssid copy them only after the IOVWifiUtils check, which may first pass the
     * model through swap.
     */
    public static final String USER_THIRD_NAME_COLUMN = "third_logon_name";
    public static final String USER_THIRD_PWD_COLUMN = "third_logon_pwd";
    public static final String USER_THIRD_BSSID_COLUMN = "third_logon_bssid";
    /** 其他数据***********************************************************/
    public static final String DEV_VERSION_COLUMN = "version";
    /**
     * Declared NOT NULL in CREATE_SQL, so every inserted Device needs a devUuid; queryByUUID
     * selects on it.
     */
    public static final String DEV_UUID_COLUMN = "dev_uuid";
    /**
     * Holds Device.p2pUuid; it is written and read with the rest of the row, and no query here
     * selects on it.
     */
    public static final String P2P_UUID_COLUMN = "p2p_uuid";
    /**
     * Holds Device.ipAddrStr as text.
     */
    public static final String DEV_IP_COLUMN = "ip_addr";
    /**
     * The main lookup key: queryDeviceByBSSID, deleteDeviceByBSSID, updateByBssid and all the
     * narrow updaters select on it, and insert registers its value with the phone manager.
     * CREATE_SQL gives it no UNIQUE constraint, so a BSSID-based update or delete can touch
     * several rows.
     */
    public static final String DEV_WIFI_BSSID_COLUMN = "dev_wifi_bssid";
    /**
     * Passed with the model column to ManufacturerEnum.getInfo in unpackData, so changing it
     * changes the devApiType every later read reports.
     */
    public static final String DEV_MFGR_COLUMN = "mfgr";
    /**
     * insert hands this MAC value to phoneMgr.addDeviceBssid in addition to the BSSID.
     */
    public static final String DEV_MAC_COLUMN = "mac_addr";
    /**
     * Holds Device.deviceName.
     */
    public static final String DEV_NAME_COLUMN = "dev_name";
    /**
     * Holds Device.deviceCID; not in CREATE_SQL, it comes from getNewAddColumns.
     */
    public static final String DEV_CID = "dev_cid";
    /**
     * Holds Device.emmc; also added through getNewAddColumns.
     */
    public static final String DEV_EMMC = "emmc";
    /** 需要下载的文件数**/
    public static final String DEV_NEED_DOWN_NUM_COLUMN = "need_down_num";
    /** 是否最后一次连接**/
    public static final String DEV_LAST_LOGIN_COLUMN = "last_login";
    /** 设备封面路径**/
    public static final String DEV_COVER_PATH = "dev_cover_path";
    /** 绑定到哪个手机**/
    public static final String DEV_BINDED_PHONE_IMEI = "dev_binded_phone_imei";
    /** 设备累计使用时间**/
    public static final String DEV_TOTAL_RUN_TIME = "total_run_time";

    /** 设备升级链接**/
    public static final String DEV_UPDATE_URL = "dev_update_url";
    /** 定位信息***********************************************************/
    public static final String DEV_TRACK_TOTAL_TIME = "dev_track_total_time";
    /**
     * Track mileage and average speed, like the total time column above, are BIGINT and are set
     * together by updateTrackInfoByBssid or by a full write.
     */
    public static final String DEV_TRACK_TOTAL_MILEAGE = "dev_track_total_mileage";
    public static final String DEV_TRACK_AVG_SPEED = "dev_track_avg_speed";
    /**
     * Holds the text of Device.lastGpsRmc; updateLastGpsRmsByBssid rewrites it alone.
     */
    public static final String DEV_LAST_LOCATION_GPSRMC = "dev_last_location_gpsrmc";
    /**电子狗模块名称*/
    public static final String DEV_EDOG_MODEL = "dev_edog_model";
    /**电子狗版本*/
    public static final String DEV_EDOG_VERSION = "dev_edog_version";
    /**
     * Boolean stored as 1 or 0; unpackData treats only 1 as true, so any other stored number reads
     * back as false.
     */
    public static final String DEV_IS_SUPPORT_GPS = "dev_is_support_gps";
    /** 父设备mac地址**/
    public static final String DEV_PARENT_MAC = "dev_parent_mac";
    /**
     * Holds params.layAside as an integer; the next column holds params.relationShip the same way.
     */
    public static final String DEV_LAY_ASIDE = "dev_lay_aside";
    public static final String DEV_RELATION_SHIP = "dev_relation_ship";
    /**
     * Holds capacity.wifiMode.
     */
    public static final String DEV_WIFI_CAPACITY = "dev_wifi_capacity";
    /**
     * Holds capacity.isSuportSmallStream as 1 or 0.
     */
    public static final String DEV_SUPORT_STREAM = "dev_suport_stream";
    /** 订单号***/
    public static final String DEV_ORDER_NUM_COLUMN = "order_num";
    /**
     * JSON text produced by moduleState.getJsonStr(); unpackData feeds it back through
     * moduleState.updateState, and updateModuleState rewrites only this column.
     */
    public static final String DEV_MODULE_STATE_COLUMN = "module_state";
    /** 网络类型**/
    public static final String DEV_NETWORK_TYPE = "dev_network_type";
    /** 网络方式**/
    public static final String DEV_NETWORK_MODE = "dev_network_mode";
    /** 直连数据量和非直连数据量**/
    public static final String DEV_NET_DIRECT_DATA_VOLUME = "dev_direct_data_volume";
    /**
     * Holds params.dataUnDirectVolume, paired with params.dataDirectVolume in the column above;
     * both are BIGINT.
     */
    public static final String DEV_NET_UNDIRECT_DATA_VOLUME = "dev_undirect_data_volume";

    /** simCard info**************************************************************/
    public static final String DEV_SIM_LIFE_STATE = "dev_sim_life_state";
    /**
     * Holds simCardParamInfo.simCcid as text.
     */
    public static final String DEV_SIM_CCID = "dev_sim_ccid";
    /**
     * Holds simCardParamInfo.lastModifyDate; the column is declared VARCHAR in getNewAddColumns
     * and unpackData reads it with getLong.
     */
    public static final String DEV_SIM_LASTMODIFY = "dev_sim_lastmodifydate";
    /**
     * Stores simCardParamInfo.assistantflag as a TINYINT.
     */
    public static final String DEV_SIM_STOPREASON = "dev_sim_stop_reason";
    /**
     * Holds simCardParamInfo.simSupport.
     */
    public static final String DEV_SIM_SUPPORT = "dev_sim_support";
    /**总流量*/
    public static final String DEV_SIM_TOTAL_TRAFFIC = "dev_sim_total_traffic";
    /**使用流量*/
    public static final String DEV_SIM_USED_TRAFFIC = "dev_sim_used_traffic";
    /**月使用流量*/
    public static final String DEV_SIM_FLOW_USED_THIS_MONTH= "dev_sim_flow_used_this_month";
    /**当前可用流量*/
    public static final String DEV_SIM_REMAIN_TRAFFIC = "dev_sim_remain_traffic";
    /**计划状态*/
    public static final String DEV_SIM_PLAN_STATUS = "dev_sim_plan_status";
    /**流量警报阈值*/
    public static final String DEV_SIM_THRESHOLD_TRAFFIC = "dev_sim_threshold_traffic";
    /**
     * Holds simCardParamInfo.simCardType.
     */
    public static final String DEV_SIM_CARD_TYPE = "dev_sim_card_type";
    /**
     * Holds simCardParamInfo.expiryDate as BIGINT.
     */
    public static final String DEV_SIM_CARD_EXPIRYDATE = "dev_sim_card_expiry_date";
    /** 4G模块状态**/
    public static final String DEV_SIM_MOUDLE_4G_STATUS = "dev_sim_4g_moudle_status";
    /** sim卡的IMEI**/
    public static final String DEV_SIM_IMEI = "dev_sim_imei";

    /** 设备序列号**/
    public static final String DEV_SN = "dev_sn";

    /** 设备接口类型**/
    public static final String DEV_API_TYPE_COLUMN = "dev_api_type";

    /**
     * Holds Device.equipTime as BIGINT.
     */
    public static final String DEV_EQUIP_TIME = "dev_equip_time";
    /** 是否自动上传**/
    public static final String DEV_AUTO_REPORT_STATUS = "dev_auto_report_status";
    /** 是否已上传到服务器**/
    public static final String DEV_IS_UPLOAD_TO_SERVER = "dev_upload_to_server";
    /** 设备是否授权给用户**/
    public static final String DEV_IS_AUTHORITY_BY_USER = "dev_is_authority_by_user";
    /** 最后一次远程连接时间**/
    public static final String DEV_LAST_REMOTE_LINK_TIME= "dev_last_remote_link_time";
    /** 设备工作状态**/
    public static final String DEV_WORKING_STATUS = "dev_working_status";
    /** gps刷新时间**/
    public static final String DEV_GPS_REFRESH_TIME = "dev_gps_refresh_time";
    /** gsensor刷新时间**/
    public static final String DEV_GSENSOR_REFRESH_TIME = "dev_gsensor_refresh_time";


    /** 设备最后使用时间**/
    public static final String DEV_LAST_USE_TIME= "dev_last_use_time";

    /**
     * Holds Device.associationType as a TINYINT.
     */
    public static final String DEV_ASSOCIATION_TYPE = "dev_association_type";
    /**
     * This and the next column map to supportCloudAlbum and supportOneKeyReport; getNewAddColumns
     * gives both the value 2 as their third argument.
     */
    public static final String DEV_SUPPORT_CLOUD_ALBUM = "dev_support_cloud_album";
    public static final String DEV_SUPPORT_ONEKEY_REPORT = "dev_support_onekey_report";

    /****
     * 内容路径定义
     */
    public static final String PATH_DEV    = "device";
    /**
     * Path pattern with one extra segment after "device", the single-row form; every call in this
     * class uses CONTENT_URI itself.
     */
    public static final String PATH_DEV_ITEM    = "device/*";
    /**
     * Appends "device" to the contract's base URI; every insert, query, update and delete in this
     * class goes to this URI through PluginProviderClient.
     */
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI
            .buildUpon().appendPath(PATH_DEV).build();

    /**
     * MIME type strings in Android's vnd.android.cursor.dir form for many device rows and
     * vnd.android.cursor.item form for one row.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vy.app.device";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.vy.app.device";


    /**
     * Base schema of the vdev table: _id is AUTOINCREMENT, so a newer row always has a higher id,
     * which the "_id desc" orderings below rely on. Only these columns exist here; the others come
     * from getNewAddColumns.
     */
    public static final String CREATE_SQL = "CREATE TABLE vdev ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "logon_name VARCHAR,"
            + "logon_pwd VARCHAR,"
            + "version VARCHAR,"
            + "dev_uuid VARCHAR NOT NULL,"
            + "p2p_uuid VARCHAR,"
            + "dev_name VARCHAR,"
            + "ip_addr VARCHAR,"
            + "dev_type TINYINT,"
            + "dev_wifi_bssid VARCHAR,"
            + "dev_wifi_ssid VARCHAR,"
            + "dev_wifi_pwd VARCHAR,"
            + "lastAccessDate BIGINT,"
            + "mfgr VARCHAR,"
            + "model VARCHAR,"
            + "dev_update_url VARCHAR,"
            + "mac_addr VARCHAR)";

    /** 升级时需要新增的字段**/
    public static List<VColumn> getNewAddColumns(){
        // Builds a new list on each call, in insertion order, with one VColumn per column absent
        // from CREATE_SQL, each carrying name, SQL type and a third value that is null for all but
        // four entries.
        List<VColumn> datas = new ArrayList<VColumn>();
        datas.add(new VColumn(DEV_NEED_DOWN_NUM_COLUMN, "TINYINT", null));
        datas.add(new VColumn(DEV_LAST_LOGIN_COLUMN, "TINYINT", null));
        datas.add(new VColumn(DEV_COVER_PATH, "VARCHAR", null));
        datas.add(new VColumn(DEV_BINDED_PHONE_IMEI, "VARCHAR", null));
        datas.add(new VColumn(DEV_TOTAL_RUN_TIME, "TINYINT", null));
        datas.add(new VColumn(DEV_UPDATE_URL, "VARCHAR", null));
        datas.add(new VColumn(DEV_TRACK_TOTAL_TIME, "BIGINT", null));
        datas.add(new VColumn(DEV_TRACK_TOTAL_MILEAGE, "BIGINT", null));
        datas.add(new VColumn(DEV_TRACK_AVG_SPEED, "BIGINT", null));
        datas.add(new VColumn(DEV_LAST_LOCATION_GPSRMC, "VARCHAR", null));
        datas.add(new VColumn(DEV_EDOG_MODEL, "VARCHAR", null));
        datas.add(new VColumn(DEV_EDOG_VERSION, "VARCHAR", null));
        datas.add(new VColumn(DEV_IS_SUPPORT_GPS, "TINYINT", null));
        datas.add(new VColumn(DEV_PARENT_MAC, "VARCHAR", null));
        datas.add(new VColumn(DEV_LAY_ASIDE, "TINYINT", null));
        datas.add(new VColumn(DEV_RELATION_SHIP, "TINYINT", null));
        datas.add(new VColumn(DEV_WIFI_CAPACITY, "TINYINT", null));
        datas.add(new VColumn(DEV_SUPORT_STREAM, "TINYINT", null));
        datas.add(new VColumn(DEV_ORDER_NUM_COLUMN, "VARCHAR", null));
        datas.add(new VColumn(DEV_MODULE_STATE_COLUMN, "VARCHAR", null));
        datas.add(new VColumn(DEV_TEST_DATE_COLUMN, "BIGINT", null));
        datas.add(new VColumn(DEV_NETWORK_TYPE, "TINYINT", null));
        datas.add(new VColumn(DEV_NETWORK_MODE, "TINYINT", null));
        datas.add(new VColumn(DEV_CID, "VARCHAR", null));
        datas.add(new VColumn(DEV_NET_DIRECT_DATA_VOLUME, "BIGINT", null));
        datas.add(new VColumn(DEV_NET_UNDIRECT_DATA_VOLUME, "BIGINT", null));
        datas.add(new VColumn(DEV_SIM_LIFE_STATE, "VARCHAR", null));
        datas.add(new VColumn(DEV_SIM_CCID, "VARCHAR", null));
        datas.add(new VColumn(DEV_SIM_LASTMODIFY, "VARCHAR", null));
        datas.add(new VColumn(DEV_SIM_STOPREASON, "TINYINT", null));
        datas.add(new VColumn(DEV_SIM_SUPPORT, "TINYINT", null));
        datas.add(new VColumn(DEV_SIM_TOTAL_TRAFFIC, "DOUBLE", null));
        datas.add(new VColumn(DEV_SIM_USED_TRAFFIC, "DOUBLE", null));
        datas.add(new VColumn(DEV_SIM_FLOW_USED_THIS_MONTH, "DOUBLE", null));
        datas.add(new VColumn(DEV_SIM_REMAIN_TRAFFIC, "DOUBLE", null));
        datas.add(new VColumn(DEV_SIM_PLAN_STATUS, "BIGINT", null));
        datas.add(new VColumn(DEV_SIM_THRESHOLD_TRAFFIC, "DOUBLE", null));
        datas.add(new VColumn(DEV_EQUIP_TIME, "BIGINT", null));
        datas.add(new VColumn(DEV_AUTO_REPORT_STATUS, "TINYINT", null));
        datas.add(new VColumn(DEV_IS_UPLOAD_TO_SERVER, "TINYINT", null));
        datas.add(new VColumn(DEV_IS_AUTHORITY_BY_USER, "TINYINT", null));
        datas.add(new VColumn(DEV_LAST_REMOTE_LINK_TIME, "BIGINT", null));
        datas.add(new VColumn(DEV_WORKING_STATUS, "TINYINT", null));
        datas.add(new VColumn(DEV_LAST_USE_TIME, "BIGINT", null));
        datas.add(new VColumn(DEV_ASSOCIATION_TYPE, "TINYINT", null));
        // The two refresh-time columns are the only ones given 1 here; unpackData separately turns
        // a stored 0 into 1 for both.
        datas.add(new VColumn(DEV_GPS_REFRESH_TIME, "TINYINT", 1));
        datas.add(new VColumn(DEV_GSENSOR_REFRESH_TIME, "TINYINT", 1));
        datas.add(new VColumn(DEV_SN, "VARCHAR", null));
        datas.add(new VColumn(USER_THIRD_NAME_COLUMN, "VARCHAR", null));
        datas.add(new VColumn(USER_THIRD_PWD_COLUMN, "VARCHAR", null));
        datas.add(new VColumn(USER_THIRD_BSSID_COLUMN, "VARCHAR", null));
        datas.add(new VColumn(DEV_EMMC, "VARCHAR", null));
        datas.add(new VColumn(DEV_SIM_CARD_TYPE, "TINYINT", null));
        datas.add(new VColumn(DEV_SIM_CARD_EXPIRYDATE, "BIGINT", null));
        datas.add(new VColumn(DEV_SIM_MOUDLE_4G_STATUS, "TINYINT", null));
        datas.add(new VColumn(DEV_SIM_IMEI, "VARCHAR", null));
        datas.add(new VColumn(DEV_API_TYPE_COLUMN, "TINYINT", null));
        // Cloud album and one-key report are the only columns given 2.
        datas.add(new VColumn(DEV_SUPPORT_CLOUD_ALBUM, "TINYINT", 2));
        datas.add(new VColumn(DEV_SUPPORT_ONEKEY_REPORT, "TINYINT", 2));

        return datas;
    }

    /**
     * Passes the context to DbDao, whose mContext the methods below use.
     */
    public DeviceDao(Context context) {
        super(context);
    }

    /** 插入 ******************************************************/
    @Override
    public void insert(Device model) {
        // Uses createAlbum false, so a plain insert never creates the storage path or album and
        // stops after the HicarWifi step.
        insert(model, false);
    }

    /*
     * createAlbum，是否创建相册
     */
    public void insert(Device model, boolean createAlbum) {
        // Copies every column except _id, which the table assigns, and dev_api_type, which this
        // method leaves unset; unpackData derives devApiType on read anyway.
        ContentValues values = new ContentValues();
        values.put(USER_NAME_COLUMN, model.userName);
        values.put(USER_PWD_COLUMN, model.userPwd);
        values.put(USER_THIRD_NAME_COLUMN, model.thirdDeviceSsid);
        values.put(USER_THIRD_PWD_COLUMN, model.thirdDevicePwd);
        values.put(USER_THIRD_BSSID_COLUMN, model.thirdDeviceBssid);
        values.put(DEV_VERSION_COLUMN, model.version);
        values.put(DEV_UUID_COLUMN, model.devUuid);
        values.put(P2P_UUID_COLUMN, model.p2pUuid);
        values.put(DEV_NAME_COLUMN, model.deviceName);
        values.put(DEV_IP_COLUMN, model.ipAddrStr);
        values.put(DEV_TYPE_COLUMN, model.devType);
        values.put(DEV_WIFI_BSSID_COLUMN, model.bssid);
        values.put(DEV_WIFI_SSID_COLUMN, model.ssid);
        values.put(DEV_WIFI_PWD_COLUMN, model.wifiPwd);
        values.put(DEV_LAST_ACCESS_DATE_COLUMN, model.lastAccessDate);
        values.put(DEV_MFGR_COLUMN, model.mfgr);
        values.put(DEV_MODEL_COLUMN, model.model);
        values.put(DEV_MAC_COLUMN, model.macAddr);
        values.put(DEV_EMMC, model.emmc);
        values.put(DEV_NEED_DOWN_NUM_COLUMN, model.remoteFileNum);
        values.put(DEV_COVER_PATH, model.coverImgPath);
        values.put(DEV_BINDED_PHONE_IMEI, model.bindedPhoneFlag);
        // Booleans are written as 1 or 0 throughout the class; unpackData maps only 1 back to
        // true.
        values.put(DEV_LAST_LOGIN_COLUMN, model.isLastLogin ? 1 : 0);
        values.put(DEV_TOTAL_RUN_TIME, model.runTime);
        values.put(DEV_UPDATE_URL, model.updateSourceUrl);
        values.put(DEV_TRACK_TOTAL_TIME, model.totalTime);
        values.put(DEV_TRACK_TOTAL_MILEAGE, model.totalMileage);
        values.put(DEV_TRACK_AVG_SPEED, model.avgSpeed);
        values.put(DEV_LAST_LOCATION_GPSRMC, model.lastGpsRmc);
        values.put(DEV_EDOG_MODEL, model.eDogModel);
        values.put(DEV_EDOG_VERSION, model.eDogVersion);
        values.put(DEV_IS_SUPPORT_GPS, model.isSupportGps ? 1 : 0);
        // Read through Device.getParentDevMac(); on read, unpackData only calls setParentDevMac
        // for devices whose derived API type differs from NPD_WIFI_NOR's.
        values.put(DEV_PARENT_MAC, model.getParentDevMac());
        // params, capacity, moduleState and simCardParamInfo are dereferenced without null checks,
        // so the Device must already have all four set.
        values.put(DEV_LAY_ASIDE, model.params.layAside);
        values.put(DEV_RELATION_SHIP, model.params.relationShip);
        values.put(DEV_WIFI_CAPACITY, model.capacity.wifiMode);
        values.put(DEV_SUPORT_STREAM, model.capacity.isSuportSmallStream ? 1 : 0);
        values.put(DEV_ORDER_NUM_COLUMN, model.orderNum);
        values.put(DEV_MODULE_STATE_COLUMN, model.moduleState.getJsonStr());
        values.put(DEV_TEST_DATE_COLUMN, model.testDate);
        values.put(DEV_NETWORK_TYPE, model.capacity.networkType);
        values.put(DEV_NETWORK_MODE, model.capacity.networkMode);
        values.put(DEV_NET_DIRECT_DATA_VOLUME, model.params.dataDirectVolume);
        values.put(DEV_NET_UNDIRECT_DATA_VOLUME, model.params.dataUnDirectVolume);
        values.put(DEV_CID, model.deviceCID);

        //4g相关
        values.put(DEV_SIM_LIFE_STATE, model.simCardParamInfo.lifeState);
        values.put(DEV_SIM_CCID, model.simCardParamInfo.simCcid);
        values.put(DEV_SIM_LASTMODIFY, model.simCardParamInfo.lastModifyDate);
        values.put(DEV_SIM_STOPREASON, model.simCardParamInfo.assistantflag);
        values.put(DEV_SIM_SUPPORT, model.simCardParamInfo.simSupport);
        values.put(DEV_SIM_IMEI, model.simCardParamInfo.imei);
        values.put(DEV_SIM_TOTAL_TRAFFIC, model.simCardParamInfo.dataTotalTraffic);
        values.put(DEV_SIM_USED_TRAFFIC, model.simCardParamInfo.dataUsedTraffic);
        values.put(DEV_SIM_FLOW_USED_THIS_MONTH, model.simCardParamInfo.dataUsedThisMonth);
        values.put(DEV_SIM_REMAIN_TRAFFIC, model.simCardParamInfo.dataRemainTraffic);
        values.put(DEV_SIM_PLAN_STATUS, model.simCardParamInfo.planStatus);
        values.put(DEV_SIM_THRESHOLD_TRAFFIC, model.simCardParamInfo.dateAlarmThreashold);

        values.put(DEV_SIM_CARD_TYPE, model.simCardParamInfo.simCardType);
        values.put(DEV_SIM_CARD_EXPIRYDATE, model.simCardParamInfo.expiryDate);
        values.put(DEV_SIM_MOUDLE_4G_STATUS, model.simCardParamInfo.plugstatus);

        values.put(DEV_EQUIP_TIME, model.equipTime);
        values.put(DEV_AUTO_REPORT_STATUS, model.autoReportStatus);
        values.put(DEV_IS_UPLOAD_TO_SERVER, model.isUploadToServer ? 1 : 0);
        values.put(DEV_IS_AUTHORITY_BY_USER, model.isAuthorityByUser ? 1 : 0);
        values.put(DEV_LAST_REMOTE_LINK_TIME, model.lastRemoteLinkTime);
        values.put(DEV_WORKING_STATUS, model.workingStatus);
        values.put(DEV_GPS_REFRESH_TIME, model.gpsRefreshTime);
        values.put(DEV_GSENSOR_REFRESH_TIME, model.gsensorRefreshTime);
        values.put(DEV_SN, model.sn);
        values.put(DEV_ASSOCIATION_TYPE, model.associationType);
        values.put(DEV_SUPPORT_CLOUD_ALBUM, model.supportCloudAlbum);
        values.put(DEV_SUPPORT_ONEKEY_REPORT, model.supportOneKeyReport);

        mContext.getContentResolver();
        // Writes the values at CONTENT_URI through the plugin context; the id of the new row is
        // fetched separately on the next line.
        PluginProviderClient.insert(RePlugin.getPluginContext(),CONTENT_URI, values);
        // queryLastInsertRowid from DbDao supplies the new row's id, narrowed to int and stored on
        // the model; update selects by _id, so a later update(model) can only find this row once
        // the id is set here.
        model.id = (int) queryLastInsertRowid(CONTENT_URI);
        // Both the BSSID and the MAC address go into the phone manager's list as two separate
        // calls.
        AppLib.getInstance().phoneMgr.addDeviceBssid(model.bssid);
        AppLib.getInstance().phoneMgr.addDeviceBssid(model.macAddr);
        //数据端口不是6202时，同时写入Hicar wifi信息
        if(model.avDataPort != 6202) {
            HicarWifiMgr.getInstance().insertWifiInfo(model);
        }

        // Without createAlbum the method ends here, after the row, phone-manager and HicarWifi
        // steps.
        if (!createAlbum) {
            return;
        }

        // The device's storage path is created before the album is looked up or written.
        StorageMgr.createTrunkPathByDevice(model);

        //统一查询
        List<VAlbum> ownself = AppLib.getInstance().localResMgr.albumDao.queryByDevName(model.bssid);
        // No album yet: a new one is named by VerConstant.getShowWifiName from the SSID and
        // device, and stamped with the current time.
        if (ownself.isEmpty()) {
            VAlbum album = new VAlbum();
            album.name = VerConstant.getShowWifiName(model.ssid,model);
            album.devName = model.bssid;
            album.createTime = System.currentTimeMillis();
            AppLib.getInstance().localResMgr.albumDao.insert(album);
        } else {
            // Only the first matching album is renamed and re-stamped; any further albums with the
            // same devName stay unchanged.
            VAlbum album = ownself.get(0);
            album.name = VerConstant.getShowWifiName(model.ssid,model);
            album.createTime = System.currentTimeMillis();
            AppLib.getInstance().localResMgr.albumDao.update(album);
        }


    }

    /** 查询所有*********************************************/
    @Override
    public List<Device> queryAll() {
        mContext.getContentResolver();
        // No selection, arguments or sort order, so every row comes back in the provider's default
        // order; a null cursor becomes an empty list in unpackData.
        Cursor c = PluginProviderClient.query(RePlugin.getPluginContext(),CONTENT_URI, null, null, null, null);
        return unpackData(c);
    }

    /** 根据wifi的bssid查询设备，返回最新的一条
    * **/
    public Device queryDeviceByBSSID(String bssid) {
        mContext.getContentResolver();
        // With "_id desc" the highest id comes first; for example rows 3 and 7 sharing a BSSID
        // return row 7, the later insert. No match returns null.
        String selection = DeviceDao.DEV_WIFI_BSSID_COLUMN + "=?";
        String[] selectionArgs = new String[] { bssid };
        Cursor c = PluginProviderClient.query(RePlugin.getPluginContext(),CONTENT_URI, null, selection, selectionArgs,
                "_id desc");
        List<Device> datas = unpackData(c);
        if (datas.isEmpty() == true) {
            return null;
        } else {
            return datas.get(0);
        }
    }
    public List<Device> queryByImei(String Imei) {
        mContext.getContentResolver();
        // Returns every row whose bound-phone column equals Imei, newest _id first, or an empty
        // list.
        String selection = DeviceDao.DEV_BINDED_PHONE_IMEI + "=?";
        String[] selectionArgs = new String[] { Imei };
        Cursor c = PluginProviderClient.query(RePlugin.getPluginContext(),CONTENT_URI, null, selection, selectionArgs,
                "_id desc");
        return unpackData(c);
    }
    public List<Device> queryByUUID(String uuid) {
        mContext.getContentResolver();
        // Returns every row with this dev_uuid, newest _id first, or an empty list; the column is
        // NOT NULL, so every row has a value to compare.
        String selection = DeviceDao.DEV_UUID_COLUMN + "=?";
        String[] selectionArgs = new String[] { uuid };
        Cursor c = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null, selection, selectionArgs,
                "_id desc");
        return unpackData(c);
    }
    public int deleteDeviceByBSSID(String ssid) {

        // The HicarWifi record is removed first, with the same string, whether or not any row
        // matches; the parameter named ssid is compared against the BSSID column below.
        HicarWifiMgr.getInstance().deleteDataWifiInfo(ssid);

        mContext.getContentResolver();
        String selection = DeviceDao.DEV_WIFI_BSSID_COLUMN + "=?";
        String[] selectionArgs = new String[] { ssid };
        // Returns the number of rows deleted, which can exceed one because the BSSID column is not
        // unique.
        return PluginProviderClient.delete(RePlugin.getPluginContext(), CONTENT_URI, selection, selectionArgs);
    }
    /** 更新 ******************************************************/
    @Override
    public int update(Device model) {
        // isSwap records whether the model was passed through IOVWifiUtils.swap, so the second
        // swap call further down runs only in that case.
        boolean isSwap = false;
        if (IOVWifiUtils.isThirdSsidStartsWithIOV(model)) {
            IOVWifiUtils.swap(model);
            isSwap = true;
        }

        // Unlike insert, this write includes dev_api_type.
        ContentValues values = new ContentValues();
        values.put(USER_NAME_COLUMN, model.userName);
        values.put(USER_PWD_COLUMN, model.userPwd);
        values.put(USER_THIRD_NAME_COLUMN, model.thirdDeviceSsid);
        values.put(USER_THIRD_PWD_COLUMN, model.thirdDevicePwd);
        values.put(USER_THIRD_BSSID_COLUMN, model.thirdDeviceBssid);
        values.put(DEV_VERSION_COLUMN, model.version);
        values.put(DEV_UUID_COLUMN, model.devUuid);
        values.put(P2P_UUID_COLUMN, model.p2pUuid);
        values.put(DEV_NAME_COLUMN, model.deviceName);
        values.put(DEV_IP_COLUMN, model.ipAddrStr);
        values.put(DEV_TYPE_COLUMN, model.devType);
        values.put(DEV_API_TYPE_COLUMN, model.devApiType);
        values.put(DEV_WIFI_BSSID_COLUMN, model.bssid);
        values.put(DEV_WIFI_SSID_COLUMN, model.ssid);
        values.put(DEV_WIFI_PWD_COLUMN, model.wifiPwd);
        values.put(DEV_LAST_ACCESS_DATE_COLUMN, model.lastAccessDate);
        values.put(DEV_MFGR_COLUMN, model.mfgr);
        values.put(DEV_MODEL_COLUMN, model.model);
        values.put(DEV_MAC_COLUMN, model.macAddr);
        values.put(DEV_EMMC, model.emmc);
        values.put(DEV_NEED_DOWN_NUM_COLUMN, model.remoteFileNum);
        values.put(DEV_COVER_PATH, model.coverImgPath);
        values.put(DEV_BINDED_PHONE_IMEI, model.bindedPhoneFlag);
        values.put(DEV_LAST_LOGIN_COLUMN, model.isLastLogin ? 1 : 0);
        values.put(DEV_TOTAL_RUN_TIME, model.runTime);
        values.put(DEV_UPDATE_URL, model.updateSourceUrl);
        values.put(DEV_TRACK_TOTAL_TIME, model.totalTime);
        values.put(DEV_TRACK_TOTAL_MILEAGE, model.totalMileage);
        values.put(DEV_TRACK_AVG_SPEED, model.avgSpeed);
        values.put(DEV_LAST_LOCATION_GPSRMC, model.lastGpsRmc);
        values.put(DEV_EDOG_MODEL, model.eDogModel);
        values.put(DEV_EDOG_VERSION, model.eDogVersion);
        values.put(DEV_IS_SUPPORT_GPS, model.isSupportGps ? 1 : 0);
        values.put(DEV_PARENT_MAC, model.getParentDevMac());
        values.put(DEV_LAY_ASIDE, model.params.layAside);
        values.put(DEV_RELATION_SHIP, model.params.relationShip);
        values.put(DEV_WIFI_CAPACITY, model.capacity.wifiMode);
        values.put(DEV_SUPORT_STREAM, model.capacity.isSuportSmallStream ? 1 : 0);
        values.put(DEV_ORDER_NUM_COLUMN, model.orderNum);
        values.put(DEV_MODULE_STATE_COLUMN, model.moduleState.getJsonStr());
        values.put(DEV_TEST_DATE_COLUMN, model.testDate);
        values.put(DEV_NETWORK_TYPE, model.capacity.networkType);
        values.put(DEV_NETWORK_MODE, model.capacity.networkMode);
        values.put(DEV_CID, model.deviceCID);
        values.put(DEV_NET_DIRECT_DATA_VOLUME, model.params.dataDirectVolume);
        values.put(DEV_NET_UNDIRECT_DATA_VOLUME, model.params.dataUnDirectVolume);

        //4g相关
        values.put(DEV_SIM_LIFE_STATE, model.simCardParamInfo.lifeState);
        values.put(DEV_SIM_CCID, model.simCardParamInfo.simCcid);
        values.put(DEV_SIM_LASTMODIFY, model.simCardParamInfo.lastModifyDate);
        values.put(DEV_SIM_STOPREASON, model.simCardParamInfo.assistantflag);
        values.put(DEV_SIM_SUPPORT, model.simCardParamInfo.simSupport);
        values.put(DEV_SIM_IMEI, model.simCardParamInfo.imei);

        values.put(DEV_SIM_TOTAL_TRAFFIC, model.simCardParamInfo.dataTotalTraffic);
        values.put(DEV_SIM_USED_TRAFFIC, model.simCardParamInfo.dataUsedTraffic);
        values.put(DEV_SIM_FLOW_USED_THIS_MONTH, model.simCardParamInfo.dataUsedThisMonth);
        values.put(DEV_SIM_REMAIN_TRAFFIC, model.simCardParamInfo.dataRemainTraffic);
        values.put(DEV_SIM_PLAN_STATUS, model.simCardParamInfo.planStatus);
        values.put(DEV_SIM_THRESHOLD_TRAFFIC, model.simCardParamInfo.dateAlarmThreashold);

        //Sim卡插入状态，类型，过期时间
        values.put(DEV_SIM_CARD_TYPE, model.simCardParamInfo.simCardType);
        values.put(DEV_SIM_CARD_EXPIRYDATE, model.simCardParamInfo.expiryDate);
        values.put(DEV_SIM_MOUDLE_4G_STATUS, model.simCardParamInfo.plugstatus);

        values.put(DEV_EQUIP_TIME, model.equipTime);
        values.put(DEV_AUTO_REPORT_STATUS, model.autoReportStatus);
        values.put(DEV_IS_UPLOAD_TO_SERVER, model.isUploadToServer ? 1 : 0);
        values.put(DEV_IS_AUTHORITY_BY_USER, model.isAuthorityByUser ? 1 : 0);
        values.put(DEV_LAST_REMOTE_LINK_TIME, model.lastRemoteLinkTime);
        values.put(DEV_WORKING_STATUS, model.workingStatus);
        values.put(DEV_GPS_REFRESH_TIME, model.gpsRefreshTime);
        values.put(DEV_GSENSOR_REFRESH_TIME, model.gsensorRefreshTime);
        values.put(DEV_SN, model.sn);
        values.put(DEV_ASSOCIATION_TYPE, model.associationType);
        values.put(DEV_SUPPORT_CLOUD_ALBUM, model.supportCloudAlbum);
        values.put(DEV_SUPPORT_ONEKEY_REPORT, model.supportOneKeyReport);

        // ContentValues already holds the copied values, so passing the model through swap again
        // here does not change what is written.
        if(isSwap)
            IOVWifiUtils.swap(model);

        mContext.getContentResolver();
        // Selects on the primary key, so at most one row changes: the one whose id the model got
        // from insert or unpackData. Returns the provider's count, 0 if no row has that id.
        String selection = "_id=?";
        String[] selectionArgs = new String[] { "" + model.id };
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, selection, selectionArgs);
    }


    /** 通过设备bssid更新设备绑定的手机imei**/
    public int updateBindedPhoneByBssid(String bindPhoneFlag, String devbssid) {
        // Writes only the bound-phone column, on every row whose BSSID equals devbssid; the other
        // columns keep their values.
        ContentValues values = new ContentValues();
        values.put(DEV_BINDED_PHONE_IMEI, bindPhoneFlag);
        mContext.getContentResolver();
        String selection = DEV_WIFI_BSSID_COLUMN + "=?";
        String[] selectionArgs = new String[] { devbssid };
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, selection, selectionArgs);
    }
    public int updateUploadToServerFlag(Device device) {
        // Writes only the upload flag as 1 or 0, choosing rows by device.bssid rather than by the
        // row id.
        ContentValues values = new ContentValues();
        values.put(DeviceDao.DEV_IS_UPLOAD_TO_SERVER, device.isUploadToServer ? 1 : 0);
        mContext.getContentResolver();
        String selection = DeviceDao.DEV_WIFI_BSSID_COLUMN + "=?";
        String[] selectionArgs = new String[] { device.bssid };
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, selection, selectionArgs);
    }
    /** 根据wifi的bssid更新
     * ******************************************************/
    public int updateByBssid(Device model) {
        // Same field copy and swap handling as update, but rows are chosen by BSSID, so every row
        // sharing it is overwritten with this model's values.
        boolean isSwap = false;
        if (IOVWifiUtils.isThirdSsidStartsWithIOV(model)) {
            IOVWifiUtils.swap(model);
            isSwap = true;
        }

        ContentValues values = new ContentValues();
        values.put(USER_NAME_COLUMN, model.userName);
        values.put(USER_PWD_COLUMN, model.userPwd);
        values.put(USER_THIRD_NAME_COLUMN, model.thirdDeviceSsid);
        values.put(USER_THIRD_PWD_COLUMN, model.thirdDevicePwd);
        values.put(USER_THIRD_BSSID_COLUMN, model.thirdDeviceBssid);
        values.put(DEV_VERSION_COLUMN, model.version);
        values.put(DEV_UUID_COLUMN, model.devUuid);
        values.put(P2P_UUID_COLUMN, model.p2pUuid);
        values.put(DEV_NAME_COLUMN, model.deviceName);
        values.put(DEV_IP_COLUMN, model.ipAddrStr);
        values.put(DEV_TYPE_COLUMN, model.devType);
        values.put(DEV_API_TYPE_COLUMN, model.devApiType);
        values.put(DEV_WIFI_BSSID_COLUMN, model.bssid);
        values.put(DEV_WIFI_SSID_COLUMN, model.ssid);
        values.put(DEV_WIFI_PWD_COLUMN, model.wifiPwd);
        values.put(DEV_LAST_ACCESS_DATE_COLUMN, model.lastAccessDate);
        values.put(DEV_MFGR_COLUMN, model.mfgr);
        values.put(DEV_MODEL_COLUMN, model.model);
        values.put(DEV_MAC_COLUMN, model.macAddr);
        values.put(DEV_EMMC, model.emmc);
        values.put(DEV_NEED_DOWN_NUM_COLUMN, model.remoteFileNum);
        values.put(DEV_COVER_PATH, model.coverImgPath);
        values.put(DEV_BINDED_PHONE_IMEI, model.bindedPhoneFlag);
        values.put(DEV_LAST_LOGIN_COLUMN, model.isLastLogin ? 1 : 0);
        values.put(DEV_TOTAL_RUN_TIME, model.runTime);
        values.put(DEV_UPDATE_URL, model.updateSourceUrl);
        values.put(DEV_TRACK_TOTAL_TIME, model.totalTime);
        values.put(DEV_TRACK_TOTAL_MILEAGE, model.totalMileage);
        values.put(DEV_TRACK_AVG_SPEED, model.avgSpeed);
        values.put(DEV_LAST_LOCATION_GPSRMC, model.lastGpsRmc);
        values.put(DEV_EDOG_MODEL, model.eDogModel);
        values.put(DEV_EDOG_VERSION, model.eDogVersion);
        values.put(DEV_IS_SUPPORT_GPS, model.isSupportGps ? 1 : 0);
        values.put(DEV_PARENT_MAC, model.getParentDevMac());
        values.put(DEV_LAY_ASIDE, model.params.layAside);
        values.put(DEV_RELATION_SHIP, model.params.relationShip);
        values.put(DEV_WIFI_CAPACITY, model.capacity.wifiMode);
        values.put(DEV_SUPORT_STREAM, model.capacity.isSuportSmallStream ? 1 : 0);
        values.put(DEV_ORDER_NUM_COLUMN, model.orderNum);
        values.put(DEV_MODULE_STATE_COLUMN, model.moduleState.getJsonStr());
        values.put(DEV_TEST_DATE_COLUMN, model.testDate);
        values.put(DEV_NETWORK_TYPE, model.capacity.networkType);
        values.put(DEV_NETWORK_MODE, model.capacity.networkMode);
        values.put(DEV_CID, model.deviceCID);
        values.put(DEV_NET_DIRECT_DATA_VOLUME, model.params.dataDirectVolume);
        values.put(DEV_NET_UNDIRECT_DATA_VOLUME, model.params.dataUnDirectVolume);

        //4g相关
        values.put(DEV_SIM_LIFE_STATE, model.simCardParamInfo.lifeState);
        values.put(DEV_SIM_CCID, model.simCardParamInfo.simCcid);
        values.put(DEV_SIM_LASTMODIFY, model.simCardParamInfo.lastModifyDate);
        values.put(DEV_SIM_STOPREASON, model.simCardParamInfo.assistantflag);
        values.put(DEV_SIM_SUPPORT, model.simCardParamInfo.simSupport);
        values.put(DEV_SIM_IMEI, model.simCardParamInfo.imei);

        values.put(DEV_SIM_TOTAL_TRAFFIC, model.simCardParamInfo.dataTotalTraffic);
        values.put(DEV_SIM_USED_TRAFFIC, model.simCardParamInfo.dataUsedTraffic);
        values.put(DEV_SIM_FLOW_USED_THIS_MONTH, model.simCardParamInfo.dataUsedThisMonth);
        values.put(DEV_SIM_REMAIN_TRAFFIC, model.simCardParamInfo.dataRemainTraffic);
        values.put(DEV_SIM_PLAN_STATUS, model.simCardParamInfo.planStatus);
        values.put(DEV_SIM_THRESHOLD_TRAFFIC, model.simCardParamInfo.dateAlarmThreashold);

        //Sim卡插入状态，类型，过期时间
        values.put(DEV_SIM_CARD_TYPE, model.simCardParamInfo.simCardType);
        values.put(DEV_SIM_CARD_EXPIRYDATE, model.simCardParamInfo.expiryDate);
        values.put(DEV_SIM_MOUDLE_4G_STATUS, model.simCardParamInfo.plugstatus);

        values.put(DEV_EQUIP_TIME, model.equipTime);
        values.put(DEV_AUTO_REPORT_STATUS, model.autoReportStatus);
        values.put(DEV_IS_UPLOAD_TO_SERVER, model.isUploadToServer ? 1 : 0);
        values.put(DEV_IS_AUTHORITY_BY_USER, model.isAuthorityByUser ? 1 : 0);
        values.put(DEV_LAST_REMOTE_LINK_TIME, model.lastRemoteLinkTime);
        values.put(DEV_WORKING_STATUS, model.workingStatus);
        values.put(DEV_GPS_REFRESH_TIME, model.gpsRefreshTime);
        values.put(DEV_GSENSOR_REFRESH_TIME, model.gsensorRefreshTime);
        values.put(DEV_SN, model.sn);
        values.put(DEV_ASSOCIATION_TYPE, model.associationType);
        values.put(DEV_SUPPORT_CLOUD_ALBUM, model.supportCloudAlbum);
        values.put(DEV_SUPPORT_ONEKEY_REPORT, model.supportOneKeyReport);

        if(isSwap)
            IOVWifiUtils.swap(model);

        mContext.getContentResolver();
        String selection = DEV_WIFI_BSSID_COLUMN + "=?";
        // model.bssid is read here, after the second swap call, not at the moment the values were
        // copied.
        String[] selectionArgs = new String[] { model.bssid };
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, selection, selectionArgs);
    }

    /** 更新设备为最后一次连接**/
    public int updateLastLoginByBssid(Device model) {
        // A null model or an empty BSSID changes nothing and returns 0.
        if (model == null)
            return 0;
        if (StringUtils.isEmpty(model.bssid)) {
            return 0;
        }
        String bssid = model.bssid;
        //更新原来的设备
        mContext.getContentResolver();
        // First loads every row currently flagged last_login = 1.
        String selection = DEV_LAST_LOGIN_COLUMN + "=?";
        String[] selectionArgs = new String[] { 1 + "" };
        Cursor c = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null, selection, selectionArgs, null);
        List<Device> devices = unpackData(c);
        // Each flagged row with a different BSSID is cleared through the full update, by _id.
        // Since those models came from unpackData, that write also stores its normalised values,
        // such as "" for a null cover path, 1 for a refresh time of 0, and the derived devApiType.
        for (Device deviceDao : devices) {
            // Rows with the model's own BSSID are skipped here and set again by the final update.
            if (bssid.equals(deviceDao.bssid)==true)
                continue;
            deviceDao.isLastLogin = false;
            update(deviceDao);
        }
        //更新当前的设备
        ContentValues values = new ContentValues();
        // Example: rows A and B are flagged and the model's BSSID is C; A and B are cleared, then
        // every C row gets last_login 1 and the model's runTime, and the return counts only those
        // C rows. Each step is a separate provider call.
        values.put(DEV_LAST_LOGIN_COLUMN, 1);
        values.put(DEV_TOTAL_RUN_TIME, model.runTime);
        mContext.getContentResolver();
        selection = DEV_WIFI_BSSID_COLUMN + "=?";
        selectionArgs = new String[] { bssid };
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, selection, selectionArgs);
    }

    /** 查询最后一次连接的设备**/
    public Device queryLastLoginDev() {
        mContext.getContentResolver();
        // The limit is carried inside the sort string, "_id desc limit 0, 1", so at most one row
        // returns: the highest _id among flagged rows. With rows 4 and 9 both flagged, row 9 is
        // returned; none gives null.
        String selection = DEV_LAST_LOGIN_COLUMN + "=?";
        String[] selectionArgs = new String[] { 1 + "" };
        Cursor c = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null, selection, selectionArgs,
                "_id desc limit 0, 1");
        List<Device> datas = unpackData(c);
        if (datas.isEmpty() == true) {
            return null;
        } else {
            return datas.get(0);
        }
    }

    /** 通过设备bssid更新设备待下载数量**/
    public int updateFileNumByBssid(String bssid, int fileNum) {
        // Sets only need_down_num on every row matching the BSSID and returns the provider's
        // count.
        ContentValues values = new ContentValues();
        values.put(DEV_NEED_DOWN_NUM_COLUMN, fileNum);
        mContext.getContentResolver();
        String selection = DEV_WIFI_BSSID_COLUMN + "=?";
        String[] selectionArgs = new String[] { bssid };
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, selection, selectionArgs);
    }
    /** 通过设备bssid更新设备自动上传状态**/
    public int updateAutoSatusByBssid(int status, String bssid) {
        // Writes status into the auto-report column as given, without mapping.
        ContentValues values = new ContentValues();
        values.put(DEV_AUTO_REPORT_STATUS, status);
        mContext.getContentResolver();
        String selection = DEV_WIFI_BSSID_COLUMN + "=?";
        String[] selectionArgs = new String[] { bssid };
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, selection, selectionArgs);
    }



    /** 更新设备封面**/
    public int updateCoverPathByBssid(String bssid, String coverPath) {
        // Writes coverPath as given; a null stored here reads back as "" through unpackData.
        ContentValues values = new ContentValues();
        values.put(DEV_COVER_PATH, coverPath);
        mContext.getContentResolver();
        String selection = DEV_WIFI_BSSID_COLUMN + "=?";
        String[] selectionArgs = new String[] { bssid };
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, selection, selectionArgs);
    }

    public int updateTrackInfoByBssid(String bssid, long totalTime, long totalMileage, long avgSpeed) {
        // All three track values go in one update, so they change together on every row with this
        // BSSID.
        ContentValues values = new ContentValues();
        values.put(DEV_TRACK_TOTAL_TIME, totalTime);
        values.put(DEV_TRACK_TOTAL_MILEAGE, totalMileage);
        values.put(DEV_TRACK_AVG_SPEED, avgSpeed);
        mContext.getContentResolver();
        String selection = DEV_WIFI_BSSID_COLUMN + "=?";
        String[] selectionArgs = new String[] { bssid };
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, selection, selectionArgs);
    }

    public int updateLastGpsRmsByBssid(String bssid, String lastGpsRmc) {
        // Writes only the last GPS RMC text for rows with this BSSID.
        ContentValues values = new ContentValues();
        values.put(DEV_LAST_LOCATION_GPSRMC, lastGpsRmc);
        mContext.getContentResolver();
        String selection = DEV_WIFI_BSSID_COLUMN + "=?";
        String[] selectionArgs = new String[] { bssid };
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, selection, selectionArgs);
    }

    public int updateGpsEnableByBssid(String bssid, boolean b) {
        // Stores b as 1 or 0, the form unpackData reads back.
        ContentValues values = new ContentValues();
        values.put(DEV_IS_SUPPORT_GPS, b ? 1 : 0);
        mContext.getContentResolver();
        String selection = DEV_WIFI_BSSID_COLUMN + "=?";
        String[] selectionArgs = new String[] { bssid };
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, selection, selectionArgs);
    }

    public int updateModuleState(Device device) {
        // A null device returns 0 before moduleState is touched; a non-null device still needs a
        // moduleState and a BSSID to match.
        if (device == null)
            return 0;
        ContentValues values = new ContentValues();
        values.put(DEV_MODULE_STATE_COLUMN, device.moduleState.getJsonStr());
        mContext.getContentResolver();
        String selection = DEV_WIFI_BSSID_COLUMN + "=?";
        String[] selectionArgs = new String[] { device.bssid };
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, selection, selectionArgs);
    }
    /****************************************************************************************************************/

    // 解包数据，将cursor转换成Device对象
    private List<Device> unpackData(Cursor c) {
        // Adds models in cursor order, so the caller's sort order carries through; a null cursor
        // yields an empty list.
        List<Device> datas = new ArrayList<Device>();
        if (c != null) {
            while (c.moveToNext()) {
                Device model = new Device();

                // Columns are located by name, so the table must contain each column from
                // CREATE_SQL and getNewAddColumns for these reads to work.
                model.id = c.getInt(c.getColumnIndex("_id"));
                model.userName = c.getString(c.getColumnIndex(USER_NAME_COLUMN));
                model.userPwd = c.getString(c.getColumnIndex(USER_PWD_COLUMN));
                model.thirdDeviceSsid = c.getString(c.getColumnIndex(USER_THIRD_NAME_COLUMN));
                model.thirdDevicePwd = c.getString(c.getColumnIndex(USER_THIRD_PWD_COLUMN));
                model.thirdDeviceBssid = c.getString(c.getColumnIndex(USER_THIRD_BSSID_COLUMN));
                model.version = c.getString(c.getColumnIndex(DEV_VERSION_COLUMN));
                model.devUuid = c.getString(c.getColumnIndex(DEV_UUID_COLUMN));
                model.p2pUuid = c.getString(c.getColumnIndex(P2P_UUID_COLUMN));
                model.deviceName = c.getString(c.getColumnIndex(DEV_NAME_COLUMN));
                model.ipAddrStr = c.getString(c.getColumnIndex(DEV_IP_COLUMN));
                model.devType = c.getInt(c.getColumnIndex(DEV_TYPE_COLUMN));
                // The value read here is replaced a few lines below by one derived from mfgr and
                // model.
                model.devApiType = c.getInt(c.getColumnIndex(DEV_API_TYPE_COLUMN));
                model.bssid = c.getString(c.getColumnIndex(DEV_WIFI_BSSID_COLUMN));
                model.ssid = c.getString(c.getColumnIndex(DEV_WIFI_SSID_COLUMN));
                model.wifiPwd = c.getString(c.getColumnIndex(DEV_WIFI_PWD_COLUMN));
                model.lastAccessDate = c.getLong(c.getColumnIndex(DEV_LAST_ACCESS_DATE_COLUMN));
                model.mfgr = c.getString(c.getColumnIndex(DEV_MFGR_COLUMN));
                model.model = c.getString(c.getColumnIndex(DEV_MODEL_COLUMN));
                model.macAddr = c.getString(c.getColumnIndex(DEV_MAC_COLUMN));
                model.emmc = c.getString(c.getColumnIndex(DEV_EMMC));
                model.remoteFileNum = c.getInt(c.getColumnIndex(DEV_NEED_DOWN_NUM_COLUMN));
                model.coverImgPath = c.getString(c.getColumnIndex(DEV_COVER_PATH));
                model.bindedPhoneFlag = c.getString(c.getColumnIndex(DEV_BINDED_PHONE_IMEI));
                model.isLastLogin = c.getInt(c.getColumnIndex(DEV_LAST_LOGIN_COLUMN)) == 1;
                model.runTime = c.getInt(c.getColumnIndex(DEV_TOTAL_RUN_TIME));
                model.updateSourceUrl = c.getString(c.getColumnIndex(DEV_UPDATE_URL));
                model.totalTime = c.getLong(c.getColumnIndex(DEV_TRACK_TOTAL_TIME));
                model.totalMileage = c.getLong(c.getColumnIndex(DEV_TRACK_TOTAL_MILEAGE));
                model.avgSpeed = c.getLong(c.getColumnIndex(DEV_TRACK_AVG_SPEED));
                model.lastGpsRmc = c.getString(c.getColumnIndex(DEV_LAST_LOCATION_GPSRMC));
                model.eDogModel = c.getString(c.getColumnIndex(DEV_EDOG_MODEL));
                model.eDogVersion = c.getString(c.getColumnIndex(DEV_EDOG_VERSION));
                model.isSupportGps = c.getInt(c.getColumnIndex(DEV_IS_SUPPORT_GPS)) == 1;

                // Null cover paths become "" and null bound-phone values become a single space, so
                // callers get non-null strings for both.
                model.coverImgPath = model.coverImgPath ==null ?"":model.coverImgPath;
                model.bindedPhoneFlag = model.bindedPhoneFlag ==null ? " ":model.bindedPhoneFlag;
                // devApiType is taken from ManufacturerEnum.getInfo(mfgr, model), not from the
                // stored column; this must run before the parent-MAC check, which depends on it.
                model.devApiType = ManufacturerEnum.getInfo(model.mfgr, model.model).apitType;

                // For devices whose derived API type equals NPD_WIFI_NOR's, the stored parent MAC
                // is not loaded into the model.
                if (model.devApiType != ManufacturerEnum.NPD_WIFI_NOR.apitType)
                    model.setParentDevMac(c.getString(c.getColumnIndex(DEV_PARENT_MAC)));
                model.params.layAside = c.getInt(c.getColumnIndex(DEV_LAY_ASIDE));
                model.params.relationShip = c.getInt(c.getColumnIndex(DEV_RELATION_SHIP));
                model.capacity.wifiMode = c.getInt(c.getColumnIndex(DEV_WIFI_CAPACITY));
                model.capacity.isSuportSmallStream = c.getInt(c.getColumnIndex(DEV_SUPORT_STREAM)) == 1;

                model.orderNum = c.getString(c.getColumnIndex(DEV_ORDER_NUM_COLUMN));
                // Restores module state from the JSON text that insert and the updaters store via
                // getJsonStr.
                model.moduleState.updateState(c.getString(c.getColumnIndex(DEV_MODULE_STATE_COLUMN)));
                model.testDate = c.getLong(c.getColumnIndex(DEV_TEST_DATE_COLUMN));

                model.capacity.networkType = c.getInt(c.getColumnIndex(DEV_NETWORK_TYPE));
                model.capacity.networkMode = c.getInt(c.getColumnIndex(DEV_NETWORK_MODE));
                model.deviceCID = c.getString(c.getColumnIndex(DEV_CID));
                model.params.dataDirectVolume = c.getLong(c.getColumnIndex(DEV_NET_DIRECT_DATA_VOLUME));
                model.params.dataUnDirectVolume = c.getLong(c.getColumnIndex(DEV_NET_UNDIRECT_DATA_VOLUME));

                //sim管理
                model.simCardParamInfo.lifeState = c.getString(c.getColumnIndex(DEV_SIM_LIFE_STATE));
                model.simCardParamInfo.simCcid = c.getString(c.getColumnIndex(DEV_SIM_CCID));
                model.simCardParamInfo.lastModifyDate = c.getLong(c.getColumnIndex(DEV_SIM_LASTMODIFY));
                model.simCardParamInfo.assistantflag = c.getInt(c.getColumnIndex(DEV_SIM_STOPREASON));
                model.simCardParamInfo.simSupport = c.getInt(c.getColumnIndex(DEV_SIM_SUPPORT));
                model.simCardParamInfo.imei = c.getString(c.getColumnIndex(DEV_SIM_IMEI));
                model.simCardParamInfo.dataTotalTraffic = c.getDouble(c.getColumnIndex(DEV_SIM_TOTAL_TRAFFIC));
                model.simCardParamInfo.dataUsedTraffic = c.getDouble(c.getColumnIndex(DEV_SIM_USED_TRAFFIC));
                model.simCardParamInfo.dataUsedThisMonth = c.getDouble(c.getColumnIndex(DEV_SIM_FLOW_USED_THIS_MONTH));
                model.simCardParamInfo.dataRemainTraffic = c.getDouble(c.getColumnIndex(DEV_SIM_REMAIN_TRAFFIC));
                model.simCardParamInfo.planStatus = c.getInt(c.getColumnIndex(DEV_SIM_PLAN_STATUS));
                model.simCardParamInfo.dateAlarmThreashold = c.getDouble(c.getColumnIndex(DEV_SIM_THRESHOLD_TRAFFIC));

                model.simCardParamInfo.simCardType = c.getInt(c.getColumnIndex(DEV_SIM_CARD_TYPE));
                model.simCardParamInfo.expiryDate = c.getLong(c.getColumnIndex(DEV_SIM_CARD_EXPIRYDATE));
                model.simCardParamInfo.plugstatus = c.getInt(c.getColumnIndex(DEV_SIM_MOUDLE_4G_STATUS));

                model.equipTime = c.getLong(c.getColumnIndex(DEV_EQUIP_TIME));
                model.autoReportStatus = c.getInt(c.getColumnIndex(DEV_AUTO_REPORT_STATUS));
                model.isUploadToServer = c.getInt(c.getColumnIndex(DEV_IS_UPLOAD_TO_SERVER)) == 1;
                model.isAuthorityByUser = c.getInt(c.getColumnIndex(DEV_IS_AUTHORITY_BY_USER)) == 1;
                model.lastRemoteLinkTime = c.getLong(c.getColumnIndex(DEV_LAST_REMOTE_LINK_TIME));
                model.workingStatus = c.getInt(c.getColumnIndex(DEV_WORKING_STATUS));
                model.associationType = c.getInt(c.getColumnIndex(DEV_ASSOCIATION_TYPE));
                model.gpsRefreshTime = c.getInt(c.getColumnIndex(DEV_GPS_REFRESH_TIME));
                model.gsensorRefreshTime = c.getInt(c.getColumnIndex(DEV_GSENSOR_REFRESH_TIME));
                model.sn = c.getString(c.getColumnIndex(DEV_SN));
                model.supportCloudAlbum = c.getInt(c.getColumnIndex(DEV_SUPPORT_CLOUD_ALBUM));
                model.supportOneKeyReport = c.getInt(c.getColumnIndex(DEV_SUPPORT_ONEKEY_REPORT));


                //刷新时间为0时默认为1
                if (model.gpsRefreshTime == 0) {
                    model.gpsRefreshTime = 1;
                }
                if (model.gsensorRefreshTime == 0) {
                    model.gsensorRefreshTime = 1;
                }
                datas.add(model);
            }
            // Closed after the last row, so the returned list holds no reference to the cursor.
            c.close();
        }
        return datas;
    }
}
