/*
 * Stores statistic counters as rows of a content-provider table, one row per name, code and date.
 * All reads and writes go through PluginProviderClient against CONTENT_URI using the RePlugin
 * plugin context. update reads the existing row for the same name, code and date and adds the new
 * count to it, so callers insert the first row of a day and call update afterwards. The queries
 * copy each cursor row into a StatisticCountInfo, where is_need_update is read as true only when
 * it equals 1.
 */
package com.bririrex.app.sdk.bz.statistic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计计数数据表的访问类(按名称、编码和日期保存计数记录)<br>
 *
 */
public class StatisticCountDao extends DbDao<StatisticCountInfo> {
    public static final String  TAG             = "StatisticCountDao";
    public static final String  PATH            = "statisticcount";
    public static final String  PATH_ITEM       = PATH + "/*";
    /**
     * Built as the shared base content URI plus the table path. PATH_ITEM and the MIME type
     * strings use the same path segment.
     */
    public static final Uri     CONTENT_URI     = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String  CONTENT_TYPE    = "vnd.android.cursor.dir/vnd.vy.app." + PATH;
    public static final String  CONTENT_ITEM_TYPE  = "vnd.android.cursor.item/vnd.vy.app." + PATH;
    public static final String  NAME            = "name";
    public static final String  CODE            = "code";
    public static final String  CONFIG_TYPE     = "config_type";
    public static final String  COUNT           = "count";
    public static final String  DATE            = "date";
    public static final String  IS_NEED_UPDATE  = "is_need_update";    //采用 1 表示true, 0表示false
    /**
     * Creates only the original columns. The uuid and mode columns come from getNewAddColumns.
     */
    public static final String  CREATE_SQL      = "CREATE TABLE " + PATH + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + NAME + " VARCHAR,"
                                                    + CODE + " BIGINT," + CONFIG_TYPE + " BIGINT," + COUNT + " BIGINT,"
                                                    + DATE + " BIGINT," + IS_NEED_UPDATE + " TINYINT)";
    public static final String  UUID            = "uuid";
    public static final String  MODEL           = "mode";
    /**
     * Lists the two VARCHAR columns, uuid and the column named "mode", that CREATE_SQL does not
     * create. Both get null as the third VColumn argument.
     */
    public static List<VColumn> getNewAddColumns() {
    	List<VColumn> columns = new ArrayList<>();
    	//兼容以前,增加uuid字段
    	columns.add(new VColumn(UUID, "VARCHAR", null));
    	//兼容以前,增加model字段
    	columns.add(new VColumn(MODEL, "VARCHAR", null));
		return columns;
	}

    public StatisticCountDao(Context context) {
        super(context);
    }

    @Override
    public void insert(StatisticCountInfo info) {
        ContentValues values = new ContentValues();
        values.put(NAME, info.name);
        values.put(CODE, info.code);
        values.put(CONFIG_TYPE, info.configType);
        values.put(COUNT, info.count);
        values.put(DATE, info.date);
        values.put(IS_NEED_UPDATE, info.isNeedUpload);
        values.put(UUID, info.uuid);
        values.put(MODEL,info.model);
        mContext.getContentResolver();
        {
        	Uri localUri = CONTENT_URI;
        	PluginProviderClient.insert(RePlugin.getPluginContext(), localUri, values);
        }
    }

    @Override
    public List<StatisticCountInfo> queryAll() {
        List<StatisticCountInfo> list = new ArrayList<StatisticCountInfo>();
        Cursor cursor = null;
        mContext.getContentResolver();
        {
        	Uri localUri = CONTENT_URI;
        	cursor = PluginProviderClient.query(RePlugin.getPluginContext(), localUri, null, null, null, null);
        }
        if (cursor != null) {
            StatisticCountInfo info = null;
            while (cursor.moveToNext()) {
                info = new StatisticCountInfo();
                info.id = cursor.getInt(cursor.getColumnIndex("_id"));
                info.name = cursor.getString(cursor.getColumnIndex(NAME));
                info.code = cursor.getInt(cursor.getColumnIndex(CODE));
                // The stored boolean is read back as an integer; only 1 maps to true.
                info.isNeedUpload = cursor.getInt(cursor.getColumnIndex(IS_NEED_UPDATE)) == 1 ? true : false;
                info.configType = cursor.getInt(cursor.getColumnIndex(CONFIG_TYPE));
                info.count = cursor.getInt(cursor.getColumnIndex(COUNT));
                info.date = cursor.getLong(cursor.getColumnIndex(DATE));
                info.uuid = cursor.getString(cursor.getColumnIndex(UUID));
                info.model = cursor.getString(cursor.getColumnIndex(MODEL));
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
    public List<StatisticCountInfo> queryAllNeedUpdate() {
        // Selects rows whose is_need_update equals 1. The argument is passed as the string "1" to
        // match the stored integer.
        List<StatisticCountInfo> list = new ArrayList<StatisticCountInfo>();
        String selection = IS_NEED_UPDATE + "=?";
        String[] selectionArgs = new String[] {"1"};
        Cursor cursor = null;
        mContext.getContentResolver();
        {
        	Uri localUri = CONTENT_URI;
        	cursor = PluginProviderClient.query(RePlugin.getPluginContext(), localUri, null, selection, selectionArgs, null);
        }
        if (cursor != null) {
            StatisticCountInfo info = null;
            while (cursor.moveToNext()) {
                info = new StatisticCountInfo();
                info.id = cursor.getInt(cursor.getColumnIndex("_id"));
                info.name = cursor.getString(cursor.getColumnIndex(NAME));
                info.code = cursor.getInt(cursor.getColumnIndex(CODE));
                info.isNeedUpload = cursor.getInt(cursor.getColumnIndex(IS_NEED_UPDATE)) == 1 ? true : false;
                info.configType = cursor.getInt(cursor.getColumnIndex(CONFIG_TYPE));
                info.count = cursor.getInt(cursor.getColumnIndex(COUNT));
                info.date = cursor.getLong(cursor.getColumnIndex(DATE));
                info.uuid = cursor.getString(cursor.getColumnIndex(UUID));
                info.model = cursor.getString(cursor.getColumnIndex(MODEL));
                list.add(info);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * code and date are turned into strings for the selection arguments. Only the first matching
     * row is used, and the method returns null when the cursor is null or empty.
     */
    public StatisticCountInfo queryStatisticCountInfoByDate(String name, int code, long date) {
        StatisticCountInfo info = null;
        String selection = NAME + "=? and " + CODE + "=? and " + DATE + "=?";
        String[] selectionArgs = new String[] {name, "" + code, "" + date};
        Cursor cursor = null;
        mContext.getContentResolver();
        {
        	Uri localUri = CONTENT_URI;
        	cursor = PluginProviderClient.query(RePlugin.getPluginContext(), localUri, null, selection, selectionArgs, null);
        }
        if (cursor != null) {
            if (cursor.moveToNext()) {
                info = new StatisticCountInfo();
                info.id = cursor.getInt(cursor.getColumnIndex("_id"));
                info.name = cursor.getString(cursor.getColumnIndex(NAME));
                info.code = cursor.getInt(cursor.getColumnIndex(CODE));
                info.isNeedUpload = cursor.getInt(cursor.getColumnIndex(IS_NEED_UPDATE)) == 1 ? true : false;
                info.configType = cursor.getInt(cursor.getColumnIndex(CONFIG_TYPE));
                info.count = cursor.getInt(cursor.getColumnIndex(COUNT));
                info.date = cursor.getLong(cursor.getColumnIndex(DATE));
                info.uuid = cursor.getString(cursor.getColumnIndex(UUID));
                info.model = cursor.getString(cursor.getColumnIndex(MODEL));
                // The cursor is closed on both exit paths, here and below, before returning.
                cursor.close();
                return info;
            }
            cursor.close();
        }
        return null;
    }
    
    /**
     * Deletes all rows matching name, code and date and returns the number of rows the provider
     * reports as deleted.
     */
    public int delect(String name, int code, long date) {
    	String selection = StatisticCountDao.NAME + "=? and " + StatisticCountDao.CODE + "=? and " + StatisticCountDao.DATE + "=?";
    	String[] selectionArgs = new String[] {name, "" + code, "" + date};
    	mContext.getContentResolver();
        {
        	Uri localUri = CONTENT_URI;
        	return PluginProviderClient.delete(RePlugin.getPluginContext(), localUri, selection, selectionArgs);
        }
    }

    /**
     * 更新date日期，NAME=?and CODE=?的info数据
     * 说明：如果存在则函数执行count累加，不存在则返回-1
     * 
     * @param info
     * @return
     */
    @Override
    public int update(StatisticCountInfo info) {
        ContentValues values = new ContentValues();
        values.put(NAME, info.name);
        values.put(CODE, info.code);
        values.put(CONFIG_TYPE, info.configType);
        // The existing row supplies the base count and the _id for the update.
        StatisticCountInfo dbInfo = queryStatisticCountInfoByDate(info.name, info.code, info.date);
        if (dbInfo == null) {
            VLog.e(TAG, "dbInfo == null, can not update.");
            return -1;
        } else {
            // Counts add up: a stored count of 5 and an incoming count of 3 become 8. The other
            // columns are overwritten with the incoming values.
            values.put(COUNT, dbInfo.count + info.count);
            values.put(DATE, info.date);
            values.put(IS_NEED_UPDATE, info.isNeedUpload);
            values.put(UUID, info.uuid);
            values.put(MODEL, info.model);
            // Updating by _id changes only the row that was read, even if several rows share name,
            // code and date.
            String selection = "_id=?";
            String[] selectionArgs = new String[] {dbInfo.id + ""};
            {
            	mContext.getContentResolver();
            	{
            		Uri localUri = CONTENT_URI;
            		return PluginProviderClient.update(RePlugin.getPluginContext(), localUri, values, selection, selectionArgs);
            	}
            }
        }
    }
}
