package com.bririrex.app.sdk.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bririrex.app.sdk.bz.albummgr.db.VAlbumDao;
import com.bririrex.app.sdk.bz.albummgr.db.VImageDao;
import com.bririrex.app.sdk.bz.albummgr.db.VVideoDao;
import com.bririrex.app.sdk.bz.confmgr.db.VConfigDao;
import com.bririrex.app.sdk.bz.devmgr.db.DeviceDao;
import com.bririrex.app.sdk.bz.feedback.db.FeedBackDao;
import com.bririrex.app.sdk.bz.feedback.db.FeedBackMsgDao;
import com.bririrex.app.sdk.bz.statistic.db.StatisticCountDao;
import com.bririrex.app.sdk.bz.statistic.db.StatisticStatusDao;
import com.bririrex.app.sdk.bz.update.db.UpdateDao;
import com.bririrex.app.sdk.bz.usermgr.model.db.UserDao;
import com.bririrex.app.sdk.bz.vod.db.BoughtRatePlanDao;
import com.bririrex.app.sdk.provider.model.VColumn;
import com.bririrex.app.sdk.utils.VLog;

import java.util.List;

/**
 * SQLITE 数据库管理类
 */
public class VYDatabase extends SQLiteOpenHelper {
    private static final String TAG = "VYDatabase";

    /**
     * File name and schema version handed to SQLiteOpenHelper. The framework calls onUpgrade on an
     * existing file only when its stored version is below DATABASE_VERSION. Columns newly listed
     * by the DAOs therefore reach an installed database only after this number is raised, or
     * through onCreate on a fresh file.
     */
    private static final String DATABASE_NAME = "ddp.db";
    private static final int DATABASE_VERSION = 1;
    //以前旧的数据库名
    private static final String C02_DATABASE_NAME = "vcam.db";
    //以前旧的数据库版本
    private static final int C02_DB_VERSION = 44;

    private final Context mContext;

    /**
     * Table names used both in the CREATE statements and in the column-adding calls below. Twelve
     * of them, from DEVICE to STATISTICSTATUS as created in onCreate, get a CREATE TABLE in this
     * class.
     */
    public interface Tables {
        String DEVICE = "vdev";
        String VALBUM = "valbum";
        String VVIDEO = "vvideo";
        String VIMAGE = "vimage";
        String STORY = "story";
        String TRACK = "track";
        String TRACKPOINT = "trackpoint";
        String REPAIR = "repair";
        String UPDATE = "vupdate";
        String CONFIG = "vconfig";
        String APPBOOTSCREEN = "appbootscreen";
        String DEVUSERAUTHORITYMODEL = "devuserauthoritymodel";
        String LOCALSAVEUSEROPTBEAN = "localsaveuseroptbean";
        String PUSH = "push";
        String UUID = "uuid";
        String INTERACT = "interact";
        String TRACKDELETE = "trackdelete";
        String USER = "user";
        String SVROFFLINEDATA = "svrofflinedata";
        String FEEDBACK="feedback";
        String FEEDBACKMSG="feedbackmsg";

        //流在使用量
        String BOUGHTRATEPLAN = "boughtrateplan";
        //记数统计表
        String STATISTICCOUNT = "statisticcount";
        //统计状态表
        String STATISTICSTATUS = "statisticstatus";

    }
    /**
     * Only stores the context; SQLiteOpenHelper opens or creates ddp.db lazily on the first
     * getReadableDatabase or getWritableDatabase call, which is when onCreate or onUpgrade runs.
     */
    public VYDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Runs once, when ddp.db does not exist yet. It reuses one StringBuilder for each statement,
     * logs the SQL at verbose level and executes it. It finishes by calling onUpgrade so the DAO
     * column lists are applied here too.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each block below appends one CREATE TABLE statement and must be followed by the builder
        // reset, or the next statement would be appended to the previous SQL.
        StringBuilder builder = new StringBuilder();
        // dev_uuid is the only NOT NULL column here, so an insert without it fails. SQLite maps
        // VARCHAR, TINYINT and BIGINT to its TEXT and INTEGER affinities, so the declared sizes do
        // not limit stored values.
        builder.append("CREATE TABLE ").append(Tables.DEVICE).append(" (")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "logon_name VARCHAR," +
                        "logon_pwd VARCHAR," +
                        "version VARCHAR," +
                        "dev_uuid VARCHAR NOT NULL," +
                        "p2p_uuid VARCHAR," +
                        "dev_name VARCHAR," +
                        "ip_addr VARCHAR," +
                        "dev_type TINYINT," +
                        "dev_wifi_bssid VARCHAR," +
                        "dev_wifi_ssid VARCHAR," +
                        "dev_wifi_pwd VARCHAR," +
                        "lastAccessDate BIGINT,"
                        + "mfgr VARCHAR," +
                        "model VARCHAR," +
                        "dev_update_url VARCHAR," +
                        "mac_addr VARCHAR)");
        VLog.v(TAG, builder.toString());
        db.execSQL(builder.toString());

        // Capacity is at least the current length, and delete clamps its end index to the length,
        // so this call empties the builder for the next statement.
        builder.delete(0, builder.capacity());

        builder.append("CREATE TABLE ").append(Tables.VALBUM).append(" (")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "album_name VARCHAR," +
                        "device_name VARCHAR," +
                        "create_date BIGINT)");
        VLog.v(TAG, builder.toString());
        db.execSQL(builder.toString());

        builder.delete(0, builder.capacity());

        // AUTOINCREMENT keeps _id values from being reused after rows are deleted. The flag
        // columns (new, fave, is_deleted, is_down_finish) are plain TINYINT with no default.
        builder.append("CREATE TABLE ").append(Tables.VVIDEO).append(" (")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "file_path VARCHAR," +
                        "file_size BIGINT," +
                        "file_type TINYINT," +
                        "album_id TINYINT," +
                        "story_id TINYINT," +
                        "new TINYINT," +
                        "fave TINYINT," +
                        "is_deleted TINYINT," +
                        "is_down_finish TINYINT," +
                        "location VARCHAR," +
                        "longitude VARCHAR," +
                        "latitude VARCHAR," +
                        "create_date BIGINT," +
                        "duration BIGINT," +
                        "des VARCHAR," +
                        "codeRate TINYINT)");
        VLog.v(TAG, builder.toString());
        db.execSQL(builder.toString());

        builder.delete(0, builder.capacity());

        // Same layout as vvideo except that the flag column is is_new instead of new, there is no
        // duration or codeRate, and attachVideoName is added, so column names differ between the
        // two tables.
        builder.append("CREATE TABLE ").append(Tables.VIMAGE).append(" (")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "file_path VARCHAR," +
                        "file_size BIGINT," +
                        "file_type TINYINT," +
                        "album_id TINYINT," +
                        "story_id TINYINT," +
                        "is_new TINYINT," +
                        "fave TINYINT," +
                        "is_deleted TINYINT," +
                        "is_down_finish TINYINT," +
                        "location VARCHAR," +
                        "longitude VARCHAR," +
                        "latitude VARCHAR," +
                        "create_date BIGINT," +
                        "des VARCHAR," +
                        "attachVideoName VARCHAR)");
        VLog.v(TAG, builder.toString());
        db.execSQL(builder.toString());

        builder.delete(0, builder.capacity());

        // Besides a plain up_des it has several up_des_* text columns. block_id and
        // block_down_size are declared VARCHAR while file_size is BIGINT.
        builder.append("CREATE TABLE ").append(Tables.UPDATE).append(" (")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "up_model VARCHAR," +
                        "up_version VARCHAR," +
                        "up_des VARCHAR," +
                        "up_des_en VARCHAR," +
                        "up_des_fr VARCHAR," +
                        "up_des_cn VARCHAR," +
                        "up_des_cnt VARCHAR," +
                        "up_des_it VARCHAR," +
                        "up_des_pt VARCHAR," +
                        "up_des_es VARCHAR," +
                        "up_des_ru VARCHAR," +
                        "up_des_de VARCHAR," +
                        "download_url VARCHAR," +
                        "local_path VARCHAR," +
                        "file_name VARCHAR," +
                        "file_size BIGINT," +
                        "block_id VARCHAR," +
                        "block_down_size VARCHAR," +
                        "md5_code VARCHAR," +
                        "is_download TINYINT," +
                        "dev_type TINYINT)");
        VLog.v(TAG, builder.toString());
        db.execSQL(builder.toString());

        builder.delete(0, builder.capacity());

        builder.append("CREATE TABLE ").append(Tables.CONFIG).append(" (")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "language_tag VARCHAR," +
                        "country_tag VARCHAR," +
                        "is_auto_down TINYINT," +
                        "isDownFull1080p TINYINT," +
                        "isSupportNativePlay TINYINT," +
                        "isSupportThumb TINYINT," +
                        "is_show_palyer_dial TINYINT," +
                        "appStorageSize BIGINT," +
                        "appStoragePath VARCHAR," +
                        "appUseTimes TINYINT," +
                        "crashNum TINYINT)");
        VLog.v(TAG, builder.toString());
        db.execSQL(builder.toString());

        builder.delete(0, builder.capacity());

        // The same column list is repeated in onUpgrade for when the table is missing, so both
        // copies must stay identical or a table's shape would depend on which path created it.
        builder.append("CREATE TABLE ").append(Tables.USER).append(" (")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "user_login_name VARCHAR," +
                        "user_nick_name VARCHAR," +
                        "user_pwd VARCHAR," +
                        "user_phone VARCHAR," +
                        "user_location VARCHAR," +
                        "user_sex TINYINT," +
                        "user_role_id TINYINT," +
                        "user_avatar VARCHAR," +
                        "user_svr_dirty TINYINT," +
                        "user_reg_date BIGINT," +
                        "user_temp_contact VARCHAR," +
                        "user_server_id BIGINT," +
                        "user_lastlogin_date BIGINT)");
        VLog.v(TAG, builder.toString());
        db.execSQL(builder.toString());

        builder.delete(0, builder.capacity());

        builder.append("CREATE TABLE ").append(Tables.FEEDBACK).append(" (")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "userId BIGINT," +
                        "feedbackId BIGINT," +
                        "type TINYINT,"+
                        "feedbackDes VARCHAR," +
                        "msgCommitTime BIGINT," +
                        "status VARCHAR," +
                        "userLoginName VARCHAR," +
                        "faqLink VARCHAR," +
                        "msgCount TINYINT)");
        VLog.v(TAG, builder.toString());
        db.execSQL(builder.toString());

        builder.delete(0, builder.capacity());

        builder.append("CREATE TABLE ").append(Tables.FEEDBACKMSG).append(" (")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "msgId BIGINT,"+
                        "themeId BIGINT,"+
                        "interactContent VARCHAR," +
                        "authLoginName VARCHAR," +
                        "msgCreatTime BIGINT," +
                        "authorId BIGINT," +
                        "targetUserId BIGINT," +
                        "msgIsNew TINYINT)");
        VLog.v(TAG, builder.toString());
        db.execSQL(builder.toString());

        builder.delete(0, builder.capacity());
        //流在线使用状况
        builder.append("CREATE TABLE ").append(Tables.BOUGHTRATEPLAN).append(" (")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "rateplan_simcard_iccid VARCHAR,"+
                        "rateplan_effective_date BIGINT,"+
                        "rateplan_expiry_date BIGINT,"+
                        "rateplan_flow DOUBLE,"+
                        "rateplan_price DOUBLE,"+
                        "rateplan_type TINYINT)");
        VLog.v(TAG, builder.toString());
        db.execSQL(builder.toString());

        builder.delete(0, builder.capacity());

        //统计记数表
        builder.append("CREATE TABLE ").append(Tables.STATISTICCOUNT).append(" (")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "name VARCHAR,"+
                        "code BIGINT,"+
                        "config_type BIGINT,"+
                        "count BIGINT,"+
                        "date BIGINT,"+
                        "is_need_update TINYINT)");
        VLog.v(TAG, builder.toString());
        db.execSQL(builder.toString());
        builder.delete(0, builder.capacity());


        //统计状态表
        builder.append("CREATE TABLE ").append(Tables.STATISTICSTATUS).append(" (")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "name VARCHAR,"+
                        "code BIGINT,"+
                        "config_type BIGINT,"+
                        "uuid VARCHAR,"+
                        "type BIGINT,"+
                        "config_value VARCHAR,"+
                        "is_need_update TINYINT)");
        VLog.v(TAG, builder.toString());
        db.execSQL(builder.toString());
        builder.delete(0, builder.capacity());


        // On a fresh file every table already exists at this point, so the call effectively only
        // adds the columns that the DAO lists name and these CREATE statements lack. The version
        // arguments are only logged by onUpgrade.
        onUpgrade(db, 1, DATABASE_VERSION);

    }

    /**
     * Does not branch on oldVersion or newVersion: every call runs the same checks. Missing tables
     * are created from scratch, then missing columns are appended, so repeated calls change
     * nothing once the schema is complete.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        VLog.v(TAG, "onUpgrade oldversion:" + oldVersion + " to newVersion:" + newVersion);
            boolean result = false;
            // Table creation comes first so that each ALTER TABLE further down targets a table
            // that exists. A missing table would make checkColumnExists return false and the ALTER
            // would then fail.
            result = checkTableExists(db, Tables.USER);
            if (!result) {
                db.execSQL("CREATE TABLE " + Tables.USER + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "user_login_name VARCHAR,"
                        + "user_nick_name VARCHAR,"
                        + "user_pwd VARCHAR,"
                        + "user_phone VARCHAR,"
                        + "user_location VARCHAR,"
                        + "user_sex TINYINT,"
                        + "user_role_id TINYINT,"
                        + "user_avatar VARCHAR,"
                        + "user_svr_dirty TINYINT,"
                        + "user_reg_date BIGINT,"
                        + "user_temp_contact VARCHAR,"
                        + "user_server_id BIGINT,"
                        + "user_lastlogin_date BIGINT)");
            }
            // If checkTableExists hits an error it returns false, and this CREATE TABLE then runs
            // against whatever already exists.
            result = checkTableExists(db, Tables.FEEDBACK);
            if(!result){
                db.execSQL("CREATE TABLE " + Tables.FEEDBACK + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "userId BIGINT,"
                        + "feedbackId BIGINT,"
                        + "type TINYINT,"
                        + "feedbackDes VARCHAR,"
                        + "msgCommitTime BIGINT,"
                        + "status VARCHAR,"
                        + "userLoginName VARCHAR,"
                        + "faqLink VARCHAR,"
                        + "msgCount TINYINT)");

            }
            result = checkTableExists(db,Tables.FEEDBACKMSG);
            if(!result){
                db.execSQL("CREATE TABLE " + Tables.FEEDBACKMSG + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "msgId BIGINT,"
                        + "themeId BIGINT,"
                        + "interactContent VARCHAR,"
                        + "authLoginName VARCHAR,"
                        + "msgCreatTime BIGINT,"
                        + "authorId BIGINT,"
                        + "targetUserId BIGINT,"
                        + "msgIsNew TINYINT)");
            }
            result = checkTableExists(db,Tables.BOUGHTRATEPLAN);
            if(!result){
                db.execSQL("CREATE TABLE " + Tables.BOUGHTRATEPLAN + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "rateplan_simcard_iccid VARCHAR,"
                        + "rateplan_effective_date BIGINT,"
                        + "rateplan_expiry_date BIGINT,"
                        + "rateplan_flow DOUBLE,"
                        + "rateplan_price DOUBLE,"
                        + "rateplan_type TINYINT)");
            }
            result = checkTableExists(db,Tables.STATISTICCOUNT);
            if(!result){
                db.execSQL("CREATE TABLE " + Tables.STATISTICCOUNT + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "name VARCHAR,"
                        + "code BIGINT,"
                        + "config_type BIGINT,"
                        + "count BIGINT,"
                        + "date BIGINT,"
                        + "is_need_update TINYINT)");
            }
            result = checkTableExists(db,Tables.STATISTICSTATUS);
            if(!result){
                db.execSQL("CREATE TABLE " + Tables.STATISTICSTATUS + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "name VARCHAR,"
                        + "code BIGINT,"
                        + "config_type BIGINT,"
                        + "uuid VARCHAR,"
                        + "type BIGINT,"
                        + "config_value VARCHAR,"
                        + "is_need_update TINYINT)");
            }
            // Each DAO's list is applied to its own table. An empty or null list is skipped inside
            // addColumnIfNofoundByTable.
            addColumnIfNofoundByTable(db,Tables.DEVICE,DeviceDao.getNewAddColumns());
            addColumnIfNofoundByTable(db,Tables.VALBUM,VAlbumDao.getNewAddColumns());
            addColumnIfNofoundByTable(db,Tables.VVIDEO,VVideoDao.getNewAddColumns());
            addColumnIfNofoundByTable(db,Tables.VIMAGE,VImageDao.getNewAddColumns());
            addColumnIfNofoundByTable(db,Tables.UPDATE,UpdateDao.getNewAddColumns());
            addColumnIfNofoundByTable(db,Tables.CONFIG,VConfigDao.getNewAddColumns());
            addColumnIfNofoundByTable(db,Tables.USER,UserDao.getNewAddColumns());
            addColumnIfNofoundByTable(db,Tables.FEEDBACK,FeedBackDao.getNewAddColumns());
            addColumnIfNofoundByTable(db,Tables.FEEDBACKMSG,FeedBackMsgDao.getNewAddColumns());
            addColumnIfNofoundByTable(db,Tables.BOUGHTRATEPLAN,BoughtRatePlanDao.getNewAddColumns());
            addColumnIfNofoundByTable(db,Tables.STATISTICCOUNT,StatisticCountDao.getNewAddColumns());
            addColumnIfNofoundByTable(db,Tables.STATISTICSTATUS,StatisticStatusDao.getNewAddColumns());
    }

    /**
     * Returns without doing anything when any argument is null or the list is empty. Otherwise it
     * issues one ALTER TABLE per listed column that checkColumnExists does not find, so columns
     * already present, whatever their declared type, are left unchanged.
     */
    private void addColumnIfNofoundByTable(SQLiteDatabase db,String table,List<VColumn> columns){
        if (db == null || table == null || columns == null || columns.isEmpty()){
            return;
        }
        for (VColumn col : columns){
            boolean result = checkColumnExists(db, table, col.name);
            if(!result){
                // For a column named x with dataType TINYINT and dftValue 0 on vdev, this builds
                // ALTER TABLE vdev ADD x TINYINT NULL DEFAULT 0. Existing rows then read 0 for x,
                // or NULL when dftValue is null.
                String addcol = "ALTER TABLE " + table
                        + " ADD " + col.name + " "+ col.dataType + " NULL";
                // dftValue is appended verbatim, so a text default must already carry its own SQL
                // quotes.
                if (col.dftValue != null) {
                    addcol = addcol + " DEFAULT " + col.dftValue;
                }
                VLog.v(TAG,addcol);
                // An SQL error here propagates out of onUpgrade or onCreate, and the remaining
                // columns in the list are not added.
                db.execSQL(addcol);
            }
        }
    }

    /**
     * Presence is decided by reading the table's column list. The result is true when
     * PRAGMA table_info lists a column whose name equals columnName, ignoring case. Columns
     * added earlier by ALTER TABLE ADD are listed too. Any error gives false.
     */
    private boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            //查询一行
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    if (columnName.equalsIgnoreCase(cursor.getString(nameIndex))) {
                        result = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
           // The exception is only logged, leaving result false, so callers treat the column as
           // absent.
           VLog.e(TAG,"checkColumnExists2..." + e.getMessage());
        } finally{
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns true only when a table named exactly table, compared case-sensitively, appears in
     * sqlite_master. Any exception is logged and gives false.
     */
    private boolean checkTableExists(SQLiteDatabase db,String table){
        Cursor cursor = null;
        boolean result = false;
        try {
            // Reads every table name and scans them in Java instead of filtering in SQL; the ORDER
            // BY does not affect the result, which only needs a match.
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name;",null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    if (table.equals(name)) {
                        result = true;
                        break;
                    }
                }
            }
        }catch (Exception e){
            VLog.e(TAG,"checkTableExists2..." + e.getMessage());
        }finally{
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return  result;
    }



    /**
     * Removes ddp.db through Context.deleteDatabase; the next helper that opens it starts from
     * onCreate with empty tables.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }
}
