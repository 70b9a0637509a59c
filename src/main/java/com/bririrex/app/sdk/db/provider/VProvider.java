/*
 * Serves a ContentProvider whose tables are registered at run time and prepared lazily in a single
 * SQLite database. A BaseTable registers itself through addTable, which stores it in a static map
 * by name and syncs its record in the master table. The first query, insert, update or delete
 * naming a table in a uri goes through tableOf. tableOf creates the table if needed, adds any
 * missing columns, and remembers the table as ready for the life of this provider instance. Writes
 * notify observers through RePlugin's provider client.
 */
package com.bririrex.app.sdk.db.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bririrex.app.sdk.provider.SelectionBuilder;
import com.bririrex.app.sdk.utils.VLog;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provider of the self-describing tables (BaseTable): each table registers itself here and in the
 * master table "beltetix_table_master" (name, version, paths, types, uri). A table is created in
 * the database "vsdk.db" on first use, and columns its getColumns() lists are added when missing.
 * Authority: the app's package name + ".vprovider"; content://authority/table[/id].
 */
public class VProvider extends ContentProvider {
    private static final String TAG = "VProvider";
    static final String MASTER_TABLE = "beltetix_table_master";
    private static final String DATABASE_NAME = "vsdk.db";

    /**
     * Volatile so every thread sees the base uri once init has set it. insert builds the uris it
     * returns from this value.
     */
    public static volatile Uri baseContentUri;
    /**
     * Registered tables by name, shared by all provider instances and filled by addTable; tableOf
     * and getType look tables up here.
     */
    private static final Map<String, BaseTable<?>> sTables = new ConcurrentHashMap<>();

    private SQLiteOpenHelper mHelper;
    private final Set<String> mReadyTables = new HashSet<>();

    /** Sets the base uri from the app's package; later calls change nothing. */
    public static synchronized void init(Context context) {
        if (baseContentUri == null) {
            baseContentUri = Uri.parse("content://" + context.getPackageName() + ".vprovider");
        }
    }

    /**
     * Registers a table and records it in the master table; a new version or uri is written
     * there too.
     */
    public static void addTable(BaseTable<?> table) {
        // The table is put in the map before the master-table write, so it stays usable through
        // tableOf even if that write fails and is only logged.
        sTables.put(table.tableName, table);
        try {
            MasterTableDao master = new MasterTableDao(table.mContext);
            MasterTableDao.VTable vt = master.getOrCreateTable(table.tableName);
            if (vt == null) {
                return;
            }
            String uri = table.CONTENT_URI.toString();
            // The master record is rewritten only when the version or the uri differs from what is
            // stored, which avoids a write on every registration.
            if (vt.version != table.tableVersion || !uri.equals(vt.contentUri)) {
                vt.version = table.tableVersion;
                vt.path = table.path;
                vt.pathItem = table.pathItem;
                vt.contentType = table.contentType;
                vt.contentItemType = table.contentItemType;
                vt.contentUri = uri;
                master.updateTable(vt);
            }
        } catch (Exception e) {
            VLog.e(TAG, "addTable " + table.tableName + ": " + e.getMessage());
        }
    }

    @Override
    public boolean onCreate() {
        init(getContext());
        // The helper stays at version 1 and onUpgrade does nothing; schema growth is handled
        // instead by addMissingColumns when a table is first used.
        mHelper = new SQLiteOpenHelper(getContext(), DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The master table starts with only _id. Its other columns are added from
                // MasterTableDao.getColumns() the first time a uri names it.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + MASTER_TABLE + " (" + BaseColumns._ID
                        + " INTEGER PRIMARY KEY AUTOINCREMENT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table a uri names, created and completed in the database if need be. */
    private String tableOf(SQLiteDatabase db, Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        String name = segments.get(0);
        // Holding the lock across the check, the CREATE and the ALTER statements keeps concurrent
        // binder threads from preparing the same table twice.
        synchronized (mReadyTables) {
            if (mReadyTables.contains(name)) {
                return name;
            }
            if (MASTER_TABLE.equals(name)) {
                addMissingColumns(db, name, MasterTableDao.getColumns());
            } else {
                BaseTable<?> table = sTables.get(name);
                if (table == null) {
                    throw new IllegalArgumentException("Unknown table: " + uri);
                }
                // This rewrite lets the stored CREATE statement run against a table that already
                // exists. It takes effect only if createSql contains exactly "CREATE TABLE ".
                db.execSQL(table.createSql.replaceFirst("CREATE TABLE ", "CREATE TABLE IF NOT EXISTS "));
                List<TableColumn> columns = table.getColumns();
                addMissingColumns(db, name, columns);
            }
            mReadyTables.add(name);
        }
        return name;
    }

    private static void addMissingColumns(SQLiteDatabase db, String table, List<TableColumn> columns) {
        if (columns == null) {
            return;
        }
        Set<String> present = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (c.moveToNext()) {
                present.add(c.getString(c.getColumnIndex("name")));
            }
        } finally {
            c.close();
        }
        for (TableColumn col : columns) {
            if (!present.contains(col.name)) {
                String sql = "ALTER TABLE " + table + " ADD " + col.name + " " + col.dataType;
                // The default is appended as it stands. For example, a column size, INTEGER,
                // default 0 gives "ALTER TABLE t ADD size INTEGER DEFAULT 0".
                if (col.dftValue != null) {
                    sql += " DEFAULT " + col.dftValue;
                }
                db.execSQL(sql);
            }
        }
    }

    private SelectionBuilder selection(SQLiteDatabase db, Uri uri) {
        SelectionBuilder builder = new SelectionBuilder().table(tableOf(db, uri));
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 1) {
            builder.where(BaseColumns._ID + "=?", segments.get(1));
        }
        return builder;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A writable database is opened even for a read, because tableOf may have to create or
        // alter the table first.
        SQLiteDatabase db = mHelper.getWritableDatabase();
        return selection(db, uri).where(selection, selectionArgs).query(db, projection, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String name = segments.isEmpty() ? null : segments.get(0);
        // getType never creates anything. For a table that is not registered it returns null
        // instead of throwing as the data methods do.
        if (MASTER_TABLE.equals(name)) {
            return segments.size() > 1 ? MasterTableDao.contentItemType : MasterTableDao.contentType;
        }
        BaseTable<?> table = name == null ? null : sTables.get(name);
        if (table == null) {
            return null;
        }
        return segments.size() > 1 ? table.contentItemType : table.contentType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        long id = db.insertOrThrow(tableOf(db, uri), null, values);
        PluginProviderClient.notifyChange(RePlugin.getPluginContext(), uri, null);
        // The returned uri is built from baseContentUri and the table segment, not from the
        // caller's uri. An insert into table foo that gets row id 7 returns baseContentUri +
        // "/foo/7".
        return Uri.withAppendedPath(baseContentUri, uri.getPathSegments().get(0) + "/" + id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = selection(db, uri).where(selection, selectionArgs).delete(db);
        PluginProviderClient.notifyChange(RePlugin.getPluginContext(), uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = selection(db, uri).where(selection, selectionArgs).update(db, values);
        PluginProviderClient.notifyChange(RePlugin.getPluginContext(), uri, null);
        return count;
    }
}
