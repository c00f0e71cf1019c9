package com.selnoto.android.component;

import com.selnoto.android.util.RongImBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * Hands each read receipt to the read bus.
 */
public class RongIMReadMessageListener implements RongIMClient.ReadReceiptListener {

    @Override
    public void onReadReceiptReceived(Message message) {
        RongImBus.RongMessageReadBus.post(message);
    }
}
