package com.obsatro.ttgofleet.authsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the auth service of the navigation app. connect and disconnect return the
 * connection status (the values of {@link ConnectionStatusListener}); the send and request methods
 * return whether the service accepted the call.
 */
public interface IAuthService extends IInterface {

    int getVersion() throws RemoteException;

    int connect(IBinder client) throws RemoteException;

    int disconnect() throws RemoteException;

    boolean sendPartnerInfo(PartnerInfo partnerInfo) throws RemoteException;

    void setAuthStatusChangedListener(IAuthStatusChangedListener listener) throws RemoteException;

    void removeAuthStatusChangedListener() throws RemoteException;

    void addLifecycleListener(ILifeCycleChangedListener listener) throws RemoteException;

    boolean requestUserLogin() throws RemoteException;

    boolean sendToken(Token token) throws RemoteException;

    boolean sendConfiguration(Configuration configuration) throws RemoteException;

    abstract class Stub extends Binder implements IAuthService {

        static final int TRANSACTION_getVersion = 1;

        static final int TRANSACTION_connect = 2;

        static final int TRANSACTION_disconnect = 3;

        static final int TRANSACTION_sendPartnerInfo = 4;

        static final int TRANSACTION_setAuthStatusChangedListener = 5;

        static final int TRANSACTION_removeAuthStatusChangedListener = 6;

        static final int TRANSACTION_addLifecycleListener = 7;

        static final int TRANSACTION_requestUserLogin = 8;

        static final int TRANSACTION_sendToken = 9;

        static final int TRANSACTION_sendConfiguration = 10;

        private static final String DESCRIPTOR = "com.obsatro.ttgofleet.authsdk.IAuthService";

        private static class Proxy implements IAuthService {

            private IBinder mRemote;

            /**
             * Fallback used only when transact returns false, meaning the remote did not handle
             * the code. It is shared by every Proxy.
             */
            public static IAuthService sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IAuthService.Stub.DESCRIPTOR;
            }

            @Override
            public int getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IAuthService.Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getVersion, data, reply, 0) && IAuthService.Stub.getDefaultImpl() != null) {
                        return IAuthService.Stub.getDefaultImpl().getVersion();
                    }
                    // The exception header comes before the result.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int connect(IBinder client) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IAuthService.Stub.DESCRIPTOR);
                    data.writeStrongBinder(client);
                    if (!this.mRemote.transact(TRANSACTION_connect, data, reply, 0) && IAuthService.Stub.getDefaultImpl() != null) {
                        return IAuthService.Stub.getDefaultImpl().connect(client);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int disconnect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IAuthService.Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_disconnect, data, reply, 0) && IAuthService.Stub.getDefaultImpl() != null) {
                        return IAuthService.Stub.getDefaultImpl().disconnect();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean sendPartnerInfo(PartnerInfo partnerInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IAuthService.Stub.DESCRIPTOR);
                    // A 1/0 presence flag, then the body; a 0 flag arrives as null.
                    if (partnerInfo != null) {
                        data.writeInt(1);
                        partnerInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(TRANSACTION_sendPartnerInfo, data, reply, 0) && IAuthService.Stub.getDefaultImpl() != null) {
                        return IAuthService.Stub.getDefaultImpl().sendPartnerInfo(partnerInfo);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAuthStatusChangedListener(IAuthStatusChangedListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IAuthService.Stub.DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_setAuthStatusChangedListener, data, reply, 0) && IAuthService.Stub.getDefaultImpl() != null) {
                        IAuthService.Stub.getDefaultImpl().setAuthStatusChangedListener(listener);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeAuthStatusChangedListener() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IAuthService.Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_removeAuthStatusChangedListener, data, reply, 0) && IAuthService.Stub.getDefaultImpl() != null) {
                        IAuthService.Stub.getDefaultImpl().removeAuthStatusChangedListener();
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addLifecycleListener(ILifeCycleChangedListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IAuthService.Stub.DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_addLifecycleListener, data, reply, 0) && IAuthService.Stub.getDefaultImpl() != null) {
                        IAuthService.Stub.getDefaultImpl().addLifecycleListener(listener);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean requestUserLogin() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IAuthService.Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_requestUserLogin, data, reply, 0) && IAuthService.Stub.getDefaultImpl() != null) {
                        return IAuthService.Stub.getDefaultImpl().requestUserLogin();
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean sendToken(Token token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IAuthService.Stub.DESCRIPTOR);
                    if (token != null) {
                        data.writeInt(1);
                        token.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(TRANSACTION_sendToken, data, reply, 0) && IAuthService.Stub.getDefaultImpl() != null) {
                        return IAuthService.Stub.getDefaultImpl().sendToken(token);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean sendConfiguration(Configuration configuration) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IAuthService.Stub.DESCRIPTOR);
                    if (configuration != null) {
                        data.writeInt(1);
                        configuration.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(TRANSACTION_sendConfiguration, data, reply, 0) && IAuthService.Stub.getDefaultImpl() != null) {
                        return IAuthService.Stub.getDefaultImpl().sendConfiguration(configuration);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, IAuthService.Stub.DESCRIPTOR);
        }

        public static IAuthService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(IAuthService.Stub.DESCRIPTOR);
            // In the same process the Stub itself is returned and calls go direct.
            if (localInterface == null || !(localInterface instanceof IAuthService)) {
                return new Proxy(binder);
            }
            return (IAuthService) localInterface;
        }

        public static IAuthService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The first non-null implementation wins.
         */
        public static boolean setDefaultImpl(IAuthService impl) {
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
            // Binder's interface transaction code is answered with the descriptor, without a token
            // check. Every other known code checks the token before reading arguments.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(IAuthService.Stub.DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_getVersion:
                    data.enforceInterface(IAuthService.Stub.DESCRIPTOR);
                    int version = getVersion();
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                case TRANSACTION_connect:
                    data.enforceInterface(IAuthService.Stub.DESCRIPTOR);
                    int connectStatus = connect(data.readStrongBinder());
                    reply.writeNoException();
                    reply.writeInt(connectStatus);
                    return true;
                case TRANSACTION_disconnect:
                    data.enforceInterface(IAuthService.Stub.DESCRIPTOR);
                    int disconnectStatus = disconnect();
                    reply.writeNoException();
                    reply.writeInt(disconnectStatus);
                    return true;
                case TRANSACTION_sendPartnerInfo: {
                    data.enforceInterface(IAuthService.Stub.DESCRIPTOR);
                    PartnerInfo partnerInfo = data.readInt() != 0 ? PartnerInfo.CREATOR.createFromParcel(data) : null;
                    boolean result = sendPartnerInfo(partnerInfo);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setAuthStatusChangedListener:
                    data.enforceInterface(IAuthService.Stub.DESCRIPTOR);
                    setAuthStatusChangedListener(IAuthStatusChangedListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeAuthStatusChangedListener:
                    data.enforceInterface(IAuthService.Stub.DESCRIPTOR);
                    removeAuthStatusChangedListener();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_addLifecycleListener:
                    data.enforceInterface(IAuthService.Stub.DESCRIPTOR);
                    addLifecycleListener(ILifeCycleChangedListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_requestUserLogin: {
                    data.enforceInterface(IAuthService.Stub.DESCRIPTOR);
                    boolean result = requestUserLogin();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_sendToken: {
                    data.enforceInterface(IAuthService.Stub.DESCRIPTOR);
                    Token token = data.readInt() != 0 ? Token.CREATOR.createFromParcel(data) : null;
                    boolean result = sendToken(token);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_sendConfiguration: {
                    data.enforceInterface(IAuthService.Stub.DESCRIPTOR);
                    Configuration configuration = data.readInt() != 0 ? Configuration.CREATOR.createFromParcel(data) : null;
                    boolean result = sendConfiguration(configuration);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * No-op implementation. Versions and statuses are 0, the boolean results false, asBinder null.
     */
    public static class Default implements IAuthService {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override
        public int getVersion() throws RemoteException {
            return 0;
        }

        @Override
        public int connect(IBinder client) throws RemoteException {
            return 0;
        }

        @Override
        public int disconnect() throws RemoteException {
            return 0;
        }

        @Override
        public boolean sendPartnerInfo(PartnerInfo partnerInfo) throws RemoteException {
            return false;
        }

        @Override
        public void setAuthStatusChangedListener(IAuthStatusChangedListener listener) throws RemoteException {
        }

        @Override
        public void removeAuthStatusChangedListener() throws RemoteException {
        }

        @Override
        public void addLifecycleListener(ILifeCycleChangedListener listener) throws RemoteException {
        }

        @Override
        public boolean requestUserLogin() throws RemoteException {
            return false;
        }

        @Override
        public boolean sendToken(Token token) throws RemoteException {
            return false;
        }

        @Override
        public boolean sendConfiguration(Configuration configuration) throws RemoteException {
            return false;
        }
    }
}
