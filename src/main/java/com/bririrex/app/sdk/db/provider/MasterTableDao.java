/*
 * Maintains the provider's master registry table, beltetix_table_master, with one row per table
 * holding its name, version, paths, MIME types and URI. getOrCreateTable looks a table up by name,
 * inserts a bare row with version 0 when it is missing, and queries again. queryTable maps the
 * first matching row into a VTable and derives its URI match codes from the row id, and
 * updateTable writes the metadata back keyed by name. The static URI and MIME fields are
 * reassigned by every constructor call and shared by all instances.
 */
package com.bririrex.app.sdk.db.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;

import java.util.ArrayList;
import java.util.List;

final class MasterTableDao implements BaseColumns {
    /**
     * Null until the first instance is constructed.
     */
    static Uri contentUri;
    static String contentType;
    static String contentItemType;
    private Context context;

    MasterTableDao(Context context) {
        this.context = context;

        // Reads VProvider.baseContentUri, so that must already be set when an instance is built.
        contentUri = VProvider.baseContentUri.buildUpon().appendPath("beltetix_table_master").build();
        contentType = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.beltetix.sdk." + "beltetix_table_master";
        contentItemType = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.beltetix.sdk." + "beltetix_table_master";
    }

    public static final List<TableColumn> getColumns() {
        List<TableColumn> columns = new ArrayList<>();

        columns.add(new TableColumn("vtable_name", "VARCHAR", null));

        // The version column is given 0, where every other column gets null.
        columns.add(new TableColumn("vtable_version", "TINYINT", 0));
        columns.add(new TableColumn("vtable_path", "VARCHAR", null));
        columns.add(new TableColumn("vtable_path_item", "VARCHAR", null));
        columns.add(new TableColumn("vtable_content_type", "VARCHAR", null));
        columns.add(new TableColumn("vtable_content_item_type", "VARCHAR", null));
        columns.add(new TableColumn("vtable_content_uri", "VARCHAR", null));

        return columns;
    }


    private ContentResolver getResolver() {
        return context.getContentResolver();
    }

    /**
     * Writes only the name and version 0, leaving paths, types and URI for a later updateTable.
     */
    private void insertTable(String tableName) {
        synchronized (MasterTableDao.class) {
            ContentValues values= new ContentValues();
            values.put("vtable_name", tableName);
            values.put("vtable_version", 0);
            getResolver();
            PluginProviderClient.insert(RePlugin.getPluginContext(), contentUri, values);
        }
    }

    /**
     * Uses only the first row returned. It gives null for a null cursor or when nothing matches.
     */
    private VTable queryTable(String selection, String[] selectionArgs) {
        getResolver();
        Cursor cursor = PluginProviderClient.query(RePlugin.getPluginContext(), contentUri, null, selection,
                selectionArgs, null);

        VTable table = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                table = new VTable();
                table.id = cursor.getInt(cursor.getColumnIndex(_ID));
                table.name = cursor.getString(cursor.getColumnIndex("vtable_name"));
                table.version = cursor.getInt(cursor.getColumnIndex("vtable_version"));
                table.path = cursor.getString(cursor.getColumnIndex("vtable_path"));
                table.pathItem = cursor.getString(cursor.getColumnIndex("vtable_path_item"));
                table.contentType = cursor.getString(cursor.getColumnIndex("vtable_content_type"));
                table.contentItemType = cursor.getString(cursor.getColumnIndex("vtable_content_item_type"));
                table.contentUri = cursor.getString(cursor.getColumnIndex("vtable_content_uri"));

                //由ID计算URI匹配码
                table.update();
            }
            cursor.close();
        }
        return table;
    }

    VTable getOrCreateTable(String tableName) {
        // The check and the insert happen under one class lock, which insertTable takes again
        // reentrantly, so two callers in this process cannot both insert a row for the same name.
        // The second query returns the new row, with its id and match codes.
        synchronized (MasterTableDao.class) {
            String[] selectionArgs = new String[]{tableName};
            VTable table = queryTable("vtable_name" + "=?", selectionArgs);
            if (table != null) {
                return table;
            } else {
                //向master表插入数据
                insertTable(tableName);
                //重新查询
                return queryTable("vtable_name" + "=?", selectionArgs);
            }
        }
    }

    VTable queryByContentUri(String contentUri) {
        // The stored URI string must match exactly.
        return queryTable("vtable_content_uri" + "=?", new String[]{contentUri});
    }

    /**
     * Rows are matched by name, the name itself is never changed, and every metadata column is
     * overwritten, including with null values.
     */
    void updateTable(VTable table) {
        ContentValues values = new ContentValues();

        values.put("vtable_version", table.version);

        values.put("vtable_path", table.path);
        values.put("vtable_path_item", table.pathItem);

        values.put("vtable_content_type", table.contentType);
        values.put("vtable_content_item_type", table.contentItemType);
        values.put("vtable_content_uri", table.contentUri);

        String[] selectionArgs = new String[]{table.name};
        getResolver();
        PluginProviderClient.update(RePlugin.getPluginContext(), contentUri, values, "vtable_name" + "=?",
                selectionArgs);
    }


    public static class VTable {
        public String contentItemType;
        public String contentType;
        public String contentUri;
        public int id;
        public String name;
        public String path;
        public int pathCode;
        public String pathItem;
        public int pathItemCode;
        public int version;

        /**
         * For example, id 0 gives pathCode 0x201 (513) and pathItemCode 514, and id 1 gives 0x301
         * (769) and 770. Each id thus has its own pair, 0x100 apart, and id must be set before
         * this is called.
         */
        public void update() {
            //由表ID计算URI匹配码
            pathCode = (id + 1) * 0x100 + 0x100 + 0x1;
            pathItemCode = pathCode + 0x1;
        }
    }
}
