/*
 * Bridges a web page in a WebView to native code: page script can call each @JavascriptInterface
 * method, and beltetixH5ToAppTransfer is the command channel. It parses a JSON envelope into
 * header and parameter fields kept on the instance. It then dispatches on msgID, either launching
 * another app's coupon page through a deep link or returning the logged-in user's profile as JSON.
 * Because the parsed fields are shared instance state, each call overwrites what the previous call
 * left there.
 */
package com.bririrex.app.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

public class DdpJavaScriptInterface {
    private static final String TAG = "JavaScriptUtils";
    private Context context;

    public DdpJavaScriptInterface(Context context){
        this.context = context;
    }

    private static DdpJavaScriptInterface javaScriptUtils;
    /**
     * Double-checked creation: the Context passed on the first call is kept for the instance's
     * lifetime, and contexts passed on later calls are ignored.
     */
    public static DdpJavaScriptInterface getInstance(Context context){
        if(javaScriptUtils == null){
            synchronized (DdpJavaScriptInterface.class){
                if(javaScriptUtils == null){
                    javaScriptUtils = new DdpJavaScriptInterface(context);
                }
            }
        }
        return javaScriptUtils;
    }

    /**
     * Returns the current user's id as text, so an id of 42 yields "42", and also shows it in a
     * long toast.
     */
    @JavascriptInterface
    public String getUssid(){
        Toast.makeText(context, "" + AppLib.getInstance().userMgr.getUser().id, Toast.LENGTH_LONG).show();
        return AppLib.getInstance().userMgr.getUser().id + "";
    }

    /**
     * Only shows both arguments joined together in a long toast; nothing goes back to the page.
     */
    @JavascriptInterface
    public void postMessage(String paramsName, String mustRecharge) {
        Toast.makeText(context, paramsName + mustRecharge, Toast.LENGTH_LONG).show();
    }

    /**
     * Expects a string such as {"head":"{\"msgID\":\"GET_APP_USERINFO\"}","params":""}. Returns
     * the user-info JSON for that message, and null for empty input, unparseable input, a missing
     * head, a coupon launch or an unknown msgID.
     */
    @JavascriptInterface
    public String beltetixH5ToAppTransfer(String statr) {
        VLog.v(TAG, "beltetixH5ToAppTransfer;result:" + statr);
        if (android.text.TextUtils.isEmpty(statr)) {
            return null;
        }
        String head = "";
        String params = "";
        try {
            // A parse failure is only logged, which leaves head empty so the check below returns
            // null.
            JSONObject headObj = new JSONObject(statr);
            head = headObj.optString("head");
            params = headObj.optString("params");
        } catch (Exception e) {
            VLog.e(TAG, e.getMessage());
        }

        if (android.text.TextUtils.isEmpty(head)) {
            return null;
        }
        // Must run before the dispatch below, because it refreshes msgId, appId, type and url from
        // this message.
        this.parseJsonInfo(head, params);
        VLog.v(TAG, "beltetixH5ToAppTransfer;head:" + head + "param" + params);


        // msgID为H5传过来的命令：激活第三方APP或获取用户信息
        if (msgId.equals(ACTIVATE_THIRD_APP)) {
            toThirdAppActivity(appId,type,url);
        } else if (msgId.equals(GET_USER_INFO_TYPE)) {
            return getUserInfo();
        }
        return null;
    }
    /**
     * The accepted msgID values, compared with the header's msgID.
     */
    private final String GET_USER_INFO_TYPE = "GET_APP_USERINFO";
    private final String ACTIVATE_THIRD_APP = "ACTIVATE_THIRD_APP";
    private String transId,msgId = "";
    private boolean isAck,ackNeedResponse;
    //解析json数据或得需要的数据
    private void parseJsonInfo(String head, String param) {
        // If the header is not valid JSON, msgId is reset to empty so that no command is
        // dispatched using the id of an earlier message.
        try {
            // 头部消息: transID, msgID, isAck, needAck
            JSONObject jsonObject = new JSONObject(head);
            transId = jsonObject.optString("transID");
            msgId = jsonObject.optString("msgID");
            isAck = jsonObject.optBoolean("isAck");
            ackNeedResponse = jsonObject.optBoolean("needAck");
        } catch (Exception e) {
            msgId = "";
            VLog.e(TAG, e.getMessage());
        }

        // 自定义参数对象:
        // appid:第三方应用
        // type：页面类型
        // url:打开的页面地址
        appId = 0; type = 0; url = "";
        // appId, type and url are reset just above, so empty or invalid params leave 0, 0 and ""
        // instead of an earlier call's values; optInt also gives 0 for a missing key.
        if (!android.text.TextUtils.isEmpty(param)) {
            try {
                JSONObject paramsObj = new JSONObject(param);
                appId = paramsObj.optInt("appid");
                type = paramsObj.optInt("type");
                url = paramsObj.optString("url");
            } catch (Exception e) {
                VLog.e(TAG, e.getMessage());
            }
        }
    }

    private int type;
    private String url;
    private int appId;
    /**
     * Only appid 1 together with type 3 launches anything; any other pair does nothing and reports
     * nothing.
     */
    private final int APPID_JD = 1;
    private final int TO_COMPON_PAGE = 3;//打开领券页面
    //转发到第三方
    private void toThirdAppActivity(int appId,int type,String url) {
        if (APPID_JD == appId){
			if(type == TO_COMPON_PAGE){//打开领券页面
				// If the target package is not installed, a toast says so and no intent is sent.
				if (!hasAppInstall(JD_PACKAGE_NAME)){
					VToast.makeLong(context.getString(R.string.title_not_install_jd));
					return;
				}
				// The page's url is placed inside the params JSON of the deep-link URI, and the
				// ACTION_VIEW intent goes to whichever installed app handles that scheme.
				String scheme = "openapp.jdmobile://virtual?params={\"category\":\"jump\",\"des\":\"getCoupon\",\"url\":'" + url +"'}";
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(scheme));
				context.startActivity(intent);
			}
        }

    }
    private final String JD_PACKAGE_NAME = "com.jingdong.app.mall";
    private boolean hasAppInstall(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //获取用户信息
    public static String getUserInfo() {
        VLog.v(TAG, "getUserInfo");

        User user = AppLib.getInstance().userMgr.getUser();
        int devCount = AppLib.getInstance().devMgr.getDevs().size();

        JSONObject infoObj = new JSONObject();
        // For a logged-in user, returns JSON such as
        // {"terminal":…,"username":…,"devinfo":{"count":2}}; if a put throws, the fields added
        // before it are still returned.
        if (user != null && user.isLogon) {
            try {
                //返回imei、用户名、昵称、手机号、性别、位置
                infoObj.put("terminal", AppLib.getInstance().phoneMgr.getImei());
                infoObj.put("username", user.loginName);
                infoObj.put("nickname", user.nickName);
                infoObj.put("phoneNo", user.phoneNo);
                infoObj.put("sex", user.sex);
                infoObj.put("location", user.location);

                //设备数量
                JSONObject deviceObj = new JSONObject();
                deviceObj.put("count", devCount);
                infoObj.put("devinfo", deviceObj);

            } catch (Exception e) {
                VLog.v(TAG, e.getMessage());
            }
            return infoObj.toString();
        }
        // A missing or logged-out user gives an empty string, not null.
        return "";
    }
    public static String getHeadInfo() {
        JSONObject headObj = new JSONObject();
        return null;
    }
}
