package free.vpn.unlimited.proxy.vivivpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for the tunnel service: the state query, start and stop, and registration of
 * ILWCallback listeners. Proxy and Stub must agree on each transaction code and on the order of
 * values in each parcel.
 */
public interface ILWService extends IInterface {
    int getState() throws RemoteException;

    void start(LWProfile profile) throws RemoteException;

    void stop() throws RemoteException;

    void registerCallback(ILWCallback callback) throws RemoteException;

    void unregisterCallback(ILWCallback callback) throws RemoteException;

    /**
     * Service side: a subclass supplies the five methods, and onTransact unmarshals each incoming
     * call and routes it to one of them.
     */
    abstract class Stub extends Binder implements ILWService {
        private static final String DESCRIPTOR = "free.vpn.unlimited.proxy.vivivpn.ILWService";
        /**
         * These codes must stay identical on both sides. Proxy and onTransact use the literal
         * numbers rather than these constants, so a renumbering has to update every place.
         */
        static final int TRANSACTION_getState = 1;
        static final int TRANSACTION_registerCallback = 4;
        static final int TRANSACTION_start = 2;
        static final int TRANSACTION_stop = 3;
        static final int TRANSACTION_unregisterCallback = 5;

        private static class Proxy implements ILWService {
            /**
             * Used only when transact returns false. setDefaultImpl accepts the first non-null
             * value and never replaces it.
             */
            public static ILWService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "free.vpn.unlimited.proxy.vivivpn.ILWService";
            }

            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken("free.vpn.unlimited.proxy.vivivpn.ILWService");
                    // If transact returns false and a default is set, that default answers.
                    // Otherwise readException rethrows an exception written by the remote side
                    // before the int is read.
                    if (!this.mRemote.transact(1, data, reply, 0) && ILWService.Stub.getDefaultImpl() != null) {
                        result = ILWService.Stub.getDefaultImpl().getState();
                    } else {
                        reply.readException();
                        result = reply.readInt();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void start(LWProfile profile) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("free.vpn.unlimited.proxy.vivivpn.ILWService");
                    // The 1/0 marker tells onTransact whether a profile follows, so a null profile
                    // arrives as null.
                    if (profile != null) {
                        data.writeInt(1);
                        profile.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(2, data, reply, 0) || ILWService.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    ILWService.Stub.getDefaultImpl().start(profile);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("free.vpn.unlimited.proxy.vivivpn.ILWService");
                    if (!this.mRemote.transact(3, data, reply, 0) && ILWService.Stub.getDefaultImpl() != null) {
                        ILWService.Stub.getDefaultImpl().stop();
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerCallback(ILWCallback callback) throws RemoteException {
                IBinder binder = null;
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("free.vpn.unlimited.proxy.vivivpn.ILWService");
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    // Flag 1 is FLAG_ONEWAY. The call returns without waiting, there is no reply
                    // parcel, and exceptions thrown by the remote side are not seen here.
                    if (!this.mRemote.transact(4, data, null, 1) && ILWService.Stub.getDefaultImpl() != null) {
                        ILWService.Stub.getDefaultImpl().registerCallback(callback);
                    }
                } finally {
                    data.recycle();
                }
            }

            public void unregisterCallback(ILWCallback callback) throws RemoteException {
                IBinder binder = null;
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("free.vpn.unlimited.proxy.vivivpn.ILWService");
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    if (!this.mRemote.transact(5, data, null, 1) && ILWService.Stub.getDefaultImpl() != null) {
                        ILWService.Stub.getDefaultImpl().unregisterCallback(callback);
                    }
                } finally {
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Within the same process it returns the stub itself, so
         * no marshalling happens. Otherwise it wraps the binder in a Proxy.
         */
        public static ILWService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof ILWService)) ? new Proxy(binder) : (ILWService) localInterface;
        }

        /**
         * Only the first non-null impl is kept. Later calls and null return false.
         */
        public static boolean setDefaultImpl(ILWService impl) {
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        public static ILWService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the interface token before reading arguments. Cases 4 and 5 are oneway,
         * so nothing is written to reply.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int state;
            if (code != 1) {
                switch (code) {
                    case TRANSACTION_start:
                        data.enforceInterface(DESCRIPTOR);
                        start(data.readInt() != 0 ? LWProfile.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface(DESCRIPTOR);
                        stop();
                        reply.writeNoException();
                        return true;
                    case 4:
                        data.enforceInterface(DESCRIPTOR);
                        registerCallback(ILWCallback.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    case 5:
                        data.enforceInterface(DESCRIPTOR);
                        unregisterCallback(ILWCallback.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    // IBinder.INTERFACE_TRANSACTION. It answers with the descriptor and does not
                    // check a token.
                    case 1598968902:
                        reply.writeString(DESCRIPTOR);
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
            // Code 1 is handled after the switch. It writes the no-exception marker and then the
            // state, the order in which Proxy.getState reads them.
            data.enforceInterface(DESCRIPTOR);
            state = getState();
            reply.writeNoException();
            reply.writeInt(state);
            return true;
        }
    }

    /**
     * No-op fallback: getState returns 0, the other calls do nothing, and asBinder is null.
     */
    class Default implements ILWService {
        public IBinder asBinder() {
            return null;
        }

        public int getState() throws RemoteException {
            return 0;
        }

        public void start(LWProfile profile) throws RemoteException {
        }

        public void stop() throws RemoteException {
        }

        public void registerCallback(ILWCallback callback) throws RemoteException {
        }

        public void unregisterCallback(ILWCallback callback) throws RemoteException {
        }
    }
}
