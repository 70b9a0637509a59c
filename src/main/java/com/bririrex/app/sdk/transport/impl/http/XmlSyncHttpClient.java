/*
 * Runs a blocking GET through the SyncHttpClient base and turns the response text into an
 * XmlRspMsg. The text is parsed as XML, and faultNo comes first from the HTTP status and then from
 * the Cmd and Status elements. The parser is built once in the constructor and reused by every
 * call.
 */
package com.bririrex.app.sdk.transport.impl.http;

import android.text.TextUtils;

import com.bririrex.app.sdk.transport.constant.TransportConstants;
import com.loopj.android.http.SyncHttpClient;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.XmlRspMsg;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NodeList;

public class XmlSyncHttpClient extends SyncHttpClient {
    /**
     * A single builder is shared across requests; get is synchronized, so only one parse runs on
     * it at a time.
     */
    private DocumentBuilder documentBuilder;

    public XmlSyncHttpClient() {
        super();
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // If this throws, documentBuilder stays null, and each later parse then fails inside
            // the try in get, which reports ERR_PARSE.
            documentBuilder = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    public synchronized RspMsg get(String url, String params) {
        ByteArrayInputStream in = null;
        get(null, url, responseHandler);
        XmlRspMsg msg = new XmlRspMsg();
        // This HTTP-based result can be overwritten below once the body is parsed.
        if (this.getResponseCode() != 200) {
            VLog.e("VSynsHttpClient", "http getResponseCode():" + this.getResponseCode());
            msg.faultNo = TransportConstants.ERR_HTTP_STATUS;
        } else {
            msg.faultNo = 0;
        }

        msg.dataStr = result;

        // A null or empty body skips parsing, leaving faultNo as set from the HTTP code.
        if (!TextUtils.isEmpty(msg.dataStr)) {
            try {
                //解析xml字符串
                in = new ByteArrayInputStream(msg.dataStr.getBytes("utf8"));
                msg.rstDom = documentBuilder.parse(in);
                NodeList statusList = msg.rstDom.getElementsByTagName("Cmd");
                String flag = "";
                if (statusList.getLength() > 0) {
                    flag = statusList.item(0).getTextContent();
                }
                // A first Cmd of 3012 forces faultNo to 0 even after a non-200 status and replaces
                // dataStr with the first Status text, e.g. <Cmd>3012</Cmd><Status>ok</Status>
                // gives faultNo 0 and dataStr "ok".
                if (statusList.getLength() > 0 && flag.equals("3012")) {
                    msg.faultNo = 0;
                    statusList = msg.rstDom.getElementsByTagName("Status");
                    if (statusList.getLength() > 0) {
                        msg.dataStr = statusList.item(0).getTextContent();
                    }
                } else {
                    statusList = msg.rstDom.getElementsByTagName("Status");
                    if (statusList.getLength() > 0) {
                        // Otherwise the first Status text becomes the fault number, e.g. "-1"
                        // gives -1; non-numeric text throws and ends up as ERR_PARSE.
                        msg.faultNo = Integer.valueOf(statusList.item(0).getTextContent());
                    } else {
                        //不处理
                        msg.faultNo = this.getResponseCode() != 200 ? TransportConstants.ERR_HTTP_STATUS : 0;
                    }

                }
            } catch (Exception e) {
                // Any failure here, from malformed XML to a bad Status number, reports ERR_PARSE;
                // dataStr keeps the text it held when the failure happened.
                msg.faultNo = TransportConstants.ERR_PARSE;
                VLog.e("VSynsHttpClient", e);
            } finally {
                IoUtils.closeSilently(in);
            }

        }
        return msg;
    }

    /**
     * Reads the stream to its end in 1024-byte chunks, then decodes all the bytes at once with the
     * given charset; the stream is left open for the caller.
     */
    public static String InputStreamTOString(InputStream in, String encoding) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = in.read(buffer, 0, 1024)) != -1) {
            baos.write(buffer, 0, len);
        }
        return new String(baos.toByteArray(), encoding);
    }

    @Override
    public String onRequestFailed(Throwable error, String content) {
        // Returns null for a failed request rather than any error text.
        return null;
    }
}
