// Stand-in for the car display SDK's Card: hands out card builders.
package com.huawei.hicarsdk.builder;

import android.content.Context;

import com.huawei.hicarsdk.builder.impl.AbstractCardBuilder;

/**
 * Entry point for building a car card.
 */
public final class Card {
    private Card() {
    }

    /**
     * A builder for a card of the given type and priority.
     */
    public static CardBuilder createCardBuilder(Context context, int cardType, int priority) {
        return new AbstractCardBuilder(context, cardType, priority) {
        };
    }
}
