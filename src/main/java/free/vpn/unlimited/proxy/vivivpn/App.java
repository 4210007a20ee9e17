/*
 * Stores the application Context when the process starts, so that static helpers can read
 * preferences, assets and files without being passed a Context.
 */
package free.vpn.unlimited.proxy.vivivpn;

import android.app.Application;
import android.content.Context;

/**
 * The Application class: keeps the Context that SPUtil, Utils and LineUtils use in their static
 * methods.
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null until this line has run.
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
