/*
 * Stores app-wide settings in a single private SharedPreferences file and reads them back. The
 * type of each value is chosen by the suffix at the end of its key, so one getParam and one
 * putParam serve every type. init must run once before any get or put, because both use the shared
 * static preferences without a null check. Keys containing %s are templates that must be filled
 * with String.format before use; the suffix sits after the placeholder, so the filled key still
 * ends with it.
 */
package com.bririrex.app.sdk.sharedata;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * 临时变量保存
 * 
 */
public class VParams {

	/** 数据类型标志 */
	private static final String DATA_BOOLEAN = "_tagboolean";
	/**
	 * None of these suffixes is the ending of another, so the endsWith checks in getParam and
	 * putParam match at most one type per key.
	 */
	private static final String DATA_INT = "_tagint";
	private static final String DATA_LONG = "_taglong";
	/**
	 * Only the ending of a key is checked, so keys that spell out "_tagstring" literally instead
	 * of concatenating DATA_STRING still dispatch as strings.
	 */
	private static final String DATA_STRING = "_tagstring";
    private static final String DATA_FLOAT = "_tagfloat";
    /**
     * Keys with this suffix hold a Set of strings, read through getStringSet and written through
     * putStringSet.
     */
    private static final String DATA_SET = "_tagset";
	/** 数据前缀 */
	public static final String PHONE_ID = "phone_id" + DATA_STRING;
	public static final String APP_FIRST_RUN = "app_first_run" + DATA_BOOLEAN;
	public static final String APP_FIRST_INSTALL_AND_RUN = "app_first_install_and_run" + DATA_STRING;
	public static final String AMAP_BIND_SSID = "amap_bind_ssid" + DATA_STRING;
	public static final String AMAP_BIND_PWD = "amap_bind_pwd" + DATA_STRING;
    public static final String IOV_BIND_SSID = "iov_bind_ssid" + DATA_STRING;
    public static final String IOV_BIND_PWD = "iov_bind_pwd" + DATA_STRING;
	public static final String APP_LASR_VERSION = "app_last_version" + DATA_STRING;
	/**
	 * A long key, so callers must pass a Long default such as 0L; an Integer default like 0 fails
	 * the (Long) cast in getParam.
	 */
	public static final String APP_LAST_RUNNING_TIME = "app_last_running_time" + DATA_LONG;
	public static final String APP_LAST_LOCATION = "app_last_location" + DATA_STRING;
    /**
     * Boolean key; getParam needs a non-null Boolean default here, since a null would fail when
     * unboxed into getBoolean.
     */
    public static final String APP_DFT_FENCE_1 = "app_dft_fence_1" + DATA_BOOLEAN;
    public static final String APP_DFT_FENCE_2 = "app_dft_fence_2" + DATA_BOOLEAN;
    public static final String APP_PRIVACY_POLICY_IS_AGREE = "app_privacy_policy_is_agree" + DATA_BOOLEAN;
    public static final String APP_DEBUG_MODE = "app_debug_mode" + DATA_BOOLEAN;
    public static final String APP_BETA_MODE = "app_beta_mode" + DATA_BOOLEAN;
    //推送id
    public static final String APP_PUSH_ID = "app_push_id" + DATA_STRING;
    //相机绑定Push别名
    public static final String APP_PUSH_BIND_ALIAS = "app_push_bind_alias" + DATA_STRING;
    //iotity推送服务是否绑定相机
    public static final String APP_PUSH_IS_BIND = "app_push_is_bind" + DATA_BOOLEAN;
    //vycount服务是否绑定相机
    public static final String APP_PUSH_IS_BIND_VYCOUNT = "app_push_is_bind_vy" + DATA_BOOLEAN;
    //风控等级
    public static final String APP_FLOW_CONTROL_LEVEL = "app_is_flow_control_level" + DATA_BOOLEAN;
    //风控首次
    public static final String APP_FLOW_CONTROL_FIRST = "app_is_flow_control_first" + DATA_BOOLEAN;
    //用户是否手动处理osd
    public static final String USER_HANDLE_OSD = "user_handle_osd" + DATA_BOOLEAN;
    //短视频视图点击标识
    public static final String SR_STYLE_CLICK = "sr_style_click_flag" + DATA_BOOLEAN;
    //短视频样式
    public static final String SR_STYLE = "sr_style" + DATA_INT;
    /**
     * Boolean flag read and written through the DATA_BOOLEAN branch of getParam and putParam.
     */
    public static final String NON_TOAST_CANCEL_DOWNLOAD = "non_toast_cancel_download" + DATA_BOOLEAN;
    //短视频引导说明
    public static final String SR3_STYLE_TIPS = "sr3_style_tips" + DATA_BOOLEAN;
    //产品升级解压失败标志
    public static final String PRODUCT_UNTAR_FAIL = "product_untar_fail" + DATA_BOOLEAN;
    //视频音乐点击标识
    public static final String VIDEO_MUSIC_CLICK = "video_music_click_flag" + DATA_BOOLEAN;
    //vy全屏适配
    public static final String APP_FULL_SCREEN_ADATER = "app_full_screen_adater" + DATA_BOOLEAN;
    /**全面屏幕16:9裁剪边距*/
    public static final String SCREEN_FULL_MAGIN16_9 = "screen_full_magin16_9" + DATA_INT;
    /**全面屏幕3:4裁剪边距*/
    public static final String SCREEN_FULL_MAGIN3_4 = "screen_full_magin3_4" + DATA_INT;
    /**全面屏幕4:3裁剪边距*/
    public static final String SCREEN_FULL_MAGIN4_3 = "screen_full_magin4_3" + DATA_INT;
    /**全面屏幕24:9裁剪边距*/
    public static final String SCREEN_FULL_MAGIN24_9 = "screen_full_magin24_9" + DATA_INT;
    /**
     * SCREEN_FULL is a boolean while SCREEN_WIDTH below is an int, so each needs a default of its
     * own matching type.
     */
    public static final String SCREEN_FULL = "screen_full" + DATA_BOOLEAN;
    public static final String SCREEN_WIDTH = "screen_width" + DATA_INT;
    /**云空间是否显示"点击右上角选择您想要同步的相机"文件标识**/
    public static final String CLOUD_ALBUM_CLICK_FALG = "cloud_album_click_flag" + DATA_BOOLEAN;
    //live play first use detail view hint flag
    public static final String APP_FIRST_USE_PLAYER_DETAIL_VIEW = "app_first_use_player_detail_view" + DATA_BOOLEAN;
    //车辆品牌md5
    public static final String CAR_BRAND_MD5 = "car_brand_file_md5"+ DATA_STRING;
    /**
     * Both flow keys are longs, so their defaults and stored values must be Long objects.
     */
    public static final String APP_CURRENT_FLOW = "app_current_flow"+ DATA_LONG;
    public static final String APP_CURRENT_LAST_REMIND_FLOW = "app_last_remind_flow"+ DATA_LONG;
    //时间格式化
    public static final String TIME_FORMAT_CURRENT = "time_format_current"+ DATA_STRING;
    public static final String APP_SHOW_SWITCH_TIP = "app_show_switch_tip"+ DATA_BOOLEAN;
    //长度单位
    public static final String LENGTH_UNIT = "length_unit"+ DATA_INT;
    /**
     * Long key, so it is read and written through getLong and putLong.
     */
    public static final String BOOT_TONE_RECORD = "boot_tone_record" + DATA_LONG;
    //安全保险首次进入行车轨迹引导页
    public static final String APP_FIRST_INTO_TRACEDETAILACTIVITY = "app_first_into_tracedetailactivity" + DATA_BOOLEAN;
    //关于页面升级dialog显示时间
    public static final String DAILY_LOGIN_DLG_SHOW_TIME = "daily_login_dlg_show_time" + DATA_LONG;
    //支持硬件解码
    public static final String APP_HARD_DECODE_SUPPORT = "app_hard_decode_support" + DATA_STRING;
    //是否已提示获取位置信息失败对话框
    public static final String REPAIR_SHOW_LOCATION_DIALOG = "repair_show_location_dialog" + DATA_BOOLEAN;
    //是否已提示违章预约UI不通用对话框
    public static final String REPAIR_SHOW_ILLEGAL_DIALOG = "repair_show_illegal_dialog" + DATA_BOOLEAN;
    //全景轨迹排行列表dlg使用时间
    public static final String TRACK_RANK_DIALOG_SHOW_TIME = "track_rank_dialog_show_time" + DATA_LONG;
    //app是否已查询过车辆信息
    public static final String APP_IS_QUERY_CAR_INFO = "app_is_query_car_info" + DATA_BOOLEAN;
    //导航页收起来的时候是否开启了系统定位
    public static final String IS_ALLOW_SYSTEM_SETTING = "is_allow_system_setting" + DATA_BOOLEAN;
    //导航页记录上次收起来的卡片是什么
    public static final String ONROAD_NEARBY_LAST_MAP_STATUS = "onroad_nearby_last_map_status_tagstring";
    //导航页使用上次搜窝的省份搜索
    public static final String ONROAD_NEARBY_LAST_PROVINCE = "onroad_nearby_last_province" + DATA_INT;
    //导航分享点击时间
    public static final String ONROAD_SHARE_LAST_TIME = "onroad_share_last_time" + DATA_LONG;

    // ========================引导===============================
    //引导页提示
    public static final String ALREADY_SHOW_GUIDE = "%s" + DATA_BOOLEAN;
    //尝试系统wifi自动连接dialog
    public static final String TRY_SYSTEM_WIFI_CONNECT_DEVICE = "%s" + DATA_BOOLEAN;
    //基线提示页面
    public static final String REFERENCE_LINE_GUIDE = "%s" + DATA_INT;
    //创建相机引导页
    public static final String ADD_DEVICE_GUIDE = "add_device_guide" + DATA_BOOLEAN;
    //创建Hicar相机引导页
    public static final String HICAR_ADD_DEVICE_GUIDE = "hicar_add_device_guide%s" + DATA_BOOLEAN;
    //设备安装引导页
    public static final String DEVICE_INSTALL_GUIDELINE = "device_install_guideline%s" + DATA_BOOLEAN;
    //设备前置安装引导页
    public static final String DEVICE_INSTALL_FRONT_GUIDELINE = "device_install_front_guideline%s" + DATA_BOOLEAN;
    //设备后置安装引导页
    public static final String DEVICE_INSTALL_REAR_GUIDELINE = "device_install_rear_guideline%s" + DATA_BOOLEAN;
    //设备引导页标志位
    public static final String DEVICE_INSTALL_GUIDELINE_CLOSE = "device_guideline_close%s" + DATA_BOOLEAN;

    // ========================TIPS===============================
    //HiCar
    public static final String IS_HICARMODE = "is_hicarmode" + DATA_BOOLEAN;
    /**
     * Stored as a boolean regardless of the "first" wording in the key string.
     */
    public static final String YOUMERA_ALREADY_HINT_GPS = "youmera_first_hint_gps" + DATA_BOOLEAN;
    //提示标志
    //摄像头新增加的绑定页面提示
    public static final String TIPS_SHOW_CAMERASFRAGMENT = "camerasfragment" + DATA_BOOLEAN;
    /**
     * These keys have no shared prefix, so each bare name plus suffix must stay unique in the
     * preferences file.
     */
    public static final String TIPS_SHOW_VIDEOCROPACTIVITY = "videocropactivity" + DATA_BOOLEAN;
    public static final String TIPS_SHOW_LIVEPLAYERACTIVITY_PORTRAIT = "port_liveplayeractivity" + DATA_BOOLEAN;
    public static final String TIPS_SHOW_LIVEPLAYERACTIVITY_LANDSCAPE = "land_liveplayeractivity" + DATA_BOOLEAN;

    // ========================SET===============================
    //关联相机列表--主摄
    public static final String ASSOCIATED_DEVICE_MIAN = "associated_device_main" + DATA_SET;
    //关联相机列表--前置
    public static final String ASSOCIATED_DEVICE_FRONT = "associated_device_front" + DATA_SET;
    //行车轨迹
    public static final String TRACK_GRADE_BASEINFO = "track_total_info" + DATA_SET;
    //行车轨迹开始结束时间(TAG 为设备名称)
    public static final String TRACK_LAST_TIME = "track_last_time" + DATA_STRING;
    // 是否拦截车主账号异地登录(后台下发阈值)
    public static final String IS_VIOLATION_OFFLINE = "is_violation_offline" + DATA_BOOLEAN;
    //云下载前是否提示下载离线地图（0:提醒，1：不再提醒）
    public static final String NOT_DOWNLOAD_OFFLINE_MAP = "not_download_offline_map" + DATA_INT;
    //是否有新的路况
    public static final String HAS_NEW_URGENT = "has_new_urgent" + DATA_BOOLEAN;

	/**
	 * Shares the "track_total_info" prefix with TRACK_GRADE_BASEINFO, but the different suffix
	 * makes it a separate key holding a String rather than a Set.
	 */
	public static final String TRACK_TOTAL_INFO = "track_total_info" + DATA_STRING;
	/**
	 * Int key, so the default must be an Integer.
	 */
	public static final String TRACK_SPLIT_TIME = "track_split_time" + DATA_INT;

    //上次登陆的账号
    public static final String LAST_LOGIN_USER_LOGIN_NAME = "last_login_user_login_name" + DATA_STRING;
    //记录cdn获得信息
    public static final String LAST_CDN_INFOS = "last_cdn_info_tagstring";
    /**使用指导视频下载id**/
    public static final String ROADEYES_USER_GUIDE_DOWNLAD_ID= "roadeyes_user_guide_downlad_id"+ DATA_LONG;

	/**
	 * Null until init runs; every get or put before that throws NullPointerException.
	 */
	private static SharedPreferences params;

	/**
	 * 初始化
	 * @param context
	 */
	public static void init(Context context){
		// The null check makes repeated init calls keep the first preferences instance, so later
		// contexts do not replace it.
		if(params == null){
			// The file is named after the app's package name, so all keys share one store.
			params = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		}
	}

	/**
	 * 取值
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static Object getParam(String key, Object defValue){
		// If the key matches no known suffix, the default is returned as is and storage is not
		// read; for example, key "foo" with default 5 returns 5.
		Object value = defValue;
		if (key.endsWith(DATA_BOOLEAN)) {
			// defValue must be a Boolean; a null or differently typed default throws when cast or
			// unboxed into the primitive parameter.
			value = params.getBoolean(key, (Boolean) defValue);
		}else if (key.endsWith(DATA_INT)) {
			// Same rule for ints: an Integer default is required, and a Long such as 5L fails the
			// cast.
			value = params.getInt(key, (Integer) defValue);
		}else if (key.endsWith(DATA_LONG)) {
			value = params.getLong(key, (Long) defValue);
		}else if (key.endsWith(DATA_STRING)) {
			// Unlike the primitive branches, a null default is allowed for strings and passes
			// straight through.
			value = params.getString(key, (String) defValue);
		} else if (key.endsWith(DATA_FLOAT)) {
            value = params.getFloat(key, (Float) defValue);
        }else if (key.endsWith(DATA_SET)) {
            // Unchecked cast; a default that is not a Set throws ClassCastException, and null is
            // allowed.
            value = params.getStringSet(key, (Set<String>) defValue);
        }
		// The caller must cast the result back to the type the key's suffix implies.
		return value;
	}

	/**
	 * 存值
	 * @param key
	 * @param value 存储数据 依据key data type存储
	 */
	public static void putParam(String key, Object value){
		// A new editor is opened on each call, so every put is applied on its own and never
		// batched.
		SharedPreferences.Editor edit = params.edit();
		// value must be a non-null Boolean; null would throw NullPointerException when unboxed for
		// putBoolean.
		if (key.endsWith(DATA_BOOLEAN)) {
			edit.putBoolean(key, (Boolean) value);
		}else if (key.endsWith(DATA_INT)) {
			edit.putInt(key, (Integer) value);
		}else if (key.endsWith(DATA_LONG)) {
			edit.putLong(key, (Long) value);
		}else if (key.endsWith(DATA_STRING)) {
			edit.putString(key, (String) value);
		} else if (key.endsWith(DATA_FLOAT)) {
			edit.putFloat(key, (Float) value);
		}else if (key.endsWith(DATA_SET)){
			edit.putStringSet(key, (Set<String>) value);
		}
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// getParam right after this call already sees the new value.
		edit.apply();
	}
}
