package com.bririrex.app.sdk.provider;

import android.net.Uri;

public class VYDdpContract {
    public static final String CONTENT_AUTHORITY = "com.vy.ddp.ddpplugin.camera.c05";
    public static final String TAKE_PHOTO_AUTHORITY = "com.vy.ddp.ddpplugin.camera.takephoto.fileprovider";
    /**
     * Root of this contract's content URIs, built from CONTENT_AUTHORITY.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

}
