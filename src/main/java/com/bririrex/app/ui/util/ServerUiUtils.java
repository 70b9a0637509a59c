package com.bririrex.app.ui.util;

import android.app.Activity;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 需要登录服务器的界面操作
 */
public class ServerUiUtils {
    private static final String TAG = "ServerUiUtils";

    /**
     * Callbacks still waiting for a logon, by the activity that asked. removeOnLogonCallback drops
     * them, so a closed screen is never called back.
     */
    private static final Map<Activity, List<OnLogonCallback>> pendingCallbacks = new HashMap<>();

    public interface OnLogonCallback {
        void onLogon(boolean isLogon);
    }

    /**
     * Returns true and calls back at once when the user is logged on. Otherwise, with a saved
     * user, the session is renewed off the main thread and the callback gets the result on the
     * main thread; without a user the callback gets false. Returns false in both of those cases.
     */
    public static boolean checkLogonAndDoSomething(final Activity activity, final OnLogonCallback callback) {
        final AccountService accountService = AppLib.getInstance().userMgr;
        if (accountService != null && accountService.isLogon()) {
            if (callback != null) {
                callback.onLogon(true);
            }
            return true;
        }
        final User user = accountService == null ? null : accountService.getUser();
        if (user == null) {
            VLog.v(TAG, "no user to log on");
            if (callback != null) {
                callback.onLogon(false);
            }
            return false;
        }
        synchronized (pendingCallbacks) {
            List<OnLogonCallback> list = pendingCallbacks.get(activity);
            if (list == null) {
                list = new ArrayList<>();
                pendingCallbacks.put(activity, list);
            }
            list.add(callback);
        }
        VThreadPool.start(new VRunnable("server_ui_logon") {
            @Override
            public void vrun() {
                final int rst = accountService.requestUpdateSessionAndLogin(user);
                VLog.v(TAG, "logon result = " + rst);
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean stillWaiting;
                        synchronized (pendingCallbacks) {
                            List<OnLogonCallback> list = pendingCallbacks.get(activity);
                            stillWaiting = list != null && list.remove(callback);
                            if (list != null && list.isEmpty()) {
                                pendingCallbacks.remove(activity);
                            }
                        }
                        if (stillWaiting && callback != null) {
                            callback.onLogon(rst == 0);
                        }
                    }
                });
            }
        });
        return false;
    }

    /**
     * 界面销毁时取消其等待中的登录回调
     */
    public static void removeOnLogonCallback(Activity activity) {
        synchronized (pendingCallbacks) {
            pendingCallbacks.remove(activity);
        }
    }
}
