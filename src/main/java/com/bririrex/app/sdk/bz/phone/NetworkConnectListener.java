package com.bririrex.app.sdk.bz.phone;

import com.bririrex.app.sdk.UCode;

/**
 * 网络连接事件监听
*/
public abstract class NetworkConnectListener implements UCode{
    /**
     * Stays 0 until setUCode is called. This class only stores the code and never reads it itself.
     */
    private int uCode = 0;
    /**
     * 说明：连接结果
     * @param connectSuccess
     * @param isWifiCnt 在连接wifi
     */
    public abstract void onConnectResult(boolean connectSuccess, boolean isWifiCnt);
    
    /**
     * 
     * 说明：连接过程
     * 建议：外部自行根据情况处理，如进度或者失败原因UI等。
     * @return 是否要继续
     */
    public abstract boolean onConnecting();
    
    /**
     * 
     * 说明：连线前置事件
     * 建议：外部可自行实现对连线前事宜的处理，如设备断开清理UI等
     * @param isWifi 是Wifi方式连接
     * @param isReConn 是重连
     * @return 是否要继续
     */
    public abstract boolean onPreConn(boolean isWifi, boolean isReConn);
    
    /**
     * 说明：网络异常
     * 建议：外部可自行根据异常类型，给用户给出具体的提示
     * @param type
     */
    public abstract void onException(int type);

    public void setUCode(int code) {
        uCode = code;
    }

    public int getUCode() {
        return uCode;
    }
}
