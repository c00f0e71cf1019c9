/*
 * Defines a Binder IPC contract for tag, alias, callback and statistics calls, with a Stub that
 * receives transactions and a Proxy that sends them. A client passes a service's IBinder to
 * Stub.asInterface and calls methods on the result. Each Proxy method writes the interface token
 * and its arguments into a Parcel, sends one numbered transaction, and reads back a status header
 * plus any result. Stub.onTransact matches the number, checks the token, reads the arguments in
 * the same order, calls the service's implementation and writes the reply. Both sides must agree
 * on codes, argument order and types.
 */
package com.prireno;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface MessageServiceInterface extends IInterface {
    void registerCallback(IMessageCallback callback) throws RemoteException;

    void unregisterCallback(IMessageCallback callback) throws RemoteException;

    void addTags(String[] tags) throws RemoteException;

    void deleteAlias(String alias) throws RemoteException;

    void addTag(String tag) throws RemoteException;

    void removeTag(String tag) throws RemoteException;

    int getTagCount(String tag) throws RemoteException;

    List getTags(String tag) throws RemoteException;

    Map getStats() throws RemoteException;

    /**
     * A concrete subclass supplies the nine interface methods; onTransact only unpacks and repacks
     * parcels around them.
     */
    public static abstract class Stub extends Binder implements MessageServiceInterface {
        private static final String DESCRIPTOR = "com.prireno.MessageServiceInterface";
        /**
         * Codes start at 1, the first user code Binder allows. Each code must match the one its
         * Proxy method sends; renumbering one side only routes calls to the wrong handler.
         */
        static final int TRANSACTION_addTag = 1;
        static final int TRANSACTION_removeTag = 2;
        static final int TRANSACTION_addTags = 3;
        static final int TRANSACTION_getStats = 4;
        static final int TRANSACTION_getTagCount = 5;
        static final int TRANSACTION_getTags = 6;
        static final int TRANSACTION_registerCallback = 7;
        static final int TRANSACTION_unregisterCallback = 8;
        static final int TRANSACTION_deleteAlias = 9;

        /**
         * Registers this object under the descriptor, so a same-process queryLocalInterface finds
         * it and asInterface skips the Proxy.
         */
        public Stub() {
            this.attachInterface(this, "com.prireno.MessageServiceInterface");
        }

        public static MessageServiceInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.prireno.MessageServiceInterface");
                // In the same process the local object is returned and calls run directly without
                // parceling; otherwise a Proxy wraps the remote binder.
                return (iin != null && iin instanceof MessageServiceInterface) ? (MessageServiceInterface) iin : new Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_addTag:
                    // enforceInterface throws SecurityException on a token mismatch, so no method
                    // runs for a foreign parcel.
                    data.enforceInterface("com.prireno.MessageServiceInterface");
                    this.addTag(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeTag:
                    data.enforceInterface("com.prireno.MessageServiceInterface");
                    this.removeTag(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_addTags:
                    data.enforceInterface("com.prireno.MessageServiceInterface");
                    // createStringArray reads back exactly what writeStringArray wrote, including
                    // a null array as null.
                    this.addTags(data.createStringArray());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getStats: {
                    data.enforceInterface("com.prireno.MessageServiceInterface");
                    Map _result = this.getStats();
                    reply.writeNoException();
                    // writeMap accepts only value types that Parcel can write and throws at
                    // runtime for others; the Proxy reads the map with readHashMap.
                    reply.writeMap(_result);
                    return true;
                }
                case TRANSACTION_getTagCount: {
                    data.enforceInterface("com.prireno.MessageServiceInterface");
                    int _result2 = this.getTagCount(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result2);
                    return true;
                }
                case TRANSACTION_getTags: {
                    data.enforceInterface("com.prireno.MessageServiceInterface");
                    List list = this.getTags(data.readString());
                    reply.writeNoException();
                    reply.writeList(list);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface("com.prireno.MessageServiceInterface");
                    // The callback arrives as a raw binder and is wrapped back into the callback
                    // type; a null binder sent by the Proxy arrives as null.
                    this.registerCallback(IMessageCallback.MessageListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface("com.prireno.MessageServiceInterface");
                    this.unregisterCallback(IMessageCallback.MessageListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteAlias: {
                    data.enforceInterface("com.prireno.MessageServiceInterface");
                    this.deleteAlias(data.readString());
                    reply.writeNoException();
                    return true;
                }
                // Answers the descriptor query that Binder sends when getInterfaceDescriptor is
                // called on a remote binder.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.prireno.MessageServiceInterface");
                    return true;
                }
                // Unknown codes go to Binder's own handler, which returns false for codes it
                // doesn't recognise.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side of a cross-process connection; it holds only the remote binder and obtains
         * fresh parcels on each call.
         */
        private static class Proxy implements MessageServiceInterface {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void registerCallback(IMessageCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.prireno.MessageServiceInterface");
                    // Sending the callback's binder rather than the object lets the service call
                    // back into this process; null is sent as a null binder.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // Flags 0 makes the call block until the service replies. readException then
                    // rethrows any exception the service side reported.
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IMessageCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.prireno.MessageServiceInterface");
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addTags(String[] list) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.prireno.MessageServiceInterface");
                    _data.writeStringArray(list);
                    remote.transact(TRANSACTION_addTags, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteAlias(String alias) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.prireno.MessageServiceInterface");
                    data.writeString(alias);
                    remote.transact(TRANSACTION_deleteAlias, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addTag(String tag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.prireno.MessageServiceInterface");
                    _data.writeString(tag);
                    remote.transact(TRANSACTION_addTag, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeTag(String tag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.prireno.MessageServiceInterface");
                    _data.writeString(tag);
                    remote.transact(TRANSACTION_removeTag, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getTagCount(String tag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.prireno.MessageServiceInterface");
                    _data.writeString(tag);
                    remote.transact(TRANSACTION_getTagCount, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    // Parcels are recycled in finally, so they return to the pool even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List getTags(String tag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ArrayList _result;
                try {
                    _data.writeInterfaceToken("com.prireno.MessageServiceInterface");
                    _data.writeString(tag);
                    remote.transact(TRANSACTION_getTags, _data, _reply, 0);
                    _reply.readException();
                    // List elements are recreated with the Proxy's own class loader, so any custom
                    // element type must be loadable by it.
                    _result = _reply.readArrayList(this.getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // _result is assigned inside try, so this return is reached only after a
                // successful read; an exception skips it.
                return _result;
            }

            @Override
            public Map getStats() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                HashMap _result;
                try {
                    _data.writeInterfaceToken("com.prireno.MessageServiceInterface");
                    remote.transact(TRANSACTION_getStats, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readHashMap(this.getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Returns the wrapped remote binder, which callers can pass on or watch with
             * linkToDeath.
             */
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return "com.prireno.MessageServiceInterface";
            }
        }
    }
}
