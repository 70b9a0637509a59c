/*
 * Stores statistic status records as rows of a content-provider table, keyed by name, code and
 * uuid. The methods read and write them through PluginProviderClient against CONTENT_URI in the
 * RePlugin plugin context. update overwrites every column of the matching rows. delect reuses the
 * single-row query and update to switch a row's upload flag off instead of removing the row. The
 * query methods build StatisticStatusInfo objects the same way, reading is_need_update as true
 * only when it equals 1.
 */
package com.bririrex.app.sdk.bz.statistic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;
import com.bririrex.app.sdk.bz.statistic.model.StatisticStatusInfo;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计状态数据表的访问类(按名称、编码和uuid保存状态记录)<br>
 *
 */
public class StatisticStatusDao extends DbDao<StatisticStatusInfo> {
    public static final String  TAG             = "StatisticStatusDao";
    public static final String  PATH            = "statisticstatus";
    public static final String  PATH_ITEM       = PATH + "/*";
    public static final Uri     CONTENT_URI     = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String  CONTENT_TYPE    = "vnd.android.cursor.dir/vnd.vy.app." + PATH;
    public static final String  CONTENT_ITEM_TYPE  = "vnd.android.cursor.item/vnd.vy.app." + PATH;
    public static final String  NAME            = "name";
    public static final String  CODE            = "code";
    public static final String  CONFIG_TYPE     = "config_type";
    public static final String  UUID            = "uuid";
    public static final String  TYPE            = "type";
    public static final String  CONFIG_VALUE    = "config_value";
    public static final String  IS_NEED_UPDATE  = "is_need_update";    //采用 1 表示true, 0表示false
    /**
     * Unlike the count table, this table creates its uuid column in CREATE_SQL.
     */
    public static final String  CREATE_SQL      = "CREATE TABLE " + PATH + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + NAME + " VARCHAR,"
                                                    + CODE + " BIGINT," + CONFIG_TYPE + " BIGINT," + UUID + " VARCHAR,"
                                                    + TYPE + " BIGINT," + CONFIG_VALUE + " VARCHAR," + IS_NEED_UPDATE + " TINYINT)";

    public StatisticStatusDao(Context context) {
        super(context);
    }

    @Override
    public void insert(StatisticStatusInfo info) {
        ContentValues values = new ContentValues();
        values.put(NAME, info.name);
        values.put(CODE, info.code);
        values.put(CONFIG_TYPE, info.configType);
        values.put(UUID, info.uuid);
        values.put(TYPE, info.type);
        values.put(CONFIG_VALUE, info.configValue);
        values.put(IS_NEED_UPDATE, info.isNeedUpload);
        mContext.getContentResolver();
        {
        	Uri localUri = CONTENT_URI;
        	PluginProviderClient.insert(RePlugin.getPluginContext(), localUri, values);
        }
    }
    
    /**
     * Returns null rather than a list of columns.
     */
    public static List<VColumn> getNewAddColumns() {
		return null;
	}

    /**
     * Matches on name, code and uuid together and returns only the first matching row. It returns
     * null when the cursor is null or has no rows.
     */
    public StatisticStatusInfo queryStatisticStatusInfoByNameAndCode(String name, int code, String uuid) {
        StatisticStatusInfo info = null;
        String selection = NAME + "=? and " + CODE + "=? and " + UUID + "=?";
        String[] selectionArgs = new String[] {name, "" + code, uuid};
        Cursor cursor = null;
        mContext.getContentResolver();
        {
        	Uri localUri = CONTENT_URI;
        	cursor = PluginProviderClient.query(RePlugin.getPluginContext(), localUri, null, selection, selectionArgs, null);
        }
        if (cursor != null) {
            if (cursor.moveToNext()) {
                info = new StatisticStatusInfo();
                info.id = cursor.getInt(cursor.getColumnIndex("_id"));
                info.name = cursor.getString(cursor.getColumnIndex(NAME));
                info.code = cursor.getInt(cursor.getColumnIndex(CODE));
                info.configType = cursor.getInt(cursor.getColumnIndex(CONFIG_TYPE));
                info.isNeedUpload = cursor.getInt(cursor.getColumnIndex(IS_NEED_UPDATE)) == 1 ? true : false;
                info.uuid = cursor.getString(cursor.getColumnIndex(UUID));
                info.type = cursor.getInt(cursor.getColumnIndex(TYPE));
                info.configValue = cursor.getString(cursor.getColumnIndex(CONFIG_VALUE));
                // Both return paths close the cursor first.
                cursor.close();
                return info;
            }
            cursor.close();
        }
        return null;
    }

    @Override
    public List<StatisticStatusInfo> queryAll() {
        List<StatisticStatusInfo> list = new ArrayList<StatisticStatusInfo>();
        Cursor cursor = null;
        mContext.getContentResolver();
        {
        	Uri localUri = CONTENT_URI;
        	cursor = PluginProviderClient.query(RePlugin.getPluginContext(), localUri, null, null, null, null);
        }
        if (cursor != null) {
            StatisticStatusInfo info = null;
            while (cursor.moveToNext()) {
                info = new StatisticStatusInfo();
                info.id = cursor.getInt(cursor.getColumnIndex("_id"));
                info.name = cursor.getString(cursor.getColumnIndex(NAME));
                info.code = cursor.getInt(cursor.getColumnIndex(CODE));
                info.isNeedUpload = cursor.getInt(cursor.getColumnIndex(IS_NEED_UPDATE)) == 1 ? true : false;
                info.configType = cursor.getInt(cursor.getColumnIndex(CONFIG_TYPE));
                info.uuid = cursor.getString(cursor.getColumnIndex(UUID));
                info.type = cursor.getInt(cursor.getColumnIndex(TYPE));
                info.configValue = cursor.getString(cursor.getColumnIndex(CONFIG_VALUE));
                list.add(info);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 返回所有需要更新的数据
     * 
     * @return
     */
    public List<StatisticStatusInfo> queryAllNeedUpdate() {
        // Filters on is_need_update = "1", the rows still waiting to be uploaded.
        List<StatisticStatusInfo> list = new ArrayList<StatisticStatusInfo>();
        String selection = IS_NEED_UPDATE + "=?";
        String[] selectionArgs = new String[] {"1"};
        Cursor cursor = null;
        mContext.getContentResolver();
        {
        	Uri localUri = CONTENT_URI;
        	cursor = PluginProviderClient.query(RePlugin.getPluginContext(), localUri, null, selection, selectionArgs, null);
        }
        if (cursor != null) {
            StatisticStatusInfo info = null;
            while (cursor.moveToNext()) {
                info = new StatisticStatusInfo();
                info.id = cursor.getInt(cursor.getColumnIndex("_id"));
                info.name = cursor.getString(cursor.getColumnIndex(NAME));
                info.code = cursor.getInt(cursor.getColumnIndex(CODE));
                info.isNeedUpload = cursor.getInt(cursor.getColumnIndex(IS_NEED_UPDATE)) == 1 ? true : false;
                info.configType = cursor.getInt(cursor.getColumnIndex(CONFIG_TYPE));
                info.uuid = cursor.getString(cursor.getColumnIndex(UUID));
                info.type = cursor.getInt(cursor.getColumnIndex(TYPE));
                info.configValue = cursor.getString(cursor.getColumnIndex(CONFIG_VALUE));
                list.add(info);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 更新NAME=?and CODE=?and UUID=?的info数据
     * 
     * @param info
     * @return
     */
    @Override
    public int update(StatisticStatusInfo info) {
        // Every row matching name, code and uuid is overwritten with the same values; the result
        // is the provider's count of updated rows.
        String selection = NAME + "=? and " + CODE + "=? and " + UUID + "=?";
        String[] selectionArgs = new String[] {info.name, "" + info.code, info.uuid};
        ContentValues values = new ContentValues();
        values.put(NAME, info.name);
        values.put(CODE, info.code);
        values.put(CONFIG_TYPE, info.configType);
        values.put(UUID, info.uuid);
        values.put(TYPE, info.type);
        values.put(CONFIG_VALUE, info.configValue);
        values.put(IS_NEED_UPDATE, info.isNeedUpload);
        mContext.getContentResolver();
        {
        	Uri localUri = CONTENT_URI;
        	return PluginProviderClient.update(RePlugin.getPluginContext(), localUri, values, selection, selectionArgs);
        }
    }
    
    /**
     * 将NAME=?and CODE=?and UUID=?的数据标记为不需要更新，未找到或已不需要更新时返回-1
     * 
     * @param name
     * @param code
     * @param uuid
     * @return
     */
    public int delect(String name, int code, String uuid){
    	// Reads the current row so that only a row still flagged for upload is changed. The flag
    	// is cleared in memory and written back through update, which matches the same name, code
    	// and uuid.
    	StatisticStatusInfo dbInfo = queryStatisticStatusInfoByNameAndCode(name, code, uuid);
        if (dbInfo != null && dbInfo.isNeedUpload) {
        	dbInfo.isNeedUpload = false;
        	return update(dbInfo);
        }
        return -1;
    }
}
