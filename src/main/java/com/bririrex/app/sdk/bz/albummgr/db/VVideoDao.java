/*
 * Maps VVideo objects to rows of the vvideo table and back, through a content provider reached
 * with PluginProviderClient on the RePlugin plugin context at CONTENT_URI. Writes turn each VVideo
 * field into ContentValues, with booleans stored as 1 or 0. Reads pass a Cursor to unpackData,
 * which builds VVideo objects, can drop rows whose file is missing on disk, and closes the cursor.
 * Most list queries filter on the deleted, download-finished, album, type or favourite flags, sort
 * by create_date newest first, and put a LIMIT clause inside the sort-order argument. Deleting by
 * path also refreshes the system media scanner and can remove the matching MediaStore video row.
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
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends DbDao with VVideo as its element type; the constructor passes the Context to the base
 * class, and scanFileByPath later uses the inherited mContext.
 */
public class VVideoDao extends DbDao<VVideo>{
    /**
     * Used both as the table name in CREATE_SQL and as the last path segment of CONTENT_URI, so
     * renaming it changes both.
     */
    public final static String PATH = "vvideo";
    public final static String PATH_ITEM = PATH+"/*";
    /**
     * Base content URI plus the segment vvideo. Every query, insert, update and delete in this
     * class targets it, except the MediaStore delete in scanFileByPath.
     */
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    //是否关联文件
    public final static String IS_ASSOCIATE_FILE = "is_associate_file";
    /** The MIME type of {@link #CONTENT_URI} providing a directory of videos. */
    public final static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vy.app.vvideo";
    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single video.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.vy.app.vvideo";

    public final static String FILE_PATH = "file_path";
    public final static String FILE_SIZE = "file_size";
    public final static String FILE_TYPE = "file_type";
    public final static String FILE_ALBUM = "album_id";
    public final static String FILE_STORY = "story_id";
    public final static String REMOTE_URL = "remote_url";
    public final static String IS_NEW = "new";
    public final static String IS_FAVE = "fave";
    public final static String SR_INFO = "sr_info";
    public final static String IS_DELETE = "is_deleted";
    public final static String IS_DOWN_FINISH = "is_down_finish";
    public final static String LOCATION = "location";
    public final static String LONGITUDE = "longitude";
    public final static String LATITUDE = "latitude";
    /**
     * The create_date column that the sorted queries order by, newest first, and that
     * queryOneByCreateDate compares against its bounds.
     */
    public final static String DATE = "create_date";
    public final static String DURATION = "duration";
    public final static String CODE_RATE = "codeRate";
    public final static String CLOUD_ALBUM_ID = "cloud_album_id";

    public final static String DES = "des";
    //获取缩略图url的次数
    public final static String OBTAIN_THUMBURL = "obtain_thumburl";
    //缩略图网络地址
    public final static String ATTACH_THUM_URL = "attach_thum_url";
    /**
     * Initial schema with an autoincrement _id. It lacks obtain_thumburl, is_associate_file,
     * remote_url, attach_thum_url, cloud_album_id and sr_info, which insert, the update methods
     * and unpackData all use and which getNewAddColumns lists.
     */
    public static final String CREATE_SQL = "CREATE TABLE "+PATH+" (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + FILE_PATH+" VARCHAR,"
            + FILE_SIZE+" BIGINT,"
            + FILE_TYPE+" TINYINT,"
            + FILE_ALBUM+" TINYINT,"
            + FILE_STORY+" TINYINT,"
            + IS_NEW+" TINYINT,"
            + IS_FAVE+" TINYINT,"
            + IS_DELETE+" TINYINT,"
            + IS_DOWN_FINISH+" TINYINT,"
            + LOCATION+" VARCHAR,"
            + LONGITUDE+" VARCHAR,"
            + LATITUDE+" VARCHAR,"
            + DATE+" BIGINT,"
            + DURATION+" BIGINT,"
            + DES+" VARCHAR,"
            + CODE_RATE+" TINYINT"
            + ")";

    /**
     * Returns nine column definitions as name, SQL type and a third value, which is 0 for
     * obtain_thumburl and is_associate_file and null for the rest. Duration, story_id and des are
     * also in CREATE_SQL; the other six appear only here. A new list is built on each call.
     */
    public static List<VColumn> getNewAddColumns(){
        List<VColumn> columns = new ArrayList<>();
        columns.add(new VColumn(VVideoDao.DURATION, "BIGINT", null));
        columns.add(new VColumn(VVideoDao.FILE_STORY, "TINYINT", null));
        columns.add(new VColumn(VVideoDao.DES, "VARCHAR", null));
        columns.add(new VColumn(VVideoDao.OBTAIN_THUMBURL, "TINYINT", 0));
        columns.add(new VColumn(VVideoDao.IS_ASSOCIATE_FILE, "TINYINT", 0));
        columns.add(new VColumn(VVideoDao.REMOTE_URL, "VARCHAR", null));
        columns.add(new VColumn(VVideoDao.ATTACH_THUM_URL, "VARCHAR", null));
        columns.add(new VColumn(VVideoDao.CLOUD_ALBUM_ID, "BIGINT", null));
        columns.add(new VColumn(VVideoDao.SR_INFO, "TINYINT", null));
        return columns;
    }
    
    public VVideoDao(Context context){
        super(context);
    }

    /**
     * Delegates with updataId set to true, so the passed object gets its id filled after the
     * insert.
     */
    @Override
    public void insert(VVideo data) {
        insert(data, true);
    }

    /**
     * Writes every mapped column, including the six not in CREATE_SQL, and turns the boolean
     * fields into 1 or 0. The -200 srInfo substitution happens only here: update and
     * updateByLocalUrl store srInfo as given.
     */
    public void insert(VVideo data, boolean updataId) {
        ContentValues values = new ContentValues();
        values.put(FILE_PATH, data.localUrl);
        values.put(FILE_SIZE, data.fileSize);
        values.put(FILE_TYPE, data.type);
        values.put(FILE_ALBUM, data.albumsId);
        values.put(FILE_STORY, data.storyId);
        values.put(IS_NEW, data.isNew?1:0);
        values.put(IS_FAVE, data.isFave?1:0);
        values.put(IS_DELETE, data.isDeleted?1:0);
        values.put(IS_DOWN_FINISH, data.isDownFinish?1:0);
        values.put(LOCATION, data.location);
        values.put(LONGITUDE, data.longitude);
        values.put(LATITUDE, data.latitude);
        values.put(DATE, data.createTime);
        values.put(DURATION, data.duration);
        values.put(DES, data.des);
        values.put(REMOTE_URL, data.remoteUrl);
        values.put(ATTACH_THUM_URL, data.thumUrl);
        values.put(CLOUD_ALBUM_ID, data.cloudAlbumId);
        //srInfo为-200时使用当前的SR样式
        values.put(SR_INFO, data.srInfo == -200 ? AppLib.getInstance().localResMgr.SRStyle : data.srInfo);
        values.put(CODE_RATE, data.codeRate);
        values.put(OBTAIN_THUMBURL, data.obtainThumbUrlNum);
        values.put(IS_ASSOCIATE_FILE, data.isAssociateFile?1:0);
        PluginProviderClient.insert(RePlugin.getPluginContext(), CONTENT_URI, values);
        // When updataId is true, the row id from the base class's queryLastInsertRowid is cast to
        // int and stored in data.id. This needs a second provider call; with false, data.id keeps
        // its old value.
        if (updataId) {
            data.id = (int) queryLastInsertRowid(CONTENT_URI);
        }
    }

    /**
     * Returns every row, deleted and unfinished ones included, newest create_date first.
     * checkFileExist decides whether rows whose local file is missing are dropped.
     */
    public List<VVideo> queryAll(boolean checkFileExist){
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null,null, null, DATE + " desc");
        return unpackData(cursor, checkFileExist);
    }
    /**
     * Runs the same query as queryAll(boolean), but always drops rows whose file no longer exists,
     * because unpackData(Cursor) checks files.
     */
    @Override
    public List<VVideo> queryAll() {
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null,null, null, DATE + " desc");
        return unpackData(cursor);
    }

    /**
     * 返回未被删除且已下载完成的数据
     */
    public List<VVideo> queryAllExist() {
        // Binds is_deleted=0 and is_down_finish=1 in that order; the results also pass the file
        // existence check.
        String[] condition = {"0","1"};
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null,IS_DELETE+"=? and "+IS_DOWN_FINISH+"=?",condition, DATE + " desc");
        return unpackData(cursor);
    }

    /**
     * 指定文件的数量，并且没有被删除
     *
     * @param size:指定文件的数量，小于等于0则相应为1
     */
    public List<VVideo> queryTopSizeExist(int size) {
        String[] condition = {"0","1"};
        // The SQLite LIMIT offset, count is appended to the sort order, so size 20 gives
        // 'create_date desc limit 0, 20', and size 0 or below becomes limit 0, 1. Rows dropped
        // later by the file check are not replaced, so fewer than size may come back.
        String sql = DATE + " desc limit 0, "+(size<=0?1:size);
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null,IS_DELETE+"=? and "+IS_DOWN_FINISH+"=?",condition, sql);
        return unpackData(cursor);
    }

    public List<VVideo> queryTopSizeExistExcludeType(int size, int[] types) {
        // Joins the types with commas, so {2, 5} gives "2,5". types must not be null. The joined
        // text forms the list of a NOT IN condition.
        StringBuilder typeStr = new StringBuilder();
        for (int i=0;i<types.length;i++){
            int type = types[i];
            if (i == types.length-1){
                typeStr.append(type);
                break;
            }
            typeStr.append(type);
            typeStr.append(",");
        }
        String[] condition = {"0","1", "0"};
        String sql = DATE + " desc limit 0, "+(size<=0?1:size);
        // Arguments bind in order: is_deleted=0, is_down_finish=1, duration>=0. A row
        // with a NULL duration fails duration>=0 in SQL and is left out.
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null,IS_DELETE+"=? and "+IS_DOWN_FINISH+"=? and "+FILE_TYPE+" not in ("+typeStr+") and "+DURATION + ">=?",condition, sql);
        return unpackData(cursor);
    }

    /**
     * Same filter as queryTopSizeExistExcludeType without the limit: not deleted, downloaded,
     * file_type not in the joined types, duration at least 0, newest first, with missing files
     * dropped. types must not be null; {3} gives 'not in (3)'.
     */
    public List<VVideo> queryAllExistExcludeType(int[] types) {
        StringBuilder typeStr = new StringBuilder();
        for (int i=0;i<types.length;i++){
            int type = types[i];
            if (i == types.length-1){
                typeStr.append(type);
                break;
            }
            typeStr.append(type);
            typeStr.append(",");
        }
        String[] condition = {"0","1", "0"};
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null,IS_DELETE+"=? and "+IS_DOWN_FINISH+"=? and "+FILE_TYPE+" not in ("+typeStr+") and "+DURATION + ">=?",condition, DATE + " desc");
        return unpackData(cursor);
    }

    /**
     * 查询没被删除的首条媒体文件
     */
    public VVideo queryOneExist() {
        String[] condition = {"0","1"};
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null,IS_DELETE+"=? and "+IS_DOWN_FINISH+"=?",condition, DATE + " desc limit 0, 1");
        List<VVideo> result = unpackData(cursor);
        // Returns null when no row matches or when the newest row's file is missing, since the
        // file check runs after the limit of one.
        return result.isEmpty()?null:result.get(0);
    }

    /**
     * 查询未被删除的文件数
     */
    public int queryCountExist() {
        String[] condition = {"0","1"};
        // count(*) is aliased to my_number so the column can be found by name. An aggregate
        // without grouping yields one row; the loop keeps the last value read and leaves 0 for a
        // null or empty cursor.
        String[] projection = {"count(*) as my_number"};
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, projection,IS_DELETE+"=? and "+IS_DOWN_FINISH+"=?",condition, null);
        int size = 0;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                size = cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return size;
    }

    /**
     * 查询所有文件数
     */
    public int queryCount() {
        // Counts all rows with no filter, deleted and unfinished ones included, and does no file
        // existence check, so it can be larger than queryAll().size().
        String[] projection = {"count(*) as my_number"};
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, projection, null,null, null);
        int size = 0;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                size = cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return size;
    }

    /**
     * 获取不属于主目录的路径
     * @param albumId
     * @param parentPath
     * @return
     */
    public ArrayList<String> queryNotLikeAlbumPaths(int albumId, String parentPath){
        // Collects the paths of rows in albumId whose file_path does not contain parentPath
        // anywhere; deleted flags are not checked. parentPath '/a/b' becomes the pattern '%/a/b%'.
        // A non-empty result is logged as an error and still returned.
        ArrayList<String> result = new ArrayList<>();
        String where = FILE_ALBUM+"=?" + " and " + FILE_PATH + " NOT LIKE ?";
        String[] condition = {albumId+"", "%" + parentPath + "%"};
        String[] projection = {FILE_PATH};
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, projection, where,condition, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(cursor.getColumnIndex(FILE_PATH)));
            }
            cursor.close();
        }
        if(result.size()>0){
            VLog.e(TAG, "文件存放方式有问题，可能是albumId或者isDownload字段错误导致文件被删除或者移动"+result.toString());
            // The exception is caught right away. Its only effect is one more log line, and the
            // caller never sees it.
            try {
                throw new SQLDataException();
            } catch (SQLDataException e) {
                VLog.e(TAG, e.toString());
            }
        }
        return result;
    }

    /**
     * 指定目录的全部未被删除的文件
     * @param albumId：指定目录
     */
    public List<VVideo> queryAllByAlbumId(long albumId) {
        // Returns the album's rows that are not deleted, downloaded or not, newest first. No file
        // existence check runs, so records of files not yet on disk come back.
        String[] condition = {"0", String.valueOf(albumId)};
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null,IS_DELETE+"=? and "+FILE_ALBUM+"=?",condition, DATE + " desc");
        return unpackData(cursor, false);
    }
    
    /**删除的并且没有收藏的列表(回收站)
     * @param albumId
     * @return
     */
    public List<VVideo> queryDeletesByAlbumId(long albumId) {
        // Binds is_fave=0, is_deleted=1 and album_id in that order, giving deleted rows that are
        // not favourites.
        String[] condition = { "0", "1", String.valueOf(albumId) };
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null, IS_FAVE + "=?" + " and " + IS_DELETE + "=?" + " and "
                + FILE_ALBUM + "=?", condition, DATE + " desc");
        return unpackData(cursor, false);
    }

    public List<VVideo> queryUndownByAlbumId(int albumId) {
        // Filters only on is_down_finish=0 and album. Deleted rows are included, unlike in
        // queryUndownAndDelByAlbumId.
        String[] condition = { "0", String.valueOf(albumId) };
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null, IS_DOWN_FINISH + "=?" + " and "
                + FILE_ALBUM + "=?", condition, DATE + " desc");
        return unpackData(cursor, false);
    }

    public List<VVideo> queryUndownAndDelByAlbumId(int albumId) {
        // Binds is_down_finish=0, is_deleted=0 and album_id, giving rows still to download that
        // have not been deleted.
        String[] condition = {"0","0", String.valueOf(albumId)};
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null,IS_DOWN_FINISH+"=? and " + IS_DELETE+"=? and "+FILE_ALBUM+"=?",condition, DATE + " desc");
        return unpackData(cursor, false);
    }

    /**
     * 查询没有下载完成的文件列表
     * @param albumId
     * @return
     */
    public List<VVideo> queryUndownAndDelByAlbumId(int albumId, int size) {
        String[] condition = {"0","0", String.valueOf(albumId)};
        // Same filter with a limit: size 5 gives limit 0, 5, and size 0 or below gives limit 0, 1.
        String sql = DATE + " desc limit 0, "+(size<=0?1:size);
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null,IS_DOWN_FINISH+"=? and " + IS_DELETE+"=? and "+FILE_ALBUM+"=?",condition, sql);
        return unpackData(cursor, false);
    }

    /**
     * 指定文件夹的文件数量，并且没有被删除
     * @param albumId：指定文件夹
     * @param size：指定文件的数量，小于等于0则相应为1
     */
    public List<VVideo> queryTopSizeByAlbumIdAndType(int albumId, int size, int[] types){
        StringBuilder typeStr = new StringBuilder();
        for (int i=0;i<types.length;i++){
            int type = types[i];
            if (i == types.length-1){
                typeStr.append(type);
                break;
            }
            typeStr.append(type);
            typeStr.append(",");
        }
        // Arguments bind in where-clause order: is_down_finish=0, is_deleted=0, album_id,
        // duration>=0. file_type is matched against the joined types with IN.
        String[] condition = {"0","0", String.valueOf(albumId) , "0"};
        String sql = DATE + " desc limit 0, "+(size<=0?1:size);
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null,IS_DOWN_FINISH+"=? and " +IS_DELETE+"=? and "
                +FILE_ALBUM+"=? and "+FILE_TYPE+" in ("+typeStr+") and "+DURATION + ">=?",condition, sql);
        return unpackData(cursor, false);
    }

    /**
     * 返回已经下载完成的视频
     * @param albumId
     * @param size
     * @param types
     * @return
     */
    public List<VVideo> queryTopSizeByAlbumIdAndTypeDownloadEnd(int albumId, int size, int[] types){
        StringBuilder typeStr = new StringBuilder();
        for (int i=0;i<types.length;i++){
            int type = types[i];
            if (i == types.length-1){
                typeStr.append(type);
                break;
            }
            typeStr.append(type);
            typeStr.append(",");
        }
        // Same query as queryTopSizeByAlbumIdAndType, except that is_down_finish is bound to 1, so
        // only finished downloads come back.
        String[] condition = {"1","0" , String.valueOf(albumId) , "0"};
        String sql = DATE + " desc limit 0, "+(size<=0?1:size);
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null,IS_DOWN_FINISH+"=? and " +IS_DELETE+"=? and "
                +FILE_ALBUM+"=? and "+FILE_TYPE+" in ("+typeStr+") and "+DURATION + ">=?",condition, sql);
        return unpackData(cursor, false);
    }

    /**
     * Same filter as queryTopSizeByAlbumIdAndType (not downloaded, not deleted, album, type in
     * list, duration at least 0), without a limit.
     */
    public List<VVideo> queryVideoByAlbumIdAndType(int albumId, int[] types){
        StringBuilder typeStr = new StringBuilder();
        for (int i=0;i<types.length;i++){
            int type = types[i];
            if (i == types.length-1){
                typeStr.append(type);
                break;
            }
            typeStr.append(type);
            typeStr.append(",");
        }
        String[] condition = {"0","0", String.valueOf(albumId) , "0"};
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null,IS_DOWN_FINISH+"=? and " +IS_DELETE+"=? and "
                +FILE_ALBUM+"=? and "+FILE_TYPE+" in ("+typeStr+") and "+DURATION + ">=?",condition, DATE + " desc");
        return unpackData(cursor, false);
    }

    /**
     * 指定文件夹，并且文件类型
     * @param albumId：：指定文件夹
     * @param type:指定文件的类型
     */
    public List<VVideo> queryAllExistByType(int albumId, int type){
        // Filters only on album and file_type. Deleted and unfinished rows are included, no order
        // is given, and no file check runs.
        String[] condition = {String.valueOf(albumId)  , String.valueOf(type)};
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null,FILE_ALBUM+"=? and "+FILE_TYPE+"=?",condition, null);
        return unpackData(cursor, false);
    }

    /**
     * 指定文件夹数量并且没有下载完成和没有删除的
     * @param albumId
     * @return
     */
    public int queryNeedDownCountByAlbumId(int albumId) {
        // Counts with the same filter as queryUndownAndDelByAlbumId and returns 0 when the cursor
        // is null or empty.
        String[] condition = {"0", "0", String.valueOf(albumId)};
        String[] projection = {"count(*) as my_number"};
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, projection,IS_DOWN_FINISH+"=? and " + IS_DELETE+"=? and "+FILE_ALBUM+"=?",condition, null);
        int size = 0;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                size = cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return size;
    }

    /**
     * 指定主题视频的全部未被删除的文件
     * @param storyId：指定主题视频id
     */
    public List<VVideo> queryAllByStoryId(long storyId) {
        // Returns rows of one story_id that are not deleted, newest first, with no file check.
        String[] condition = {"0",""+storyId};
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null,IS_DELETE+"=? and "+FILE_STORY+"=?",condition, DATE + " desc");
        return unpackData(cursor, false);
    }
    /**
     * 指定文件夹并且没有被删除
     * @param albumId：指定文件夹
     * @param size：指定文件的数量，小于等于0则相应为1
     */
    public List<VVideo> queryTopSizeByAlbumId(int albumId, int size) {
        // size 10 gives limit 0, 10; size 0 or below gives limit 0, 1.
        String[] condition = {"0", "" + albumId};
        String sql = DATE + " desc limit 0, " + (size <= 0 ? 1 : size);
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null, IS_DELETE + "=? and " + FILE_ALBUM + "=?", condition, sql);
        return unpackData(cursor, false);
    }

    /**
     * 查询指定文件夹没被删除的首条媒体文件
     * @param albumId
     * @return
     */
    public VVideo queryOneByAlbumId(int albumId) {
        // Returns the album's newest non-deleted row, or null when there is none; the file is not
        // checked.
        String[] condition = {"0", "" + albumId};
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null, IS_DELETE + "=? and " + FILE_ALBUM + "=?",
                condition, DATE + " desc limit 0, 1");
        List<VVideo> result = unpackData(cursor, false);
        return result.isEmpty()?null:result.get(0);
    }

    /**
     * 查询指定文件夹未被删除的文件数
     */
    public int queryCountByAlbumId(int albumId) {
        // Counts the album's non-deleted rows, using the same filter as queryTopSizeByAlbumId.
        String[] condition = {"0", String.valueOf(albumId)};
        String[] projection = {"count(*) as my_number"};
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, projection, IS_DELETE + "=? and " + FILE_ALBUM + "=?", condition, null);
        int size = 0;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                size = cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return size;
    }

    /**
     * 指定是否收藏，并且已下载完成
     * @param fave:指定收藏值
     */
    public List<VVideo> queryAllExistFave(boolean fave){
        // Binds is_down_finish=1 and is_fave as 1 or 0. Deleted rows are not excluded, and rows
        // with missing files are dropped.
        String[] condition = {"1", ""+(fave?1:0)};
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null,IS_DOWN_FINISH+"=? and "+IS_FAVE+"=?",condition, DATE + " desc");
        return unpackData(cursor);
    }

    /**
     * 指定是否收藏并且已下载完成和指定文件的数量
     * @param fave
     * @param size
     * @return
     */
    public List<VVideo> queryTopSizeExistFave(boolean fave, int size){
        // Works like queryAllExistFave with a limit; size 0 or below yields at most one row.
        String[] condition = {"1", ""+(fave?1:0)};
        String sql = DATE + " desc limit 0, "+(size<=0?1:size);
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null,IS_DOWN_FINISH+"=? and "+IS_FAVE+"=?",condition, sql);
        return unpackData(cursor);
    }

    /**
     * 查询指定收藏值并且已下载完成的首条媒体文件
     * @param fave
     * @return
     */
    public VVideo queryOneExistFave(boolean fave) {
        // The limit of one is applied before the file check, so a missing file for the newest
        // match gives null rather than the next match.
        String[] condition = {"1", ""+(fave?1:0)};
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null,IS_DOWN_FINISH+"=? and "+IS_FAVE+"=?",
                condition, DATE + " desc limit 0, 1");
        List<VVideo> result = unpackData(cursor);
        return result.isEmpty()?null:result.get(0);
    }

    /**
     * 查询收藏或没有收藏的并且已下载完成的文件的数量
     * @param fave:指定收藏值
     */
    public int queryCountExistFave(boolean fave) {
        // Counts with the same filter as the favourite queries but without a file check, so it may
        // exceed their list sizes.
        String[] condition = {"1", ""+(fave?1:0)};
        String[] projection = {"count(*) as my_number"};
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, projection,IS_DOWN_FINISH+"=? and "+IS_FAVE+"=?",condition, null);
        int size = 0;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                size = cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return size;
    }

    /**
     * 指定文件类型，并且没有被删除
     * @param type:指定类型
     */
    public List<VVideo> queryAllExistByType(int type){
        // Binds is_deleted=0, is_down_finish=1, file_type and duration>=0; rows with a NULL
        // duration fail the last test.
        String[] condition = {"0","1", ""+type,"0"};
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null,IS_DELETE+"=? and "+IS_DOWN_FINISH+"=? and "+FILE_TYPE+"=? and "+DURATION + ">=?",condition, DATE + " desc");
        return unpackData(cursor);
    }

    /**
     * 指定文件类型，并且没有被删除
     * @param type:指定类型
     * @param size:文件数量
     */
    public List<VVideo> queryTopSizeExistByType(int type, int size){
        // Same filter as queryAllExistByType(int) with a limit; size 0 or below gives at most one
        // row.
        String[] condition = {"0","1", ""+type,"0"};
        String sql = DATE + " desc limit 0, "+(size<=0?1:size);
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null,IS_DELETE+"=? and "+IS_DOWN_FINISH+"=? and "+FILE_TYPE+"=? and "+DURATION + ">=?",condition, sql);
        return unpackData(cursor);
    }

    /**
     * 查询指定类型的文件没被删除的首条媒体文件
     * @param type
     * @return
     */
    public VVideo queryOneExistByType(int type) {
        // Unlike the list queries by type, this one applies no duration condition.
        String[] condition = {"0","1", ""+type};
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null,IS_DELETE+"=? and "+IS_DOWN_FINISH+"=? and "+FILE_TYPE+"=?",
                condition, DATE + " desc limit 0, 1");
        List<VVideo> result = unpackData(cursor);
        return result.isEmpty()?null:result.get(0);
    }

    /**
     * 查询指定文件类型并且没有被删除的文件的数量
     * @param type:指定类型
     */
    public int queryCountExistByType(int type) {
        // Counts with is_deleted=0, is_down_finish=1 and file_type, without the duration condition
        // and without a file check.
        String[] condition = {"0","1", ""+type};
        String[] projection = {"count(*) as my_number"};
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, projection,IS_DELETE+"=? and "+IS_DOWN_FINISH+"=? and "+FILE_TYPE+"=?",condition, null);
        int size = 0;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                size = cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return size;
    }

    /**
     * 根据路径，查询唯一的一条数据结果，没有结果则返回为空
     * @param filePath
     */
    public VVideo queryByFilePath(String filePath) {
        // Defaults to no file existence check.
        return queryByFilePath(filePath, false);
    }

    /**
     * 根据路径，查询唯一的一条数据结果，没有结果则返回为空
     * @param filePath
     * @param checkFileExits 是否判断文件的存在与否
     */
    public VVideo queryByFilePath(String filePath, boolean checkFileExits) {
        // A null path returns null at once rather than being bound as a query argument.
        if (filePath == null){
            return null;
        }
        String[] condition = {filePath};
        // Matches file_path exactly; when several rows share the path, the newest by create_date
        // is returned.
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null, FILE_PATH+"=?", condition, DATE+" desc limit 0, 1");
        List<VVideo> result = unpackData(cursor, checkFileExits);
        return result.isEmpty()?null:result.get(0);
    }

    /**
     * Defaults to checking that each row's file exists.
     */
    private List<VVideo> unpackData(Cursor cursor) {
        return unpackData(cursor,true);
    }

    /**
     * Reads every cursor row into a new VVideo and returns the list; a null cursor gives an empty
     * list. Columns are found by name, so the query's projection must include all of them. Any
     * exception ends the loop, and the rows built so far are returned.
     */
    private List<VVideo> unpackData(Cursor cursor, boolean checkFileExits) {
        List<VVideo> result = new ArrayList<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // When checkFileExits is true, a row with a null file_path makes new File
                    // throw. The catch then turns this into an early return of the rows read so
                    // far.
                    String path = cursor.getString(cursor.getColumnIndex(FILE_PATH));
                    int type = cursor.getInt(cursor.getColumnIndex(FILE_TYPE));
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    //文件不存在则不放入list
                    if (checkFileExits && !new File(path).exists()) {
                        continue;
                    }
                    VVideo vod = new VVideo();
                    vod.id = id;
                    vod.localUrl = path;
                    vod.type = type;
                    vod.fileSize = cursor.getLong(cursor.getColumnIndex(FILE_SIZE));
                    vod.albumsId = cursor.getInt(cursor.getColumnIndex(FILE_ALBUM));
                    vod.storyId = cursor.getInt(cursor.getColumnIndex(FILE_STORY));
                    vod.isNew = cursor.getInt(cursor.getColumnIndex(IS_NEW)) == 1;
                    vod.isFave = cursor.getInt(cursor.getColumnIndex(IS_FAVE)) == 1;
                    vod.isDeleted = cursor.getInt(cursor.getColumnIndex(IS_DELETE)) == 1;
                    vod.isDownFinish = cursor.getInt(cursor.getColumnIndex(IS_DOWN_FINISH)) == 1;
                    vod.location = cursor.getString(cursor.getColumnIndex(LOCATION));
                    vod.longitude = cursor.getString(cursor.getColumnIndex(LONGITUDE));
                    vod.latitude = cursor.getString(cursor.getColumnIndex(LATITUDE));
                    vod.createTime = cursor.getLong(cursor.getColumnIndex(DATE));
                    vod.codeRate = cursor.getInt(cursor.getColumnIndex(CODE_RATE));
                    vod.duration = cursor.getLong(cursor.getColumnIndex(DURATION));
                    vod.cloudAlbumId = cursor.getLong(cursor.getColumnIndex(CLOUD_ALBUM_ID));
                    vod.srInfo = cursor.getInt(cursor.getColumnIndex(SR_INFO));
                    vod.des = cursor.getString(cursor.getColumnIndex(DES));
                    vod.remoteUrl = cursor.getString(cursor.getColumnIndex(REMOTE_URL));
                    vod.thumUrl = cursor.getString(cursor.getColumnIndex(ATTACH_THUM_URL));
                    vod.obtainThumbUrlNum = cursor.getInt(cursor.getColumnIndex(OBTAIN_THUMBURL));
                    // Booleans are read back as true only for the value 1; any other stored number
                    // becomes false.
                    vod.isAssociateFile = (cursor.getInt(cursor.getColumnIndex(IS_ASSOCIATE_FILE)) == 1);
                    vod.name = FileUtils.getFileName(vod.localUrl);
                    // The cached image URL is refreshed only for downloaded rows that are either
                    // not deleted or favourites. The thumbnail video URL below is refreshed for
                    // every row.
                    if(!vod.isDeleted || vod.isFave){
                        if(vod.isDownFinish) {
                            vod.updateCacheImgUrl();
                        }
                    }
                    vod.updateCacheThumbVideoUrl();
                    result.add(vod);
                }
            } catch (Exception e) {
                // 出错时返回已解析的数据
            } finally {
                // Closing in finally releases the cursor on both the normal path and the exception
                // path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    @Override
    public int update(VVideo data) {
        // Writes every mapped column to the row whose _id equals data.id and returns the count
        // passed back by the provider. When no row has that id, nothing is changed.
        ContentValues values = new ContentValues();
        values.put(FILE_PATH, data.localUrl);
        values.put(FILE_SIZE, data.fileSize);
        values.put(FILE_TYPE, data.type);
        values.put(FILE_ALBUM, data.albumsId);
        values.put(FILE_STORY, data.storyId);
        values.put(IS_NEW, data.isNew?1:0);
        values.put(IS_FAVE, data.isFave?1:0);
        values.put(IS_DELETE, data.isDeleted?1:0);
        values.put(IS_DOWN_FINISH, data.isDownFinish?1:0);
        values.put(LOCATION, data.location);
        values.put(LONGITUDE, data.longitude);
        values.put(LATITUDE, data.latitude);
        values.put(DATE, data.createTime);
        values.put(DURATION, data.duration);
        values.put(DES, data.des);
        values.put(REMOTE_URL, data.remoteUrl);
        values.put(ATTACH_THUM_URL, data.thumUrl);
        values.put(CLOUD_ALBUM_ID, data.cloudAlbumId);
        // srInfo is stored as given; the -200 replacement that insert does does not happen here.
        values.put(SR_INFO, data.srInfo);
        values.put(CODE_RATE, data.codeRate);
        values.put(OBTAIN_THUMBURL, data.obtainThumbUrlNum);
        values.put(IS_ASSOCIATE_FILE, data.isAssociateFile);
        String[] condition = {data.id + ""};
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, "_id=?", condition);
    }

    /**
     * Sets obtain_thumburl on every row with this exact path and returns the provider's
     * updated-row count.
     */
    public int updateThumbCreateNumByPath(String filePath, int thumbCreateNum) {
        ContentValues values = new ContentValues();
        values.put(OBTAIN_THUMBURL, thumbCreateNum);
        String[] condition = {filePath};
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, "file_path=?", condition);
    }

    /**
     * Reads obtain_thumburl from the first row with this exact path. It returns 0 when there is no
     * such row or the cursor is null.
     */
    public int checkThumbCreateNum(String filePath) {
        int thumbCreateNum = 0;
        String[] projection = {OBTAIN_THUMBURL};
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, projection,FILE_PATH+"=?",new String[]{filePath}, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                thumbCreateNum = cursor.getInt(cursor.getColumnIndex(OBTAIN_THUMBURL));
            }
            cursor.close();
        }
        return thumbCreateNum;
    }

    /**
     * Matches rows by file_path = data.localUrl and does not write file_path itself, so this call
     * cannot change the path. Every row sharing that path receives the same values.
     */
    public int updateByLocalUrl(VVideo data) {
        ContentValues values = new ContentValues();
        values.put(FILE_SIZE, data.fileSize);
        values.put(FILE_TYPE, data.type);
        values.put(FILE_ALBUM, data.albumsId);
        values.put(FILE_STORY, data.storyId);
        values.put(IS_NEW, data.isNew?1:0);
        values.put(IS_FAVE, data.isFave?1:0);
        values.put(IS_DELETE, data.isDeleted?1:0);
        values.put(IS_DOWN_FINISH, data.isDownFinish?1:0);
        values.put(LOCATION, data.location);
        values.put(LONGITUDE, data.longitude);
        values.put(LATITUDE, data.latitude);
        values.put(DATE, data.createTime);
        values.put(DURATION, data.duration);
        values.put(DES, data.des);
        values.put(REMOTE_URL, data.remoteUrl);
        values.put(ATTACH_THUM_URL, data.thumUrl);
        values.put(CLOUD_ALBUM_ID, data.cloudAlbumId);
        values.put(SR_INFO, data.srInfo);
        values.put(CODE_RATE, data.codeRate);
        values.put(OBTAIN_THUMBURL, data.obtainThumbUrlNum);
        values.put(IS_ASSOCIATE_FILE, data.isAssociateFile?1:0);
        String[] condition = {data.localUrl};
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, FILE_PATH+"=?", condition);
    }

    public int deleteVideoByFilePath(String filePath) {
        String[] condition = {filePath};
        int result = PluginProviderClient.delete(RePlugin.getPluginContext(), CONTENT_URI, FILE_PATH + "=?", condition);
        // The rows are deleted before the scan, so the isContainPath check inside scanFileByPath
        // already sees them gone and can remove the MediaStore entry.
        scanFileByPath(new String[]{filePath});
        return result;
    }

    public void scanFileByPath(String[] paths) {
        // Does nothing unless GlobalConfig.isSupportScanMobileVideo() returns true and paths is
        // non-empty. Each path is scanned and broadcast, then its MediaStore video row is deleted
        // when no row here contains the path. An exception stops the remaining paths and is only
        // logged.
        if (GlobalConfig.isSupportScanMobileVideo() && paths != null && paths.length > 0) {
            try {
                // Scans all paths in one call, with no MIME types and no completion callback,
                // before the per-path loop runs.
                MediaScannerConnection.scanFile(mContext, paths, null, null);
                for (String path : paths) {
                    File file = new File(path);
                    Uri uri = Uri.fromFile(file);
                    // Uri.fromFile gives a file URI for the broadcast, which is sent through the
                    // application context from AppLib rather than mContext.
                    Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    AppLib.getInstance().appContext.sendBroadcast(scannerIntent);
                    //本库不再包含该路径时删除媒体库中的无用数据
                    if (!isContainPath(path)) {
                        // isContainPath uses a substring LIKE, so a path contained in another
                        // stored path, such as '/v/a.mp4' inside '/v/a.mp4.bak', keeps its
                        // MediaStore entry.
                        String[] condition = {path};
                        PluginProviderClient.delete(RePlugin.getPluginContext(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.VideoColumns.DATA
                                + "=?", condition);
                    }
                }
            } catch (Exception e) {
                VLog.e("VVideoDao.scanFileByPath",e);
            }
        }
    }

    /**
     * 删除没有下载完成的指定文件夹下的数据
     */
    public int deleteNoneDownload(int albumId) {
        // Removes the album's rows with is_down_finish=0, deleted or not. The scanFileByPath(null)
        // call below returns without doing anything because of its null check.
        String[] condition = {"0" , albumId+""};
        int result = PluginProviderClient.delete(RePlugin.getPluginContext(), CONTENT_URI, IS_DOWN_FINISH + "=?" + " and " + FILE_ALBUM + "=?", condition);
        scanFileByPath(null);
        return result;
    }

    /**
     * 查询路径包含parentPath且创建时间在[start, end]内的最新文件路径
     * @param start
     * @param end
     * @param parentPath
     * @return
     */
    public String queryOneByCreateDate(long start, long end, String parentPath) {
        String where = FILE_PATH+ " LIKE ? and " + DATE+ ">=? and " + DATE + "<=?";
        // Both bounds are inclusive: with start 100, end 200 and parentPath '/x', a row at
        // create_date 200 whose path contains '/x' matches. Returns the newest such path, or null.
        String[] condition = {"%" + parentPath + "%", String.valueOf(start), String.valueOf(end)};
        String[] projection = {FILE_PATH};
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, projection, where, condition, DATE+" desc limit 0, 1");
        String path = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                path = cursor.getString(cursor.getColumnIndex(FILE_PATH));
            }
            cursor.close();
        }

        return path;
    }

    /**
     * 是否包含指定路径
     * @param parentPath
     * @return
     */
    public boolean isContainPath(String parentPath){
        // parentPath matches anywhere in file_path, and '%' or '_' inside it act as LIKE
        // wildcards. Returns true when at least one row matches, deleted or not.
        boolean have = false;
        String where = FILE_PATH+" LIKE ?";
        String[] condition = {"%" + parentPath + "%"};
        String[] projection = {FILE_PATH};
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, projection, where, condition, DATE+" desc limit 0, 1");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                have = true;
            }
            cursor.close();
        }
        return have;
    }

    /**
     * Returns every stored path, deleted rows included, in no defined order.
     */
    public ArrayList<String> queryPaths() {
        ArrayList<String> result = new ArrayList<>();
        String[] projection = {FILE_PATH};
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, projection, null,null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(cursor.getColumnIndex(FILE_PATH)));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Renames the path in every row whose path equals oldPath exactly; the other columns stay as
     * they are.
     */
    public int updatePath(String oldPath, String newPath) {
        ContentValues values = new ContentValues();
        values.put(FILE_PATH, newPath);
        String[] condition = {oldPath};
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, FILE_PATH+"=?", condition);
    }

    /**
     * Changes only is_deleted for the row with this _id, leaving the file and the other flags
     * untouched.
     */
    public int updateDeleteFlag(int id, boolean isDelete) {
        ContentValues values = new ContentValues();
        values.put(IS_DELETE, isDelete?1:0);
        String[] condition = {String.valueOf(id)};
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, "_id=?", condition);
    }

    /**
     * 根据路径更新地址信息
     * @param path
     * @param location
     * @return
     */
    public int updateLocationByPath(String path, String location) {
        // Changes only location for rows whose file_path equals path exactly.
        ContentValues values = new ContentValues();
        values.put(LOCATION, location);
        String[] condition = {path};
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, FILE_PATH+"=?" , condition);
    }

    /**
     * 更新描述
     * @param path
     * @param des
     * @return
     */
    public int updateDesByPath(String path, String des) {
        // Changes only des for rows whose file_path equals path exactly.
        ContentValues values = new ContentValues();
        values.put(DES, des);
        String[] condition = {path};
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, FILE_PATH+"=?" , condition);
    }
}
