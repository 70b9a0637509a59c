/*
 * Stores user feedback threads in the feedback table at CONTENT_URI, going through RePlugin's
 * PluginProviderClient with the plugin context. Rows are looked up by the feedbackId column, not
 * by the auto-increment _ID, which only orders results. Reading turns each cursor row back into a
 * Feedback: the user is resolved through the user DAO by login name, and the messages come from
 * FeedBackMsgDao, which the constructor creates before any query can run. update rewrites only the
 * status, the FAQ link and the message count.
 */
package com.bririrex.app.sdk.bz.feedback.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.feedback.model.Feedback;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用户反馈DAO
 */
public class FeedBackDao extends DbDao<Feedback> {
    public static final String PATH = "feedback";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String MSG_MSGID_COLUMN = "feedbackId";
    public static final String MSG_UID_COLUMN = "userId";
    public static final String MSG_UNAME_COLUMN = "userLoginName";
    public static final String MSG_MSGTYPE_COLUMN = "type";
    public static final String MSG_CONTENT_COLUMN = "feedbackDes";
    public static final String MSG_COMMITTIME_COLUMN = "msgCommitTime";
    public static final String MSG_STATU_COLUMN = "status";
    public static final String MSG_FAQLINK_COLUMN = "faqLink";
    public static final String MSG_MSGCOUNT_COLUMN = "msgCount";
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.vy.app.feedback";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.vy.app.feedback";

    public static final String PATH_ITEM = PATH + "/*";

    /**
     * Column names and types here match getNewAddColumns, which lists the same nine non-_ID
     * columns.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + PATH + " (" + BaseColumns._ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
    + MSG_UID_COLUMN + " BIGINT,"
    + MSG_MSGID_COLUMN + " BIGINT,"
    + MSG_MSGTYPE_COLUMN + " TINYINT,"
    + MSG_CONTENT_COLUMN + " VARCHAR,"
    + MSG_COMMITTIME_COLUMN + " BIGINT,"
    + MSG_STATU_COLUMN + " VARCHAR,"
    + MSG_UNAME_COLUMN + " VARCHAR,"
    + MSG_FAQLINK_COLUMN + " VARCHAR,"
    + MSG_MSGCOUNT_COLUMN + " TINYINT" + ")";

    public static List<VColumn> getNewAddColumns() {
        List<VColumn> lists = new ArrayList<>();
        lists.add(new VColumn(MSG_UID_COLUMN, "BIGINT", null));
        lists.add(new VColumn(MSG_MSGID_COLUMN, "BIGINT", null));
        lists.add(new VColumn(MSG_MSGTYPE_COLUMN, "TINYINT", null));
        lists.add(new VColumn(MSG_CONTENT_COLUMN, "VARCHAR", null));
        lists.add(new VColumn(MSG_COMMITTIME_COLUMN, "BIGINT", null));
        lists.add(new VColumn(MSG_STATU_COLUMN, "VARCHAR", null));
        lists.add(new VColumn(MSG_FAQLINK_COLUMN, "VARCHAR", null));
        lists.add(new VColumn(MSG_MSGCOUNT_COLUMN, "TINYINT", null));
        lists.add(new VColumn(MSG_UNAME_COLUMN, "VARCHAR", null));
        return lists;
    }
    /**
     * Used by unpackData to load each feedback's message thread.
     */
    private FeedBackMsgDao msgdao;
    public FeedBackDao(Context context) {
        super(context);
        msgdao = new FeedBackMsgDao(context);
    }

    @Override
    public void insert(Feedback data) {
        ContentValues values = new ContentValues();
        // An id of 0 means unassigned: the next id is one past the provider's max rowid (e.g. max
        // rowid 7 gives id 8), and it is written back into the caller's object.
        if (data.id == 0) {
            data.id = queryMaxRowid(CONTENT_URI) + 1;
        }

        // A feedback without a user stores uid 0 and a null login name, which a login-name query
        // will not match.
        values.put(MSG_UID_COLUMN, data.user == null ? 0 : data.user.id);
        values.put(MSG_UNAME_COLUMN, data.user == null ? null : data.user.loginName);
        values.put(MSG_MSGID_COLUMN, data.id);
        values.put(MSG_MSGTYPE_COLUMN, data.type);
        values.put(MSG_CONTENT_COLUMN, data.feedbackDes);
        // feedbackDate and status are dereferenced, so both must be set before insert.
        values.put(MSG_COMMITTIME_COLUMN, data.feedbackDate.getTime());
        values.put(MSG_STATU_COLUMN, data.status.name());
        values.put(MSG_FAQLINK_COLUMN, data.faqLink);
        values.put(MSG_MSGCOUNT_COLUMN, (long) data.msgCount);
        mContext.getContentResolver();
        PluginProviderClient.insert(RePlugin.getPluginContext(), CONTENT_URI, values);
    }

    @Override
    public List<Feedback> queryAll() {
        mContext.getContentResolver();
        // No selection and no sort order, so rows come in the order the provider returns them.
        return unpackData(PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null, null, null, null));
    }

    public List<Feedback> queryFeedbackByUser(String user) {
        mContext.getContentResolver();
        String where = MSG_UNAME_COLUMN + "=?";
        String[] whereArgs = new String[]{
                user
        };
        // Newest rows first, by auto-increment _ID.
        String order = BaseColumns._ID + " desc";
        return unpackData(PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null, where, whereArgs, order));
    }
    
    public Feedback queryFeedbackById(long feedbackId) {
        mContext.getContentResolver();
        String where = MSG_MSGID_COLUMN + "=?";
        String[] whereArgs = new String[]{
                String.valueOf(feedbackId)
        };
        String order = BaseColumns._ID + " desc";
        List<Feedback> feedbacks = unpackData(PluginProviderClient.query(RePlugin.getPluginContext(), CONTENT_URI, null, where, whereArgs, order));
        // Several rows may share a feedbackId; the one with the largest _ID is returned, and no
        // match returns null.
        if(feedbacks.size() > 0) {
            return feedbacks.get(0);
        }
        return null;
    }

    private List<Feedback> unpackData(Cursor cursor) {
        List<Feedback> feedbacks = new ArrayList<Feedback>();
        // A null cursor gives an empty list; a non-null cursor is closed after all its rows are
        // read.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Feedback feedback = new Feedback();
                feedback.type = cursor.getInt(cursor.getColumnIndex(MSG_MSGTYPE_COLUMN));
                long uId = cursor.getLong(cursor.getColumnIndex(MSG_UID_COLUMN));
                String uLoginName = cursor.getString(cursor.getColumnIndex(MSG_UNAME_COLUMN));
                // The full local user record is looked up by login name first; if there is no name
                // or no match, a bare User carrying only the stored id is used.
                if(uLoginName != null) {
                    feedback.user = AppLib.getInstance().userMgr.userDao.queryByLoginName(uLoginName);
                }
                if (feedback.user == null) {
                    feedback.user = new User();
                    feedback.user.id = uId;
                }
                feedback.id = cursor.getLong(cursor.getColumnIndex(MSG_MSGID_COLUMN));
                feedback.feedbackDes = cursor.getString(cursor.getColumnIndex(MSG_CONTENT_COLUMN));
                feedback.feedbackDate = new Date(cursor.getLong(cursor.getColumnIndex(MSG_COMMITTIME_COLUMN)));
                // Status is stored as the enum name on insert and update, so valueOf maps it back;
                // a stored name the enum lacks makes valueOf throw.
                feedback.status = Feedback.FEEDBACK_STATUS.valueOf(cursor.getString(cursor.getColumnIndex(MSG_STATU_COLUMN)));
                feedback.faqLink = cursor.getString(cursor.getColumnIndex(MSG_FAQLINK_COLUMN));
                feedback.msgCount = cursor.getInt(cursor.getColumnIndex(MSG_MSGCOUNT_COLUMN));
                // Each row triggers a message query by feedback id, so loading N feedbacks makes N
                // extra provider calls.
                feedback.add2MsgList(msgdao.queryInteractionsByTheme(feedback.id));
                feedbacks.add(feedback);
            }
            cursor.close();
        }
        return feedbacks;
    }

    @Override
    public int update(Feedback feedback) {
        ContentValues values = new ContentValues();
        // Only these three columns change; type, content, commit time and user stay as inserted.
        values.put(MSG_STATU_COLUMN, feedback.status.name());
        values.put(MSG_FAQLINK_COLUMN, feedback.faqLink);
        values.put(MSG_MSGCOUNT_COLUMN, (long) feedback.msgCount);
        mContext.getContentResolver();
        String where = MSG_MSGID_COLUMN + "=?";
        String[] whereArgs = new String[]{
                String.valueOf(feedback.id)
        };
        // Returns the number of rows whose feedbackId matched.
        return PluginProviderClient.update(RePlugin.getPluginContext(), CONTENT_URI, values, where, whereArgs);
    }
    public int deleteFbMsg(Feedback delMsg) {
        mContext.getContentResolver();
        // Removes every row with this feedbackId and returns the number of rows removed.
        String where = MSG_MSGID_COLUMN + " =?";
        String[] whereArgs = new String[]{
                String.valueOf(delMsg.id)
        };
        return PluginProviderClient.delete(RePlugin.getPluginContext(), CONTENT_URI, where, whereArgs);
    }
}
