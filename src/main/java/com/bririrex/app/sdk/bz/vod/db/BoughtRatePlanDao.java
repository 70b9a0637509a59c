/*
 * Defines the provider-backed table of rate plans bought for a SIM card. Its URI, MIME types and
 * column names are fixed here, and CREATE_SQL builds the table from those same column constants.
 * insert turns one BoughtRatePlan into ContentValues, taking the ICCID from its SIM info and the
 * flow, price and type from its rate plan, then hands the row to RePlugin's PluginProviderClient.
 * batchInsert repeats that call once per plan. deleteRatePlanByIccid removes every row for one
 * card.
 */
package com.bririrex.app.sdk.bz.vod.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;
import com.bririrex.app.sdk.bz.vod.model.BoughtRatePlan;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;

import java.util.List;

/**
 * 用户已购买套餐明细表
 *
 */
public class BoughtRatePlanDao extends DbDao<BoughtRatePlan> {

	public static final String PATH = "BoughtRatePlan";

	public static final String PATH_ITEM = PATH + "/*";

	/**
	 * The directory and item MIME types share the vendor subtype "vnd.vy.app.BoughtRatePlan" and
	 * differ only in the cursor dir/item base type.
	 */
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.vy.app." + PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.vy.app." + PATH;

	/**
	 * Resolves to the contract's base URI with "/BoughtRatePlan" appended, and every insert and
	 * delete here targets it.
	 */
	public final static Uri CONTENT_URI = Uri.withAppendedPath(VYDdpContract.BASE_CONTENT_URI, PATH);
	public final static String RATEPLAN_SIMCARD_ICCID = "rateplan_simcard_iccid";
	public final static String RATEPLAN_EFFECTIVE_DATE = "rateplan_effective_date";//生成时间
	public final static String RATEPLAN_EXPIRY_DATE = "rateplan_expiry_date";
	public final static String RATEPLAN_FLOW = "rateplan_flow";
	public final static String RATEPLAN_PRICE = "rateplan_price";
	public final static String RATEPLAN_TYPE = "rateplan_type";
	
	/**
	 * The _id column autoincrements, and each other column is named by one of the constants above,
	 * so renaming a constant changes both the schema and the keys written by insert.
	 */
	public static final String CREATE_SQL = "CREATE TABLE boughtrateplan ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ RATEPLAN_SIMCARD_ICCID + " VARCHAR,"
			+ RATEPLAN_EFFECTIVE_DATE + " BIGINT,"
			+ RATEPLAN_EXPIRY_DATE + " BIGINT,"
			+ RATEPLAN_FLOW + " DOUBLE," 
			+ RATEPLAN_PRICE + " DOUBLE,"
			+ RATEPLAN_TYPE + " TINYINT" + ")";
	
	public BoughtRatePlanDao(Context context) {
		super(context);
	}

	@Override
	public List<BoughtRatePlan> queryAll() {
		return null;
	}
	

	@Override
	public void insert(BoughtRatePlan bean) {
        ContentValues values = new ContentValues();
        // The bean must carry non-null SIM info and a non-null rate plan, or these getters throw
        // NullPointerException before anything is written.
        values.put(RATEPLAN_SIMCARD_ICCID, bean.getSimInfo().simCcid);
        values.put(RATEPLAN_EFFECTIVE_DATE, bean.getEffectiveDate());
        values.put(RATEPLAN_EXPIRY_DATE, bean.getExpiryDate());
        values.put(RATEPLAN_FLOW, bean.getSimRatePlan().getRatePlanFlow());
        values.put(RATEPLAN_PRICE, bean.getSimRatePlan().getRatePlanPrice());
        values.put(RATEPLAN_TYPE, bean.getSimRatePlan().getRatePlanType());
        mContext.getContentResolver();
        // The row is sent through the RePlugin plugin context rather than mContext's own resolver.
        PluginProviderClient.insert(RePlugin.getPluginContext(), CONTENT_URI, values);
	}
	
	/**
	 * Makes one provider insert per element, so the rows are not written as a single batch. An
	 * empty list writes nothing, and a null list throws.
	 */
	public void batchInsert(List<BoughtRatePlan> beans) {
		for (BoughtRatePlan boughtRatePlan : beans) {
			insert(boughtRatePlan);
		}
	}

	@Override
	public int update(BoughtRatePlan bean) {
		return 1;
	}

	public int deleteRatePlanByIccid(String simCcid){
		ContentResolver resolver = mContext.getContentResolver();
		String where = RATEPLAN_SIMCARD_ICCID + "=?";
        String[] whereArgs = new String[] { simCcid };
        // Returns the provider's count of deleted rows, and all rows whose ICCID equals simCcid
        // are removed together.
        return PluginProviderClient.delete(RePlugin.getPluginContext(), CONTENT_URI, where, whereArgs);
	}
	
	public static List<VColumn> getNewAddColumns() {
		return null;
	}
	

}
