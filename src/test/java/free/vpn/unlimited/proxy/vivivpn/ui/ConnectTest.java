/*
 * Runs the home screen's connect button end to end against the test host. The chosen region, the
 * signed-in uuid and the smart switch decide the config that the tunnel service hands to the core.
 * Each test first waits until home has signed in and resolved a line, and it waits on the state
 * text after each tap, because these steps finish asynchronously. A locked region goes through the
 * points dialog, and a missing or unusable region sends the user to the picker.
 */
package free.vpn.unlimited.proxy.vivivpn.ui;

import static free.vpn.unlimited.proxy.vivivpn.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Switch;

import free.vpn.unlimited.proxy.vivivpn.AppConfig;
import free.vpn.unlimited.proxy.vivivpn.R;
import free.vpn.unlimited.proxy.vivivpn.util.common.LineUtils;
import free.vpn.unlimited.proxy.vivivpn.util.common.SPUtil;
import free.vpn.unlimited.proxy.vivivpn.widget.SystemDialog;
import host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import v2ray.V2rayCore;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // selectLine is static and outlives any one activity, so it is cleared here to make each
        // test resolve its line afresh.
        AppConfig.selectLine = null;
    }

    @Test
    public void connectsThroughTheRegionWithTheSwitchRouteAndDisconnects() throws Exception {
        SPUtil.putString("key.line_name", "United States");
        SPUtil.putString("key.line_group_id", "1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Both a resolved line and a saved uuid are needed before connecting; the uuid is later
        // expected as the user id in the outbound.
        assertTrue(Host.waitFor(() -> AppConfig.selectLine != null && !SPUtil.getString("key.uuid").isEmpty()));
        Switch smart = home.findViewById(R.id.switch_daili);
        assertTrue(smart.isChecked());
        // Turning the switch off must store the route mode at once, before any connect.
        smart.setChecked(false);
        assertEquals("all", SPUtil.getString("key.accelmode"));

        home.findViewById(R.id.flConn).performClick();
        assertTrue(Host.waitFor(() -> text(home, R.id.tvState).equals("Connected")));
        assertEquals(2, home.bgService.getState());
        // The core's config is JSON, and the first vnext server of the first outbound carries the
        // address, the port and the user id.
        JSONObject config = new JSONObject(V2rayCore.getConfig());
        JSONObject server = config.getJSONArray("outbounds").getJSONObject(0)
                .getJSONObject("settings").getJSONArray("vnext").getJSONObject(0);
        assertEquals("127.0.0.1", server.getString("address"));
        // Either port is accepted; the test does not fix which one the app picks.
        assertTrue(server.getInt("port") == 10086 || server.getInt("port") == 10087);
        assertEquals(SPUtil.getString("key.uuid"), server.getJSONArray("users").getJSONObject(0).getString("id"));
        // With the switch off, the first routing rule ends in geoip.dat:private; with the switch
        // on, it ends in geoip.dat:cn, as checked below.
        assertTrue(route(config).endsWith("geoip.dat:private"));

        // While connected, the same button disconnects, and disconnecting also clears the core's
        // config.
        home.findViewById(R.id.flConn).performClick();
        assertTrue(Host.waitFor(() -> text(home, R.id.tvState).equals("Not connected")));
        assertEquals(4, home.bgService.getState());
        assertNull(V2rayCore.getConfig());

        smart.setChecked(true);
        // fl1 is a second way to connect, and now the route follows the switch being on.
        home.findViewById(R.id.fl1).performClick();
        assertTrue(Host.waitFor(() -> text(home, R.id.tvState).equals("Connected")));
        assertTrue(route(new JSONObject(V2rayCore.getConfig())).endsWith("geoip.dat:cn"));
    }

    /**
     * Reads the first ip entry of the first routing rule; it throws JSONException if the config
     * has no routing section.
     */
    private static String route(JSONObject config) throws Exception {
        return config.getJSONObject("routing").getJSONArray("rules").getJSONObject(0).getJSONArray("ip").getString(0);
    }

    @Test
    public void connectOnALockedRegionUnlocksItWithPointsFirst() throws Exception {
        SPUtil.putString("key.line_name", "Japan");
        SPUtil.putString("key.line_group_id", "3");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        assertTrue(Host.waitFor(() -> AppConfig.selectLine != null && !SPUtil.getString("key.uuid").isEmpty()));
        // the VIP lines are asked for again each time home shows; a second lets the reply come in
        controller.pause().resume();
        // Nothing observable marks the reply, so the test waits out one second of wall-clock time.
        long replied = System.currentTimeMillis() + 1000;
        Host.waitFor(() -> System.currentTimeMillis() > replied);

        home.findViewById(R.id.flConn).performClick();
        // For this new account, group 3 is locked, so connect shows the unlock dialog instead of
        // connecting.
        assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof SystemDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unlocking this line costs 30 points. Unlock it?", shadowOf(dialog).getMessage().toString());
        assertEquals("Not connected", text(home, R.id.tvState));
        // The locked toast also appears while the dialog is open.
        assertTrue(Host.waitFor(() -> "This line is locked".equals(ShadowToast.getTextOfLatestToast())));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> text(home, R.id.tvState).equals("Connected")));
        // This is the server's message after it deducts 30 points; 70 points left means that a new
        // account starts with 100.
        assertEquals("unlocked, 70 points left", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectWithoutARegionOpensThePicker() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        connectOpensThePicker(home);
    }

    @Test
    public void connectOnARegionWithNoLineOpensThePicker() throws Exception {
        SPUtil.putString("key.line_name", "United States");
        SPUtil.putString("key.line_group_id", "1");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        assertTrue(Host.waitFor(() -> AppConfig.selectLine != null));
        // a line package whose first United States line is malformed leaves the region no line
        JSONArray regions = new JSONArray(LineUtils.getXianlu());
        regions.getJSONObject(0).getJSONArray("line_group_list").getJSONObject(0).remove("line_group_ip");
        // Writes the edited list over files/line/xianlu.json, and the pause and resume then make
        // home read it again.
        Files.write(new File(home.getFilesDir(), "line/xianlu.json").toPath(), regions.toString().getBytes(StandardCharsets.UTF_8));
        controller.pause().resume();

        connectOpensThePicker(home);
    }

    /**
     * Taps connect and checks that the app asks for a region and opens the picker.
     */
    private static void connectOpensThePicker(HomeActivity home) throws InterruptedException {
        home.findViewById(R.id.flConn).performClick();
        // Waits only for some toast to appear; the next line checks which one, so a different
        // toast fails clearly.
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Select a region", ShadowToast.getTextOfLatestToast());
        // The started activity is read without waiting, so the picker must already have been
        // started by the time the toast shows.
        assertEquals(NewLineActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondHomeScreenBindsTheTunnelService() throws Exception {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        // Binding completes later, so bgService stays null until the connection arrives; 0 is the
        // state before any start.
        assertTrue(Host.waitFor(() -> home.bgService != null));
        assertEquals(0, home.bgService.getState());
    }
}
