/*
 * Binds each such screen to LWService when the screen is created and unbinds it when the screen is
 * destroyed. Once the binding arrives, a callback is registered. The service's reports come in on
 * a binder thread and are posted to the main thread, where isConnect is updated before the
 * subclass hook runs. bgService is null until the binding arrives and again after the service
 * process goes away, so subclasses must check it before calling.
 */
package free.vpn.unlimited.proxy.vivivpn.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import free.vpn.unlimited.proxy.vivivpn.ILWCallback;
import free.vpn.unlimited.proxy.vivivpn.ILWService;
import free.vpn.unlimited.proxy.vivivpn.LWService;

/**
 * A screen bound to the tunnel service: keeps bgService and isConnect, and turns the service's
 * state reports into connected() (state 2) and disconnect() (state 4) on the main thread.
 */
public abstract class BaseConn extends BaseActivity {
    protected ILWService bgService;
    protected boolean isConnect;

    /**
     * States 1 and 3 (connecting and stopping) change nothing here.
     */
    private final ILWCallback callback = new ILWCallback.Stub() {
        @Override
        public void onStateChanged(int state) {
            runOnUiThread(() -> {
                if (state == 2) {
                    isConnect = true;
                    connected();
                } else if (state == 4) {
                    isConnect = false;
                    disconnect();
                }
            });
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bgService = ILWService.Stub.asInterface(service);
            try {
                // The callback is registered only after binding, so reports sent earlier are
                // missed, and isConnect stays false until the next report.
                bgService.registerCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bgService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(this, LWService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before unbinding, so the service stops reporting to a screen that is going
        // away. If the binding never arrived, there is nothing to unregister.
        try {
            if (bgService != null) {
                bgService.unregisterCallback(callback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        unbindService(connection);
        super.onDestroy();
    }

    /**
     * Hooks for subclasses, run on the main thread after isConnect has been set.
     */
    protected void connected() {
    }

    protected void disconnect() {
    }
}
