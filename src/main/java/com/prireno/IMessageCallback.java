package com.prireno;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface a client registers with MessageServiceInterface.
 */
public interface IMessageCallback extends IInterface {

    public static abstract class MessageListenerStub extends Binder implements IMessageCallback {
        private static final String DESCRIPTOR = "com.prireno.IMessageCallback";

        public MessageListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMessageCallback asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMessageCallback) {
                return (IMessageCallback) iin;
            }
            return new IMessageCallback() {
                public IBinder asBinder() {
                    return obj;
                }
            };
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
