/*
 * Holds the state of one SIM card: plug and life state, stop reason, traffic figures in megabytes,
 * and the bought and current-month plan lists. Its instance methods derive display decisions from
 * lifeState, assistantflag and simCardType, comparing lifeState against string constants with
 * equals called on the constant, so a null lifeState simply matches nothing. Its static helpers
 * format a megabyte value as an M or G figure, switching to G at 1024, and getFlowShowUnit picks
 * the suffix that matches the bare-number variants.
 */
package com.bririrex.app.sdk.bz.vod.model;

import com.bririrex.app.sdk.utils.VLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * sim卡相关参数信息
 *
 */
public class SimCardParamInfo {

	private static final String TAG = "SimCardParamInfo";
	//不支持流量卡
	public static final int NOT_SUPPORT_SIMCARD = 0;
	//支持流量卡
	public static final int SUPPORT_SIMCARD = 1;
	
	
	//4g模块关闭
	public static final int MOUDLE_4G_STATUS_IN = 1;
	//4g模块打开
	public static final int MOUDLE_4G_STATUS_OUT = 0;
	
	/**
	 * Defaults to 1, so a fresh instance counts as having a card inserted.
	 */
	public int plugstatus = 1;//1:插入sim卡 ，0：未插入Sim卡
	//套餐状态:PLAN_STATUS_OVERDUE、PLAN_STATUS_FLOW_FINISH、PLAN_STATUS_FLOW_NORMAL
	public int planStatus = 2;
	//可用流量(M)
	public double dataUsedThisMonth;
	//是否是新版支持流量功能的sim卡
	public int simSupport;//1是,0否
	//sim卡号
	public String simCcid;
	public String imei;
	public long expiryDate;
	//sim卡生命周期状态
	public String lifeState;
	//最近一次状态修改时间
	public long lastModifyDate;
	//临时状态修改时间
	public long tempModifyDate;
	public boolean isUserClickSimEnableTip = false;
	//停卡原因 1 表示欠费停卡，2表示维修后停卡，3表示用户手动停卡。0表示没有停卡原因，如果lifestate 不是 DEACTIVATED, assistantflag 补充字段无效
	public int assistantflag;
	//当前网络sim卡激活的情况 0表示未激活，1表示激活
	public int simNetworkState;
	//总流量(M)
	public double dataTotalTraffic;
	//已用流量(M)
	public double dataUsedTraffic;
	//剩余流量(M):在获取设备激活信息接口中没有用到
	public double dataRemainTraffic;
	// 月流量告警阀值(M)
	public double dateAlarmThreashold = -1;
	// 流量告警阀值(M)
	public double flowAlarmThreshold = 0.1;
	//当前所有套餐明细
	public  List<BoughtRatePlan> boughtRatePlans = new ArrayList<>();
	//当前月所有套餐明细
	public List<BoughtRatePlan> curMonthPlans = new ArrayList<>();
	//sim卡类型 0-定制流量卡， 1-新定制流量卡(SIM_TYPE_UCPAAS_CUSTOM) 2-新卡（不再显示流量的卡） 3-新定制流量卡(SIM_TYPE_UCPAAS_CUSTOM_NEW) 5-新定制流量卡(SIM_TYPE_UCPAAS_CUSTOM_ALI)
	public int simCardType = SIM_TYPE_UCPAAS_CUSTOM;
	
	/**
	 * planStatus starts at 2, which is PLAN_STATUS_FLOW_NORMAL.
	 */
	public static final int PLAN_STATUS_OVERDUE = 0;
	public static final int PLAN_STATUS_FLOW_FINISH = 1;
	public static final int PLAN_STATUS_FLOW_NORMAL = 2;
	

	/**
	 * lifeState holds one of these strings, and each check below combines it with assistantflag.
	 */
	public final static String SIM_LIFE_ENABLE_STATE = "ACTIVATED_NAME"; //卡激活
	public final static String SIM_LIFE_HALF_STOP_NAME = "HALF_DEACTIVATED_NAME";//半停状态,即未充值，超出流量后状态
	public final static String SIM_LIFE_STORAGE_STATE = "INVENTORY_NAME";//库存（可激活）
	public final static String SIM_LIFE_TEST_STATE = "TEST_READY_NAME";//测试（可激活)
	public final static String SIM_LIFE_STOP_STATE = "DEACTIVATED_NAME";//停卡（可激活）

	/**
	 * Codes 0, 1, 3 and 5 are custom cards and 2 is the common card. Only the custom codes can
	 * make isNeedSimEnableTip true.
	 */
	public final static int SIM_TYPE_BELTETIX_CUSTOM = 0;
	public final static int SIM_TYPE_UCPAAS_CUSTOM = 1;
	public final static int SIM_TYPE_UCPAAS_CUSTOM_NEW = 3;
	public final static int SIM_TYPE_UCPAAS_CUSTOM_ALI = 5;
	public final static int SIM_TYPE_COMMON = 2;

	public final static int SIM_TEMP_STOP_STATE = 4;//暂时停卡已YearMonth为依据

	/**
	 * assistantflag is compared against this value in isSimFLowShowNormalState, alongside the
	 * SIM_STOP_REASON_* codes.
	 */
	public final static int SIM_NO_FLOW_STOP = 5;//无流量停卡

	public final static int SIM_STOP_REASON_NA = 0;//无停卡原因
	public final static int SIM_STOP_REASON_TRAFFIC_USEUP = 1;//无流量停卡
	public final static int SIM_STOP_REASON_AFTER_REPAIR = 2;//维修后停卡
	public final static int SIM_STOP_REASON_USER = 3;//用户手动停卡
	
	/**
	 * Traffic values are in megabytes, and anything at or above 1024 is divided by this value and
	 * shown in G.
	 */
	public final static double ONE_GB_FLOW = 1024;
	
	//sim卡是否限制购买流量的类型，限制最后购买时间和购买流量的号码
	public double LimitBuyMaxFlow;
	
	

	@Override
	public String toString() {
		// imei, expiryDate, both plan lists and LimitBuyMaxFlow are left out of this text.
		return "SimCardParamInfo{" +
				"plugstatus=" + plugstatus +
				", planStatus=" + planStatus +
				", dataUsedThisMonth=" + dataUsedThisMonth +
				", simSupport=" + simSupport +
				", simCcid='" + simCcid + '\'' +
				", lifeState='" + lifeState + '\'' +
				", lastModifyDate=" + lastModifyDate +
				", tempModifyDate=" + tempModifyDate +
				", isUserClickSimEnableTip=" + isUserClickSimEnableTip +
				", assistantflag=" + assistantflag +
				", simNetworkState=" + simNetworkState +
				", dataTotalTraffic=" + dataTotalTraffic +
				", dataUsedTraffic=" + dataUsedTraffic +
				", dataRemainTraffic=" + dataRemainTraffic +
				", dateAlarmThreashold=" + dateAlarmThreashold +
				", flowAlarmThreshold=" + flowAlarmThreshold +
				",simCardType=" + simCardType +
				'}';
	}

	/**
	 * Collects the main plans (type 1) from both the current-month and the all-plans lists and
	 * returns a Calendar set to the latest expiry among them. It returns null when neither list
	 * has one. For example, expiries 100, 300 and 200 give a calendar at 300, and a plan present
	 * in both lists cannot change that maximum.
	 */
	public Calendar getLastBoughtRatePlanCal() {
	    List<BoughtRatePlan> mainPlanList = new ArrayList<>();
		for (BoughtRatePlan bp : curMonthPlans) {
		    // Every plan must have a non-null rate plan, or this comparison throws
		    // NullPointerException.
		    if (bp.getSimRatePlan().getRatePlanType() == 1)
		        mainPlanList.add(bp);
		}
		for (BoughtRatePlan bp : boughtRatePlans) {
		    if (bp.getSimRatePlan().getRatePlanType() == 1)
		        mainPlanList.add(bp);
		}
		if (mainPlanList.size() == 0)
			return null;
		// The instance's current time is overwritten at once, so only its time zone and locale
		// carry over.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mainPlanList.get(0).getExpiryDate());
		for (BoughtRatePlan bp : mainPlanList) {
			long t = bp.getExpiryDate();
			if (calendar.getTimeInMillis() < t)
				calendar.setTimeInMillis(t);
		}
		return calendar;
	}

	/**
	 * 判断当月是否购买了主套餐
	 */
	public boolean isMainPalnInCurMonth() {
		// Only curMonthPlans is checked, unlike getLastBoughtRatePlanCal, which also scans
		// boughtRatePlans.
		for (BoughtRatePlan bp : curMonthPlans) {
			if (bp.getSimRatePlan().getRatePlanType() == 1)
				return true;
		}
		return false;
	}
	
	/**
	 * 是否用户手动OFF卡
	 */
	public boolean isUserSelfStopSim() {
		return SIM_LIFE_STOP_STATE.equals(lifeState) && assistantflag == SimCardParamInfo.SIM_STOP_REASON_USER;
	}
	
	/**
	 * 是否需要显示sim开通卡的通知
	 */
	public boolean isNeedSimEnableTip() {
		VLog.d(TAG, "lifeState:"+lifeState+", simCardType = "+simCardType);
		// Because && binds tighter than ||, the repair reason qualifies only DEACTIVATED_NAME.
		// INVENTORY_NAME or TEST_READY_NAME give true whatever the flag, while DEACTIVATED_NAME
		// with flag 3 gives false.
		if(isBeltetixCustomSimCard() || isUcpaasCustomSimCard()){
			return SIM_LIFE_STORAGE_STATE.equals(lifeState) || SIM_LIFE_TEST_STATE.equals(lifeState)
					|| SIM_LIFE_STOP_STATE.equals(lifeState) && 
					assistantflag == SimCardParamInfo.SIM_STOP_REASON_AFTER_REPAIR;
		}else{
			return false;
		}
		
	}

	/**
	 * sim卡是否显示正常流量状态(显示SIM_STATUS_NORMAL状态)
	 * 正常的状态包括：
	 * SIM_LIFE_ENABLE_STATE //卡激活
	 * SIM_LIFE_STOP_STATE	//停卡（可激活）
	 * 		SIM_NO_FLOW_STOP  //正常往月底停卡
	 * 		SIM_STOP_REASON_TRAFFIC_USEUP //无流量停卡
	 * 		SIM_STOP_REASON_USER //手动停卡
	 * SIM_LIFE_HALF_STOP_NAME //半停状态
	 */
	public boolean isSimFLowShowNormalState() {
		// By precedence, the stop-reason test applies only to DEACTIVATED_NAME. For example, flag
		// 2 (after repair) with that state gives false, while ACTIVATED_NAME or
		// HALF_DEACTIVATED_NAME give true for any flag.
		return SIM_LIFE_ENABLE_STATE.equals(lifeState)
				|| SIM_LIFE_STOP_STATE.equals(lifeState) && (assistantflag == SIM_STOP_REASON_USER || assistantflag == SIM_NO_FLOW_STOP || assistantflag == SIM_STOP_REASON_TRAFFIC_USEUP)
				|| SIM_LIFE_HALF_STOP_NAME.equals(lifeState);
	}

	/**
	 * Zero or less gives "0.00". 2048 gives "2.00" in G terms, 0.5 gives "0.50", and 12.5 gives
	 * "12.50". Values below 1 use "#0.00" because "#.00" would drop the leading zero and print
	 * ".50". DecimalFormat uses the default locale, so the decimal separator may not be a dot.
	 */
	public static String getFlowShowStr(double traffic) {
	    String str;
		if (traffic <= 0)
		    return "0.00";
		else if (traffic >= ONE_GB_FLOW) {
		    DecimalFormat df = new DecimalFormat("#.00");
		    str = df.format(traffic/ONE_GB_FLOW);
		} else if (traffic < 1) {
            DecimalFormat df = new DecimalFormat("#0.00");
            str = df.format(traffic);
        } else {
            DecimalFormat df = new DecimalFormat("#.00");
            str = df.format(traffic);
        }
		return str;
    }


	/**
	 * Follows the same branches but appends the unit. For example, 1536 with saveOneDecimal true
	 * gives "1.5G", and 0.25 with it false gives "0.25M".
	 */
	public static String getFlowShowStr(double traffic, boolean saveOneDecimal) {
		String str;
		if (traffic <= 0) {
			return saveOneDecimal ? "0.0M" : "0.00M";
		} else if (traffic >= ONE_GB_FLOW) {
			DecimalFormat df = new DecimalFormat(saveOneDecimal ? "#.0" : "#.00");
			str = df.format(traffic/ONE_GB_FLOW) + "G";
		} else if (traffic < 1) {
			DecimalFormat df = new DecimalFormat(saveOneDecimal ? "#0.0" : "#0.00");
			str = df.format(traffic) + "M";
		} else {
			DecimalFormat df = new DecimalFormat(saveOneDecimal ? "#.0" : "#.00");
			str = df.format(traffic) + "M";
		}
		return str;
	}

	/**
	 * Uses two decimal places.
	 */
	public static String getFlowShowStrWithNoUnit(double traffic) {
		return getFlowShowStrWithNoUnit(traffic,false);
	}
	/**
	 * Gives the same digits as the unit-suffixed variant without the suffix. getFlowShowUnit
	 * supplies the matching "M" or "G".
	 */
	public static String getFlowShowStrWithNoUnit(double traffic, boolean saveOneDecimal) {
		String str;
		if (traffic <= 0) {
			return saveOneDecimal ? "0.0" : "0.00";
		}else if (traffic >= ONE_GB_FLOW) {
			DecimalFormat df = new DecimalFormat(saveOneDecimal ? "#.0" : "#.00");
			str = df.format(traffic/ONE_GB_FLOW);
		} else if (traffic < 1) {
			DecimalFormat df = new DecimalFormat(saveOneDecimal ? "#0.0" : "#0.00");
			str = df.format(traffic);
		} else {
			DecimalFormat df = new DecimalFormat(saveOneDecimal ? "#.0" : "#.00");
			str = df.format(traffic);
		}
		return str;
	}

	public boolean isBeltetixCustomSimCard() {
		return simCardType == SIM_TYPE_BELTETIX_CUSTOM;
	}
	
	public boolean isUcpaasCustomSimCard() {
		// The three UCPAAS codes 1, 3 and 5 all count as UCPAAS custom cards.
		return simCardType == SIM_TYPE_UCPAAS_CUSTOM || simCardType == SIM_TYPE_UCPAAS_CUSTOM_NEW || simCardType == SIM_TYPE_UCPAAS_CUSTOM_ALI;
	}

	/**
	 * Returns "G" only when traffic is at least 1024. Zero, negative and smaller values all give
	 * "M", which matches the branches of the formatters.
	 */
	public static String getFlowShowUnit(double traffic) {
		String unit = "M";
		if (traffic <= 0) {
			return unit;
		}else if (traffic >= ONE_GB_FLOW) {
			unit = "G";
		}
		return unit;
	}
}
