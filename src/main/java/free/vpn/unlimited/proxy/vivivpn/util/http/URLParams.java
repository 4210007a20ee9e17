/*
 * A mutable key and value pair whose setters both return this object, so a parameter can be built
 * in one chained expression such as new URLParams().setKey(k).setValue(v).
 */
package free.vpn.unlimited.proxy.vivivpn.util.http;

/**
 * One request parameter, sent by FLHttp beside the request code and the token.
 */
public class URLParams {
    private String key;
    private String value;

    public URLParams setKey(String key) {
        this.key = key;
        return this;
    }

    public URLParams setValue(String value) {
        this.value = value;
        return this;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
