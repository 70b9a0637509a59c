/*
 * Displays the album list with mode value -10 and the no-image empty text. It subscribes to two
 * local resource message types in initialize. Either message reloads the list through
 * initData(false).
 */
package com.bririrex.app.ui.hicar.handle;

import android.content.Context;

import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.framework.IMsgObserver;

public class HicarAlbumImageModeView extends HicarAlbumListDisplay implements IMsgObserver {

    public HicarAlbumImageModeView(Context context, int id) {
        super(context);
        initialize(id);
    }

    public void initialize(int id) {
        // init must run before the registrations so that a message arriving right away finds the
        // list already set up for this mode and id.
        init(-10, id);
        AppLib.getInstance().localResMgr.register(196611, this);
        AppLib.getInstance().localResMgr.register(197892, this);
        setEmptyText(getContext().getResources().getString(R.string.hicar_file_no_image));
    }

    @Override
    public boolean msgArrival(int msgType, Object msgObj) {
        switch (msgType) {
            case 196611:
            case 197892:
                initData(false);
        }
        // Returns false for every message type, including the two that trigger a reload.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // One unRegister(this) call drops both subscriptions made in initialize, which keeps the
        // pairing balanced for each view instance.
        AppLib.getInstance().localResMgr.unRegister(this);
    }
}
