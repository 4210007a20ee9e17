/*
 * Exactly one of the two methods is called for each download() call.
 */
package free.vpn.unlimited.proxy.vivivpn.util.http;

/**
 * FLHttpDownload's result, on the thread that ran download().
 */
public interface DownloadCallBack {
    void onFinish();

    void onError(String message);
}
