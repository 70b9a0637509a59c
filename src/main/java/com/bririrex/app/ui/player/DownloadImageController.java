/*
 * Declares the callbacks a media viewer's on-screen controls raise: download, more, share,
 * previous, next and orientation change.
 */
package com.bririrex.app.ui.player;

/**
 * 图片/视频浏览界面的操作控制
 */
public class DownloadImageController {

    /**
     * 浏览界面上的操作：下载、更多、分享、上一个、下一个、屏幕方向变化
     */
    public interface OnDownloadImageOsdControlListener {
        void onDownload();

        void onMore();

        void onShare();

        void onLast();

        void onNext();

        void onScreenOrientationChanged(int newOrientation);
    }
}
