/*
 * Lists the asynchronous message ids a device can report, each paired with a model number.
 * MailMsgHandler combines that number with the terminal's devApiType to pick a handler. getMsgById
 * resolves an incoming id through valueOf, so the text must equal a constant's name exactly, case
 * included. Every constant's msgId equals its name except MSG_UNKNOW, whose msgId "msg_unknow" is
 * therefore not matched by getMsgById. Unmatched ids are logged and return null.
 */
package com.bririrex.app.sdk.api.mail;

import com.bririrex.app.sdk.utils.VLog;

/**
 @note 相机请求的消息
 */
public enum VYMailMsg {
    MSG_PlaybackFileSwitched("MSG_PlaybackFileSwitched", 3),
    MSG_EventOccured("MSG_EventOccured", 2),       //event occured
    MSG_DeleteEvent("MSG_DeleteEvent", 2),    //deleted
    MSG_CameraCaptureDone("MSG_CameraCaptureDone", 3),   //picture taken
    MSG_PlaybackListUpdate("MSG_PlaybackListUpdate", 3),
    MSG_MMCWarning("MSG_MMCWarning", 1),
    MSG_TopvdnStatus("MSG_TopvdnStatus", 1),

    MSG_RecordSizeWarning("MSG_RecordSizeWarning", 1),
    MSG_AssociateStart("MSG_AssociateStart", 1),    //关联开始告警
    MSG_PlaybackLiveSwitch("MSG_PlaybackLiveSwitch", 3),
    MSG_PowerDown("MSG_PowerDown", 1),    //关机告警
    MSG_ButtonMatch("MSG_ButtonMatch", 1),    //无线按键配对告警
    MSG_ButtonBattery("MSG_ButtonBattery", 1),    //无线按键电量告警

    MSG_CameraNeedUpdate("MSG_CameraNeedUpdate", 1),
    MSG_PbResolutionChanged("MSG_PbResolutionChanged", 3),
    MSG_SetRouterAuth("MSG_SetRouterAuth", 1),
    MSG_UpdateFailed("MSG_UpdateFailed", 1),


    MSG_RecordStatusChanged("MSG_RecordStatusChanged", 1),   //可用录像时间变化
    MSG_TrackInfoChanged("MSG_TrackInfoChanged", 1),   //热点信息改变
    MSG_EDogStatusChanged("MSG_EDogStatusChanged", 1),   //电子狗状态改变
    MSG_BindWifiBegin("MSG_BindWifiBegin", 1),   //开始断开所有连接
    MSG_BindWifiResult("MSG_BindWifiResult", 1),   //连接成功
    MSG_OtherWifiStateChanged("MSG_OtherWifiStateChanged", 1),   //其他wifi模块状态改变
    MSG_ModuleState("MSG_ModuleState", 1),   //模块状态改变
    MSG_CallTopVdnMedia("MSG_CallTopVdnMedia", 1),   //手机视频加速地址以及指令改变
    MSG_RearCamStateChanged("MSG_RearCamStateChanged", 1),   //后摄像头状态变化
    MSG_WiFi_To_Sta("MSG_WiFi_To_Sta", 1),   //WiFi切换为STA模式，用于wifi通过手机热点联网
    MSG_4GStatusChange("MSG_4GStatusChange", 1),//4G模块状态改变
    MSG_4GPlugStatus("MSG_4GPlugStatus", 1),//4G模块插拔状态

    MSG_AR_State_Change("MSG_AR_State_Change", 1),   //AR模块状态变化
    MSG_SimState_Change("MSG_SimState_Change", 1),   //Sim卡状态变换
    MSG_GpsState("MSG_GpsState", 5),   //gps状态改变
    MSG_GpsData("MSG_GpsData", 5),   //gps数据
    MSG_GsensorData("MSG_GsensorData", 5),
    MSG_SportPointData("MSG_SportPointData", 5),
    MSG_GpsDataReady("MSG_GpsDataReady", 5),
    MSG_AddGpxFile("MSG_AddGpxFile", 5),   //有新的GPX可下载
    MSG_AddGitFile("MSG_AddGitFile", 5),   //有新的GIT可下载
    MSG_AddGsxFile("MSG_AddGsxFile", 5),   //有新的GSX可下载
    MSG_AddGstFile("MSG_AddGstFile", 5),   //有新的GST可下载
    MSG_GyroData("MSG_GyroData", 5),
    MSG_AdasState("MSG_AdasState", 6),   // ADAS状态改变
    /**
     * Msg Decode 未识别的消息
     */
    MSG_UNKNOW("msg_unknow", -1);

    /**
     * getMsgById does not read this field. MailMsgHandler compares it with the incoming msgid to
     * give MSG_EventOccured priority.
     */
    public String msgId;
    /**
     * Handler group used for dispatch. Values here are 1, 2, 3, 5 and 6, and -1 for MSG_UNKNOW.
     */
    public int model;
    VYMailMsg(String msgId, int model) {
        this.msgId = msgId;
        this.model = model;
    }

    public static VYMailMsg getMsgById(String msgName){
        try {
            // valueOf throws for an unmatched name and for null. Both cases are caught here,
            // logged, and turned into null.
            return VYMailMsg.valueOf(msgName);
        }catch (Exception e){
            VLog.e("MailMsg", "unknow msg:"+msgName);
            return null;
        }
    }
}
