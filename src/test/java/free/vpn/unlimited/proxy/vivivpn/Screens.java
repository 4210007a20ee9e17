/*
 * Small helpers that the tests use to read a view's text and to take the next activity a screen
 * has started.
 */
package free.vpn.unlimited.proxy.vivivpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import host.Host;

/**
 * What the tests read off a screen.
 */
public class Screens {
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The next screen that activity starts, waiting for a delayed start.
     */
    public static Intent started(Activity activity) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable; it keeps the
        // intent that getNextStartedActivity removed from the queue, and it stays null if the wait
        // gives up.
        Intent[] next = new Intent[1];
        Host.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
