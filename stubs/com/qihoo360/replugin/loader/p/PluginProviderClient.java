/*
 * Stand-in for RePlugin's PluginProviderClient (com.qihoo360.replugin.loader.p). In the host it
 * routes provider calls of a plug-in through the host process. Here each call is handed on to the
 * given context's own ContentResolver, so the app's providers (VYProvider) are reached directly.
 */
package com.qihoo360.replugin.loader.p;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

public class PluginProviderClient {

    private static ContentResolver resolver(Context context) {
        if (context == null) {
            throw new IllegalStateException("no plugin context");
        }
        return context.getContentResolver();
    }

    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
        return resolver(context).query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public static Uri insert(Context context, Uri uri, ContentValues values) {
        return resolver(context).insert(uri, values);
    }

    public static int update(Context context, Uri uri, ContentValues values, String selection,
                             String[] selectionArgs) {
        return resolver(context).update(uri, values, selection, selectionArgs);
    }

    public static int delete(Context context, Uri uri, String selection, String[] selectionArgs) {
        return resolver(context).delete(uri, selection, selectionArgs);
    }

    public static void notifyChange(Context context, Uri uri, ContentObserver observer) {
        resolver(context).notifyChange(uri, observer);
    }
}
