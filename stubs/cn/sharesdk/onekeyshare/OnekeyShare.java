/*
 * Stand-in for cn.sharesdk.onekeyshare.OnekeyShare (ShareSDK's share panel). show() lists the
 * entries added with setCustomerLogo in a plain dialog; picking one runs that entry's listener,
 * which does the share itself. No platform SDK is bundled here (ShareSDK's platform list is
 * empty), so the panel's platform settings have nothing to act on and are accepted only.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    private String title;
    private final List<String> labels = new ArrayList<String>();
    private final List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
    }

    public void setImagePath(String imagePath) {
    }

    public void setFilePath(String filePath) {
    }

    public void setCallback(PlatformActionListener callback) {
    }

    /** One entry of the panel: its label is listed, its listener runs when it is picked. */
    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        labels.add(label);
        listeners.add(listener);
    }

    public void addHiddenPlatform(String platform) {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setSilent(boolean silent) {
    }

    public void show(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listeners.get(which).onClick(null);
                    }
                })
                .show();
    }
}
