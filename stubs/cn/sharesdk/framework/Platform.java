/*
 * Stand-in for cn.sharesdk.framework.Platform (ShareSDK): the app a share went to, named as
 * ShareSDK names its platforms ("Wechat", "WechatMoments", "SinaWeibo", "QQ"), otherwise by the
 * app's package.
 */
package cn.sharesdk.framework;

public class Platform {
    public static final int ACTION_SHARE = 9;

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Platform{" + name + "}";
    }
}
