/*
 * Tests the region line package and the two line pickers against the test host. setUp runs home
 * once so the device is signed in and the line package is downloaded and unpacked. The tests then
 * check the package's md5 bookkeeping, the free and VIP lists, unlocking locked lines with points,
 * and how a tap selects a line into preferences and AppConfig.selectLine. Rows are read from bound
 * RecyclerView items, so each test first waits until the rows it needs exist.
 */
package free.vpn.unlimited.proxy.vivivpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import free.vpn.unlimited.proxy.vivivpn.AppConfig;
import free.vpn.unlimited.proxy.vivivpn.R;
import free.vpn.unlimited.proxy.vivivpn.model.DownloadModel;
import free.vpn.unlimited.proxy.vivivpn.util.common.LineUtils;
import free.vpn.unlimited.proxy.vivivpn.util.common.SPUtil;
import free.vpn.unlimited.proxy.vivivpn.util.http.DownloadCallBack;
import free.vpn.unlimited.proxy.vivivpn.util.http.FLHttpDownload;
import host.ApiServer;
import host.Host;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LineTest {
    /**
     * The running test server; its URL serves the real line package.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.setUp();
        AppConfig.selectLine = null;
        // Home signs the device in and downloads the line package, as at every start.
        Robolectric.buildActivity(HomeActivity.class).setup();
        // A token and a non-empty line list must both be present, and every test below relies on
        // them.
        assertTrue(Host.waitFor(() -> !SPUtil.getString("key.token").isEmpty() && !LineUtils.getXianlu().isEmpty()));
    }

    @Test
    public void linePackageIsCheckedKeptAndNotFetchedAgain() throws Exception {
        // The package holds five regions, the same five rows that the single list shows below.
        assertEquals(5, new JSONArray(LineUtils.getXianlu()).length());
        String md5 = SPUtil.getString("key.us_line_md5");
        // 32 characters is the hex form of a 128-bit MD5 digest.
        assertEquals(32, md5.length());
        // the kept md5 and the file are there: nothing is fetched from an address that answers nothing
        assertEquals("finish", download(md5, "http://127.0.0.1:1/line.zip"));
        // When the requested md5 differs from the kept one at a live address, the download ends in
        // an error that begins with md5, and the kept value stays unchanged.
        assertTrue(download("0123456789abcdef0123456789abcdef", server.url() + "/line.zip").startsWith("error md5"));
        assertEquals(md5, SPUtil.getString("key.us_line_md5"));
    }

    private static String download(String md5, String url) {
        // The model names the preference key that keeps the last md5 and the folder under files
        // that the package goes into.
        DownloadModel model = new DownloadModel();
        model.setMd5(md5);
        model.setMd5Key("key.us_line_md5");
        model.setSaveFolder("line");
        model.setFileUrl(url);
        // The result is read as soon as download() returns, so the callback must have run by then,
        // or the helper gives null.
        String[] result = new String[1];
        new FLHttpDownload(RuntimeEnvironment.getApplication(), model, new DownloadCallBack() {
            @Override
            public void onFinish() {
                result[0] = "finish";
            }

            @Override
            public void onError(String message) {
                result[0] = "error " + message;
            }
        }).download();
        return result[0];
    }

    @Test
    public void pickerShowsFreeAndVipTabsAndATapSelects() throws Exception {
        NewLineActivity picker = Robolectric.buildActivity(NewLineActivity.class).setup().get();
        // fragment2 holds the free lines and fragment1 holds the VIP lines.
        RecyclerView free = list(picker.fragment2);
        RecyclerView vip = list(picker.fragment1);
        // Rows exist only once they are bound, and the delay text fills in later, so the wait
        // covers all three conditions.
        assertTrue(Host.waitFor(() -> row(vip, 1) != null && row(free, 2) != null && !delay(free, 0).isEmpty()));
        assertEquals(3, free.getAdapter().getItemCount());
        assertEquals(2, vip.getAdapter().getItemCount());
        assertEquals("Japan", ((TextView) row(vip, 0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("timeout", delay(free, 0));

        // Tapping a free line saves its group id, icon and name, sets selectLine and closes the
        // picker.
        row(free, 1).performClick();
        assertEquals("2", SPUtil.getString("key.line_group_id"));
        assertEquals("de", SPUtil.getString("key.line_icon"));
        assertEquals("Germany", SPUtil.getString("key.line_name"));
        assertEquals("2", AppConfig.selectLine.getMyId());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void lockedLineUnlocksWithPointsOrIsRefusedWhenShort() throws Exception {
        NewLineActivity picker = Robolectric.buildActivity(NewLineActivity.class).setup().get();
        RecyclerView vip = list(picker.fragment1);
        assertTrue(Host.waitFor(() -> row(vip, 1) != null));

        row(vip, 1).performClick();
        // The second VIP line costs 500 points, more than this account holds, so the unlock is
        // refused.
        assertTrue(confirm().contains("500"));
        assertTrue(Host.waitFor(() -> "Unlock failed".equals(ShadowToast.getTextOfLatestToast())));
        // After the refusal nothing is saved and no line is selected.
        assertEquals("", SPUtil.getString("key.line_group_id"));
        assertNull(AppConfig.selectLine);

        // The toasts are counted so the test can show that a successful unlock adds no toast of
        // its own.
        int toasts = ShadowToast.shownToastCount();
        row(vip, 0).performClick();
        assertTrue(confirm().contains("30"));
        // After the 30-point unlock the picker closes by itself with group 3 saved.
        assertTrue(Host.waitFor(picker::isFinishing));
        assertEquals("3", SPUtil.getString("key.line_group_id"));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void leavingThePickerWithinASecondOfAnUnlockSelectsNothing() throws Exception {
        ActivityController<NewLineActivity> controller = Robolectric.buildActivity(NewLineActivity.class).setup();
        RecyclerView vip = list(controller.get().fragment1);
        assertTrue(Host.waitFor(() -> row(vip, 0) != null));
        row(vip, 0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        confirm();
        // Waits until the dialog has closed after the confirm.
        assertTrue(Host.waitFor(() -> !dialog.isShowing()));
        // The picker is destroyed first, and then the main looper runs one second of posted work;
        // after that, nothing may be selected.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", SPUtil.getString("key.line_group_id"));
    }

    /**
     * Confirms the unlock dialog and gives back its message.
     */
    private static String confirm() {
        // Clicks before reading, so the message returned is the one from the dialog just
        // confirmed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void singleListSelectsARegion() throws Exception {
        // LineActivity shows a single list of all five regions, and the first is United States.
        LineActivity lines = Robolectric.buildActivity(LineActivity.class).setup().get();
        RecyclerView list = lines.findViewById(R.id.lineRecycler);
        assertTrue(Host.waitFor(() -> row(list, 4) != null));
        row(list, 0).performClick();
        assertEquals("United States", SPUtil.getString("key.line_name"));
        assertTrue(lines.isFinishing());
    }

    private static RecyclerView list(Fragment fragment) {
        // Needs the fragment's view, so it only works after the activity has been set up.
        return fragment.getView().findViewById(R.id.lineRecycler);
    }

    private static View row(RecyclerView list, int position) {
        // Returns null until the RecyclerView has laid out and bound that position, which is what
        // the waits poll for.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String delay(RecyclerView list, int position) {
        // Assumes the row is bound, so call it only after a wait has checked that row(...) is not
        // null.
        return ((TextView) row(list, position).findViewById(R.id.tvDelay)).getText().toString();
    }
}
