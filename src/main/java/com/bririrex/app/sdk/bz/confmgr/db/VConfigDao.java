/*
 * Maps the app settings object to and from rows of the "vconfig" table through the plugin
 * framework's content provider client. packData turns each field into a column value, and
 * unpackData walks a cursor back into VConfig objects and then closes it. Columns listed in
 * getNewAddColumns are read through flag, which falls back to a default when a row lacks the
 * column or holds null there, so rows written before those columns existed still load. insert,
 * queryAll and update all go through CONTENT_URI, and insert then sets the object's id from the
 * last inserted rowid.
 */
package com.bririrex.app.sdk.bz.confmgr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;
import com.bririrex.app.sdk.bz.confmgr.model.VConfig;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO of the app settings (table "vconfig", one row in use). Flags are stored as 1/0.
 */
public class VConfigDao extends DbDao<VConfig> {
    private static final String TAG = "VConfigDao";

    public static final String PATH = "vconfig";
    public static final String PATH_ITEM = "vconfig/*";
    /**
     * The provider's base URI with "vconfig" appended; every read and write in this class targets
     * it.
     */
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vy.app.vconfig";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.vy.app.vconfig";

    public static final String LANGUAGE = "language_tag";
    public static final String COUNTRY = "country_tag";
    public static final String IS_AUTO_DOWN = "is_auto_down";
    public static final String IS_DOWN_FULL_1080P = "isDownFull1080p";
    public static final String IS_SUPPORT_NATIVE_PLAY = "isSupportNativePlay";
    public static final String IS_SUPPORT_THUMB = "isSupportThumb";
    public static final String IS_SHOW_PLAYER_DIAL = "is_show_palyer_dial";
    public static final String APP_STORAGE_SIZE = "appStorageSize";
    public static final String APP_STORAGE_PATH = "appStoragePath";
    public static final String APP_USE_TIMES = "appUseTimes";
    public static final String CRASH_NUM = "crashNum";
    // added after the first schema
    public static final String IS_AUTO_DOWN_IMAGE = "is_auto_down_image";
    public static final String IS_AUTO_DOWN_VIDEO = "is_auto_down_video";
    public static final String IS_AUTO_DOWN_BG_RUN = "is_auto_down_bg_run";
    public static final String AUTO_WIFI_CTRL = "auto_wifi_ctrl";
    public static final String ALLOW_COLLECT_BAINIAN_DATA = "allow_collect_bainian_data";
    public static final String ALLOW_COLLECT_DRIVE_DATA = "allow_collect_drive_data";

    public VConfigDao(Context context) {
        super(context);
    }

    /**
     * Columns the first schema (VYDatabase.onCreate) lacks. The defaults are those of a new
     * VConfig, so rows that predate a column read back as the app's defaults.
     */
    public static List<VColumn> getNewAddColumns() {
        List<VColumn> columns = new ArrayList<>();
        // The image and video auto-download columns get a null default, and unpackData reads a
        // null there as the row's older is_auto_down value, so a row with is_auto_down = 1 reads
        // both as on.
        columns.add(new VColumn(IS_AUTO_DOWN_IMAGE, "TINYINT", null));
        columns.add(new VColumn(IS_AUTO_DOWN_VIDEO, "TINYINT", null));
        columns.add(new VColumn(IS_AUTO_DOWN_BG_RUN, "TINYINT", 0));
        columns.add(new VColumn(AUTO_WIFI_CTRL, "TINYINT", 1));
        columns.add(new VColumn(ALLOW_COLLECT_BAINIAN_DATA, "TINYINT", 1));
        columns.add(new VColumn(ALLOW_COLLECT_DRIVE_DATA, "TINYINT", 0));
        return columns;
    }

    private ContentValues packData(VConfig c) {
        ContentValues values = new ContentValues();
        values.put(LANGUAGE, c.language);
        values.put(COUNTRY, c.country);
        values.put(IS_AUTO_DOWN, c.isAutoDownFileOnWifi ? 1 : 0);
        values.put(IS_AUTO_DOWN_IMAGE, c.isAutoDownImageOnWifi ? 1 : 0);
        values.put(IS_AUTO_DOWN_VIDEO, c.isAutoDownVideoOnWifi ? 1 : 0);
        values.put(IS_AUTO_DOWN_BG_RUN, c.isAutoDownFileOnBgRun ? 1 : 0);
        values.put(IS_DOWN_FULL_1080P, c.isDownFull1080p ? 1 : 0);
        // Unlike the other flags, this is an int and is stored as is, not mapped to 1/0;
        // unpackData reads it back with getInt.
        values.put(IS_SUPPORT_NATIVE_PLAY, c.isSupportNativePlay);
        values.put(IS_SUPPORT_THUMB, c.isSupportThumb ? 1 : 0);
        values.put(IS_SHOW_PLAYER_DIAL, c.isShwoPlayerDial ? 1 : 0);
        values.put(APP_STORAGE_SIZE, c.appStorageSize);
        values.put(APP_STORAGE_PATH, c.appStoragePath);
        values.put(APP_USE_TIMES, c.appUseTimes);
        values.put(CRASH_NUM, c.crashNum);
        values.put(AUTO_WIFI_CTRL, c.autoWifiCtrl ? 1 : 0);
        values.put(ALLOW_COLLECT_BAINIAN_DATA, c.allowCollectBainianData ? 1 : 0);
        values.put(ALLOW_COLLECT_DRIVE_DATA, c.allowCollectDriveData ? 1 : 0);
        return values;
    }

    /**
     * Gives dft when the cursor has no such column (getColumnIndex is -1) or the value is null.
     * Any stored value other than 1 reads as false, so 2 gives false.
     */
    private static boolean flag(Cursor c, String column, boolean dft) {
        int index = c.getColumnIndex(column);
        if (index < 0 || c.isNull(index)) {
            return dft;
        }
        return c.getInt(index) == 1;
    }

    private List<VConfig> unpackData(Cursor c) {
        List<VConfig> list = new ArrayList<>();
        if (c == null) {
            return list;
        }
        while (c.moveToNext()) {
            VConfig config = new VConfig();
            // Columns outside getNewAddColumns are read straight from the cursor with no fallback,
            // so they must exist in the table.
            config.id = c.getInt(c.getColumnIndex(BaseColumns._ID));
            config.language = c.getString(c.getColumnIndex(LANGUAGE));
            config.country = c.getString(c.getColumnIndex(COUNTRY));
            // Each fallback is the field's value in a freshly made VConfig, so a missing or null
            // column keeps the object's own default.
            config.isAutoDownFileOnWifi = flag(c, IS_AUTO_DOWN, config.isAutoDownFileOnWifi);
            // The fallback here is the is_auto_down value read just above, not a fixed default.
            // This is why this line must come after the IS_AUTO_DOWN line.
            config.isAutoDownImageOnWifi = flag(c, IS_AUTO_DOWN_IMAGE, config.isAutoDownFileOnWifi);
            config.isAutoDownVideoOnWifi = flag(c, IS_AUTO_DOWN_VIDEO, config.isAutoDownFileOnWifi);
            config.isAutoDownFileOnBgRun = flag(c, IS_AUTO_DOWN_BG_RUN, config.isAutoDownFileOnBgRun);
            config.isDownFull1080p = flag(c, IS_DOWN_FULL_1080P, config.isDownFull1080p);
            config.isSupportNativePlay = c.getInt(c.getColumnIndex(IS_SUPPORT_NATIVE_PLAY));
            config.isSupportThumb = flag(c, IS_SUPPORT_THUMB, config.isSupportThumb);
            config.isShwoPlayerDial = flag(c, IS_SHOW_PLAYER_DIAL, config.isShwoPlayerDial);
            config.appStorageSize = c.getLong(c.getColumnIndex(APP_STORAGE_SIZE));
            config.appStoragePath = c.getString(c.getColumnIndex(APP_STORAGE_PATH));
            config.appUseTimes = c.getInt(c.getColumnIndex(APP_USE_TIMES));
            config.crashNum = c.getInt(c.getColumnIndex(CRASH_NUM));
            config.autoWifiCtrl = flag(c, AUTO_WIFI_CTRL, config.autoWifiCtrl);
            config.allowCollectBainianData = flag(c, ALLOW_COLLECT_BAINIAN_DATA, config.allowCollectBainianData);
            config.allowCollectDriveData = flag(c, ALLOW_COLLECT_DRIVE_DATA, config.allowCollectDriveData);
            list.add(config);
        }
        // The cursor is closed once every row has been read, so callers must not use it
        // afterwards. A null cursor gives an empty list.
        c.close();
        return list;
    }

    /** Stores the settings as a new row and gives the object the row's id. */
    @Override
    public void insert(VConfig config) {
        PluginProviderClient.insert(RePlugin.getPluginContext(), CONTENT_URI, packData(config));
        // The id comes from a separate last-rowid query on the same URI, narrowed to int. Until
        // this line runs, config.id is still whatever the caller had set.
        config.id = (int) queryLastInsertRowid(CONTENT_URI);
    }

    /** Every stored row, oldest first. */
    @Override
    public List<VConfig> queryAll() {
        // Ascending _ID order puts the oldest row first, so a caller taking the first element gets
        // the earliest stored settings.
        Cursor c = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null, null, null,
                BaseColumns._ID + " asc");
        return unpackData(c);
    }

    /** Writes every setting to the row of config.id; returns the rows changed. */
    @Override
    public int update(VConfig config) {
        // Matches the row by _ID only. If config.id names no stored row, nothing is written and 0
        // is returned, so a settings object that was never inserted is not saved this way.
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, packData(config),
                BaseColumns._ID + "=?", new String[]{String.valueOf(config.id)});
    }
}
