/*
 * Keeps ADAS state for a car link and turns the raw bytes pushed by the quick TCP transport into
 * device messages. Each received buffer is split into JSON messages. Only ADAS-state messages are
 * passed to a HicarMsgHandler, which stores the camera status here and refreshes the ongoing card.
 * The adasFunction and adasSwitch fields are written by the HicarCtrlCmd queries. playAdasAudio
 * plays one of the prompt files whose paths are built once when the singleton is created.
 */
package com.bririrex.app.sdk.bz.hicar;

import android.os.Environment;

import com.bririrex.app.sdk.api.mail.VYMailMsg;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.player.AudioPlayer;
import com.bririrex.app.sdk.transport.IDataHandler;
import com.bririrex.app.sdk.transport.model.AsynRspMsg;
import com.bririrex.app.sdk.utils.VLog;

import java.util.LinkedList;

import org.json.JSONObject;

public class HicarAdasMgr implements IDataHandler {
    private static final String TAG = HicarAdasMgr.class.getSimpleName();
    /**
     * Separator between the JSON messages packed into one received buffer.
     */
    private static final String MSG_SPLIT  = new String(new byte[]{0});
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built object.
     */
    private static volatile HicarAdasMgr instance;
    //adas相关
    public int adasConnectStatus;
    /**
     * Reused by each handleData call and cleared at its start, so it holds only the latest
     * buffer's messages; handleData is synchronized to guard it.
     */
    private LinkedList<JSONObject> msgList;
    /**
     * Indexed by the state argument of playAdasAudio; slots 0 to 4 are filled by initAudiofile.
     */
    private String[]audioFiles = new String[5];
    public int adasFunction = 0; //0未知 1支持，2不支持
    public int adasSwitch = 0;//0未知 1开启 2关闭
    /**
     * Set from the "adasstate" field of incoming ADAS-state messages.
     */
    public int adasCameraStatus = -1;//-1未知
    private HicarMsgHandler rstHandler = new HicarMsgHandler();
    
    private HicarAdasMgr() { 
        msgList = new LinkedList<JSONObject>();
        initAudiofile();
    }
    
    public static HicarAdasMgr getInstance() {
        if (instance == null) {
            synchronized (HicarAdasMgr.class) {
                if (instance == null) {
                    instance = new HicarAdasMgr();
                }
            }
        }
        return instance;
    }
    
    private void initAudiofile() {
        // Rewrites the shared StorageMgr.CACHE_PATH_MUSIC in place, so every other user of that
        // path sees the change. With external root R, "/data/m/" becomes R + "/m/".
        if (StorageMgr.CACHE_PATH_MUSIC.startsWith("/data")) {
            String extRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            StorageMgr.CACHE_PATH_MUSIC = StorageMgr.CACHE_PATH_MUSIC.replaceFirst("/data", extRoot);
        }
        audioFiles[0] = StorageMgr.CACHE_PATH_MUSIC + "aud_greenlighton.m4a";
        audioFiles[1] = StorageMgr.CACHE_PATH_MUSIC + "hicar_car_status_str_pepole_near.m4a";
        audioFiles[2] = StorageMgr.CACHE_PATH_MUSIC + "hicar_car_status_str_car_near.m4a";
        audioFiles[3] = StorageMgr.CACHE_PATH_MUSIC + "hicar_car_status_str_line_ball.m4a";
        audioFiles[4] = StorageMgr.CACHE_PATH_MUSIC + "aud_frontcarforward.m4a";
    }
    
    public void playAdasAudio(int state) {
        // A negative state means no prompt; otherwise state selects a slot in audioFiles.
        if (state < 0) {
            return;
        }
        AudioPlayer.getInstance().play(audioFiles[state], false);
    }

    @Override
    public synchronized void handleData(byte[] data, int size) {
        String buff;
        try {
            // Decodes only the first size bytes. If decoding fails, the whole buffer is dropped.
            buff = new String(data, 0, size, "UTF-8");
        } catch (Exception e) {
            VLog.e(TAG, e);
            return;
        }
        // Each piece is parsed on its own. A piece that is not valid JSON is logged and skipped,
        // and the rest are kept.
        String[] msgBufs = buff.split(MSG_SPLIT);
        msgList.clear();
        JSONObject adasObj = null;
        for (String msgBuf : msgBufs) {
            try {
                adasObj = new JSONObject(msgBuf);
                msgList.add(adasObj);
            } catch (Exception e) {
                VLog.e(TAG, "buff less than msgData!!!!!  " + msgBuf, e);
            }
        }
        for (JSONObject msg : msgList) {
            try {
                // A missing msgid or data field, or a data string that is not JSON, skips only
                // that message, because the catch is inside the loop.
                String msgId = msg.getString("msgid");
                if (msgId.equals(VYMailMsg.MSG_AdasState.msgId)) {
                    VLog.v(TAG, "handleData ADAS:" + msg.toString());
                    String msgdata = msg.getString("data");
                    JSONObject dataObj = new JSONObject(msgdata);
                    // The payload's "data" field is itself a JSON string, parsed here into the
                    // object the handler reads.
                    rstHandler.handleMailMsg(null, VYMailMsg.MSG_AdasState, dataObj);
                }
            } catch (Exception e) {}
        }
    }

    @Override
    public void handleData(AsynRspMsg rspMsg) {
    }
    
    @Override
    public void handleDataException(int exceptionType) {
    } 
}
