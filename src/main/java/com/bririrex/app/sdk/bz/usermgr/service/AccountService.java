/*
 * Keeps the app's signed-in account and its server session, and reports this device's usage and
 * connected hardware to the backend over HTTP. The lifecycle runs preInit, init, then initData:
 * the last stored user is loaded, marked logged out, and doAutoLogon starts background jobs for
 * device reporting, statistics and a fresh login. logonServer fetches a session id, posts the
 * credentials, stores the session as the shared cookie, then fills the shared user from queryUser
 * and merges it with the local database record. Almost every other request sends that cookie, and
 * a listener on HttpRequest logs in again before requests once the session is near its timeout.
 * Most calls block on the network and return 0, true or data on success, while errors go through
 * ServerUtils.handleErrRsp or become -1.
 */
package com.bririrex.app.sdk.bz.usermgr.service;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceModuleState;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.feedback.service.FeedBackService;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.model.account.BindAccount;
import com.bririrex.app.sdk.bz.usermgr.model.account.Designation;
import com.bririrex.app.sdk.bz.usermgr.model.account.Points;
import com.bririrex.app.sdk.bz.usermgr.model.account.Role;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.model.db.UserDao;
import com.bririrex.app.sdk.bz.usermgr.model.device.TerminalClient;
import com.bririrex.app.sdk.bz.usermgr.model.device.TerminalDevice;
import com.bririrex.app.sdk.bz.usermgr.model.grade.GradeInfo;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.listener.OnHttpRequestCreateListener;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.bean.VTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdesktop.application.TaskService;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台账号管理
 */
public class AccountService extends AbsService implements IMsgObserver {

    private static final String TAG = "AccountService";

    /*上传文件默认    文件*/
    public static final int FILE_TYPE_QQCloud = 1;
    /*上传文件默认    照片*/
    public static final int PHOTO_TYPE_QQCloud = 2;
    /*上传文件默认    音频*/
    public static final int AUDIO_TYPE_QQCloud = 3;
    /*上传文件默认    视频*/
    public static final int VIDEO_TYPE_QQCloud = 4;
    /*上传文件默认    其它*/
    public static final int OTHER_TYPE_QQCloud = 5;

    /**
     * Session lifetime in milliseconds. It is overwritten on each successful login with the
     * server's session_timeout times 1000, and the request listener uses it to decide when to log
     * in again.
     */
    private static long LOGON_SESSION_TIMEOUT = 180000;
    /**
     * Seconds between shares, used by getShareToOnroadTimeSpan. queryConfig replaces it with
     * storySubmitPeriod, which becomes 0 if the field is missing.
     */
    private static long SHARE_SPAN_TIME = 60;

    /**
     * The current account. It is set by init from the database, by registration, and by
     * logonServer, which stores the object returned from queryUser. It stays null until one of
     * these succeeds, so methods that read user.* directly need it to be set first.
     */
    private User user;

    /**
     * Built lazily by getTerminalClient and reused on later calls; only its location and useTime
     * are recomputed each time.
     */
    public TerminalClient termClient;
    public TerminalDevice termDev;
    private PhoneMgr phoneMgr;
    private FeedBackService fbMgr;
    /**
     * Serialises logonServer across threads. It is created in preInit, so logonServer must not be
     * called before preInit.
     */
    private Object logonLock;
    /**
     * Set after at least one device record is accepted by the server, so the startup job in
     * doAutoLogon does not resend the list.
     */
    private boolean isAlreadySendDeviceInofListToServer;
    private boolean isAlreadySendDeviceModuleInfoToServer;

    private ObjectMapper omapper;
    public UserDao userDao;
    private boolean isAlreadyFeedback = false;
    // 全局会话cookie
    public String cookie = "";
    public GradeService gradeMgr;

    //查询用户当前设备状态与报警信息查询间隔
    private boolean isAutoQueryDevsStatus = false;
    //自动登录
    private boolean isAutoLogon = false;
    //自动提交统计信息
    private boolean isAutoSubmitStati = false;

    /**
     * True while requestUpdateSessionAndLogin is running. doAutoLogon and msgArrival check it so
     * they do not start a second login during a manual one.
     */
    private boolean isDoLogoning = false;

    public TaskService taskMgr;

    /**
     * Latest alarm texts per device UUID. querryDevsAlarmInfos replaces its contents in place, so
     * callers holding this map see each refresh.
     */
    public HashMap<String, List<String>> devModuleAlarmInfos;

    /**
     *     目前支持的第三方账号绑定类型
     */
    public List<Integer> curSupportBindThirdTypes;

    /**
     * The grade and feedback helpers are created here because they only need the context.
     * Everything that depends on AppLib's phone manager waits for preInit.
     */
    public AccountService(Context context) {
        super(context);
        gradeMgr = new GradeService(mContext, this);
        fbMgr = new FeedBackService(mContext);
    }

    /**
     * Order matters: phoneMgr must be set before register, and logonLock, omapper and userDao must
     * exist before init runs any query or login. Message 131841 is routed to msgArrival, which
     * schedules doAutoLogon again.
     */
    @Override
    public void preInit() {
        phoneMgr = AppLib.getInstance().phoneMgr;
        logonLock = new Object();
        omapper = JsonUtils.getObjectMapper();
        devModuleAlarmInfos = new HashMap<String, List<String>>();
        curSupportBindThirdTypes = new ArrayList<Integer>();
        userDao = new UserDao(mContext);
        phoneMgr.register(131841, this);
        gradeMgr.preInit();
    }

    /**
     * Only the first stored user is used. Its isLogon flag is cleared because a stored flag does
     * not mean the server session is still valid, and this clear is what lets doAutoLogon attempt
     * a fresh login. The request-refresh listener is registered after the auto-login jobs have
     * been started.
     */
    @Override
    public void init() {
        List<User> us = userDao.queryAll();
        if (us != null && us.size() > 0) {
            user = us.get(0);
            user.isLogon = false;
        }

        gradeMgr.init();
        initThirdSup();
        doAutoLogon();
        initHttpRequestCreateListener();
    }

    /**
     * Does nothing unless community support is enabled. Otherwise grade data loads on its own
     * thread, so this call returns at once.
     */
    @Override
    public void initData() {
        if (!GlobalConfig.isSupportBeltetixCommunity()) {
            return;
        }
        new VRunnable("StorageService_initData") {
            @Override
            public void vrun() {
                AccountService.this.gradeMgr.initData();
            }
        }.start();
    }

    /**
     * 获取登录user对象
     *
     * @return
     */
    public User getUser() {
        return user;
    }

    /**
     * Adds the server-minus-local offset recorded at login. For example, if the server's
     * lastLoginDate was 1,005,000 when the local clock read 1,000,000, the offset is 5000 and a
     * local time of 2,000,000 returns 2,005,000. When nobody is logged on, or the offset is
     * exactly 0, the local clock is returned unchanged.
     */
    public long getServerTime() {
        long currTime = System.currentTimeMillis();

        if (null == user || !user.isLogon || 0 == user.lastLoginServerLocalDelay)
            return currTime;

        return currTime + user.lastLoginServerLocalDelay;
    }

    /**
     * Called once from init; calling it again would add duplicate entries to the list.
     */
    private void initThirdSup() {
        curSupportBindThirdTypes.add(1);
        curSupportBindThirdTypes.add(2);
    }

    /**
     * 分享到活动广场间隔时间
     *
     * @return 单位：秒
     */
    public long getShareToOnroadTimeSpan() {
        return SHARE_SPAN_TIME;
    }

    /**
     * 获取是否是登录状态
     *
     * @return
     */
    public boolean isLogon() {
        return  (null != user && user.isLogon) ? true : false;
    }

    /**
     * 判断是否为管理员身份
     *
     * @param u
     * @return
     */
    public boolean isAdmin(User u) {
        if (null == u) {
            return false;
        }

        if (null == u.roles || u.roles.size() <= 0) {
            return false;
        }

        for (Role r : u.roles) {
            if(r.role.equals("admin")){
                return true;
            }
        }

        return false;
    }

    /**
     * Raises isDoLogoning for the whole login so auto-login triggers are ignored meanwhile. The
     * finally block clears it even when logonServer throws.
     */
    public int requestUpdateSessionAndLogin(User pre) {
        try {
            isDoLogoning = true;
            return logonServer(pre);
        } finally {
            isDoLogoning = false;
        }
    }

    /**
     * 查询后台相关配置
     */
    public void queryConfig() {
        // Uses the user id in the URL, or -1 when no user is loaded. Any failure is only logged,
        // so SHARE_SPAN_TIME keeps its previous value.
        try {
            HttpRequest req = HttpRequest.get(String.format(ServerApiV1.USER_CONFIG, null == user ? -1 : user.id));
            req.contentType("application/json");
            req.header("Cookie", cookie);
            int rsp = req.code();
            String rbody = req.body();

            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", ServerApiV1.USER_CONFIG, "[]", rsp, rbody));
            if (rsp == HttpURLConnection.HTTP_OK) {
                JSONObject json = new JSONObject(rbody);
                SHARE_SPAN_TIME = json.optInt("storySubmitPeriod");
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * 用户注册
     *
     * @param u
     * @return 0:成功
     * -1:未知错误,返回的数据格式有误
     * 其它错误码见ServerUtils.handleErrRsp
     */
    public int registerUser(User u) {
        HttpRequest req = HttpRequest.post(ServerApiV1.USER_OPT);
        req.contentType("application/json");
        req.header("Cookie", cookie);

        try {
            String sendS = omapper.writeValueAsString(u);
            req.send(sendS);
            int rsp = req.code();
            String rbody = req.body();

            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", ServerApiV1.USER_OPT, "***", rsp, rbody));
            if (rsp != HttpURLConnection.HTTP_OK) {
                return ServerUtils.handleErrRsp(rbody);
            }
            User rst = omapper.readValue(rbody, User.class);
            if (null != rst && rst.id > 0) {
                user = rst;
                userDao.insert(user);
                return 0;
            }

        } catch (Exception e) {
            VLog.e(TAG, e);
        }

        return -1;
    }

    /**
     * 用邮箱注册用户
     *
     * @param u
     * @return 0:成功
     * -1:未知错误,返回的数据格式有误
     * 其它错误码见ServerUtils.handleErrRsp
     */
    public int registerUserByEmail(User u) {
        HttpRequest req = HttpRequest.post(ServerApiV1.USER_EAMIL_OPT);
        req.contentType("application/json");
        req.header("Cookie", cookie);

        try {
            String sendS = omapper.writeValueAsString(u);
            req.send(sendS);
            int rsp = req.code();
            String rbody = req.body();

            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", ServerApiV1.USER_EAMIL_OPT, "***", rbody));
            if (rsp != HttpURLConnection.HTTP_OK) {
                return ServerUtils.handleErrRsp(rbody);
            }
            User rst = omapper.readValue(rbody, User.class);
            if (null != rst && rst.id > 0) {
                user = rst;
                userDao.insert(user);
                return 0;
            }

        } catch (Exception e) {
            VLog.e(TAG, e);
        }

        return -1;
    }

    /**
     * 更新用户信息
     *
     * @param u
     * @return 0:成功
     * -1:未知错误,返回的数据格式有误
     */
    public int updateUser(User u) {
        HttpRequest req = HttpRequest.put(ServerApiV1.USER_OPT);
        req.contentType("application/json");
        req.header("Cookie", cookie);

        try {
            String sendS = omapper.writeValueAsString(u);
            req.send(sendS);
            int rsp = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", ServerApiV1.USER_OPT, sendS, rsp));
            if (rsp == HttpURLConnection.HTTP_OK) {
                return 0;
            } else {
                return ServerUtils.handleErrRsp(rbody);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }

        return -1;
    }

    /**
     * 重置邮箱账号的密码
     *
     * @param mail            邮箱地址
     * @param newPassword     新密码
     * @param language        语言
     * @param ipadrress
     * @return 0:成功
     * -1:未知错误,返回的数据格式有误
     */
    public int resetEmailPwd(String mail, String newPassword, String language, String ipadrress) {
        HttpRequest req = HttpRequest.post(ServerApiV1.USER_PWD_RESET_EMAIL);
        req.contentType("application/json");

        req.header("Cookie", cookie);
        try {
            JSONObject json = new JSONObject();
            //username
            json.put("email", mail);
            //密码
            json.put("password", newPassword);
            // 国际化
            json.put("language", language);
            String sendS = json.toString();
            req.send(sendS);
            int rsp = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", ServerApiV1.USER_PWD_RESET_EMAIL, "***", rsp, rbody));
            if (rsp == HttpURLConnection.HTTP_OK) {
                return 0;
            } else {
                return ServerUtils.handleErrRsp(rbody);
            }
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * 重置手机账号的密码
     *
     * @param phoneno
     * @param newPassword
     * @param verifyCode
     * @return 0:成功
     * -1:未知错误,返回的数据格式有误
     */
    public int resetUserPwd(String phoneno, String newPassword, String verifyCode) {
        HttpRequest req = HttpRequest.post(ServerApiV1.USER_PWD_RESET);
        req.contentType("application/json");

        req.header("Cookie", cookie);
        try {
            JSONObject json = new JSONObject();
            json.put("phoneNo", phoneno);
            json.put("pwd", newPassword);
            json.put("vcode", verifyCode);
            String sendS = json.toString();
            req.send(sendS);
            int rsp = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", ServerApiV1.USER_PWD_RESET, "***", rsp, rbody));
            if (rsp == HttpURLConnection.HTTP_OK) {
                return 0;
            } else {
                return ServerUtils.handleErrRsp(rbody);
            }
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * 修改账号的密码
     *
     * @param password    原密码
     * @param newpassword 新密码
     * @return 0:成功
     * -1:未知错误
     * 65541:原密码错误
     */
    public int modifyPwd(String password, String newpassword) {
        HttpRequest req = HttpRequest.post(ServerApiV1.USER_PWD_MODIFY);

        req.contentType("application/json");

        req.header("Cookie", cookie);
        try {
            JSONObject json = new JSONObject();
            json.put("username", "");
            json.put("newPassword", newpassword);
            json.put("verifyCode", "");
            //修改密码时原密码
            json.put("oldPassword", password);
            json.put("type", "2");
            String sendS = json.toString();
            req.send(sendS);
            int rsp = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", ServerApiV1.USER_PWD_MODIFY, "***", rsp, rbody));
            JSONObject jsob = new JSONObject(rbody);
            int result = jsob.getInt("error_code");
            if (result == 65541) {
                return result;
            }
            if (result == 0) {
                return 0;
            } else {
                return ServerUtils.handleErrRsp(rbody);
            }

        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * 登录服务器
     *
     * @param pre 1.id,2.loginName,3.plainPassword
     * @return 0:成功
     * 其它:错误码
     */
    public int logonServer(User pre) {
        synchronized (logonLock) {
            HttpRequest req = HttpRequest.get(ServerApiV1.SERVER_LOGIN);
            int sessionCode = req.code();
            String session = req.header("session");
            VLog.v(TAG, "sessionCode:" + sessionCode);
            // With no session header the method returns 7340033 at once. This happens before the
            // try block, so queryConfig in the finally does not run on this path.
            String sessionCookie = null;
            if (!StringUtils.isEmpty(session)) {
                sessionCookie = "JSESSIONID=" + session;
            } else {
                return 7340033;
            }

            req = HttpRequest.post(ServerApiV1.SERVER_LOGIN);
            req.contentType("application/x-www-form-urlencoded");

            req.header("Cookie", sessionCookie);

            HashMap<String, String> form = new HashMap<String, String>();
            form.put("username", pre.loginName);
            form.put("password", pre.plainPassword);
            form.put("rememberMe", "false");
            // Any authType other than -1 turns this into a third-party login. The username is
            // overwritten with "unknow" and the uid is sent together with the auth type.
            if (-1 != pre.authType) {
                form.put("username", "unknow");
                form.put("isthirdauth", "true");
                form.put("authtype", String.valueOf(pre.authType));
                form.put("uid", pre.uid);
            }

            try {
                req.form(form);
                int rsp = req.code();
                String rbody = req.body();
                VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", ServerApiV1.SERVER_LOGIN, pre.loginName, rsp, rbody));
                // A non-200 POST is mapped through handleErrRsp with its second argument true. The
                // finally block still runs queryConfig after this return.
                if (rsp != HttpURLConnection.HTTP_OK) {
                    return ServerUtils.handleErrRsp(rbody, true);
                }

                try {
                    JSONObject json = new JSONObject(rbody);
                    // user_id and session_timeout must both be numeric strings. Otherwise parsing
                    // throws, and the inner catch maps the body through handleErrRsp.
                    pre.id = Integer.parseInt(json.getString("user_id"));
                    LOGON_SESSION_TIMEOUT = Integer.valueOf(json.getString("session_timeout")) * 1000;

                    //保存cookie 用于后续请求
                    cookie = sessionCookie;
                    // queryUser fills in and returns pre itself, so pre and user become the same
                    // object. If the profile request is not 200, it throws into the inner catch.
                    user = queryUser(pre);
                    user.serverUserId = pre.id;
                    user.isLogon = true;
                    user.isManualLogout = false;
                    user.lastSessionRefreshData = System.currentTimeMillis();
                    // 本地服务器时间差
                    user.lastLoginServerLocalDelay = pre.lastLoginDate - System.currentTimeMillis();
                    // An existing record keeps all its stored fields except login date, time
                    // offset, manual-logout flag and password, which are copied over. Its local
                    // avatar path is copied back into the in-memory user so updateUserAvatar and
                    // checkUserHeadPicExpire see the cached file.
                    User tempU = userDao.queryByLoginName(user.loginName);
                    if (null != tempU) {
                        boolean isSvrDirty = tempU.isSvrDirty;
                        tempU.lastLoginDate = user.lastLoginDate;
                        tempU.lastLoginServerLocalDelay = user.lastLoginServerLocalDelay;
                        tempU.isManualLogout = user.isManualLogout;
                        tempU.plainPassword = user.plainPassword;
                        userDao.update(tempU);
                        user.localCoverPath = tempU.localCoverPath;
                    } else {
                        userDao.insert(user);
                    }

                    // Flags a level-up only when both the server and the stored record have a
                    // grade and the server's level is higher. Example: stored 3, server 4 flags
                    // it; equal levels do not.
                    if (null != user.grade && null != tempU
                            && null != tempU.grade) {
                        if (user.grade.level > tempU.grade.level) {//后台等级值大于本地缓存
                            gradeMgr.setUserLevelUp(true);
                        }
                    }
                    //微信头像是否过期验证
                    if (-1 != pre.authType) {
                        checkUserHeadPicExpire();
                    }
                    updateUserAvatar(user);
                    queryPushSwitch();
                    queryAllDeviceAutoReportStatus();
                    notifyMessage(655361, user);
                    // When the build is not for phones abroad and the account has no temporary
                    // contact, message 655620 is sent after the login notification 655361.
                    if (!GlobalConfig.IS_ABROAD_PHONE && StringUtils.isEmpty(user.getTemporaryContact())) {
                        VLog.v(TAG, "notify_SVR_USER_FORCE_BIND_PHONE");
                        notifyMessage(655620, null);
                    }

                    getBindThirdAccount();
                    //查询新的交互
                    fbMgr.queryNewInteractions();

                    // runInBackground submits statistics only if they have not been sent yet, and
                    // on success it resets the stored running time to 0.
                    new VTask<Object, Object>() {

                        @Override
                        protected Object runInBackground(Object arg0) {
                            if (!isAlreadyFeedback && submitFeedbackStatis() == 0) {
                                VParams.putParam("app_last_running_time_taglong", 0l);
                                VLog.v(TAG, "submit app running time successed!!  clear app_last_running_time");
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                        }

                    };


                } catch (Exception e) {
                    VLog.e(TAG, e);
                    return ServerUtils.handleErrRsp(rbody, true);
                }

            } catch (Exception e) {
                VLog.e(TAG, e);
                // Failures outside the parse step, such as the form POST throwing, give 7 << 20,
                // which is 7340032.
                return 7 << 20;
            } finally {
                // Runs on every exit from the try, including the error returns, so the share
                // interval is refreshed after each login attempt that got a session.
                queryConfig();
            }
            return 0;
        }
    }

    /**
     * 头像是否过期（微信等由于过期采用默认头像的情况）
     */
    private void checkUserHeadPicExpire() {
        if (TextUtils.isEmpty(user.localCoverPath)) return;
        if (!isLogon()) return;

        try {
            InputStream dftIn = mContext.getResources().getAssets().open("wx_headpic_expire.png");
            int dftLenth;
            try {
                dftLenth = dftIn.available();
            } finally {
                dftIn.close();
            }
            if (dftLenth == new File(user.localCoverPath).length()) {
                user.isWxHeadPicexpired = true;
                logoutServer();
            } else {
                user.isWxHeadPicexpired = false;
            }
        } catch (Exception e) {//若文件缺失，不管他
        }

    }

    /**
     * 举报用户
     *
     * @param userId
     * @return
     */
    public boolean reportUser(long userId) {
        HttpRequest req = HttpRequest.post(String.format(ServerApiV1.USER_REPORT_OPT, ""));

        req.contentType("application/json");

        req.header("Cookie", cookie);

        try {
            JSONObject json = new JSONObject();
            json.put("id", userId);
            json.put("type", 1);
            req.send(json.toString());
            int rsp = req.code();
            String rbody = req.body();

            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", ServerApiV1.USER_REPORT_OPT, userId, rsp, rbody));
            if (rsp == HttpURLConnection.HTTP_OK) {
                return true;
            } else {
                ServerUtils.handleErrRsp(rbody);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return false;
    }


    /**
     * 根据ID查询用户信息，由于是查询别人，所以所需字段较少，具体看ServerApiV1.USER_QUERY_OPT的接口
     *
     * @param userId
     * @return
     */
    public User queryUserById(long userId) {
        User u = new User();
        HttpRequest req = HttpRequest.get(String.format(ServerApiV1.USER_QUERY_OPT, userId));

        req.contentType("application/json");

        req.header("Cookie", cookie);

        u.id = userId;
        int rsp = req.code();
        String rbody = req.body();

        VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", ServerApiV1.USER_QUERY_OPT, u.id, rsp, rbody));
        if (rsp == HttpURLConnection.HTTP_OK) {
            try {
                JSONObject json = new JSONObject(rbody);
                u.nickName = StringUtils.removeNull(json.optString("name"));
                u.loginName = StringUtils.removeNull(json.optString("loginName"));
                u.location = StringUtils.removeNull(json.optString("location"));
                u.sex = json.optInt("sex");
                u.phoneNo = StringUtils.removeNull(json.optString("phoneNo"));
                u.temporaryContact = StringUtils.removeNull(json.optString("temporaryContact"));
                u.des = StringUtils.removeNull(json.optString("des"));
                u.coverPath = StringUtils.removeNull(json.optString("coverPath"));
                u.backgroundPath = StringUtils.removeNull(json.optString("backgroundPath"));
                u.lastLoginDate = json.optLong("lastLoginDate", System.currentTimeMillis());
                u.points = json.optInt("points");
                u.fromWhere = json.optInt("fromWhere");
                u.attentionType = json.optInt("attentionType");
                u.status = json.optInt("status");
                u.lockTime = json.optLong("lockTime");
                // getJSONObject throws if bindAccount is present but not an object; the catch
                // below then ends parsing, leaving the later fields unset.
                if (json.has("bindAccount")) {
                    JSONObject objBind = json.getJSONObject("bindAccount");
                    u.bindAccount = omapper.readValue(objBind.toString(), BindAccount.class);
                }
                JSONArray desigArr = json.optJSONArray("designation");
                if (desigArr != null && desigArr.length() > 0) {
                    List<Designation> desigs = new ArrayList<>();
                    for (int i = 0; i < desigArr.length(); i++) {
                        JSONObject desObj = desigArr.getJSONObject(i);
                        Designation des = new Designation();
                        des.id = desObj.optInt("id", -1);
                        des.type = desObj.optInt("type", -1);
                        des.des = desObj.optString("des");
                        desigs.add(des);
                    }
                    u.designation = desigs;
                }
                JSONArray roleArr = json.optJSONArray("roles");
                if (roleArr != null && roleArr.length() > 0) {
                    // Roles are collected in a HashSet, so their order does not follow the JSON
                    // array.
                    Set<Role> roles = new HashSet<>();
                    for (int i = 0; i < roleArr.length(); i++) {
                        JSONObject roleObj = roleArr.getJSONObject(i);
                        Role role = new Role();
                        role.id = roleObj.optLong("id", -1);
                        role.role = roleObj.optString("role");
                        role.roleDes = roleObj.optString("roleDes");
                        roles.add(role);
                    }
                    u.roles = roles;
                }
                JSONObject pointObj = json.optJSONObject("pointsObj");
                updateUserPointByJson(pointObj,u);
                if (json.has("grade")) {
                    JSONObject jsonGrade = json.optJSONObject("grade");
                    if (null != jsonGrade) {
                        u.grade = omapper.readValue(jsonGrade.toString(), GradeInfo.class);
                    }
                }
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        } else {
            ServerUtils.handleErrRsp(rbody);
        }

        return u;
    }

    /**
     * 查询用户信息
     *
     * @param pre 需要id
     * @return
     */
    public User queryUser(User pre) throws Exception {
        HttpRequest req = HttpRequest.get(String.format(ServerApiV1.USER_QUERY_OPT, pre.id));

        req.contentType("application/json");

        req.header("Cookie", cookie);

        int rsp = req.code();
        String rbody = req.body();

        VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", ServerApiV1.USER_QUERY_OPT, pre.id, rsp, rbody));
        if (rsp == HttpURLConnection.HTTP_OK) {
            try {
                User u = pre;
                JSONObject json = new JSONObject(rbody);
                u.thirdHeadPicUrl = StringUtils.removeNull(json.optString("coverPath"));
                u.nickName = StringUtils.removeNull(json.optString("name"));
                u.loginName = StringUtils.removeNull(json.optString("loginName"));
                u.location = StringUtils.removeNull(json.optString("location"));
                u.sex = json.optInt("sex");
                u.phoneNo = StringUtils.removeNull(json.optString("phoneNo"));
                u.temporaryContact = StringUtils.removeNull(json.optString("temporaryContact"));
                u.des = StringUtils.removeNull(json.optString("des"));
                u.coverPath = StringUtils.removeNull(json.optString("coverPath"));
                u.backgroundPath = StringUtils.removeNull(json.optString("backgroundPath"));
                u.lastLoginDate = json.optLong("lastLoginDate", System.currentTimeMillis());
                u.points = json.optInt("points");
                u.fromWhere = json.optInt("fromWhere");
                u.loginDays = json.optInt("loginDays");
                u.status = json.optInt("status");
                u.lockTime = json.optLong("lockTime");
                if (json.has("bindAccount")) {
                    JSONObject objBind = json.getJSONObject("bindAccount");
                    u.bindAccount = omapper.readValue(objBind.toString(), BindAccount.class);
                }
                JSONArray desigArr = json.optJSONArray("designation");
                if (desigArr != null && desigArr.length() > 0) {
                    List<Designation> desigs = new ArrayList<>();
                    for (int i = 0; i < desigArr.length(); i++) {
                        JSONObject desObj = desigArr.getJSONObject(i);
                        Designation des = new Designation();
                        des.id = desObj.optInt("id", -1);
                        des.type = desObj.optInt("type", -1);
                        des.des = desObj.optString("des");
                        desigs.add(des);
                    }
                    u.designation = desigs;
                }
                u.cloudName = json.optString("cloudName");
                u.cloudPassword = json.optString("cloudPassword");

                JSONArray roleArr = json.optJSONArray("roles");
                if (roleArr != null && roleArr.length() > 0) {
                    Set<Role> roles = new HashSet<>();
                    for (int i = 0; i < roleArr.length(); i++) {
                        JSONObject roleObj = roleArr.getJSONObject(i);
                        Role role = new Role();
                        role.id = roleObj.optLong("id", -1);
                        role.role = roleObj.optString("role");
                        role.roleDes = roleObj.optString("roleDes");
                        roles.add(role);
                    }
                    u.roles = roles;
                }

                JSONObject pointObj = json.optJSONObject("pointsObj");
                updateUserPointByJson(pointObj,u);
                if (json.has("grade")) {
                    JSONObject jsonGrade = json.optJSONObject("grade");
                    if (null != jsonGrade) {
                        u.grade = omapper.readValue(jsonGrade.toString(), GradeInfo.class);
                    }
                }
                return u;
            } catch (Exception e) {
                VLog.e(TAG, e);
            }

        } else {
            ServerUtils.handleErrRsp(rbody);
            throw new Exception("queryUser info failed");
        }

        return pre;
    }

    /**
     * 注销服务端应该是logout了，客户端本地user下次不要自动代入登录 这里注意本地loginName和password用了哪些
     *
     * @return 0:成功
     * -1:未知错误,返回的数据格式有误
     */
    public int logoutServer() {
        HttpRequest req = HttpRequest.get(ServerApiV1.SERVER_LOGOUT);
        req.contentType("application/json");

        req.header("Cookie", cookie);
        int rsp = req.code();

        VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", ServerApiV1.SERVER_LOGOUT, "[]", rsp));
        if (rsp == HttpURLConnection.HTTP_OK || rsp == HttpURLConnection.HTTP_MOVED_TEMP) {
            user.isLogon = false;
            user.isManualLogout = true;
            userDao.update(user);
            notifyMessage(655362, null);
            fbMgr.reInitData();

            return 0;
        } else {
            return -1;
        }

    }

    /**
     * 查询验证码
     */
    public int requestVertifyCode(String phoneno) {
        int rsp = HttpURLConnection.HTTP_OK;
        String rbody = "";
        HttpRequest req = HttpRequest.get(String.format(ServerApiV1.USER_VCODE_QUERY, phoneno));
        req.contentType("application/json");

        req.header("Cookie", cookie);
        rsp = req.code();
        rbody = req.body();

        VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", ServerApiV1.USER_VCODE_QUERY, phoneno, rsp, rbody));
        if (rsp == HttpURLConnection.HTTP_OK) {
            return 0;
        } else {
            return ServerUtils.handleErrRsp(rbody);
        }
    }

    /**
     * <p>
     * 提交APP使用信息到后台，主要有
     * <ul>
     * <li>appUseTimes：APP使用的次数</li>
     * <li>crashNum：APP崩溃的次数</li>
     * <li>imei:手机的imei值，包括类型，型号，系统版本信息</li>
     * <li>user:当前登录的用户，没有登录则无</li>
     * <li>如果当前连接标准设备，则提交设备信息</li>
     * </ul>
     * </p>
     *
     * @return 0:成功； 其它:失败；
     */
    public int submitFeedbackStatis() {
        try {
            TerminalClient client = getTerminalClient();
            if (!StringUtils.isEmpty(client.imei)) {
                HttpRequest req = HttpRequest.post(String.format(ServerApiV1.TERMINAL_CLIENT_OPT, ""));
                req.contentType("application/json");
                req.header("Cookie", cookie);
                String sendS = omapper.writeValueAsString(client);
                req.send(sendS);
                int rsp = req.code();
                String rbody = req.body();

                VLog.v(TAG, String.format("url:%s|rsp:%s", ServerApiV1.TERMINAL_CLIENT_OPT, " rbody:" + rbody + " rcode:" + rsp));
                if (rsp != HttpURLConnection.HTTP_OK) {
                    return ServerUtils.handleErrRsp(rbody);
                }
            } else {
                VLog.w(TAG, "the client's imei is null");
            }

            int rsp = submitDeviceListInfo();
            if (rsp != 0) {
                return rsp;
            }
            rsp = submitDeviceModuleStatus();
            if (rsp != 0) {
                return rsp;
            }
            isAlreadyFeedback = true;
        } catch (Exception e) {
            VLog.e(TAG, e);
            return -1;
        }
        return 0;
    }

    /**
     * Iterates a copy of the device manager's list and skips invalid devices. The first failed
     * post returns its handleErrRsp code, so later devices are not sent. The sent-flag is set as
     * soon as any device succeeds, and exceptions give -1 without logging.
     */
    private int submitDeviceListInfo() {
        try {
            ArrayList<Device> devs = new ArrayList<Device>(AppLib.getInstance().devMgr.getDevs());
            int rsp = HttpURLConnection.HTTP_OK;
            String rbody = "";
            for (Device dev : devs) {
                if (!dev.isValid()) {
                    continue;
                }
                TerminalDevice termDev = TerminalDevice.getRemoterTerminalDevice(dev, user);
                HttpRequest req = HttpRequest.post(String.format(ServerApiV1.TERMINAL_DEVICE_OPT, ""));
                req.contentType("application/json");

                req.header("Cookie", cookie);
                String sendS = omapper.writeValueAsString(termDev);
                req.send(sendS);
                rsp = req.code();
                rbody = req.body();

                VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", ServerApiV1.TERMINAL_DEVICE_OPT, omapper.writeValueAsString(termDev), (rsp + ", " + rbody)));
                if (rsp == HttpURLConnection.HTTP_OK) {
                    isAlreadySendDeviceInofListToServer = true;
                    continue;
                } else {
                    return ServerUtils.handleErrRsp(rbody);
                }

            }

        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    /**
     * 提交设备模块数据
     */
    public int submitDeviceModuleStatus() {
        try {
            ArrayList<DeviceModuleState> moduleList = getTerminalDevicesModuleStatus();
            int rsp = HttpURLConnection.HTTP_OK;
            String rbody = "";
            if (null != moduleList && !moduleList.isEmpty()) {
                DeviceModuleState module = moduleList.get(0);//目前只支持一台联网的设备
                HttpRequest req = HttpRequest.post(String.format(ServerApiV1.TERMINAL_DEVICE_STATUS, ""));
                req.contentType("application/json");

                req.header("Cookie", cookie);
                req.send(module.getSendString());
                rsp = req.code();
                rbody = req.body();

                VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", ServerApiV1.TERMINAL_DEVICE_STATUS, module.getSendString(), rsp, rbody));
                if (rsp == HttpURLConnection.HTTP_OK) {
                    isAlreadySendDeviceModuleInfoToServer = true;
                } else {
                    return ServerUtils.handleErrRsp(rbody);
                }

            }
        } catch (Exception e) {
            VLog.e(TAG, e);
            return -1;
        }
        return 0;
    }

    /**
     * 查询设备的报警信息
     *
     * @return HashMap<String, List<String>> 第1个string为设备UUID，List<String>为报警信息列表
     */
    public Map<String, List<String>> querryDevsAlarmInfos() {
        /**key:devuuid values:list alarminfo*/
        HashMap<String, List<String>> devAlarms = new HashMap<String, List<String>>();
        List<Device> devs = AppLib.getInstance().devMgr.getDevs();
        List<Device> devs1 = new ArrayList<Device>();
        devs1.addAll(devs);
        for (Device dev : devs1) {
            List<String> alarms = new ArrayList<String>();
            HttpRequest req = HttpRequest.get(String.format(ServerApiV1.SERVER_QUERRY_ALARM_INFO, dev.devUuid, LanguageMgr.getAppLanStr()));
            req.contentType("application/json");

            req.header("Cookie", cookie);
            int rsp = req.code();
            String rbody = req.body();

            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", ServerApiV1.SERVER_QUERRY_ALARM_INFO, dev.devUuid, rsp, rbody));
            if (rsp == HttpURLConnection.HTTP_OK) {
                JSONObject json;
                try {
                    json = new JSONObject(rbody);
                    Iterator<String> iterator = json.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String info = (String) json.get(key);
                        VLog.v(TAG, "info=" + info);
                        if (!StringUtils.isEmpty(info)) {
                            alarms.add(info);
                        }
                    }

                } catch (JSONException e) {
                    VLog.e(TAG, e);
                }

            }


            if (alarms.size() > 0) {
                devAlarms.put(dev.devUuid, alarms);
            }


        }

        devModuleAlarmInfos.clear();
        devModuleAlarmInfos.putAll(devAlarms);

        return devModuleAlarmInfos;
    }

    /**
     * <p>
     * 组建TerminalClient信息，主要包括
     * <ul>
     * <li>appUseTimes：APP使用的次数</li>
     * <li>crashNum：APP崩溃的次数</li>
     * <li>imei:手机的imei值，包括类型，型号，系统版本信息</li>
     * <li>user:当前登录的用户，没有登录则无</li>
     * </ul>
     * </p>
     *
     * @return TerminalClient
     */
    public TerminalClient getTerminalClient() {
        if (termClient == null) {
            termClient = new TerminalClient();
            termClient.type = phoneMgr.isTablet() ? 1 : 0;
            termClient.imei = phoneMgr.getImei();
            termClient.model = phoneMgr.getModelName();
            termClient.systemInfo = phoneMgr.getSystemVerInfo();
            termClient.appUseCount = AppLib.getInstance().configMgr.config.appUseTimes;
            termClient.crashNum = AppLib.getInstance().configMgr.config.crashNum;
            termClient.appVersion = AppLib.getInstance().appVer;
            termClient.user = user;
            termClient.sysType = 0;
            termClient.language = LanguageMgr.getAppLanStr();
        }

        // A user's location takes priority, with every "·" replaced by "/". Otherwise the GPS
        // manager's province and city are used, and if neither is available the previous location
        // value remains.
        if (null != user && !StringUtils.isEmpty(user.location)) {
            termClient.location = user.location;
            if (termClient.location.indexOf("·") != -1) {
                termClient.location = termClient.location.replaceAll("·", "/");
            }
        } else {
            VLocationInfo locInfo = AppLib.getInstance().gpsMgr.getLocation(5);
            if (null != locInfo && !StringUtils.isEmpty(locInfo.getProvinceAndCityAdress("/"))) {
                termClient.location = locInfo.getProvinceAndCityAdress("/");
            }
        }

        // The stored running time is in milliseconds and is sent in seconds, for example 125000
        // becomes 125.
        termClient.useTime = (Long) VParams.getParam("app_last_running_time_taglong", 0l) / 1000;
        return termClient;
    }

    /**
     * <p>
     * 获得TerminalDevice信息
     * <ul>
     * <li>返回最近连接且有效的一个设备，若没有则返回null</li>
     * </ul>
     * </p>
     *
     * @return DeviceInfo or null
     */
    public TerminalDevice getLastConnectedTerminalDevice() {
        Device lastDev = null;
        List<Device> devList = AppLib.getInstance().devMgr.getDevs();
        for (Device dev : devList) {
            if (null != lastDev && lastDev.lastAccessDate >= dev.lastAccessDate) {
                continue;
            }
            lastDev = dev;
        }

        if (lastDev != null && lastDev.isValid()) {
            VLog.v(TAG, "getLastConnectedTerminalDevice：" + lastDev.toString());
            return TerminalDevice.getRemoterTerminalDevice(lastDev, user);
        } else {
            VLog.w(TAG, "getLastConnectedTerminalDevice error：" + lastDev);
            return null;
        }
    }

    /**
     * 获取设备模块状态数据
     *
     * @return
     */
    public ArrayList<DeviceModuleState> getTerminalDevicesModuleStatus() {
        ArrayList<DeviceModuleState> moduleData = new ArrayList<DeviceModuleState>();//目前只支持一台联网设备
        List<Device> devList = AppLib.getInstance().devMgr.getDevs();
        for (Device dev : devList) {
            if (dev.isLastLogin) {
                if (!StringUtils.isEmpty(dev.moduleState.getJsonStr())) {
                    dev.moduleState.uuid = dev.devUuid;
                    moduleData.add(dev.moduleState);
                }

            }
        }
        return moduleData;
    }

    /**
     * Calls isSupport4G on each device in a snapshot of the list and discards the returned values.
     */
    public void queryAllDeviceAutoReportStatus() {
        List<Device> devs = AppLib.getInstance().devMgr.getDevs();
        List<Device> devs1 = new ArrayList<Device>();
        devs1.addAll(devs);
        for (Device dev : devs1) {
            dev.isSupport4G();
        }
    }


    /**
     * app启动后需要做的操作：定时统计，自动登录，提交设备信息等
     */
    private synchronized void doAutoLogon() {
        if (!GlobalConfig.isSupportBeltetixCommunity()) {
            return;
        }
        if (isDoLogoning) return;

        if (!isAutoQueryDevsStatus && phoneMgr.netMgr.isInternetConnected()) {
            isAutoQueryDevsStatus = true;
            new VRunnable("query_devs_status") {

                @Override
                public void vrun() {

                    // The two submissions are repeated only until one run succeeds, while the
                    // alarm and 4G queries run every time this job starts.
                    if (!isAlreadySendDeviceInofListToServer) {
                        submitDeviceListInfo();
                    }
                    if (!isAlreadySendDeviceModuleInfoToServer) {
                        submitDeviceModuleStatus();
                    }
                    querryDevsAlarmInfos();

                    queryAllDeviceAutoReportStatus();
                    VLocationInfo location = AppLib.getInstance().gpsMgr.bdLocMgr.getLocation(5);
                    VLog.v(TAG, "my location = " + location);
                    if (null != location) {
                        // The filtered device list is requested only when the location manager
                        // returns a location.
                        AppLib.getInstance().devMgr.getFilterPostDeviceList();
                    }

                }

                @Override
                protected void afterRun() {

                    isAutoQueryDevsStatus = false;
                }

            }.start();
        }

        if (!isAutoSubmitStati && phoneMgr.netMgr.isInternetConnected()) {
            isAutoSubmitStati = true;
            new VTask<Object, Integer>() {

                @Override
                protected Integer runInBackground(Object arg0) {
                    return submitFeedbackStatis();
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // A successful submission clears the stored running time, so the next report
                    // counts from 0.
                    if (result == 0) {
                        VParams.putParam("app_last_running_time_taglong", 0l);
                        VLog.v(TAG, "submit app running time successed!!  clear app_last_running_time");
                    }
                    isAutoSubmitStati = false;
                }
            };
        }

        // No user, or a user who logged out manually, means no automatic login.
        if (user == null || user.isManualLogout) {

        } else if (isAutoLogon== false&&!user.isLogon && phoneMgr.netMgr.isInternetConnected()){
            isAutoLogon = true;
            new VRunnable("doAutoLogon()")
            {
                @Override
                public void vrun()
                {
                    requestUpdateSessionAndLogin(user);
                }
                
                @Override
                protected void afterRun()
                {
                    isAutoLogon = false;
                }
            }.start();
        }

    }

    /**
     * 获取用户头像
     * @param newUser 可参考user获取用户头像地址
     * @param isEmpty 未使用
     */
    public void updateUserAvatar(User newUser, boolean isEmpty) {
        if (StringUtils.isEmpty(newUser.coverPath))//user.coverPath
            return;

        final User user = newUser;
        final File coverFile = new File(user.getLocalDftCoverPath());

        DownloadProgressListener listener = new DownloadProgressListener() {

            @Override
            public boolean isInterrupt() {

                return false;
            }

            @Override
            public void onStopped(String tag) {

            }

            @Override
            public void onStart(long fileSize) {

            }

            @Override
            public void onDownloadSize(long size) {

            }

            @Override
            public void onFinish(String arg0) {
                user.localCoverPath = user.getLocalDftCoverPath();
                userDao.update(user);
                notifyMessage(655363, user);
            }

            @Override
            public void onDownError(TransportException excep) {
                //删除下载不完整的头像文件
                FileUtils.deleteFile(coverFile.getAbsolutePath());
            }
        };

        VThreadPool.start(new VRunnable("download_user_cover_thread") {
            @Override
            public void vrun() {
                try {
                    HttpDownloader httpDownloader = new HttpDownloader();
                    httpDownloader.downloadFile(user.coverPath, coverFile, listener, false);
                } catch (IOException e) {
                }
            }
        });
    }

    /**
     * 获取用户头像
     * @param newUser 可参考user获取用户头像地址
     */
    public void updateUserAvatar(User newUser) {
        updateUserAvatar(newUser, false);
    }

    /**
     * 更新用户积分
     *
     * @return
     */
    public int updateUserPoints(User u) {
        HttpRequest req = HttpRequest.post(ServerApiV1.USER_POINT_UPDATE);
        req.contentType("application/json");

        req.header("Cookie", cookie);
        try {
            JSONObject json = new JSONObject();
            if (u.authType > 0) {//第三方token
                json.put("svr_token", u.uid);
            } else {//平台token
                json.put("svr_token", u.plainPassword);
            }
            String sendS = json.toString();
            req.send(sendS);
            int rsp = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", ServerApiV1.USER_POINT_UPDATE, "***", rbody));
            if (rsp == HttpURLConnection.HTTP_OK) {
                JSONObject jsob = new JSONObject(rbody);
                updateUserPointByJson(jsob,u);
                if (u.loginName.equals(getUser().loginName)) {
                    getUser().point = u.point;
                }

                return 0;
            }

        } catch (Exception e) {
            VLog.e(TAG, e);
        }

        return -1;
    }

    /**
     * jsob must be non-null because optLong is called on it directly; a null throws, and the
     * caller's catch ends its parsing there. Missing fields become 0.
     */
    private void updateUserPointByJson(JSONObject jsob, User u) {
        Points p = new Points();
        p.id = jsob.optLong("id");
        p.totalPoints = jsob.optInt("totalPoints");
        p.lastSyncPoints = jsob.optInt("lastSyncPoints");
        p.lastWeekPoints = jsob.optInt("lastWeekPoints");
        p.curWeekPoints = jsob.optInt("curWeekPoints");
        p.curWeekSort = jsob.optInt("curWeekSort");
        u.point = p;
    }

    /**
     * 解绑第三方账号
     *
     * @return
     */
    public boolean unbindThirdAccount(int type) {
        HttpRequest req = HttpRequest.get(String.format(ServerApiV1.USER_THIRD_ACCOUNT_UNBIND, type));
        req.contentType("application/json");

        req.header("Cookie", cookie);
        int rsp = req.code();
        String rbody = req.body();
        VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", ServerApiV1.USER_OPT, "[]", rbody));
        if (rsp == HttpURLConnection.HTTP_OK) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 绑定第三方账号
     *
     * @return
     */
    public boolean bindThirdAccount(String openid, int type) {
        HttpRequest req = HttpRequest.get(String.format(ServerApiV1.USER_THIRD_ACCOUNT_BIND, openid + "/" + type));
        req.contentType("application/json");

        req.header("Cookie", cookie);
        int rsp = req.code();
        String rbody = req.body();
        VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", ServerApiV1.USER_OPT, "[]", rbody));
        if (rsp == HttpURLConnection.HTTP_OK) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取已绑定的第三方账号类型
     *
     * @return
     */
    public boolean getBindThirdAccount() {
        HttpRequest req = HttpRequest.post(ServerApiV1.USER_POINT_UPDATE);
        req.contentType("application/json");

        req.header("Cookie", cookie);
        try {
            int rsp = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", ServerApiV1.USER_POINT_UPDATE, "", rbody));
            if (rsp == HttpURLConnection.HTTP_OK) {
                JSONArray jsdArray = new JSONArray(rbody);
                for (int i = 0; i < jsdArray.length(); i++) {
                    user.thirdAuthInfos.add(jsdArray.getInt(i));
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return false;
    }

    /**
     * Message 131841 schedules doAutoLogon 2000 ms later unless a manual login is running. The
     * method always returns false.
     */
    @Override
    public boolean msgArrival(int msg, Object arg) {
        if (msg == 131841 && !isDoLogoning) {
            // 延迟2000毫秒，缓冲网络切换
            AppLib.getInstance().globalHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    doAutoLogon();
                }

            }, 2000);
        }

        return false;
    }

    /**
     * 在已登录账号情况下，查询消息中心是否有新消息
     */
    public boolean queryWhetherHasNewMsg() {
        if (user == null || !user.isLogon || !phoneMgr.netMgr.isInternetConnected()) {
            return false;
        } else {
            return fbMgr.queryWhetherHasNewFeedbackMsg();
        }
    }

    //获取报警推送开关值
    public void queryPushSwitch() {
        if (!isLogon()) return;

        HttpRequest req = HttpRequest.get(ServerApiV1.DEV_STATUS_PUSH_SWITCH_QUERY);
        req.contentType("application/json");
        req.header("Cookie", cookie);
        try {
            int rsp = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", ServerApiV1.DEV_STATUS_PUSH_SWITCH_QUERY, rsp, rbody));
            ServerRst rstJson = ServerRst.makeJson(rsp, rbody);
            if (rstJson.isSuccess()) {
                user.pushSwitch = ((JSONObject) rstJson.result).optInt("pushSwitch");
                userDao.update(user);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    //保存报警推送开关值
    public boolean savePushSwitch(boolean isOn) {
        HttpRequest req = HttpRequest.post(ServerApiV1.DEV_STATUS_PUSH_SWITCH_SAVE);
        req.contentType("application/json");
        req.header("Cookie", cookie);
        try {
            JSONObject json = new JSONObject();
            json.put("pushSwitch", isOn ? 1 : 0);
            req.send(json.toString());
            int rsp = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", ServerApiV1.DEV_STATUS_PUSH_SWITCH_SAVE, rsp, rbody));
            ServerRst rstString = ServerRst.makeString(rsp, rbody);
            if (rstString.isSuccess()) {
                user.pushSwitch = isOn ? 1 : 0;
                userDao.update(user);
                return true;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return false;
    }

    /**
     * 查询可用金币及可用优惠券数量
     *
     * @return 0：可用金币
     * 1：可用优惠券
     */
    public int[] queryGoldAndCouponNums() {
        if (!isLogon()) return null;//无需查询无效用户

        HttpRequest req = HttpRequest.get(String.format(ServerApiV1.QUERY_GOLD_COUPON_NUM, 0));
        req.contentType("application/json");
        req.header("Cookie", cookie);
        try {
            int rsp = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", ServerApiV1.QUERY_GOLD_COUPON_NUM, rsp, rbody));
            if (rsp == HttpURLConnection.HTTP_OK) {
                int rst[] = new int[2];
                JSONObject json = new JSONObject(rbody);
                rst[0] = json.optInt("gold");
                rst[1] = json.optInt("coupon");
                user.couponNum = rst[1];
                VLog.v(TAG, "rst[0]=" + rst[0]
                        + ",rst[1]=" + rst[1]);
                return rst;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }

    /**
     * 提交页面消费金币
     */
    public int expenseGold() {
        int useNum = 0;

        HttpRequest req = HttpRequest.get(String.format(ServerApiV1.EXPENSE_GOLD, 4010));
        req.contentType("application/json");
        req.header("Cookie", cookie);
        try {
            int rsp = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", ServerApiV1.EXPENSE_GOLD, rsp, rbody));
            if (rsp == HttpURLConnection.HTTP_OK) {
                JSONObject json = new JSONObject(rbody);
                useNum = json.optInt("gold");
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return useNum;
    }

    /**
     * Registers a hook on requests to the three listed server prefixes. Before a request it logs
     * in again once the session has been idle for at least the timeout minus 15 seconds. After a
     * 200 response that used the current cookie it resets the idle timer.
     */
    private void initHttpRequestCreateListener() {
        ArrayList<String> apiPres = new ArrayList<String>();
        apiPres.add(ServerApiPre.SERVER_URL_PRE);
        apiPres.add(ServerApiPre.SERVER_URL_SSL_PRE);
        apiPres.add(ServerApiPre.SERVER_SHORT_MICRO_URL_PRE);
        HttpRequest.addOnHttpRequestCreateListener(new OnHttpRequestCreateListener(apiPres) {
            // Guards against recursion: logonServer creates its own requests, which trigger this
            // hook again while the flag is set.
            boolean logonInProgress = false;

            @Override
            public void onRequestCreate(int method, String url, String userAgent) {
                // Nothing is refreshed without a loaded user, after a manual logout, or during a
                // refresh already in progress.
                if (logonInProgress || user == null || user.isManualLogout) return;

                // Login and logout requests are excluded so that they never start a login
                // themselves.
                if (ServerApiV1.SERVER_LOGIN.equals(url) || ServerApiV1.SERVER_LOGOUT.equals(url)) return;

                //session有效,提前15秒刷新，以防万一
                if ((System.currentTimeMillis() - user.lastSessionRefreshData) < (LOGON_SESSION_TIMEOUT - 15 *
                        1000))
                    return;
                if (!phoneMgr.netMgr.isInternetConnected()) return;

                // The login runs synchronously on the thread creating the request, so that request
                // waits for the new session. Errors are only logged.
                logonInProgress = true;
                try {
                    logonServer(user);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                } finally {
                    logonInProgress = false;
                }
            }

            @Override
            public void onResponseCode(int method, String url, String userAgent, int code, HttpURLConnection conn) {
                if (code != HttpURLConnection.HTTP_OK) return;
                if (logonInProgress || user == null || user.isManualLogout) return;

                if (ServerApiV1.SERVER_LOGIN.equals(url) || ServerApiV1.SERVER_LOGOUT.equals(url)) return;

                // Only responses sent with the current session cookie extend the session. A
                // request built before a login, carrying the old cookie, does not reset the timer.
                String cok = conn.getRequestProperty("Cookie");
                if (AccountService.this.cookie != null && AccountService.this.cookie.equals(cok)) {
                    user.lastSessionRefreshData = System.currentTimeMillis();
                }
            }

            @Override
            public void onResponseBody(int method, String url, String userAgent, String responseBody) {
            }

        });
    }

    /**
     * 判断当前用户是否是禁言状态
     *
     * @return
     */
    public boolean isBannedToPost() {
        if (!isLogon()) return false;
        if (getUser().status == 4) {
            if (getUser().lockTime == 0) {
                return false;
            } else if ((getUser().lockTime - System.currentTimeMillis()) > 0) {//禁止中，则不能发表评论和回复
                VLog.v(TAG, "user.lockTime=" + getUser().lockTime);
                return true;
            } else {
                user.status = 0;
                user.lockTime = 0;
                userDao.update(user);
                return false;
            }
        }
        return false;
    }

    /**
     * 获取禁言时间
     *
     * @return
     */
    public String getLockTime() {
        if ((getUser().lockTime - System.currentTimeMillis()) > 0) {
            return TimeUtils.formatFull(getUser().lockTime, true);
        }
        return "";
    }


    private void verfiyPhone(Context mContext) {
    }
}
