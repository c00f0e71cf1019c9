package com.prireno;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMessageCallback extends IInterface {

    void onMessage(String tag) throws RemoteException;

    public static abstract class MessageListenerStub extends Binder implements IMessageCallback {

        public MessageListenerStub() {
            this.attachInterface(this, "com.prireno.IMessageCallback");
        }

        public static IMessageCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.prireno.IMessageCallback");
            return iin instanceof IMessageCallback ? (IMessageCallback) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
