package com.huawei.hicarsdk.job;

/**
 * Result of CardMgr.createCard: the id HiCar gave the new card, or the not-running notice.
 */
public interface CreateCardBack {
    void callBack(int cardId);

    void remoteServiceNotRunning();
}
