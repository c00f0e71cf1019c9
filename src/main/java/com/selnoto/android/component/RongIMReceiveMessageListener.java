package com.selnoto.android.component;

import com.selnoto.android.util.RongImBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * Hands each received IM message to the receive bus.
 */
public class RongIMReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

    @Override
    public boolean onReceived(Message message, int left) {
        RongImBus.RongMessageReceiveBus.post(new RongImBus.MessageEvent(message));
        return false;
    }
}
