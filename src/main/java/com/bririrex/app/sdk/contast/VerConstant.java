/*
 * Holds camera model name constants and grouped model lists, and uses them to answer feature
 * questions for a device. Most checks first normalise the raw model through modeMatchMethod into a
 * lookup key. They then either test that key against a static list, or ask FunctionUtils whether a
 * named function flag is set for it, sometimes adding a firmware check through UpdateMgr.isLower
 * or a GlobalConfig.appMode switch. The wifi helpers strip a known head from an SSID and record it
 * on the Device as filtedWifiHead, which saveWifiName prepends again later. Two static timestamps,
 * written only through their setters, throttle image-quality and H.265 switches.
 */
package com.bririrex.app.sdk.contast;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.function.FunctionUtils;

import java.util.ArrayList;

/**
 * 模块版本号、各个设备机型等常量，主要用于版本号比较返回设备设置等类型的标志
 */
public class VerConstant {

	private static final String TAG = "VerConstant";

    public static final String MODEL_APP_HEAD = "camera_app_android";
    public static final String MODEL_EDOG_HEAD = "e-dog";
    /** 后置摄像head */
    public static final String REAR_CAM_FLAG = "_ddp_rear";

	/* ################ 其它常量定义 ####################### */
    public static final String VY_API_DEV_IP = NetworkContast.VYOU_DFT_IPADDR;

	/* ################ 摄像机型号及版本 ####################### */
	/** EROAD机型 */
	public static final String CAM_MODEL_EROAD = "Eroad M5";
	/** VOLVO机型 */
	public static final String CAM_MODEL_VOLVO_M6 = "VOLVO M6Plus";
	/** Skyworth Coopai */
	public static final String CAM_MODEL_SW_COOPAI = "Skyworth Coopai";
	/** BelteTix_BAOJUN */
	public static final String CAM_MODEL_BELTETIX_BAOJUN = "BelteTix_BAOJUN";
	/** BelteTix miniONE_BAOJUN */
	public static final String CAM_MODEL_BELTETIX_MINIONE_BAOJUN = "BelteTix miniONE_BAOJUN";
	/** BelteTix M5 */
	public static final String CAM_MODEL_BELTETIX_M5 = "BelteTix M5";
	/** BelteTix M5 */
	public static final String CAM_MODEL_BELTETIX_M5_series = "BelteTix M5";
	/** BelteTix M6 */
	public static final String CAM_MODEL_BELTETIX_M6 = "BelteTix M6";
	/** BelteTix M6C */
	public static final String CAM_MODEL_BELTETIX_M6C = "BelteTix M6C";
	/** BelteTix M6Plus */
	public static final String CAM_MODEL_BELTETIX_M6PLUS = "BelteTix M6Plus";
	/** BelteTix M6Plus_4G */
	public static final String CAM_MODEl_BELTETIX_M6PLus_4G = "BelteTix M6Plus_4G";
	/** roadeyes/BELTETIX M6Plus_Overseas */
	public static final String CAM_MODEL_ROADEYES = "BelteTix M6Plus_Overseas";
	/** BelteTix X2 */
	public static final String CAM_MODEL_BELTETIX_X2 = "BelteTix X2";
	/** BelteTix X5 */
	public static final String CAM_MODEL_BELTETIX_X5 = "BelteTix X720";
	public static final String CAM_MODEL_BELTETIX_X2S = "BelteTix X2S";
	/**
	 * Several _series constants hold the same string as a plain model constant, as here with X2.
	 * The list arrays below, and modeMatchMethod through ALL_CAM_series, use these strings as
	 * normalised keys.
	 */
	public static final String CAM_MODEL_BELTETIX_X2_series = "BelteTix X2";
    public static final String CAM_MODEL_BELTETIX_Q3_series = "BelteTix Q3";
    public static final String CAM_MODEL_BELTETIX_T1 = "BelteTix T1";
    public static final String CAM_MODEL_BELTETIX_S1000_series = "BelteTix S1000";
    public static final String CAM_MODEL_BELTETIX_S800_series = "BelteTix S800";
    public static final String CAM_MODEL_BELTETIX_S601 = "BelteTix S601";
    public static final String CAM_MODEL_BELTETIX_S801_seriees = "BelteTix S801";
    public static final String CAM_MODEL_BELTETIX_X3P_series = "BelteTix X3 Pro";
	public static final String CAM_MODEL_BELTETIX_X2S_V2 = "BelteTix X2S_V2";
    public static final String CAM_MODEL_BELTETIX_X2P = "BelteTix X2Pro";
    public static final String CAM_MODEL_BELTETIX_X2P_OVERSEAS = "BelteTix X2Pro_Overseas";
    public static final String CAM_MODEL_BELTETIX_X2P_LITE = "BelteTix X2Pro_lite";
    public static final String CAM_MODEL_BELTETIX_A2_series = "BelteTix A2";
    public static final String CAM_MODEL_BELTETIX_M6_series = "BelteTix M6";
	public static final String CAM_MODEL_BELTETIX_M6PLUS_series = "BelteTix M6Plus";

    public static final String CAM_MODEL_BELTETIX_X2P_series = "BelteTix X2Pro";
	public static final  String CAM_MODEL_BELTETIX_X2SP_V2__series ="BelteTix X2SPro_V2";
    public static final String CAM_MODEL_BELTETIX_MINIONE_series = "BelteTix miniONE";

    public static final String CAM_MODEL_E3V2 = "BelteTix mola_E3V2";

    public static final String CAM_MODEL_BELTETIX_MINI = "BelteTix Mini";
    public static final String CAM_MODEL_BELTETIX_MINI_series = "BelteTix Mini";
    public static final String CAM_MODEL_BELTETIX_MINI2 = "BelteTix Mini2";
    public static final String CAM_MODEL_BELTETIX_MINI2_series = "BelteTix Mini2";
    public static final String CAM_MODEL_BELTETIX_MINI3 = "BelteTix Mini3";
    public static final String CAM_MODEL_BELTETIX_MINI3_series = "BelteTix Mini3";
    public static final String CAM_MODEL_BELTETIX_MINI2_V2 = "BelteTix Mini2S_V2";
    public static final String CAM_MODEL_BELTETIX_MINI3_V2 = "BelteTix Mini3_V2";
    public static final String CAM_MODEL_BELTETIX_MINI3_PRO = "BelteTix Mini3Pro";
    public static final String CAM_MODEL_BELTETIX_MINI3_PRO_V2 = "BelteTix Mini3Pro_V2";


    public static final String CAM_MODEL_BELTETIX_MINISE = "BelteTix MiniSE";
    public static final String CAM_MODEL_BELTETIX_MINISE_series = "BelteTix MiniSE";
    public static final String CAM_MODEL_BELTETIX_MINISE2 = "BelteTix MiniSE2";
    public static final String CAM_MODEL_BELTETIX_MINIONE_A6 = "BelteTix miniONE_A6";



	public static final String CAM_MODEL_BELTETIX_MOLA_Z5_series = "BelteTix_mola Z5";

	public static final String CAM_MODEL_BELTETIX_DX3_series = "BelteTix mix3";
	public static final String CAM_MODEL_BELTETIX_MINI5_series = "BelteTix Mini5";

	/** BelteTix mola_E3 */
    public static final String CAM_MODEL_BELTETIX_E3_series = "BelteTix mola_E3";
	/** BelteTix mola_E5 */
    public static final String CAM_MODEL_BELTETIX_E5_series = "BelteTix mola_E5";

    public static final String MINILITE_THUHU = "DDPMN0400";

    public static final String DX3_THUHU = "BelteTix mix3_DT8";
    public static final String MINIONE_THUHU = "BelteTix miniONE_nightvision_DT7";


	public static final String CAM_MODEL_FQ01 = "FQ01";
	/** Philips CVR-100 */
	public static final String CAM_MODEL_PHILIPS_CVR100 = "CVR-100";

	public static final String CAM_MODEL_Q2V2 = "BelteTix Q2V2";

	public static final String CAM_MODEL_BELTETIX_MINIONE_CHERY = "BelteTix Chery";

    public static final int FREE_DATA_LITEOS = 1024*1024*5;

	/* ###################升级 ############################### */

	/** m6 plus的自动升级版本最低阈值 */
	public static final String M6P_VERSION_UPDATE_THRESHOLD = "";
	/** M6Plus升级成功推出强制同步阈值(如果设备处于连接中该版本以下) */
	public static final String CAM_M6_FORCE_UPDATE_VERSION = "v3.1.5.1";
	public static final long CAM_M6_FORCE_UDPATE_EQUIP_TIME = 1459440000000L;

    /**
     * Read by isSuportOverlayPictrue with exact equals against the raw model, not the
     * modeMatchMethod key. So "BelteTix X2Pro_lite" does not match the "BelteTix X2Pro" entry
     * there.
     */
    private static String[] SUPORT_OVERLAY_PICTRUE_LIST = {
    		CAM_MODEL_BELTETIX_X2P_series,
			CAM_MODEL_BELTETIX_X2SP_V2__series,
			CAM_MODEL_BELTETIX_Q3_series,
			CAM_MODEL_BELTETIX_E5_series,
			CAM_MODEL_BELTETIX_E3_series,
    		CAM_MODEL_BELTETIX_X2P_OVERSEAS,
    		CAM_MODEL_BELTETIX_T1,
			CAM_MODEL_BELTETIX_S801_seriees,
			CAM_MODEL_Q2V2
    };

	/**
	 * Prefix table for modeMatchMethod. Adding a name here changes the key of every raw model it
	 * prefixes, whenever it is longer than the current best prefix. For example, adding "BelteTix
	 * Mini3Pro" would move "BelteTix Mini3Pro_V2" off "BelteTix Mini3".
	 */
	private static String[] ALL_CAM_series = {
			CAM_MODEL_BELTETIX_M5_series,
			CAM_MODEL_BELTETIX_M6_series,
			CAM_MODEL_BELTETIX_MINI_series,
			CAM_MODEL_BELTETIX_MINI2_series,
			CAM_MODEL_BELTETIX_MINI3_series,
			CAM_MODEL_BELTETIX_MINI5_series,
			CAM_MODEL_BELTETIX_M6PLUS_series,
			CAM_MODEL_BELTETIX_X2_series,
			CAM_MODEL_BELTETIX_X2P_series,
			CAM_MODEL_BELTETIX_MINISE_series,
			CAM_MODEL_BELTETIX_S801_seriees,
			CAM_MODEL_BELTETIX_X3P_series,
			CAM_MODEL_BELTETIX_S1000_series,
			CAM_MODEL_BELTETIX_DX3_series,
			CAM_MODEL_BELTETIX_MINIONE_series,
			CAM_MODEL_BELTETIX_A2_series,
			CAM_MODEL_BELTETIX_S601,
			CAM_MODEL_BELTETIX_S800_series,
			CAM_MODEL_BELTETIX_MINIONE_A6,
			CAM_MODEL_BELTETIX_X2SP_V2__series,
			CAM_MODEL_BELTETIX_Q3_series,
			CAM_MODEL_BELTETIX_E5_series,
			CAM_MODEL_BELTETIX_E3_series,
			CAM_MODEL_BELTETIX_MOLA_Z5_series,
    };

    /**
     * modeMatchMethod returns these names as they are, before any prefix matching. Without this
     * list, "BelteTix X2S_V2" would collapse to the "BelteTix X2" key.
     */
    private static String[] ALL_CAM_special = {
    		CAM_MODEL_ROADEYES,
            CAM_MODEL_SW_COOPAI,
            CAM_MODEL_BELTETIX_X5,
            CAM_MODEL_PHILIPS_CVR100,
            CAM_MODEL_EROAD,
            CAM_MODEL_FQ01,
            CAM_MODEL_VOLVO_M6,
            CAM_MODEL_BELTETIX_MINISE2,
			CAM_MODEL_BELTETIX_X2S_V2,
    };

	/** 低wifi信息系列 */
	private static String[] LOW_WIFI_SERIES = { "Mini3", "mix3", "miniONE", "BELTETIX Z1", "BELTETIX Chery", "DDPMN0400", "BELTETIX A2"};
	/** R系列 */
	private static String[] R_SERIES = {CAM_MODEL_BELTETIX_S800_series};
	private static String[] MIX_SERIES = {CAM_MODEL_BELTETIX_DX3_series, CAM_MODEL_BELTETIX_MOLA_Z5_series };
    private static String[] S_SERIES = { CAM_MODEL_BELTETIX_S801_seriees, CAM_MODEL_BELTETIX_S1000_series};
	private static String[] MINI_SERIES = {CAM_MODEL_BELTETIX_MINI_series,CAM_MODEL_BELTETIX_MINI2_series,CAM_MODEL_BELTETIX_MINI3_series,
            CAM_MODEL_BELTETIX_MINISE_series, CAM_MODEL_BELTETIX_MINISE2, CAM_MODEL_BELTETIX_MINIONE_series, CAM_MODEL_BELTETIX_MINI5_series};
    private static String[] X_SERIES = {CAM_MODEL_BELTETIX_X2_series, CAM_MODEL_BELTETIX_X2S, CAM_MODEL_BELTETIX_X2S_V2,
            CAM_MODEL_BELTETIX_X2P_series,CAM_MODEL_BELTETIX_X2SP_V2__series, CAM_MODEL_BELTETIX_Q3_series, CAM_MODEL_BELTETIX_X2P_LITE,
            CAM_MODEL_BELTETIX_X2P_OVERSEAS, CAM_MODEL_BELTETIX_X3P_series, CAM_MODEL_BELTETIX_X2SP_V2__series};
    private static String[] M_SERIES = { CAM_MODEL_BELTETIX_M5_series, CAM_MODEL_BELTETIX_M6_series, CAM_MODEL_BELTETIX_M6C
            ,CAM_MODEL_BELTETIX_M6PLUS, CAM_MODEl_BELTETIX_M6PLus_4G, CAM_MODEL_ROADEYES};

    private static String[] EAGLES_A_SERIES = {CAM_MODEL_BELTETIX_A2_series};

	/**
	 * getDeviceSeriesType scans these rows in this order and takes the first hit. SERIES_TYPE must
	 * keep the same length and order, because entry i of one is read for row i of the other.
	 */
	private static String[][] SERIES = { R_SERIES, S_SERIES, MIX_SERIES, MINI_SERIES, X_SERIES, M_SERIES, EAGLES_A_SERIES };
    /** 与 SERIES 一一对应的系列类型 */
    private static int[] SERIES_TYPE = { 2, 3, 4, 5, 6, 7, 8 };

    /** 不支持的设备缩略图 */
    public static String[] un_support_thumb = {
    		CAM_MODEL_SW_COOPAI,
            CAM_MODEL_BELTETIX_X5,
            CAM_MODEL_PHILIPS_CVR100,
            CAM_MODEL_EROAD
    };

    //不支持快速传输
    public static String[] un_support_quickTransport = {
        CAM_MODEL_SW_COOPAI,
        CAM_MODEL_BELTETIX_X5,
        CAM_MODEL_PHILIPS_CVR100,
        CAM_MODEL_EROAD,
        CAM_MODEL_BELTETIX_M5,
        CAM_MODEL_FQ01,
    };

	/**我们支持s/r 双震动的设备**/
    public static String[] support_sr = {
            VerConstant.CAM_MODEL_BELTETIX_MINI3_series,
            VerConstant.CAM_MODEL_BELTETIX_X3P_series,
            VerConstant.CAM_MODEL_BELTETIX_S1000_series,
            VerConstant.CAM_MODEL_BELTETIX_MINI5_series,
    };

    /** 固件包 存在tar_gz,git时的 */
    public static String[] support_git_tar_gz = {
			CAM_MODEL_BELTETIX_MINI3_series,
			CAM_MODEL_BELTETIX_S801_seriees,
			CAM_MODEL_BELTETIX_MINI5_series,
    };

    /**
     * Models for which supportSportType returns 0, checked before support_sr.
     */
    public static String[] support_nomal = {
            CAM_MODEL_BELTETIX_M6PLUS_series,
            CAM_MODEL_BELTETIX_X2P_series,
            CAM_MODEL_BELTETIX_X2SP_V2__series,
            CAM_MODEL_BELTETIX_Q3_series,
            CAM_MODEL_BELTETIX_S801_seriees,
            CAM_MODEL_BELTETIX_S1000_series,
    };

    /**需要单独执行format and reboot的*/
    public static String[] support_format_reboot = {
    		CAM_MODEL_BELTETIX_MINI3_series,
			CAM_MODEL_BELTETIX_MINIONE_series,
			CAM_MODEL_BELTETIX_DX3_series,
    		CAM_MODEL_BELTETIX_S801_seriees,
			CAM_MODEL_BELTETIX_MINIONE_CHERY,
			CAM_MODEL_BELTETIX_A2_series,
            CAM_MODEL_BELTETIX_X3P_series,
            CAM_MODEL_BELTETIX_MINI5_series,
    };


	/**
	 * 检查设备配置的机型是否支持2K，如支持就显示2k选项
	 * @param devModle
	 * @return
	 */
	public static boolean isSuport2K(String devModle) {
        // Negates the not-supported check, so the answer comes from the FunctionUtils entry for
        // the normalised key. Only the flag name differs from isSuport2KPlus.
        return !FunctionUtils.isNotSupprotFunction(modeMatchMethod(devModle),"function_support_2k");

	}


	/**
	 * 检查设备配置的机型是否支持2K+，如支持就显示2K+选项
	 * @param devModle
	 * @return
	 */
	public static boolean isSuport2KPlus(String devModle) {
        return !FunctionUtils.isNotSupprotFunction(modeMatchMethod(devModle),"function_support_2kplus");

	}

    /**
     * 检查设备配置的机型是否支持1296P
     * @param devModle
     * @return
     */
    public static boolean isSuport1296P (String devModle) {
        // Each log line recomputes modeMatchMethod. The same input gives the same key, so the
        // logged key is the one that was tested.
        if(!FunctionUtils.isNotSupprotFunction(modeMatchMethod(devModle),"function_support_1296p")){
            VLog.i(TAG,"isSuport1296P devModle = " + devModle + ", modeMatchMethod(devModle) = "+ modeMatchMethod(devModle) + ", true");
            return true;
        } else {
            VLog.i(TAG,"isSuport1296P devModle = " + devModle + ", modeMatchMethod(devModle) = "+ modeMatchMethod(devModle) + ", false");
            return false;
        }
    }




	/**
	 * support_nomal is checked before support_sr, so a model in both, such as "BelteTix S1000",
	 * returns 0. A model in neither returns -1.
	 */
	public static int supportSportType(String devModle){
		// The key is recomputed for every element. For example, "BelteTix Mini3_V2" maps to
		// "BelteTix Mini3", which is absent here but present in support_sr, so the result is 1.
		for (String str:support_nomal){
			if(str.equals(modeMatchMethod(devModle))) {
				return 0;
			}
		}
		for (String str:support_sr){
			if(str.equals(modeMatchMethod(devModle))) {
				return 1;
			}
		}
		return -1;
	}

	public static boolean supportGitTargz(String devModle){
		// Exact comparison against the key. "BelteTix Mini3Pro" maps to "BelteTix Mini3", so it
		// counts as listed.
		for (String str:support_git_tar_gz){
			if(str.equals(modeMatchMethod(devModle))){
				return true;
			}
		}
		return false;
	}

	public static boolean isSuporSR(Device device) {
		// With a device, only that device's model decides the result.
		if(device != null) {
			if(supportSportType(device.model) == 1){
				return true;
			}
			return false;
		} else {
			// With null, the result is true if any device held by the device manager has an
			// SR-type model. It is false when no device does, or when there are no devices.
			for (Device dev : AppLib.getInstance().devMgr.getDevs()) {
				if(supportSportType(dev.model) == 1){
					return true;
				}
			}
			return false;
		}
		
	}
	public static boolean isSuportAwaken(Device device) {
		// A null device or an empty model gives false without consulting FunctionUtils.
		if (device != null && !StringUtils.isEmpty(device.model)) {
            return !FunctionUtils.isNotSupprotFunction(modeMatchMethod(device.model), "function_support_4g_awaken");
		} else
			return false;
	}


	/**
	 * 是否支持后摄显示模式切换
	 * @param device
	 * @return boolean
	 */
	public static boolean isSupportPostCamDisplayModeChange(Device device) {
		// Same guard as isSuportAwaken: a null device or an empty model is answered false before
		// the flag lookup.
		if (device != null && !StringUtils.isEmpty(device.model)) {
			return !FunctionUtils.isNotSupprotFunction(modeMatchMethod(device.model), "function_support_postcam_diaplay_mode_change");
		} else
			return false;
	}

	public static boolean isSuporNewAlbum() {
		// Depends only on the app mode, not on any device.
		if(GlobalConfig.appMode == GlobalConfig.APP_MODE.BelteTix)
			return true;
		else
			return false;
	}

	/**
	 * 前摄、后摄
	 * @param device
	 * @return
	 */
	public static boolean isNotSupportPictureInPicture(Device device){
		// Returns true when the normalised key is one of the listed models, and false for a null
		// device or an empty model. The list is rebuilt on every call.
		if(device !=null && !StringUtils.isEmpty(device.model)){
			//画中画版本，规格参数对应画中画定制项
			ArrayList<String> arrayList = new ArrayList<>();
			arrayList.add(VerConstant.CAM_MODEL_BELTETIX_X2P_series);
			arrayList.add(VerConstant.CAM_MODEL_BELTETIX_X3P_series);
			arrayList.add(VerConstant.CAM_MODEL_BELTETIX_T1);
			arrayList.add(VerConstant.CAM_MODEL_BELTETIX_S601);
			arrayList.add(VerConstant.CAM_MODEL_BELTETIX_S801_seriees);
			arrayList.add(VerConstant.CAM_MODEL_BELTETIX_X2SP_V2__series);
			arrayList.add(VerConstant.CAM_MODEL_BELTETIX_Q3_series);
			arrayList.add(VerConstant.CAM_MODEL_BELTETIX_E5_series);
			arrayList.add(VerConstant.CAM_MODEL_BELTETIX_E3_series);
			arrayList.add(VerConstant.CAM_MODEL_Q2V2);
			// The key, not the raw model, is tested. "BelteTix X2Pro_lite" maps to "BelteTix
			// X2Pro" and so returns true.
			return arrayList.contains(modeMatchMethod(device.model));
		}
		return false;
	}

	/** 是否支持后置摄像头 */
	public static boolean isSupportPostCam(Device device) {
		if (device != null && !StringUtils.isEmpty(device.model)) {
			String model = modeMatchMethod(device.model);
			VLog.v(TAG, "mode match = " + model);
			// Most terms test prefixes of the key. The T1 term tests the raw model, E3 and Q2V2
			// need exact keys, and any device whose ssid ends with REAR_CAM_FLAG qualifies. The
			// ssid is read only when every earlier term is false, so it must be non-null then.
			// "BelteTix mola_E3V2" maps to "BelteTix mola_E3" and is accepted.
			return model.startsWith(CAM_MODEL_BELTETIX_X2P_series) || model.startsWith(CAM_MODEL_BELTETIX_S1000_series)
					|| model.startsWith(CAM_MODEL_BELTETIX_X3P_series) || model.startsWith(CAM_MODEL_BELTETIX_X2SP_V2__series)
					|| model.startsWith(CAM_MODEL_BELTETIX_Q3_series) || model.startsWith(CAM_MODEL_BELTETIX_S801_seriees)
					|| model.startsWith(CAM_MODEL_BELTETIX_S601) || model.startsWith(CAM_MODEL_BELTETIX_S800_series)
					|| device.model.startsWith(CAM_MODEL_BELTETIX_T1) || device.ssid.endsWith(REAR_CAM_FLAG)
					|| model.equals(CAM_MODEL_BELTETIX_E3_series) || model.equals(CAM_MODEL_Q2V2);
		}
		return false;
	}

	/**
	 * 需要执行贴图功能的判断
	 *
	 * @param devModle
	 * @return
	 */
	public static boolean isSuportOverlayPictrue(String devModle) {
		// Null or empty input gives false. Otherwise only an exact match on the raw model counts.
		if(StringUtils.isEmpty(devModle)){
			return false;
		}
		for (String str : SUPORT_OVERLAY_PICTRUE_LIST) {
			if (str.equals(devModle)) {
				return true;
			}
		}
		return false;
	}

	/** 是否支持数据网络(SIM卡)
	 * @return*/
    public static boolean isSuportDataNet(String devModle) {
		if(StringUtils.isEmpty(devModle)){
			return false;
		}
		// Checked in order: an empty model, then a non-Beltetix-custom build, both false, and only
		// then the SIM function flag.
		if(!GlobalConfig.isBeltetixCustom()){
			return false;
		}
		if (!FunctionUtils.isNotSupprotFunction(modeMatchMethod(devModle),"function_support_sim_card")) {
			return true;
		}
        return false;

    }

	/** 判断是否为带宽低的机型
	 * @param wifiName
	 * @return*/
	public static boolean isLowWifi(String wifiName) {
		// Case-insensitive substring test, so list entries may use any casing. For example,
		// "BelteTix_miniONE_1" contains "minione".
		if(StringUtils.isEmpty(wifiName))
			return false;

		// Lowercasing both the name and each entry makes the test case-insensitive on both sides.
		wifiName = wifiName.toLowerCase();
		for (String str : LOW_WIFI_SERIES) {
			if (wifiName.contains(str.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/** 判断是不是 X720 机型的设备
	 * @param device
	 * @return*/
    public static boolean isNeDev(Device device) {
    	// The device must be non-null, because its model is read directly. A null model maps to
    	// the "" key and gives false.
    	return modeMatchMethod(device.model).equalsIgnoreCase(VerConstant.CAM_MODEL_BELTETIX_X5);
    }
	public static boolean isLowerDdpCamV3(Device device) {
			// True when UpdateMgr.isLower reports device.version below CAM_DDP_V3_LOWEST. The
			// device must be non-null.
			return UpdateMgr.isLower(device.version, VerConstant.CAM_DDP_V3_LOWEST);
	}

	/** 判断是不是vyou api 制造商SDK
	 * @param wifiName
	 * @param devIp
	 * @return
	 */
    public static boolean isvYouApiMfr(String wifiName, String devIp) {
		// A matching IP answers true at once, and only otherwise does the SSID decide through
		// isCameraWifi. devIp must be non-null.
		if (devIp.equalsIgnoreCase(VY_API_DEV_IP))
			return true;
		else
			return isCameraWifi(wifiName);
	}


	/** 是否为使用vyou api的app */
	public static boolean isVyApiDevApp() {
		// Defaults to true. Only Custom_DOD asks FunctionUtils, and it does so under the fixed key
		// "app" rather than a device model.
		boolean isApp = true;
		switch (GlobalConfig.appMode){
            case Custom_DOD:{
				isApp = !FunctionUtils.isNotSupprotFunction("app", "function_isVyApiDevApp");
                break;
            }
            case BelteTix:
            default:
				break;
		}

		return isApp;
	}

	/**DDPai支持mp4格式功能*/
	public static final String CAM_DDP_MP4 = "v3.0.3.8";
	/** BelteTix V3 最低版本 */
	public static final String CAM_DDP_V3_LOWEST = "v2.2.0.3";
	/** 支持多线程下载的最低版本 */
	public static final String CAM_MUTIL_DOWN = "v3.0.6.3";

    public static boolean isVyouAndSupportMP4(Device device) {
        // Requires, in this order: the vyou API type, a raw model not equal (ignoring case) to any
        // of the four listed models, and a set function_support_mp4 flag for the key. Only then is
        // the firmware version compared.
        if(device.devApiType == DevApiTypeMgr.API_TYPE_VYOU && !VerConstant.CAM_MODEL_SW_COOPAI.equalsIgnoreCase(device.model)&&!VerConstant.CAM_MODEL_BELTETIX_X5.equalsIgnoreCase(device.model) &&
				!VerConstant.CAM_MODEL_PHILIPS_CVR100.equalsIgnoreCase(device.model) && !VerConstant.CAM_MODEL_EROAD.equalsIgnoreCase(device.model)
				&& FunctionUtils.isSupprotFunction(modeMatchMethod(device.model),"function_support_mp4")) {
			return !UpdateMgr.isLower(device.version, CAM_DDP_MP4);
        } else
            return false;
    }


	/**将设备机型根据处理逻辑进行机型匹配分类*/
	public static String modeMatchMethod(Device device) {
		// The Device overload maps a null device to "", so device-based checks such as
		// isLiteOsPlatform need no null check of their own.
		if(device == null){
			return "";
		}
		return modeMatchMethod(device.model);
	}
	/**
	 * Maps a raw device model to the key used by the lists and function lookups. A null model
	 * gives "". Any "_Overseas" is removed first, so overseas variants share their base model's
	 * key. Names in ALL_CAM_special are returned as they are. An exact series name is returned at
	 * once. Otherwise the longest series name that prefixes the model wins. For example, "BelteTix
	 * M6Plus_4G" is prefixed by "BelteTix M6" (8 chars) and "BelteTix M6Plus" (12 chars), so it maps to
	 * "BelteTix M6Plus". A model that matches nothing is returned unchanged.
	 */
	public static String modeMatchMethod(String modeStr) {
		if(modeStr == null){
			return "";
		}
		if (modeStr.contains("_Overseas")) { //模棱兩可，根据对应的设备功能处理
			modeStr = modeStr.replace("_Overseas","");
		}
		int matchSerLen = 0;
		// Starts as the model with "_Overseas" already removed. If no series prefixes it, that
		// stripped string is what gets returned.
		String matchMode = modeStr;
		for(int i = 0 ;i < VerConstant.ALL_CAM_special.length;i++){
			if(modeStr.equals(VerConstant.ALL_CAM_special[i])){
				return modeStr;
			}

		}
		for (int i = 0; i < VerConstant.ALL_CAM_series.length; i++) {
			if (modeStr.equals(VerConstant.ALL_CAM_series[i])) {
				return VerConstant.ALL_CAM_series[i];
			}else if(modeStr.startsWith(VerConstant.ALL_CAM_series[i])){
				// The strict comparison keeps the first of two equally long prefixes. Two prefixes
				// of equal length can both match only if they are the same string.
				if(VerConstant.ALL_CAM_series[i].length() > matchSerLen){
					matchSerLen = VerConstant.ALL_CAM_series[i].length();
					matchMode  = VerConstant.ALL_CAM_series[i];
				}
			}
		}
		return matchMode;
	}

	/**
	 * Compares the raw model exactly, not the modeMatchMethod key. A model in no series gives 1.
	 * For example, "BelteTix X2Pro" is in X_SERIES, the fifth entry, so it gives 6.
	 */
	public static int getDeviceSeriesType(String devModle) {
		// Stays 1 when no row matches, including for a null model.
		int seriesType = 1;
		for (int i = 0; i < SERIES.length; i++) {
			if (isModelMatch(SERIES[i], devModle)) {
				seriesType = SERIES_TYPE[i];
				break;
			}
		}
		VLog.v(TAG, "seriesType = " + seriesType);
		return seriesType;
	}

	private static boolean isModelMatch(String[] series, String tagModel) {
		for(String model : series) {
			// Exact, case-sensitive equals. A null tagModel never matches, because equals(null) is
			// false.
			if(model.equals(tagModel)) {
				return true;
			}
		}
		return false;
	}
/** IPC设备，后装类产品是否支持多线程下载功能*/
	public static boolean isSupportMultiTreadDownload(Device device) {

		if (device.devApiType != DevApiTypeMgr.API_TYPE_VYOU) {
			return false;
		} else if (UpdateMgr.isLower(device.version, "v3.0.6.3")) {
			return false;
		} else if  (!FunctionUtils.isNotSupprotFunction(modeMatchMethod(device.model), "function_support_multidownload")) {
			return true;
		} else {
			return !VerConstant.CAM_MODEL_SW_COOPAI.equalsIgnoreCase(device.model)
					&& !VerConstant.CAM_MODEL_BELTETIX_X5.equalsIgnoreCase(device.model)
					&& !VerConstant.CAM_MODEL_PHILIPS_CVR100.equalsIgnoreCase(device.model)
					&& !VerConstant.CAM_MODEL_EROAD.equalsIgnoreCase(device.model)
					&& !VerConstant.CAM_MODEL_FQ01.equalsIgnoreCase(device.model);
		}

	}

	/**是否为车卫士 wifi 命名*/
	public static boolean isCameraWifi(String wifiName){

		// Quotes are removed through StringUtils.removeDoubleQue before matching.
		wifiName = StringUtils.removeDoubleQue(wifiName);

		for (String wifiHead : GlobalConfig.ALL_KNOW_WIFI_HEAD) {
			if(wifiHead.equals("*")) {
				continue;
			}
			// Only the name is lowercased, so a head containing uppercase letters can never match.
			// The "*" wildcard is skipped here rather than accepted.
			if(wifiName.toLowerCase().startsWith(wifiHead)) {
				return true;
			}
		}
		return false;
	}

	/**根据处理逻辑获取系统关联wifi的显示名称*/
	public static String getShowWifiName(String wifiName, Device dev){
		if(StringUtils.isEmpty(wifiName)){
			return "";
		}
		// Custom_DOD shows the name unchanged. Every other mode cuts off the first head that
		// matches, ignoring case.
		switch (GlobalConfig.appMode) {
			case Custom_DOD:
				break;
			case BelteTix:
			case BelteTix_Car:
			default:
				for(String wifiHead : GlobalConfig.appMode.wifiHeads) {
					// Here "*" ends the scan, so heads listed after it are never tried and the
					// name stays whole.
					if(wifiHead.equals("*")) {
						break;
					}
					if(wifiName.toLowerCase().startsWith(wifiHead)) {
						if(dev!=null){
							// Keeps the head in its original casing. With head "cam_" and name
							// "Cam_1234", filtedWifiHead becomes "Cam_" and the shown name is
							// "1234".
							dev.filtedWifiHead = wifiName.substring(0,wifiHead.length());
						}
						wifiName = wifiName.substring(wifiHead.length());
						break;
					}
				}
			break;
		}
		return wifiName;
	}

	/**我们生成的wifi命名*/
	public static String getVyouWifi(String wifiName, Device dev){
		// Custom_DOD returns the name unchanged. Other modes return null unless a head matches or
		// "*" is reached first, and the name must be non-null there.
		boolean haveBd = true;
		switch (GlobalConfig.appMode) {
			case Custom_DOD:
				break;
			case BelteTix:
			case BelteTix_Car:
			default:
				haveBd = false;
				for(String wifiHead : GlobalConfig.appMode.wifiHeads) {
					if(wifiHead.equals("*")) {
						// Reaching "*" accepts any SSID and returns it unstripped.
						haveBd = true;
						break;
					}
					if(wifiName.toLowerCase().startsWith(wifiHead)) {
						haveBd = true;
						if(dev!=null){
							dev.filtedWifiHead = wifiName.substring(0, wifiHead.length());
						}
						wifiName = wifiName.substring(wifiHead.length());
						break;
					}

				}
				if(!haveBd){// wifi不满足要求
					wifiName = null;
				}
				break;
		}
		return wifiName;
	}

	/**生成之前登录的wifi名称*/
	public static String saveWifiName(String wifiName, Device dev){
		// Rebuilds the full SSID from the head stored by getShowWifiName or getVyouWifi. "Cam_"
		// plus "1234" gives "Cam_1234". dev must be non-null.
		return dev.filtedWifiHead + wifiName;
	}

	/** 检查是否支持缩略图
	 * @return*/
	public static  boolean isSupportThumb(String devMode) {
		if (devMode == null)
			return false;

        // A set flag wins. Otherwise only an exact raw match in un_support_thumb gives false, so
        // unknown models default to true.
        if(FunctionUtils.isSupprotFunction(modeMatchMethod(devMode),"function_thumb")) {
            return true;
        }

		for (String model : un_support_thumb) {
			if (model.equals(devMode))
				return false;
		}
		return true;
	}

	 /** 检查是否支持快速传输
     * @return*/
    public static  boolean isSupportQuickTransport(String devMode) {
        if (devMode == null)
            return false;

        // Same order as isSupportThumb: the flag for the key first, then an exact raw match in
        // un_support_quickTransport, then true.
        if(FunctionUtils.isSupprotFunction(modeMatchMethod(devMode),"function_support_quicktransport")) {
            return true;
        }

        for (String model : un_support_quickTransport) {
            if (model.equals(devMode))
                return false;
        }
        return true;
    }


    /** 是否支持单独使用第三方SDK */
    public static boolean isSupportThirdSdk () {
    	boolean isSupport = true;
        // Only BelteTix_Car turns this off. Every other app mode answers true.
        switch (GlobalConfig.appMode) {
            case BelteTix_Car:
                isSupport = false;
                break;
            default:
                break;
        }

        return isSupport;
    }

    /**
     * Milliseconds, since it is compared with differences of System.currentTimeMillis values.
     */
    private static final long SWITCH_PREIOD = 5000;
    /** 上次切换画质(视频/拍照)时间*/
    private static long lastSwitchImageQuality = 0;
    public static long getLastSwitchImageQuality() {
        return lastSwitchImageQuality;
    }
    public static void setLastSwitchImageQuality(long lastSwitchImageQuality) {
        // The allow checks subtract this from System.currentTimeMillis, so the stored value must
        // come from the same clock.
        VerConstant.lastSwitchImageQuality = lastSwitchImageQuality;
    }

    /** 上次切换H265编码方式时间*/
    private static long lastSwitchH265 = 0;
    public static long getLastSwitchH265() {
        return lastSwitchH265;
    }
    public static void setLastSwitchH265(long lastSwitchH265) {
        VerConstant.lastSwitchH265 = lastSwitchH265;
    }

    /**是否允许切换画质 */
    public static boolean isAllowSwitchImageQualityNow(Device device) {
        // The initial 0 makes the first check pass. A switch recorded at t and checked at t+3000
        // gives 3000 < 5000, so it is refused.
        if( System.currentTimeMillis() - getLastSwitchImageQuality() < SWITCH_PREIOD) {
            VLog.v(TAG, "isAllowSwitchImageQualityNow System.currentTimeMillis() - getLastSwitchImageQuality() = " + (System.currentTimeMillis() - getLastSwitchImageQuality()));
            return false;
        }

        return true;
    }

    /**是否允许切换h265 */
    public static boolean isAllowSwitchH265Now(Device device) {
        // Throttling applies only to models where isUnSupportSwitchH265 is true. All other devices
        // are always allowed.
        if(isUnSupportSwitchH265(device) && (System.currentTimeMillis() - getLastSwitchH265() < SWITCH_PREIOD)) {
            VLog.v(TAG, "isAllowSwitchH265Now System.currentTimeMillis() - getLastSwitchH265() = " + (System.currentTimeMillis() - getLastSwitchH265()));
            return false;
        }

        return true;
    }

    public static boolean isUnSupportSwitchImageQuality(Device device) {
        // True only for the LiteOS platform models listed in isLiteOsPlatform.
        if (isLiteOsPlatform(device)) {
            return true;
        }
        return false;
    }

    public static boolean isUnSupportSwitchH265(Device device) {
        if (isLiteOsPlatform(device)) {
            return true;
        }
        return false;
    }


    // 如果不支持预览，或者平台是liteos平台都需要单个下载
	public static boolean isDeviceNeedDownloadOneByOne (Device device) {
    	// For a null device, isLiteOsPlatform is false and isSupportPreview is true, so the result
    	// is false.
    	return isLiteOsPlatform(device) || !isSupportPreview(device);
	}

    public static boolean isLiteOsPlatform(Device device) {

	    // Uses the Device overload, so a null device yields "" and returns false.
	    String model = modeMatchMethod(device);

	    if(StringUtils.isEmpty(model)) {
	        return false;
        }

        // "BelteTix miniONE_nightvision_DT7" maps to "BelteTix miniONE" and is accepted. "BelteTix
        // miniONE_A6" is itself a series entry, keeps its own key, and is not.
        return CAM_MODEL_BELTETIX_MINIONE_series.equals(model)  || CAM_MODEL_BELTETIX_DX3_series.equals(model) ||
				CAM_MODEL_BELTETIX_MINIONE_CHERY.equals(model) || CAM_MODEL_BELTETIX_A2_series.equals(model);
    }


	public static boolean isNotSupportPasswordChange (Device device) {

		// "BelteTix Chery" is in neither model table, so its key is the raw model and is compared
		// ignoring case.
		return CAM_MODEL_BELTETIX_MINIONE_CHERY.equalsIgnoreCase(modeMatchMethod(device));
	}
	public static boolean isSuportUnlimitBrandWidth(String devMode){
		// Answers true for every input, including null.
		return true;
	}





	/** 判断是否支持实时预览功能*/
	public static boolean isSupportPreview (Device device) {
		if (device != null) {
			// Only the S800 key is refused. "BelteTix S800_x" maps to "BelteTix S800" and gives
			// false, while "BelteTix S801" is its own series key and gives true.
			if ("BelteTix S800".equalsIgnoreCase(modeMatchMethod(device))) {
				return false;
			}
		} else {
			return true;
		}

		return  true;
	}

	/**
	* 固件包格式化和reboot
	**/

	public static boolean supportFormatReboot(Device device) {
		// A null device gives false. Otherwise the normalised key must equal an entry exactly.
		if(device == null){
			return false;
		}
		for (String str:support_format_reboot) {
			if(str.equals(modeMatchMethod(device.model))){
				return true;
			}
		}
		return false;
	}
} // end of VerConstant
