package com.bririrex.app.sdk.bz.hicar.model;

import android.content.Intent;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * One HiCar ongoing card: its id from the car host and what it shows now. The ids are saved as a
 * JSON list in HicarCardMgr's VCacheObject ("cache_obj_hicaridspath"); two entries are the same
 * card when their ids agree. Images and texts are resource ids, 0 meaning none.
 */
public class HicarCardInfo {
    public int cardId;
    /** The card's state as sent back by its button (ADAS camera status 0-4, or the connect status). */
    public int cardStatus;
    public int infoImage;
    public int mainText;
    public int buttonText;
    /** The screen the card opens; null means the current HiCar screen. Not saved. */
    @JsonIgnore
    public Intent intent;

    public HicarCardInfo() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HicarCardInfo)) {
            return false;
        }
        return cardId == ((HicarCardInfo) o).cardId;
    }

    @Override
    public int hashCode() {
        return cardId;
    }

    @Override
    public String toString() {
        return "HicarCardInfo{cardId=" + cardId + ", cardStatus=" + cardStatus + ", infoImage=" + infoImage
                + ", mainText=" + mainText + ", buttonText=" + buttonText + "}";
    }
}
