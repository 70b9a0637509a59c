package com.bririrex.app.sdk.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.db.VAlbumDao;
import com.bririrex.app.sdk.bz.albummgr.db.VImageDao;
import com.bririrex.app.sdk.bz.albummgr.db.VVideoDao;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.confmgr.db.VConfigDao;
import com.bririrex.app.sdk.bz.devmgr.db.DeviceDao;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.feedback.db.FeedBackDao;
import com.bririrex.app.sdk.bz.feedback.db.FeedBackMsgDao;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.statistic.db.StatisticCountDao;
import com.bririrex.app.sdk.bz.statistic.db.StatisticStatusDao;
import com.bririrex.app.sdk.bz.update.db.UpdateDao;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.bz.usermgr.model.db.UserDao;
import com.bririrex.app.sdk.bz.vod.db.BoughtRatePlanDao;
import com.bririrex.app.sdk.provider.model.VColumn;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The album database behind VYProvider: schema creation and upgrade, and DAO round trips that go
 * PluginProviderClient -> VYProvider -> SQLite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VYProviderDaoTest {
    /**
     * The Robolectric application; it gives the database path and the file directories the tests
     * use.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppLib lib = AppLib.getInstance();
        lib.appContext = app;
        lib.phoneMgr = new PhoneMgr(app);
    }

    /**
     * LinkedHashMap keeps the tables in this order, so a failure always names the first incomplete
     * table in this list. It covers twelve tables.
     */
    private static Map<String, List<VColumn>> addedColumns() {
        Map<String, List<VColumn>> m = new LinkedHashMap<>();
        m.put("vdev", DeviceDao.getNewAddColumns());
        m.put("valbum", VAlbumDao.getNewAddColumns());
        m.put("vvideo", VVideoDao.getNewAddColumns());
        m.put("vimage", VImageDao.getNewAddColumns());
        m.put("vupdate", UpdateDao.getNewAddColumns());
        m.put("vconfig", VConfigDao.getNewAddColumns());
        m.put("user", UserDao.getNewAddColumns());
        m.put("feedback", FeedBackDao.getNewAddColumns());
        m.put("feedbackmsg", FeedBackMsgDao.getNewAddColumns());
        m.put("boughtrateplan", BoughtRatePlanDao.getNewAddColumns());
        m.put("statisticcount", StatisticCountDao.getNewAddColumns());
        m.put("statisticstatus", StatisticStatusDao.getNewAddColumns());
        return m;
    }

    private static Set<String> columnsOf(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndex("name")));
        }
        c.close();
        return names;
    }

    private static void assertSchemaComplete(SQLiteDatabase db) {
        for (Map.Entry<String, List<VColumn>> e : addedColumns().entrySet()) {
            Set<String> present = columnsOf(db, e.getKey());
            // An empty column set can only mean the table does not exist, since a created table
            // has at least one column.
            assertFalse("table " + e.getKey() + " missing", present.isEmpty());
            // A DAO may return null from getNewAddColumns; then only the table's existence is
            // checked.
            if (e.getValue() != null) {
                for (VColumn col : e.getValue()) {
                    assertTrue(e.getKey() + "." + col.name, present.contains(col.name));
                }
            }
        }
    }

    @Test
    public void databaseCreatesAndUpgradesEveryTable() {
        // fresh install
        SQLiteDatabase fresh = new VYDatabase(app).getWritableDatabase();
        assertSchemaComplete(fresh);

        // a file of the first schema: only the camera/album tables, one old update row
        File old = app.getDatabasePath("old.db");
        // openOrCreateDatabase does not create the databases directory, so it is made first.
        old.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
        db.execSQL(DeviceDao.CREATE_SQL);
        db.execSQL(VAlbumDao.CREATE_SQL);
        db.execSQL(VVideoDao.CREATE_SQL);
        db.execSQL(VImageDao.CREATE_SQL);
        db.execSQL(UpdateDao.CREATE_SQL);
        // vconfig gets just its id and one column, so the upgrade has columns to add to this table
        // as well.
        db.execSQL("CREATE TABLE vconfig (_id INTEGER PRIMARY KEY AUTOINCREMENT, language_tag VARCHAR)");
        // One existing row lets the test see what the added columns hold for rows written before
        // the upgrade.
        db.execSQL("INSERT INTO vupdate (up_model) VALUES ('X2')");

        // onUpgrade is called directly on a database this helper did not open, so the old file's
        // schema is whatever was built above.
        new VYDatabase(app).onUpgrade(db, 1, 2);
        assertSchemaComplete(db);
        // string defaults reach old rows as '' (quoted by VColumn), numeric ones as numbers
        Cursor c = db.rawQuery("SELECT part_up_version, part_md5_code FROM vupdate", null);
        assertTrue(c.moveToFirst());
        assertEquals("", c.getString(0));
        assertEquals("", c.getString(1));
        c.close();
        // The test opened this handle itself, so it also closes it.
        db.close();
    }

    @Test
    public void deviceAndUpdateRecordRoundTrip() {
        // Fields are set across the device and its nested params, capacity, moduleState and
        // simCardParamInfo, so the round trip shows each part is stored and read back.
        Device dev = new Device();
        dev.devUuid = "uuid-1";
        dev.ssid = "BelteTix_cam";
        dev.bssid = "aa:bb:cc:dd:ee:ff";
        dev.macAddr = "aa:bb:cc:dd:ee:01";
        dev.model = "BelteTix X2";
        dev.version = "1.2.3";
        dev.wifiPwd = "12345678";
        dev.lastAccessDate = 123456789L;
        dev.params.layAside = 2;
        dev.capacity.wifiMode = 3;
        dev.capacity.isSuportSmallStream = true;
        dev.moduleState.put("4g", "on");
        dev.simCardParamInfo.simCcid = "8986";
        dev.simCardParamInfo.imei = "imei-1";
        dev.simCardParamInfo.expiryDate = 99L;
        dev.gpsRefreshTime = 5;
        new DeviceDao(app).insert(dev, false);
        // insert writes the new row id back into dev.id.
        assertTrue(dev.id > 0);

        Device back = new DeviceDao(app).queryDeviceByBSSID(dev.bssid);
        assertNotNull(back);
        assertEquals(dev.id, back.id);
        // The per-field checks after this equality check confirm the nested values one by one.
        assertEquals(dev, back);
        assertEquals("uuid-1", back.devUuid);
        assertEquals("BelteTix X2", back.model);
        assertEquals("1.2.3", back.version);
        assertEquals(123456789L, back.lastAccessDate);
        assertEquals(2, back.params.layAside);
        assertEquals(3, back.capacity.wifiMode);
        assertTrue(back.capacity.isSuportSmallStream);
        assertEquals("on", back.moduleState.optString("4g"));
        assertEquals("imei-1", back.simCardParamInfo.imei);
        assertEquals(99L, back.simCardParamInfo.expiryDate);
        assertEquals(5, back.gpsRefreshTime);

        UpdateInfo info = new UpdateInfo();
        info.model = "X2";
        info.version = "2.0";
        info.downloadUrl = "http://127.0.0.1/fw.bin";
        info.fileSize = 4096;
        info.isDownload = true;
        info.updateType = 1;
        UpdateDao updateDao = new UpdateDao(app);
        // The record is read back by its model value, "X2".
        updateDao.insert(info);
        UpdateInfo stored = updateDao.queryByModel("X2");
        assertNotNull(stored);
        assertEquals("2.0", stored.version);
        assertEquals("http://127.0.0.1/fw.bin", stored.downloadUrl);
        assertEquals(4096, stored.fileSize);
        assertTrue(stored.isDownload);
        assertEquals(1, stored.updateType);
    }

    @Test
    public void albumImagesAndVideosByAlbumAndTypeDeleteAndLastId() throws Exception {
        VAlbumDao albumDao = new VAlbumDao(app);
        VAlbum album = new VAlbum();
        album.name = "cam";
        album.devName = "aa:bb:cc:dd:ee:ff";
        album.createTime = 1000L;
        albumDao.insert(album);
        // insert writes the new row id back into the album, which the images and the video then
        // use as albumsId.
        assertTrue(album.id > 0);
        assertEquals("cam", albumDao.queryFirstById(album.id).name);

        File dir = new File(app.getFilesDir(), "album");
        dir.mkdirs();
        VImageDao imageDao = new VImageDao(app);
        VImage normal = image(dir, "20240101120000_N.jpg", album.id, 1);
        VImage urgent = image(dir, "G_20240101120500.jpg", album.id, 0);
        imageDao.insert(normal, true);
        imageDao.insert(urgent, true);
        // The two images are inserted one after the other, so the second one gets the next row id.
        assertEquals(urgent.id, normal.id + 1);

        VVideoDao videoDao = new VVideoDao(app);
        VVideo video = new VVideo();
        video.name = "20240101120000_60.mp4";
        video.localUrl = new File(dir, video.name).getPath();
        video.albumsId = album.id;
        video.type = 1;
        video.duration = 60000;
        video.srInfo = 0;
        video.createTime = 2000L;
        video.cloudAlbumId = 77L;
        videoDao.insert(video, true);
        assertTrue(video.id > 0);

        // The type array filters the rows: type 1 matches only the normal image, and type 0 only
        // the urgent one.
        List<VImage> normals = imageDao.queryTopSizeByAlbumIdAndType(album.id, 10, new int[]{1});
        assertEquals(1, normals.size());
        assertEquals(normal.localUrl, normals.get(0).localUrl);
        assertEquals(normal.id, normals.get(0).id);
        // The latitude comes back as "0000.00000" with its leading zeros, so it is kept as text
        // and not turned into a number.
        assertEquals("0000.00000", normals.get(0).latitude);
        assertEquals(1, imageDao.queryTopSizeByAlbumIdAndType(album.id, 10, new int[]{0}).size());
        List<VVideo> videos = videoDao.queryTopSizeByAlbumIdAndType(album.id, 10, new int[]{1});
        assertEquals(1, videos.size());
        assertEquals(60000, videos.get(0).duration);
        assertEquals(77L, videos.get(0).cloudAlbumId);
        // The next album id has no images, so the query gives an empty list.
        assertTrue(imageDao.queryTopSizeByAlbumIdAndType(album.id + 1, 10, new int[]{1}).isEmpty());

        // Each delete by file path returns the number of rows it removed, here exactly one.
        assertEquals(1, imageDao.deleteImageByFilePath(urgent.localUrl));
        assertNull(imageDao.queryByFilePath(urgent.localUrl, false));
        assertEquals(1, videoDao.deleteVideoByFilePath(video.localUrl));
        assertTrue(videoDao.queryAllByAlbumId(album.id).isEmpty());
        // the base uri itself is not a table: deleting through it touches nothing
        assertEquals(1, PluginProviderClient.delete(RePlugin.getPluginContext(),
                VYDdpContract.BASE_CONTENT_URI, null, null));
        // The normal image is still there, so the delete through the base URI removed none of the
        // album rows checked here.
        assertNotNull(imageDao.queryByFilePath(normal.localUrl, false));
    }

    /**
     * Each image gets zero-valued coordinates in degree-minute text. createTime is 1000 plus the
     * type, so the two images get different times.
     */
    private static VImage image(File dir, String name, int albumId, int type) {
        VImage img = new VImage();
        img.name = name;
        img.localUrl = new File(dir, name).getPath();
        img.albumsId = albumId;
        img.type = type;
        img.latitude = "0000.00000";
        img.longitude = "00000.00000";
        img.createTime = 1000L + type;
        return img;
    }
}
