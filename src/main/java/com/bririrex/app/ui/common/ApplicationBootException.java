/*
 * Unchecked exception that CrashHandler detects anywhere in a cause chain and answers by rebooting
 * the app.
 */
package com.bririrex.app.ui.common;

/**
 * 应用未经启动页初始化就进入了界面时抛出
 */
public class ApplicationBootException extends RuntimeException {

    public ApplicationBootException(String msg) {
        super(msg);
    }
}
