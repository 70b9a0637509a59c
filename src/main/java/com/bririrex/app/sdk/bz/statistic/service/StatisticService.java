/*
 * Records usage counts and on/off configuration states into two local database tables and uploads
 * them to three server endpoints as JSON. Events enter through the public add methods. They are
 * dropped when the app lacks the statistic function or when their code is flagged as not counted;
 * otherwise they are inserted or updated by key. On init a background task snapshots the app's own
 * settings into the tables, loads every pending row into three in-memory caches, and posts each
 * cache in turn, deleting a cache's rows locally only after its endpoint answers 200. Helper
 * methods also turn app-side setting values into the codes sent to the server.
 */
package com.bririrex.app.sdk.bz.statistic.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.confmgr.service.ConfigMgr;
import com.bririrex.app.sdk.bz.statistic.db.StatisticCountDao;
import com.bririrex.app.sdk.bz.statistic.db.StatisticStatusDao;
import com.bririrex.app.sdk.bz.statistic.model.AbsStatisticInfo;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.statistic.model.StatisticStatusInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV2;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.utils.function.FunctionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * preInit creates the two DAOs, init starts the snapshot and upload task, and initData does
 * nothing.
 */
public class StatisticService extends AbsService{

    private static final String TAG = "StatisticService";

    private static final boolean DEBUG = false;

    /**
     * 统计表
     */
    public StatisticCountDao countDao;

    /**
     * 状态统计表
     */
    public StatisticStatusDao statusDao;


    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whatever the calling
     * thread.
     */
    private Handler uiHandler;



    /**
     * Refreshed from the AppLib singleton on each snapshot; when it is null the snapshot step does
     * nothing.
     */
    private ConfigMgr configMgr;

    public StatisticService(Context context) {
        super(context);
        uiHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void preInit() {
        // Both DAOs must exist before init() runs, since the submit task queries and deletes
        // through them.
        countDao = new StatisticCountDao(mContext);
        statusDao = new StatisticStatusDao(mContext);
    }

    @Override
    public void init(){
        // Runs the whole snapshot, cache refresh and upload sequence on a VRunnable named
        // "submit_statistic_data".
        submitStatistics();
    }

    @Override
    public void initData() {

    }


    // 缓存 统计信息
    private List<StatisticCountInfo> statisticCountInfos = new ArrayList<>();
    /**
     * Filled by updateStatisticsData and emptied by the matching clear method after a 200
     * response. Status rows whose uuid is "app_uuid" or empty go to the app list; all others go to
     * the device map keyed by uuid.
     */
    private List<StatisticStatusInfo> statisticAppStatusInfos = new ArrayList<>();
    private HashMap<String, List<StatisticStatusInfo> >statisticDeviceStatusMap = new HashMap<>();

    /** 要过滤的具体统计功能 **/
    private static SparseArray<StatisticConstant.STATISTIC_COUNT_INFO> filterCountMap = new SparseArray<>();
    /**
     * Keyed by enum code and holding only the entries whose isStatistic() is false, so a non-null
     * lookup means the event is skipped.
     */
    private static SparseArray<StatisticConstant.STATISTIC_STATUS_INFO> filterStatusMap = new SparseArray<>();

    static{
        //筛选过滤掉的 count 功能
        StatisticConstant.STATISTIC_COUNT_INFO[] countInfos = StatisticConstant.STATISTIC_COUNT_INFO.values();
        // Built once at class load from the enum values, so changing an entry's isStatistic flag
        // takes effect without touching this class.
        for(StatisticConstant.STATISTIC_COUNT_INFO info : countInfos){
            if(info.isStatistic() == false){
                filterCountMap.put(info.getCode(), info);
            }
        }
        //筛选过滤掉的 status 功能
        StatisticConstant.STATISTIC_STATUS_INFO[] statusInfos = StatisticConstant.STATISTIC_STATUS_INFO.values();
        for(StatisticConstant.STATISTIC_STATUS_INFO info : statusInfos){
            if(info.isStatistic() == false){
                filterStatusMap.put(info.getCode(), info);
            }
        }
    }


    /*异步添加统计 */
    public void addStatisticEvent(AbsStatisticInfo info){
        // Passing sync=true always takes the background-task branch, even when the caller is
        // already off the main thread.
        addStatisticEvent(info,true,false);
    }

    /*异步添加/刷新 统计 */
    public void addStatisticEvent(AbsStatisticInfo info, boolean force){
        addStatisticEvent(info,true,force);
    }

    /*添加统计: sync为false且不在主线程时直接写入数据库, 否则异步写入 */
    private void addStatisticEvent(final AbsStatisticInfo info, boolean sync, final boolean force){
        // app支持统计功能, sdk才开启相应的app统计功能
        if (!FunctionUtils.isSupprotFunction("app", "function_statistic")){
            // Checked before the null test, so while the function is unsupported nothing is
            // recorded, whatever the argument.
            return;
        }

        if (info == null) {
            return;
        }
        // Only this direct path writes on the calling thread. getAppStatusAndUpdate relies on it
        // so its rows are in the database before updateStatisticsData reads them in the next step.
        if(!sync && !SystemUtils.isInMainThread()){
            insetOrUpdateDbStatic(info, force);
            uiHandler.post(new Runnable(){
                @Override
                public void run() {
                }
            });
        } else {
            // 异步请求记录
            new VTask() {

                @Override
                protected Object runInBackground(Object params) {
                    insetOrUpdateDbStatic(info, force);
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    this.onResult((Integer) result);
                }

                protected void onResult(Integer result) {
                }
            };
        }
    }


    /*异步添加统计 */
    public void addStatisticEventList(List<AbsStatisticInfo> infos){
        addStatisticEventList(infos,true,false);
    }

    /*添加统计: sync为false且不在主线程时直接写入数据库, 否则异步写入 */
    private void addStatisticEventList(final List<AbsStatisticInfo> infos, boolean sync, final boolean force){
        // Same gate and branching as the single-event version; an empty list returns here without
        // starting any work.
        if (!FunctionUtils.isSupprotFunction("app", "function_statistic")){
            return;
        }
        if (infos == null || infos.isEmpty()) {
            return;
        }
        if(!sync && !SystemUtils.isInMainThread()){
            // Each item goes through the filter and upsert on its own, so a filtered code inside
            // the list does not stop the others.
            for(AbsStatisticInfo info : infos){
                //统计信息存储到数据库
                insetOrUpdateDbStatic(info, force);
            }
            uiHandler.post(new Runnable(){
                @Override
                public void run() {
                }
            });
        }
        else{
            // 异步请求记录
            new VTask() {

                @Override
                protected Object runInBackground(Object params) {
                    for(AbsStatisticInfo info : infos){
                        //统计信息存储到数据库
                        insetOrUpdateDbStatic(info, force);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    this.onResult((Integer) result);
                }

                protected void onResult(Integer result) {
                }
            };
        }
    }

    /**
     * 向数据库插入/更新 统计数据
     * @param info 统计信息
     * @param force 是否强制刷新 状态数据
     */
    private void insetOrUpdateDbStatic(AbsStatisticInfo info, boolean force){
        // Objects of any other AbsStatisticInfo subclass fall through both branches and are not
        // stored.
        if(info instanceof StatisticCountInfo){
            StatisticCountInfo countInfo = null;
            //统计信息存储到数据库
            if(filterCountMap.get(info.code) != null){
                // 过滤的功能,不用统计
                return;
            }

            // A count row is keyed by name, code and date, so each code has at most one row per
            // date. A repeated event on the same date goes to update() with the new object instead
            // of inserting.
            StatisticCountInfo preCountInfo = countDao.queryStatisticCountInfoByDate(info.name, info.code, ((StatisticCountInfo) info).date);
            countInfo = (StatisticCountInfo) info;
            if(preCountInfo == null){
                countDao.insert(countInfo);
            }
            else{
                countDao.update(countInfo);
            }
        }
        else if(info instanceof StatisticStatusInfo){
            if(filterStatusMap.get(info.code) != null){
                // 过滤的功能,不用统计
                return;
            }
            StatisticStatusInfo statusdata = (StatisticStatusInfo) info;
            // A status row is keyed by name, code and uuid, so the same setting is tracked
            // separately for the app ("app_uuid") and for each device uuid.
            StatisticStatusInfo preStatusInfo = statusDao.queryStatisticStatusInfoByNameAndCode(info.name, info.code, ((StatisticStatusInfo) info).uuid);
            if(preStatusInfo == null){
                statusDao.insert(statusdata);
            }else {
                String newValue = statusdata.configValue;
                // Without force, a row is rewritten only when the new value is non-empty and
                // differs. With "1" stored, a new "1" or "" leaves the row untouched, while a new
                // "0" updates it.
                if(force || (!StringUtils.isEmpty(newValue) && !newValue.equals(preStatusInfo.configValue))){
                    statusDao.update(statusdata);
                }
            }
        }
    }

    /**
     * 提交统计数据
     */
    private void submitStatistics(){
        // The five steps run in order on one task. The snapshot must land before the cache
        // refresh, and every submit step sends only what that refresh loaded.
        new VRunnable("submit_statistic_data") {
            @Override
            public void vrun() {
                // 1. 获取app的状态并更新数据库
                getAppStatusAndUpdate();
                // 2. 刷新缓存
                updateStatisticsData();
                //3. 提交"点击"统计数据
                submitStatisticsAppCount();
                //4. 提交"app配置"统计
                sumbitStatisticsAppStatus();
                //5. 提交"设备配置"统计
                sumitStatisticDeviceStatus();
            }
        }.start();
    }

    /** 获取app的配置状态并写入数据库 **/
    private void getAppStatusAndUpdate(){
        configMgr = AppLib.getInstance().configMgr;
        if(configMgr == null){
            return;
        }
        // Settings are read once here. Each boolean becomes the matching STATUS_ON_OFF value,
        // while storage size is stored as its decimal text, e.g. 1024 becomes "1024".
        boolean allowCollectDriveData = configMgr.config.allowCollectDriveData;
        boolean isAutoDownFileOnWifi = configMgr.config.isAutoDownFileOnWifi;
        boolean isAutoDownVideoOnWifi = configMgr.config.isAutoDownVideoOnWifi;
        boolean isAutoDownImageOnWifi = configMgr.config.isAutoDownImageOnWifi;
        long appStorageSize = configMgr.config.appStorageSize;
        List<AbsStatisticInfo> appInfos = new ArrayList<>();
        // One OTHER_SETUP_TIME count record is added on every run, alongside the five app status
        // rows.
        appInfos.add(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.OTHER_SETUP_TIME));
        appInfos.add(new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.APP_TRAVEL_DATA_STORAGE,
                "app_uuid",
                (allowCollectDriveData ? StatisticConstant.STATUS_ON_OFF.ON : StatisticConstant.STATUS_ON_OFF.OFF).value));
        // The WiFi file-download flag feeds APP_AUTO_DOWNLOAD_PHOTOS, the image flag feeds
        // APP_AUTO_UPLOAD_EVENT_PHOTO and the video flag feeds APP_AUTO_UPLOAD_EVENT_VIDEO.
        appInfos.add(new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.APP_AUTO_DOWNLOAD_PHOTOS,
                "app_uuid",
                (isAutoDownFileOnWifi ? StatisticConstant.STATUS_ON_OFF.ON : StatisticConstant.STATUS_ON_OFF.OFF).value));
        appInfos.add(new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.APP_STORAGE_MANAGEMENT, "app_uuid",
                "" + appStorageSize));
        appInfos.add(new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.APP_AUTO_UPLOAD_EVENT_PHOTO,
                "app_uuid",
                (isAutoDownImageOnWifi ? StatisticConstant.STATUS_ON_OFF.ON : StatisticConstant.STATUS_ON_OFF.OFF).value));
        appInfos.add(new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.APP_AUTO_UPLOAD_EVENT_VIDEO,
                "app_uuid",
                (isAutoDownVideoOnWifi ? StatisticConstant.STATUS_ON_OFF.ON : StatisticConstant.STATUS_ON_OFF.OFF).value));
        // With sync=false and force=false, the rows are written directly when off the main thread,
        // and unchanged settings do not rewrite their rows.
        addStatisticEventList(appInfos, false, false);
    }

    /** 刷新缓存数据 **/
    private void updateStatisticsData(){
        //刷新 统计"点击"记录
        statisticCountInfos.clear();
        // Replaces the cache contents instead of appending, so rows removed by an earlier clear
        // are not sent again.
        statisticCountInfos.addAll(countDao.queryAllNeedUpdate());
        //刷新 统计"配置"记录
        statisticAppStatusInfos.clear();
        statisticDeviceStatusMap.clear();
        //刷新 设备"配置"记录
        List<StatisticStatusInfo>  statisticStatusInfos = new ArrayList<>();
        statisticStatusInfos.addAll(statusDao.queryAllNeedUpdate());
        if(!statisticStatusInfos.isEmpty()){
            for(StatisticStatusInfo info : statisticStatusInfos){
                // Example: pending rows with uuids "app_uuid", "", "A", "A" and "B" give two app
                // rows and the map {A: two rows, B: one row}.
                if("app_uuid".equals(info.uuid) || StringUtils.isEmpty(info.uuid)){
                    // app 的状态配置
                    statisticAppStatusInfos.add(info);
                }else{
                    // 设备的状态配置
                    if (!statisticDeviceStatusMap.containsKey(info.uuid)){
                        List<StatisticStatusInfo> deviceConfigList = new ArrayList<>();
                        deviceConfigList.add(info);
                        statisticDeviceStatusMap.put(info.uuid, deviceConfigList);
                    }else {
                        statisticDeviceStatusMap.get(info.uuid).add(info);
                    }
                }
            }
        }
    }

    /**
     * 提交"点击"统计数据
     * @return -1:无数据或服务器返回错误, 其它情况返回0
     *
     */
    private int submitStatisticsAppCount(){
        // An empty cache returns -1 before any request is made.
        if(statisticCountInfos == null || statisticCountInfos.isEmpty()){
            return -1;
        }

        String param = getStatisticAppCountJson(statisticCountInfos);

        VLog.v(TAG, "statistics data" + param);

        try {
            HttpRequest request = HttpRequest.post(ServerApiV2.STATISTIC_APP_COUNT);
            request.contentType("application/json");
            // The whole count cache goes out as one JSON body in a single POST.
            request.send(param);
            int code = request.code();
            String entity =  request.body();
            VLog.v(TAG,String.format("url:%s|param:%s|rsp:%s|rbody:%s",ServerApiV2.STATISTIC_APP_COUNT,param,code,entity));
            // On any non-200 code the error body is passed to ServerUtils, and the cache and
            // database rows are left as they are.
            if (code != 200) {
                ServerUtils.handleErrRsp(entity);
                return -1;
            }
            // Deletion happens only after a 200, so rows that failed to send stay in the database
            // for a later run.
            clearStatisticAppCount();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return 0;
    }

    /**
     * 清除已提交到服务器的"点击"统计数据
     */
    private void clearStatisticAppCount() {
        if(statisticCountInfos == null || statisticCountInfos.isEmpty()) {
            return;
        }
        for(StatisticCountInfo info : statisticCountInfos){
            try {
                // Each row is deleted by the same name, code and date key used for the upsert. A
                // failure on one row is logged and the remaining rows are still deleted.
                countDao.delect(info.name,info.code,info.date);
              }
            catch (Exception e) {
                VLog.e(TAG, e.toString());
            }
        }
        statisticCountInfos.clear();
    }

    /**
     * 生成"点击"统计json格式
     */
    private String  getStatisticAppCountJson(List<StatisticCountInfo> infos){
        // Produces {"function":[{name, code, count, date, uuid?, model?}, ...]}, omitting uuid and
        // model when empty. On a JSONException the object built so far is still returned and may
        // lack the function array.
        JSONObject json = new JSONObject();
        JSONArray param = new JSONArray();
        try {
            for(StatisticCountInfo info : infos){
                JSONObject object = new JSONObject();
                object.put("name", info.name);
                object.put("code", info.code);
                object.put("count",info.count);
                object.put("date",info.date);
                if(!StringUtils.isEmpty(info.uuid)){
                    object.put("uuid",info.uuid);
                }
                if(!StringUtils.isEmpty(info.model)){
                    object.put("model",info.model);
                }
                param.put(object);

            }
            json.put("function",param);
        } catch (JSONException e) {
            VLog.i("JSONException", "json package Key exception : "+ e);
        }
        return json.toString();
    }


    /**
     * 提交"app配置"统计
     * @return -1:无数据或服务器返回错误, 其它情况返回0
     *
     */
    private int sumbitStatisticsAppStatus(){

        if(statisticAppStatusInfos == null || statisticAppStatusInfos.isEmpty()){
            return -1;
        }

        String param = getStatisticAppStatusJson(statisticAppStatusInfos);

        try {
            HttpRequest request = HttpRequest.post(ServerApiV2.STATISTIC_APP_STATUS);
            request.contentType("application/json");
            request.send(param);
            int code = request.code();
            String entity =  request.body();
            VLog.v(TAG,String.format("url:%s|param:%s|rsp:%s|rbody:%s",ServerApiV2.STATISTIC_APP_STATUS,param,code,entity));
            if (code != 200) {
                ServerUtils.handleErrRsp(entity);
                return -1;
            }
            // Runs only after a 200 reply, leaving failed app status rows in the database.
            clearStatisticAppStatus();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return 0;
    }

    /**
     * 清除已提交到服务器的"app配置"统计数据
     */
    private void clearStatisticAppStatus() {
        if(statisticAppStatusInfos == null || statisticAppStatusInfos.isEmpty()){
            return;
        }

        for(StatisticStatusInfo info : statisticAppStatusInfos){
            try {
                // Deleted by name, code and uuid, matching the status upsert key.
                statusDao.delect(info.name, info.code, info.uuid);
                }
            catch (Exception e) {
                VLog.e(TAG, e.toString());
            }
        }
        statisticAppStatusInfos.clear();
    }

    /**
     * 生成"app配置"统计json格式
     */
    private String  getStatisticAppStatusJson(final List<StatisticStatusInfo> infos){
        // Produces {"imei": ..., "config":[{name, code, configValue, type}, ...]}, taking the IMEI
        // once from AppLib's phoneMgr for the whole batch.
        JSONObject json = new JSONObject();
        JSONArray param = new JSONArray();
        try {
            json.put("imei", AppLib.getInstance().phoneMgr.getImei());
            for(StatisticStatusInfo info : infos){
                JSONObject object = new JSONObject();
                object.put("name", info.name);
                object.put("code", info.code);
                object.put("configValue", info.configValue);
                object.put("type", info.type);
                param.put(object);

            }
            json.put("config",param);
        } catch (JSONException e) {
            VLog.i("JSONException", "json package Key exception : "+ e);
        }
        return json.toString();
    }


    /**
     * 提交"设备配置"统计
     * @return -1:无数据或服务器返回错误, 其它情况返回0
     *
     */
    private int sumitStatisticDeviceStatus(){

        if(statisticDeviceStatusMap == null || statisticDeviceStatusMap.isEmpty()){
            return -1;
        }

        // All device groups are sent together in one request, so a single non-200 keeps every
        // device's rows.
        String param = getStatisticDeviceStatusJson(statisticDeviceStatusMap);

        try {
            HttpRequest request = HttpRequest.post(ServerApiV2.STATISTIC_DEV_STATUS);
            request.contentType("application/json");
            request.send(param);
            int code = request.code();
            String entity =  request.body();
            if (code != 200) {
                ServerUtils.handleErrRsp(entity);
                return -1;
            }
            clearStatisticDeviceStatus();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return 0;
    }

    /**
     * 清除已提交到服务器的"设备配置"统计数据
     */
    private void clearStatisticDeviceStatus() {
        if(statisticDeviceStatusMap == null || statisticDeviceStatusMap.isEmpty()){
            return;
        }

        // Walks every uuid group and deletes each row by name, code and uuid, logging errors per
        // row.
        for (Map.Entry<String, List<StatisticStatusInfo>> entry: statisticDeviceStatusMap.entrySet()){
            List<StatisticStatusInfo> deviceInfos = entry.getValue();
            for(StatisticStatusInfo info : deviceInfos){
                try {
                    statusDao.delect(info.name, info.code, info.uuid);
                }
                catch (Exception e) {
                    VLog.e(TAG, e.toString());
                }
            }
        }

        statisticDeviceStatusMap.clear();
    }

    /**
     * 生成"设备配置"统计json格式
     */
    private String  getStatisticDeviceStatusJson(HashMap<String, List<StatisticStatusInfo>> deviceConfigMap){
        // Produces {"data":[{"uuid": key, "config":[{name, code, configValue, type}, ...]}, ...]},
        // one entry per device uuid in HashMap iteration order.
        JSONObject json = new JSONObject();
        JSONArray param = new JSONArray();
        try {
            for (Map.Entry<String, List<StatisticStatusInfo>> entry: deviceConfigMap.entrySet()){
                List<StatisticStatusInfo> deviceInfos = entry.getValue();
                JSONObject deviceObject = new JSONObject();
                JSONArray device = new JSONArray();
                deviceObject.put("uuid", entry.getKey());
                for(StatisticStatusInfo deviceInfo : deviceInfos) {
                    JSONObject object = new JSONObject();
                    object.put("name", deviceInfo.name);
                    object.put("code", deviceInfo.code);
                    object.put("configValue", deviceInfo.configValue);
                    object.put("type", deviceInfo.type);
                    device.put(object);
                }
                deviceObject.put("config",device);
                param.put(deviceObject);
            }
            json.put("data",param);
        } catch (JSONException e) {
            VLog.i("JSONException", "json package Key exception : "+ e);
        }
        return json.toString();
    }


    /**
     * 将APP端的停车监控时间选项转换为对应的秒数, 无法识别时返回-1000
     * @param key 待转换配置的key
     */
    public int getParkingMonitoringTime(JSONObject jsonObject, String key){
        // optInt yields -1000 both for a missing key and for a value it cannot read as a number,
        // so -1000 doubles as the "not set" result.
        int parkMonitoringTime = jsonObject.optInt(key, -1000);
        if (parkMonitoringTime != -1000){
            // Example: option 2 becomes 6 * 60 * 60 = 21600 seconds, 4 becomes -1, the
            // switched-off value -1 becomes -2, and any other number such as 7 becomes -1000.
            switch (parkMonitoringTime){
                case 0:
                    parkMonitoringTime = 15 * 60;  // APP设置的 15分钟 对应的秒数
                    break;
                case 1:
                    parkMonitoringTime = 60 * 60;  // APP设置的 1小时 对应的秒数
                    break;
                case 2:
                    parkMonitoringTime = 6 * 60 * 60;  // APP设置的 6小时 对应的秒数
                    break;
                case 3:
                    parkMonitoringTime = 24 * 60 * 60;  // APP设置的 24小时 对应的秒数
                    break;
                case 4:
                    parkMonitoringTime = -1;  // APP设置的 始终 对应的值
                    break;
                case -1:  // 开关关闭
                    parkMonitoringTime = -2;
                    break;
                default:
                    parkMonitoringTime = -1000;
                    break;
            }
        }
        return parkMonitoringTime;
    }

    /**
     * 给开关类设置提供的通用方法
     * @param key 待转换配置的key
     * @return 0:关闭, 1:开启, -1000:无此配置
     */
    public int getIntConfigValue(JSONObject jsonObject, String key){
        // Any non-zero number collapses to 1, so 5 or -3 both give 1. A stored value of -1000 is
        // reported the same as a missing key.
        int configValue = jsonObject.optInt(key, -1000);
        if (configValue != -1000){
            if (configValue == 0){
                configValue = 0;
            }else {
                configValue = 1;
            }
            return configValue;
        }
        return -1000;
    }

    /**
     * APP统计配置是将数据设置成on和off , 而发送服务器要设置成枚举类的值
     */
    public String getConfigValue(String configValue){
        // Matching is exact and case-sensitive, so "ON", "true" and null all map to NOT_SUPPORT.
        if (configValue != null){
            if ("on".equals(configValue)){
                configValue = StatisticConstant.STATUS_ON_OFF.ON.value;
            }else if("off".equals(configValue)){
                configValue = StatisticConstant.STATUS_ON_OFF.OFF.value;
            }else {
                configValue = StatisticConstant.STATUS_ON_OFF.NOT_SUPPORT.value;
            }
            return configValue;
        }else {
            configValue = StatisticConstant.STATUS_ON_OFF.NOT_SUPPORT.value;
        }
        return configValue;
    }
}
