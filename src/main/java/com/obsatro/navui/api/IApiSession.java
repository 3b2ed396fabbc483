/*
 * Defines the Binder IPC contract for a session: a caller can register a callback, close the
 * session, read an API level and send requests carrying an ApiMessage. The client-side Proxy
 * writes the interface token and arguments into a Parcel, calls transact with a fixed transaction
 * code and reads back any exception and result. On the service side, Stub.onTransact matches that
 * code, reads the arguments in the same order and calls the implementation, then writes a
 * no-exception marker. Both sides must agree on each code and on the field order. A static default
 * implementation, set at most once, takes calls the remote binder does not handle.
 */
package com.obsatro.navui.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IApiSession extends IInterface {

    void addCallback(IApiServiceCallback callback) throws RemoteException;

    void close() throws RemoteException;

    int getApiLevel() throws RemoteException;

    void internalRequest(int messageId, ApiMessage payload) throws RemoteException;

    void request(ApiMessage request) throws RemoteException;

    abstract class Stub extends Binder implements IApiSession {

        /**
         * Note that request is 3 and getApiLevel is 4.
         */
        static final int TRANSACTION_addCallback = 1;

        /**
         * Each code must be the same on the Proxy and onTransact sides; changing one value without
         * the other sends a call to the wrong method.
         */
        static final int TRANSACTION_close = 2;

        static final int TRANSACTION_getApiLevel = 4;

        static final int TRANSACTION_internalRequest = 5;

        static final int TRANSACTION_request = 3;

        private static final String DESCRIPTOR = "com.obsatro.navui.api.IApiSession";

        private static class Proxy implements IApiSession {

            private IBinder mRemote;

            /**
             * Static, so it is shared by every Proxy in the process; only setDefaultImpl writes
             * it.
             */
            public static IApiSession sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // com.obsatro.navui.api.IApiSession
            public void addCallback(IApiServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IApiSession.Stub.DESCRIPTOR);
                    // A null callback is sent as a null binder; on the service side,
                    // asInterface(null) returns null, so the implementation receives a null
                    // callback.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // When transact returns false and a default implementation is registered, that
                    // implementation handles the call. Otherwise readException rethrows any
                    // exception the service wrote into the reply.
                    if (!this.mRemote.transact(TRANSACTION_addCallback, data, reply, 0) && IApiSession.Stub.getDefaultImpl() != null) {
                        IApiSession.Stub.getDefaultImpl().addCallback(callback);
                    } else {
                        reply.readException();
                    }
                } finally {
                    // Both parcels come from a shared pool, so they are recycled in finally. This
                    // returns them even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.obsatro.navui.api.IApiSession
            public void close() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IApiSession.Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_close, data, reply, 0) && IApiSession.Stub.getDefaultImpl() != null) {
                        IApiSession.Stub.getDefaultImpl().close();
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getApiLevel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IApiSession.Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getApiLevel, data, reply, 0) && IApiSession.Stub.getDefaultImpl() != null) {
                        return IApiSession.Stub.getDefaultImpl().getApiLevel();
                    }
                    // The exception marker is checked before the int is read, matching onTransact,
                    // which writes the marker first and the API level second.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return IApiSession.Stub.DESCRIPTOR;
            }

            @Override
            public void internalRequest(int messageId, ApiMessage payload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IApiSession.Stub.DESCRIPTOR);
                    // The field order is messageId, then a presence flag, then the message body.
                    // onTransact reads the fields in exactly this order, so reordering either side
                    // corrupts the call.
                    data.writeInt(messageId);
                    if (payload != null) {
                        // The flag 1 means an ApiMessage follows and 0 means null. The receiver
                        // only builds an ApiMessage when the flag is nonzero, so a null payload
                        // arrives as null rather than as an empty message.
                        data.writeInt(1);
                        payload.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(TRANSACTION_internalRequest, data, reply, 0) && IApiSession.Stub.getDefaultImpl() != null) {
                        IApiSession.Stub.getDefaultImpl().internalRequest(messageId, payload);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void request(ApiMessage request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IApiSession.Stub.DESCRIPTOR);
                    // This uses the same 1/0 presence flag as internalRequest but without a
                    // messageId in front, matching the read in onTransact for TRANSACTION_request.
                    if (request != null) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(TRANSACTION_request, data, reply, 0) && IApiSession.Stub.getDefaultImpl() != null) {
                        IApiSession.Stub.getDefaultImpl().request(request);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // can find it when the caller runs in the same process.
            attachInterface(this, IApiSession.Stub.DESCRIPTOR);
        }

        /**
         * A null binder yields null. A binder from the same process returns the Stub itself, so
         * calls are direct and not parceled. Any other binder, including one whose local interface
         * is not an IApiSession, is wrapped in a Proxy that sends calls through transact.
         */
        public static IApiSession asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(IApiSession.Stub.DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IApiSession)) {
                return new Proxy(binder);
            }
            return (IApiSession)localInterface;
        }

        public static IApiSession getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Accepts only the first non-null implementation. It returns false if one is already set
         * or if impl is null, and nothing shown clears it once set.
         */
        public static boolean setDefaultImpl(IApiSession impl) {
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Dispatch works through nested inequality checks: each matching code falls through to
            // its handler below. For example, code 1 fails the first test and runs the addCallback
            // handler at the bottom. INTERFACE_TRANSACTION answers with the descriptor, and any
            // other code goes to Binder.onTransact.
            if (code != TRANSACTION_addCallback) {
                if (code != TRANSACTION_close) {
                    ApiMessage apiMessage = null;
                    if (code != TRANSACTION_request) {
                        if (code != TRANSACTION_getApiLevel) {
                            if (code != TRANSACTION_internalRequest) {
                                if (code != IBinder.INTERFACE_TRANSACTION) {
                                    return super.onTransact(code, data, reply, flags);
                                }
                                // The descriptor query is answered without enforceInterface,
                                // because the caller sends no interface token for it.
                                reply.writeString(IApiSession.Stub.DESCRIPTOR);
                                return true;
                            }
                            // Checks the interface token that the Proxy wrote first; a mismatch
                            // throws before any argument is read.
                            data.enforceInterface(IApiSession.Stub.DESCRIPTOR);
                            int messageId = data.readInt();
                            if (data.readInt() != 0) {
                                apiMessage = ApiMessage.CREATOR.createFromParcel(data);
                            }
                            internalRequest(messageId, apiMessage);
                            // Writing the no-exception marker is what lets the Proxy's
                            // readException return normally.
                            reply.writeNoException();
                            return true;
                        }
                        data.enforceInterface(IApiSession.Stub.DESCRIPTOR);
                        int apiLevel = getApiLevel();
                        reply.writeNoException();
                        reply.writeInt(apiLevel);
                        return true;
                    }
                    data.enforceInterface(IApiSession.Stub.DESCRIPTOR);
                    if (data.readInt() != 0) {
                        apiMessage = ApiMessage.CREATOR.createFromParcel(data);
                    }
                    request(apiMessage);
                    reply.writeNoException();
                    return true;
                }
                data.enforceInterface(IApiSession.Stub.DESCRIPTOR);
                close();
                reply.writeNoException();
                return true;
            }
            data.enforceInterface(IApiSession.Stub.DESCRIPTOR);
            // The incoming binder is wrapped with IApiServiceCallback.Stub.asInterface, so the
            // implementation gets either a local callback or a proxy to it.
            addCallback(IApiServiceCallback.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        }
    }

    /**
     * A do-nothing implementation: every void method ignores its arguments, getApiLevel returns 0
     * and asBinder returns null. It can be passed to setDefaultImpl as a fallback.
     */
    public static class Default implements IApiSession {
        @Override // com.obsatro.navui.api.IApiSession
        public void addCallback(IApiServiceCallback callback) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.obsatro.navui.api.IApiSession
        public void close() throws RemoteException {
        }

        @Override // com.obsatro.navui.api.IApiSession
        public int getApiLevel() throws RemoteException {
            return 0;
        }

        @Override // com.obsatro.navui.api.IApiSession
        public void internalRequest(int messageId, ApiMessage payload) throws RemoteException {
        }

        @Override // com.obsatro.navui.api.IApiSession
        public void request(ApiMessage request) throws RemoteException {
        }
    }
}
