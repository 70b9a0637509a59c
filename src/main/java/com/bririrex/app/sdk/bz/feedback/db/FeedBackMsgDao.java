/*
 * Stores feedback conversation messages in the "feedbackmsg" table and reads them back as
 * FeedbackMsg objects, going through RePlugin's PluginProviderClient against CONTENT_URI rather
 * than a database handle. insert, update and deleteFeedbackMsgByTheme write rows. The query
 * methods build a selection on themeId, msgId or authLoginName and pass the returned cursor to
 * unpackData, which turns each row into a FeedbackMsg and closes the cursor. A message is
 * identified by its msgId column; the autoincrement _id is used only for "_id desc" ordering.
 */
package com.bririrex.app.sdk.bz.feedback.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.feedback.model.FeedbackMsg;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedBackMsgDao extends DbDao<FeedbackMsg>{
	/**
	 * These names are used by CREATE_SQL, getNewAddColumns, every ContentValues write and every
	 * cursor read in unpackData, so a change here reaches all of them at once.
	 */
	public static final String MSG_MSGID_COLUMN = "msgId";
	public static final String MSG_THEMEID_COLUMN = "themeId";
	public static final String MSG_CONTENT_COLUMN = "interactContent";
	public static final String MSG_CREATTIME_COLUMN = "msgCreatTime";
	public static final String MSG_AUTHOR_COLUMN = "authorId";
	public static final String MSG_TUID_COLUMN = "targetUserId";
	public static final String MSG_ISNEW_COLUMN = "msgIsNew";
	public static final String MSG_AUTHORNAME_COLUMN = "authLoginName";
	
	public static final String PATH = "feedbackmsg";
	public static final String PATH_ITEM = "feedbackmsg/*";
	/**
	 * This is the contract's base URI with "feedbackmsg" appended; the same PATH string is also
	 * the table name in CREATE_SQL.
	 */
	public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.vy.app.feedbackmsg";
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.vy.app.feedbackmsg";
	/**
	 * Only _id is a key and msgId has no unique constraint, so storing the same message twice
	 * keeps two rows, and the single-message queries below then return the one inserted last
	 * because they order by "_id desc".
	 */
	public final static String CREATE_SQL =
			"CREATE TABLE "+ PATH +" ("
			+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+MSG_MSGID_COLUMN+" BIGINT,"
			+MSG_THEMEID_COLUMN+" BIGINT,"
			+MSG_CONTENT_COLUMN +" VARCHAR,"
			+MSG_AUTHORNAME_COLUMN+" VARCHAR,"
			+MSG_CREATTIME_COLUMN+" BIGINT,"
			+MSG_AUTHOR_COLUMN+" BIGINT,"
			+MSG_TUID_COLUMN+" BIGINT,"
			+MSG_ISNEW_COLUMN+" TINYINT)";
	
	/**
	 * Lists the eight data columns of CREATE_SQL (all but _id) with the same SQL types; a column
	 * added to one of the two has to be added to the other to keep them in step.
	 */
	public static List<VColumn> getNewAddColumns(){
	    List<VColumn> tmpCList = new ArrayList<VColumn>();
	    tmpCList.add(new VColumn(MSG_MSGID_COLUMN,"BIGINT",null));
	    tmpCList.add(new VColumn(MSG_THEMEID_COLUMN,"BIGINT",null));
	    tmpCList.add(new VColumn(MSG_CONTENT_COLUMN,"VARCHAR",null));
	    tmpCList.add(new VColumn(MSG_CREATTIME_COLUMN,"BIGINT",null));
	    tmpCList.add(new VColumn(MSG_AUTHOR_COLUMN,"BIGINT",null));
	    tmpCList.add(new VColumn(MSG_TUID_COLUMN,"BIGINT",null));
	    tmpCList.add(new VColumn(MSG_ISNEW_COLUMN,"TINYINT",null));
	    tmpCList.add(new VColumn(MSG_AUTHORNAME_COLUMN,"VARCHAR",null));
	    
	    return tmpCList;
	}
	public FeedBackMsgDao(Context context) {
		super(context);
	}
	
	/**
	 * A missing author is stored as authorId 0 with a null login name, a missing reply target as
	 * targetUserId 0, and the unread flag as 1 or 0.
	 */
	@Override
	public void insert(FeedbackMsg entity) {
		ContentValues values = new ContentValues();  
	  	// An id of 0 means none yet: if queryMaxRowid reports 41, the message is stored with msgId
	  	// 42, and that id is also written back into entity for the caller.
	  	if(entity.id == 0){
	  	  entity.id = queryMaxRowid(CONTENT_URI) + 1;
	  	}
	  	VLog.v("FeedBackMsgDao", "insert="+entity.toString());
	    values.put(MSG_MSGID_COLUMN, entity.id);
	    values.put(MSG_THEMEID_COLUMN, entity.feedbackId);
	    values.put(MSG_CONTENT_COLUMN, entity.msg);
	    values.put(MSG_CREATTIME_COLUMN, entity.commitDate);
	    values.put(MSG_AUTHOR_COLUMN, entity.user != null ? entity.user.id : 0);
	    values.put(MSG_AUTHORNAME_COLUMN, entity.user != null ? entity.user.loginName : null);
	    values.put(MSG_TUID_COLUMN, entity.replyToUser != null ? entity.replyToUser.id : 0);
	    values.put(MSG_ISNEW_COLUMN, entity.unread ? 1 : 0);
	    mContext.getContentResolver();
		// The insert uses the plugin context's provider client, and its return value is not used.
		PluginProviderClient.insert(RePlugin.getPluginContext(), CONTENT_URI, values);
	}

	@Override
	public List<FeedbackMsg> queryAll() {
		mContext.getContentResolver(); 
		// With null projection, selection and sort order, this reads every column of every row, in
		// the order the provider returns them.
		return unpackData(PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null, null, null, null));
	}
	
	/**
	 * Returns all messages of one theme, highest _id first; unlike queryNewestMsgByThemeId, it
	 * does no further sort.
	 */
	public List<FeedbackMsg> queryInteractionsByTheme(long themeid) {
		mContext.getContentResolver();
		String where = MSG_THEMEID_COLUMN + "=?";
		String[] selectionArgs = {String.valueOf(themeid)};
		return unpackData(PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null, where, selectionArgs, "_id desc"));
	}

	/**
	 * Both themeId and msgId have to match; the result is the first row under "_id desc", or null
	 * when no row matches.
	 */
	public FeedbackMsg queryInteractionsById(long themeid,long msgid) {
		mContext.getContentResolver();
		String where = MSG_THEMEID_COLUMN + "=? AND "
						+ MSG_MSGID_COLUMN + "=?";
		String[] selectionArgs = {String.valueOf(themeid),String.valueOf(msgid)};
		List<FeedbackMsg> result = unpackData(PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null, where, selectionArgs, "_id desc"));
		if(result.size() > 0){
			return result.get(0);
		}
		return null;
	}
	
	/**
	 * Matches on msgId alone across all themes, returning the most recently inserted matching row
	 * or null.
	 */
	public FeedbackMsg queryInteraction(long msgid) {
		mContext.getContentResolver();
		String where = MSG_MSGID_COLUMN + "=?";
		String[] selectionArgs = {String.valueOf(msgid)};
		List<FeedbackMsg> result = unpackData(PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null, where, selectionArgs, "_id desc"));
		if(result.size() > 0){
			return result.get(0);
		}
		return null;
	}

	/**
	 * After the provider's "_id desc" order, the list is re-sorted by FeedbackMsg's natural
	 * ordering, so the message returned is whichever its compareTo puts first, not necessarily the
	 * highest _id.
	 */
	public FeedbackMsg queryNewestMsgByThemeId(long themeid) {
		mContext.getContentResolver();
		String where = MSG_THEMEID_COLUMN + "=?";
		String[] selectionArgs = {String.valueOf(themeid)};
		List<FeedbackMsg> result = unpackData(PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null, where, selectionArgs, "_id desc"));
		if(result.size() > 0){
			Collections.sort(result);
			return result.get(0);
		}
		return null;
	}
	
	public FeedbackMsg queryNewestReplyMsgByThemeId(long themeid,String loginName) {
	    mContext.getContentResolver();
	    // Leaves out messages whose stored author login name equals loginName; String.valueOf
	    // turns a null loginName into the text "null", not a SQL NULL.
	    String where = MSG_THEMEID_COLUMN + "=? AND "+MSG_AUTHORNAME_COLUMN +"!=?";
	    String[] selectionArgs = {String.valueOf(themeid),String.valueOf(loginName)};
	    List<FeedbackMsg> result = unpackData(PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null, where, selectionArgs, "_id desc"));
	    if(result.size() > 0){
	        Collections.sort(result);
	        return result.get(0);
	    }
	    return null;
	}
	
	/**
	 * Maps each cursor row to a new FeedbackMsg. A null cursor gives an empty list, and a non-null
	 * cursor is closed after its last row is read.
	 */
	private List<FeedbackMsg> unpackData(Cursor cursor){
		List<FeedbackMsg> array = new ArrayList<FeedbackMsg>();
		if (null != cursor) {
			while (cursor.moveToNext()){
				FeedbackMsg item = new FeedbackMsg();
				item.id = cursor.getLong(cursor.getColumnIndex(MSG_MSGID_COLUMN));
				item.feedbackId = cursor.getLong(cursor.getColumnIndex(MSG_THEMEID_COLUMN));
				item.msg = cursor.getString(cursor.getColumnIndex(MSG_CONTENT_COLUMN));
				item.commitDate = cursor.getLong(cursor.getColumnIndex(MSG_CREATTIME_COLUMN));
				long userId = cursor.getLong(cursor.getColumnIndex(MSG_AUTHOR_COLUMN));
				String userLoginName = cursor.getString(cursor.getColumnIndex(MSG_AUTHORNAME_COLUMN));
				// When a login name is stored, the author is looked up through userDao, so the
				// item carries that user's other fields; with no name or no match, a blank User is
				// used. Either way, the stored authorId then overwrites the user's id.
				if(userLoginName != null){
					item.user = AppLib.getInstance().userMgr.userDao.queryByLoginName(userLoginName);	
				}
				if(item.user == null){
					item.user = new User();					
				}
				item.user.id = userId;
				userId = cursor.getLong(cursor.getColumnIndex(MSG_TUID_COLUMN));
				// The reply target is always a fresh User with only its id set; no lookup is done
				// for it.
				item.replyToUser = new User();
				item.replyToUser.id = userId;
				// Only the stored value 1 reads as unread; 0 or any other value gives false.
				item.unread = cursor.getInt(cursor.getColumnIndex(MSG_ISNEW_COLUMN)) == 1 ? true : false;
				array.add(item);
			}
			cursor.close();
		}
		return array;
	}

	/**
	 * Writes only msgIsNew and matches on msgId. For example, entity.id 42 with unread false sets
	 * msgIsNew to 0 on every row whose msgId is 42 and returns the number of changed rows; the
	 * entity's other fields are ignored.
	 */
	@Override
	public int update(FeedbackMsg entity) {
		int result = 0;
		ContentValues values = new ContentValues();  
	  	values.put(MSG_ISNEW_COLUMN, entity.unread ? 1 : 0);
	  	
	  	mContext.getContentResolver();
	  	String selection = MSG_MSGID_COLUMN + "=?";
	  	String[] selectionArgs = new String[1];
	  	selectionArgs[0] = "" + entity.id;
	  	result = PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, selection, selectionArgs);
	  	return result;
	}
	
	/**
	 * Uses only feedbackMsg.feedbackId, so it removes every message of that theme, not just the
	 * one passed in, and returns the provider's count of deleted rows.
	 */
	public int deleteFeedbackMsgByTheme(FeedbackMsg feedbackMsg){
		mContext.getContentResolver();
		String where = MSG_THEMEID_COLUMN + " =?";
		String[] whereArgs = new String[1];
		whereArgs[0] = ""+feedbackMsg.feedbackId;
		return PluginProviderClient.delete(RePlugin.getPluginContext(), CONTENT_URI, where, whereArgs);
	}
}
