/*
 * Maps User objects to rows of the "user" table and back, working through RePlugin's
 * PluginProviderClient against CONTENT_URI rather than opening a database itself. The schema comes
 * in two parts: CREATE_SQL builds the base columns, and getNewAddColumns lists the columns laid on
 * top, each with a SQL type and a value. insert and update copy the same set of User fields into
 * ContentValues, while queryAll, queryByLoginName and queryByUserId read those fields back from a
 * Cursor column by column. update and queryByLoginName select rows by login name, queryByUserId by
 * the _ID primary key, and queryAll returns every row, newest login first.
 */
package com.bririrex.app.sdk.bz.usermgr.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;
import com.bririrex.app.sdk.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户表
 */
public class UserDao extends DbDao<User>{

    /**
     * Serves both as the table name inside CREATE_SQL and as the path segment of CONTENT_URI, so
     * renaming it changes both the stored table and the address that every call in this class
     * uses.
     */
    public final static String PATH = "user";
    /**
     * Path pattern for a single row, where * stands for one path segment after "user"; the methods
     * here all address CONTENT_URI itself and filter with a selection instead.
     */
    public final static String PATH_ITEM = "user/*";

    /**
     * Every insert, query and update in this class goes to this URI, formed by appending PATH to
     * VYDdpContract.BASE_CONTENT_URI.
     */
    public final static Uri CONTENT_URI    = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    /**
     * MIME type for a set of user rows; the vnd.android.cursor.dir prefix is Android's convention
     * for a multi-row result, as opposed to the item prefix below.
     */
    public final static String CONTENT_TYPE      = "vnd.android.cursor.dir/vnd.vy.app.user";
    /**
     * MIME type for one user row, following Android's vnd.android.cursor.item convention.
     */
    public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.vy.app.user";

    /**
     * Hands the context to DbDao, which supplies the mContext field referenced by the methods
     * below.
     */
    public UserDao(Context context) {
        super(context);
    }

    /**登录用户名*/
    public static final String USER_LOGIN_NAME    = "user_login_name";
    /**用户密码*/
    public static final String USER_PWD           = "user_pwd";
    /**昵称*/
    public static final String USER_NICK_NAME     = "user_nick_name";
    /**手机号*/
    public static final String USER_PHONE         = "user_phone";
    /**地区*/
    public static final String USER_LOCATION      = "user_location";
    /**性别*/
    public static final String USER_SEX           = "user_sex";
    /**角色*/
    public static final String USER_ROLES         = "user_role_id";
    /**用户封面*/
    public static final String USER_AVATAR        = "user_avatar";
    /**用户背景*/
    public static final String USER_BG            = "user_bg";
    /**是否未同步服务器数据，0：已同步，1：未同步*/
    public static final String USER_SVR_DIRTY     = "user_svr_dirty";
    /**用户注册时间*/
    public static final String USER_REG_DATE      = "user_reg_date";
    /**上一次登录时间*/
    public static final String USER_LASTLOGIN_DATE = "user_lastlogin_date";
    /**上一次服务器记录和本地记录时间差*/
    public static final String USER_SVR_LOCAL_DELAY = "user_svr_local_delay";
    /**是否手动注销*/
    public static final String USER_MANUAL_LOGOUT = "user_manual_logout";
    /**用户授权登录类型*/
    public static final String USER_AUTH_TYPE     = "user_auth_type";
    /**用户授权登录id*/
    public static final String USER_AUTH_UID      = "user_auth_uid";
    /**电子邮件*/
    public static final String USER_EMAIL         = "user_email";
    /**保密真实姓名*/
    public static final String USER_SECRE_REAL_NAME  = "user_secre_real_name";
    /**保密身份证号码*/
    public static final String USER_SECRE_ID_CARD    = "user_secre_id_card";
    /**保密银行卡号码*/
    public static final String USER_SECRE_BANK_CARD  = "user_secre_bank_card";
    /**保密银行信息*/
    public static final String USER_SECRE_BANK_INFO  = "user_secre_bank_info";
    /**临时联系电话*/
    public static final String USER_TEMP_CONTACT  = "user_temp_contact";
    /**服务器用户ID*/
    public static final String USER_SERVER_ID     = "user_server_id";
    /**云端用户名*/
    public static final String CLOUD_NAME     = "user_cloud_name";
    /**云端密码*/
    public static final String CLOUD_PASS     = "user_cloud_pass";
    /**绑定设备ID*/
    public static final String CLOUD_BIND_ID  = "user_cloud_bind_id";

    /**等级*/
    public static final String USER_GRADE_LEVEL  = "user_grade_level";
    /**经验*/
    public static final String USER_GRADE_EXP    = "user_grade_exp";
    /**金币*/
    public static final String USER_GRADE_GOLD   = "user_grade_gold";
    /**总金币*/
    public static final String USER_GRADE_TOTAL_GOLD  = "user_grade_total_gold";
    /**一周内获取的金币数*/
    public static final String USER_GRADE_WEEK_GOLD = "user_grade_week_gold";
    /**一周内使用的金币数*/
    public static final String USER_GRADE_WEEK_USED_GOLD   = "user_grade_week_used_gold";
    /**一周内得到的经验值*/
    public static final String USER_GRADE_WEEK_EXP  = "user_grader_week_exp";

    /**账号被锁定时间*/
    public static final String USER_LOCK_TIME    = "user_lock_time";
    /**账号状态*/
    public static final String USER_LOGON_STATUS = "user_logon_status";
    /**推送开关*/
    public static final String USER_PUSH_SWITCH  = "user_push_switch";

    /**
     * 建表SQL
     */
    public static final String CREATE_SQL = "CREATE TABLE " + PATH
            + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + USER_LOGIN_NAME + " VARCHAR,"
            + USER_NICK_NAME + " VARCHAR,"
            + USER_PWD + " VARCHAR,"
            + USER_PHONE + " VARCHAR,"
            + USER_LOCATION + " VARCHAR,"
            + USER_SEX + " TINYINT,"
            + USER_ROLES + " TINYINT,"
            + USER_AVATAR + " VARCHAR,"
            + USER_SVR_DIRTY + " TINYINT,"
            + USER_REG_DATE + " BIGINT,"
            + USER_TEMP_CONTACT + " VARCHAR,"
            + USER_SERVER_ID + " BIGINT,"
            + USER_LASTLOGIN_DATE + " BIGINT"
            + ")";

    /**
     * Builds a new list on each call of 25 VColumn entries, each a column name, a SQL type and a
     * value, for the columns laid on top of CREATE_SQL; USER_TEMP_CONTACT and USER_SERVER_ID
     * appear in CREATE_SQL as well, so a freshly created table already has those two.
     */
    public static List<VColumn> getNewAddColumns(){
        List<VColumn> cs = new ArrayList<VColumn>();
        // Flags and counters are paired with 0, while text columns such as the auth uid are paired
        // with null.
        cs.add(new VColumn(USER_MANUAL_LOGOUT, "TINYINT", 0));
        cs.add(new VColumn(USER_AUTH_TYPE, "TINYINT", 0));
        cs.add(new VColumn(USER_AUTH_UID, "VARCHAR", null));

        cs.add(new VColumn(USER_EMAIL, "VARCHAR", null));
        cs.add(new VColumn(USER_TEMP_CONTACT, "VARCHAR", null));
        cs.add(new VColumn(USER_SECRE_REAL_NAME, "VARCHAR", null));
        cs.add(new VColumn(USER_SECRE_ID_CARD, "VARCHAR", null));
        cs.add(new VColumn(USER_SECRE_BANK_CARD, "VARCHAR", null));
        cs.add(new VColumn(USER_SECRE_BANK_INFO, "VARCHAR", null));

        cs.add(new VColumn(USER_SERVER_ID, "BIGINT", 0));
        cs.add(new VColumn(CLOUD_NAME, "VARCHAR", null));
        cs.add(new VColumn(CLOUD_PASS, "VARCHAR", null));
        cs.add(new VColumn(CLOUD_BIND_ID, "BIGINT", 0));

        // Level is the only entry paired with 1; the two experience columns are typed DOUBLE to
        // match the getDouble reads in the query methods, while the gold counts are TINYINT and
        // read back with getInt.
        cs.add(new VColumn(USER_GRADE_LEVEL, "TINYINT", 1));
        cs.add(new VColumn(USER_GRADE_EXP, "DOUBLE", 0));
        cs.add(new VColumn(USER_GRADE_GOLD, "TINYINT", 0));
        cs.add(new VColumn(USER_GRADE_TOTAL_GOLD, "TINYINT", 0));
        cs.add(new VColumn(USER_GRADE_WEEK_GOLD, "TINYINT", 0));
        cs.add(new VColumn(USER_GRADE_WEEK_USED_GOLD, "TINYINT", 0));
        cs.add(new VColumn(USER_GRADE_WEEK_EXP, "DOUBLE", 0));

        cs.add(new VColumn(USER_BG, "VARCHAR", null));
        cs.add(new VColumn(USER_LOCK_TIME, "BIGINT", 0));
        cs.add(new VColumn(USER_SVR_LOCAL_DELAY, "BIGINT", 0));
        cs.add(new VColumn(USER_LOGON_STATUS, "TINYINT", 0));
        cs.add(new VColumn(USER_PUSH_SWITCH, "TINYINT", 0));

        return cs;
    }

    /**
     * Writes one new row from the user's fields through the plugin provider; nothing here or in
     * CREATE_SQL keeps login names unique, so inserting the same login name twice leaves two rows,
     * which update then changes together and queryByLoginName resolves to the one with the smaller
     * _ID.
     */
    @Override
    public void insert(User user){
        ContentValues values = new ContentValues();
        // Before writing, the avatar path falls back to the default cover: if the current path is
        // empty or names no existing file, and the file at getLocalDftCoverPath() exists, the
        // caller's User object itself is changed to point there. Example: localCoverPath names a
        // deleted file and the default exists, so both the row and the User get the default's
        // absolute path; if the default is missing too, the old value is written unchanged.
        if(StringUtils.isEmpty(user.localCoverPath) || !new File(user.localCoverPath).exists()) {
            File newF = new File(user.getLocalDftCoverPath());
            if(newF.exists())
                user.localCoverPath = newF.getAbsolutePath();
        }

        // This mapping mirrors update() field for field; a field added here must also be added
        // there and to the three readers, or it will be written but never loaded.
        values.put(USER_LOGIN_NAME, user.loginName);
        values.put(USER_NICK_NAME, user.nickName);
        values.put(USER_PWD,user.plainPassword);
        values.put(USER_PHONE, user.phoneNo);
        values.put(USER_LOCATION, user.location);
        values.put(USER_SEX, user.sex);
        values.put(USER_AVATAR, user.localCoverPath);
        values.put(USER_BG, user.localBackGroundPath);
        // Booleans are stored as 1 or 0; the readers treat only 1 as true, so any other stored
        // number reads back as false.
        values.put(USER_SVR_DIRTY, user.isSvrDirty ? 1 : 0);
        values.put(USER_REG_DATE, user.registerDate);
        values.put(USER_LASTLOGIN_DATE, user.lastLoginDate);
        values.put(USER_SVR_LOCAL_DELAY, user.lastLoginServerLocalDelay);
        values.put(USER_MANUAL_LOGOUT, user.isManualLogout ? 1 : 0);
        values.put(USER_AUTH_TYPE, user.authType);
        values.put(USER_AUTH_UID, user.uid);
        values.put(USER_EMAIL, user.email);
        values.put(CLOUD_NAME, user.cloudName);
        values.put(CLOUD_PASS, user.cloudPassword);
        values.put(USER_TEMP_CONTACT, user.temporaryContact);
        values.put(USER_SERVER_ID, user.serverUserId);

        // With no grade object the grade columns are simply left out of the values, so the new row
        // gets whatever the table supplies for them instead of the insert failing.
        if(user.grade != null){
            values.put(USER_GRADE_LEVEL, user.grade.level);
            values.put(USER_GRADE_EXP, user.grade.experience);
            values.put(USER_GRADE_GOLD, user.grade.gold);
            values.put(USER_GRADE_TOTAL_GOLD, user.grade.totalGold);
            values.put(USER_GRADE_WEEK_GOLD, user.grade.weekGold);
            values.put(USER_GRADE_WEEK_USED_GOLD, user.grade.weekUseGold);
            values.put(USER_GRADE_WEEK_EXP, user.grade.weekGetExp);
        }

        values.put(USER_LOCK_TIME, user.lockTime);
        values.put(USER_LOGON_STATUS, user.status);
        values.put(USER_PUSH_SWITCH, user.pushSwitch);
        mContext.getContentResolver();
        // The insert goes through RePlugin's PluginProviderClient with the plugin context, not
        // through the context given to the constructor; the new row's id is not read back onto the
        // user.
        PluginProviderClient.insert(RePlugin.getPluginContext(), CONTENT_URI, values);
    }

    /**
     * Loads every user row, most recent login first; returns an empty list, never null, when the
     * provider yields no cursor or no rows.
     */
    @Override
    public List<User> queryAll(){
        List<User> users = new ArrayList<User>();
        mContext.getContentResolver();
        // A null projection and selection ask for all columns of all rows; sorting on
        // USER_LASTLOGIN_DATE desc puts the larger timestamp first, so a row with lastLoginDate
        // 200 comes before one with 100.
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null,null , null,
                USER_LASTLOGIN_DATE+" desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                User user = new User();
                // Each column is looked up by name; getColumnIndex gives -1 for a column the table
                // lacks and reading index -1 throws, so every added column must exist in the table
                // before any reader runs.
                user.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                user.loginName = cursor.getString(cursor.getColumnIndex(USER_LOGIN_NAME));
                user.nickName = cursor.getString(cursor.getColumnIndex(USER_NICK_NAME));
                user.plainPassword = cursor.getString(cursor.getColumnIndex(USER_PWD));
                user.phoneNo = cursor.getString(cursor.getColumnIndex(USER_PHONE));
                user.location = cursor.getString(cursor.getColumnIndex(USER_LOCATION));
                user.sex = cursor.getInt(cursor.getColumnIndex(USER_SEX));
                user.isSvrDirty = cursor.getInt(cursor.getColumnIndex(USER_SVR_DIRTY))==1;
                user.localCoverPath = cursor.getString(cursor.getColumnIndex(USER_AVATAR));
                user.localBackGroundPath = cursor.getString(cursor.getColumnIndex(USER_BG));
                user.registerDate = cursor.getLong(cursor.getColumnIndex(USER_REG_DATE));
                user.lastLoginDate = cursor.getLong(cursor.getColumnIndex(USER_LASTLOGIN_DATE));
                user.lastLoginServerLocalDelay = cursor.getLong(cursor.getColumnIndex(USER_SVR_LOCAL_DELAY));
                user.isManualLogout = cursor.getInt(cursor.getColumnIndex(USER_MANUAL_LOGOUT)) == 1;
                user.authType = cursor.getInt(cursor.getColumnIndex(USER_AUTH_TYPE));
                user.uid = cursor.getString(cursor.getColumnIndex(USER_AUTH_UID));
                user.email = cursor.getString(cursor.getColumnIndex(USER_EMAIL));
                user.temporaryContact = cursor.getString(cursor.getColumnIndex(USER_TEMP_CONTACT));
                user.serverUserId = cursor.getLong(cursor.getColumnIndex(USER_SERVER_ID));
                user.cloudName = cursor.getString(cursor.getColumnIndex(CLOUD_NAME));
                user.cloudPassword = cursor.getString(cursor.getColumnIndex(CLOUD_PASS));

                // The grade values are written into the User's existing grade object rather than a
                // new one, so this relies on new User() having created it.
                user.grade.level = cursor.getInt(cursor.getColumnIndex(USER_GRADE_LEVEL));
                user.grade.experience = cursor.getDouble(cursor.getColumnIndex(USER_GRADE_EXP));
                user.grade.gold = cursor.getInt(cursor.getColumnIndex(USER_GRADE_GOLD));
                user.grade.totalGold = cursor.getInt(cursor.getColumnIndex(USER_GRADE_TOTAL_GOLD));
                user.grade.weekGold = cursor.getInt(cursor.getColumnIndex(USER_GRADE_WEEK_GOLD));
                user.grade.weekUseGold = cursor.getInt(cursor.getColumnIndex(USER_GRADE_WEEK_USED_GOLD));
                user.grade.weekGetExp = cursor.getDouble(cursor.getColumnIndex(USER_GRADE_WEEK_EXP));

                user.lockTime = cursor.getLong(cursor.getColumnIndex(USER_LOCK_TIME));
                user.status = cursor.getInt(cursor.getColumnIndex(USER_LOGON_STATUS));
                user.pushSwitch = cursor.getInt(cursor.getColumnIndex(USER_PUSH_SWITCH));
                users.add(user);
            }
            cursor.close();
        }
        return users;
    }
    /**
     * 直接更新整个实体
     */
    @Override
    public int update(User user){
        // Sends the same field set as insert but without insert's avatar fallback, so the stored
        // avatar path is exactly what the caller holds.
        ContentValues values = new ContentValues();
        values.put(USER_LOGIN_NAME, user.loginName);
        values.put(USER_NICK_NAME, user.nickName);
        values.put(USER_PWD, user.plainPassword);
        values.put(USER_PHONE, user.phoneNo);
        values.put(USER_LOCATION, user.location);
        values.put(USER_SEX, user.sex);
        values.put(USER_AVATAR, user.localCoverPath);
        values.put(USER_BG, user.localBackGroundPath);
        values.put(USER_SVR_DIRTY, user.isSvrDirty ? 1 : 0);
        values.put(USER_REG_DATE, user.registerDate);
        values.put(USER_LASTLOGIN_DATE, user.lastLoginDate);
        values.put(USER_SVR_LOCAL_DELAY, user.lastLoginServerLocalDelay);
        values.put(USER_MANUAL_LOGOUT, user.isManualLogout ? 1 : 0);
        values.put(USER_AUTH_TYPE, user.authType);
        values.put(USER_AUTH_UID, user.uid);
        values.put(USER_EMAIL, user.email);
        values.put(CLOUD_NAME, user.cloudName);
        values.put(CLOUD_PASS, user.cloudPassword);
        values.put(USER_TEMP_CONTACT, user.temporaryContact);
        values.put(USER_SERVER_ID, user.serverUserId);

        // A null grade leaves the grade columns out of the update, so the stored grade values stay
        // as they were instead of being reset.
        if(user.grade != null){
            values.put(USER_GRADE_LEVEL, user.grade.level);
            values.put(USER_GRADE_EXP, user.grade.experience);
            values.put(USER_GRADE_GOLD, user.grade.gold);
            values.put(USER_GRADE_TOTAL_GOLD, user.grade.totalGold);
            values.put(USER_GRADE_WEEK_GOLD, user.grade.weekGold);
            values.put(USER_GRADE_WEEK_USED_GOLD, user.grade.weekUseGold);
            values.put(USER_GRADE_WEEK_EXP, user.grade.weekGetExp);
        }

        values.put(USER_LOCK_TIME, user.lockTime);
        values.put(USER_LOGON_STATUS, user.status);
        values.put(USER_PUSH_SWITCH, user.pushSwitch);
        mContext.getContentResolver();
        // Rows are matched by login name, not by _ID, so every row sharing this login name
        // receives the same values and the returned count can exceed one.
        String where = USER_LOGIN_NAME + "=?";
        // Concatenating with an empty string turns a null login name into the text "null", so the
        // update then matches only rows whose login name is literally that string.
        String[] whereArgs = {user.loginName+""};
        // Returns the provider's count of changed rows; 0 means no row had this login name.
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, where, whereArgs);
    }

    /**
     * 根据登录名查询用户
     */
    public User queryByLoginName(String loginName) {
        mContext.getContentResolver();
        String where = USER_LOGIN_NAME + "=?";
        String[] whereArgs = {loginName};
        // Matches are ordered by _ID descending and the loop overwrites user on each row, so the
        // last row read, the one with the smallest _ID, is returned. Example: two rows with ids 7
        // and 3 share the login name; the cursor yields 7 then 3, and the user built from row 3
        // comes back.
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null,
                        where,whereArgs, BaseColumns._ID+" desc");
        // Stays null when the cursor is null or holds no matching row, so a null result means the
        // login name was not found.
        User user = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                user = new User();
                // Fills the same fields as queryAll except the row id, which this reader does not
                // read.
                user.loginName = cursor.getString(cursor.getColumnIndex(USER_LOGIN_NAME));
                user.nickName = cursor.getString(cursor.getColumnIndex(USER_NICK_NAME));
                user.plainPassword = cursor.getString(cursor.getColumnIndex(USER_PWD));
                user.phoneNo = cursor.getString(cursor.getColumnIndex(USER_PHONE));
                user.location = cursor.getString(cursor.getColumnIndex(USER_LOCATION));
                user.sex = cursor.getInt(cursor.getColumnIndex(USER_SEX));
                user.localCoverPath = cursor.getString(cursor.getColumnIndex(USER_AVATAR));
                user.localBackGroundPath = cursor.getString(cursor.getColumnIndex(USER_BG));
                user.isSvrDirty = cursor.getInt(cursor.getColumnIndex(USER_SVR_DIRTY)) == 1;
                user.registerDate = cursor.getLong(cursor.getColumnIndex(USER_REG_DATE));
                user.lastLoginDate = cursor.getLong(cursor.getColumnIndex(USER_LASTLOGIN_DATE));
                user.lastLoginServerLocalDelay = cursor.getLong(cursor.getColumnIndex(USER_SVR_LOCAL_DELAY));
                user.isManualLogout = cursor.getInt(cursor.getColumnIndex(USER_MANUAL_LOGOUT)) == 1;
                user.authType = cursor.getInt(cursor.getColumnIndex(USER_AUTH_TYPE));
                user.uid = cursor.getString(cursor.getColumnIndex(USER_AUTH_UID));
                user.email = cursor.getString(cursor.getColumnIndex(USER_EMAIL));
                user.cloudName = cursor.getString(cursor.getColumnIndex(CLOUD_NAME));
                user.cloudPassword = cursor.getString(cursor.getColumnIndex(CLOUD_PASS));
                user.temporaryContact = cursor.getString(cursor.getColumnIndex(USER_TEMP_CONTACT));
                user.serverUserId = cursor.getLong(cursor.getColumnIndex(USER_SERVER_ID));
                user.grade.level = cursor.getInt(cursor.getColumnIndex(USER_GRADE_LEVEL));
                user.grade.experience = cursor.getDouble(cursor.getColumnIndex(USER_GRADE_EXP));
                user.grade.gold = cursor.getInt(cursor.getColumnIndex(USER_GRADE_GOLD));
                user.grade.totalGold = cursor.getInt(cursor.getColumnIndex(USER_GRADE_TOTAL_GOLD));
                user.grade.weekGold = cursor.getInt(cursor.getColumnIndex(USER_GRADE_WEEK_GOLD));
                user.grade.weekUseGold = cursor.getInt(cursor.getColumnIndex(USER_GRADE_WEEK_USED_GOLD));
                user.grade.weekGetExp = cursor.getDouble(cursor.getColumnIndex(USER_GRADE_WEEK_EXP));
                user.lockTime = cursor.getLong(cursor.getColumnIndex(USER_LOCK_TIME));
                user.status = cursor.getInt(cursor.getColumnIndex(USER_LOGON_STATUS));
                user.pushSwitch = cursor.getInt(cursor.getColumnIndex(USER_PUSH_SWITCH));
            }
            cursor.close();
        }
        return user;
    }

    /**
     * 根据id查询用户
     */
    @Deprecated
    public User queryByUserId(Long id) {
        mContext.getContentResolver();
        String where = BaseColumns._ID + "=?";
        // String.valueOf on a null Long yields "null", which never equals an integer _ID, so a
        // null id makes the method return null.
        String[] whereArgs = {String.valueOf(id)};
        // _ID is the primary key, so at most one row matches, and the descending order and the
        // overwriting loop do not change the result.
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null, where,whereArgs, BaseColumns._ID+" desc");
        User user = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                user = new User();
                // Unlike queryByLoginName, this reader also fills the row id.
                user.id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                user.loginName = cursor.getString(cursor.getColumnIndex(USER_LOGIN_NAME));
                user.nickName = cursor.getString(cursor.getColumnIndex(USER_NICK_NAME));
                user.plainPassword = cursor.getString(cursor.getColumnIndex(USER_PWD));
                user.phoneNo = cursor.getString(cursor.getColumnIndex(USER_PHONE));
                user.location = cursor.getString(cursor.getColumnIndex(USER_LOCATION));
                user.sex = cursor.getInt(cursor.getColumnIndex(USER_SEX));
                user.localCoverPath = cursor.getString(cursor.getColumnIndex(USER_AVATAR));
                user.localBackGroundPath = cursor.getString(cursor.getColumnIndex(USER_BG));
                user.isSvrDirty = cursor.getInt(cursor.getColumnIndex(USER_SVR_DIRTY)) == 1;
                user.registerDate = cursor.getLong(cursor.getColumnIndex(USER_REG_DATE));
                user.lastLoginDate = cursor.getLong(cursor.getColumnIndex(USER_LASTLOGIN_DATE));
                user.lastLoginServerLocalDelay = cursor.getLong(cursor.getColumnIndex(USER_SVR_LOCAL_DELAY));
                user.isManualLogout = cursor.getInt(cursor.getColumnIndex(USER_MANUAL_LOGOUT)) == 1;
                user.authType = cursor.getInt(cursor.getColumnIndex(USER_AUTH_TYPE));
                user.uid = cursor.getString(cursor.getColumnIndex(USER_AUTH_UID));
                user.email = cursor.getString(cursor.getColumnIndex(USER_EMAIL));
                user.cloudName = cursor.getString(cursor.getColumnIndex(CLOUD_NAME));
                user.cloudPassword = cursor.getString(cursor.getColumnIndex(CLOUD_PASS));
                user.temporaryContact = cursor.getString(cursor.getColumnIndex(USER_TEMP_CONTACT));
                user.serverUserId = cursor.getLong(cursor.getColumnIndex(USER_SERVER_ID));
                user.grade.level = cursor.getInt(cursor.getColumnIndex(USER_GRADE_LEVEL));
                user.grade.experience = cursor.getDouble(cursor.getColumnIndex(USER_GRADE_EXP));
                user.grade.gold = cursor.getInt(cursor.getColumnIndex(USER_GRADE_GOLD));
                user.grade.totalGold = cursor.getInt(cursor.getColumnIndex(USER_GRADE_TOTAL_GOLD));
                user.grade.weekGold = cursor.getInt(cursor.getColumnIndex(USER_GRADE_WEEK_GOLD));
                user.grade.weekUseGold = cursor.getInt(cursor.getColumnIndex(USER_GRADE_WEEK_USED_GOLD));
                user.grade.weekGetExp = cursor.getDouble(cursor.getColumnIndex(USER_GRADE_WEEK_EXP));
                user.lockTime = cursor.getLong(cursor.getColumnIndex(USER_LOCK_TIME));
                user.status = cursor.getInt(cursor.getColumnIndex(USER_LOGON_STATUS));
                user.pushSwitch = cursor.getInt(cursor.getColumnIndex(USER_PUSH_SWITCH));
            }
            cursor.close();
        }
        // Null when no row has this id or the provider returned no cursor.
        return user;
    }
}
