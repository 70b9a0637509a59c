package com.huawei.hicarsdk.builder;

import android.content.Context;

/**
 * Entry point for building a HiCar card.
 */
public class Card {
    private Card() {
    }

    /**
     * @param context  app context, used for resources and the card's pending intent
     * @param cardType one of ConstantEx.CARD_TYPE_*
     * @param priority display priority HiCar gives the card (0 is the default)
     */
    public static CardBuilder createCardBuilder(Context context, int cardType, int priority) {
        return new CardBuilder(context, cardType, priority);
    }
}
