/*
 * Lists the integer result codes reported by the SDK's operations, with zero meaning success.
 * Generic failures are small negative numbers. Download, upload, parsing and transport errors sit
 * in one hex block, and device negotiation errors in another. Server, login and
 * device-authorisation results use their own literal values.
 */
package com.bririrex.app.sdk;

/**
 * Holds only static final int fields, so each is a constant expression. Values written as
 * arithmetic are evaluated once to a single int. Callers should compare results against these
 * names rather than raw numbers.
 */
public class ErrCode {

	    /**操作成功*/
	    public static final int COMN_OK = 0x000;
	    /**操作失败*/
	    public static final int COMN_FAILED = -1;
	    /**操作返回未知错误(无法判断是成功还是失败)*/
	    public static final int UNKNOWN_ERR = -2;
	    /**网络异常*/
	    public static final int COMN_NETWORK_ERR = -2 -1;
	    /**下载操作错误 - 大小字段不正确*/
	    public static final int DOWN_SIZE_INCORRECT = 0x1001;
	    /**下载操作错误 - 大小字段为空*/
	    public static final int DOWN_SIZE_NULL = 0x1002;
	    /**下载过程服务器没有响应*/
	    public static final int DOWN_SERVER_NO_RSP = 0x1003;
	    /**下载过程中手动停止*/
	    public static final int DOWN_MANUAL_STOP = 0x1004;
	    /**上传服务器报错*/
	    public static final int UPLOAD_SERVER_ERR = 0x1010;
	    /**上传IO错误*/
	    public static final int UPLOAD_IO_ERR = 0x1011;
	    /**HTTP应答错误*/
	    public static final int HTTP_RSP_ERR = 0x1012;
	    /**解析json 错误*/
	    public static final int COMN_PHRASE_JSON_ERR = 0x1013;
	    /**解析xml 错误*/
	    public static final int COMN_PHRASE_XML_ERR = 0x1014;
	    /**网络传输错误*/
	    public static final int TRANSPORT_LAYER_ERR = 0x1015;
	    /**网络传输错误*/
	    public static final int AV_TCP_EXP = 0x1016;
	    /**网络传输错误*/
	    public static final int AV_TCP_DISCONNECTED = 0x1017;
	    /**网络传输错误*/
	    public static final int AV_TCP_END = 0x1018;
	    /**wifi连接-设备不支持*/
	    public static final int CONN_DEV_NOT_SUPPORT = -0x1001;
	    /**用户未登录*/
	    public static final int SVR_NOT_LOGON = 60000 - 23136;
	    /**登录时输入的用户名非法，可能含有中文*/
	    public static final int SVR_USER_NAME_ILLEGAL = 70000 - 4458;
	    /**能力协商失败*/
	    public static final int DEV_CAPNEGOTIATION_FAILED = 0x2001;
	    /**登陆时，设备sim卡号未认证的错误*/
	    public static final int DEV_LEGAL_ERR = 0x2002;
	    /**登录时所在终端互斥，用户已被其他设备踢下线*/
	    public static final int LOGIN_OVER_NUM = 1996488783;
	    /**登录时登录会话超时*/
	    public static final int LOGIN_SESSION_TIMEOUT = 1996488770;
	    /**普通请求时会话已过期*/
	    public static final int NORMAL_SESSION_TIMEOUT = 1996488765;
	    /**设备会话错误*/
	    public static final int LOGIN_SESSION_ERROR = 1996488773;
	    /**设备未被激活*/
	    public static final int SERVER_REJECTEE_LOGIN = 1996488784;
	    /**设备未被激活，已被同一个用户其他账号绑定*/
	    public static final int BINDING_LOGIN_SERVER_REJECTEE_OTHER = 1996488789;
	    /**设备UDP 获取ip失败*/
	    public static final int IOV_DEVICE_UDP_GET_IP_FAIL = 1996488790;
	    /**未授权设备(被其他用户分享)*/
	    public static final int DEV_AUTHORITY_BY_OTHER_USER = 629143;
	    /**未授权设备(未分享)*/
	    public static final int DEV_AUTHORITY_BY_NO_USER = 2;
	    /**设备不允许该操作*/
	    public static final int DEV_NOT_ALLOW_OPT = 1996488797;


}
