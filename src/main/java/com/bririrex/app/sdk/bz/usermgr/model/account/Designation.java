package com.bririrex.app.sdk.bz.usermgr.model.account;

/**
 * A title the server gave the user.
 */
public class Designation {
    public int id = -1;
    public int type = -1;
    public String des;

    @Override
    public String toString() {
        return "Designation [id=" + id + ", type=" + type + ", des=" + des + "]";
    }
}
