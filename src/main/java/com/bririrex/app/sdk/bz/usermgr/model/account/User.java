package com.bririrex.app.sdk.bz.usermgr.model.account;

import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.usermgr.model.grade.GradeInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app user: the account on the server and what is cached of it locally (UserDao).
 * authType -1 means a plain log-on with name and password; otherwise uid is the third-party id.
 */
public class User {
    public long id;
    public long serverUserId;
    public String loginName;
    public String nickName;
    public String plainPassword;
    public String phoneNo;
    public String email;
    public String location;
    public int sex;
    public String des;
    public String temporaryContact;
    public int authType = -1;
    public String uid;
    public String cloudName;
    public String cloudPassword;

    public boolean isLogon;
    public boolean isManualLogout;
    public boolean isSvrDirty;
    public boolean isWxHeadPicexpired;
    public long registerDate;
    public long lastLoginDate;
    /** Server time minus local time at the last log-on, ms. */
    public long lastLoginServerLocalDelay;
    public long lastSessionRefreshData;
    public int loginDays;

    public String coverPath;
    public String thirdHeadPicUrl;
    public String backgroundPath;
    public String localCoverPath;
    public String localBackGroundPath;

    public int points;
    public Points point;
    public int fromWhere;
    public int attentionType;
    /** Account state on the server; 4 means locked until lockTime. */
    public int status;
    public long lockTime;
    public int pushSwitch;
    public int couponNum;

    public GradeInfo grade = new GradeInfo();
    public BindAccount bindAccount;
    public List<Designation> designation = new ArrayList<Designation>();
    public Set<Role> roles = new HashSet<Role>();
    public List<Integer> thirdAuthInfos = new ArrayList<Integer>();

    public String getTemporaryContact() {
        return temporaryContact;
    }

    /** Where the user's avatar is cached when no other path is known. */
    public String getLocalDftCoverPath() {
        String dir = StorageMgr.CACHE_PATH_COVER;
        if (dir == null) {
            dir = "";
        } else if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        return dir + "user_" + (serverUserId != 0 ? serverUserId : id) + ".jpg";
    }

    @Override
    public String toString() {
        return "User [id=" + id + ", serverUserId=" + serverUserId + ", loginName=" + loginName + ", nickName="
                + nickName + ", isLogon=" + isLogon + ", status=" + status + "]";
    }
}
