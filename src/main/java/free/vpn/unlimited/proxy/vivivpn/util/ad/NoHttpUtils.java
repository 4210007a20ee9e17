/*
 * Wraps an FLHttp request so that its result reaches the caller on the main thread. Each callback
 * that FLHttp runs on its worker thread is reposted through a Handler on the main looper.
 */
package free.vpn.unlimited.proxy.vivivpn.util.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import free.vpn.unlimited.proxy.vivivpn.util.http.FLHttp;
import free.vpn.unlimited.proxy.vivivpn.util.http.RequestCallBack;
import free.vpn.unlimited.proxy.vivivpn.util.http.URLParams;

/**
 * An API request through FLHttp whose reply comes back on the main thread.
 */
public class NoHttpUtils {

    public interface OnPostCallBack {
        void onSucceed(String body);

        void onFailed(String message);
    }

    public void init(int code, Context context, OnPostCallBack callBack) {
        // The same request with nothing sent beyond the code and token.
        init(code, null, context, callBack);
    }

    /**
     * lineId, when given, is sent as line_group_id (request 1113 unlocks that line).
     */
    public void init(int code, String lineId, Context context, OnPostCallBack callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        // A null lineId sends no extra field; FLHttp accepts null params.
        URLParams params = lineId == null ? null : new URLParams().setKey("line_group_id").setValue(lineId);
        new FLHttp(code, new RequestCallBack() {
            @Override
            public void requestSuccess(int reqCode, String body) {
                // Posted, not called directly, so onSucceed may touch views; it runs after
                // request() has returned.
                main.post(() -> callBack.onSucceed(body));
            }

            @Override
            public void requestFailed(int reqCode, String message) {
                main.post(() -> callBack.onFailed(message));
            }
        }, params).request();
    }
}
