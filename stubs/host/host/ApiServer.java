package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's API server, which cannot be had here: a small working replacement written
 * from the app's callers, on this machine. Form POSTs to /api carry the request code, the token
 * and the params, and get {"code", "message", "data"}:
 * 1012 signs a device (free_id) in, making its account on first sight; 1002 gives the line
 * package's md5 and URL; 1114 lists the VIP lines with the account's unlock state; 1113 unlocks a
 * line (line_group_id) for its score in points. /line.zip serves the line package, built at start
 * from the data file stubs/host/api-data.json (the regions, the VIP lines and the points a new
 * account starts with). Accounts live in memory.
 */
public class ApiServer {
    private final JSONObject data;
    private final byte[] zip;
    private final String md5;
    private final HttpServer server;
    private final Map<String, Account> byDevice = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();

    private static class Account {
        final String token = UUID.randomUUID().toString();
        final String uuid = UUID.randomUUID().toString();
        String userId;
        int points;
        final Map<String, String> unlocked = new HashMap<>();
    }

    public ApiServer(int port) throws IOException, JSONException, NoSuchAlgorithmException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/host/api-data.json")), StandardCharsets.UTF_8));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("xianlu.json"));
            out.write(data.getJSONArray("regions").toString().getBytes(StandardCharsets.UTF_8));
        }
        zip = bytes.toByteArray();
        md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip)));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api", this::api);
        server.createContext("/line.zip", exchange -> reply(exchange, 200, zip));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        try {
            JSONObject answer = answer(form);
            if (answer == null) {
                reply(exchange, 404, ("unknown request code " + form.get("code")).getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            reply(exchange, 500, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject answer(Map<String, String> form) throws JSONException {
        String code = form.getOrDefault("code", "");
        if (code.equals("1012")) {
            String device = form.getOrDefault("free_id", "");
            if (device.isEmpty()) {
                return result(400, "free_id is missing", null);
            }
            Account account = byDevice.computeIfAbsent(device, d -> newAccount());
            JSONObject user = new JSONObject().put("userId", account.userId).put("userType", "0")
                    .put("userTime", "0").put("userTimeStr", "").put("uuid", account.uuid).put("user_email", "");
            return result(200, "ok", new JSONObject().put("token", account.token).put("user_info", user));
        }
        if (code.equals("1002")) {
            JSONObject info = new JSONObject().put("line_zip_md5", md5).put("line_zip_url", url() + "/line.zip");
            return result(200, "ok", new JSONObject().put("line_zip_info", info));
        }
        if (!code.equals("1113") && !code.equals("1114")) {
            return null;
        }
        Account account = byToken.get(form.getOrDefault("token", ""));
        if (account == null) {
            return result(401, "unknown token", null);
        }
        JSONArray vip = data.getJSONArray("vip");
        if (code.equals("1114")) {
            JSONArray lines = new JSONArray();
            for (int i = 0; i < vip.length(); i++) {
                JSONObject line = vip.getJSONObject(i);
                String time = account.unlocked.get(line.getString("line_group_id"));
                boolean locked = line.getInt("line_group_type") == 2 && time == null;
                lines.put(new JSONObject(line.toString()).put("isunlock", locked ? 2 : 1).put("unlock_time", time == null ? "" : time));
            }
            return result(200, "ok", lines);
        }
        String id = form.getOrDefault("line_group_id", "");
        for (int i = 0; i < vip.length(); i++) {
            JSONObject line = vip.getJSONObject(i);
            if (!line.getString("line_group_id").equals(id)) {
                continue;
            }
            int score = line.getInt("line_group_score");
            if (line.getInt("line_group_type") != 2 || account.unlocked.containsKey(id)) {
                return result(200, "already unlocked", null);
            }
            if (account.points < score) {
                return result(402, "not enough points: " + account.points + " of " + score, null);
            }
            account.points -= score;
            account.unlocked.put(id, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return result(200, "unlocked, " + account.points + " points left", null);
        }
        return result(404, "unknown line " + id, null);
    }

    private Account newAccount() {
        Account account = new Account();
        account.userId = String.valueOf(100000 + byDevice.size());
        account.points = data.optInt("points");
        byToken.put(account.token, account);
        return account;
    }

    private static JSONObject result(int code, String message, Object data) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).put("data", data == null ? JSONObject.NULL : data);
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
