/*
 * Stores albums in the "valbum" table through the plugin content provider at CONTENT_URI, mapping
 * VAlbum's name, devName and createTime to one column each. insert writes a row, reads the new row
 * id back into album.id, and then registers the album through VAlbum.putAlbum. The query methods
 * build one VAlbum per cursor row and return an empty list when the cursor is null. queryByDevName
 * and queryById return the highest id first. update matches rows by id, and queryFirstById returns
 * the single row for an id, or null.
 */
package com.bririrex.app.sdk.bz.albummgr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;

import java.util.ArrayList;
import java.util.List;

public class VAlbumDao extends DbDao<VAlbum> {
    /**
     * The table name and content path for albums.
     */
    public static final String PATH = "valbum";
    public static final String PATH_ITEM = "valbum/*";
    /**
     * Every provider call in this class targets this URI: the base URI with PATH appended.
     */
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI
            .buildUpon().appendPath(PATH).build();
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vy.app.valbum";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.vy.app.valbum";
    //各数据列名，注意：一旦发布就不要再改了
    public static final String ALBUM_NAME = "album_name";
    public static final String DEVICE_NAME = "device_name";
    public static final String DATE = "create_date";

    public VAlbumDao(Context context) {
        super(context);
    }

    /**
     * AUTOINCREMENT stops SQLite from reusing ids of deleted rows, so a higher id always means a
     * later insert. DATE holds createTime as a BIGINT.
     */
    public static final String CREATE_SQL = "CREATE TABLE "+PATH+" ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + ALBUM_NAME + " VARCHAR,"
            + DEVICE_NAME + " VARCHAR,"
            + DATE + " BIGINT"
            + ")";
    /**
     * Reports no columns beyond CREATE_SQL, returning null rather than an empty list.
     */
    public static List<VColumn> getNewAddColumns(){
        return null;
    }

    public void insert(VAlbum album) {
        ContentValues values = new ContentValues();
        values.put(ALBUM_NAME, album.name);
        values.put(DEVICE_NAME, album.devName);
        values.put(DATE, album.createTime);
        // No _ID is written; the database assigns it.
        PluginProviderClient.insert(RePlugin.getPluginContext(),CONTENT_URI, values);
        // The generated id is read back after the insert and narrowed to int, so album.id is valid
        // only after this line.
        album.id = (int) queryLastInsertRowid(CONTENT_URI);
        // Registered only after the id is set, so the registry sees the stored id.
        VAlbum.putAlbum(album);
    }

    public List<VAlbum> queryAll() {
        List<VAlbum> result =  new ArrayList<VAlbum>();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),CONTENT_URI, null, null, null, null);
        // A null cursor returns an empty list, not null.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                VAlbum album = new VAlbum();
                // Columns are looked up by name, so their order in the table does not matter.
                album.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                album.name = cursor.getString(cursor.getColumnIndex(ALBUM_NAME));
                album.devName = cursor.getString(cursor.getColumnIndex(DEVICE_NAME));
                album.createTime = cursor.getLong(cursor.getColumnIndex(DATE));
                result.add(album);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * 更新指定相册
     */
    public int update(VAlbum album) {
        ContentValues values = new ContentValues();
        values.put(ALBUM_NAME, album.name);
        values.put(DEVICE_NAME, album.devName);
        values.put(DATE, album.createTime);
        // The id is bound as a selection argument, not written into the SQL text.
        String where = BaseColumns._ID + "=?";
        String[] selectionArgs = new String[]{album.id+""};
        // Returns the number of rows changed, which is 0 when no album has that id.
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, where, selectionArgs);
    }

    public List<VAlbum> queryByDevName(String deviceName) {
        List<VAlbum> result =  new ArrayList<VAlbum>();
        String where = DEVICE_NAME + "=?"; //可自行组装sql语句
        String[] selectionArgs = new String[]{deviceName};
        // Descending id puts the most recently inserted album first.
        String orderBy = BaseColumns._ID + " desc";
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null, where, selectionArgs, orderBy);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                VAlbum album = new VAlbum();
                album.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                album.name = cursor.getString(cursor.getColumnIndex(ALBUM_NAME));
                album.devName = cursor.getString(cursor.getColumnIndex(DEVICE_NAME));
                album.createTime = cursor.getLong(cursor.getColumnIndex(DATE));
                result.add(album);
            }
            cursor.close();
        }
        return result;
    }

    public List<VAlbum> queryById(int id) {
        List<VAlbum> result =  new ArrayList<VAlbum>();
        String where = BaseColumns._ID + "=?"; //可自行组装sql语句
        // Selection arguments are strings, so the int id is converted, for example 7 becomes "7".
        String[] selectionArgs = new String[]{id+""};
        String orderBy = BaseColumns._ID + " desc";
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null, where, selectionArgs, orderBy);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                VAlbum album = new VAlbum();
                album.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                album.name = cursor.getString(cursor.getColumnIndex(ALBUM_NAME));
                album.devName = cursor.getString(cursor.getColumnIndex(DEVICE_NAME));
                album.createTime = cursor.getLong(cursor.getColumnIndex(DATE));
                result.add(album);
            }
            cursor.close();
        }
        return result;
    }

    public VAlbum queryFirstById(int id) {
       List<VAlbum> list = queryById(id);
        // _ID is the primary key, so at most one row matches and the first one is the album.
        return list==null || list.isEmpty() ? null : list.get(0);
    }
}
