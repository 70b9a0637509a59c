package com.bririrex.app.sdk.bz.devmgr.model;

/**
 * Cloud-storage (S3 bucket) credentials handed to a camera so it can upload files itself.
 */
public class S3AuthInfo {
    public String bucket;
    public String region;
    public String accessKey;
    public String secretKey;
    public String sessionToken;
    /** Expiry of the credentials, ms since the epoch. */
    public long expiration;

    @Override
    public String toString() {
        return "S3AuthInfo [bucket=" + bucket + ", region=" + region + ", expiration=" + expiration + "]";
    }
}
