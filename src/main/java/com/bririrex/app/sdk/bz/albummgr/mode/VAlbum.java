package com.bririrex.app.sdk.bz.albummgr.mode;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.db.VAlbumDao;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.VLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The album of one camera. devName holds the camera's bssid, which is how an album is found for a
 * device. Albums read or written through VAlbumDao are kept in a small cache by id.
 */
public class VAlbum {
    private static final String TAG = "VAlbum";
    private static final Map<Integer, VAlbum> sAlbums = new ConcurrentHashMap<>();

    public int id = -1;
    public String name;
    public String devName;
    public long createTime;

    public static void putAlbum(VAlbum album) {
        if (album != null && album.id >= 0) {
            sAlbums.put(album.id, album);
        }
    }

    private static VAlbumDao dao() {
        try {
            AppLib lib = AppLib.getInstance();
            if (lib.localResMgr != null && lib.localResMgr.albumDao != null) {
                return lib.localResMgr.albumDao;
            }
            if (lib.appContext != null) {
                return new VAlbumDao(lib.appContext);
            }
        } catch (Exception e) {
            VLog.e(TAG, "no album dao: " + e.getMessage());
        }
        return null;
    }

    /**
     * Id of the album of the device (by bssid), -1 when the device is null or has no album.
     */
    public static int getIdByDevice(Device dev) {
        if (dev == null || dev.bssid == null) {
            return -1;
        }
        for (VAlbum album : sAlbums.values()) {
            if (dev.bssid.equals(album.devName)) {
                return album.id;
            }
        }
        VAlbumDao dao = dao();
        if (dao == null) {
            return -1;
        }
        List<VAlbum> albums = dao.queryByDevName(dev.bssid);
        if (albums.isEmpty()) {
            return -1;
        }
        VAlbum album = albums.get(0);
        putAlbum(album);
        return album.id;
    }

    /**
     * Whether an album with this id exists; with queryDb the database is asked when the cache
     * does not know it.
     */
    public static boolean isContain(int albumId, boolean queryDb) {
        if (albumId < 0) {
            return false;
        }
        if (sAlbums.containsKey(albumId)) {
            return true;
        }
        if (!queryDb) {
            return false;
        }
        VAlbumDao dao = dao();
        VAlbum album = dao == null ? null : dao.queryFirstById(albumId);
        if (album != null) {
            putAlbum(album);
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "VAlbum [id=" + id + ", name=" + name + ", devName=" + devName + ", createTime=" + createTime + "]";
    }
}
