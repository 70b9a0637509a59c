/*
 * Keeps one ongoing card on the car display. It creates the card once ADAS function support is
 * known, keeps each returned card id in a serialized list cache, refreshes the card's image, text,
 * button and tap intent as ADAS state changes, and destroys every cached card on disconnect. Card
 * content is staged in the shared hicarCardInfo object: updateCardStatus or updateAdasStatus fill
 * it, and updateOngoingCard pushes it through CardMgr.updateCard. An alert update plays audio and
 * posts a delayed message that restores the normal connected view three seconds later. Whether a
 * card exists is decided by the cached id list, not by hicarCardInfo, so removeCards must clear
 * that cache for isNoHasCard to report true.
 */
package com.bririrex.app.ui.hicar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;

import com.cam.ddpplugin.R;
import com.beltetix.filecache.VCacheObject;
import com.huawei.hicarsdk.builder.ButtonBuilder;
import com.huawei.hicarsdk.builder.Card;
import com.huawei.hicarsdk.builder.CardBuilder;
import com.huawei.hicarsdk.builder.CardMgr;
import com.huawei.hicarsdk.exception.RemoteServiceNotRunning;
import com.huawei.hicarsdk.job.CreateCardBack;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.bz.hicar.HicarAdasMgr;
import com.bririrex.app.sdk.bz.hicar.HicarBgService;
import com.bririrex.app.sdk.bz.hicar.HicarBroadcastReceiver;
import com.bririrex.app.sdk.bz.hicar.HicarCtrlCmd;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.hicar.HicarWifiMgr;
import com.bririrex.app.sdk.bz.hicar.IHicarStateListener;
import com.bririrex.app.sdk.bz.hicar.model.HicarCardInfo;
import com.bririrex.app.sdk.bz.hicar.model.HicarWifiInfo;
import com.bririrex.app.sdk.utils.LogcatUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.activity.SplashActivity;

import java.util.List;

/**
 * A lazily built singleton, and an IHicarStateListener whose connected and disconnected callbacks
 * create or remove the card.
 */
public class HicarCardMgr implements IHicarStateListener {
    private static final String TAG = HicarCardMgr.class.getSimpleName();
    public static final String ACTION = "card_action";
    /**
     * MSG_SHOW_ADAS is the message that restores the normal view after an alert, and
     * MSG_SHOW_ADAS_TIME is its delay in milliseconds (3000).
     */
    private static final int MSG_SHOW_ADAS = 1000;
    private static final int MSG_SHOW_ADAS_TIME = 3 * 1000;
    public static final String CACHE_HICARIDS = "cache_obj_hicaridspath";
    /**
     * A static gate. When it is false, removeCards does nothing, isNoHasCard reports true so
     * updateOngoingCard returns at once, and connected and disconnected skip their work.
     */
    public static boolean isSupportCard = true;
    /**
     * registerHicarBroadcastReceiver registers only while this is true, and it starts out false.
     */
    private boolean isSupportBroadcast = false;
    private HicarBroadcastReceiver broadcastReceiver;
    private static volatile HicarCardMgr instance;
    public Context mContext;
    /**
     * Working copy of the card's fields. createCardBack replaces it on each creation, and
     * getHicarCardInfo restores it from the cache when it is missing or has id 0.
     */
    public HicarCardInfo hicarCardInfo;
    public VCacheObject cacheObject;
    public VCallBack vAdasCallBack;
    /**
     * Handles the delayed revert that an alert schedules, on the handler's thread.
     */
    public WeakHandler<HicarCardMgr> uiHandler = new WeakHandler<HicarCardMgr>(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_ADAS:{
                    // Every alert posts its own delayed message, and the first one to fire cancels
                    // the rest. With alerts at 0 s and 2 s, the normal view returns at 3 s and the
                    // message due at 5 s is dropped.
                    uiHandler.removeMessages(MSG_SHOW_ADAS);
                    updateOngoingCard(false);
                    break;
                }
                default:
                    break;
            }
        }
    };

    private HicarCardMgr(){
        // Takes the VCacheObject reference from HicarServiceMgr, so both classes read and write
        // the same CACHE_HICARIDS list.
        cacheObject = HicarServiceMgr.getInstance().cacheObject;
        // Installs the static callback through which HicarServiceMgr asks for a refresh. obj must
        // be a Boolean: true builds the alert view with audio, false builds the normal view. A
        // null would fail when it is unboxed.
        HicarServiceMgr.vAdasCallBack = new VCallBack(){
            @Override
            public Object callBack(Object obj) {
                boolean isPlayAudio = (Boolean) obj;
                updateOngoingCard(isPlayAudio);
                return null;
            }
        };
    }

    /**
     * Receives the id of each newly created card. It replaces hicarCardInfo with a fresh info that
     * carries only that id, so image, text and intent start empty. If the service is not running,
     * it only logs.
     */
    private CreateCardBack createCardBack = new CreateCardBack(){
        @Override
        public void callBack(int cardIds) {
            VLog.v(TAG, "createCard callBack curCardId="+cardIds);
            hicarCardInfo = new HicarCardInfo();
            hicarCardInfo.cardId = cardIds;

            // Reads the whole cached list, appends the new entry unless an equal one is already
            // there, and writes the list back.
            List<HicarCardInfo> mCardIdList = cacheObject.getSerialObjList(CACHE_HICARIDS, HicarCardInfo.class);
            if(!mCardIdList.contains(hicarCardInfo)) {
                mCardIdList.add(hicarCardInfo);
                cacheObject.putSerialObjList(CACHE_HICARIDS, mCardIdList);
            }

        }

        @Override
        public void remoteServiceNotRunning() {
            VLog.v(TAG, "createCard remoteServiceNotRunning");
        }
    };

    /**
     * Double-checked locking. The volatile field makes a fully constructed instance visible to
     * threads that skip the lock.
     */
    public static HicarCardMgr getInstance(){
        if(instance == null){
            synchronized (HicarCardMgr.class) {
                if(instance == null){
                    instance = new HicarCardMgr();
                }
            }
        }
        return instance;
    }

    /**
     * Falls back to the newest cached entry when the in-memory info is absent or has cardId 0. For
     * example, a cache of [id 7, id 9] yields id 9. With an empty cache a blank info is made, so
     * callers never get null.
     */
    public HicarCardInfo getHicarCardInfo(){
        if(hicarCardInfo==null || hicarCardInfo.cardId==0){
            List<HicarCardInfo> mCardIdList = cacheObject.getSerialObjList(CACHE_HICARIDS, HicarCardInfo.class);
            VLog.v(TAG, "getmCardId mCardIdList:"+mCardIdList.size());
            if(!mCardIdList.isEmpty()){
              hicarCardInfo = mCardIdList.get(mCardIdList.size()-1);
            }
        }
        if(hicarCardInfo == null){
            hicarCardInfo = new HicarCardInfo();
        }
        return hicarCardInfo;
    }

    /**
     * Two phases. runInBackground queries the ADAS state and onPostExecute builds the card. The
     * function is queried only while it is still 0, and the switch state only once it is non-zero.
     * A device that still reports 0 after its query gets no card.
     */
    public void createOngoingCard(){
        new VTask(){
            protected Void queryAdasState(Void vo) {
                if(HicarAdasMgr.getInstance().adasFunction == 0){
                    HicarCtrlCmd.queryAdasFunction();
                }
                if(HicarAdasMgr.getInstance().adasFunction != 0){
                    HicarCtrlCmd.queryAdasSwtich();
                }
                return null;
            }

            protected void showOngoingCard(Void vo) {
                if(HicarAdasMgr.getInstance().adasFunction == 0){
                    return;
                }
                VLog.v(TAG, "createOngoingCard");
                //先删除，然后再重新创建
                HicarCardMgr.getInstance().removeCards();
                CardBuilder builder = resetCardBuilder(true);

                // Status 5 is written before the bundle is filled, so a button tap sends action 5.
                // docallBackApp turns that into a switch toggle, and updateOngoingCard allows
                // alerts only while the status is 5.
                HicarAdasMgr.getInstance().adasConnectStatus = 5;
                ButtonBuilder buttonBuilder = new ButtonBuilder(mContext);
                Bundle bundle = new Bundle();
                bundle.putInt(ACTION, HicarAdasMgr.getInstance().adasConnectStatus);
                builder.setMainText(mContext.getString(R.string.hicar_drvering));
                // The label follows adasSwitch: 1 picks the close text, and any other value picks
                // the open text.
                buttonBuilder.text(mContext.getString(HicarAdasMgr.getInstance().adasSwitch==1?R.string.hicar_car_status_str_close:R.string.hicar_car_status_str_open));

                buttonBuilder.action(bundle);

                builder.setButton(buttonBuilder.build());
                builder.setReBuild(true);

                try {
                    // The new id arrives later through createCardBack. If this call throws,
                    // nothing is cached and isNoHasCard stays true.
                    CardMgr.createCard(mContext,builder, createCardBack);
                } catch(RemoteServiceNotRunning ex) {
                    LogcatUtils.printStack(TAG, "createOngoingCard error:"+ex);
                }
            }

            @Override
            protected Object runInBackground(Object vo) {
                return queryAdasState((Void) vo);
            }

            @Override
            protected void onPostExecute(Object vo) {
                showOngoingCard((Void) vo);
            }
        };
    }

    /**
     * Tap target for a newly created card: a launcher MAIN intent to SplashActivity with the
     * isHiCarMode extra set.
     */
    private Intent initActivityIntent() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("isHiCarMode", true);
        ComponentName mCn = new ComponentName(mContext, SplashActivity.class);
        intent.setComponent(mCn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    /**
     * Tap target for updates. It reopens the current activity when that is a HiCar screen, and
     * otherwise builds the same launcher intent to SplashActivity that initActivityIntent uses.
     */
    private Intent getCurIntent(){
        Intent intent=new Intent();
        Class curClass = getRuningActivity();
        if(curClass == null){
            curClass = SplashActivity.class;
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        intent.putExtra("isHiCarMode", true);
        ComponentName mCn=new ComponentName(mContext, curClass);
        intent.setComponent(mCn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    /**
     * Returns a class only if the application is initialised, its current activity exists and is
     * not finishing, and that activity's simple name contains "hicar" in any letter case. For
     * example, HiCarMainActivity is returned and MainActivity gives null.
     */
    private Class getRuningActivity(){
        if(VApplication.getApplication()==null || !VApplication.getApplication().isInited){
            return null;
        }
        VLog.v(TAG, "getRuningActivity:"+ VApplication.getApplication().curActivity);
        if(VApplication.getApplication().curActivity == null
                || VApplication.getApplication().curActivity.isFinishing()){
            return null;
        }
        Class cls = VApplication.getApplication().curActivity.getClass();
        if(cls.getSimpleName().toLowerCase().contains("hicar")){
            return cls;
        }
        return null;
    }

    /**
     * Destroys every cached card id, then clears the cache and turns quick transport off. If the
     * service throws partway through the loop, the cache is not cleared, so the remaining ids stay
     * for the next attempt. hicarCardInfo itself is left as it is.
     */
    public void removeCards(){
        if(!isSupportCard){
            return;
        }
        try {
            List<HicarCardInfo> mCardIdList = cacheObject.getSerialObjList(CACHE_HICARIDS, HicarCardInfo.class);
            for(HicarCardInfo mCardId : mCardIdList){
                VLog.v(TAG, "removeAllCards: cardId="+mCardId);
                CardMgr.destoryCard(mContext, mCardId.cardId);
            }
            mCardIdList.clear();
            cacheObject.clearCache(CACHE_HICARIDS);
            HicarBgService.setQuickTransportEnable(false);
        } catch (RemoteServiceNotRunning ex) {
            VLog.v(TAG, "removeCards fail");
            ex.printStackTrace();
        }
    }
    /**
     * true builds the alert view from adasCameraStatus, false the normal connected view.
     * getHicarCardInfo must run before resetCardBuilder, because the builder reads
     * hicarCardInfo.intent. The fields are staged only after the builder exists, and they are read
     * from hicarCardInfo just before updateCard.
     */
    public void updateOngoingCard(boolean isByStatus) {
        if(isNoHasCard()){
           return;
        }
        try {
            getHicarCardInfo();
            CardBuilder builder = resetCardBuilder(false);
            updateCardStatus(isByStatus);
            LogcatUtils.printStack(TAG, "updateOngoingCard :" + hicarCardInfo);
            ButtonBuilder buttonBuilder = new ButtonBuilder(mContext);
            Bundle bundle = new Bundle();
            bundle.putInt(ACTION, hicarCardInfo.cardStatus);
            builder.setInfoImage(hicarCardInfo.infoImage);
            // A resource id of 0 means no text, so an empty string is shown rather than calling
            // getString(0).
            builder.setMainText(hicarCardInfo.mainText==0?"":mContext.getString(hicarCardInfo.mainText));
            // With buttonText 0 the button keeps its default text and still carries the action
            // bundle.
            if(hicarCardInfo.buttonText != 0) {
                buttonBuilder.text(mContext.getString(hicarCardInfo.buttonText));
            }
            buttonBuilder.action(bundle);
            builder.setButton(buttonBuilder.build());
            builder.setReBuild(true);
            CardMgr.updateCard(mContext, hicarCardInfo.cardId, builder);
            // Audio, the revert and the listener callback happen only for alerts shown while in
            // HiCar mode.
            if(isByStatus && HicarServiceMgr.isHiCarMode && HicarAdasMgr.getInstance().adasConnectStatus == 5) {
                HicarAdasMgr.getInstance().playAdasAudio(HicarAdasMgr.getInstance().adasCameraStatus);
                // Schedules the return to the normal view 3000 ms after this alert.
                uiHandler.sendEmptyMessageDelayed(MSG_SHOW_ADAS,MSG_SHOW_ADAS_TIME);
                VLog.i(TAG, "HicarAdasMgr playAdas--->:" + hicarCardInfo);
                if(vAdasCallBack!=null && hicarCardInfo!=null){
                    vAdasCallBack.callBack(hicarCardInfo);
                }
            }
        } catch (RemoteServiceNotRunning ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When the status is not 5, this fills in the normal-view fields. The calling updateOngoingCard
     * then continues with the normal-view fields left in hicarCardInfo.
     */
    private void updateAdasStatus(){
        if(HicarAdasMgr.getInstance().adasConnectStatus!=5){
            updateCardStatus(false);
            return;
        }
        // Camera statuses 0 to 4 each pick an image and a text. Any other value still sets
        // cardStatus and the close button, but keeps the image and text left from the previous
        // update. For example, 7 gives cardStatus 7 with the old picture.
        int t = HicarAdasMgr.getInstance().adasCameraStatus;
        hicarCardInfo.cardStatus = t;
        hicarCardInfo.buttonText = R.string.hicar_car_status_str_close;
        if(t == 0){
            hicarCardInfo.infoImage = R.drawable.adas_status_green_lighton;
            hicarCardInfo.mainText = R.string.hicar_car_status_str_green;
        }else if(t == 1){
            hicarCardInfo.infoImage = R.drawable.adas_status_pepole_near;
            hicarCardInfo.mainText = R.string.hicar_car_status_str_pepole_near;
        }else if(t == 2){
            hicarCardInfo.infoImage = R.drawable.adas_status_car_near;
            hicarCardInfo.mainText = R.string.hicar_car_status_str_car_near;
        }else if(t == 3){
            hicarCardInfo.infoImage = R.drawable.adas_status_line_ball;
            hicarCardInfo.mainText = R.string.hicar_car_status_str_line_ball;
        }else if(t == 4){
            hicarCardInfo.infoImage = R.drawable.adas_status_car_start;
            hicarCardInfo.mainText = R.string.hicar_car_status_str_car_start;
        }
    }

    /**
     * The false branch builds the normal view: cardStatus copies adasConnectStatus, and the
     * connected image and driving text are set. The button reads close when adasSwitch is 1 and
     * open otherwise.
     */
    private void updateCardStatus(boolean isByAdas){
        if(isByAdas) {
            updateAdasStatus();
        }else{
            hicarCardInfo.cardStatus = HicarAdasMgr.getInstance().adasConnectStatus;
            hicarCardInfo.infoImage = R.drawable.adas_status_connected;
            hicarCardInfo.mainText = R.string.hicar_drvering;
            hicarCardInfo.buttonText = HicarAdasMgr.getInstance().adasSwitch==1?R.string.hicar_car_status_str_close:R.string.hicar_car_status_str_open;
        }
    }

    /**
     * True when cards are disabled or no card id is cached.
     */
    public boolean isNoHasCard(){
        if(!isSupportCard){
            return true;
        }
        List<HicarCardInfo> mCardIdList = cacheObject.getSerialObjList(CACHE_HICARIDS, HicarCardInfo.class);
        return mCardIdList.isEmpty();
    }

    /**
     * true is for a new card, which gets the connected image and the splash intent. false is for
     * updates, which use the saved intent if there is one and otherwise the current-activity
     * intent.
     */
    private CardBuilder resetCardBuilder(boolean isByHicar){
        CardBuilder builder = Card.createCardBuilder(mContext,4,0);
        builder.setTitle(R.drawable.hicar_logo, mContext.getString(R.string.app_name));

        if(isByHicar){
            builder.setInfoImage(R.drawable.adas_status_connected);
            builder.setPendingIntent(initActivityIntent());
        }else{
            builder.setPendingIntent(hicarCardInfo.intent == null ? getCurIntent() : hicarCardInfo.intent);
        }
        return builder;
    }

    public void registerHicarBroadcastReceiver(Context context) {
        // Registers at most once, because broadcastReceiver must still be null. Senders must hold
        // the HiCar permission named here.
        if(broadcastReceiver==null && isSupportBroadcast) {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("com.huawei.hicar.ACTION_HICAR_STARTED");
            iFilter.addAction("com.huawei.hicar.ACTION_HICAR_STOPPED");
            iFilter.addAction("com.huawei.hicar.ACTION_CARD_UPDATE");
            iFilter.addAction("com.huawei.hicar.ACTION_CARD_REMOVE");
            iFilter.addAction("com.huawei.hicar.ACTION_CARD_PAUSE");
            iFilter.addAction("com.huawei.hicar.ACTION_CARD_RESUME");
            broadcastReceiver = new HicarBroadcastReceiver();
            context.registerReceiver(broadcastReceiver, iFilter, "com.huawei.hicar.HICAR_PERMISSION", null);
        }
    }

    public void unregisterHicarBroadcastReceiver(Context context) {
        if(broadcastReceiver!=null) {
            context.unregisterReceiver(broadcastReceiver);
            // Clearing the field lets a later register call run again.
            broadcastReceiver = null;
        }
    }


    @Override
    public void disconnected(HicarWifiInfo lastConnect) {
        if(isSupportCard){
            // Losing the connection destroys all cached cards.
            HicarCardMgr.getInstance().removeCards();
        }
    }

    @Override
    public void connected(HicarWifiInfo lastConnect) {
        if(isSupportCard){
            // A new connection starts the two-phase card creation.
            createOngoingCard();
        }
    }

    public void onDestroy() {
        // Tears down the WiFi manager as well as this class's handler.
        HicarWifiMgr.getInstance().onDestroy();
        if(uiHandler!=null){
            uiHandler.destroy();
        }
    }
}
