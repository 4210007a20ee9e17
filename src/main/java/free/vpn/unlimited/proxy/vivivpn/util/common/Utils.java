/*
 * Small helpers: a lasting device id kept in preferences, and reading assets or streams fully into
 * UTF-8 text.
 */
package free.vpn.unlimited.proxy.vivivpn.util.common;

import android.content.Context;

import free.vpn.unlimited.proxy.vivivpn.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Utils {
    /**
     * This device's id: made once and kept in preferences, so it is the same on every start.
     */
    public static String getUUID(Context context) {
        String id = SPUtil.getString("key.device_id");
        // An empty value means no id has been stored yet; the new random id is saved before it is
        // returned.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            SPUtil.putString("key.device_id", id);
        }
        return id;
    }

    /**
     * The text of an asset, or "" when it cannot be read.
     */
    public static String readTextFromAssets(String name) {
        try (InputStream in = App.getContext().getAssets().open(name)) {
            return readText(in);
        } catch (IOException e) {
            return "";
        }
    }

    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // The whole stream is buffered before decoding, so a multi-byte character split across two
        // reads still decodes intact.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        // read blocks until it gets at least one byte or returns -1 at the end, so the loop stops
        // only at end of stream. Neither stream is closed here; callers own them.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }
}
