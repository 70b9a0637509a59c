/*
 * Displays the album list with mode value -30 and the no-urgent-file empty text. Like the image
 * and video variants, it reloads through initData(false) when either of its two subscribed local
 * resource messages arrives. It unregisters from the resource manager on destroy.
 */
package com.bririrex.app.ui.hicar.handle;

import android.content.Context;

import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.framework.IMsgObserver;

public class HicarAlbumUrgentModeView extends HicarAlbumListDisplay implements IMsgObserver {

    public HicarAlbumUrgentModeView(Context context, int id) {
        super(context);
        initialize(id);
    }

    public void initialize(int id) {
        // The mode value -30 is the only thing besides the empty text and messages that sets this
        // list apart from the image list.
        init(-30, id);
        AppLib.getInstance().localResMgr.register(196611, this);
        AppLib.getInstance().localResMgr.register(197892, this);
        setEmptyText(getContext().getResources().getString(R.string.hicar_file_no_urgent));
    }

    @Override
    public boolean msgArrival(int msgType, Object msgObj) {
        switch (msgType) {
            case 196611:
            case 197892:
                // There is no break, but this is the last statement in the switch, so nothing
                // falls through.
                initData(false);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLib.getInstance().localResMgr.unRegister(this);
    }
}
