/*
 * Stand-in for cn.sharesdk.framework.Platform (ShareSDK): one platform ShareSDK shares to.
 */
package cn.sharesdk.framework;

public abstract class Platform {
    public abstract String getName();
}
