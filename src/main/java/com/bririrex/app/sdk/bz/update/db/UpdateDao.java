/*
 * Maps UpdateInfo objects to rows of an update table reached through a content URI, and sends each
 * insert, query, update and delete through RePlugin's PluginProviderClient using the plugin
 * context. Writes copy the UpdateInfo fields into ContentValues and reads copy each column back,
 * with booleans stored as 1 or 0. Rows are chosen by _id, by up_model, by local_path or by
 * dev_type, and the queries sorted by _id descending return the most recently inserted rows first.
 * CREATE_SQL builds the base table, and getNewAddColumns lists further columns that the same read
 * and write methods depend on.
 */
package com.bririrex.app.sdk.bz.update.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * 软件升级数据库操作
 *
 */
public class UpdateDao extends DbDao<UpdateInfo> {
    /**
     * PATH is appended to the contract's base URI to form CONTENT_URI, so every provider call in
     * this class addresses this path rather than the SQL table name vupdate directly.
     */
    public final static String PATH = "vupdateinfo";
    /**
     * In Android UriMatcher patterns '*' matches one path segment of any text, so this pattern
     * covers a single item addressed below PATH.
     */
    public final static String PATH_ITEM = "vupdateinfo/*";
    /**
     * The content URI for this table.
     */
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon()
        .appendPath(PATH).build();

    /**
     * The mime type of a directory of items.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vy.app.vupdateinfo";

    /**
     * The mime type of a single item.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.vy.app.vupdateinfo";

    /**
     * The AUTOINCREMENT key makes each new _id larger than any earlier one and never reuses one,
     * which is what lets the "_id desc" queries below treat the first row as the newest. The
     * PART_* columns, both update times, up_devicename and update_suggest are not declared here;
     * they appear in getNewAddColumns instead.
     */
    public static final String CREATE_SQL = "CREATE TABLE vupdate (_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
    "up_model VARCHAR,up_version VARCHAR,up_des VARCHAR,up_des_en VARCHAR,up_des_fr VARCHAR,up_des_cn VARCHAR,up_des_cnt VARCHAR,up_des_it VARCHAR,up_des_pt VARCHAR,up_des_es VARCHAR,up_des_ru VARCHAR,up_des_de VARCHAR,download_url VARCHAR,"+
     "local_path VARCHAR,file_name VARCHAR,file_size BIGINT,block_id VARCHAR,block_down_size VARCHAR,md5_code VARCHAR,is_download TINYINT,dev_type TINYINT)";

    /**
     * The string values, not the constant names, are the stored column names, so changing a value
     * would stop existing rows from being read under it.
     */
    public final static String UP_MODEL = "up_model";
    public final static String UP_VERSION = "up_version";
    public final static String UP_DES = "up_des";
    public final static String DOWNLOAD_URL = "download_url";
    public final static String LOCAL_PATH = "local_path";
    public final static String FILE_NAME = "file_name";
    public final static String FILE_SIZE = "file_size";
    public final static String BLOCK_ID = "block_id";
    public final static String BLOCK_DOWN_SIZE = "block_down_size";
    public final static String MD5_CODE = "md5_code";
    /**
     * Holds 1 or 0; reads treat only exactly 1 as true.
     */
    public final static String IS_DOWNLOAD = "is_download";

    /**
     * Stores updateInfo.updateType; deleteByUpdateType and queryByUpdateType filter on this
     * column.
     */
    public final static String DEV_TYPE = "dev_type";

    /**
     * Parallel description columns, each written from and read into the des* field of the same
     * suffix.
     */
    public final static String UP_DES_EN = "up_des_en";
    public final static String UP_DES_FR = "up_des_fr";
    public final static String UP_DES_CN = "up_des_cn";
    public final static String UP_DES_CNT = "up_des_cnt";
    public final static String UP_DES_IT = "up_des_it";
    public final static String UP_DES_PT = "up_des_pt";
    public final static String UP_DES_ES = "up_des_es";
    public final static String UP_DES_RU = "up_des_ru";
    public final static String UP_DES_DE = "up_des_de";
    /**
     * Not part of CREATE_SQL; it is one of the columns supplied by getNewAddColumns.
     */
    public final static String UP_DEVICE_NAME = "up_devicename";

    public final static String BIG_UPDATE_TIME = "big_update_time";
    /**
     * The value string here is what is stored, and getNewAddColumns uses this same constant, so
     * the column name stays consistent across create, write and read.
     */
    public final static String SMALL_UPDATE_TIME = "small_udpate_time";


    /**
     * Declared BIGINT in getNewAddColumns but read with getInt, so only values inside int range
     * come back unchanged.
     */
    public final static String UPDATE_SUGGEST = "update_suggest";

    /**
     * A second set of download columns mirroring DOWNLOAD_URL through IS_DOWNLOAD, filled from the
     * part-prefixed UpdateInfo fields.
     */
    public final static String PART_DOWNLOAD_URL = "part_down_url";
    public final static String PART_LOCAL_PATH = "part_local_path";
    public final static String PART_FILE_NAME = "part_file_name";
    public final static String PART_FILE_SIZE = "part_file_size";
    public final static String PART_BLOCK_ID = "part_block_id";
    public final static String PART_BLOCK_DOWN_SIZE = "part_block_down_size";
    public final static String PART_MD5_CODE = "part_md5_code";
    public final static String PART_IS_DOWNLOAD = "part_is_download";
    public final static String PART_UP_VERSION = "part_up_version";


    /**
     * The context goes to DbDao; the provider calls in this class take RePlugin.getPluginContext()
     * rather than this context.
     */
    public UpdateDao(Context context) {
        super(context);
    }

    /**
     * Builds a new list on each call, pairing each column name with its SQL type and a third value
     * that is either an empty string or null. It covers the part-download columns, both update
     * times, the description columns, the device name and the suggest value.
     */
    public static List<VColumn> getNewAddColumns(){
        List<VColumn> vColumns = new ArrayList<>();
        vColumns.add(new VColumn(UpdateDao.PART_UP_VERSION, "VARCHAR", ""));
        vColumns.add(new VColumn(UpdateDao.PART_DOWNLOAD_URL, "VARCHAR", null));
        vColumns.add(new VColumn(UpdateDao.PART_LOCAL_PATH, "VARCHAR", ""));
        vColumns.add(new VColumn(UpdateDao.PART_FILE_NAME, "VARCHAR", null));
        vColumns.add(new VColumn(UpdateDao.PART_FILE_SIZE, "BIGINT", null));
        vColumns.add(new VColumn(UpdateDao.PART_BLOCK_ID, "VARCHAR", ""));
        vColumns.add(new VColumn(UpdateDao.PART_BLOCK_DOWN_SIZE, "VARCHAR", ""));
        vColumns.add(new VColumn(UpdateDao.PART_MD5_CODE, "VARCHAR", ""));
        vColumns.add(new VColumn(UpdateDao.PART_IS_DOWNLOAD, "TINYINT", null));
        vColumns.add(new VColumn(UpdateDao.BIG_UPDATE_TIME, "BIGINT", null));
        vColumns.add(new VColumn(UpdateDao.SMALL_UPDATE_TIME, "BIGINT", null));

        vColumns.add(new VColumn(UpdateDao.UP_DES_EN, "VARCHAR", null));
        vColumns.add(new VColumn(UpdateDao.UP_DES_FR, "VARCHAR", null));
        vColumns.add(new VColumn(UpdateDao.UP_DES_CN, "VARCHAR", null));
        vColumns.add(new VColumn(UpdateDao.UP_DES_CNT, "VARCHAR", null));
        vColumns.add(new VColumn(UpdateDao.UP_DES_IT, "VARCHAR", null));
        vColumns.add(new VColumn(UpdateDao.UP_DES_PT, "VARCHAR", null));
        vColumns.add(new VColumn(UpdateDao.UP_DES_ES, "VARCHAR", null));
        vColumns.add(new VColumn(UpdateDao.UP_DES_RU, "VARCHAR", null));
        vColumns.add(new VColumn(UpdateDao.UP_DES_DE, "VARCHAR", null));
        vColumns.add(new VColumn(UpdateDao.UP_DEVICE_NAME, "VARCHAR", null));

        vColumns.add(new VColumn(UpdateDao.UPDATE_SUGGEST, "BIGINT", null));


        return vColumns;
    }

    /**
     * Puts every column except _id, so the AUTOINCREMENT key assigns the id and updateInfo.id is
     * left as it was.
     */
    @Override
    public void insert(UpdateInfo updateInfo) {
        ContentValues values = new ContentValues();
        values.put(UP_MODEL, updateInfo.model);
        values.put(UP_DEVICE_NAME, updateInfo.deviceName);
        values.put(UP_VERSION, updateInfo.version);
        values.put(UP_DES, updateInfo.des);

        values.put(UP_DES_EN, updateInfo.desEn);
        values.put(UP_DES_FR, updateInfo.desFr);
        values.put(UP_DES_CN, updateInfo.desCn);
        values.put(UP_DES_CNT, updateInfo.desCnt);
        values.put(UP_DES_IT, updateInfo.desIt);
        values.put(UP_DES_PT, updateInfo.desPt);
        values.put(UP_DES_ES, updateInfo.desEs);
        values.put(UP_DES_RU, updateInfo.desRu);
        values.put(UP_DES_DE, updateInfo.desDe);

        values.put(DOWNLOAD_URL, updateInfo.downloadUrl);
        values.put(LOCAL_PATH, updateInfo.localFilePath);
        values.put(FILE_NAME, updateInfo.fileName);
        values.put(FILE_SIZE, updateInfo.fileSize);
        values.put(BLOCK_ID, updateInfo.blockId);
        values.put(BLOCK_DOWN_SIZE, updateInfo.blockDownSize);
        values.put(MD5_CODE, updateInfo.md5Code);
        // Booleans become 1 or 0 so that the "== 1" checks in the read methods restore them.
        values.put(IS_DOWNLOAD, updateInfo.isDownload ? 1 : 0);

        values.put(BIG_UPDATE_TIME,updateInfo.bigUpdateTime);
        values.put(SMALL_UPDATE_TIME,updateInfo.smallUpdateTime);

        values.put(PART_UP_VERSION, updateInfo.partVersion);
        values.put(PART_DOWNLOAD_URL, updateInfo.downPartLoadUrl);
        values.put(PART_LOCAL_PATH, updateInfo.localPartFilePath);
        values.put(PART_FILE_NAME, updateInfo.filePartName);
        values.put(PART_FILE_SIZE, updateInfo.partFileSize);
        values.put(PART_BLOCK_ID, updateInfo.blockPartId);
        values.put(PART_BLOCK_DOWN_SIZE, updateInfo.blockPartDownSize);
        values.put(PART_MD5_CODE, updateInfo.md5PartCode);
        values.put(PART_IS_DOWNLOAD, updateInfo.isPartDownload ? 1 : 0);

        values.put(DEV_TYPE ,updateInfo.updateType);
        values.put(UPDATE_SUGGEST ,updateInfo.suggest);

        // The Uri or result of the insert is not kept, so the caller learns nothing of the new
        // row's _id from this method.
        PluginProviderClient.insert(RePlugin.getPluginContext(), CONTENT_URI, values);
    }

    /**
     * Returns one UpdateInfo per row, in the provider's default order since no sort is given.
     */
    @Override
    public List<UpdateInfo> queryAll() {
        List<UpdateInfo> list = new ArrayList<>();
        // Null projection, selection and sort order request every column of every row.
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null, null, null, null);
        // A null cursor leaves the list empty, so callers always get a list and never null.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                UpdateInfo updateInfo = new UpdateInfo();
                updateInfo.id = cursor.getInt(cursor.getColumnIndex("_id"));
                updateInfo.model = cursor.getString(cursor.getColumnIndex(UP_MODEL));
                updateInfo.deviceName = cursor.getString(cursor.getColumnIndex(UP_DEVICE_NAME));
                updateInfo.version = cursor.getString(cursor.getColumnIndex(UP_VERSION));
                updateInfo.des = cursor.getString(cursor.getColumnIndex(UP_DES));

                updateInfo.desEn = cursor.getString(cursor.getColumnIndex(UP_DES_EN));
                updateInfo.desFr = cursor.getString(cursor.getColumnIndex(UP_DES_FR));
                updateInfo.desCn = cursor.getString(cursor.getColumnIndex(UP_DES_CN));
                updateInfo.desCnt = cursor.getString(cursor.getColumnIndex(UP_DES_CNT));
                updateInfo.desIt = cursor.getString(cursor.getColumnIndex(UP_DES_IT));
                updateInfo.desPt = cursor.getString(cursor.getColumnIndex(UP_DES_PT));
                updateInfo.desEs = cursor.getString(cursor.getColumnIndex(UP_DES_ES));
                updateInfo.desRu = cursor.getString(cursor.getColumnIndex(UP_DES_RU));
                updateInfo.desDe = cursor.getString(cursor.getColumnIndex(UP_DES_DE));

                updateInfo.downloadUrl = cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL));
                updateInfo.localFilePath = cursor.getString(cursor.getColumnIndex(LOCAL_PATH));
                updateInfo.fileName = cursor.getString(cursor.getColumnIndex(FILE_NAME));
                // A NULL stored in a numeric column reads back as 0 through getLong or getInt, for
                // example a row written before file_size was known.
                updateInfo.fileSize = cursor.getLong(cursor.getColumnIndex(FILE_SIZE));
                updateInfo.blockId = cursor.getString(cursor.getColumnIndex(BLOCK_ID));
                updateInfo.blockDownSize = cursor.getString(cursor.getColumnIndex(BLOCK_DOWN_SIZE));
                updateInfo.md5Code = cursor.getString(cursor.getColumnIndex(MD5_CODE));
                // Any stored value other than 1, including NULL, gives false.
                updateInfo.isDownload = cursor.getInt(cursor.getColumnIndex(IS_DOWNLOAD)) == 1;

                updateInfo.partVersion = cursor.getString(cursor.getColumnIndex(PART_UP_VERSION));
                updateInfo.downPartLoadUrl = cursor.getString(cursor.getColumnIndex(PART_DOWNLOAD_URL));
                updateInfo.localPartFilePath = cursor.getString(cursor.getColumnIndex(PART_LOCAL_PATH));
                updateInfo.filePartName = cursor.getString(cursor.getColumnIndex(PART_FILE_NAME));
                updateInfo.partFileSize = cursor.getLong(cursor.getColumnIndex(PART_FILE_SIZE));
                updateInfo.blockPartId = cursor.getString(cursor.getColumnIndex(PART_BLOCK_ID));
                updateInfo.blockPartDownSize = cursor.getString(cursor.getColumnIndex(PART_BLOCK_DOWN_SIZE));
                updateInfo.md5PartCode = cursor.getString(cursor.getColumnIndex(PART_MD5_CODE));
                updateInfo.isPartDownload = cursor.getInt(cursor.getColumnIndex(PART_IS_DOWNLOAD)) == 1;
                updateInfo.bigUpdateTime = cursor.getLong(cursor.getColumnIndex(BIG_UPDATE_TIME));
                updateInfo.smallUpdateTime = cursor.getLong(cursor.getColumnIndex(SMALL_UPDATE_TIME));

                updateInfo.updateType = cursor.getInt(cursor.getColumnIndex(DEV_TYPE));
                updateInfo.suggest = cursor.getInt(cursor.getColumnIndex(UPDATE_SUGGEST ));

                list.add(updateInfo);
            }
            // The cursor is closed only on the non-null path, after all rows are copied.
            cursor.close();
        }
        return list;
    }

    /**
     * Overwrites every column of the row whose _id equals updateInfo.id and returns the count of
     * changed rows.
     */
    @Override
    public int update(UpdateInfo updateInfo) {
        ContentValues values = new ContentValues();
        values.put(UP_MODEL, updateInfo.model);
        values.put(UP_DEVICE_NAME, updateInfo.deviceName);
        values.put(UP_VERSION, updateInfo.version);
        values.put(UP_DES, updateInfo.des);

        values.put(UP_DES_EN, updateInfo.desEn);
        values.put(UP_DES_FR, updateInfo.desFr);
        values.put(UP_DES_CN, updateInfo.desCn);
        values.put(UP_DES_CNT, updateInfo.desCnt);
        values.put(UP_DES_IT, updateInfo.desIt);
        values.put(UP_DES_PT, updateInfo.desPt);
        values.put(UP_DES_ES, updateInfo.desEs);
        values.put(UP_DES_RU, updateInfo.desRu);
        values.put(UP_DES_DE, updateInfo.desDe);


        values.put(DOWNLOAD_URL, updateInfo.downloadUrl);
        values.put(LOCAL_PATH, updateInfo.localFilePath);
        values.put(FILE_NAME, updateInfo.fileName);
        values.put(FILE_SIZE, updateInfo.fileSize);
        values.put(BLOCK_ID, updateInfo.blockId);
        values.put(BLOCK_DOWN_SIZE, updateInfo.blockDownSize);
        values.put(MD5_CODE, updateInfo.md5Code);
        values.put(IS_DOWNLOAD, updateInfo.isDownload ? 1 : 0);


        values.put(PART_UP_VERSION, updateInfo.partVersion);
        values.put(PART_DOWNLOAD_URL, updateInfo.downPartLoadUrl);
        values.put(PART_LOCAL_PATH, updateInfo.localPartFilePath);
        values.put(PART_FILE_NAME, updateInfo.filePartName);
        values.put(PART_FILE_SIZE, updateInfo.partFileSize);
        values.put(PART_BLOCK_ID, updateInfo.blockPartId);
        values.put(PART_BLOCK_DOWN_SIZE, updateInfo.blockPartDownSize);
        values.put(PART_MD5_CODE, updateInfo.md5PartCode);
        values.put(PART_IS_DOWNLOAD, updateInfo.isPartDownload ? 1 : 0);

        values.put(BIG_UPDATE_TIME,updateInfo.bigUpdateTime);
        values.put(SMALL_UPDATE_TIME,updateInfo.smallUpdateTime);

        values.put(DEV_TYPE ,updateInfo.updateType);
        values.put(UPDATE_SUGGEST ,updateInfo.suggest);

        // The id is turned into a string argument; for id 12 the filter becomes _id='12'. An
        // object whose id was never read from the table keeps id 0, which matches no row because
        // AUTOINCREMENT keys start at 1, so the call returns 0.
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, "_id=?", new String[]{updateInfo.id + ""});
    }

    //通过型号更新云镜文件大小
    public int updateFileSizeByModel(String model,long fileSize){
        // Only file_size is set, so all other columns keep their stored values.
        ContentValues values = new ContentValues();
        values.put(FILE_SIZE, fileSize);
        // Matches every row whose up_model equals model, so duplicate rows for one model all get
        // the same size; the return value is how many changed.
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, UP_MODEL+"=?", new String[]{model});
    }

    //通过型号更新云镜文件大小
    public int updatePartFileSizeByModel(String model,long fileSize){
        // Writes part_file_size only; file_size is left unchanged.
        ContentValues values = new ContentValues();
        values.put(PART_FILE_SIZE, fileSize);
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, UP_MODEL+"=?", new String[]{model});
    }

    /**
     * Returns the newest row for the model, or null when none matches or the cursor is null.
     */
    public UpdateInfo  queryByModel(String updateModel){
        UpdateInfo updateInfo = null;
        // Sorting by _id descending places the most recently inserted row first; with rows 4 and 9
        // for one model, row 9 is returned.
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null, UP_MODEL+"=?", new String[]{updateModel}, "_id desc");
        if (cursor != null) {
            // Only the first row is read, so older rows for the same model are ignored.
            if (cursor.moveToNext()) {
                updateInfo = new UpdateInfo();
                updateInfo.id = cursor.getInt(cursor.getColumnIndex("_id"));
                updateInfo.model = cursor.getString(cursor.getColumnIndex(UP_MODEL));
                updateInfo.deviceName = cursor.getString(cursor.getColumnIndex(UP_DEVICE_NAME));
                updateInfo.version = cursor.getString(cursor.getColumnIndex(UP_VERSION));
                updateInfo.des = cursor.getString(cursor.getColumnIndex(UP_DES));

                updateInfo.desEn = cursor.getString(cursor.getColumnIndex(UP_DES_EN));
                updateInfo.desFr = cursor.getString(cursor.getColumnIndex(UP_DES_FR));
                updateInfo.desCn = cursor.getString(cursor.getColumnIndex(UP_DES_CN));
                updateInfo.desCnt = cursor.getString(cursor.getColumnIndex(UP_DES_CNT));
                updateInfo.desIt = cursor.getString(cursor.getColumnIndex(UP_DES_IT));
                updateInfo.desPt = cursor.getString(cursor.getColumnIndex(UP_DES_PT));
                updateInfo.desEs = cursor.getString(cursor.getColumnIndex(UP_DES_ES));
                updateInfo.desRu = cursor.getString(cursor.getColumnIndex(UP_DES_RU));
                updateInfo.desDe = cursor.getString(cursor.getColumnIndex(UP_DES_DE));


                updateInfo.downloadUrl = cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL));
                updateInfo.localFilePath = cursor.getString(cursor.getColumnIndex(LOCAL_PATH));
                updateInfo.fileName = cursor.getString(cursor.getColumnIndex(FILE_NAME));
                updateInfo.fileSize = cursor.getLong(cursor.getColumnIndex(FILE_SIZE));
                updateInfo.blockId = cursor.getString(cursor.getColumnIndex(BLOCK_ID));
                updateInfo.blockDownSize = cursor.getString(cursor.getColumnIndex(BLOCK_DOWN_SIZE));
                updateInfo.md5Code = cursor.getString(cursor.getColumnIndex(MD5_CODE));
                updateInfo.isDownload = cursor.getInt(cursor.getColumnIndex(IS_DOWNLOAD)) == 1;

                updateInfo.partVersion = cursor.getString(cursor.getColumnIndex(PART_UP_VERSION));
                updateInfo.downPartLoadUrl = cursor.getString(cursor.getColumnIndex(PART_DOWNLOAD_URL));
                updateInfo.localPartFilePath = cursor.getString(cursor.getColumnIndex(PART_LOCAL_PATH));
                updateInfo.filePartName = cursor.getString(cursor.getColumnIndex(PART_FILE_NAME));
                updateInfo.partFileSize = cursor.getLong(cursor.getColumnIndex(PART_FILE_SIZE));
                updateInfo.blockPartId = cursor.getString(cursor.getColumnIndex(PART_BLOCK_ID));
                updateInfo.blockPartDownSize = cursor.getString(cursor.getColumnIndex(PART_BLOCK_DOWN_SIZE));
                updateInfo.md5PartCode = cursor.getString(cursor.getColumnIndex(PART_MD5_CODE));
                updateInfo.isPartDownload = cursor.getInt(cursor.getColumnIndex(PART_IS_DOWNLOAD)) == 1;
                updateInfo.bigUpdateTime = cursor.getLong(cursor.getColumnIndex(BIG_UPDATE_TIME));
                updateInfo.smallUpdateTime = cursor.getLong(cursor.getColumnIndex(SMALL_UPDATE_TIME));
                updateInfo.updateType = cursor.getInt(cursor.getColumnIndex(DEV_TYPE));
                updateInfo.suggest = cursor.getInt(cursor.getColumnIndex(UPDATE_SUGGEST ));

            }
            cursor.close();
        }
        return updateInfo;
    }

    //通过型号删除
    public int deleteByModel(String model){
        // Removes every row for the model and returns how many were deleted, 0 when none matched.
        return PluginProviderClient.delete(RePlugin.getPluginContext(), CONTENT_URI, UP_MODEL + "=?", new String[]{model});
    }

    //通过升级类型删除
    public int deleteByUpdateType(int updateType){
        // dev_type has integer affinity, so SQLite compares the text argument "2" to the stored
        // number 2 as a number and the row matches.
        return PluginProviderClient.delete(RePlugin.getPluginContext(), CONTENT_URI, DEV_TYPE + "=?", new String[]{String.valueOf(updateType)});
    }

    //通过本地路径查询固件型号
    public String queryModelByLocalPath(String localPath){
        // Starts as an empty string, so no match and a null cursor both return ""; a row whose
        // up_model is NULL returns null instead.
        String model = "";
        // Only up_model is fetched, and with no sort order the first matching row in the
        // provider's default order wins if several share a path.
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, new String[]{UP_MODEL}, LOCAL_PATH + "=?", new String[]{localPath},null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                model =cursor.getString(cursor.getColumnIndex(UP_MODEL));
            }
            cursor.close();
        }
        return model;
    }

    /**
     * Returns the rows of one update type, newest first, with type 0 cut to at most one row.
     */
    public List<UpdateInfo> queryByUpdateType(int updateType){
        List<UpdateInfo> lists = new ArrayList<>();
        // The int is passed as text and matched through dev_type's integer affinity, as in
        // deleteByUpdateType.
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null, DEV_TYPE + "=?", new String[]{updateType+""}, "_id desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                UpdateInfo updateInfo = new UpdateInfo();
                // up_devicename is read here as well, so deviceName on these objects comes from
                // the table.
                updateInfo.id = cursor.getInt(cursor.getColumnIndex("_id"));
                updateInfo.model = cursor.getString(cursor.getColumnIndex(UP_MODEL));
                updateInfo.deviceName = cursor.getString(cursor.getColumnIndex(UP_DEVICE_NAME));
                updateInfo.version = cursor.getString(cursor.getColumnIndex(UP_VERSION));
                updateInfo.des = cursor.getString(cursor.getColumnIndex(UP_DES));

                updateInfo.desEn = cursor.getString(cursor.getColumnIndex(UP_DES_EN));
                updateInfo.desFr = cursor.getString(cursor.getColumnIndex(UP_DES_FR));
                updateInfo.desCn = cursor.getString(cursor.getColumnIndex(UP_DES_CN));
                updateInfo.desCnt = cursor.getString(cursor.getColumnIndex(UP_DES_CNT));
                updateInfo.desIt = cursor.getString(cursor.getColumnIndex(UP_DES_IT));
                updateInfo.desPt = cursor.getString(cursor.getColumnIndex(UP_DES_PT));
                updateInfo.desEs = cursor.getString(cursor.getColumnIndex(UP_DES_ES));
                updateInfo.desRu = cursor.getString(cursor.getColumnIndex(UP_DES_RU));
                updateInfo.desDe = cursor.getString(cursor.getColumnIndex(UP_DES_DE));


                updateInfo.downloadUrl = cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL));
                updateInfo.localFilePath = cursor.getString(cursor.getColumnIndex(LOCAL_PATH));
                updateInfo.fileName = cursor.getString(cursor.getColumnIndex(FILE_NAME));
                updateInfo.fileSize = cursor.getLong(cursor.getColumnIndex(FILE_SIZE));
                updateInfo.blockId = cursor.getString(cursor.getColumnIndex(BLOCK_ID));
                updateInfo.blockDownSize = cursor.getString(cursor.getColumnIndex(BLOCK_DOWN_SIZE));
                updateInfo.md5Code = cursor.getString(cursor.getColumnIndex(MD5_CODE));
                updateInfo.isDownload = cursor.getInt(cursor.getColumnIndex(IS_DOWNLOAD)) == 1;

                updateInfo.partVersion = cursor.getString(cursor.getColumnIndex(PART_UP_VERSION));
                updateInfo.downPartLoadUrl = cursor.getString(cursor.getColumnIndex(PART_DOWNLOAD_URL));
                updateInfo.localPartFilePath = cursor.getString(cursor.getColumnIndex(PART_LOCAL_PATH));
                updateInfo.filePartName = cursor.getString(cursor.getColumnIndex(PART_FILE_NAME));
                updateInfo.partFileSize = cursor.getLong(cursor.getColumnIndex(PART_FILE_SIZE));
                updateInfo.blockPartId = cursor.getString(cursor.getColumnIndex(PART_BLOCK_ID));
                updateInfo.blockPartDownSize = cursor.getString(cursor.getColumnIndex(PART_BLOCK_DOWN_SIZE));
                updateInfo.md5PartCode = cursor.getString(cursor.getColumnIndex(PART_MD5_CODE));
                updateInfo.isPartDownload = cursor.getInt(cursor.getColumnIndex(PART_IS_DOWNLOAD)) == 1;
                // dev_type is read back into updateType, so every object in the list carries the
                // type that was asked for.
                updateInfo.updateType = cursor.getInt(cursor.getColumnIndex(DEV_TYPE));

                updateInfo.bigUpdateTime = cursor.getLong(cursor.getColumnIndex(BIG_UPDATE_TIME));
                updateInfo.smallUpdateTime = cursor.getLong(cursor.getColumnIndex(SMALL_UPDATE_TIME));
                updateInfo.suggest = cursor.getInt(cursor.getColumnIndex(UPDATE_SUGGEST ));

                lists.add(updateInfo);
                // For type 0 the loop ends after the first, newest row; with type-0 rows 3, 5 and
                // 7 the list is just row 7, while any other type returns all its rows in order 7,
                // 5, 3.
                if(updateType == 0){
                    break;
                }
            }
            // The cursor is closed whether the loop ran to the end or broke early.
            cursor.close();
        }
        return  lists;
    }

    /**
     * Overwrites all columns except _id in every row whose up_model equals updateInfo.model and
     * returns the count; with no matching row nothing is inserted and 0 comes back.
     */
    public int updateByModel(UpdateInfo updateInfo){
        ContentValues values = new ContentValues();
        // up_model is both written and used as the filter, so the matched rows keep the same model
        // value.
        values.put(UP_MODEL, updateInfo.model);
        values.put(UP_DEVICE_NAME, updateInfo.deviceName);
        values.put(UP_VERSION, updateInfo.version);
        values.put(UP_DES, updateInfo.des);

        values.put(UP_DES_EN, updateInfo.desEn);
        values.put(UP_DES_FR, updateInfo.desFr);
        values.put(UP_DES_CN, updateInfo.desCn);
        values.put(UP_DES_CNT, updateInfo.desCnt);
        values.put(UP_DES_IT, updateInfo.desIt);
        values.put(UP_DES_PT, updateInfo.desPt);
        values.put(UP_DES_ES, updateInfo.desEs);
        values.put(UP_DES_RU, updateInfo.desRu);
        values.put(UP_DES_DE, updateInfo.desDe);


        values.put(DOWNLOAD_URL, updateInfo.downloadUrl);
        values.put(LOCAL_PATH, updateInfo.localFilePath);
        values.put(FILE_NAME, updateInfo.fileName);
        values.put(FILE_SIZE, updateInfo.fileSize);
        values.put(BLOCK_ID, updateInfo.blockId);
        values.put(BLOCK_DOWN_SIZE, updateInfo.blockDownSize);
        values.put(MD5_CODE, updateInfo.md5Code);
        values.put(IS_DOWNLOAD, updateInfo.isDownload ? 1 : 0);


        values.put(PART_UP_VERSION, updateInfo.partVersion);
        values.put(PART_DOWNLOAD_URL, updateInfo.downPartLoadUrl);
        values.put(PART_LOCAL_PATH, updateInfo.localPartFilePath);
        values.put(PART_FILE_NAME, updateInfo.filePartName);
        values.put(PART_FILE_SIZE, updateInfo.partFileSize);
        values.put(PART_BLOCK_ID, updateInfo.blockPartId);
        values.put(PART_BLOCK_DOWN_SIZE, updateInfo.blockPartDownSize);
        values.put(PART_MD5_CODE, updateInfo.md5PartCode);
        values.put(PART_IS_DOWNLOAD, updateInfo.isPartDownload ? 1 : 0);

        values.put(DEV_TYPE, updateInfo.updateType);
        values.put(BIG_UPDATE_TIME,updateInfo.bigUpdateTime);
        values.put(SMALL_UPDATE_TIME,updateInfo.smallUpdateTime);

        values.put(UPDATE_SUGGEST ,updateInfo.suggest);

        // Selecting by model rather than _id lets callers update a record whose id they never
        // read, but it changes all rows that share that model.
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, UP_MODEL + "=?", new String[]{updateInfo.model});
    }
}
