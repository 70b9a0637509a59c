package com.bririrex.app.sdk.player;

import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;

import java.util.List;

/**
 * Implemented by players that read the device's recorded files themselves and so need the file
 * list and the device address when switching to playback.
 */
public interface PlayerSpecialOprateInterface {

    void setDevVideoFiles(List<DevFileInfo> files);

    void setCurDevIp(String ip);
}
