/*
 * Checks the home screen against the test host: that it opens from the launcher, signs the device
 * in on start, handles a failed sign-in, and leads to the language, points, share and terms
 * screens. Each test builds a fresh HomeActivity and reads the results through views, shared
 * preferences and Robolectric's record of started activities and dialogs. It waits with
 * Host.waitFor wherever the app answers later.
 */
package free.vpn.unlimited.proxy.vivivpn.ui;

import static free.vpn.unlimited.proxy.vivivpn.Screens.started;
import static free.vpn.unlimited.proxy.vivivpn.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import free.vpn.unlimited.proxy.vivivpn.AppConfig;
import free.vpn.unlimited.proxy.vivivpn.R;
import free.vpn.unlimited.proxy.vivivpn.widget.SystemDialog;
import free.vpn.unlimited.proxy.vivivpn.widget.TasksCompletedView;
import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The Robolectric application, used for the launcher lookup and to read the preferences
     * directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // The static selection is cleared so that each test starts with no line chosen.
        AppConfig.selectLine = null;
    }

    private HomeActivity launch() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void launcherOpensHomeIdleWithItsViews() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must resolve to HomeActivity.
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        assertTrue(home.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertTrue(home.findViewById(R.id.pro) instanceof TasksCompletedView);
        assertTrue(home.findViewById(R.id.switch_daili) instanceof Switch);
        // Only checks that some typeface other than the default is set, not which one.
        assertNotEquals(Typeface.DEFAULT, ((TextView) home.findViewById(R.id.tv_appname)).getTypeface());
        assertEquals("Not connected", text(home, R.id.tvState));
        assertEquals("Select a region", text(home, R.id.tvSelect));
        assertEquals("Language", text(home, R.id.tv_text2));
    }

    @Test
    public void signInSavesTheAccount() throws Exception {
        launch();
        // The test waits on userId, and after that the other account keys must already be saved.
        assertTrue(Host.waitFor(() -> !SPUtil().getString("key.userId", "").isEmpty()));
        assertTrue(SPUtil().getAll().keySet().containsAll(Arrays.asList("key.token", "key.userType",
                "key.userTime", "key.userTimeStr", "key.uuid", "key.account")));
        // 36 characters is the textual UUID form, which is 32 hex digits and four hyphens.
        assertEquals(36, SPUtil().getString("key.uuid", "").length());
    }

    @Test
    public void failedSignInShowsTheFailureAndItsButtonClosesTheScreen() throws Exception {
        // Nothing listens on port 1 of the loopback address, so the sign-in request fails with
        // connection refused.
        AppConfig.apiUrl = "http://127.0.0.1:1/api";
        HomeActivity home = launch();
        assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof SystemDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("refused"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void chosenLanguageShowsOnHomeWhenItShowsAgain() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.fllang).performClick();
        // started waits for the intent that home launched for the language screen, and that screen
        // is then built from the intent.
        LangActivity lang = Robolectric.buildActivity(LangActivity.class, started(home.get())).setup().get();
        // The list is found as the first child of the content view.
        ListView list = (ListView) ((android.view.ViewGroup) lang.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals("中文")) {
                // A null view is enough here, because the click reaches the list's item click
                // listener by its position.
                list.performItemClick(null, i, i);
            }
        }
        assertTrue(lang.isFinishing());
        // Pausing and resuming makes home apply its texts again in the chosen language.
        home.pause().resume();
        assertEquals("未连接", text(home.get(), R.id.tvState));
        assertEquals("语言", text(home.get(), R.id.tv_text2));
    }

    @Test
    public void pointsScreenOpensFromTheDrawerAndItsBackCloses() throws Exception {
        HomeActivity home = launch();
        // qiandao is the drawer entry that opens the points screen.
        home.findViewById(R.id.qiandao).performClick();
        Intent next = started(home);
        assertEquals(IntegralActivity.class.getName(), next.getComponent().getClassName());
        IntegralActivity points = Robolectric.buildActivity(IntegralActivity.class, next).setup().get();
        assertEquals("Points", text(points, R.id.tv_title));
        points.findViewById(R.id.llBack).performClick();
        assertTrue(points.isFinishing());
    }

    @Test
    public void drawerShareAndTerms() throws Exception {
        HomeActivity home = launch();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // On home, llBack opens the drawer, while on the points screen it finishes the activity.
        home.findViewById(R.id.llBack).performClick();
        // No frame is drawn here: the test runs the drawer's slide as each frame's draw would.
        assertTrue(Host.waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.LEFT);
        }));
        // Choosing this drawer item closes the drawer, and the wait lasts until the drawer is
        // fully hidden, not just closing.
        home.findViewById(R.id.flRaoxing).performClick();
        assertTrue(Host.waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerVisible(Gravity.LEFT);
        }));

        home.findViewById(R.id.ivShare).performClick();
        // Share starts at once, so it is read without waiting, and its text travels inside the
        // chooser's wrapped intent.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=free.vpn.unlimited.proxy.vivivpn",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        home.findViewById(R.id.flAbout).performClick();
        // The terms page is read through started, which waits in case the start is delayed.
        Intent terms = started(home);
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://www.appvendor.example/terms.html", terms.getDataString());
    }

    /**
     * Reads the app's preferences file, named vivivpn, with mode 0, which is MODE_PRIVATE; this
     * local helper shares its name with the SPUtil class used in other tests.
     */
    private android.content.SharedPreferences SPUtil() {
        return app.getSharedPreferences("vivivpn", 0);
    }
}
