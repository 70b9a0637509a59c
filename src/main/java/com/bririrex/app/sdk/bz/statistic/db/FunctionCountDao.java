/*
 * Counts feature uses in a private SharedPreferences file, one long counter per key constant, and
 * uploads the counts to the statistics server as JSON. updateData adds one to a counter, getJson
 * turns the known counters into a FunctionCount object and then into JSON, and submitStatistics
 * posts that JSON. After a successful post, removeSent subtracts only the values that were sent.
 * Every read-modify-write of the counters locks on the shared preferences object, so increments
 * from other threads are neither lost nor counted twice.
 */
package com.bririrex.app.sdk.bz.statistic.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.bririrex.app.sdk.bz.statistic.model.FunctionCount;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

/**
 * The inherited mapper from AbsSrvDao does the JSON serialization in getJson.
 */
public class FunctionCountDao extends AbsSrvDao {
    public final static String TAG                      = "FunctionCountDao";
    public static final String SHAREPERFENCE            = "FunctionCount";
    public static final String WEIBOLINK                = "weiboLink";
    public static final String WEIBOVIDEO               = "weiboVideo";
    public static final String WEIBOIMG                 = "weiboImg";
    public static final String WEIBOLIVE                = "weiboLive";
    public static final String WEIXINLINK               = "weixinLink";
    public static final String WEIXINVIDEO              = "weixinVideo";
    public static final String WEIXINIMG                = "weixinImg";
    public static final String WEIXINLIVE               = "weixinLive";
    public static final String CUT                      = "cut";
    public static final String DOWNLOAD                 = "download";
    public static final String PLAYBACK                 = "playback";
    public static final String LINK                     = "link";
    public static final String APPPICTURE               = "appPicture";
    public static final String DEVPICTURE               = "devPicture";
    public static final String VIDICON                  = "vidicon";
    public static final String ISLASTDATASUBMIT         = "islastdataupdate";

    /**
     * This object is also the lock for every counter update, snapshot and removal.
     */
    private SharedPreferences   sp;
    /**
     * One editor is reused for every write and is only used while holding the lock on sp, except
     * in clearAll.
     */
    private SharedPreferences.Editor editor;
    private Context             context;

    public FunctionCountDao(Context context) {
        this.context = context;
        this.sp = this.context.getSharedPreferences(SHAREPERFENCE, Context.MODE_PRIVATE);
        this.editor = sp.edit();
    }
    
    /**
     * Runs submitStatistics on a separate VRunnable, so the HTTP call does not block the caller;
     * the result code is not used.
     */
    public void initData(){
    	new VRunnable("submit_statistical_data") {
			@Override
			public void vrun() {
				submitStatistics();
			}
		}.start();
    }

    /**
     * 提交统计数据到服务器，提交成功后清空本地计数
     */
    public int submitStatistics() {
    	// The raw map and the JSON are taken under the same lock, so they describe the same
    	// counter values.
    	final Map<String, ?> sent;
    	String params;
    	synchronized (sp) {
    		sent = sp.getAll();
    		params = getJson();
    	}
    	try {
    		HttpRequest request = HttpRequest.post(ServerApiV1.SERVER_UPDATE_STATISTIC);
    		request.contentType("application/json");
    		request.send(params);
    		int rspcode = request.code();
    		String rspBody = request.body();
    		VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", ServerApiV1.SERVER_UPDATE_STATISTIC, params, rspcode, rspBody));
    		// On any status other than 200, or on an exception, the counters are left untouched so
    		// the next submission sends them again; the method returns -1 for failure and 0 for
    		// success.
    		if (rspcode != 200) {
    			ServerUtils.handleErrRsp(rspBody);
    			return -1;
    		}else{
    			removeSent(sent);
    		}
    	} catch (Exception e) {
    		VLog.e(TAG, e);
    		return -1;
    	}
    	return 0;
    }

    /**
     * Subtracts the sent values from the current ones instead of clearing everything, because
     * counts can grow during the request. For example, if cut was 3 when sent and is 5 now, 2 is
     * kept. If the value did not grow, or either value is not a Long, the key is removed.
     */
    private void removeSent(Map<String, ?> sent) {
    	synchronized (sp) {
    		Map<String, ?> now = sp.getAll();
    		for (Map.Entry<String, ?> entry : sent.entrySet()) {
    			Object before = entry.getValue();
    			Object current = now.get(entry.getKey());
    			if (before instanceof Long && current instanceof Long
    					&& (Long) current - (Long) before > 0) {
    				editor.putLong(entry.getKey(), (Long) current - (Long) before);
    			} else {
    				editor.remove(entry.getKey());
    			}
    		}
    		editor.commit();
    	}
    }
    
    public void clearAll(){
    	// Clears every key without taking the lock, including counts that have not been sent yet.
    	editor.clear().commit();
    }
    
    public void update(String key){
    	updateData(key);
    }

    public void updateData(String key){
        //更新SharedPreferences数据
        synchronized (sp) {
            // A missing key starts at 0, so the first call stores 1.
            long count = sp.getLong(key, 0) + 1;
            editor.putLong(key, count).commit();
        }
		// The log reads all counters after the lock is released, so it may already include later
		// updates.
		VLog.i(TAG, sp.getAll().toString());
    }
    
    /**
     * Missing counters are written as 0. Keys outside the fifteen setter calls are not included.
     * If Jackson fails, the stack trace is printed and an empty string is returned.
     */
    public String getJson(){
    	FunctionCount functional = new FunctionCount();
		functional.setAppPicture(sp.getLong(APPPICTURE, 0));
		functional.setCut(sp.getLong(CUT, 0));
		functional.setDevPicture(sp.getLong(DEVPICTURE, 0));
		functional.setDownload(sp.getLong(DOWNLOAD, 0));
		functional.setLink(sp.getLong(LINK, 0));
		functional.setPlayback(sp.getLong(PLAYBACK, 0));
		functional.setVidicon(sp.getLong(VIDICON, 0));
		functional.setWeiboImg(sp.getLong(WEIBOIMG, 0));
		functional.setWeiboLink(sp.getLong(WEIBOLINK, 0));
		functional.setWeiboLive(sp.getLong(WEIBOLIVE, 0));
		functional.setWeiboVideo(sp.getLong(WEIBOVIDEO, 0));
		functional.setWeixinImg(sp.getLong(WEIXINIMG, 0));
		functional.setWeixinLink(sp.getLong(WEIXINLINK, 0));
		functional.setWeixinLive(sp.getLong(WEIXINLIVE, 0));
		functional.setWeixinVideo(sp.getLong(WEIXINVIDEO, 0));
		String json = "";
		try {
			json = mapper.writeValueAsString(functional);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return json;
    }
}
