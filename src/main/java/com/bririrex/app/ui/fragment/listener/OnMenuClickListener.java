package com.bririrex.app.ui.fragment.listener;

/**
 * 事件列表页通知宿主 Activity 的选择状态
 */
public interface OnMenuClickListener {

    /**
     * 选择模式或全选状态变化
     */
    void onMenuClickCallback(boolean isSelectMode, boolean isSelectAll);

    /**
     * 选中数量及其中图片、视频的数量
     */
    void onItemClickCallback(int selectNum, int imageSelectNum, int videoSelectNum);
}
