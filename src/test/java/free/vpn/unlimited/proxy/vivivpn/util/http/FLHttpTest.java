/*
 * Checks which thread and which callback the two HTTP helpers answer on, against the test host.
 * NoHttpUtils must call back on the main looper, and FLHttp must turn an error status or a refused
 * connection into requestFailed.
 */
package free.vpn.unlimited.proxy.vivivpn.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import free.vpn.unlimited.proxy.vivivpn.AppConfig;
import free.vpn.unlimited.proxy.vivivpn.util.ad.NoHttpUtils;
import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FLHttpTest {
    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void noHttpUtilsAnswersOnTheMainThread() throws Exception {
        // Holds the looper of the thread the success callback ran on, and stays null until the
        // callback runs.
        Looper[] looper = new Looper[1];
        new NoHttpUtils().init(1002, RuntimeEnvironment.getApplication(), new NoHttpUtils.OnPostCallBack() {
            @Override
            public void onSucceed(String body) {
                looper[0] = Looper.myLooper();
            }

            @Override
            public void onFailed(String message) {
            }
        });
        assertTrue(Host.waitFor(() -> looper[0] != null));
        // Only the main thread's looper equals getMainLooper, so this proves the callback was
        // posted to the main thread.
        assertEquals(Looper.getMainLooper(), looper[0]);
    }

    @Test
    public void anotherStatusOrNoServerIsRequestFailed() throws Exception {
        // The server does not know 9999 and answers 404 with this text, which FLHttp passes to
        // requestFailed.
        assertTrue(send(9999)[1].contains("unknown request code 9999"));
        AppConfig.apiUrl = "http://127.0.0.1:1/api";
        String[] result = send(1002);
        // When nothing answers, no body reaches requestSuccess.
        assertNull(result[0]);
        assertTrue(result[1].contains("refused"));
    }

    /**
     * The body that requestSuccess got and the message that requestFailed got.
     */
    private static String[] send(int code) throws InterruptedException {
        // Index 0 holds the success body and index 1 holds the failure message.
        String[] result = new String[2];
        new FLHttp(code, new RequestCallBack() {
            @Override
            public void requestSuccess(int reqCode, String body) {
                result[0] = body;
            }

            @Override
            public void requestFailed(int reqCode, String message) {
                result[1] = message;
            }
        }).request();
        // The wait's result is ignored, so on a timeout both slots stay null.
        Host.waitFor(() -> result[0] != null || result[1] != null);
        return result;
    }
}
