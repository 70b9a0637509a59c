/*
 * Provides a generic base for a table served through the SDK's content provider. A subclass
 * supplies the name, version, columns and the mapping between an entity and a Cursor or
 * ContentValues. The constructor validates the name and version, initialises VProvider, derives
 * the URI, MIME types and create SQL, and finally registers the table with VProvider. All reads
 * and writes go through RePlugin's PluginProviderClient on CONTENT_URI, and the typed helpers are
 * built on the raw query, insert, update and delete methods.
 */
package com.bririrex.app.sdk.db.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTable<T extends BaseEntity> implements BaseColumns {
    public final Context mContext;
    final String tableName;
    final int tableVersion;
    public final Uri CONTENT_URI;
    final String path;
    final String pathItem;
    final String contentType;
    final String contentItemType;
    final String createSql;


    /**
     * The abstract getters run from this super-constructor before the subclass's own field
     * initialisers, so they must return values that do not depend on subclass instance fields.
     */
    public BaseTable(Context context) {
        mContext = context;
        tableName = getTableName();
        tableVersion = getTableVersion();
        validate();
        VProvider.init(mContext);
        // VProvider.init runs before baseContentUri is read here, and the table's URI is that base
        // plus one path segment holding the table name.
        CONTENT_URI = VProvider.baseContentUri.buildUpon().appendPath(tableName).build();
        path = tableName;
        pathItem = tableName + "/*";
        contentType = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.beltetix.sdk." + tableName;
        contentItemType = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.beltetix.sdk." + tableName;
        // The generated statement holds only the _id column, while getColumns is declared
        // separately for subclasses to supply.
        createSql = "CREATE TABLE " + tableName + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT)";

        // 向provider登记本表
        VProvider.addTable(this);
    }

    private void validate() {
        // Accepts only names of 7 or more characters, so a 6-character name such as "abcdef"
        // throws here. A version below 1 throws next.
        if (tableName == null || tableName.length() < 7) {
            throw new IllegalArgumentException("table name length must be >= 6.");
        }
        if (tableVersion < 1) {
            throw new IllegalArgumentException("table version must be >= 1, was 0.");
        }
    }

    private final ContentResolver getResolver() {
        return mContext.getContentResolver();
    }

    protected abstract String getTableName();

    protected abstract int getTableVersion();

    protected abstract List<TableColumn> getColumns();

    protected abstract T fromCursor(Cursor cursor);

    protected abstract ContentValues toContentValues(T t);

    /**
     * Writes the row, then reads last_insert_rowid() in a separate query and stores the result
     * back into t._id. It becomes -1 if that query returns no row.
     */
    public long insert(T t) {
        insert(toContentValues(t));
        t._id = queryLastInsertRowid();
        return t._id;
    }

    public List<T> queryAll() {
        return query(null, null, null);
    }

    public final long queryLastInsertRowid() {
        long id = -1;
        Cursor cursor = query(new String[]{"last_insert_rowid()"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Returns null when no row has this id.
     */
    public final T queryById(long id) {
        Cursor cursor = query(null, _ID + "=?", new String[]{String.valueOf(id)}, null);
        T t = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                t = fromCursor(cursor);
            }
            cursor.close();
        }
        return t;
    }

    public final long queryMaxRowid() {
        long rowid = -1;
        // The LIMIT clause rides inside sortOrder, so only the highest _id comes back. An empty
        // table yields -1.
        Cursor cursor = query(new String[]{_ID}, null, null, _ID + " desc limit 0" + ", 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                rowid = cursor.getLong(0);
            }
            cursor.close();
        }
        return rowid;
    }

    public final long queryCount() {
        long count = 0;
        // The count is read through the my_number alias, and a null cursor leaves the result at 0.
        Cursor cursor = query(new String[]{"count(*) as my_number"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                count = cursor.getLong(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return count;
    }

    public final Uri insert(ContentValues values) {
        ContentResolver resolver = getResolver();
        return PluginProviderClient.insert(RePlugin.getPluginContext(), CONTENT_URI, values);
    }

    public final int delete(String selection, String[] selectionArgs) {
        ContentResolver resolver = getResolver();
        return PluginProviderClient.delete(RePlugin.getPluginContext(), CONTENT_URI, selection, selectionArgs);
    }

    public int deleteById(long id) {
        ContentResolver resolver = mContext.getContentResolver();
        String where = _ID + "=?";
        String[] whereArgs = new String[]{id + ""};
        return PluginProviderClient.delete(RePlugin.getPluginContext(), CONTENT_URI, where,
                whereArgs);
    }

    /**
     * Every column from toContentValues is written to all rows matching the selection.
     */
    public final int update(T t, String selection, String[] selectionArgs) {
        int ret = 0;
        ContentResolver resolver = getResolver();
        ret = PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, toContentValues(t), selection,
                selectionArgs);
        return ret;
    }

    /**
     * Targets the single row whose _id equals t._id.
     */
    public final int update(T t) {
        return update(t, _ID + "=?", new String[]{String.valueOf(t._id)});
    }

    /**
     * A null or empty list does nothing. For example, entities with _id 5 and _id 0 update row 5
     * and insert the second, which then receives its new row id.
     */
    public final void updateAll(List<T> ts) {
        if (ts == null || ts.size() <= 0)
            return;
        // 已有ID的更新，否则插入
        for (T t : ts) {
            if (t._id > 0) {
                update(t, _ID + "=?", new String[]{"" + t._id});
            } else {
                insert(t);
            }
        }
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public final Cursor query(String[] projection, String selection, String[] selectionArgs,
                              String sortOrder) {
        ContentResolver resolver = getResolver();
        return PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, projection, selection, selectionArgs,
                sortOrder);
    }

    /**
     * Never returns null: a null cursor or no matches give an empty list, and each row otherwise
     * passes through fromCursor.
     */
    public final List<T> query(String selection, String[] selectionArgs, String sortOrder) {
        List<T> ts = new ArrayList<T>();
        Cursor cursor = query(null, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ts.add(fromCursor(cursor));
            }
            cursor.close();
        }
        return ts;
    }
}
