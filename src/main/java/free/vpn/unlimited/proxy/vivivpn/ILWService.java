/*
 * Defines a Binder contract for reading a state number, starting with an LWProfile, stopping, and
 * adding or removing ILWCallback listeners. Stub is the receiving side: it registers itself under
 * DESCRIPTOR, and onTransact unpacks each incoming parcel and calls the matching abstract method.
 * Proxy is the calling side: each call writes the token and arguments, transacts on the remote
 * binder, and reads the reply. asInterface picks between the two. When transact returns false, a
 * process-wide default implementation, if one has been set, receives the call instead.
 */
package free.vpn.unlimited.proxy.vivivpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILWService extends IInterface {
    /**
     * The range of values is set by the implementation; Default returns 0.
     */
    int getState() throws RemoteException;

    void start(LWProfile profile) throws RemoteException;

    void stop() throws RemoteException;

    void registerCallback(ILWCallback callback) throws RemoteException;

    void unregisterCallback(ILWCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ILWService {
        /**
         * Every Proxy call writes this token, every onTransact case except INTERFACE_TRANSACTION
         * enforces it, and attachInterface and queryLocalInterface key on it.
         */
        private static final String DESCRIPTOR = "free.vpn.unlimited.proxy.vivivpn.ILWService";
        /**
         * These codes must stay identical on both sides; Proxy and onTransact both use them.
         */
        static final int TRANSACTION_getState = 1;
        static final int TRANSACTION_registerCallback = 4;
        static final int TRANSACTION_start = 2;
        static final int TRANSACTION_stop = 3;
        static final int TRANSACTION_unregisterCallback = 5;

        private static class Proxy implements ILWService {
            /**
             * Static, so it is shared by every Proxy in the process; it is assigned only through
             * setDefaultImpl.
             */
            public static ILWService sDefaultImpl;
            /**
             * The binder that each call transacts on; asBinder returns it, so the proxy stands for
             * the remote object.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The default implementation is used only when transact returns false and one
                    // is set; in every other case the reply parcel is read.
                    if (!this.mRemote.transact(TRANSACTION_getState, data, reply, 0) && ILWService.Stub.getDefaultImpl() != null) {
                        result = ILWService.Stub.getDefaultImpl().getState();
                    } else {
                        // readException comes before readInt because onTransact writes the
                        // no-exception marker before the state.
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
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The 1 or 0 flag tells onTransact whether a profile follows; it reads the
                    // flag and only calls CREATOR when it is non-zero, so a null profile arrives
                    // as null.
                    if (profile != null) {
                        data.writeInt(1);
                        profile.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The condition is the inverse of the one in getState but has the same effect:
                    // read the reply unless transact failed and a default exists.
                    if (this.mRemote.transact(TRANSACTION_start, data, reply, 0) || ILWService.Stub.getDefaultImpl() == null) {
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
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_stop, data, reply, 0) && ILWService.Stub.getDefaultImpl() != null) {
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
                // A null callback is sent as a null binder, and on the receiving side asInterface
                // turns it back into null.
                IBinder binder = null;
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    // FLAG_ONEWAY: the call returns without waiting, there is no reply parcel, and
                    // exceptions thrown by the remote side are not seen here.
                    if (!this.mRemote.transact(TRANSACTION_registerCallback, data, null, IBinder.FLAG_ONEWAY) && ILWService.Stub.getDefaultImpl() != null) {
                        ILWService.Stub.getDefaultImpl().registerCallback(callback);
                    }
                } finally {
                    data.recycle();
                }
            }

            /**
             * Mirrors registerCallback: the call is oneway, with no reply parcel, and it uses the
             * same null-binder handling.
             */
            public void unregisterCallback(ILWCallback callback) throws RemoteException {
                IBinder binder = null;
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    if (!this.mRemote.transact(TRANSACTION_unregisterCallback, data, null, IBinder.FLAG_ONEWAY) && ILWService.Stub.getDefaultImpl() != null) {
                        ILWService.Stub.getDefaultImpl().unregisterCallback(callback);
                    }
                } finally {
                    data.recycle();
                }
            }
        }

        public Stub() {
            // With this attachment, queryLocalInterface in the same process returns this object,
            // so asInterface hands it back directly instead of wrapping it.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, and a local ILWService is returned as is with no parcels
         * involved. Any other binder gets a new Proxy on each call.
         */
        public static ILWService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof ILWService)) ? new Proxy(binder) : (ILWService) localInterface;
        }

        /**
         * The first non-null implementation wins. Later calls, and calls with null, return false
         * and change nothing, and there is no way to clear it.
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
         * Each case checks the interface token before reading arguments. registerCallback and
         * unregisterCallback are oneway, so nothing is written to reply.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int state;
            // getState is the only code handled outside the switch; every other code goes through
            // it.
            if (code != TRANSACTION_getState) {
                switch (code) {
                    case TRANSACTION_start:
                        data.enforceInterface(DESCRIPTOR);
                        // The profile is rebuilt in the field order used by
                        // LWProfile.writeToParcel.
                        start(data.readInt() != 0 ? LWProfile.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_stop:
                        data.enforceInterface(DESCRIPTOR);
                        stop();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_registerCallback:
                        data.enforceInterface(DESCRIPTOR);
                        registerCallback(ILWCallback.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    case TRANSACTION_unregisterCallback:
                        data.enforceInterface(DESCRIPTOR);
                        unregisterCallback(ILWCallback.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    // It answers with the descriptor and does not check a token.
                    case INTERFACE_TRANSACTION:
                        reply.writeString(DESCRIPTOR);
                        return true;
                    default:
                        // Binder's own handling takes unknown codes; when it returns false, the
                        // calling Proxy falls back to the default implementation.
                        return super.onTransact(code, data, reply, flags);
                }
            }
            // getState is handled after the switch. It writes the no-exception marker and then the
            // state, the order in which Proxy.getState reads them.
            data.enforceInterface(DESCRIPTOR);
            state = getState();
            reply.writeNoException();
            reply.writeInt(state);
            return true;
        }
    }

    /**
     * A no-op implementation. It returns 0 for the state and has no binder, and it can be passed
     * to setDefaultImpl.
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
