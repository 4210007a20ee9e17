/*
 * Keeps a downloaded zip package current. The md5 saved in preferences records which package is
 * unpacked, and it is written only after the file has been checked and fully unpacked. A failure
 * at any step leaves the old md5 in place, so the next call downloads again. The network work runs
 * on the calling thread, so that thread must not be the main thread.
 */
package free.vpn.unlimited.proxy.vivivpn.util.http;

import android.content.Context;

import free.vpn.unlimited.proxy.vivivpn.model.DownloadModel;
import free.vpn.unlimited.proxy.vivivpn.util.common.SPUtil;
import free.vpn.unlimited.proxy.vivivpn.util.common.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fetches a zip into the app's files under the model's saveFolder, checks its md5, keeps that md5
 * under the model's md5Key and unpacks the zip there. When the kept md5 already matches and the
 * file is there, nothing is downloaded. download() works on the caller's thread.
 */
public class FLHttpDownload {
    private final Context context;
    private final DownloadModel model;
    private final DownloadCallBack callBack;

    public FLHttpDownload(Context context, DownloadModel model, DownloadCallBack callBack) {
        this.context = context;
        this.model = model;
        this.callBack = callBack;
    }

    public void download() {
        File folder = new File(context.getFilesDir(), model.getSaveFolder());
        String url = model.getFileUrl();
        // The local name is the URL's last path segment; for example, .../pkg/line.zip is saved as
        // line.zip.
        File file = new File(folder, url.substring(url.lastIndexOf('/') + 1));
        // The network is skipped only when the saved md5 matches the model's, ignoring case, and
        // the zip is still there.
        if (model.getMd5().equalsIgnoreCase(SPUtil.getString(model.getMd5Key())) && file.exists()) {
            callBack.onFinish();
            return;
        }
        try {
            // Clearing the folder first removes files from the old package that the new zip may
            // not contain.
            if (model.isDeleteOld()) {
                delete(folder);
            }
            folder.mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 becomes an IOException, which is reported through onError
            // below.
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The digest is computed as the bytes are written, so the download is read only once.
            try (InputStream in = new DigestInputStream(conn.getInputStream(), md5);
                 OutputStream out = new FileOutputStream(file)) {
                Utils.copy(in, out);
            }
            // %032x pads with leading zeros, which BigInteger drops; a digest that starts with a
            // zero byte would otherwise give fewer than 32 digits and never match.
            String sum = String.format("%032x", new BigInteger(1, md5.digest()));
            if (!sum.equalsIgnoreCase(model.getMd5())) {
                // The bad file is deleted so that no unchecked zip is left in the folder.
                file.delete();
                callBack.onError("md5 " + sum + " does not match " + model.getMd5());
                return;
            }
            unzip(file, folder);
            // Saved last, so an interrupted unzip leaves the old md5 and the next call downloads
            // again.
            SPUtil.putString(model.getMd5Key(), model.getMd5());
        } catch (IOException | NoSuchAlgorithmException e) {
            callBack.onError(String.valueOf(e.getMessage()));
            return;
        }
        callBack.onFinish();
    }

    private static void unzip(File zip, File folder) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File out = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A zip may list a file before its folder entry, so the parent is created for each
                // file.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    Utils.copy(in, os);
                }
            }
        }
    }

    /**
     * Depth first: children are removed before their folder, since File.delete cannot remove a
     * directory that still has files in it.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
