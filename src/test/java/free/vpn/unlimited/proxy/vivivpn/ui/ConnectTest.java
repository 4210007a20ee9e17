package free.vpn.unlimited.proxy.vivivpn.ui;

import static free.vpn.unlimited.proxy.vivivpn.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Switch;

import free.vpn.unlimited.proxy.vivivpn.AppConfig;
import free.vpn.unlimited.proxy.vivivpn.R;
import free.vpn.unlimited.proxy.vivivpn.util.common.SPUtil;
import host.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import v2ray.V2rayCore;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    @Before
    public void setUp() throws Exception {
        Host.setUp();
        AppConfig.selectLine = null;
    }

    @Test
    public void connectsThroughTheRegionWithTheSwitchRouteAndDisconnects() throws Exception {
        SPUtil.putString("key.line_name", "United States");
        SPUtil.putString("key.line_group_id", "1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> AppConfig.selectLine != null && !SPUtil.getString("key.uuid").isEmpty()));
        Switch smart = home.findViewById(R.id.switch_daili);
        assertTrue(smart.isChecked());
        smart.setChecked(false);
        assertEquals("all", SPUtil.getString("key.accelmode"));

        home.findViewById(R.id.flConn).performClick();
        assertTrue(Host.waitFor(() -> text(home, R.id.tvState).equals("Connected")));
        assertEquals(2, home.bgService.getState());
        JSONObject config = new JSONObject(V2rayCore.getConfig());
        JSONObject server = config.getJSONArray("outbounds").getJSONObject(0)
                .getJSONObject("settings").getJSONArray("vnext").getJSONObject(0);
        assertEquals("127.0.0.1", server.getString("address"));
        assertTrue(server.getInt("port") == 10086 || server.getInt("port") == 10087);
        assertEquals(SPUtil.getString("key.uuid"), server.getJSONArray("users").getJSONObject(0).getString("id"));
        assertTrue(route(config).endsWith("geoip.dat:private"));

        home.findViewById(R.id.flConn).performClick();
        assertTrue(Host.waitFor(() -> text(home, R.id.tvState).equals("Not connected")));
        assertEquals(4, home.bgService.getState());
        assertNull(V2rayCore.getConfig());

        smart.setChecked(true);
        home.findViewById(R.id.fl1).performClick();
        assertTrue(Host.waitFor(() -> text(home, R.id.tvState).equals("Connected")));
        assertTrue(route(new JSONObject(V2rayCore.getConfig())).endsWith("geoip.dat:cn"));
    }

    private static String route(JSONObject config) throws Exception {
        return config.getJSONObject("routing").getJSONArray("rules").getJSONObject(0).getJSONArray("ip").getString(0);
    }

    @Test
    public void connectWithoutARegionOpensThePicker() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.flConn).performClick();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Select a region", ShadowToast.getTextOfLatestToast());
        assertEquals(NewLineActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondHomeScreenBindsTheTunnelService() throws Exception {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> home.bgService != null));
        assertEquals(0, home.bgService.getState());
    }
}
