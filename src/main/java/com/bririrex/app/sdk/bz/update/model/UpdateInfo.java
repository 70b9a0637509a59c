package com.bririrex.app.sdk.bz.update.model;

/**
 * A firmware (or app) update known for a model: version, release notes per language, where it is
 * downloaded from and to, and how far the download got. A "part" update is the small (delta)
 * package offered beside the full one. updateType: 0 app, 1 camera, 2 e-dog.
 */
public class UpdateInfo {
    public int id = -1;
    public String model;
    public String deviceName;
    public String version;
    public String des;
    public String desEn;
    public String desFr;
    public String desCn;
    public String desCnt;
    public String desIt;
    public String desPt;
    public String desEs;
    public String desRu;
    public String desDe;

    public String downloadUrl;
    public String localFilePath;
    public String fileName;
    public long fileSize;
    public String blockId;
    public String blockDownSize;
    public String md5Code;
    public boolean isDownload;

    public String partVersion;
    public String downPartLoadUrl;
    public String localPartFilePath;
    public String filePartName;
    public long partFileSize;
    public String blockPartId;
    public String blockPartDownSize;
    public String md5PartCode;
    public boolean isPartDownload;

    /** When the full and the part package were last offered (ms). */
    public long bigUpdateTime;
    public long smallUpdateTime;
    public int updateType;
    /** 0 optional, 1 suggested, 2 forced. */
    public int suggest;

    @Override
    public String toString() {
        return "UpdateInfo [id=" + id + ", model=" + model + ", version=" + version + ", downloadUrl=" + downloadUrl
                + ", fileSize=" + fileSize + ", isDownload=" + isDownload + ", partVersion=" + partVersion
                + ", updateType=" + updateType + ", suggest=" + suggest + "]";
    }
}
