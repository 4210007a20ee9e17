/*
 * Every call looks up the named preference file through App's Context, so none of these can be
 * used before App.onCreate has run.
 */
package free.vpn.unlimited.proxy.vivivpn.util.common;

import android.content.Context;
import android.content.SharedPreferences;

import free.vpn.unlimited.proxy.vivivpn.App;

/**
 * The app's SharedPreferences, read and written as strings.
 */
public class SPUtil {
    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("vivivpn", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but a getString right after still sees the new
        // value in memory.
        prefs().edit().putString(key, value).apply();
    }
}
