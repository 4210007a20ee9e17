/*
 * Defines the one-method Binder interface the tunnel service uses to report its state, with the
 * usual Stub and Proxy pair. A client subclasses Stub and hands it to the service. A caller in
 * another process reaches it through a Proxy, whose onStateChanged writes the state into a parcel
 * and sends it without waiting. On the receiving side, onTransact checks the interface token and
 * passes the int to the subclass's onStateChanged.
 */
package free.vpn.unlimited.proxy.vivivpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for the tunnel service's state reports: 0 idle, 1 connecting, 2 connected,
 * 3 stopping, 4 stopped. The call is oneway, so the service never waits for its client.
 */
public interface ILWCallback extends IInterface {
    void onStateChanged(int state) throws RemoteException;

    /**
     * Client side: a subclass supplies onStateChanged, and onTransact unmarshals each incoming call.
     */
    abstract class Stub extends Binder implements ILWCallback {
        /**
         * Written first into every call parcel and checked by enforceInterface on receipt, so both
         * sides must use exactly this string.
         */
        private static final String DESCRIPTOR = "free.vpn.unlimited.proxy.vivivpn.ILWCallback";
        /**
         * Must match between Proxy.transact and the switch in onTransact, or calls fall through to
         * the default case.
         */
        static final int TRANSACTION_onStateChanged = 1;

        private static class Proxy implements ILWCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onStateChanged(int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(state);
                    // FLAG_ONEWAY: no reply parcel.
                    this.mRemote.transact(TRANSACTION_onStateChanged, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface returns it for
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the stub itself within the same process, else a Proxy.
         */
        public static ILWCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return localInterface instanceof ILWCallback ? (ILWCallback) localInterface : new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onStateChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onStateChanged(data.readInt());
                    return true;
                // Answers the system's request for the descriptor by writing it into the reply
                // parcel.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
