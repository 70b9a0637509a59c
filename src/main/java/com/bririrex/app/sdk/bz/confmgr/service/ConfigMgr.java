/*
 * Loads the app's single settings record at startup, keeps it in config and writes each change
 * back through configDao. preInit has to run first, because it creates configDao and config,
 * counts one more app use and hands the record to AppLib's phoneMgr. The locale methods map
 * between Locale and the stored language and country fields. Drive-data consent is derived from
 * two stored flags.
 */
package com.bririrex.app.sdk.bz.confmgr.service;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.confmgr.db.VConfigDao;
import com.bririrex.app.sdk.bz.confmgr.model.VConfig;
import com.bririrex.app.sdk.bz.devmgr.handler.FeatureSupportChecker;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.utils.VLog;

import java.util.List;
import java.util.Locale;

/**
 * app配置管理
 */
public class ConfigMgr extends AbsService {
    private final static String TAG    = "ConfigMgr";
    public VConfig              config;
    public VConfigDao           configDao;

    public ConfigMgr(Context context) {
        super(context);
    }

    @Override
    public void preInit() {
        // The DAO is created only here, so every method that saves (setCurLocal, recordCrashNum,
        // setAllowCollectDriveData) depends on preInit having run.
        configDao = new VConfigDao(mContext);
        try {
            List<VConfig> clist = configDao.queryAll();      
            if (clist.size() > 0) {
                this.config = clist.get(0);
            }
            else {
                this.config = new VConfig();
                configDao.insert(this.config);
                
                //插入后重新查询，使用数据库中的记录
                List<VConfig> allCList = configDao.queryAll();
                // Re-reading makes config the stored row rather than the in-memory default whose
                // id is still -1. If the re-read comes back empty, the unsaved default stays.
                if (!allCList.isEmpty()) {
                    this.config = allCList.get(0);
                }
            }
            
            // Counts each preInit as one use; for example, a stored 4 becomes 5 and is saved at
            // once.
            this.config.appUseTimes += 1;
            configDao.update(this.config);
        }
        catch (Exception e) {
            VLog.e(TAG, "init config exception: " + this.config, e);
            // If the query or insert threw before config was assigned, an unsaved default is used
            // instead. If only the update failed, the loaded record keeps its increment in memory.
            if (this.config == null) {
                this.config = new VConfig();
            } 
        }
        // Reached after both the normal path and the failure path, so phoneMgr always receives a
        // non-null record.
        AppLib.getInstance().phoneMgr.setConfig(this.config);
    }

    /**
     * 获取app语言
     */
    public Locale getCurLocale() {
        // With no saved language, as on first run, the app mode's default locale is returned
        // instead of a Locale built from nulls.
        if (this.config == null || this.config.language == null) {
            return GlobalConfig.appMode.defaultLocale;
        }
        else {
            return new Locale(this.config.language, this.config.country);
        }
    }
    
    /**
     * 设置app语言
     */
    public boolean setCurLocal(Locale locale) {
        // Settings are stored only when LanguageMgr accepts the locale; when it returns false,
        // nothing here changes.
        if (LanguageMgr.setCurLocal(mContext, locale)) {
            if (this.config != null) {
                this.config.language = locale.getLanguage();
                this.config.country = locale.getCountry();
                configDao.update(this.config);
            }
            else {
                this.config = new VConfig();
                this.config.language = locale.getLanguage();
                this.config.country = locale.getCountry();
                configDao.insert(this.config);
            }
            return true;
        }
        return false;
    }
    
    /**
     * 当前资源的语言与设置的语言不一致时，重新设置语言
     */
    public void updateAppLocale(){
        String language = mContext.getResources().getConfiguration().locale.getLanguage();
        String country =  mContext.getResources().getConfiguration().locale.getCountry();
        // For example, curLocale zh_CN while the resources report en_US triggers
        // setCurLocal(zh_CN). Matching values or a null curLocale do nothing.
        if(GlobalConfig.curLocale != null){
            if (!(GlobalConfig.curLocale.getLanguage().equals(language) 
                    && GlobalConfig.curLocale.getCountry().equals(country))) {
                setCurLocal(GlobalConfig.curLocale);
            }
        }
    } 
    
    /**
     * 增加异常次数
     */
    public void recordCrashNum(){
        if(this.config != null){
            this.config.crashNum += 1;
            configDao.update(this.config);
        }
    }

	public boolean isAllowCollectDriveData(){
		
		// Equal flags decide the result directly. When they differ, as the defaults true and false
		// do, the first flag wins if the device supports drive-data collection and the second wins
		// otherwise.
		if(config.allowCollectBainianData == config.allowCollectDriveData)
			return config.allowCollectBainianData;
		
		if(FeatureSupportChecker.isSupportCollectDriveData(null)){
			return config.allowCollectBainianData;
		}
		return config.allowCollectDriveData;
	}
	
	public void setAllowCollectDriveData(boolean allowCollectDriveData){
		// Both flags get the same value, so later reads take the first branch of
		// isAllowCollectDriveData and skip the support check.
		config.allowCollectBainianData = allowCollectDriveData;
		config.allowCollectDriveData = allowCollectDriveData;
		
		configDao.update(this.config);
	}
 
    @Override
    public void init() {}

    @Override
    public void initData() {}
}
