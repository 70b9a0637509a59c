package com.bririrex.app.sdk.utils.decoder;

/**
 * Picture format a decoder reports when its output format changes.
 */
public class VMediaVideoFormater {
    public int width;
    public int height;

    @Override
    public String toString() {
        return "VMediaVideoFormater{" + width + "x" + height + "}";
    }
}
