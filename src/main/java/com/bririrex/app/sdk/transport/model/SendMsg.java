package com.bririrex.app.sdk.transport.model;

/**
 * A command on its way to a terminal: the command (an AbsApi), its caller's parameter and the
 * text the message handler made of them.
 */
public class SendMsg {
    public Terminal device;
    /** The command, an AbsApi constant. */
    public Object sendCmd;
    /** The command string as sent (the handler's real command name). */
    public String sendCmdStr;
    /** The caller's parameter object. */
    public Object paramObj;
    /** The request body the handler built from paramObj; empty when there is none. */
    public String payloadStr = "";

    public SendMsg(Terminal device) {
        this.device = device;
    }

    @Override
    public String toString() {
        return "SendMsg{cmd=" + sendCmdStr + ", payload=" + payloadStr + "}";
    }
}
