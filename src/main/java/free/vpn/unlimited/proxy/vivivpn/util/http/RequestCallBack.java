/*
 * Two outcomes of a request, each passed the request code it answers.
 */
package free.vpn.unlimited.proxy.vivivpn.util.http;

/**
 * FLHttp's reply, on its worker thread.
 */
public interface RequestCallBack {
    void requestSuccess(int reqCode, String body);

    void requestFailed(int reqCode, String message);
}
