package com.obsatro.ttgofleet.authsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract through which the auth service reports a new authentication status (the values
 * of {@link AuthenticationStatusListener}) to the client.
 */
public interface IAuthStatusChangedListener extends IInterface {

    void onAuthStatusChanged(int authStatus) throws RemoteException;

    abstract class Stub extends Binder implements IAuthStatusChangedListener {

        static final int TRANSACTION_onAuthStatusChanged = 1;

        private static final String DESCRIPTOR = "com.obsatro.ttgofleet.authsdk.IAuthStatusChangedListener";

        private static class Proxy implements IAuthStatusChangedListener {

            private IBinder mRemote;

            /**
             * Fallback used only when transact returns false, meaning the remote did not handle
             * the code. It is shared by every Proxy.
             */
            public static IAuthStatusChangedListener sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IAuthStatusChangedListener.Stub.DESCRIPTOR;
            }

            @Override // com.obsatro.ttgofleet.authsdk.IAuthStatusChangedListener
            public void onAuthStatusChanged(int authStatus) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IAuthStatusChangedListener.Stub.DESCRIPTOR);
                    data.writeInt(authStatus);
                    if (!this.mRemote.transact(TRANSACTION_onAuthStatusChanged, data, reply, 0) && IAuthStatusChangedListener.Stub.getDefaultImpl() != null) {
                        IAuthStatusChangedListener.Stub.getDefaultImpl().onAuthStatusChanged(authStatus);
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
            attachInterface(this, IAuthStatusChangedListener.Stub.DESCRIPTOR);
        }

        public static IAuthStatusChangedListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(IAuthStatusChangedListener.Stub.DESCRIPTOR);
            // In the same process the Stub itself is returned and calls go direct.
            if (localInterface == null || !(localInterface instanceof IAuthStatusChangedListener)) {
                return new Proxy(binder);
            }
            return (IAuthStatusChangedListener) localInterface;
        }

        public static IAuthStatusChangedListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The first non-null implementation wins.
         */
        public static boolean setDefaultImpl(IAuthStatusChangedListener impl) {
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
            if (code != TRANSACTION_onAuthStatusChanged) {
                // Binder's interface transaction code is answered with the descriptor.
                if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(IAuthStatusChangedListener.Stub.DESCRIPTOR);
                return true;
            }
            data.enforceInterface(IAuthStatusChangedListener.Stub.DESCRIPTOR);
            onAuthStatusChanged(data.readInt());
            reply.writeNoException();
            return true;
        }
    }

    /**
     * No-op implementation. asBinder returns null.
     */
    public static class Default implements IAuthStatusChangedListener {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.obsatro.ttgofleet.authsdk.IAuthStatusChangedListener
        public void onAuthStatusChanged(int authStatus) throws RemoteException {
        }
    }
}
