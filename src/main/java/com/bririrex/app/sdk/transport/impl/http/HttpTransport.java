/*
 * Sends camera commands and fetches camera files over HTTP. sendSynCmd picks the dialect from the
 * message's device, or else from the transport's terminal. Api type 1 goes to a lazily made XML
 * client; any other value goes to sendJsonCmd, which opens one HttpURLConnection per command,
 * sends the stored session cookie, stores any new one and hands the body to parseJsonRsp. The
 * cookie map is static, so every instance talking to the same address and port shares one session.
 * download builds the file URL from the same base and leaves transfer and reporting to
 * HttpDownloader. init or the two-argument constructor must set the address first; until then
 * commands return ERR_UNINIT and downloads report it.
 */
package com.bririrex.app.sdk.transport.impl.http;

import com.bririrex.app.sdk.transport.IDataHandler;
import com.bririrex.app.sdk.transport.ITransport;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.constant.TransportConstants;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.model.ConnInfo;
import com.bririrex.app.sdk.transport.model.HttpConnInfo;
import com.bririrex.app.sdk.transport.model.HttpSendMsg;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.transport.model.Terminal;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.VLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Command and file transport of a camera over HTTP.
 * <p>
 * JSON dialect (api type 0): a command is sent as {httpMethod} base + httpUrlPre + command name
 * (e.g. POST http://ip:80/vcam/cmd.cgi?cmd=DEV_LOGIN_AUTH) with the handler's payload as JSON body;
 * the camera answers {"errcode": faultNo, "data": object or JSON text}. The session cookie the
 * camera sets is kept per camera address and sent with every later command.
 * XML dialect (api type 1): GET through XmlSyncHttpClient.
 * Files are fetched from base + "/" + name.
 */
public class HttpTransport implements ITransport {
    private static final String TAG = "HttpTransport";
    /** Session cookies by "ip:port", shared by every transport to that camera. */
    private static final Map<String, String> cookies = new HashMap<String, String>();

    /**
     * Null until init or the two-argument constructor sets it; sendSynCmd, download and isRunning
     * all test it.
     */
    private HttpConnInfo connInfo;
    private Terminal terminal;
    private XmlSyncHttpClient xmlClient;

    public HttpTransport() {
    }

    /**
     * A transport to the camera at ipAddr on NetworkContast.HTTP_PORT, with the URL prefix of the
     * terminal's api type.
     */
    public HttpTransport(Terminal terminal, String ipAddr) {
        this.terminal = terminal;
        HttpConnInfo info = new HttpConnInfo();
        info.ipAddr = ipAddr;
        info.port = NetworkContast.HTTP_PORT;
        // A null terminal falls back to api type 0, the JSON dialect.
        info.httpUrlPre = TransportConstants.getUrlPre(terminal == null ? 0 : terminal.devApiType);
        this.connInfo = info;
    }

    @Override
    public void init(ConnInfo info) throws TransportUnInitiallizedException {
        if (info == null || info.ipAddr == null) {
            throw new TransportUnInitiallizedException("no camera address");
        }
        if (info instanceof HttpConnInfo) {
            connInfo = (HttpConnInfo) info;
        } else {
            // A plain ConnInfo carries no HTTP settings, so only address and port are copied.
            // Protocol and read timeout come from the HttpConnInfo defaults, and the prefix comes
            // from the terminal's api type.
            HttpConnInfo hinfo = new HttpConnInfo();
            hinfo.ipAddr = info.ipAddr;
            hinfo.port = info.port;
            hinfo.httpUrlPre = TransportConstants.getUrlPre(terminal == null ? 0 : terminal.devApiType);
            connInfo = hinfo;
        }
    }

    private String cookieKey() {
        return connInfo.ipAddr + ":" + connInfo.port;
    }

    @Override
    public Object sendSynCmd(SendMsg msg) {
        if (connInfo == null) {
            RspMsg rsp = new RspMsg();
            rsp.faultNo = TransportConstants.ERR_UNINIT;
            return rsp;
        }
        // The message's own device wins over the transport's terminal, so one transport can serve
        // a camera whose api type changed after construction.
        int apiType = msg.device != null ? msg.device.devApiType : (terminal == null ? 0 : terminal.devApiType);
        String method = msg instanceof HttpSendMsg ? ((HttpSendMsg) msg).httpMethod : HttpSendMsg.METHOD_GET;
        // the prefix follows the api type the camera has now (it is learnt after the transport is made)
        String urlPre = msg.device != null ? TransportConstants.getUrlPre(apiType) : connInfo.httpUrlPre;
        String url = connInfo.getBaseUrl() + urlPre + msg.sendCmdStr;
        RspMsg rsp;
        // Only api type 1 takes the XML path; 0 and any other value use the JSON dialect.
        if (apiType == 1) {
            rsp = sendXmlCmd(url);
        } else {
            rsp = sendJsonCmd(url, method, msg.payloadStr);
        }
        // Filled in on both paths so the caller can tell which camera answered.
        rsp.device = msg.device;
        if (TransportConstants.IS_SHOW_REC_LOG) {
            VLog.v(TAG, method + " " + url + " payload:" + msg.payloadStr + " -> " + rsp);
        }
        return rsp;
    }

    /**
     * Synchronized so the shared XML client is made once and used by only one command at a time on
     * this transport.
     */
    private synchronized RspMsg sendXmlCmd(String url) {
        if (xmlClient == null) {
            xmlClient = new XmlSyncHttpClient();
        }
        return xmlClient.get(url, null);
    }

    private RspMsg sendJsonCmd(String url, String method, String payload) {
        // Starts with an empty data object, so callers get a non-null jsonRstData even when the
        // request fails before any answer.
        JsonRspMsg rsp = new JsonRspMsg();
        rsp.jsonRstData = new JSONObject();
        HttpURLConnection conn = null;
        String body;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(NetworkContast.CONNECT_TIMEOUT);
            conn.setReadTimeout(connInfo.readTimeout);
            conn.setRequestMethod(method);
            conn.setUseCaches(false);
            String cookie;
            synchronized (cookies) {
                cookie = cookies.get(cookieKey());
            }
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            if (HttpSendMsg.METHOD_POST.equals(method)) {
                byte[] out = (payload == null ? "" : payload).getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The body's length is known, so it is sent with a Content-Length instead of
                // chunked. The length counts the UTF-8 bytes, not the string's characters.
                conn.setFixedLengthStreamingMode(out.length);
                OutputStream os = conn.getOutputStream();
                os.write(out);
                os.close();
            }
            // The request is sent here at the latest, so a refused connection or a timeout throws
            // and ends as ERR_SEND.
            int code = conn.getResponseCode();
            // header names are case-insensitive (a camera may send "Set-cookie")
            String c = conn.getHeaderField("Set-Cookie");
            // The cookie is stored before the status check, so a session set by a non-200 answer
            // is still kept.
            if (c != null) {
                // Only the part before the first ';' is kept, so "SID=ab12; Path=/" is stored as
                // "SID=ab12", since a Cookie request header carries only name=value.
                int semi = c.indexOf(';');
                synchronized (cookies) {
                    cookies.put(cookieKey(), semi > 0 ? c.substring(0, semi) : c);
                }
            }
            // Any status but 200 gives ERR_HTTP_STATUS, and the body is not read.
            if (code != HttpURLConnection.HTTP_OK) {
                VLog.e(TAG, "http status " + code + " for " + url);
                rsp.faultNo = TransportConstants.ERR_HTTP_STATUS;
                return rsp;
            }
            // The read is inside the try, so a broken or timed-out body read also ends as
            // ERR_SEND.
            body = readAll(conn.getInputStream());
        } catch (Exception e) {
            VLog.e(TAG, "send failed: " + url + " " + e);
            rsp.faultNo = TransportConstants.ERR_SEND;
            return rsp;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        rsp.dataStr = body;
        parseJsonRsp(body, rsp);
        return rsp;
    }

    /**
     * Fills faultNo and jsonRstData from {"errcode": n, "data": ...}. data may be an object, the
     * JSON text of an object, or a list (given as {"list": [...]}); bad JSON is fault 4116.
     */
    public static void parseJsonRsp(String body, JsonRspMsg rsp) {
        try {
            JSONObject root = new JSONObject(body);
            // A missing errcode counts as 0, success.
            rsp.faultNo = root.optInt("errcode", 0);
            Object data = root.opt("data");
            if (data instanceof JSONObject) {
                rsp.jsonRstData = (JSONObject) data;
            } else if (data instanceof JSONArray) {
                // A list is wrapped so that jsonRstData stays an object: data [1,2] gives
                // {"list":[1,2]}.
                rsp.jsonRstData = new JSONObject().put("list", data);
            } else if (data instanceof String && ((String) data).trim().startsWith("{")) {
                rsp.jsonRstData = new JSONObject((String) data);
            } else {
                rsp.jsonRstData = new JSONObject();
            }
        } catch (Exception e) {
            VLog.e(TAG, "bad answer: " + body);
            rsp.faultNo = TransportConstants.ERR_PARSE;
            rsp.jsonRstData = new JSONObject();
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
            // across two reads stays whole.
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            // Closes the stream even when a read fails.
            in.close();
        }
    }

    @Override
    public void download(String remoteName, File dest, DownloadProgressListener listener, boolean unLimitBandwidth) {
        if (connInfo == null) {
            if (listener != null) {
                listener.onDownError(new TransportException(TransportConstants.ERR_UNINIT, "transport not initialised"));
            }
            return;
        }
        String name = remoteName.startsWith("/") ? remoteName.substring(1) : remoteName;
        String url = connInfo.getBaseUrl() + "/" + name;
        HttpDownloader downloader = new HttpDownloader(true, 100);
        // unLimitBandwidth true picks HIGHT_MODE; false picks NORMAL_MODE.
        downloader.bandwidthMode = unLimitBandwidth ? HttpDownloader.HIGHT_MODE : HttpDownloader.NORMAL_MODE;
        try {
            downloader.downloadFile(url, dest, listener, false);
        } catch (Exception e) {
            // the listener has been told already
            VLog.e(TAG, "download failed: " + url + " " + e);
        }
    }

    @Override
    public void setDataHandler(IDataHandler handler) {
        // commands are request/answer; nothing is pushed over HTTP
    }

    @Override
    public void start() {
    }

    @Override
    public void stop(boolean force) {
    }

    @Override
    public boolean isRunning() {
        // Running here means configured. There is no connection to hold, so start and stop change
        // nothing, and this turns true once an address is set.
        return connInfo != null;
    }
}
