package free.vpn.unlimited.proxy.vivivpn.util;

import free.vpn.unlimited.proxy.vivivpn.util.common.SPUtil;
import free.vpn.unlimited.proxy.vivivpn.util.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's texts in the language saved under key.language ("US" unless chosen). Each language is
 * one table, assets/lang/<code>.json; "name" holds the language's own name.
 */
public class AppLanguage {
    public static String getString(String key) {
        return table(SPUtil.getString("key.language", "US")).optString(key, key);
    }

    public static JSONObject table(String code) {
        try {
            return new JSONObject(Utils.readTextFromAssets("lang/" + code + ".json"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
