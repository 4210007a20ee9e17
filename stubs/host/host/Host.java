package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import free.vpn.unlimited.proxy.vivivpn.AppConfig;
import free.vpn.unlimited.proxy.vivivpn.LWService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part, done by Robolectric in place of a device: starts the stub API server and points
 * the app at it, creates the tunnel service and hands its binder to the app's bindService, and
 * answers the VPN consent as granted. The TUN device stand-in is ShadowTunBuilder.
 */
public class Host {
    private static ApiServer server;

    public static synchronized ApiServer setUp() throws Exception {
        if (server == null) {
            server = new ApiServer(0);
        }
        AppConfig.apiUrl = server.url() + "/api";
        ShadowVpnService.setPrepareResult(null);
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, LWService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, LWService.class), Robolectric.setupService(LWService.class).onBind(bind));
        return server;
    }

    /**
     * Runs the main looper, 10 ms of its clock at a time, until done holds or 10 s have passed.
     */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
