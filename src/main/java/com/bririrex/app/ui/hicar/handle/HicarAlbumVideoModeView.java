/*
 * Displays the album list with mode value -20 and the no-video empty text. It subscribes to three
 * local resource message types and reloads the list through initData(false) on any of them. Each
 * arrival is logged first.
 */
package com.bririrex.app.ui.hicar.handle;

import android.content.Context;

import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.VLog;

public class HicarAlbumVideoModeView extends HicarAlbumListDisplay implements IMsgObserver {

    public HicarAlbumVideoModeView(Context context, int id) {
        super(context);
        initialize(id);
    }

    public void initialize(int id) {
        init(-20, id);
        AppLib.getInstance().localResMgr.register(196611, this);
        AppLib.getInstance().localResMgr.register(197892, this);
        // This variant adds a third subscription beyond the two used by the image and urgent
        // lists.
        AppLib.getInstance().localResMgr.register(198657, this);
        setEmptyText(getContext().getResources().getString(R.string.hicar_file_no_video));
    }

    @Override
    public boolean msgArrival(int msgType, Object msgObj) {
        // The log comes before the switch, so every incoming type is recorded, including ones that
        // cause no reload.
        VLog.v(TAG, "msgArrival " + msgType);
        switch (msgType) {
            case 196611:
            case 197892:
            case 198657:
            // Any of these four types leads to a full reload; other types only get logged.
            case 18874386:
                initData(false);
                break;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLib.getInstance().localResMgr.unRegister(this);
    }
}
