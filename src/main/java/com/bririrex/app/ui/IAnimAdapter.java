/*
 * Supplies the animation resource ids used when a screen opens and closes.
 */
package com.bririrex.app.ui;

/**
 * 界面切换动画：打开和关闭时进入/退出的动画资源id
 */
public interface IAnimAdapter {

    int getOpenEnter();

    int getOpenExit();

    int getCloseEnter();

    int getCloseExit();
}
