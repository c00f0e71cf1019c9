/*
 * Defines a Binder IPC contract with one call that returns an int count, plus the usual Stub and
 * Proxy pair. A service subclasses Stub and implements getUnreadCount. A client passes the IBinder
 * it receives to Stub.asInterface and gets either that same object (same process) or a Proxy. The
 * Proxy sends transaction code 1 with the interface token. Stub.onTransact checks the token, calls
 * the real method, and writes a no-exception header and then the int, which the Proxy reads back
 * in that order.
 */
package com.prireno;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CircleMessageInterface extends IInterface {
    int getUnreadCount() throws RemoteException;

    public static abstract class Stub extends Binder implements CircleMessageInterface {
        private static final String DESCRIPTOR = "com.prireno.CircleMessageInterface";
        /**
         * The Proxy and onTransact must use this same code; changing it on one side only sends
         * calls to Binder's default handling.
         */
        static final int TRANSACTION_getUnreadCount = 1;

        public Stub() {
            attachInterface(this, "com.prireno.CircleMessageInterface");
        }

        /**
         * Returns null for a null binder, so callers must check the result before calling methods.
         */
        public static CircleMessageInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.prireno.CircleMessageInterface");
            if (iin != null && iin instanceof CircleMessageInterface) {
                return (CircleMessageInterface) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.prireno.CircleMessageInterface");
                    return true;
                }
                case TRANSACTION_getUnreadCount: {
                    // Throws SecurityException when the parcel's token doesn't match this
                    // descriptor, so the method is not reached.
                    data.enforceInterface("com.prireno.CircleMessageInterface");
                    int _result = this.getUnreadCount();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements CircleMessageInterface {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return "com.prireno.CircleMessageInterface";
            }

            @Override
            public int getUnreadCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.prireno.CircleMessageInterface");
                    // Flags 0 makes this a blocking two-way call. readException then rethrows any
                    // exception the service side reported before the int is read.
                    remote.transact(Stub.TRANSACTION_getUnreadCount, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
