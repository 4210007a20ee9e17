/*
 * Each call to request starts its own thread and returns at once, so one FLHttp can be sent more
 * than once with the fields fixed at construction. The address is read from AppConfig.apiUrl when
 * the thread runs, not when the object is built.
 */
package free.vpn.unlimited.proxy.vivivpn.util.http;

import free.vpn.unlimited.proxy.vivivpn.AppConfig;
import free.vpn.unlimited.proxy.vivivpn.util.common.SPUtil;
import free.vpn.unlimited.proxy.vivivpn.util.common.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * One request to the API server: a form POST of the request code, the saved key.token and the
 * params, sent on a worker thread. HTTP 200 gives requestSuccess with the whole body; any other
 * status gives requestFailed with the server's text, and a failed connection with the error's.
 * The callbacks run on that worker thread.
 */
public class FLHttp {
    private final int reqCode;
    private final RequestCallBack callBack;
    private final URLParams params;

    public FLHttp(int reqCode, RequestCallBack callBack) {
        this(reqCode, callBack, null);
    }

    public FLHttp(int reqCode, RequestCallBack callBack, URLParams params) {
        this.reqCode = reqCode;
        this.callBack = callBack;
        this.params = params;
    }

    public void request() {
        new Thread(this::send).start();
    }

    private void send() {
        String text;
        int status;
        try {
            // Each value is URL-encoded as UTF-8; for example, a token of "a b&c" is sent as
            // token=a+b%26c. A token that was never saved is sent as an empty value.
            String body = "code=" + reqCode + "&token=" + encode(SPUtil.getString("key.token"));
            if (params != null) {
                // Only one extra key-value pair can be sent.
                body += "&" + encode(params.getKey()) + "=" + encode(params.getValue());
            }
            // Both the connect and each read time out after 10 s, which raises an IOException that
            // is reported as a failure.
            HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.apiUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            status = conn.getResponseCode();
            // For replies other than 200 the body is in the error stream, which is null when the
            // server sent no body.
            InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream();
            text = in == null ? "" : Utils.readText(in);
        } catch (IOException e) {
            // String.valueOf turns a null message into the text "null" instead of passing null on.
            callBack.requestFailed(reqCode, String.valueOf(e.getMessage()));
            return;
        }
        // The callbacks run only after the try has completed with both text and status set, so
        // exactly one callback runs for each send.
        if (status == 200) {
            callBack.requestSuccess(reqCode, text);
        } else {
            // An empty error body is replaced by the status, for example "HTTP 503".
            callBack.requestFailed(reqCode, text.isEmpty() ? "HTTP " + status : text);
        }
    }

    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }
}
