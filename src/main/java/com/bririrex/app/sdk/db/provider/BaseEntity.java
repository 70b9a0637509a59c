package com.bririrex.app.sdk.db.provider;

/**
 * A row of a BaseTable: _id is the row id, 0 until the row is stored.
 */
public abstract class BaseEntity {
    public long _id;
}
