package com.bririrex.app.sdk.transport.model;

import org.w3c.dom.Document;

/**
 * An answer of the XML dialect, with its parsed document.
 */
public class XmlRspMsg extends RspMsg {
    public Document rstDom;
}
