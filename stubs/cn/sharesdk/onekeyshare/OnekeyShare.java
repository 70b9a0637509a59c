/*
 * Stand-in for cn.sharesdk.onekeyshare.OnekeyShare (ShareSDK's share panel). show() hands the
 * share on to Android's ACTION_SEND chooser: the text as EXTRA_TEXT, the title as EXTRA_SUBJECT
 * and the file set by setFilePath / setImagePath as EXTRA_STREAM (file: URI, typed video/* or
 * image/* by its extension). The app picked in the chooser is reported to the callback's
 * onComplete, with the platform named after it; a share that cannot start goes to onError.
 * The chooser lists the installed apps itself, so custom logos, hidden platforms, SSO and silent
 * mode have no panel to act on and are accepted only.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Locale;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    private static final String TAG = "OnekeyShare";
    private static final String ACTION_CHOSEN = "cn.sharesdk.onekeyshare.CHOSEN";
    /** Platform reported when the chosen app is not known (before Android 5.1, or on failure). */
    private static final String PLATFORM_ANDROID = "Android";

    /** The receiver of the last chooser still waiting for a choice; replaced by the next share. */
    private static BroadcastReceiver pendingReceiver;
    private static Context pendingContext;

    private String title;
    private String text;
    private String imagePath;
    private String filePath;
    private PlatformActionListener callback;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Local path (URI-encoded allowed) of an image to share, used when no file path is set. */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /** Local path (URI-encoded allowed) of the file to share. */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
    }

    public void addHiddenPlatform(String platform) {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setSilent(boolean silent) {
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        String path = filePath != null && !filePath.isEmpty() ? filePath : imagePath;
        if (path != null && !path.isEmpty()) {
            File file = new File(Uri.decode(path));
            if (!file.isFile()) {
                fail(new FileNotFoundException(file.getPath()));
                return;
            }
            send.setType(typeOf(file.getName()));
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        } else {
            send.setType("text/plain");
        }
        if (text != null) {
            send.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }

        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent chooser;
        if (Build.VERSION.SDK_INT >= 22) {
            chooser = Intent.createChooser(send, title, listenForChoice(app).getIntentSender());
        } else {
            chooser = Intent.createChooser(send, title);
        }
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (RuntimeException e) {
            forgetPending();
            fail(e);
            return;
        }
        if (Build.VERSION.SDK_INT < 22 && callback != null) {
            callback.onComplete(new Platform(PLATFORM_ANDROID), Platform.ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /** A broadcast the chooser sends back with the component the user picked. */
    private PendingIntent listenForChoice(final Context app) {
        forgetPending();
        final PlatformActionListener listener = callback;
        final String action = ACTION_CHOSEN + "." + app.getPackageName();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                forgetPending();
                ComponentName chosen = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
                Log.v(TAG, "chosen " + chosen);
                if (listener == null) {
                    return;
                }
                HashMap<String, Object> result = new HashMap<String, Object>();
                if (chosen != null) {
                    result.put("package", chosen.getPackageName());
                    result.put("activity", chosen.getClassName());
                }
                listener.onComplete(new Platform(platformName(chosen)), Platform.ACTION_SHARE, result);
            }
        };
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
        synchronized (OnekeyShare.class) {
            pendingReceiver = receiver;
            pendingContext = app;
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 31) {
            // The chooser fills in the chosen component, so the intent must stay mutable.
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getBroadcast(app, 0, new Intent(action).setPackage(app.getPackageName()), flags);
    }

    private static void forgetPending() {
        BroadcastReceiver receiver;
        Context ctx;
        synchronized (OnekeyShare.class) {
            receiver = pendingReceiver;
            ctx = pendingContext;
            pendingReceiver = null;
            pendingContext = null;
        }
        if (receiver != null) {
            try {
                ctx.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // already gone
            }
        }
    }

    private void fail(Throwable t) {
        Log.e(TAG, "share failed: " + t);
        if (callback != null) {
            callback.onError(new Platform(PLATFORM_ANDROID), Platform.ACTION_SHARE, t);
        }
    }

    static String platformName(ComponentName chosen) {
        if (chosen == null) {
            return PLATFORM_ANDROID;
        }
        String pkg = chosen.getPackageName();
        if (pkg.equals("com.tencent.mm")) {
            return chosen.getClassName().contains("TimeLine") ? "WechatMoments" : "Wechat";
        } else if (pkg.equals("com.sina.weibo")) {
            return "SinaWeibo";
        } else if (pkg.equals("com.tencent.mobileqq")) {
            return "QQ";
        }
        return pkg;
    }

    static String typeOf(String name) {
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "mp4":
            case "mov":
            case "3gp":
            case "ts":
            case "avi":
            case "mkv":
                return "video/*";
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return "image/*";
            default:
                return "*/*";
        }
    }
}
