/*
 * Looks up display texts by key in JSON tables read from the assets and cached per language code
 * for the life of the process.
 */
package free.vpn.unlimited.proxy.vivivpn.util;

import free.vpn.unlimited.proxy.vivivpn.util.common.SPUtil;
import free.vpn.unlimited.proxy.vivivpn.util.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's texts in the language saved under key.language ("US" unless chosen). Each language is
 * one table, assets/lang/<code>.json; "name" holds the language's own name.
 */
public class AppLanguage {
    private static final Map<String, JSONObject> TABLES = new HashMap<>();

    public static String getString(String key) {
        // The language is read from preferences on every call, so a change takes effect at once; a
        // missing key returns the key itself.
        return table(SPUtil.getString("key.language", "US")).optString(key, key);
    }

    /**
     * A language's table, read from the assets once.
     */
    public static synchronized JSONObject table(String code) {
        JSONObject table = TABLES.get(code);
        if (table == null) {
            try {
                table = new JSONObject(Utils.readTextFromAssets("lang/" + code + ".json"));
            } catch (JSONException e) {
                // A table that does not parse is cached as empty, so it is not read again and
                // every lookup returns its key.
                table = new JSONObject();
            }
            TABLES.put(code, table);
        }
        return table;
    }
}
