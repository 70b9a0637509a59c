package com.bririrex.app.sdk.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;
import com.bririrex.app.sdk.utils.VLog;

import java.util.List;

/**
 * Base of the DAOs over VYProvider: each DAO maps one model type to one table.
 */
public abstract class DbDao<T> {
    protected static final String TAG = "DbDao";

    protected final Context mContext;

    public DbDao(Context context) {
        mContext = context;
    }

    public abstract void insert(T t);

    public abstract List<T> queryAll();

    public abstract int update(T t);

    /**
     * Row id of the last insert on the provider's database connection, read through a
     * "last_insert_rowid()" projection on the table's uri; -1 when nothing comes back.
     */
    public long queryLastInsertRowid(Uri uri) {
        long id = -1;
        Cursor cursor = null;
        try {
            cursor = PluginProviderClient.query(RePlugin.getPluginContext(), uri,
                    new String[]{"last_insert_rowid()"}, null, null, "_id desc limit 0, 1");
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
        } catch (Exception e) {
            VLog.e(TAG, "queryLastInsertRowid " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Highest _id in the table of uri, -1 when the table is empty.
     */
    public long queryMaxRowid(Uri uri) {
        long id = -1;
        Cursor cursor = null;
        try {
            cursor = PluginProviderClient.query(RePlugin.getPluginContext(), uri,
                    new String[]{"_id"}, null, null, "_id desc limit 0, 1");
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
        } catch (Exception e) {
            VLog.e(TAG, "queryMaxRowid " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }
}
