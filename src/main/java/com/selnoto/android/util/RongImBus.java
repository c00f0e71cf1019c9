package com.selnoto.android.util;

import org.greenrobot.eventbus.EventBus;

import io.rong.imlib.model.Message;

public class RongImBus {

    public static final EventBus RongMessageReceiveBus = new EventBus();
    public static final EventBus RongMessageReadBus = new EventBus();

    public static class MessageEvent {
        public final Message message;

        public MessageEvent(Message message) {
            this.message = message;
        }
    }
}
