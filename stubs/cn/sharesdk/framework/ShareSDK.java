/*
 * Stand-in for cn.sharesdk.framework.ShareSDK. No platform SDK (WeChat, Weibo, ...) is bundled
 * here: every share goes to an installed app through the entries the app adds to the panel (see
 * OnekeyShare), so the list of platforms ShareSDK itself would serve is empty.
 */
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform[] getPlatformList() {
        return new Platform[0];
    }
}
