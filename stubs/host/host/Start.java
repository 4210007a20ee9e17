package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import free.vpn.unlimited.proxy.vivivpn.R;
import free.vpn.unlimited.proxy.vivivpn.util.common.LineUtils;
import free.vpn.unlimited.proxy.vivivpn.util.common.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): Robolectric, the app's host here, starts the manifest's launcher
 * activity as a device would, waits for sign-in and the line download, and prints what the home
 * screen shows. An example, not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Host.setUp();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        Host.waitFor(() -> !SPUtil.getString("key.userId").isEmpty() && !LineUtils.getXianlu().isEmpty());
        System.out.println("state: " + ((TextView) home.findViewById(R.id.tvState)).getText()
                + " | region: " + ((TextView) home.findViewById(R.id.tvSelect)).getText()
                + " | account: " + SPUtil.getString("key.userId"));
    }
}
