/*
 * Two toast helpers that differ only in how long the message shows; like any Toast, they need a
 * thread with a Looper, normally the main thread.
 */
package free.vpn.unlimited.proxy.vivivpn.util.common;

import android.content.Context;
import android.widget.Toast;

public class T {
    public static void showShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
