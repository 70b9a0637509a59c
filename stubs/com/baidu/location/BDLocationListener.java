/*
 * Stand-in for com.baidu.location.BDLocationListener (Baidu location SDK): receives the fixes a
 * LocationClient reports, on the thread that created the client.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
