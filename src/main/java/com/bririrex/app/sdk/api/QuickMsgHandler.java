package com.bririrex.app.sdk.api;

import com.bririrex.app.sdk.api.mail.MailMsgHandler;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.IDataHandler;
import com.bririrex.app.sdk.transport.impl.tcp.TcpTransport;
import com.bririrex.app.sdk.transport.model.AsynRspMsg;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

/**
 * Handles the messages a camera pushes on its quick TCP channel: each NUL-separated JSON message
 * {"msgid", "data"} goes to the handler of its module, as a polled mail message would.
 */
public class QuickMsgHandler implements IDataHandler {
    private static final String TAG = "QuickMsgHandler";
    private final Device device;
    private final MailMsgHandler mailHandler = new MailMsgHandler();

    public QuickMsgHandler(Device device) {
        this.device = device;
    }

    @Override
    public void handleData(byte[] data, int size) {
        for (AsynRspMsg msg : TcpTransport.decode(data, size)) {
            dispatch(msg);
        }
    }

    @Override
    public void handleData(AsynRspMsg rspMsg) {
        // TcpTransport hands every message to handleData(byte[], int) as well; nothing to add
    }

    private void dispatch(AsynRspMsg msg) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("msgid", msg.msgId);
            obj.put("data", msg.jsonData == null ? "{}" : msg.jsonData.toString());
            mailHandler.handleMsgOut(obj, device);
        } catch (Throwable e) {
            VLog.e(TAG, "quick msg " + msg.msgId + ": " + e);
        }
    }

    @Override
    public void handleDataException(int exceptionType) {
        VLog.w(TAG, "quick channel of " + device.getName() + " exception " + exceptionType);
    }
}
