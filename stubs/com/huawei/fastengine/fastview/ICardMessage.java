// Stand-in for the fast view engine SDK's ICardMessage: messages a card script sends to the host.
package com.huawei.fastengine.fastview;

/**
 * Receives messages from a card.
 */
public interface ICardMessage {
    void onCardMessage(FastViewInstance instance, String params);
}
