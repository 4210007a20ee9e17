/*
 * Runs the VPN tunnel. Calls from bound clients go to the synchronized startTunnel and stopTunnel,
 * so a start and a stop never interleave on the shared tun descriptor. setState both records the
 * state and broadcasts it, so getState and the callbacks always agree. Destroying the service
 * stops the tunnel and drops every callback.
 */
package free.vpn.unlimited.proxy.vivivpn;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.io.IOException;
import java.net.InetAddress;

import v2ray.V2rayCore;

/**
 * The tunnel service. The app binds it for an ILWService; start opens the VPN interface and hands
 * the profile's config to the v2ray core, stop ends both. Each state change (1 connecting,
 * 2 connected, 4 stopped) goes to every registered ILWCallback.
 */
public class LWService extends VpnService {
    /**
     * RemoteCallbackList drops a callback once its client process has died, so broadcasts skip
     * clients that are gone.
     */
    private final RemoteCallbackList<ILWCallback> callbacks = new RemoteCallbackList<>();
    private ParcelFileDescriptor tun;
    /**
     * Volatile so that getState, which runs on a binder thread without the lock, sees the last
     * value set.
     */
    private volatile int state = 0;

    private final ILWService.Stub binder = new ILWService.Stub() {
        @Override
        public int getState() {
            return state;
        }

        @Override
        public void start(LWProfile profile) {
            startTunnel(profile);
        }

        @Override
        public void stop() {
            stopTunnel();
        }

        @Override
        public void registerCallback(ILWCallback callback) {
            callbacks.register(callback);
        }

        @Override
        public void unregisterCallback(ILWCallback callback) {
            callbacks.unregister(callback);
        }
    };

    /**
     * The system's own bind (action android.net.VpnService) gets VpnService's binder; the app's
     * bind gets the ILWService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return binder;
    }

    /**
     * A profile's accelApp, when it names apps (comma separated), limits the tunnel to them. An
     * interface that cannot be opened or a config the core refuses ends in state 4.
     */
    private synchronized void startTunnel(LWProfile profile) {
        setState(1);
        try {
            // A route with prefix 0 sends all IPv4 traffic into the interface.
            Builder builder = new Builder()
                    .setSession(getString(R.string.app_name))
                    .addAddress(InetAddress.getByName("10.8.0.2"), 32)
                    .addRoute(InetAddress.getByName("0.0.0.0"), 0);
            // Entries are trimmed and blanks skipped. For example, " a, ,b" allows a and b, while
            // an empty accelApp allows none, so no app limit is set and every app is routed.
            for (String app : profile.getAccelApp().split(",")) {
                if (!app.trim().isEmpty()) {
                    builder.addAllowedApplication(app.trim());
                }
            }
            // establish returns null when the app has not been granted VPN permission. That case
            // and any exception, such as an unknown package name, reach the check below.
            tun = builder.establish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The core starts only once the interface exists. On either failure the interface is
        // closed, so no half-open tunnel is left behind.
        if (tun == null || !V2rayCore.start(profile.getConfig())) {
            closeTun();
            setState(4);
            return;
        }
        setState(2);
    }

    private synchronized void stopTunnel() {
        V2rayCore.stop();
        closeTun();
        setState(4);
    }

    private void closeTun() {
        try {
            if (tun != null) {
                tun.close();
            }
        } catch (IOException ignored) {
        }
        tun = null;
    }

    private void setState(int newState) {
        state = newState;
        // beginBroadcast returns the number of callbacks and must be paired with finishBroadcast.
        // A RemoteException from one client is ignored so that the others still get the state.
        for (int i = callbacks.beginBroadcast() - 1; i >= 0; i--) {
            try {
                callbacks.getBroadcastItem(i).onStateChanged(newState);
            } catch (RemoteException ignored) {
            }
        }
        callbacks.finishBroadcast();
    }

    @Override
    public void onDestroy() {
        // Stopping first closes the interface and reports 4 to the callbacks before kill
        // unregisters them.
        stopTunnel();
        callbacks.kill();
        super.onDestroy();
    }
}
