package com.bririrex.app.sdk.bz.statistic.service;

import android.content.Context;

import com.bririrex.app.sdk.bz.statistic.db.FunctionCountDao;
import com.bririrex.app.sdk.framework.AbsService;

/**
 * Counts how often each feature is used (FunctionCountDao keys such as "link", "weixinVideo") and
 * sends the totals to the cloud once the app's data is loaded.
 */
public class FunctionCountService extends AbsService {
    private FunctionCountDao dao;

    public FunctionCountService(Context context) {
        super(context);
    }

    @Override
    public void preInit() {
        dao = new FunctionCountDao(mContext);
    }

    @Override
    public void init() {
    }

    /** Sends the counts kept so far (on a worker thread); they are cleared once accepted. */
    @Override
    public void initData() {
        dao.initData();
    }

    public void updateData(String key) {
        dao.updateData(key);
    }
}
