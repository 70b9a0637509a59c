/*
 * Stores and reads VImage records in a "vimage" table that sits behind a RePlugin plugin content
 * provider at CONTENT_URI. Writes turn a VImage's fields into ContentValues, and updates match
 * rows by _id or by file path. Reads go through unpackData, which turns each cursor row into a
 * VImage, can skip rows whose file is gone from disk, refreshes thumbnails for some entries and
 * closes the cursor. Most queries filter on the deleted, download-finished, album, type or
 * favourite columns and sort newest first by create date; row limits ride on the end of the sort
 * string. Deleting by path also runs the file through the system media scanner and can remove its
 * MediaStore image row.
 */
package com.bririrex.app.sdk.bz.albummgr.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;
import com.bririrex.app.sdk.sharedata.VSingleFile;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.List;

/**
 * A DAO over one provider table. Every query and write passes RePlugin's plugin context and
 * CONTENT_URI to PluginProviderClient, so no row access goes through mContext's resolver.
 */
public class VImageDao extends DbDao<VImage> {
    /**
     * This name is both the table name in CREATE_SQL and the last path segment of CONTENT_URI.
     */
    public static final String PATH = "vimage";

    /**
     * Built by adding PATH to the contract's base URI, giving the base URI followed by "/vimage".
     * Every query, insert, update and delete in this class targets it.
     */
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.vy.app.vimage";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vy.app.vimage";

    public static final String PATH_ITEM = "vimage/*";

    public static final String FILE_PATH = "file_path";

    public static final String FILE_SIZE = "file_size";

    public static final String FILE_TYPE = "file_type";

    public static final String FILE_ALBUM = "album_id";

    public static final String FILE_STORY = "story_id";

    /**
     * The IS_* columns hold 1 or 0. Writes map booleans with a ternary, and unpackData reads a
     * column as true only when it equals exactly 1, so any other stored value reads back as false.
     */
    public static final String IS_NEW = "is_new";

    public static final String IS_FAVE = "fave";

    public static final String IS_DELETE = "is_deleted";

    public static final String IS_DOWN_FINISH = "is_down_finish";

    /**
     * LOCATION, LONGITUDE and LATITUDE are stored as text. queryGpsImg and queryByAttachVideoPath
     * compare the coordinates as strings, not as numbers.
     */
    public static final String LOCATION = "location";

    public static final String LONGITUDE = "longitude";

    public static final String LATITUDE = "latitude";

    /**
     * The create date is the sort key for almost every query here. queryAllExist also filters on
     * it as a range, and queryOneExistByCreatTime needs an exact match on it.
     */
    public static final String DATE = "create_date";

    public static final String DES = "des";

    public static final String ATTACH_VIDEO_NAME = "attachVideoName";
    public static final String ATTACH_IMG_NAME = "attachImgName";
    public static final String ATTACH_THUM_URL = "attach_thum_url";
    public static final String IS_ASSOCIATE_FILE = "is_associate_file";
    public static final String CLOUD_ALBUM_ID = "cloud_album_id";
    public static final String REMOTE_URL = "remote_url";

    /**
     * The schema for a fresh table. REMOTE_URL, ATTACH_IMG_NAME, ATTACH_THUM_URL,
     * IS_ASSOCIATE_FILE and CLOUD_ALBUM_ID are not in it. insert, update and unpackData all use
     * those columns, so the table needs them from getNewAddColumns before those calls work;
     * unpackData's getColumnIndex would otherwise return -1.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + PATH + " ("
            + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + FILE_PATH + " VARCHAR," + FILE_SIZE + " BIGINT," + FILE_TYPE
            + " TINYINT," + FILE_ALBUM + " TINYINT," + FILE_STORY + " TINYINT,"
            + IS_NEW + " TINYINT," + IS_FAVE + " TINYINT," + IS_DELETE
            + " TINYINT," + IS_DOWN_FINISH + " TINYINT," + LOCATION + " VARCHAR,"
            + LONGITUDE + " VARCHAR," + LATITUDE + " VARCHAR," + DATE
            + " BIGINT," + DES + " VARCHAR," + ATTACH_VIDEO_NAME + " VARCHAR)";

    public VImageDao(Context context) {
        super(context);
    }

    /**
     * Returns a fresh list of column definitions: name, SQL type, then a default. The three
     * VARCHAR-style text columns and FILE_STORY pass null as the default. IS_ASSOCIATE_FILE and
     * CLOUD_ALBUM_ID pass 0. FILE_STORY and DES also appear in CREATE_SQL.
     */
    public static List<VColumn> getNewAddColumns() {
        List<VColumn> columns = new ArrayList<>();
        columns.add(new VColumn(FILE_STORY, "TINYINT", null));
        columns.add(new VColumn(DES, "VARCHAR", null));
        columns.add(new VColumn(REMOTE_URL, "VARCHAR", null));

        columns.add(new VColumn(ATTACH_IMG_NAME, "VARCHAR", null));
        columns.add(new VColumn(ATTACH_THUM_URL, "VARCHAR", null));
        columns.add(new VColumn(IS_ASSOCIATE_FILE, "TINYINT", 0));
        columns.add(new VColumn(CLOUD_ALBUM_ID, "BIGINT", 0));

        return columns;
    }

    @Override
    public void insert(VImage t) {
        insert(t, false);
    }
    /**
     * Writes every column except _id, which the table assigns through AUTOINCREMENT. Booleans are
     * stored as 1 or 0 so that unpackData's "1 ==" test reads them back.
     */
    public void insert(VImage t, boolean toReturnId) {
        ContentValues values = new ContentValues();
        values.put(FILE_PATH, t.localUrl);
        values.put(FILE_SIZE, t.fileSize);
        values.put(FILE_TYPE, t.type);
        values.put(FILE_ALBUM, t.albumsId);
        values.put(FILE_STORY, t.storyId);
        values.put(IS_NEW, t.isNew?1:0);
        values.put(IS_FAVE, t.isFave?1:0);
        values.put(IS_DELETE, t.isDeleted?1:0);
        values.put(IS_DOWN_FINISH, t.isDownFinish?1:0);
        values.put(LOCATION, t.location);
        values.put(LONGITUDE, t.longitude);
        values.put(LATITUDE, t.latitude);
        values.put(DATE, t.createTime);
        values.put(DES, t.des);
        values.put(REMOTE_URL, t.remoteUrl);
        values.put(CLOUD_ALBUM_ID, t.cloudAlbumId);
        values.put(ATTACH_VIDEO_NAME, t.attachVideoUrl);
        values.put(ATTACH_IMG_NAME, t.attachImgUrl);
        values.put(ATTACH_THUM_URL, t.thumUrl);
        values.put(IS_ASSOCIATE_FILE, t.isAssociateFile?1:0);

        mContext.getContentResolver();
        PluginProviderClient.insert(RePlugin.getPluginContext(), CONTENT_URI,
                values);
        // Only when asked does this fill t.id, from queryLastInsertRowid cast to int. update and
        // updateDeleteFlag match on _id, so a VImage inserted without this has no usable id for
        // them.
        if(toReturnId){
            t.id = (int) queryLastInsertRowid(CONTENT_URI);
        }
    }

    /**
     * Returns every row, deleted and undownloaded ones included, newest first. The caller chooses
     * whether rows whose file is missing on disk are dropped.
     */
    public List<VImage> queryAll(boolean isCheckExist) {
        mContext.getContentResolver();
        String sort = DATE + " desc";
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, null, null,
                sort);
        return unpackData(cursor, isCheckExist);
    }

    @Override
    public List<VImage> queryAll() {
        mContext.getContentResolver();
        String sort = DATE + " desc";
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, null, null, sort);
        return unpackData(cursor);
    }

    /**
     * 获取适配相册/图片播放列表的所有存在的文件
     */
    public List<VImage> queryAllExist(long albumId, long wrongFileStartTime, long currentTime) {
        // Matches rows in the album that are not deleted and whose create date falls within the
        // two bounds, inclusive. Rows whose file is missing on disk are dropped.
        List<VImage> list = null;
        String where = FILE_ALBUM + "=? and " + IS_DELETE + "=? and " + DATE +">?"+ " and "+DATE +"<?";
        // The bounds are moved outward by one so the strict > and < act inclusively. Example:
        // wrongFileStartTime 100 and currentTime 200 give args "99" and "201", which match dates
        // 100 through 200. The text args compare as numbers because SQLite applies the column's
        // integer affinity.
        String[] selectionArgs = { String.valueOf(albumId), String.valueOf(0), wrongFileStartTime - 1 + "",  currentTime+1+""};
        String sort = DATE + " desc";
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);
        list = unpackData(cursor);
        return list;
    }
    /**
     * Returns rows that are not deleted and finished downloading, newest first. Files missing on
     * disk are dropped.
     */
    public List<VImage> queryAllExist() {
        List<VImage> list = null;
        String where = IS_DELETE + "=? and " + IS_DOWN_FINISH + "=?";
        String [] selectionArgs = { String.valueOf(0),String.valueOf(1)};
        String sort = DATE + " desc";
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);
        list = unpackData(cursor);
        return list;
    }
    public List<VImage> queryTopSizeExist(int size) {
        List<VImage> list = null;
        String where = IS_DELETE + "=? and " + IS_DOWN_FINISH + "=?";
        String [] selectionArgs = { String.valueOf(0), String.valueOf(1)};
        // LIMIT is appended to the ORDER BY text because the provider call has no separate limit
        // parameter. A size of zero or less becomes 1. Example: size 0 gives "create_date desc
        // limit 0, 1", and size 20 gives "... limit 0, 20". Files missing on disk are dropped
        // after the limit, so fewer than size items can come back.
        String sort = DATE + " desc limit 0, "+(size>0?size:1);
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);
        list = unpackData(cursor);
        return list;
    }
    //排除指定类型的文件
    public List<VImage> queryTopSizeExistExcludeType(int size, int [] types) {
        // types must not be null, since types.length is read straight away.
        List<VImage> list = null;
        StringBuilder excludeType = new StringBuilder();
        // Joins the types with commas and no trailing comma. Example: {3, 5} gives "3,5" and {4}
        // gives "4"; an empty array gives "". The result forms the NOT IN list of the where clause.
        for (int i = 0; i < types.length; i++) {
            if(i==types.length-1){
                excludeType.append(types[i]);
                break;
            }
            excludeType.append(types[i]);
            excludeType.append(",");
        }
        // The joined types are written straight into the SQL rather than bound as arguments. This
        // works because they come from an int array and so are plain numbers.
        String where = IS_DELETE + "=? and " + IS_DOWN_FINISH + "=? and "+FILE_TYPE+" NOT IN ("+excludeType.toString()+")";
        String [] selectionArgs = { String.valueOf(0), String.valueOf(1)};
        String sort = DATE + " desc limit 0, "+(size>0?size:1);
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);
        list = unpackData(cursor);
        // The limit is applied in SQL before removeLongPic filters by name, so the result can be
        // shorter than size even when more rows qualify.
        return removeLongPic(list);
    }
    //排除指定类型的文件
    public List<VImage> queryAllExistExcludeType(int [] types) {
        // Same filter as queryTopSizeExistExcludeType, with no row limit. The type list is joined
        // by the same loop.
        List<VImage> list = null;
        StringBuilder excludeType = new StringBuilder();
        for (int i = 0; i < types.length; i++) {
            if(i==types.length-1){
                excludeType.append(types[i]);
                break;
            }
            excludeType.append(types[i]);
            excludeType.append(",");
        }
        String where = IS_DELETE + "=? and " + IS_DOWN_FINISH + "=? and "+FILE_TYPE+" NOT IN ("+excludeType.toString()+")";
        String [] selectionArgs = { String.valueOf(0), String.valueOf(1)};
        String sort = DATE + " desc";
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);
        list = unpackData(cursor);
        return removeLongPic(list);
    }
    /**
     * Builds a new list with the input order kept. It drops every image whose file name contains
     * the snapshot_drive_score key name, the snapshot_drive_track key name, or "ST_". name is set
     * by unpackData from the file path, so each entry must have come from there.
     */
    private List<VImage> removeLongPic(List<VImage> vImageList) {
        List<VImage> list = new ArrayList<>();
        for (VImage vImage : vImageList){
            // A contains test, not a prefix test, so "ST_" anywhere in the name excludes the item.
            // Example: "IMG_ST_01.jpg" is removed and "IMG_01.jpg" is kept.
            if(!(vImage.name.contains(VSingleFile.SFKey.snapshot_drive_score.getName())||
                    vImage.name.contains(VSingleFile.SFKey.snapshot_drive_track.getName())||
                        vImage.name.contains("ST_"))){
                    list.add(vImage);
            }
        }
        return list;
    }

    /**
     * Returns the newest row that is not deleted and finished downloading, or null when none
     * matches. The row must also exist on disk; if the newest row's file is gone the result is
     * null, because only one row is fetched.
     */
    public VImage queryOneExist() {
        VImage result = null;
        String where = IS_DELETE + "=? and " + IS_DOWN_FINISH + "=?";
        String [] selectionArgs = { String.valueOf(0), String.valueOf(1)};
        String sort = DATE + " desc limit 0, 1";
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);

        List<VImage> list = unpackData(cursor);
        result = list.isEmpty() ? null : list.get(0);
        return result;
    }
    /**
     * Counts rows that are not deleted and finished downloading. It does not check the disk, so
     * the count can exceed what queryAllExist returns.
     */
    public int queryCountExist() {
        int countX = 0;
        String where = IS_DELETE + "=? and " + IS_DOWN_FINISH + "=?";
        String [] selectionArgs = { String.valueOf(0), String.valueOf(1)};
        // count(*) is aliased so the value can be read by column name. The aggregate has no GROUP
        // BY, so the cursor holds one row; the loop keeps its value, and a null cursor leaves 0.
        String[] cols = {"count(*) as my_number"};
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, cols, where, selectionArgs, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                countX = cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return countX;
    }
    /**
     * Counts every row in the table, with no flag filter.
     */
    public int queryCount() {
        int countX = 0;
        String[] cols = {"count(*) as my_number"};
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, cols, null, null, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                countX = cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return countX;
    }

    /**
     * Returns the paths of the album's rows whose path does not contain excludepath, matching any
     * delete or download state.
     */
    public ArrayList<String> queryNotLikeAlbumPaths(int albumId, String excludepath) {
        ArrayList<String> result = new ArrayList<>();
        String selection = FILE_ALBUM + "=? and " + FILE_PATH + " NOT LIKE ?";
        // The % on both sides turns LIKE into a substring test. Any % or _ inside excludepath also
        // acts as a wildcard.
        String[] selectionArgs = {albumId + "", "%" + excludepath + "%"};
        String[] cols = {FILE_PATH};
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, cols, selection, selectionArgs, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(cursor.getColumnIndex(FILE_PATH)));
            }
            cursor.close();
        }
        // A non-empty result is logged as an error together with the paths, and a locally thrown
        // and caught SQLDataException is logged as well. The list is still returned and nothing
        // propagates to the caller.
        if (result.size() > 0) {
            VLog.e(TAG, "文件存放方式有问题，可能是albumId或者isDownload字段错误导致文件被删除或者移动" + result.toString());
            try {
                throw new SQLDataException();
            } catch (SQLDataException e) {
                VLog.e(TAG, e.toString());
            }
        }
        return result;
    }
    /**
     * Returns the album's rows that are not deleted, newest first, with no disk-existence check
     * and downloaded or not.
     */
    public List<VImage> queryAllByAlbumId(int albumId) {
        List<VImage> list = null;
        String where = IS_DELETE + "=? and "+FILE_ALBUM+"=?";
        String [] selectionArgs = { String.valueOf(0), String.valueOf(albumId)};
        String sort = DATE + " desc";
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);
        list = unpackData(cursor, false);
        return list;
    }
    /**
     * Matches rows in the album that are deleted and not favourite. Deleted favourites stay out of
     * this list.
     */
    public List<VImage> queryDeletesByAlbumId(int albumId) {
        List<VImage> list = null;
        String where = IS_FAVE+"=? and "+IS_DELETE + "=? and "+FILE_ALBUM+"=?";
        String [] selectionArgs = {String.valueOf(0), String.valueOf(1), String.valueOf(albumId)};
        String sort = DATE + " desc";
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);
        list = unpackData(cursor, false);
        return list;
    }
    /**
     * Returns the album's rows that have not finished downloading, whatever their delete flag.
     */
    public List<VImage> queryUndownByAlbumId(int albumId) {
        List<VImage> list = null;
        String where = IS_DOWN_FINISH + "=? and "+FILE_ALBUM+"=?";
        String [] selectionArgs = { String.valueOf(0), String.valueOf(albumId)};
        String sort = DATE + " desc";
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);
        list = unpackData(cursor, false);
        return list;
    }

    /**
     * Like queryUndownByAlbumId, but deleted rows are left out.
     */
    public List<VImage> queryUndownAndDelByAlbumId(int albumId) {
        List<VImage> list = null;
        String where = IS_DOWN_FINISH + "=? and "+IS_DELETE + "=? and "+FILE_ALBUM+"=?";
        String [] selectionArgs = { String.valueOf(0), String.valueOf(0), String.valueOf(albumId)};
        String sort = DATE + " desc";
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);
        list = unpackData(cursor, false);
        return list;
    }

    /**
     * Like the one-argument form, capped at size rows. A size of zero or less gives 1.
     */
    public List<VImage> queryUndownAndDelByAlbumId(int albumId, int size) {
        List<VImage> list = null;
        String where = IS_DOWN_FINISH + "=? and "+IS_DELETE + "=? and "+FILE_ALBUM+"=?";
        String [] selectionArgs = { String.valueOf(0), String.valueOf(0), String.valueOf(albumId)};
        String sort = DATE + " desc limit 0, "+(size>0?size:1);
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);
        list = unpackData(cursor, false);
        return list;
    }

    /**
     * Matches rows that are not downloaded and not deleted. The joined types form an IN list.
     */
    public List<VImage> queryTopSizeByAlbumIdAndType(int albumId,int size,int[]fileTypes) {
        // Unlike the exclude-type queries, this builds an inclusion list; an empty fileTypes array
        // leaves the IN list empty.
        List<VImage> list = null;
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < fileTypes.length; i++) {
            if(i==fileTypes.length-1){
                types.append(fileTypes[i]);
                break;
            }
            types.append(fileTypes[i]);
            types.append(",");
        }
        String where = IS_DOWN_FINISH + "=? and "+IS_DELETE + "=? and "+FILE_ALBUM+"=? and "+FILE_TYPE+" IN ("+types.toString()+")";
        String [] selectionArgs = { String.valueOf(0), String.valueOf(0), String.valueOf(albumId)};
        String sort = DATE + " desc limit 0, "+(size>0?size:1);
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);
        list = unpackData(cursor, false);
        return list;
    }
    /**
     * Same filter as queryTopSizeByAlbumIdAndType, without a row limit.
     */
    public List<VImage> queryImageByAlbumIdAndType(int albumId,int[]fileTypes) {
        List<VImage> list = null;
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < fileTypes.length; i++) {
            if(i==fileTypes.length-1){
                types.append(fileTypes[i]);
                break;
            }
            types.append(fileTypes[i]);
            types.append(",");
        }
        String where = IS_DOWN_FINISH + "=? and "+IS_DELETE + "=? and "+FILE_ALBUM+"=? and "+FILE_TYPE+" IN ("+types.toString()+")";
        String [] selectionArgs = { String.valueOf(0), String.valueOf(0), String.valueOf(albumId)};
        String sort = DATE + " desc";
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);
        list = unpackData(cursor, false);
        return list;
    }
    /**
     * Counts the album's rows that are neither downloaded nor deleted, the same rows
     * queryUndownAndDelByAlbumId returns.
     */
    public int queryNeedDownCountByAlbumId(int albumId) {
        int countX = 0;
        String where = IS_DOWN_FINISH + "=? and "+IS_DELETE + "=? and "+FILE_ALBUM+"=?";
        String [] selectionArgs = { String.valueOf(0), String.valueOf(0), String.valueOf(albumId)};
        String[] cols = {"count(*) as my_number"};
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, cols, where, selectionArgs, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                countX = cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return countX;
    }
    /**
     * The only list query sorted oldest first, so the story's items come back in creation order.
     * Deleted rows are excluded and the disk is not checked.
     */
    public List<VImage> queryAllByStoryId(long storyId) {
        List<VImage> list = null;
        String where = IS_DELETE + "=? and "+FILE_STORY+"=?";
        String [] selectionArgs = { String.valueOf(0), String.valueOf(storyId)};
        String sort = DATE + " asc";
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);
        list = unpackData(cursor, false);
        return list;
    }
    /**
     * Returns the album's newest rows that are not deleted, capped at size. Zero or less gives 1.
     */
    public List<VImage> queryTopSizeByAlbumId(int albumId,int size) {
        List<VImage> list = null;
        String where = IS_DELETE + "=? and "+FILE_ALBUM+"=?";
        String [] selectionArgs = { String.valueOf(0), String.valueOf(albumId)};
        String sort = DATE + " desc limit 0, "+(size>0?size:1);
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);
        list = unpackData(cursor, false);
        return list;
    }
    /**
     * Returns the album's newest row that is not deleted, or null when the album has none.
     */
    public VImage queryOneByAlbumId(int albumId) {
        VImage result = null;
        String where = IS_DELETE + "=? and "+FILE_ALBUM+"=?";
        String [] selectionArgs = { String.valueOf(0), String.valueOf(albumId)};
        String sort = DATE + " desc limit 0, 1";
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);

        List<VImage> list = unpackData(cursor, false);
        result = list.isEmpty() ? null : list.get(0);
        return result;
    }
    /**
     * Counts the album's rows that are not deleted, downloaded or not.
     */
    public int queryCountByAlbumId(int albumId) {
        int countX = 0;
        String where = IS_DELETE + "=? and "+FILE_ALBUM+"=?";
        String [] selectionArgs = { String.valueOf(0), String.valueOf(albumId)};
        String[] cols = {"count(*) as my_number"};
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, cols, where, selectionArgs, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                countX = cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return countX;
    }

    /**
     * Filters only on download-finished and the favourite flag, so deleted rows are included.
     * Files missing on disk are dropped.
     */
    public List<VImage> queryAllExistFave(boolean isFave) {
        List<VImage> list = null;
        String where = IS_DOWN_FINISH + "=? and "+IS_FAVE+"=?";
        String [] selectionArgs = { String.valueOf(1), String.valueOf(isFave?1:0)};
        String sort = DATE+" desc";
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);
        list = unpackData(cursor);
        return list;
    }
    /**
     * The favourite filter with a limit. Files missing on disk are removed after the limit, so
     * fewer than size can return.
     */
    public List<VImage> queryTopSizeExistFave(boolean isFave, int size) {
        List<VImage> list = null;
        String where = IS_DOWN_FINISH + "=? and "+IS_FAVE+"=?";
        String [] selectionArgs = { String.valueOf(1), String.valueOf(isFave?1:0)};
        String sort = DATE + " desc limit 0, "+(size>0?size:1);
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);
        list = unpackData(cursor);
        return list;
    }
    /**
     * Returns the newest downloaded row with the given favourite flag that exists on disk, or
     * null.
     */
    public VImage queryOneExistFave(boolean isFave) {
        VImage result = null;
        String where = IS_DOWN_FINISH + "=? and "+IS_FAVE+"=?";
        String [] selectionArgs = { String.valueOf(1), String.valueOf(isFave?1:0)};
        String sort = DATE + " desc limit 0, 1";
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);

        List<VImage> list = unpackData(cursor);
        result = list.isEmpty() ? null : list.get(0);
        return result;
    }
    /**
     * Counts downloaded rows with the given favourite flag, deleted or not. The disk is not
     * checked.
     */
    public int queryCountExistFave(boolean isFave) {
        int countX = 0;
        String where = IS_DOWN_FINISH + "=? and "+IS_FAVE+"=?";
        String [] selectionArgs = { String.valueOf(1), String.valueOf(isFave?1:0)};
        String[] cols = {"count(*) as my_number"};
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, cols, where, selectionArgs, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                countX = cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return countX;
    }

    /**
     * Returns rows of one type that are not deleted and finished downloading, newest first. Files
     * missing on disk are dropped.
     */
    public List<VImage> queryAllExistByType(int type) {
        List<VImage> list = null;
        String where = IS_DELETE + "=? and "+IS_DOWN_FINISH+"=? and "+FILE_TYPE+"=?";
        String [] selectionArgs = { String.valueOf(0), String.valueOf(1), String.valueOf(type)};
        String sort = DATE+" desc";
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);
        list = unpackData(cursor);
        return list;
    }

    /**
     * Returns an album's rows of one type that are not deleted, downloaded or not, with no disk
     * check.
     */
    public List<VImage> queryAllByAlbumidAndType(int albumId,int type) {
        List<VImage> list = null;
        String where = IS_DELETE + "=? and "+FILE_ALBUM+"=? and "+FILE_TYPE+"=?";
        String [] selectionArgs = { String.valueOf(0), String.valueOf(albumId), String.valueOf(type)};
        String sort = DATE+" desc";
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);
        list = unpackData(cursor, false);
        return list;
    }

    /**
     * Type filter with a limit of size rows; zero or less gives 1.
     */
    public List<VImage> queryTopSizeExistByType(int type, int size) {
        List<VImage> list = null;
        String where = IS_DELETE + "=? and "+IS_DOWN_FINISH+"=? and "+FILE_TYPE+"=?";
        String [] selectionArgs = { String.valueOf(0), String.valueOf(1), String.valueOf(type)};
        String sort = DATE + " desc limit 0, "+(size>0?size:1);
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);
        list = unpackData(cursor);
        return list;
    }
    /**
     * Returns the newest existing row of the given type, or null.
     */
    public VImage queryOneExistByType(int type) {
        VImage result = null;
        String where = IS_DELETE + "=? and "+IS_DOWN_FINISH+"=? and "+FILE_TYPE+"=?";
        String [] selectionArgs = { String.valueOf(0), String.valueOf(1), String.valueOf(type)};
        String sort = DATE+" desc limit 0, 1";
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);

        List<VImage> list = unpackData(cursor);
        result = list.isEmpty() ? null : list.get(0);
        return result;
    }

    /**
     * Finds a row with exactly this create date whose file name starts with fileXxxName before its
     * first underscore. Returns null when there is no candidate or no name matches.
     */
    public VImage queryOneExistByCreatTime(long time,String fileXxxName) {
        VImage result = null;
        String where = IS_DELETE + "=? and "+IS_DOWN_FINISH+"=? and "+DATE +"=?";
        String [] selectionArgs = { String.valueOf(0), String.valueOf(1), String.valueOf(time)};
        // At most ten rows share the date. All have the same sort key, so which of them are
        // checked first is not fixed by the query.
        String sort = DATE+" desc limit 0, 10";
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);

        List<VImage> list = unpackData(cursor);
        if (list.isEmpty()){
            return result;
        }else{
            for (VImage v: list){
                // Only the part before the first "_" is compared. Example: "ABC_0001.jpg" splits
                // into "ABC" and "0001.jpg" and matches fileXxxName "ABC". A name with no
                // underscore is compared whole.
                String [] fileArr = FileUtils.getFileName(v.localUrl).split("_");
                if(fileArr[0].equals(fileXxxName))return v;
            }
            return null;
        }
    }
    public int queryCountExistByType(int type) {
        int countX = 0;
        String where = IS_DELETE + "=? and "+IS_DOWN_FINISH+"=? and "+FILE_TYPE+"=?";
        String [] selectionArgs = { String.valueOf(0), String.valueOf(1), String.valueOf(type)};
        String[] cols = {"count(*) as my_number"};
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, cols, where, selectionArgs, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                countX = cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return countX;
    }

    /**
     * Looks up by exact path and does not check whether the file is on disk.
     */
    public VImage queryByFilePath(String filepath){
        return queryByFilePath(filepath, false);
    }

    public VImage queryByFilePath(String filepath, boolean isCheckExist) {
        VImage result = null;
        // A null path returns early, since it cannot be bound as a selection argument.
        if(filepath == null){
            return null;
        }
        String where = FILE_PATH+"=?";
        String [] selectionArgs = { filepath};
        String sort = DATE+" desc limit 0, 1";
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);

        List<VImage> list = unpackData(cursor, isCheckExist);
        result = list.isEmpty() ? null : list.get(0);
        return result;
    }
    /**
     * Returns the newest row whose attached video name equals the given value, or null for a null
     * or empty argument.
     */
    public VImage queryByAttachVideoPath(String attachVideoPath, boolean isCheckExist) {
        VImage result = null;
        if (attachVideoPath == null || attachVideoPath.isEmpty()) {
            return null;
        }
        // The latitude is compared against the literal text "null", so rows storing that string
        // are excluded. Rows whose latitude is SQL NULL are excluded too, because != with NULL
        // never yields true.
        String where = ATTACH_VIDEO_NAME + "=? and "+LATITUDE+"!=?";
        String[] selectionArgs = {attachVideoPath,"null"};
        String sort = DATE + " desc limit 0, 1";
        mContext.getContentResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, selectionArgs, sort);

        List<VImage> list = unpackData(cursor, isCheckExist);
        result = list.isEmpty() ? null : list.get(0);
        return result;
    }

    /**
     * With isContainSpecialGps true, it returns rows whose latitude and longitude both differ from
     * the two fixed strings. With false, it returns rows where either one equals them. Files
     * missing on disk are always dropped.
     */
    public List<VImage> queryGpsImg(boolean isContainSpecialGps, int size){
        String where = LATITUDE + "!=? AND " + LONGITUDE + "!=?";
        // Both branches bind the same two values in the same order, latitude first, so only the
        // operators and the AND/OR change.
        if(!isContainSpecialGps){
            where = LATITUDE + "=? OR " + LONGITUDE + "=?";
        }
        String[] whereVal = new String[]{"0000.00000", "00000.00000"};
        mContext.getContentResolver();
        String sort = null;
        // A size of zero or less leaves the sort null, so the rows are neither limited nor put in
        // any order.
        if(size>0){
            sort = DATE + " desc limit 0, " + size;
        }
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(),
                CONTENT_URI, null, where, whereVal, sort);
        return unpackData(cursor, true);
    }

    /**
     * The default read path checks the disk. Every query that calls this form drops rows whose
     * file no longer exists.
     */
    private List<VImage> unpackData(Cursor cursor) {
        return unpackData(cursor, true);
    }

    /**
     * Never returns null. A null cursor gives an empty list, so callers can call isEmpty and
     * get(0) directly. The cursor is always closed here, so callers must not use it afterwards.
     */
    private List<VImage> unpackData(Cursor cursor, boolean isCheckExist) {
        List<VImage> list = new ArrayList<>();
        // 将返回的游标解析
        if (null != cursor) {
            while (cursor.moveToNext()) {
                // Path, type and id are read first so the disk check can skip a row before the
                // rest of its columns are read.
                String path = cursor.getString(cursor.getColumnIndex(FILE_PATH));
                int type = cursor.getInt(cursor.getColumnIndex(FILE_TYPE));
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                // The disk check happens per row, after any SQL LIMIT, so limited queries can
                // return fewer items than asked.
                if (isCheckExist && !new File(path).exists()) {
                    continue;
                }
                VImage image = new VImage();
                image.localUrl = path;
                image.type = type;
                image.id = id;
                image.fileSize = cursor.getLong(cursor.getColumnIndex(FILE_SIZE));
                image.albumsId = cursor.getInt(cursor
                        .getColumnIndex(FILE_ALBUM));
                image.storyId = cursor.getInt(cursor
                        .getColumnIndex(FILE_STORY));
                image.isNew = 1 == cursor.getInt(cursor.getColumnIndex(IS_NEW));
                image.isFave = 1 == cursor.getInt(cursor.getColumnIndex(IS_FAVE));
                image.isDeleted = 1 == cursor.getInt(cursor.getColumnIndex(IS_DELETE));
                image.isDownFinish = 1 == cursor.getInt(cursor.getColumnIndex(IS_DOWN_FINISH));
                image.location = cursor.getString(cursor.getColumnIndex(LOCATION));
                image.longitude = cursor.getString(cursor
                        .getColumnIndex(LONGITUDE));
                image.latitude = cursor.getString(cursor
                        .getColumnIndex(LATITUDE));
                image.createTime = cursor.getLong(cursor.getColumnIndex(DATE));
                image.attachVideoUrl = cursor.getString(cursor
                        .getColumnIndex(ATTACH_VIDEO_NAME));
                image.attachImgUrl = cursor.getString(cursor
                        .getColumnIndex(ATTACH_IMG_NAME));
                image.thumUrl = cursor.getString(cursor
                        .getColumnIndex(ATTACH_THUM_URL));
                image.isAssociateFile = 1 == cursor.getInt(cursor.getColumnIndex(IS_ASSOCIATE_FILE));
                image.des = cursor.getString(cursor.getColumnIndex(DES));
                image.remoteUrl = cursor.getString(cursor.getColumnIndex(REMOTE_URL));
                image.cloudAlbumId = cursor.getLong(cursor.getColumnIndex(CLOUD_ALBUM_ID));
                // name is derived from the path rather than stored, and removeLongPic filters on
                // it.
                image.name = FileUtils.getFileName(path);
                // 未下载完的，回收站的，就不生成缩略图了
                if((!image.isDeleted  || image.isFave) && image.isDownFinish){
                    image.updateThumbAndMeta();
                }
                list.add(image);
            }
            cursor.close();
        }
        return list;
    }
    /**
     * Overwrites every column of the row whose _id equals t.id and returns the number of rows
     * changed. If t.id was never set from a read or from insert(t, true), no row may match, and
     * the result is 0.
     */
    @Override
    public int update(VImage t) {
        ContentValues values = new ContentValues();
        values.put(FILE_PATH, t.localUrl);
        values.put(FILE_SIZE, t.fileSize);
        values.put(FILE_TYPE, t.type);
        values.put(FILE_ALBUM, t.albumsId);
        values.put(FILE_STORY, t.storyId);
        values.put(IS_NEW, t.isNew?1:0);
        values.put(IS_FAVE, t.isFave?1:0);
        values.put(IS_DELETE, t.isDeleted?1:0);
        values.put(IS_DOWN_FINISH, t.isDownFinish?1:0);
        values.put(LOCATION, t.location);
        values.put(LONGITUDE, t.longitude);
        values.put(LATITUDE, t.latitude);
        values.put(DATE, t.createTime);
        values.put(ATTACH_VIDEO_NAME, t.attachVideoUrl);
        values.put(ATTACH_IMG_NAME, t.attachImgUrl);
        values.put(ATTACH_THUM_URL, t.thumUrl);
        values.put(IS_ASSOCIATE_FILE, t.isAssociateFile?1:0);
        values.put(DES, t.des);
        values.put(REMOTE_URL, t.remoteUrl);
        values.put(CLOUD_ALBUM_ID, t.cloudAlbumId);

        mContext.getContentResolver();
        String where = "_id" + "=?";
        String [] selectionArgs = {t.id+""};
        return PluginProviderClient.update(RePlugin.getPluginContext(),
                CONTENT_URI, values, where, selectionArgs);
    }
    /**
     * Writes the same columns as update except FILE_PATH, which serves as the key. Every row with
     * exactly t.localUrl is changed, and the count is returned.
     */
    public int updateByLocalUrl(VImage t) {
        ContentValues values = new ContentValues();
        values.put(FILE_SIZE, t.fileSize);
        values.put(FILE_TYPE, t.type);
        values.put(FILE_ALBUM, t.albumsId);
        values.put(FILE_STORY, t.storyId);
        values.put(IS_NEW, t.isNew?1:0);
        values.put(IS_FAVE, t.isFave?1:0);
        values.put(IS_DELETE, t.isDeleted?1:0);
        values.put(IS_DOWN_FINISH, t.isDownFinish?1:0);
        values.put(LOCATION, t.location);
        values.put(LONGITUDE, t.longitude);
        values.put(LATITUDE, t.latitude);
        values.put(DATE, t.createTime);
        values.put(DES, t.des);
        values.put(REMOTE_URL, t.remoteUrl);
        values.put(CLOUD_ALBUM_ID, t.cloudAlbumId);

        values.put(ATTACH_VIDEO_NAME, t.attachVideoUrl);
        values.put(ATTACH_IMG_NAME, t.attachImgUrl);
        values.put(ATTACH_THUM_URL, t.thumUrl);
        values.put(IS_ASSOCIATE_FILE, t.isAssociateFile?1:0);
        mContext.getContentResolver();
        String where = FILE_PATH + "=?";
        String [] selectionArgs = {t.localUrl};
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI,
                values, where, selectionArgs);
    }

    /**
     * Deletes every row with exactly this path and then passes the path to scanFileByPath. Because
     * the row is gone by then, scanFileByPath also clears the matching MediaStore image entry,
     * unless another stored path contains this one. Returns the number of rows deleted.
     */
    public int deleteImageByFilePath(String filePath) {
        mContext.getContentResolver();
        String selection = FILE_PATH+"=?";
        String[] selectionArgs = {filePath};
        int count = PluginProviderClient.delete(RePlugin.getPluginContext(), CONTENT_URI, selection, selectionArgs);
        scanFileByPath(new String[] {filePath});
        return count;
    }

    /**
     * Deletes only rows in the album that have not finished downloading and whose path contains
     * name as a substring. Downloaded rows are never touched.
     */
    public int deleteByNameAndAlbumId(String name, int albumId) {
        String selection = FILE_PATH + " LIKE ?" + " and "
                + IS_DOWN_FINISH + "=? and " + FILE_ALBUM + "=?";
        // The % on both sides makes this a substring match; a short name can match many paths.
        String[] selectionArgs = {"%" + name + "%", 0 + "", albumId + "",};
        mContext.getContentResolver();
        int deleteNum = PluginProviderClient.delete(RePlugin.getPluginContext(), CONTENT_URI,
                selection, selectionArgs);
        return deleteNum;
    }

    /**
     * Does nothing when scanning is off in GlobalConfig or the array is null or empty.
     */
    public void scanFileByPath(String[] filePaths) {
        if (!GlobalConfig.isSupportScanMobileImg() || filePaths == null || filePaths.length <= 0) {
            return;
        }
        try {
            // Each file is scanned twice: once through MediaScannerConnection for the whole array,
            // then once per path through a broadcast sent from the app context.
            MediaScannerConnection.scanFile(mContext, filePaths, null, null);
            for (String filePath : filePaths) {
                Uri uri = Uri.fromFile(new File(filePath));
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                AppLib.getInstance().appContext.sendBroadcast(intent);
                // 文件已不在本表中时，同时清除系统媒体库中的记录
                if (isContainPath(filePath)) {
                    continue;
                }
                mContext.getContentResolver();
                String selection = MediaStore.Images.ImageColumns.DATA + "=?";
                String[] selectionArgs = { filePath };
                PluginProviderClient.delete(RePlugin.getPluginContext(),
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            }
        } catch (Exception e) {
            // Any failure in scanning, broadcasting or the MediaStore delete stops the loop for
            // the remaining paths. It is logged and not rethrown.
            VLog.e("VImageDao.scanFileByPath", e);
        }
    }

    /**
     * Scans and broadcasts like scanFileByPath but never touches MediaStore rows.
     */
    public boolean scanFile(String[] filePaths) {
        if (!GlobalConfig.isSupportScanMobileImg() || filePaths == null || filePaths.length <= 0) {
            return false;
        }
        try {
            MediaScannerConnection.scanFile(mContext, filePaths, null, null);
            for (String filePath: filePaths){
                Uri uri = Uri.fromFile(new File(filePath));
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                AppLib.getInstance().appContext.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // true means only that the config guard and argument checks passed. An exception during
        // scanning is printed and true is still returned.
        return true;
    }

    /**
     * Deletes every row of the album that has not finished downloading and returns the count.
     */
    public int deleteNoneDownload(int albumId) {
        String selection = IS_DOWN_FINISH + "=? and " + FILE_ALBUM + "=?";
        String[] selectionArgs = {0 + "", albumId + "",};
        mContext.getContentResolver();
        int deleteNum = PluginProviderClient.delete(RePlugin.getPluginContext(), CONTENT_URI,
                selection, selectionArgs);
        // Passing null makes scanFileByPath return at its guard, so no scan or MediaStore cleanup
        // runs here.
        scanFileByPath(null);
        return deleteNum;
    }

    /**
     * Returns true when at least one row's path contains filepath.
     */
    public boolean isContainPath(String filepath) {
        try {
            String selection = FILE_PATH + " LIKE ?";
            // Substring match through %, and any % or _ inside filepath acts as a wildcard.
            String[] selectionArgs = {"%" + filepath + "%"};
            String[] cols = {FILE_PATH};
            mContext.getContentResolver();
            Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI,
                    cols, selection, selectionArgs,
                    DATE + " desc limit 0, 1");
            if (null != cursor) {
                // moveToNext is true only when a row came back; the LIMIT of 1 keeps the query to
                // a single row.
                boolean result = cursor.moveToNext();
                cursor.close();
                return result;
            }
        } catch (Exception e) {
        }
        // A null cursor or any exception ends in false, which tells scanFileByPath the path is
        // gone.
        return false;
    }

    /**
     * Changes only the stored path, on every row whose path equals oldPath exactly, and returns
     * the count. The file on disk is not moved here.
     */
    public int updatePath(String oldPath, String newPath) {
        ContentValues values = new ContentValues();
        values.put(FILE_PATH, newPath);
        mContext.getContentResolver();
        String where = FILE_PATH + "=?";
        String [] selectionArgs = {oldPath};
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI,
                values, where, selectionArgs);
    }

    /**
     * Sets only the delete flag on the row with this id. A row set to 1 drops out of the
     * not-deleted queries and, unless it is a favourite, shows up in queryDeletesByAlbumId.
     */
    public int updateDeleteFlag(int id, boolean isDelete) {
        ContentValues values = new ContentValues();
        values.put(IS_DELETE, isDelete?1:0);
        mContext.getContentResolver();
        String where = "_id" + "=?";
        String [] selectionArgs = {String.valueOf(id)};
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI,
                values, where, selectionArgs);
    }

    /**
     * Changes only the location text of rows with exactly this path and returns the count.
     */
    public int updateLocationByPath(String filePath, String location) {
        ContentValues values = new ContentValues();
        values.put(LOCATION, location);
        mContext.getContentResolver();
        String where = FILE_PATH+"=?";
        String [] selectionArgs = {filePath};
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI,
                values, where, selectionArgs);
    }
    /**
     * Changes only the description of rows with exactly this path and returns the count.
     */
    public int updateDesByPath(String filePath, String des) {
        ContentValues values = new ContentValues();
        values.put(DES, des);
        mContext.getContentResolver();
        String where = FILE_PATH+"=?";
        String [] selectionArgs = {filePath};
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI,
                values, where, selectionArgs);
    }

    /**
     * Returns every stored path in no set order, including deleted and undownloaded rows, and does
     * not check the disk.
     */
    public ArrayList<String> queryPaths() {
        ArrayList<String> result = new ArrayList<String>();
        String[] cols = {FILE_PATH};
        mContext.getContentResolver();
        Cursor c = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI,
                cols, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                result.add(c.getString(c.getColumnIndex(FILE_PATH)));
            }
            c.close();
        }
        return result;
    }

}
