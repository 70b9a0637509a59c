/*
 * A plain holder of fifteen long counters, one per counted function, each reached only through its
 * own getter and setter; it does no counting or checking itself, so whatever fills it decides
 * every value.
 */
package com.bririrex.app.sdk.bz.statistic.model;

/**
 * Use counts of the app's functions, sent to the server as JSON (bean properties).
 */
public class FunctionCount {
    /**
     * Each counter starts at zero as a Java long field default, so a function with no recorded use
     * reads as 0 rather than being missing.
     */
    private long appPicture;
    private long cut;
    private long devPicture;
    private long download;
    private long link;
    private long playback;
    private long vidicon;
    private long weiboImg;
    private long weiboLink;
    private long weiboLive;
    private long weiboVideo;
    private long weixinImg;
    private long weixinLink;
    private long weixinLive;
    private long weixinVideo;

    /**
     * Accessors follow the bean pattern getX/setX for field x, so renaming a field without its
     * pair changes the property name that bean-based code sees.
     */
    public long getAppPicture() {
        return appPicture;
    }

    /**
     * Setters overwrite rather than add, so callers must pass the new total: setCut(3) after a
     * stored 2 leaves 3, not 5.
     */
    public void setAppPicture(long appPicture) {
        this.appPicture = appPicture;
    }

    public long getCut() {
        return cut;
    }

    public void setCut(long cut) {
        this.cut = cut;
    }

    public long getDevPicture() {
        return devPicture;
    }

    public void setDevPicture(long devPicture) {
        this.devPicture = devPicture;
    }

    public long getDownload() {
        return download;
    }

    public void setDownload(long download) {
        this.download = download;
    }

    public long getLink() {
        return link;
    }

    public void setLink(long link) {
        this.link = link;
    }

    public long getPlayback() {
        return playback;
    }

    public void setPlayback(long playback) {
        this.playback = playback;
    }

    public long getVidicon() {
        return vidicon;
    }

    public void setVidicon(long vidicon) {
        this.vidicon = vidicon;
    }

    public long getWeiboImg() {
        return weiboImg;
    }

    public void setWeiboImg(long weiboImg) {
        this.weiboImg = weiboImg;
    }

    public long getWeiboLink() {
        return weiboLink;
    }

    public void setWeiboLink(long weiboLink) {
        this.weiboLink = weiboLink;
    }

    public long getWeiboLive() {
        return weiboLive;
    }

    public void setWeiboLive(long weiboLive) {
        this.weiboLive = weiboLive;
    }

    public long getWeiboVideo() {
        return weiboVideo;
    }

    public void setWeiboVideo(long weiboVideo) {
        this.weiboVideo = weiboVideo;
    }

    public long getWeixinImg() {
        return weixinImg;
    }

    public void setWeixinImg(long weixinImg) {
        this.weixinImg = weixinImg;
    }

    public long getWeixinLink() {
        return weixinLink;
    }

    public void setWeixinLink(long weixinLink) {
        this.weixinLink = weixinLink;
    }

    public long getWeixinLive() {
        return weixinLive;
    }

    public void setWeixinLive(long weixinLive) {
        this.weixinLive = weixinLive;
    }

    public long getWeixinVideo() {
        return weixinVideo;
    }

    public void setWeixinVideo(long weixinVideo) {
        this.weixinVideo = weixinVideo;
    }

    /**
     * Lists all fifteen counters in declaration order; a counter added without being added here is
     * simply left out of the log text.
     */
    @Override
    public String toString() {
        return "FunctionCount [appPicture=" + appPicture + ", cut=" + cut + ", devPicture=" + devPicture + ", download=" + download + ", link=" + link + ", playback=" + playback + ", vidicon=" + vidicon + ", weiboImg=" + weiboImg + ", weiboLink=" + weiboLink + ", weiboLive=" + weiboLive + ", weiboVideo=" + weiboVideo + ", weixinImg=" + weixinImg + ", weixinLink=" + weixinLink + ", weixinLive=" + weixinLive + ", weixinVideo=" + weixinVideo + "]";
    }
}
