/*
 * Builds a v2ray JSON configuration string. The constructor parses a template from assets into
 * rootJson. create then adds a vmess outbound and a freedom outbound to it, replaces the routing
 * rules according to a route mode, and serializes the result. The helper methods build each piece.
 * Their tags, "redirect" for vmess and "direct" for freedom, are the names that the rules'
 * outboundTag refers to.
 */
package free.vpn.unlimited.proxy.vivivpn.model;

import free.vpn.unlimited.proxy.vivivpn.util.common.SPUtil;
import free.vpn.unlimited.proxy.vivivpn.util.common.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class V2rayConfig {

    /**
     * Stays null if the template fails to parse, because the exception is only printed.
     */
    private JSONObject rootJson;

    public V2rayConfig() {
        try {
            String rawJson  = Utils.readTextFromAssets("v2ray_config.json");
            rootJson = new JSONObject(rawJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Edits rootJson in place: outbounds are put into the template's own array, and routing.rules
     * is replaced. A route other than 1, 2 or 3 leaves both as loaded. Any JSONException gives an
     * empty string.
     */
    public String create(String address,int port,String uuid,int aid,int route) {
        String outString="";
        try {
            // getJSONArray and getJSONObject throw if the template lacks "outbounds" or "routing",
            // and create then returns "".
            JSONArray outbounds =rootJson.getJSONArray("outbounds");
            JSONObject json_vmess = buildVmess(address,port,uuid,aid);
            JSONObject routing = rootJson.getJSONObject("routing");
            JSONObject json_direct = buildFreedom();
            // Freedom is put first, so it is the default, and only addresses matching the cn entry
            // are sent through vmess via the "redirect" tag.
            if(route==1) {
                outbounds.put(json_direct);
                outbounds.put(json_vmess);
                String[] white_ips = {"ext:../../data/data/free.vpn.unlimited.proxy.vivivpn/files/geoip.dat:cn"};
                String[] white_domains ={};
                JSONArray rules = buildRules(white_domains,white_ips,"redirect");
                routing.put("rules", rules);
            }
            // vmess comes first, so it is the default, and addresses in the saved country go
            // direct. The code falls back to "cn" and is lowercased in any locale, e.g. "US" gives
            // "geoip.dat:us".
            if(route==2){
                outbounds.put(json_vmess);
                outbounds.put(json_direct);
                String[] white_ips = {"ext:../../data/data/free.vpn.unlimited.proxy.vivivpn/files/geoip.dat:"+SPUtil.getString("key.country","cn").toLowerCase(Locale.ROOT)};
                String[] white_domains ={};
                JSONArray rules = buildRules(white_domains,white_ips,"direct");
                routing.put("rules", rules);
            }
            // Same layout as route 2, with vmess as the default, but only addresses matching the
            // private entry go direct.
            if(route==3){
                outbounds.put(json_vmess);
                outbounds.put(json_direct);
                String[] white_ips = {"ext:../../data/data/free.vpn.unlimited.proxy.vivivpn/files/geoip.dat:private"};
                String[] white_domains ={};
                JSONArray rules = buildRules(white_domains,white_ips,"direct");
                routing.put("rules", rules);
            }
            outString = rootJson.toString();
        } catch (JSONException e) {
        }
        return outString;
    }


    /**
     * Builds one vnext server with a single user whose security is "auto". An exception is
     * swallowed, and the object is returned with whatever keys were put before it.
     */
    public JSONObject buildVmess(String address,int port,String uuid,int aid) {
        JSONObject config = new JSONObject();
        try {
            config.put("protocol", "vmess");
            config.put("tag", "redirect");

            JSONObject settings = new JSONObject();
            JSONArray vnext = new JSONArray();
            JSONObject vnext0 = new JSONObject();
            vnext0.put("address", address);
            vnext0.put("port", port);
            JSONArray users = new JSONArray();
            JSONObject user0 = new JSONObject();
            user0.put("id", uuid);
            user0.put("alterId", aid);
            user0.put("security", "auto");
            users.put(user0);
            vnext0.put("users", users);
            vnext.put(vnext0);
            settings.put("vnext", vnext);


            config.put("settings", settings);




            // Multiplexing is written out explicitly as disabled.
            JSONObject mux = new JSONObject();
            mux.put("enabled", false);
            config.put("mux", mux);
        } catch (Exception e) {
        }
        return config;
    }

    /**
     * A freedom outbound with empty settings. Its "direct" tag is the target of the rules that
     * routes 2 and 3 build.
     */
    public JSONObject buildFreedom() {
        JSONObject config = new JSONObject();
        try {
            config.put("protocol", "freedom");
            JSONObject settings = new JSONObject();
            config.put("settings", settings);
            config.put("tag", "direct");
        } catch (Exception e) {

        }
        return config;
    }

    /**
     * Always returns an array holding one field rule. An empty input array leaves its key out:
     * create passes no domains and one ip entry, so each rule has only type, outboundTag and ip.
     */
    public JSONArray buildRules(String[] domains,String[] ips,String outboundTag) {
        JSONArray rules = new JSONArray();
        try {
            JSONObject config = new JSONObject();
            config.put("type", "field");
            config.put("outboundTag", outboundTag);
            if(domains.length>0){
                JSONArray json_domains = new JSONArray();
                for(String item:domains){
                    json_domains.put(item);
                }
                config.put("domain", json_domains);
            }
            if(ips.length>0){
                JSONArray json_ips = new JSONArray();
                for(String item:ips){
                    json_ips.put(item);
                }
                config.put("ip", json_ips);
            }
            rules.put(config);
        } catch (JSONException e) {

        }
        return rules;
    }

}
