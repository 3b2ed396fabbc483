package com.obsatro.ttgofleet.authsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract through which the auth service reports its life cycle to the client; a state of 0
 * means the service is being destroyed.
 */
public interface ILifeCycleChangedListener extends IInterface {

    void onLifeCycleChanged(int state) throws RemoteException;

    abstract class Stub extends Binder implements ILifeCycleChangedListener {

        static final int TRANSACTION_onLifeCycleChanged = 1;

        private static final String DESCRIPTOR = "com.obsatro.ttgofleet.authsdk.ILifeCycleChangedListener";

        private static class Proxy implements ILifeCycleChangedListener {

            private IBinder mRemote;

            /**
             * Fallback used only when transact returns false, meaning the remote did not handle
             * the code. It is shared by every Proxy.
             */
            public static ILifeCycleChangedListener sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return ILifeCycleChangedListener.Stub.DESCRIPTOR;
            }

            @Override // com.obsatro.ttgofleet.authsdk.ILifeCycleChangedListener
            public void onLifeCycleChanged(int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ILifeCycleChangedListener.Stub.DESCRIPTOR);
                    data.writeInt(state);
                    if (!this.mRemote.transact(TRANSACTION_onLifeCycleChanged, data, reply, 0) && ILifeCycleChangedListener.Stub.getDefaultImpl() != null) {
                        ILifeCycleChangedListener.Stub.getDefaultImpl().onLifeCycleChanged(state);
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
            attachInterface(this, ILifeCycleChangedListener.Stub.DESCRIPTOR);
        }

        public static ILifeCycleChangedListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(ILifeCycleChangedListener.Stub.DESCRIPTOR);
            // In the same process the Stub itself is returned and calls go direct.
            if (localInterface == null || !(localInterface instanceof ILifeCycleChangedListener)) {
                return new Proxy(binder);
            }
            return (ILifeCycleChangedListener) localInterface;
        }

        public static ILifeCycleChangedListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The first non-null implementation wins.
         */
        public static boolean setDefaultImpl(ILifeCycleChangedListener impl) {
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
            if (code != TRANSACTION_onLifeCycleChanged) {
                // Binder's interface transaction code is answered with the descriptor.
                if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(ILifeCycleChangedListener.Stub.DESCRIPTOR);
                return true;
            }
            data.enforceInterface(ILifeCycleChangedListener.Stub.DESCRIPTOR);
            onLifeCycleChanged(data.readInt());
            reply.writeNoException();
            return true;
        }
    }

    /**
     * No-op implementation. asBinder returns null.
     */
    public static class Default implements ILifeCycleChangedListener {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.obsatro.ttgofleet.authsdk.ILifeCycleChangedListener
        public void onLifeCycleChanged(int state) throws RemoteException {
        }
    }
}
