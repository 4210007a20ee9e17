package host;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the TUN device, which the host has none of: VpnService.Builder.establish() hands
 * back a temporary file's descriptor in place of the interface. Installed for the start command
 * and the tests through robolectric.properties.
 */
@Implements(VpnService.Builder.class)
public class ShadowTunBuilder {
    /**
     * Android's establish() gives null when the app is not prepared for VPN; this never does.
     */
    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
