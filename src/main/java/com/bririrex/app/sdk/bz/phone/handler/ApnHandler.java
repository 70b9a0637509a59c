/*
 * Reads and changes the device's preferred APN through the telephony carriers content provider,
 * issuing every query and update via RePlugin's PluginProviderClient with the plugin context.
 * Reading resolves the preferred row's _id against the carriers list; setting finds a carriers row
 * by name and writes its _id into the preferred row. Failures are swallowed and reported as null
 * or false, and cursors are released through a helper that ignores null and close errors.
 */
package com.bririrex.app.sdk.bz.phone.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;
import com.bririrex.app.sdk.utils.VLog;

public class ApnHandler {
    private static final String TAG = "ApnHandler";
	private ConnectivityManager conManager;
	private Context mContext;

	public static final Uri CURRENT_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");
	public static final Uri APN_LIST_URI = Uri
			.parse("content://telephony/carriers");

	public ApnHandler(Context context, ConnectivityManager conManager) {
		this.mContext = context;
		this.conManager = conManager;
	}

	/**
	 * Only logs; no APN is changed.
	 */
	public void forceWifiApn() {
		VLog.v(TAG, "forceWifiApn()...");
	}

	/**
	 * The preferred-APN row supplies _id, and the carriers row with that _id supplies the name.
	 * Returns null when either row is missing or any query throws.
	 */
	public String getCurrentAPN() {
		Cursor cursor = null;
		try {
			cursor = PluginProviderClient.query(RePlugin.getPluginContext(), CURRENT_APN_URI, null, null, null, null);
			String apnId = null;
			String apnName = null;
			if (cursor != null && cursor.moveToFirst()) {
				apnId = cursor.getString(cursor.getColumnIndex("_id"));
				// This name is discarded; the value returned is the apn column of the carriers row
				// found by the second lookup.
				apnName = cursor.getString(cursor.getColumnIndex("apn"));
				// Closed early because the variable is reused for the second query, and finally
				// closes only the cursor it last holds.
				cursor.close();
			}

			if (apnId == null) {
				return null;
			}
			// 根据当前apn的ID查找其它信息
			cursor = PluginProviderClient.query(RePlugin.getPluginContext(), APN_LIST_URI, null, " _id = ?",
					new String[] { apnId }, null);
			// No carriers row with that _id falls through to return null.
			if (cursor != null && cursor.moveToFirst()) {
				apnName = cursor.getString(cursor.getColumnIndex("apn"));
				return apnName;
			}
		} catch (Exception e) {
		} finally {
			close(cursor);
		}
		return null;
	}

	/**
	 * Matches the lowercased name among rows with current = 1, taking the first. A null apn throws
	 * inside the try and yields false. True means the update call returned without throwing,
	 * whatever it changed.
	 */
	public boolean setCurrentAPN(String apn) {
		Cursor cursor = null;
		try {
			cursor = PluginProviderClient.query(RePlugin.getPluginContext(), APN_LIST_URI,
					null, " apn = ? and current = 1", new String[]{apn.toLowerCase()}, null);
			
			String apnId = null;
			if (cursor != null && cursor.moveToFirst()) {
				apnId = cursor.getString(cursor.getColumnIndex("_id"));
			}
			// Closed here and again in finally; the helper swallows any error from the second
			// close.
			close(cursor);
			if (apnId != null) {
				ContentValues values = new ContentValues();
				values.put("apn_id", apnId);
				PluginProviderClient.update(RePlugin.getPluginContext(), CURRENT_APN_URI, values, null, null);
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		} finally {
			close(cursor);
		}
		return true;
	}

	private static void close(Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
	}

}
