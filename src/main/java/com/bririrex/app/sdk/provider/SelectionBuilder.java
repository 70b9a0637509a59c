package com.bririrex.app.sdk.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Builds the table and WHERE clause of one provider call. Each where() is joined to the earlier
 * ones with AND, its arguments kept in order; values always travel as arguments.
 */
public class SelectionBuilder {
    private String mTable = null;
    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mSelectionArgs = new ArrayList<>();

    public SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    /**
     * An empty selection adds nothing; arguments given without a selection are an error.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            if (selectionArgs != null && selectionArgs.length > 0) {
                throw new IllegalArgumentException("Valid selection required when including arguments");
            }
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        mSelection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            mSelectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    public String getSelection() {
        return mSelection.toString();
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs.toArray(new String[0]);
    }

    private void assertTable() {
        if (mTable == null) {
            throw new IllegalStateException("Table not specified");
        }
    }

    /**
     * The sort order may carry a limit ("create_date desc limit 0, 1" or just "limit 0, 1"); it
     * is split off and passed to SQLite as the query's limit.
     */
    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        assertTable();
        String limit = null;
        if (orderBy != null) {
            String lower = orderBy.toLowerCase(Locale.US);
            int at = lower.startsWith("limit ") ? 0 : lower.indexOf(" limit ");
            if (at >= 0) {
                limit = orderBy.substring(at).trim().substring("limit".length()).trim();
                orderBy = orderBy.substring(0, at).trim();
                if (orderBy.isEmpty()) {
                    orderBy = null;
                }
            }
        }
        String selection = mSelection.length() > 0 ? getSelection() : null;
        return db.query(mTable, columns, selection, getSelectionArgs(), null, null, orderBy, limit);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        assertTable();
        String selection = mSelection.length() > 0 ? getSelection() : null;
        return db.update(mTable, values, selection, getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        assertTable();
        String selection = mSelection.length() > 0 ? getSelection() : null;
        return db.delete(mTable, selection, getSelectionArgs());
    }

    @Override
    public String toString() {
        return "SelectionBuilder[table=" + mTable + ", selection=" + getSelection()
                + ", selectionArgs=" + mSelectionArgs + "]";
    }
}
