/*
 * Exposes a group of SQLite tables through a ContentProvider. A static UriMatcher maps paths under
 * one authority to integer codes, and each operation turns that code into a table name through
 * SelectionBuilder, adding an `_id` filter for item paths, before running against the database
 * from VYDatabase. query uses buildExpandedSelection, which handles both collection and item
 * codes, while update and delete use buildSimpleSelection, which handles collection codes only,
 * and insert switches on the code itself. Each successful write notifies observers of the request
 * URI through RePlugin's PluginProviderClient, and applyBatch runs a list of operations inside one
 * transaction.
 */
package com.bririrex.app.sdk.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;
import com.bririrex.app.sdk.bz.albummgr.db.VAlbumDao;
import com.bririrex.app.sdk.bz.albummgr.db.VImageDao;
import com.bririrex.app.sdk.bz.albummgr.db.VVideoDao;
import com.bririrex.app.sdk.bz.confmgr.db.VConfigDao;
import com.bririrex.app.sdk.bz.devmgr.db.DeviceDao;
import com.bririrex.app.sdk.bz.feedback.db.FeedBackDao;
import com.bririrex.app.sdk.bz.feedback.db.FeedBackMsgDao;
import com.bririrex.app.sdk.bz.statistic.db.StatisticCountDao;
import com.bririrex.app.sdk.bz.statistic.db.StatisticStatusDao;
import com.bririrex.app.sdk.bz.update.db.UpdateDao;
import com.bririrex.app.sdk.bz.usermgr.model.db.UserDao;
import com.bririrex.app.sdk.bz.vod.db.BoughtRatePlanDao;

import java.util.ArrayList;

/**
 * Every public method depends on mOpenHelper, so onCreate must have run before any of them.
 */
public class VYProvider extends ContentProvider {

	/**
	 * Created in onCreate and shared by all reads and writes. Each operation asks it for a
	 * database on every call rather than holding one.
	 */
	private VYDatabase mOpenHelper;
	
	/**
	 * Match codes returned by sUriMatcher. Each collection code is paired with an item code
	 * exactly one higher, for example VALBUM 257 and VALBUM_ID 258, and the switches below route
	 * on these values.
	 */
	private static final int DEVICE = 1;

	private static final int DEVICE_ID = 2;

	private static final int VALBUM = 257;

	private static final int VALBUM_ID = 258;

	private static final int VVIDEO = 513;

	private static final int VVIDEO_ID = 514;

	private static final int VIMAGE = 769;

	private static final int VIMAGE_ID = 770;

	private static final int UPDATE = 1025;

	private static final int UPDATE_ID = 1026;

    private static final int CONFIG = 1281;

	private static final int CONFIG_ID = 1282;

	private static final int USER = 1537;

	private static final int USER_ID = 1538;

	private static final int FEEDBACK = 3073;

	private static final int FEEDBACK_ID = 3074;

	private static final int FEEDBACKMSG = 3329;

	private static final int FEEDBACKMSG_ID = 3330;

	private static final int BOUGHTRATEPLAN = 3841;

	private static final int BOUGHTRATEPLAN_ID = 3842;

	private static final int STATISTICCOUNT = 4865;

	private static final int STATISTICCOUNT_ID = 4866;

	private static final int STATISTICSTATUS = 5121;

	private static final int STATISTICSTATUS_ID = 5122;

	private static final int UUID = 1793;

	private static final int UUID_ID = 1794;

	private static final int TRACK = 2049;

	private static final int TRACK_ID = 2050;

	private static final int STORY = 2305;

	private static final int STORY_ID = 2306;

	private static final int INTERACT = 2561;

	private static final int INTERACT_ID = 2562;

	private static final int PUSH = 2817;

	private static final int PUSH_ID = 2818;

	private static final int TRACKPOINT = 3585;

	private static final int TRACKPOINT_ID = 3586;

	private static final int APPBOOTSCREEN = 4097;

	private static final int APPBOOTSCREEN_ID = 4098;

	private static final int LOCALSAVEUSEROPTBEAN = 4353;

	private static final int LOCALSAVEUSEROPTBEAN_ID = 4354;

	private static final int DEVUSERAUTHORITYMODEL = 4609;

	private static final int DEVUSERAUTHORITYMODEL_ID = 4610;

	private static final int SVROFFLINEDATA = 5377;

	private static final int SVROFFLINEDATA_ID = 5378;

	private static final int TRACKDELETE = 5633;

	private static final int TRACKDELETE_ID = 5634;

	private static final int REPAIR = 5889;

	private static final int REPAIR_ID = 5890;
	
	/**
	 * Built once when the class loads. Because it is static and never changed afterwards, every
	 * instance shares the same path-to-code table.
	 */
	private static final UriMatcher sUriMatcher = buildUriMatcher();
	
	@Override
	public boolean onCreate() {
		// Only constructs the helper here. Opening or creating the database happens later, through
		// the getReadableDatabase and getWritableDatabase calls in each operation.
		mOpenHelper = new VYDatabase(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// An unregistered path gives UriMatcher.NO_MATCH, which falls to the default case of
		// buildExpandedSelection and throws UnsupportedOperationException.
		final int match = sUriMatcher.match(uri);
		final SelectionBuilder builder = buildExpandedSelection(uri, match);
		// The table, and for item URIs the `_id` filter, are set on the builder before the
		// caller's selection and arguments are added. For path "user/7", the query therefore
		// targets table "user" restricted to `_id` "7" as well as whatever the caller passed.
		return builder.where(selection, selectionArgs).query(db, projection, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		// Collection codes map to "vnd.android.cursor.dir" types and item codes to
		// "vnd.android.cursor.item" types. The suffix follows the URI path rather than the table
		// name, for example "vupdateinfo" rather than "vupdate".
		final int match = sUriMatcher.match(uri);
		switch (match) {
			case DEVICE:
				return "vnd.android.cursor.dir/vnd.vy.app.device";
			case DEVICE_ID:
				return "vnd.android.cursor.item/vnd.vy.app.device";
			case VALBUM:
				return "vnd.android.cursor.dir/vnd.vy.app.valbum";
			case VALBUM_ID:
				return "vnd.android.cursor.item/vnd.vy.app.valbum";
			case VVIDEO:
				return "vnd.android.cursor.dir/vnd.vy.app.vvideo";
			case VVIDEO_ID:
				return "vnd.android.cursor.item/vnd.vy.app.vvideo";
			case VIMAGE:
				return "vnd.android.cursor.dir/vnd.vy.app.vimage";
			case VIMAGE_ID:
				return "vnd.android.cursor.item/vnd.vy.app.vimage";
			case UPDATE:
				return "vnd.android.cursor.dir/vnd.vy.app.vupdateinfo";
			case UPDATE_ID:
				return "vnd.android.cursor.item/vnd.vy.app.vupdateinfo";
			case CONFIG:
				return "vnd.android.cursor.dir/vnd.vy.app.vconfig";
			case CONFIG_ID:
				return "vnd.android.cursor.item/vnd.vy.app.vconfig";
			case USER:
				return "vnd.android.cursor.dir/vnd.vy.app.user";
			case USER_ID:
				return "vnd.android.cursor.item/vnd.vy.app.user";
			case FEEDBACK:
				return "vnd.android.cursor.dir/vnd.vy.app.feedback";
			case FEEDBACK_ID:
				return "vnd.android.cursor.item/vnd.vy.app.feedback";
			case FEEDBACKMSG:
				return "vnd.android.cursor.dir/vnd.vy.app.feedbackmsg";
			case FEEDBACKMSG_ID:
				return "vnd.android.cursor.item/vnd.vy.app.feedbackmsg";
			case BOUGHTRATEPLAN:
				return "vnd.android.cursor.dir/vnd.vy.app.BoughtRatePlan";
			case BOUGHTRATEPLAN_ID:
				return "vnd.android.cursor.item/vnd.vy.app.BoughtRatePlan";
			case STATISTICCOUNT:
				return "vnd.android.cursor.dir/vnd.vy.app.statisticcount";
			case STATISTICCOUNT_ID:
				return "vnd.android.cursor.item/vnd.vy.app.statisticcount";
			case STATISTICSTATUS:
				return "vnd.android.cursor.dir/vnd.vy.app.statisticstatus";
			case STATISTICSTATUS_ID:
				return "vnd.android.cursor.item/vnd.vy.app.statisticstatus";
			// Any code without a case here, including NO_MATCH, makes getType throw rather than
			// return null.
			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only collection URIs are accepted here. An item path such as "device/5" matches
		// DEVICE_ID, which has no case below, so it throws.
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);
		switch (match) {
			case DEVICE: {
				// insertOrThrow raises an SQLException on failure. In that case the notification
				// and the returned URI below are never reached.
				db.insertOrThrow("vdev", null, values);
				getContext().getContentResolver();
				// Observers are notified on the exact URI the caller used, not on the new row's
				// URI.
				PluginProviderClient.notifyChange(RePlugin.getPluginContext(), uri,null);
				// The returned row URI is built from the "_id" value the caller supplied in
				// values, not from the row id that the insert returns. For example, values with
				// `_id` "abc" yield the device content URI with "abc" appended.
				return DeviceDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
			}
			case VALBUM: {
				db.insertOrThrow("valbum", null, values);
				getContext().getContentResolver();
				PluginProviderClient.notifyChange(RePlugin.getPluginContext(),uri,null);
				return VAlbumDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
			}
			case VVIDEO: {
                db.insertOrThrow("vvideo", null, values);
                getContext().getContentResolver();
				PluginProviderClient.notifyChange(RePlugin.getPluginContext(),uri,null);
                return VVideoDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
			case VIMAGE: {
                db.insertOrThrow("vimage", null, values);

                getContext().getContentResolver();
				PluginProviderClient.notifyChange(RePlugin.getPluginContext(),uri,null);
                return VImageDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
			case UPDATE: {
                db.insertOrThrow("vupdate", null, values);

                getContext().getContentResolver();
				PluginProviderClient.notifyChange(RePlugin.getPluginContext(),uri,null);
                return UpdateDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            case CONFIG: {
                db.insertOrThrow("vconfig", null, values);
                getContext().getContentResolver();
				PluginProviderClient.notifyChange(RePlugin.getPluginContext(),uri,null);
                return VConfigDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
			case USER: {
                db.insertOrThrow("user", null, values);
                getContext().getContentResolver();
				PluginProviderClient.notifyChange(RePlugin.getPluginContext(),uri,null);
                return UserDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
			case FEEDBACK: {
				db.insertOrThrow("feedback", null, values);
				getContext().getContentResolver();
				PluginProviderClient.notifyChange(RePlugin.getPluginContext(), uri,null);
				return FeedBackDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
			}
			case FEEDBACKMSG: {
				db.insertOrThrow("feedbackmsg", null, values);
				getContext().getContentResolver();
				PluginProviderClient.notifyChange(RePlugin.getPluginContext(), uri,null);
				return FeedBackMsgDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
			}
			case BOUGHTRATEPLAN: {
				db.insertOrThrow("boughtrateplan", null, values);
				getContext().getContentResolver();
				PluginProviderClient.notifyChange(RePlugin.getPluginContext(), uri,null);
				return BoughtRatePlanDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
			}
			case STATISTICCOUNT: {
				db.insertOrThrow("statisticcount", null, values);
				getContext().getContentResolver();
				PluginProviderClient.notifyChange(RePlugin.getPluginContext(), uri,null);
				return StatisticCountDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
			}
			case STATISTICSTATUS: {
				db.insertOrThrow("statisticstatus", null, values);
				getContext().getContentResolver();
				PluginProviderClient.notifyChange(RePlugin.getPluginContext(), uri,null);
				return StatisticStatusDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
			}
			// Item codes and unregistered paths both end here.
			default:
				throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deleting through the base URI itself is a no-op.
		if(VYDdpContract.BASE_CONTENT_URI.equals(uri)){
			return 1;
		}
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// buildSimpleSelection resolves collection codes only. Deleting a single row therefore
		// means passing its `_id` through the selection on the collection URI; an item path
		// throws.
		final SelectionBuilder builder = buildSimpleSelection(uri);
		// The result is the number of rows the builder reports as deleted. This count is what the
		// caller receives.
		int deletenum = builder.where(selection, selectionArgs).delete(db);
		getContext().getContentResolver();
		// Observers of the URI are notified even when the delete removed no rows.
		PluginProviderClient.notifyChange(RePlugin.getPluginContext(),uri,null);
		return deletenum;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Like delete, this accepts only collection URIs. The rows to change are narrowed solely
		// by the caller's selection and arguments.
		final SelectionBuilder builder = buildSimpleSelection(uri);
		int updatenum = builder.where(selection, selectionArgs).update(db, values);
		getContext().getContentResolver();
		// The notification is sent regardless of how many rows changed, including zero.
		PluginProviderClient.notifyChange(RePlugin.getPluginContext(), uri, null);
		return updatenum;
	}


	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		// The operations below call back into this provider's insert, update and delete, each of
		// which fetches a database from the same helper.
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			final int numOperations = operations.size();
			final ContentProviderResult[] results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				// Passing the results array and index lets an operation use back-references to
				// results that earlier operations in this batch have already filled in. Each
				// operation's own change notification is sent as that operation runs, before the
				// transaction is ended below.
				results[i] = operations.get(i).apply(this, results, i);
			}
			// This is reached only if every operation returned normally. If any operation throws,
			// the transaction is never marked successful.
			db.setTransactionSuccessful();
			return results;
		} finally {
			// endTransaction commits if the transaction was marked successful and rolls back
			// otherwise. An exception from any operation therefore undoes every earlier operation
			// in the batch before it propagates.
			db.endTransaction();
		}
	}

	/**
	 * Maps a collection code to its table with no row filter, for use by update and delete. The
	 * literal cases equal the collection constants, so 257 is VALBUM and 1281 is CONFIG.
	 */
	private SelectionBuilder buildSimpleSelection(Uri uri) {
		final SelectionBuilder builder = new SelectionBuilder();
		final int match = sUriMatcher.match(uri);
		switch (match) {
			// The path "device" is backed by table "vdev", so the path and the table name differ.
			case 1:
				return builder.table("vdev");
				
			case 257:
				return builder.table("valbum");
				
			case 513:
				return builder.table("vvideo");
				
			case 769:
				return builder.table("vimage");
				
			case 1025:
				return builder.table("vupdate");
				
			case 1281:
				return builder.table("vconfig");
				
			case 1537:
				return builder.table("user");
			case UUID:
				return builder.table("uuid");
			case TRACK:
				return builder.table("track");
			case STORY:
				return builder.table("story");
			case INTERACT:
				return builder.table("interact");
			case PUSH:
				return builder.table("push");
			case 3073:
				return builder.table("feedback");
			case 3329:
				return builder.table("feedbackmsg");
			case TRACKPOINT:
				return builder.table("trackpoint");
			case 3841:
				return builder.table("boughtrateplan");
			case APPBOOTSCREEN:
				return builder.table("appbootscreen");
			case LOCALSAVEUSEROPTBEAN:
				return builder.table("localsaveuseroptbean");
			case DEVUSERAUTHORITYMODEL:
				return builder.table("devuserauthoritymodel");
			case 4865:
				return builder.table("statisticcount");
			case 5121:
				return builder.table("statisticstatus");
			case SVROFFLINEDATA:
				return builder.table("svrofflinedata");
			case TRACKDELETE:
				return builder.table("trackdelete");
			case REPAIR:
				return builder.table("repair");
			// Item codes such as DEVICE_ID and NO_MATCH (-1) arrive here. The message includes the
			// numeric code to show which one was seen.
			default:
				throw new UnsupportedOperationException("Unknown uri for " + match + ": " + uri);
		}
	}
	private static UriMatcher buildUriMatcher() {
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Only URIs with this authority can match. A URI with any other authority gives NO_MATCH
		// and is rejected by every operation.
		final String authority = "com.vy.ddp.ddpplugin.camera.c05";
		matcher.addURI(authority, "device", DEVICE);
		matcher.addURI(authority, "device/*", DEVICE_ID);
		matcher.addURI(authority, "valbum", VALBUM);
		matcher.addURI(authority, "valbum/*", VALBUM_ID);
		matcher.addURI(authority, "vvideo", VVIDEO);
		matcher.addURI(authority, "vvideo/*", VVIDEO_ID);
		matcher.addURI(authority, "vimage", VIMAGE);
		matcher.addURI(authority, "vimage/*", VIMAGE_ID);
		// The path "vupdateinfo" is resolved to table "vupdate" by both selection builders.
		matcher.addURI(authority, "vupdateinfo", UPDATE);
		matcher.addURI(authority, "vupdateinfo/*", UPDATE_ID);
        matcher.addURI(authority, "vconfig", CONFIG);
        matcher.addURI(authority, "vconfig/*", CONFIG_ID);
		matcher.addURI(authority, "user", USER);
		matcher.addURI(authority, "user/*", USER_ID);
		matcher.addURI(authority, "feedback", FEEDBACK);
		matcher.addURI(authority, "feedback/*", FEEDBACK_ID);
		matcher.addURI(authority, "feedbackmsg", FEEDBACKMSG);
		matcher.addURI(authority, "feedbackmsg/*", FEEDBACKMSG_ID);
		// This path is registered in mixed case, so callers must use this exact spelling; its
		// table is the lower-case "boughtrateplan".
		matcher.addURI(authority, "BoughtRatePlan", BOUGHTRATEPLAN);
		matcher.addURI(authority, "BoughtRatePlan/*", BOUGHTRATEPLAN_ID);
		matcher.addURI(authority, "statisticcount", STATISTICCOUNT);
		matcher.addURI(authority, "statisticcount/*", STATISTICCOUNT_ID);
		matcher.addURI(authority, "statisticstatus", STATISTICSTATUS);
		matcher.addURI(authority, "statisticstatus/*", STATISTICSTATUS_ID);
		return matcher;
	}
	/**
	 * Used by query. It handles both collection and item codes, turning an item URI's last segment
	 * into an `_id` equality filter that is bound as an argument rather than written into the SQL
	 * text.
	 */
	private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
		final SelectionBuilder builder = new SelectionBuilder();
		switch (match) {
			case 1: {
				return builder.table("vdev");
			}
			case DEVICE_ID: {
				// For path "device/5", the path segments are ["device", "5"], so index 1 yields
				// "5". The row is then selected with `_id` = "5".
				String deviceId = uri.getPathSegments().get(1);
				return builder.table("vdev").where("_id=?", deviceId);
			}
			case 257: {
				return builder.table("valbum");
			}
			case VALBUM_ID: {
				String valbumId = uri.getPathSegments().get(1);
				return builder.table("valbum").where("_id=?", valbumId);
			}
			case 513: {
				return builder.table("vvideo");
			}
			case VVIDEO_ID: {
				String vvideoId = uri.getPathSegments().get(1);
				return builder.table("vvideo").where("_id=?", vvideoId);
			}
			case 769: {
				return builder.table("vimage");
			}
			case VIMAGE_ID: {
				String vimageId = uri.getPathSegments().get(1);
				return builder.table("vimage").where("_id=?", vimageId);
			}
			case 1025: {
				return builder.table("vupdate");
			}
			case UPDATE_ID: {
				String updateId = uri.getPathSegments().get(1);
				return builder.table("vupdate").where("_id=?", updateId);
			}
            case 1281: {
                return builder.table("vconfig");
            }
            case CONFIG_ID: {
                String configId = uri.getPathSegments().get(1);
                return builder.table("vconfig").where("_id=?", configId);
            }
			// As with the other collection cases, no filter is added, so a query without a
			// selection returns every row in the table.
			case USER: {
				return builder.table("user");
			}
			case USER_ID: {
				String userId = uri.getPathSegments().get(1);
				return builder.table("user").where("_id=?", userId);
			}
			case 3073: {
				return builder.table("feedback");
			}
			case FEEDBACK_ID: {
				String userId = uri.getPathSegments().get(1);
				return builder.table("feedback").where("_id=?", userId);
			}
			case 3329: {
				return builder.table("feedbackmsg");
			}
			case FEEDBACKMSG_ID: {
				String userId = uri.getPathSegments().get(1);
				return builder.table("feedbackmsg").where("_id=?", userId);
			}
			case 3841: {
				return builder.table("boughtrateplan");
			}
			case BOUGHTRATEPLAN_ID: {
				String userId = uri.getPathSegments().get(1);
				return builder.table("boughtrateplan").where("_id=?", userId);
			}
			case 4865: {
				return builder.table("statisticcount");
			}
			case STATISTICCOUNT_ID: {
				String userId = uri.getPathSegments().get(1);
				return builder.table("statisticcount").where("_id=?", userId);
			}
			case 5121: {
				return builder.table("statisticstatus");
			}
			case STATISTICSTATUS_ID: {
				String userId = uri.getPathSegments().get(1);
				return builder.table("statisticstatus").where("_id=?", userId);
			}
			// Codes not listed, including NO_MATCH, make query throw UnsupportedOperationException
			// instead of returning an empty cursor.
			default: {
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
		}
	}
}
