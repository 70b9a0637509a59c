package com.bririrex.app.sdk.provider.model;

/**
 * One column a DAO adds to its table on upgrade: name, SQL type and default. dftValue is SQL text
 * ready to follow "DEFAULT": a string default is quoted ('' for ""), a number is written as it is,
 * null means no default.
 */
public class VColumn {
    public String name;
    public String dataType;
    public String dftValue;

    public VColumn(String name, String dataType, Object dftValue) {
        this.name = name;
        this.dataType = dataType;
        this.dftValue = toSql(dftValue);
    }

    private static String toSql(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }

    @Override
    public String toString() {
        return "VColumn [name=" + name + ", dataType=" + dataType + ", dftValue=" + dftValue + "]";
    }
}
