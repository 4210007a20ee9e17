package v2ray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the v2ray core, which cannot be had here. It takes the config the tunnel service
 * hands it, refuses one it cannot use (not JSON, or no vmess outbound with an address, a port and
 * a user id), and stops when told. It moves no traffic.
 */
public final class V2rayCore {
    private static String config;

    public static synchronized boolean start(String json) {
        try {
            JSONArray outbounds = new JSONObject(json).getJSONArray("outbounds");
            for (int i = 0; i < outbounds.length(); i++) {
                JSONObject outbound = outbounds.getJSONObject(i);
                if (!"vmess".equals(outbound.optString("protocol"))) {
                    continue;
                }
                JSONObject server = outbound.getJSONObject("settings").getJSONArray("vnext").getJSONObject(0);
                String user = server.getJSONArray("users").getJSONObject(0).optString("id");
                if (!server.optString("address").isEmpty() && server.optInt("port") > 0 && !user.isEmpty()) {
                    config = json;
                    return true;
                }
            }
        } catch (JSONException e) {
            // not a config the core can use
        }
        return false;
    }

    public static synchronized void stop() {
        config = null;
    }

    /**
     * The config the core runs now, or null.
     */
    public static synchronized String getConfig() {
        return config;
    }
}
