/*
 * Reads a text file from the app's private files as UTF-8, through the Context that App stores.
 */
package free.vpn.unlimited.proxy.vivivpn.util.common;

import free.vpn.unlimited.proxy.vivivpn.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LineUtils {
    /**
     * The regions JSON from the line package that FLHttpDownload unpacked into files/line, or ""
     * before the first download.
     */
    public static String getXianlu() {
        File file = new File(new File(App.getContext().getFilesDir(), "line"), "xianlu.json");
        try (InputStream in = new FileInputStream(file)) {
            return Utils.readText(in);
        } catch (IOException e) {
            return "";
        }
    }
}
