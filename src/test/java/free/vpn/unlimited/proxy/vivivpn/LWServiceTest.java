/*
 * Drives the tunnel service through its binder interface the way a client in another process
 * would. The service is started with a working config, stopped, started with a config that never
 * reaches state 2, and then stopped again after the callback is removed. At each step the test
 * checks the state the service reports, the callback's record of states and the config held by the
 * core.
 */
package free.vpn.unlimited.proxy.vivivpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import free.vpn.unlimited.proxy.vivivpn.model.V2rayConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import v2ray.V2rayCore;

@RunWith(RobolectricTestRunner.class)
public class LWServiceTest {
    @Test
    public void contractThroughTheProxy() throws Exception {
        IBinder stub = Robolectric.setupService(LWService.class).onBind(new Intent());
        // A binder that is not local, as the service's is in another process.
        IBinder remote = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // Returning null makes asInterface build a proxy, so every call is parcelled and
                // sent through transact instead of being made directly on the stub.
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Hands the raw transaction to the service's real binder, which unparcels it and
                // runs the call.
                return stub.transact(code, data, reply, flags);
            }
        };
        ILWService service = ILWService.Stub.asInterface(remote);
        assertFalse(service instanceof ILWService.Stub);
        List<Integer> states = new ArrayList<>();
        ILWCallback callback = new ILWCallback.Stub() {
            @Override
            public void onStateChanged(int state) {
                states.add(state);
            }
        };
        service.registerCallback(callback);

        LWProfile profile = new LWProfile();
        profile.setModel("smart");
        profile.setConfig(new V2rayConfig().create("127.0.0.1", 10086, "a-user-id", 0, 2));
        service.start(profile);
        assertEquals(2, service.getState());
        // While started, the core holds exactly the profile's config.
        assertEquals(profile.getConfig(), V2rayCore.getConfig());

        service.stop();
        assertEquals(4, service.getState());
        assertNull(V2rayCore.getConfig());

        profile.setConfig("{\"outbounds\": [{\"protocol\": \"freedom\"}]}");
        service.start(profile);
        // A config with only a freedom outbound leaves the service in state 4 instead of 2.
        assertEquals(4, service.getState());
        // The first start reports 1 then 2, the stop reports 4, and the second start reports 1
        // then 4.
        assertEquals(List.of(1, 2, 4, 1, 4), states);

        service.unregisterCallback(callback);
        service.stop();
        // Once the callback is unregistered it hears nothing from the last stop, so the list stays
        // at five entries.
        assertEquals(5, states.size());
    }
}
