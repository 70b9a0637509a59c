package com.bririrex.app.sdk.bz.update.service;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.update.db.UpdateDao;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Update information of the app and of the cameras' firmware: fetched from the cloud
 * (ServerApiV1.UPDATE_INFO_QUERY), stored through UpdateDao, and compared with the app's version
 * and the stored cameras' versions. Messages: 459009 the list of pending updates changed, 459011
 * the result (Boolean) of a check asked for with asynUpdateAllUpdateVerInfo, 459266 the result
 * (Boolean) of the check run at start.
 */
public class UpdateMgr extends AbsService {
    private static final String TAG = "UpdateMgr";
    /** updateType of the app's own update; any other value is a camera firmware. */
    public static final int UPDATE_TYPE_APP = 0;
    public static final int UPDATE_TYPE_DEV = 1;

    public UpdateDao updateDao;
    /** The updates that apply: a newer app, or newer firmware for a stored camera. */
    public final List<UpdateInfo> allNeedDownInfos = new CopyOnWriteArrayList<UpdateInfo>();
    /** Set by the update screen while it is open, so no other prompt is shown. */
    public boolean isOnUpdateActivity = false;

    public UpdateMgr(Context context) {
        super(context);
    }

    @Override
    public void preInit() {
        updateDao = new UpdateDao(mContext);
    }

    @Override
    public void init() {
        refreshNeedDownInfos();
    }

    /** Checks the cloud once the app's data is loaded, when the internet is reachable. */
    @Override
    public void initData() {
        if (AppLib.getInstance().phoneMgr != null && AppLib.getInstance().phoneMgr.netMgr != null
                && AppLib.getInstance().phoneMgr.netMgr.isInternetConnected()) {
            notifyMessage(459266, updateAllUpdateVerInfo());
        }
    }

    /**
     * True when version v1 is lower than v2. Versions are compared number by number, ignoring a
     * leading "v" and any letters ("v3.0.6" < "v3.0.6.3" < "V3.1"); an empty v1 is lower than any
     * v2, and nothing is lower than an empty v2.
     */
    public static boolean isLower(String v1, String v2) {
        if (StringUtils.isEmpty(v2)) {
            return false;
        }
        if (StringUtils.isEmpty(v1)) {
            return true;
        }
        String[] a = v1.replaceAll("[^0-9.]", "").split("\\.");
        String[] b = v2.replaceAll("[^0-9.]", "").split("\\.");
        int n = Math.max(a.length, b.length);
        for (int i = 0; i < n; i++) {
            long x = i < a.length ? parse(a[i]) : 0;
            long y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static long parse(String s) {
        try {
            return s.isEmpty() ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The app's version: the one the splash recorded, else the package's. */
    public String getAppVersion() {
        String ver = AppLib.getInstance().appVer;
        if (!StringUtils.isEmpty(ver)) {
            return ver;
        }
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            VLog.e(TAG, e);
            return "";
        }
    }

    /** The stored update of the app, or null. */
    public UpdateInfo getAppUpdateInfo() {
        List<UpdateInfo> infos = updateDao.queryByUpdateType(UPDATE_TYPE_APP);
        return infos.isEmpty() ? null : infos.get(0);
    }

    /** The stored information offers a version of the app newer than the one running. */
    public boolean appNeedUpdate() {
        UpdateInfo info = getAppUpdateInfo();
        return info != null && isLower(getAppVersion(), info.version);
    }

    private static boolean isForDevice(UpdateInfo info, Device dev) {
        if (info == null || dev == null || info.updateType == UPDATE_TYPE_APP || StringUtils.isEmpty(info.model)) {
            return false;
        }
        return info.model.equalsIgnoreCase(dev.model) || info.model.equalsIgnoreCase(dev.eDogModel);
    }

    /** The stored firmware update of the camera's model (or its e-dog model), or null. */
    public UpdateInfo getDevUpdateInfo(Device dev) {
        for (UpdateInfo info : updateDao.queryAll()) {
            if (isForDevice(info, dev)) {
                return info;
            }
        }
        return null;
    }

    /** The camera's firmware (or e-dog) is older than the stored update of its model. */
    public boolean isDevNedUpdate(Device dev) {
        UpdateInfo info = getDevUpdateInfo(dev);
        if (info == null) {
            return false;
        }
        if (info.model.equalsIgnoreCase(dev.model)) {
            return isLower(dev.version, info.version);
        }
        return isLower(dev.eDogVersion, info.version);
    }

    /** The camera needs its update and nothing is left to download for it. */
    public boolean isOnlyDevNedUpdate(Device dev) {
        return isDevNedUpdate(dev) && isFileReady(getDevUpdateInfo(dev));
    }

    private static boolean isFileReady(UpdateInfo info) {
        return info != null && info.isDownload && !StringUtils.isEmpty(info.localFilePath)
                && new File(info.localFilePath).exists();
    }

    /** Every pending update's package is on the phone. */
    public boolean isAllUpdateFileReady() {
        for (UpdateInfo info : allNeedDownInfos) {
            if (!isFileReady(info)) {
                return false;
            }
        }
        return true;
    }

    /** Bytes still to download for the pending updates. */
    public long getAllNeedDownFileSize() {
        long size = 0;
        for (UpdateInfo info : allNeedDownInfos) {
            if (!isFileReady(info)) {
                size += info.fileSize;
            }
        }
        return size;
    }

    /** The description in the app's language, else the general one, else defaultDes. */
    private static String getDes(UpdateInfo info, String defaultDes) {
        String lan = Locale.getDefault().getLanguage();
        String des = null;
        if ("zh".equals(lan)) {
            des = "TW".equals(Locale.getDefault().getCountry()) || "HK".equals(Locale.getDefault().getCountry())
                    ? info.desCnt : info.desCn;
        } else if ("fr".equals(lan)) {
            des = info.desFr;
        } else if ("it".equals(lan)) {
            des = info.desIt;
        } else if ("pt".equals(lan)) {
            des = info.desPt;
        } else if ("es".equals(lan)) {
            des = info.desEs;
        } else if ("ru".equals(lan)) {
            des = info.desRu;
        } else if ("de".equals(lan)) {
            des = info.desDe;
        } else if ("en".equals(lan)) {
            des = info.desEn;
        }
        if (StringUtils.isEmpty(des)) {
            des = info.des;
        }
        return StringUtils.isEmpty(des) ? defaultDes : des;
    }

    /**
     * The text of the update prompt: for a camera, its pending update (and its slave's); without
     * one, every pending update. Each entry is "name version" and its description. Empty when
     * nothing is pending.
     */
    public String getUpdateShowInfo(String defaultDes, Device dev) {
        List<UpdateInfo> infos = new ArrayList<UpdateInfo>();
        if (dev != null) {
            if (isDevNedUpdate(dev)) {
                infos.add(getDevUpdateInfo(dev));
            }
            if (dev.isAssociaParentSelf() && dev.getSlaveDev() != null && isDevNedUpdate(dev.getSlaveDev())) {
                infos.add(getDevUpdateInfo(dev.getSlaveDev()));
            }
        }
        if (infos.isEmpty()) {
            infos.addAll(allNeedDownInfos);
        }
        StringBuilder sb = new StringBuilder();
        for (UpdateInfo info : infos) {
            if (sb.length() > 0) {
                sb.append("\n\n");
            }
            String name = info.updateType == UPDATE_TYPE_APP ? "APP"
                    : (StringUtils.isEmpty(info.deviceName) ? info.model : info.deviceName);
            sb.append(name).append(" ").append(info.version).append("\n").append(getDes(info, defaultDes));
        }
        return sb.toString();
    }

    /** Recomputes allNeedDownInfos from the stored information and the stored cameras. */
    public void refreshNeedDownInfos() {
        List<UpdateInfo> need = new ArrayList<UpdateInfo>();
        List<Device> devs = AppLib.getInstance().devMgr == null ? null : AppLib.getInstance().devMgr.getDevs();
        for (UpdateInfo info : updateDao.queryAll()) {
            if (info.updateType == UPDATE_TYPE_APP) {
                if (isLower(getAppVersion(), info.version)) {
                    need.add(info);
                }
                continue;
            }
            if (devs == null) {
                continue;
            }
            for (Device dev : devs) {
                if (isForDevice(info, dev) && isLower(info.model.equalsIgnoreCase(dev.model)
                        ? dev.version : dev.eDogVersion, info.version)) {
                    need.add(info);
                    break;
                }
            }
        }
        allNeedDownInfos.clear();
        allNeedDownInfos.addAll(need);
        VLog.v(TAG, "refreshNeedDownInfos " + need.size());
    }

    /** Checks the cloud on a worker thread; message 459011 carries whether it succeeded. */
    public void asynUpdateAllUpdateVerInfo() {
        new VRunnable("update_all_update_ver_info") {
            @Override
            public void vrun() {
                notifyMessage(459011, updateAllUpdateVerInfo());
            }
        }.start();
    }

    /**
     * Fetches the update list (a JSON array of {type, model, device_name, version, des, des_en,
     * url, file_size, md5, suggest}) and stores it: a model whose version did not change keeps its
     * downloaded package, any other entry replaces the stored one. Then recomputes the pending
     * list and sends 459009.
     *
     * @return true when the cloud answered with a list
     */
    public boolean updateAllUpdateVerInfo() {
        String body;
        try {
            HttpRequest req = HttpRequest.get(ServerApiV1.UPDATE_INFO_QUERY);
            req.contentType("application/json");
            if (AppLib.getInstance().userMgr != null) {
                req.header("Cookie", AppLib.getInstance().userMgr.cookie);
            }
            int code = req.code();
            body = req.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", ServerApiV1.UPDATE_INFO_QUERY, code, body));
            if (code != 200) {
                return false;
            }
            JSONArray arr = new JSONArray(body);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                UpdateInfo info = new UpdateInfo();
                info.updateType = o.optInt("type", UPDATE_TYPE_DEV);
                info.model = info.updateType == UPDATE_TYPE_APP ? mContext.getPackageName() : o.optString("model");
                info.deviceName = o.optString("device_name", null);
                info.version = o.optString("version");
                info.des = o.optString("des", null);
                info.desEn = o.optString("des_en", null);
                info.desCn = o.optString("des_cn", null);
                info.downloadUrl = o.optString("url", null);
                info.fileSize = o.optLong("file_size");
                info.md5Code = o.optString("md5", null);
                info.suggest = o.optInt("suggest");
                if (!StringUtils.isEmpty(info.downloadUrl)) {
                    info.fileName = info.downloadUrl.substring(info.downloadUrl.lastIndexOf('/') + 1);
                }
                UpdateInfo old = updateDao.queryByModel(info.model);
                if (old != null && info.version.equals(old.version)) {
                    continue;
                }
                updateDao.deleteByModel(info.model);
                updateDao.insert(info);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
            return false;
        }
        refreshNeedDownInfos();
        notifyMessage(459009, null);
        return true;
    }

    /** A camera logged on: when its firmware is behind, the update listeners are told. */
    public void connected(Device dev) {
        refreshNeedDownInfos();
        if (dev != null && isDevNedUpdate(dev) && AppLib.getInstance().devMgr != null) {
            AppLib.getInstance().devMgr.notifyDeviceCheckUpdate(dev);
        }
    }
}
