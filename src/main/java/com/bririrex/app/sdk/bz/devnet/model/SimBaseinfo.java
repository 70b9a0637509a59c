/*
 * Holds one SIM card's state as parsed from the server and derives display and flow checks from
 * it. The category code selects the card family, the status string names a lifecycle stage, flag
 * gives the stop reason for a halted card, and planStatus and expiryDate describe the data plan.
 * The checks build on each other: isCaustom gates isNewCard, and both feed isNeedActivate. The
 * flow-alarm checks compare remainFlow with a threshold of 300, and the expiry checks compare
 * expiryDate with the current clock in milliseconds.
 */
package com.bririrex.app.sdk.bz.devnet.model;

import com.bririrex.app.sdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 车卡/流量卡信息模型
 */
public class SimBaseinfo {
    //卡类型
    public static final int CATEGORY_UNICOM = 0; //中国联通卡
    public static final int CATEGORY_UCPASS_1 = 1; //U卡快私有卡
    public static final int CATEGORY_unknown = 2; //unknown
    public static final int CATEGORY_UCPASS_2 = 3; //U卡快私有卡
    public static final int CATEGORY_ALI = 5; //阿里公有卡

    public static final String STATUS_ACTIVATED = "ACTIVATED_NAME";
    public static final String STATUS_HALT = "DEACTIVATED_NAME"; //生命周期停机
    public static final String STATUS_HALT_HALF = "HALF_DEACTIVATED_NAME"; //生命周期半停机
    public static final String STATUS_TEST = "TEST_READY_NAME"; //测试期
    public static final String STATUS_FE_FIX = "RETIRED_NAME"; //维修
    public static final String STATUS_INVENTORY = "INVENTORY_NAME"; //在库
    public static final double FLOW_ALARM = 300;  //流量低限门槛,300M
    public static final double FLOW_ALARM_300 = 300;  //流量低限门槛,300M
    public static final int SIM_TEMP_STOP_STATE = 4;   //流量暂停状态值
    public static final int SIM_NO_FLOW_STOP = 5;      //逻辑流量停流状态值
    /**
     * Stop-reason codes compared against flag; isFlowNormal also accepts SIM_NO_FLOW_STOP (5) in
     * flag.
     */
    public static final int SIM_STOP_REASON_NA = 0;
    public static final int SIM_STOP_REASON_TRAFFIC_USEUP = 1;
    public static final int SIM_STOP_REASON_AFTER_REPAIR = 2;
    public static final int SIM_STOP_REASON_USER = 3;

    public String iccid;  //卡号
    public String status;
    /**
     * Defaults to CATEGORY_UCPASS_1 when not set, so a fresh instance counts as a compatible
     * UCPass card that never needs activation.
     */
    public  int category = CATEGORY_UCPASS_1;  //卡类型
    public double remainFlow;   //剩余流量
    public double usedFlow;    //已用流量
    public double usedMonth;   //卡的计费周期总用量
    public double totalFlow;   //总流量
    /**
     * Epoch milliseconds, compared directly with System.currentTimeMillis().
     */
    public long expiryDate;    //到期日期
    public int daySpace;    //距离到期天数
    public int btnDesc;       //布控/撤控按钮文本节点
    public String desc;  //流量套餐预设描述
    public int planStatus;  //流量套餐状态
    public int flag;            //停机原因
    public double discount;  //折扣率
    public long activated_date;  //激活时间
    public long deactivated_date; //完全停机时间
    public long half_deactivated_date; //半停机时间
    public int expiryProtectDate; //过期自动保停开关
    public String packageName; //车卡套餐名称
    public double totalPackageFlow; //套餐流量总量
    /**
     * Starts as an empty list rather than null.
     */
    public List<Package> extend = new ArrayList<>(); //车卡所包含的子套餐信息
    public static class Package{
        public String order;
        public String packageName;
        public String desc;
        public String getOrder() {
            return order;
        }
        public void setOrder(String order) {
            this.order = order;
        }
        public String getPackageName() {
            return packageName;
        }
        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
        public String getDesc() {
            return desc;
        }
        public void setDesc(String desc) {
            this.desc = desc;
        }
        
    }
    
    //是否是兼容的卡
    public boolean isCaustom(){
        // Every category except CATEGORY_unknown counts, including values with no constant, such
        // as 4.
        return category != CATEGORY_unknown;
    }

    public boolean isCaustomUnicom(){
        return category == CATEGORY_UNICOM;
    }

    public boolean isCaustomUCPass(){
        return category == CATEGORY_UCPASS_1|| category == CATEGORY_UCPASS_2;
    }

    /**
     * Checks run in order: ALI and UCPass cards never need activation, and unknown cards never do;
     * any other card needs it when new or when fully halted for repair (flag 2), e.g. a Unicom
     * card in TEST_READY_NAME returns true, and the same card in ACTIVATED_NAME returns false.
     */
    public boolean isNeedActivate() {
        //阿里卡和U卡快卡不管什么状态都不需要激活
        if(category == CATEGORY_ALI || isCaustomUCPass()) {
            return false;
        }

        if (!isCaustom()) {
            return false;
        }

        if (isNewCard()) {
            return true;
        }

        if (STATUS_HALT.equals(status) && flag == SIM_STOP_REASON_AFTER_REPAIR) {
            return true;
        }
        return false;
    }

    /**
     * 是否新卡未完成三方同步流程
     * @return
     */
    public boolean isNewCard() {
        // Only compatible cards in the test or inventory stage count as new; the constant is the
        // receiver of equals, so a null status gives false.
        if (isCaustom()) {
            if (STATUS_TEST.equals(status) || STATUS_INVENTORY.equals(status)) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 是否完全停机
     *
     * @return
     */
    public boolean isSimHalt() {
        // Half-stopped and repair states also count as halted, so a HALF_DEACTIVATED_NAME card is
        // halted here and normal in isFlowNormal.
        return STATUS_HALT.equals(status) || STATUS_HALT_HALF.equals(status)
                || STATUS_FE_FIX.equals(status);
    }

    /**
     * 是否正常使用状态，在流量低于阀值、预期失效时，此状态也返回true
     * @return
     */
    public boolean isFlowNormal(){
        // A fully halted card is normal only when flag is traffic used up (1), user stop (3) or 5;
        // a card halted for repair (2) or with reason 0 is not.
        if(STATUS_ACTIVATED.equals(status) || STATUS_HALT_HALF.equals(status)){
            return true;
        }

        if(STATUS_HALT.equals(status)
                && (flag == SIM_STOP_REASON_TRAFFIC_USEUP || flag == SIM_STOP_REASON_USER
                    || flag == SIM_NO_FLOW_STOP)) {
            return true;
        }
        return false;
    }

    /**
     * 流量是否正常套餐
     * @return
     */
    public boolean isFlowOk(){
        // Only planStatus 2 passes here and only 0 passes isFlowOverdue; any other value satisfies
        // neither check.
        return planStatus == 2;
    }
    /**
     * 流量是否过期
     * @return
     */
    public boolean isFlowOverdue(){
        return planStatus == 0;
    }

    /**
     * 是否有流量低额消息提示
     *
     * @return
     */
    public boolean isFlowAlarm() {
        // New cards are exempt; otherwise this uses the same inclusive threshold as isFlowLack,
        // e.g. remainFlow 300 alarms and 300.1 does not.
        if (isNewCard()) {
            return false;
        }
        return remainFlow <= FLOW_ALARM_300 ;
    }

    /**
     * 是否有流量低限提示，轻微
     *
     * @return
     */
    public boolean isFlowLack() {
        return remainFlow <= FLOW_ALARM_300;
    }

    /**
     * 是否流量过期告警,少于5天流量过期
     * @return
     */
    public boolean isFlowExpiredAlarm() {
        // The window is 0 to 5 days in milliseconds (5*24*60*60*1000 = 432,000,000, which fits in
        // an int), so an expiry already in the past falls outside it.
        return expiryDate - System.currentTimeMillis() <= 5 * 24 * 60 * 60 * 1000
                && expiryDate - System.currentTimeMillis() >= 0;
    }

    /**
     * 是否流量已过期
     * @return
     */
    public boolean isFlowSimHasExpired() {
        // True only strictly after expiryDate; at exact equality this is false, and getRemainDay
        // still shows a day count.
        return System.currentTimeMillis() - expiryDate > 0;
    }

    /**
     * 剩余多少天
     *
     * @return
     */
    public String getRemainDay() {
        long currentTime = System.currentTimeMillis();
        // The day count comes from TimeUtils.getDaySpace plus the 天 suffix; a past expiry shows
        // the expired label instead.
        if (expiryDate >= currentTime) {
            return TimeUtils.getDaySpace(expiryDate) + "天";
        }else{
            return "已过期";
        }
    }

    @Override
    public String toString() {
        return "SimBaseinfo{" +
                "iccid='" + iccid + '\'' +
                ", status='" + status + '\'' +
                ", category=" + category +
                ", remainFlow=" + remainFlow +
                ", usedFlow=" + usedFlow +
                ", usedMonth=" + usedMonth +
                ", totalFlow=" + totalFlow +
                ", expiryDate=" + expiryDate +
                ", planStatus=" + planStatus +
                ", flag=" + flag +
                ", activated_date=" + activated_date +
                ", deactivated_date=" + deactivated_date +
                ", half_deactivated_date=" + half_deactivated_date +
                ", packageName='" + packageName + '\'' +
                ", totalPackageFlow=" + totalPackageFlow +
                '}';
    }
}
