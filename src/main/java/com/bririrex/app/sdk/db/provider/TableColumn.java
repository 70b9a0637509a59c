package com.bririrex.app.sdk.db.provider;

import com.bririrex.app.sdk.provider.model.VColumn;

/**
 * A column of a BaseTable: name, SQL type and default (a string default is SQL-quoted), the same
 * thing VYDatabase's DAOs describe with VColumn.
 */
public class TableColumn extends VColumn {
    public TableColumn(String name, String dataType, Object dftValue) {
        super(name, dataType, dftValue);
    }
}
