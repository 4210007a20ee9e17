/*
 * Two static fields shared across the app: the chosen region, and the address that every FLHttp
 * request posts to.
 */
package free.vpn.unlimited.proxy.vivivpn;

import free.vpn.unlimited.proxy.vivivpn.model.ParentLineModel;

/**
 * FLHttp reads apiUrl each time a request is sent, so a change affects only later requests.
 */
public class AppConfig {
    /**
     * The region chosen in a picker or restored from preferences; null until one is chosen.
     */
    public static ParentLineModel selectLine;

    /**
     * The API server's address. It points at this machine, where the stub API server (stubs/host)
     * answers; the host that starts the app may set it to the port that server took.
     */
    public static String apiUrl = "http://127.0.0.1:8900/api";
}
