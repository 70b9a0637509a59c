package com.bririrex.app.sdk.bz.usermgr.service;

import android.content.Context;

import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.VLog;

/**
 * The signed-in user's grade (level and points): remembers whether the level went up since the
 * user last saw it, and the level last seen.
 */
public class GradeService {
    private static final String TAG = "GradeService";
    private static final String KEY_LEVEL_UP = "grade_user_level_up_tagboolean";
    private static final String KEY_LAST_LEVEL = "grade_user_last_level_tagint";

    private Context context;
    private AccountService accountService;
    private boolean isUserLevelUp = false;

    public GradeService(Context context, AccountService accountService) {
        this.context = context;
        this.accountService = accountService;
    }

    public void preInit() {
        isUserLevelUp = (Boolean) VParams.getParam(KEY_LEVEL_UP, false);
    }

    public void init() {
        VLog.v(TAG, "init isUserLevelUp:" + isUserLevelUp);
    }

    /** Compares the signed-in user's level with the level last seen and remembers a rise. */
    public void initData() {
        User user = accountService.getUser();
        if (user == null || user.grade == null) {
            return;
        }
        int lastLevel = (Integer) VParams.getParam(KEY_LAST_LEVEL, user.grade.level);
        if (user.grade.level > lastLevel) {
            setUserLevelUp(true);
        }
        VParams.putParam(KEY_LAST_LEVEL, user.grade.level);
    }

    public void setUserLevelUp(boolean levelUp) {
        isUserLevelUp = levelUp;
        VParams.putParam(KEY_LEVEL_UP, levelUp);
    }
}
