package com.obsatro.navui.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract through which the API service hands its replies to a client. The client passes
 * its Stub to {@link IApiSession#addCallback(IApiServiceCallback)}.
 */
public interface IApiServiceCallback extends IInterface {

    void reply(ApiMessage reply) throws RemoteException;

    abstract class Stub extends Binder implements IApiServiceCallback {

        static final int TRANSACTION_reply = 1;

        private static final String DESCRIPTOR = "com.obsatro.navui.api.IApiServiceCallback";

        private static class Proxy implements IApiServiceCallback {

            private IBinder mRemote;

            /**
             * Fallback used only when transact returns false, meaning the remote did not handle
             * the code. It is shared by every Proxy.
             */
            public static IApiServiceCallback sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IApiServiceCallback.Stub.DESCRIPTOR;
            }

            @Override // com.obsatro.navui.api.IApiServiceCallback
            public void reply(ApiMessage reply) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel replyParcel = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IApiServiceCallback.Stub.DESCRIPTOR);
                    // A 1/0 presence flag, then the message body; a 0 flag arrives as null.
                    if (reply != null) {
                        data.writeInt(1);
                        reply.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(TRANSACTION_reply, data, replyParcel, 0) && IApiServiceCallback.Stub.getDefaultImpl() != null) {
                        IApiServiceCallback.Stub.getDefaultImpl().reply(reply);
                    } else {
                        replyParcel.readException();
                    }
                } finally {
                    replyParcel.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, IApiServiceCallback.Stub.DESCRIPTOR);
        }

        public static IApiServiceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(IApiServiceCallback.Stub.DESCRIPTOR);
            // In the same process the Stub itself is returned and calls go direct.
            if (localInterface == null || !(localInterface instanceof IApiServiceCallback)) {
                return new Proxy(binder);
            }
            return (IApiServiceCallback) localInterface;
        }

        public static IApiServiceCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The first non-null implementation wins.
         */
        public static boolean setDefaultImpl(IApiServiceCallback impl) {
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
            if (code != TRANSACTION_reply) {
                // Binder's interface transaction code is answered with the descriptor.
                if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(IApiServiceCallback.Stub.DESCRIPTOR);
                return true;
            }
            data.enforceInterface(IApiServiceCallback.Stub.DESCRIPTOR);
            ApiMessage apiMessage = null;
            if (data.readInt() != 0) {
                apiMessage = ApiMessage.CREATOR.createFromParcel(data);
            }
            reply(apiMessage);
            reply.writeNoException();
            return true;
        }
    }

    /**
     * No-op implementation. asBinder returns null.
     */
    public static class Default implements IApiServiceCallback {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.obsatro.navui.api.IApiServiceCallback
        public void reply(ApiMessage reply) throws RemoteException {
        }
    }
}
