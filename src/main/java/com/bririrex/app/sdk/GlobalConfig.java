/*
 * Holds process-wide mutable static configuration that decides which client variant the app
 * behaves as, which languages and Wi-Fi name prefixes it recognizes, how verbose logging is, which
 * map to use and which length unit to show. init(Context) must run first. It guesses domestic or
 * abroad from the time zone, initializes VParams and VTimeFormat, reads the custom_make_cfg asset
 * as Properties and picks an APP_MODE from its "mfg" key. It then loads the function configuration
 * and the stored length unit. The isSupport methods combine the selected appMode with
 * FunctionUtils lookups, so their answers depend on init having finished. The nested APP_MODE enum
 * carries each variant's pcode, update model, language list, default locale and Wi-Fi prefixes,
 * and init changes the chosen constant in place.
 */
package com.bririrex.app.sdk;

import android.content.Context;

import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.framework.language.VTimeFormat;
import com.bririrex.app.sdk.player.VPlayerConfig;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.constant.TransportConstants;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.function.FunctionUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

/**
 * <p>
 * 全局配置,为了兼容多客户端显示效果.
 * （1）语言<p>
 * （2）支持wifi列表<p>
 * （3）固件升级用到pcode <p>
 */
public class GlobalConfig {
    /**
     * Tag for the VLog calls here, including the time zone trace that checkInChinaByTimezone
     * writes on each call.
     */
    private static final String TAG = "GlobalConfig";
    // 是否为低内存机器
    public static final boolean isLowMemory = false;
    public static final boolean isShowShareOnTab = false;
    // 显示驾驶评分
    public static final boolean isShowMotorScore = false;
    public static final boolean TEST = false;

    /**
     * 是否为开发模式，默认为false，通过custom_make_cfg的developers进行配置。
     */
    public static boolean IS_DEV_MODE = false;

    /** debug模式下，需要输出更多日志 */
    public static boolean IS_DEBUG_MODE = IS_DEV_MODE;
    /**
     * 是否打印VLog，默认与IS_DEBUG_MODE相同，可通过VParams中保存的值覆盖
     */
    public static boolean IS_PRINTF_VLOG_MODE = IS_DEBUG_MODE;
    /** 是否支持GPS  */
    public static boolean IS_SUPPORT_GPS = false;
    /**  是否海外版*/
    public static boolean IS_ABROAD_PHONE = true;
    /**
     * Copied once when the class loads, so it starts true, and later changes to IS_ABROAD_PHONE do
     * not carry over. init only clears it for a China time zone and sets it for the roadeyes
     * channel. The same copy-at-load rule applies to IS_DEBUG_MODE and IS_PRINTF_VLOG_MODE above:
     * both start false and init reassigns them from the asset.
     */
    public static boolean IS_GOOGLE_MAP = IS_ABROAD_PHONE;
    public static boolean isShowSportGuide = true;
    /** 是否为平板平台 */
    public static boolean IS_PAD_PLATFORM = true;
    /**  是否海外DDPai版本*/
    public static boolean isBelteTixAbroadVersion = false;
    public static boolean isShowSaveDataToSer = false;
    public static boolean isBottomAutoLoad = true;
    // 长度单位，公制或英制
    private static int lengthUnit = GlobalConfig.LENGTH_METRIC;

    public static final int VOD_LY_SDK = 0;
    public static final int VOD_QINIU_SDK = 1;
    /**
     * Chooses between the two VOD constants above, and defaults to VOD_QINIU_SDK (1).
     */
    public static int vodSupportSdkType = VOD_QINIU_SDK;

    //斑马wifi外都支持
    public static boolean supportZebraAllWifi = false;
    /**
     * Evaluated once at class load. With supportZebraAllWifi false it is "vyou_", so flipping
     * supportZebraAllWifi at runtime changes neither this value nor the first entry of
     * ALL_KNOW_WIFI_HEAD. The array must stay declared before appMode, because appMode's
     * initializer loads APP_MODE, whose constants read ALL_KNOW_WIFI_HEAD. Declared below it, they
     * would capture null when GlobalConfig loads first.
     */
    private final static String wifiMark = supportZebraAllWifi ? "" : "vyou_";
    /**
     * 会用到的已知wifi列表，优先显示
     */
    public final static String[] ALL_KNOW_WIFI_HEAD = { wifiMark, "philips_", "lifeng_", "ne_", "fpv_",
            "skyworth_", "fq01_" , "roadeyes_" , "wifi_" , "dvr_" , "wi-fi_" , "kekejl_", "iov_", "beltetix_", "cloudrive_",
            "cloudrive-", "盯盯拍", "youmera_", "tm-", "ali", "beltetix" };

    /** 适配APP_MODE */
    public static APP_MODE appMode = APP_MODE.BelteTix;
    /** 默认语言 */
    public static Locale curLocale = LanguageMgr.getLocaleByLanStr(LanguageMgr.getSupportLanguages());
    /** 设置里面开启wifi自动下载 */
    public static boolean isAutoDownload = true;
    /**
     * 远程回放的播放方式，true-通过http代理播放，false-直接用视频网址播放
     */
    public static boolean isPlaybackUseProxy = false;

    public static final int NATIVE_PLAY_UNSUPPORT = 0;
    public static final int NATIVE_PLAY_SUPPORT = 1;
    /**
     * Three-state value for isSupportNativePlay: -1 means not yet determined, which is distinct
     * from the 0 and 1 answers.
     */
    public static final int NATIVE_PLAY_UNKNOW = -1;
    // 是否支持原生播放
    public static int isSupportNativePlay = NATIVE_PLAY_UNKNOW;

    /**
     * 获取所有的信息，包含版本号、sn号等
     */
    public static APP_MODE[] support_all_deviceinfo = new APP_MODE[] { APP_MODE.BelteTix, APP_MODE.Custom_roadeyes, APP_MODE.BelteTix_Car };
    /**
     * 启动界面不显示进度条
     */
    public static APP_MODE[] support_launch_no_progress = new APP_MODE[] { APP_MODE.BelteTix, APP_MODE.Custom_roadeyes, APP_MODE.Custom_volvo, APP_MODE.BelteTix_Car };
    /**
     * 可以自定义设置背景图片和 logo图片
     */
    public static APP_MODE[] support_device_bg_img = new APP_MODE[] { APP_MODE.BelteTix, APP_MODE.Custom_roadeyes, APP_MODE.BelteTix_Car };
    /**
     * 更新有提示框
     */
    public static APP_MODE[] support_update_show_dlg = new APP_MODE[] { APP_MODE.BelteTix, APP_MODE.Custom_volvo, APP_MODE.BelteTix_Car };
    /**
     * 分享到盯盯拍
     */
    public static APP_MODE[] support_share_beltetix_square = new APP_MODE[] { APP_MODE.BelteTix, APP_MODE.Custom_roadeyes };
    /**
     * 分享到微信、朋友圈
     */
    public static APP_MODE[] support_share_tencent_mm = new APP_MODE[] { APP_MODE.BelteTix, APP_MODE.Custom_roadeyes, APP_MODE.Custom_volvo };
    /**
     * 分享到新浪微博
     */
    public static APP_MODE[] support_share_sina_weibo = new APP_MODE[] { APP_MODE.BelteTix, APP_MODE.Custom_roadeyes, APP_MODE.Custom_volvo };
    /**
     * 支持扫描手机相册图片
     */
    public static APP_MODE[] support_scan_mobile_img = new APP_MODE[] { APP_MODE.BelteTix, APP_MODE.Custom_roadeyes };
    /**
     * 显示引导页面
     */
    public static APP_MODE[] support_new_guide = new APP_MODE[] { };
    /**
     * 支持扫描手机相册视频
     */
    public static APP_MODE[] support_scan_mobile_video = new APP_MODE[] { APP_MODE.BelteTix, APP_MODE.Custom_roadeyes };
    /**
     * 不显示版本号
     */
    public static APP_MODE[] support_app_no_version = new APP_MODE[] { APP_MODE.Custom_roadeyes };

    /** 初始化，适配appMode可能会改变语言、地图等 */
    public static void init(Context context) {
        // With no context nothing is read. appMode stays BelteTix, the unit stays metric, and the
        // flags keep their declared values.
        if(context == null) {
            return;
        }

        // 根据当前时区来判断是否为国内还是国外版
        if(GlobalConfig.checkInChinaByTimezone()) {
            // The time zone only sets the starting domestic or abroad choice, and the channel
            // branches below may still force abroad. IS_GOOGLE_MAP is cleared here but never set
            // true on the abroad path, so there it keeps its previous value, which is true from
            // class load.
            IS_ABROAD_PHONE = false;
            IS_GOOGLE_MAP = false;
        }else {
            IS_ABROAD_PHONE = true;
        }

        // VParams must be initialized before the getParam reads below, for the log flag and for
        // the length unit.
        VParams.init(context);
        VTimeFormat.init(context);
        HttpRequest.cleanOnHttpRequestCreateListener();

        // Declared outside the try so the finally block can close it. It stays null if opening the
        // asset fails.
        InputStream is = null;
        try {
            is = context.getAssets().open(COUSTOM_CFG);
            // Keys absent from the asset come back as null from getProperty and get their defaults
            // below.
            Properties pro = new Properties();
            pro.load(is);
            // 适配APP_MODE
            String mfg = pro.getProperty("mfg");
            // 语言设置，如果为空，默认为dft，表示不设置
            String lan = pro.getProperty("lan");
            // 发布类型，为空或debug时为debug模式
            String releaseType = pro.getProperty("release_type");
            // 开发模式，只有开发人员使用
            String developers = pro.getProperty("developers");
            // 应用平台，pad或者手机
            String appPlatform = pro.getProperty("app_platform");
            // 强制横竖屏显示，其他是按手机默认
            String appOriention = pro.getProperty("app_oriention");

            // A missing mfg falls back to "ddp", which selects BelteTix. A missing lan falls back
            // to "dft", which skips the language override further down.
            mfg = StringUtils.isEmpty(mfg) ? "ddp" : mfg;
            lan = StringUtils.isEmpty(lan) ? "dft" : lan;
            // Only the exact value "pad" selects the pad platform; an absent or any other value
            // means phone.
            IS_PAD_PLATFORM = StringUtils.isEmpty(appPlatform) ? false : "pad".equals(appPlatform);
            // The result is ORIENTION_LANDSPACE, ORIENTION_PORTRAIT, or "" for any other or absent
            // value. The comparison is case-sensitive, so "Portrait" yields "".
            forceOriention = StringUtils.isEmpty(mfg) ? "" : ORIENTION_LANDSPACE.equals(appOriention) ? ORIENTION_LANDSPACE : ORIENTION_PORTRAIT.equals(appOriention) ? ORIENTION_PORTRAIT : "";

            // Only "true", in any case, enables dev mode; values such as "yes" or "1" leave it
            // false.
            IS_DEV_MODE = StringUtils.isEmpty(developers) ? false : developers.equalsIgnoreCase("true") ? true : false;
            // Debug is the default: an empty release_type or "debug" in any case gives true, and
            // any other value, such as "release", gives false.
            IS_DEBUG_MODE = StringUtils.isEmpty(releaseType) ? true : releaseType.equalsIgnoreCase("debug") ? true : false;
            // A value stored under this VParams key overrides the release-type default, so log
            // printing can be switched without rebuilding. VLog's level is then updated from the
            // result.
            IS_PRINTF_VLOG_MODE = (boolean) VParams.getParam("app_debug_mode_tagboolean", IS_DEBUG_MODE);
            VLog.updateLevel(IS_PRINTF_VLOG_MODE);
            // Player logging follows two switches: IS_DEV_MOD tracks debug mode, while the
            // decoder, VLC, IJK and video-lib logs track dev mode only.
            VPlayerConfig.IS_DEV_MOD = IS_DEBUG_MODE;
            VPlayerConfig.IS_SHOW_DECODER_LOG = IS_DEV_MODE; // 是否显示解码日志
            VPlayerConfig.IS_SHOW_VLC_LOG = IS_DEV_MODE;
            VPlayerConfig.IS_SHOW_IJK_LOG = IS_DEV_MODE;
            VPlayerConfig.setVideoLibShowLog(IS_DEV_MODE);
            TransportConstants.IS_SHOW_REC_LOG = IS_DEV_MODE;
            // Both flags are set false here whatever the mode.
            VPlayerConfig.isShowDropFrameNum = false;
            VPlayerConfig.isSavePriviewH264 = false;

            // 按照不同的渠道进行处理
            if(mfg.equals("ddp")||mfg.equals("beltetix")) {
                // An mfg value that matches no branch leaves appMode unchanged, which is BelteTix
                // on the first run. Channel names are compared case-sensitively.
                appMode = APP_MODE.BelteTix;
                if (mfg.equals("beltetix")){
                    isBelteTixAbroadVersion = true;
                    IS_ABROAD_PHONE = true;
                    // Reads the base value without "_beta", so getUpdateModel can still append
                    // that suffix last. For example, "camera_app_android" becomes
                    // "camera_app_android_overseas", and in beta builds
                    // "camera_app_android_overseas_beta". The new value is stored on the shared
                    // enum constant and lasts for the life of the process.
                    appMode.setUpdateModel(appMode.getUpdateModelNoBeta() + "_overseas");
                }

            }else if(mfg.equals("youmera")||mfg.equals("youmera_neutral")) {
                appMode = APP_MODE.Youmera;
                // Both youmera channels force the abroad flag whatever the time zone said.
                IS_ABROAD_PHONE = true;
                if (mfg.equals("youmera_neutral")) {
                    // Gives "camera_app_android_youmera_neutral" as the base update model.
                    appMode.setUpdateModel(appMode.getUpdateModelNoBeta() + "_neutral");
                }
            }else if(mfg.equals("autoculus")) {
                appMode = APP_MODE.Autoculus;
            }else if(mfg.equals("jwd")) {
                // 渠道jwd对应philips
                appMode = APP_MODE.Custom_philips;
            }else if(mfg.equals("eroad")) {
                appMode = APP_MODE.Custom_eroad;
                isAutoDownload = false;
            }else if(mfg.equals("dod")) {
                appMode = APP_MODE.Custom_DOD;
                isAutoDownload = false;
            }else if(mfg.equals("ne")) {
                appMode = APP_MODE.Custom_NE;
                isAutoDownload = false;
            }else if(mfg.equals("cameranow")) {
                // cameranow and fpvcam reuse the Custom_NE constant but overwrite its private
                // update model directly, which the outer class is allowed to do. Every reader of
                // Custom_NE in this process then sees the replaced value.
                appMode = APP_MODE.Custom_NE;
                appMode.updateModel = "camera_app_android_cameranow";
                isAutoDownload = false;
            }else if(mfg.equals("fpvcam")) {
                appMode = APP_MODE.Custom_NE;
                appMode.updateModel = "camera_app_android_fpvcam";
                isAutoDownload = false;
            }else if(mfg.equals("kupai")) {
                appMode = APP_MODE.Custom_kupai;
            }else if(mfg.equals("roadeyes")) {
                appMode = APP_MODE.Custom_roadeyes;
                IS_ABROAD_PHONE = true;
                // Unlike the time zone step, this channel forces Google maps on as well as the
                // abroad flag.
                IS_GOOGLE_MAP = true;
            }else if(mfg.equals("volvo")) {
                appMode = APP_MODE.Custom_volvo;
            }else if(mfg.equals("gazer")) {
                appMode = APP_MODE.Custom_gazer;
            }else if(mfg.equals("trendvision")) {
                appMode = APP_MODE.Custom_trendvision;
            }else if(mfg.equals("ddp_car")) {
                appMode = APP_MODE.BelteTix_Car;
                isAutoDownload = false;
            }else if(mfg.equals("plugin")){
                appMode = APP_MODE.BelteTix_plugin;
            }

            // 如果语言不为默认就进行处理
            if(!lan.equals("dft")) {
                // Keeps the configured languages in order, but only those LanguageMgr supports.
                // For example, lan "en_US/ru_RU" with only en_US supported gives a languageList of
                // {"en_US"}, and the default locale is derived from that list.
                ArrayList<String> supportLans = new ArrayList<String>();
                ArrayList<String> systemLans = LanguageMgr.getSupportLanguages();
                String[] lans = lan.split("/");
                for(String tmpLan : lans) {
                    if(systemLans.contains(tmpLan)) {
                        supportLans.add(tmpLan);
                    }
                }
                // If none of the configured languages is supported, the mode keeps its constructor
                // language list and locale. Only appMode's fields change here; curLocale is not
                // touched.
                if(!supportLans.isEmpty()) {
                    GlobalConfig.appMode.languageList = supportLans.toArray(new String[supportLans.size()]);
                    GlobalConfig.appMode.defaultLocale = LanguageMgr.getLocaleByLanStr(supportLans);
                }
            }
        } catch (IOException e) {
            // A missing or unreadable asset is only logged. Every property-derived flag and
            // appMode keep their previous values.
            VLog.e(TAG, e);
        }finally {
            // Runs on success or failure. The function configuration and the stored length unit
            // (metric by default) are loaded after it either way, and the isSupport checks rely on
            // that function configuration.
            IoUtils.closeSilently(is);
        }

        // 初始化功能，下面函数和FunctionUtils的函数有依赖
        FunctionUtils.initFunction(COUSTOM_FUNCTION_PATH, context);

        // 设置公制/英制单位，默认公制
        lengthUnit = (int) VParams.getParam("length_unit_tagint", LENGTH_METRIC);
    }

    /**
     * 获取所有的信息，包含版本号、sn号等
     */
    public static boolean isSupportAllDeviceInfo() {
        // Shared pattern for the list-based checks: a listed appMode returns true without
        // consulting FunctionUtils. Otherwise the answer is the negation of isNotSupprotFunction
        // for the given "app" key.
        for(APP_MODE appmode : support_all_deviceinfo) {
            if(appMode == appmode) {
                return true;
            }
        }
        return !FunctionUtils.isNotSupprotFunction("app", "function_dev_all_msg");
    }

    /**
     * 启动界面不显示进度条
     */
    public static boolean isSupportLaunchNoProgress() {
        for(APP_MODE appmode : support_launch_no_progress) {
            if(appMode == appmode) {
                return true;
            }
        }
        return !FunctionUtils.isNotSupprotFunction("app", "function_not_display_seekbar");
    }

    /**
     * 可以自定义设置背景图片和 logo图片
     */
    public static boolean isSupportDeviceBgImg() {
        for(APP_MODE appmode : support_device_bg_img) {
            if(appMode == appmode) {
                return true;
            }
        }
        return !FunctionUtils.isNotSupprotFunction("app", "function_change_background");
    }

    /**
     * 更新有提示框
     */
    public static boolean isSupportUpdateShowDlg() {
        for(APP_MODE appmode : support_update_show_dlg) {
            if(appMode == appmode) {
                return true;
            }
        }
        return !FunctionUtils.isNotSupprotFunction("app", "function_display_update_dialog");
    }

    /**
     * 分享到盯盯拍
     */
    public static boolean isSupportShareBeltetixSquare() {
        for(APP_MODE appmode : support_share_beltetix_square) {
            if(appMode == appmode) {
                return true;
            }
        }
        return !FunctionUtils.isNotSupprotFunction("app", "function_share_beltetix");
    }

    /**
     * 分享到微信、朋友圈
     */
    public static boolean isSupportShareTencentMm() {
        for(APP_MODE appmode : support_share_tencent_mm) {
            if(appMode == appmode) {
                return true;
            }
        }
        return !FunctionUtils.isNotSupprotFunction("app", "function_share_wechat");
    }

    /**
     * 分享到新浪微博
     */
    public static boolean isSupportShareSinaWeibo() {
        for(APP_MODE appmode : support_share_sina_weibo) {
            if(appMode == appmode) {
                return true;
            }
        }
        return !FunctionUtils.isNotSupprotFunction("app", "function_share_weibo");
    }

    /**
     * 支持扫描手机相册图片
     */
    public static boolean isSupportScanMobileImg() {
        for(APP_MODE appmode : support_scan_mobile_img) {
            if(appMode == appmode) {
                return true;
            }
        }
        return !FunctionUtils.isNotSupprotFunction("app", "function_scan_album");
    }

    /**
     * 支持扫描手机相册视频
     */
    public static boolean isSupportScanMobileVideo() {
        for(APP_MODE appmode : support_scan_mobile_video) {
            if(appMode == appmode) {
                return true;
            }
        }
        // Uses the same function_scan_album key as isSupportScanMobileImg, so for unlisted modes
        // one entry controls both checks.
        return !FunctionUtils.isNotSupprotFunction("app", "function_scan_album");
    }

    public static boolean isRoadEyesVersion() {
        return appMode == APP_MODE.Custom_roadeyes;
    }

    public static boolean isVolvoVersion() {
        return appMode == APP_MODE.Custom_volvo;
    }

    /** 车载版本*/
    public static boolean isCarVersion() {
        return appMode == APP_MODE.BelteTix_Car;
    }

    public static boolean isCustomVersion() {
        // Only gazer and trendvision count here. Other Custom_ modes such as roadeyes or volvo
        // return false.
        return appMode == APP_MODE.Custom_gazer || appMode == APP_MODE.Custom_trendvision;
    }

    public static boolean isSupportAppNoVersion() {
        for(APP_MODE appmode : support_app_no_version) {
            if(appMode == appmode) {
                return true;
            }
        }
        return !FunctionUtils.isNotSupprotFunction("app", "function_not_display_version");
    }

    public static boolean isSupportUpdate() {
        // These single-key checks call isSupprotFunction directly, unlike the list-based checks,
        // which negate isNotSupprotFunction.
        return FunctionUtils.isSupprotFunction("app", "function_update");
    }

    public static boolean isSupportUMeng() {
        return FunctionUtils.isSupprotFunction("app", "function_collect_log");
    }

    public static boolean isSupportUBK() {
        // Both conditions are needed: BelteTix mode and not abroad. Only then is the function entry
        // consulted.
        boolean support = appMode == APP_MODE.BelteTix && !IS_ABROAD_PHONE;
        if(support && FunctionUtils.isSupprotFunction("app", "function_ubk")) {
            return support;
        }
        return false;
    }

    /** 目前始终不支持 */
    public static boolean isSupportYouZan() {
        boolean support = appMode == APP_MODE.BelteTix && !IS_ABROAD_PHONE;
        if(support) {
            FunctionUtils.isSupprotFunction("app", "function_youzan");
        }
        return false;
    }

    public static boolean isSupportMsgPush() {
        return FunctionUtils.isSupprotFunction("app", "function_msg_push");
    }

    /**
     * 显示引导页面
     */
    public static boolean isSupportNewGuide() {
        // support_new_guide is empty, so the loop never matches and the answer comes from the
        // function entry alone.
        for(APP_MODE appmode : support_new_guide) {
            if(appMode == appmode) {
                return true;
            }
        }
        return !FunctionUtils.isNotSupprotFunction("app", "function_new_guide");
    }

    public static boolean isSupportTrackShare() {
        return FunctionUtils.isSupprotFunction("app", "function_track_share");
    }

    public static boolean isSupportExposure() {
        return FunctionUtils.isSupprotFunction("app", "function_report");
    }

    public static boolean isSupportBeatuify() {
        return FunctionUtils.isSupprotFunction("app", "function_beautify");
    }

    public static boolean isSupportBeatuifyTranslate() {
        return FunctionUtils.isSupprotFunction("app", "function_beautify_translate");
    }

    public static boolean isSupportMotorScore() {
        return FunctionUtils.isSupprotFunction("app", "function_integral");
    }

    public static boolean isSupportStore() {
        return FunctionUtils.isSupprotFunction("app", "function_market");
    }

    public static boolean isSupportThirdAuth() {
        return FunctionUtils.isSupprotFunction("app", "function_third_login");
    }

    public static boolean isSupportHelp() {
        return FunctionUtils.isSupprotFunction("app", "function_help");
    }


    /** 视频裁剪，车载版不支持*/
    public static boolean isSupportVideoCrop() {
        // The car variant is rejected before the function configuration is consulted.
        if(appMode == APP_MODE.BelteTix_Car){
            return false;
        }
        return FunctionUtils.isSupprotFunction("app", "function_video_crop");
    }
    public static boolean isSupportVideoRecord() {
        return !FunctionUtils.isNotSupprotFunction("app", "function_video_record");
    }

    public static boolean isSupportUserBind() {
        return !FunctionUtils.isNotSupprotFunction("app", "function_user_bind");
    }
    public static boolean isSupportInsuranceLink() {
        return FunctionUtils.isSupprotFunction("app", "function_insurance_link");
    }

    public static boolean isSupportBeltetixCommunity() {
        return FunctionUtils.isSupprotFunction("app", "function_support_onroad");
    }

    /**
     * 用于处理一些定制的功能，这个是海外专用
     */
    public static boolean isYoumeraCustom() {
        // Only the Youmera constant matches. Autoculus does not, even though it has the same pcode
        // and language list.
        switch(appMode) {
            case Youmera:
                return true;
            default:
                return false;
        }
    }

    /**
     * 用于处理一些定制的功能，这个是盯盯拍专用
     */
    public static boolean isBeltetixCustom() {
        switch(appMode) {
            case BelteTix:
                return true;
            default:
                return false;
        }
    }

    /**
     * Values held in lengthUnit, and stored under the VParams key that init reads.
     */
    public final static int LENGTH_METRIC   = 0; //公制
    public final static int LENGTH_ENGLISH  = 1; //英制

    /**
     * 车务管家
     */
    public static boolean isSupportTraffic() {
        return GlobalConfig.isChinese();
    }

    /**
     * 丁丁活动
     */
    public static boolean isSupportDDActivity(){
        if(IS_ABROAD_PHONE) {
            return false;
        }

        if(!curLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
            return false;
        }
        return false;
    }

    /**
     * 车务管家银行卡功能
     */
    public static boolean isSupportBankcard() {
        return GlobalConfig.isChinese();
    }

    /**
     * 维修
     */
    public static boolean isSupportRepair() {
        return GlobalConfig.isChinese();
    }

    /**
     * 获取是否是中国版本
     */
    public static boolean isChinese() {
        // Requires both conditions: not abroad, and curLocale equal to zh_CN. curLocale is set at
        // class load and is not reassigned in this class, so a domestic time zone with an en_US
        // default locale gives false. isSupportTraffic, isSupportBankcard and isSupportRepair all
        // delegate here.
        return !GlobalConfig.IS_ABROAD_PHONE && curLocale.equals(Locale.SIMPLIFIED_CHINESE);
    }

    // 是否使用国内地图
    public static boolean isUseChinaMadeMap() {
        // True whenever IS_GOOGLE_MAP is false, which init sets for a China time zone.
        return !GlobalConfig.IS_GOOGLE_MAP;
    }

    /**
     * 通过时区判断是否在中国大陆，香港、澳门、台北时区除外
     */
    private static boolean checkInChinaByTimezone() {
        // Compares the zone's display name, rendered in simplified Chinese, first, then falls back
        // to a list of zone IDs. Zones whose name matches but whose ID is Hong Kong, Macau or
        // Taipei are excluded: an ID of "Asia/Taipei" returns false there, while "Asia/Urumqi"
        // returns true by ID even when its display name differs.
        String cnName = TimeZone.getDefault().getDisplayName(Locale.SIMPLIFIED_CHINESE);
        String enName = TimeZone.getDefault().getID();
        // Writes both names at error level. This happens during init before VLog.updateLevel has
        // been applied.
        VLog.e(GlobalConfig.TAG, cnName + " " + enName);
        boolean isInChina = false;
        if ("中国标准时间".equals(cnName)) {
            if ("Hongkong".equals(enName) || "Asia/Hong_Kong".equals(enName)) {
                isInChina = false;
            } else if ("Asia/Macao".equals(enName) || "Asia/Macau".equals(enName)) {
                isInChina = false;
            } else if ("Asia/Taipei".equals(enName)) {
                isInChina = false;
            }else {
                isInChina = true;
            }
        } else if ("Asia/Chongqing".equals(enName) || "Asia/Chungking".equals(enName)) {
            isInChina = true;
        } else if ("Asia/Harbin".equals(enName) || "Asia/Kashgar".equals(enName)) {
            isInChina = true;
        } else if ("Asia/Shanghai".equals(enName) || "Asia/Urumqi".equals(enName)) {
            isInChina = true;
        } else if ("PRC".equals(enName) || "CTT".equals(enName)) {
            isInChina = true;
        }else if("Asia/BeiJing".equals(enName) || "Asia/Beijing".equals(enName)
            || "Asia/Bei_Jing".equals(enName)|| "Asia/Bei_jing".equals(enName)
            ||"BeiJing".equals(enName) || "Beijing".equals(enName)
            || "Bei_Jing".equals(enName)|| "Bei_jing".equals(enName)) {
            isInChina = true;
        }
        return isInChina;
    }

    /**
     * 是否支持自动重置网络，车载版不支持
     */
    public static boolean isSuportAutoResetNetwork() {
        // Only the car variant returns false.
        switch(appMode) {
            case BelteTix_Car:
                return false;

            default:
                return true;
        }
    }

    public static boolean isSupportMulticLengthUnit(){
        // True when either ServerApiPre reports abroad or the mode is Youmera.
        return ServerApiPre.isOnAbroad() || isYoumeraCustom();
    }

    public static void setLengthMetric(int lengthUnit) {
        // Stores any int without checking it or saving it to VParams. A value other than 0 or 1
        // makes both isUseMetricUnit and isUseEnglishUnit return false, and the next init
        // overwrites it from VParams.
        GlobalConfig.lengthUnit = lengthUnit;
    }

    public static int getLengthMetric() {
        return lengthUnit;
    }

    public static boolean isUseMetricUnit() {
        return lengthUnit == LENGTH_METRIC;
    }

    public static boolean isUseEnglishUnit() {
        return lengthUnit == LENGTH_ENGLISH;
    }

    /** 是否竖屏，目前固定为否 */
    public static boolean isPortraitScreen() {
        return false;
    }

    /**
     * Set by init from app_oriention. It stays null until init reads the asset successfully.
     */
    public static String forceOriention;
    // 定制配置：渠道、语言、developers、release_type等
    private static final String COUSTOM_CFG = "custom_make_cfg";
    //特殊功能配置
    private static final String COUSTOM_FUNCTION_PATH = "function";

    public static final String DFT_VY_WIFI_PWD = "1234567890";

    /**
     * init compares these two values case-sensitively against app_oriention, so they must match
     * the asset's spelling exactly.
     */
    public static final String ORIENTION_LANDSPACE = "landspace";
    public static final String ORIENTION_PORTRAIT  = "portrait";

    /** appmode只是适配各种情形，而pcode属于包的名称，主要用于升级 */
    public enum APP_MODE {
        /**
         * Constants with a pcode use the five-argument constructor. The rest go through the
         * four-argument one and get an empty pcode.
         */
        BelteTix("0x1002", "camera_app_android", new String[] { "zh_CN" }, null, GlobalConfig.ALL_KNOW_WIFI_HEAD),//盯盯拍
        BelteTix_Car("camera_app_android_car",new String[]{"zh_CN"}  ,null,GlobalConfig.ALL_KNOW_WIFI_HEAD),//盯盯拍车版
        Youmera("0x1004", "camera_app_android_youmera", new String[] { "en_US" }, null, GlobalConfig.ALL_KNOW_WIFI_HEAD), //youmera版
        Autoculus("0x1004", "camera_app_android_autoculus", new String[] { "en_US" }, null, GlobalConfig.ALL_KNOW_WIFI_HEAD),//autoculus版
        /**
         * Custom_DOD's Wi-Fi prefix list is the single entry "*", not a list of literal prefixes.
         */
        Custom_DOD("camera_app_android_dod", new String[] { "en_US" },  null, new String[] { "*" }),
        Custom_eroad("camera_app_android_eroad", new String[] { "en_US" }  ,null, new String[] { "vyou_","lifeng_" }),
        Custom_NE("camera_app_android_nine_eagles", new String[] { "zh_CN" }  ,null, new String[] { "ne_","fpv_" }),
        Custom_kupai("camera_app_android_kupai", new String[] { "zh_CN" }  ,null, new String[] { "skyworth_" }),
        Custom_philips("camera_app_android_philips", new String[] { "zh_CN" }  ,null, new String[] { "philips_" }),

        Custom_roadeyes("camera_app_android_roadeyes", new String[] { "en_US" }  ,null, new String[] { "roadeyes_","vyou_" }),
        Custom_volvo("camera_app_android_volvo", new String[] { "zh_CN" }  ,null, new String[] { "volvo_" }),//沃尔沃

        Custom_gazer("camera_app_android_gazer", new String[] { "ru_RU" }  ,null, new String[] { "vyou_","wi-fi_" }), //Gazer
        Custom_trendvision("camera_app_android_trendvision", new String[] { "ru_RU" }  ,null, new String[] { "vyou_","wi-fi_","wifi_"}),

        BelteTix_plugin("camera_app_android_plugin",new String[]{"zh_CN"}  ,null,GlobalConfig.ALL_KNOW_WIFI_HEAD),//盯盯拍插件版
        ;

        /**
         * Final and fixed per constant. updateModel is not final, because init rewrites it for
         * some channels.
         */
        public final String pcode;//后台据此获得升级包，APP不要用
        private String updateModel;//后台据此获得升级包，APP不要用
        public String[] languageList;//支持的语言列表
        public Locale defaultLocale;
        /**
         * BelteTix, BelteTix_Car, Youmera, Autoculus and BelteTix_plugin all hold the same
         * ALL_KNOW_WIFI_HEAD array object, so changing an element through one changes it for all
         * of them.
         */
        public String[] wifiHeads;

        // 无pcode时pcode为空串
        APP_MODE(String updateModel, String[] languages, Locale curLocale, String[] wifiHeads) {
            // The parameter named curLocale is forwarded as defaultLocale; it is not
            // GlobalConfig.curLocale.
            this("", updateModel, languages, curLocale, wifiHeads);
        }

        APP_MODE(String pcode, String updateModel, String[] languageList, Locale defaultLocale, String[] wifiHeads) {
            this.pcode = pcode;
            this.updateModel = updateModel;
            // A null or empty list is replaced by an array of every language that LanguageMgr
            // reports as supported.
            if(languageList == null || languageList.length==0){//为空时使用所有支持的语言
                ArrayList<String> supportLanguages = LanguageMgr.getSupportLanguages();
                this.languageList = supportLanguages.toArray(new String[supportLanguages.size()]);
            }else {
                this.languageList = languageList;
            }

            if(defaultLocale == null) {
                // The locale is worked out from the supported languages here, the same way as
                // GlobalConfig.curLocale. Every constant passes null, so every constant takes this path.
                this.defaultLocale = LanguageMgr.getLocaleByLanStr(LanguageMgr.getSupportLanguages());
            } else {
                this.defaultLocale = defaultLocale;
            }
            this.wifiHeads = wifiHeads;
        }

        public String getUpdateModel() {
            // Reads IS_BETA_VER at call time, so the suffix follows the flag even if it changes
            // after init. For example, "camera_app_android" becomes "camera_app_android_beta".
            return IS_BETA_VER ? updateModel + "_beta" : updateModel;
        }

        public String getUpdateModelNoBeta() {
            // Base value that init extends with channel suffixes, so "_beta" never lands in the
            // middle of the name.
            return updateModel;
        }
        /** 修改不带_beta的updateModel */
        private void setUpdateModel(String updateModel){
            this.updateModel = updateModel;
        }
    }

    /** 是否Beta版本 */
    public static boolean IS_BETA_VER = false;


}
