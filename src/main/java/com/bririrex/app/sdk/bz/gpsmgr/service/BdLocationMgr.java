/*
 * Wraps a BDLocation LocationClient so that callers can ask for a position and block for a bounded
 * time. init restores the last saved VLocationInfo from VParams and creates the client on the
 * global handler. A background thread then waits for that to finish before making one 10-second
 * request. Each getLocation call queues a LocStatus in locs, starts the client and polls until
 * onReceiveLocation fills the request or its timeout passes. When no requests remain, the listener
 * saves lastLocation as JSON and stops the client, so scanning runs only while someone is waiting.
 */
package com.bririrex.app.sdk.bz.gpsmgr.service;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 百度GPS管理类
 */
public class BdLocationMgr implements BDLocationListener {
    public static final String COOR_GCJ02 = "gcj02" ;
    public static final String COOR_BD09 = "bd09" ;
    public static final String COOR_BD09LL = "bd09ll" ;
    
    private static final String TAG = "BdLocationMgr";
    /**
     * A default-constructed fix whose coordinates isBDLocationOk treats as the mark of an unset
     * position.
     */
    private final BDLocation errorLoc = new BDLocation();
    
    private LocationClient client;
    private Context mContext;
    /**
     * Set on the handler thread only after the client is created and configured; the startup
     * thread polls it.
     */
    private boolean isInited = false ;
    /**
     * Scan interval in ms passed to setScanSpan. While started, each callback lets the waiting
     * requests advance.
     */
    private static final int TIME_SPAN = 1000;
    /**
     * The newest accepted fix, or the one restored in init. It is returned to requests that time
     * out without a fix.
     */
    private VLocationInfo lastLocation;
    
    //等待位置信息的请求
    private ArrayList<LocStatus> locs = new ArrayList<LocStatus>();
    /**
     * Scratch set reused inside onReceiveLocation to gather finished requests before they are
     * removed from locs.
     */
    private HashSet<LocStatus> oldLocs = new HashSet<LocStatus>();
    
    public BdLocationMgr(Context ctx) {
        mContext = ctx ;
    }
    
    public void init() {
        // 获取历史gps数据
        try {
            // Uses the same key that onReceiveLocation writes when it stops the client.
            String loc = (String) VParams.getParam("app_last_location_tagstring", "");
            if (!StringUtils.isEmpty(loc)) {
                lastLocation = JsonUtils.getObjectMapper().readValue(
                        loc,
                        VLocationInfo.class);
            }
        }catch (Exception e) {
            // 忽略解析失败
        }
        
        // 通过globalHandler异步创建定位客户端，完成后置isInited
        AppLib.getInstance().globalHandler.post(new Runnable() {
            @Override
            public void run() {
                // client stays null until this runs. getLocation called earlier queues its request
                // without starting anything, waits out its timeout and returns lastLocation.
                client = new LocationClient(mContext.getApplicationContext());
                client.registerLocationListener(BdLocationMgr.this);
                initLocation();
                isInited = true ;
            }
        });
        
        // 等待初始化完成后预先获取一次定位
        new VRunnable("text_location")
        {
            @Override
            public void vrun()
            {
                // Checks isInited in 2-second steps, then makes one 10-second request, which can
                // fill lastLocation.
                TimeUtils.sleep(2000) ;
                while(true) {
                    if(isInited) {
                        break ;
                    }
                    TimeUtils.sleep(2000) ;
                }
                getLocation(10);
            }
        }.start();
    }

    /**
     * 设置百度GPS参数
     */
    public void initLocation() {
        LocationClientOption option = new LocationClientOption();

        // 定位模式：高精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        
        // 发起定位请求的间隔，单位ms
        option.setScanSpan(TIME_SPAN);
        
        // 需要设备方向信息
        option.setNeedDeviceDirect(true);
        
        // 定位超时时间，单位ms
        option.setTimeOut(2000);
        
        // 使用gcj02坐标系
        option.setCoorType(COOR_GCJ02);

        // When IS_ABROAD_PHONE is set, address parts are not requested, so fixes carry only
        // coordinates.
        if(GlobalConfig.IS_ABROAD_PHONE) {
            option.setIsNeedAddress(false);
        }else {
            option.setIsNeedAddress(true);
        }

        // Called from init's handler task after the client exists; a call made while client is
        // null builds the options without applying them.
        if (client != null) {
            client.setLocOption(option);
        }
    }
    
    /**
     * 获取最近一次的GPS信息
     * @param second 最长等待时间(s)，超过20秒只等20秒
     */
    public VLocationInfo getLocation(int second) {
        // A non-positive wait returns getLastLocation immediately without starting the client.
        if (second <= 0) {
            VLog.i(TAG, "getLocation getLastLocation() = " + getLastLocation());
            return getLastLocation();
        }
        LocStatus status = new LocStatus(second);
        // Adding the request and starting the client share the lock with onReceiveLocation, so the
        // listener's empty check before stopping always sees this request.
        synchronized (locs) {
            locs.add(status);
            if (
                    client != null &&
                    !client.isStarted()
                    ) {
                client.start();
            }
        }
        
        // elapsedMs counts sleep steps, not wall time. For example, second 3 allows 30 polls of
        // 100 ms plus whatever the sleeps overrun.
        while (!status.isDone()) {
            TimeUtils.sleep(100);
            status.elapsedMs += 100;
        }
        
        synchronized (locs) {
            locs.remove(status);
            // Timed-out requests get lastLocation, which may be null.
            if (status.location == null) {
                status.location = lastLocation;
            }
        }
        VLog.i(TAG, "getLocation second = " + second + ", status.location = " + status.location);
        return status.location;
    }
    
    /** 获取手机上记录的最新位置信息 */
    public VLocationInfo getLastLocation() {
        // Prefers the stored lastLocation. Only when none exists does it ask the client, and a fix
        // whose coordinates match a fresh BDLocation counts as none. The result is not stored.
        if (
                client != null
                && lastLocation == null
                ) {
            BDLocation lastLocation = client.getLastKnownLocation();
            if(lastLocation != null){
                BDLocation loc = new BDLocation();
                if(lastLocation.getLatitude()==loc.getLatitude() && lastLocation.getLongitude()==loc.getLongitude()){
                    return null;
                }

                VLocationInfo inf = new VLocationInfo(lastLocation);
                VLog.i(TAG, "getLastLocation() = " + inf);
                return inf;
            }else{
                return null;
            }
        } else {
            return lastLocation;
        }
    }
    
    /**
     * Accepts a fix only when it is non-null, neither coordinate equals the default one, and its
     * loc type is 61 or 161.
     */
    private boolean isBDLocationOk(BDLocation loc) {
        if (loc == null) {
            return false;
        } else if (
                errorLoc.getLatitude() == loc.getLatitude()
                || errorLoc.getLongitude() == loc.getLongitude()
                ) {
            //表示定位错误的一种状态
            return false;
        } else if(
                loc.getLocType() == 61 ||
                loc.getLocType() == 161
                ){
           return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        //获取定位结果
        synchronized (locs) {
            // Each waiting request without a result gets its own new VLocationInfo from an
            // accepted fix. lastLocation ends up as the last one made, and that object also has
            // gpsType 2.
            oldLocs.clear();
            for (LocStatus s : locs) {
                if (
                        s.location == null &&
                        isBDLocationOk(bdLocation)
                        ) {
                    //有请求但是未获得定位
                    s.location = lastLocation = new VLocationInfo(bdLocation);
                    s.location.gpsType = 2 ;
                }
                // Timed-out requests are filled from lastLocation and dropped here, so the later
                // remove in getLocation finds nothing to remove.
                if (s.isDone()) {
                    if (null == s.location)
                        s.location = lastLocation;
                    oldLocs.add(s);
                }
            }
            locs.removeAll(oldLocs);
            // Once the queue drains, the latest position is saved and the client stops; the next
            // getLocation starts it again.
            if (
                    locs.isEmpty()
                    && client != null
                    ) {
                //客户端停止工作，若有新的定位请求再开启
                if (lastLocation != null) {
                    try {
                        VParams.putParam("app_last_location_tagstring", 
                                JsonUtils.getObjectMapper().writeValueAsString(lastLocation));
                    }catch (Exception e) {
                        // 忽略序列化失败
                    }
                }
                client.stop();
            }
        }
    }
    
    /** 封装请求信息 */
    private static class LocStatus {
        int elapsedMs = 0;
        int timeoutMs = 0;
        VLocationInfo location;
        /**
         * Caps the wait at 20 s: second 25 gives 20000 ms.
         */
        public LocStatus(int second) {
            //最长等待20秒
            if (second > 20) {
                second = 20;
            }
            timeoutMs = second * 1000;
        }
        boolean isDone() {
            // A request finishes on a fix or when its counted time reaches the timeout.
            return elapsedMs >= timeoutMs || location != null;
        }
    }
}
