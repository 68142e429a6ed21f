/*
 * Stand-in for titenote's sync server, which can't be had here. It keeps accounts, the devices of
 * each, login sessions (a cookie), pair codes and each account's last uploaded note list in memory,
 * and answers the ajax/device.php, ajax/user.php and ajax/note.php calls that the app makes.
 * Start it alone with: java stubs/syncserver/SyncServer.java <port>   (listens on 127.0.0.1)
 */
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SyncServer {

    static final String SESSION_COOKIE = "PHPSESSID";
    /** last_modification of an account that never had an upload: older than any local change. */
    static final String NEVER = "2000-01-01 00:00:00";
    static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    static class Account {
        final Set<String> devices = new HashSet<>();
        String pairCode = "";
        String notes = "[]";
        String lastModification = NEVER;
    }

    final Map<String, Account> accountOfDevice = new HashMap<>();
    final Map<String, String> deviceOfSession = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    final HttpServer server;

    public SyncServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ajax/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The note list (JSON) last uploaded to the account holding this device, or null. */
    public synchronized String notesOf(String deviceId) {
        Account account = accountOfDevice.get(deviceId);
        return account == null ? null : account.notes;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
        params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        if (path.equals("/ajax/device.php")) {
            device(ex, params);
            return;
        }
        String device = deviceOfSession.get(sessionOf(ex));
        Account account = device == null ? null : accountOfDevice.get(device);
        if (account == null) {
            send(ex, 403, "text/plain", "not logged in");
        } else if (path.equals("/ajax/user.php")) {
            send(ex, 200, "text/plain", user(device, account, params));
        } else if (path.equals("/ajax/note.php") && params.containsKey("download")) {
            send(ex, 200, "application/json", account.notes);
        } else if (path.equals("/ajax/note.php") && params.containsKey("upload")) {
            account.notes = params.get("upload");
            account.lastModification = params.get("last_modification");
            send(ex, 200, "text/plain", "ok");
        } else {
            send(ex, 404, "text/plain", "unknown request");
        }
    }

    private void device(HttpExchange ex, Map<String, String> params) throws IOException {
        if (params.containsKey("register")) {
            Account account = new Account();
            moveDevice(params.get("register"), account);
            send(ex, 200, "text/plain", "ok");
        } else if (accountOfDevice.containsKey(params.get("login"))) {
            String session = UUID.randomUUID().toString();
            deviceOfSession.put(session, params.get("login"));
            ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
            send(ex, 200, "text/plain", "ok");
        } else {
            send(ex, 200, "text/plain", "no matching device id");
        }
    }

    private String user(String device, Account account, Map<String, String> params) {
        if (params.containsKey("getLastSync"))
            return account.lastModification;
        if (params.containsKey("getPairCode"))
            return account.pairCode;
        if (params.containsKey("generatePairCode")) {
            StringBuilder code = new StringBuilder();
            while (code.length() < 6)
                code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            account.pairCode = code.toString();
            return account.pairCode;
        }
        if (params.containsKey("pairDevice")) {
            String code = params.get("pairDevice");
            for (Account other : new HashSet<>(accountOfDevice.values())) {
                if (!code.isEmpty() && other.pairCode.equals(code)) {
                    moveDevice(device, other);
                    return "ok";
                }
            }
            return "invalid pair code";
        }
        if (params.containsKey("getNumberOfDevices"))
            return String.valueOf(account.devices.size());
        if (params.containsKey("stopPairing")) {
            moveDevice(device, null);
            return "ok";
        }
        return "unknown request";
    }

    private void moveDevice(String device, Account to) {
        Account from = accountOfDevice.remove(device);
        if (from != null)
            from.devices.remove(device);
        if (to != null) {
            to.devices.add(device);
            accountOfDevice.put(device, to);
        }
    }

    private static String sessionOf(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String cookie : header.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(SESSION_COOKIE))
                    return kv[1];
            }
        return null;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty())
            return params;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length == 2 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        SyncServer server = new SyncServer(Integer.parseInt(args[0]));
        System.out.println("sync server stand-in at " + server.baseUrl());
    }
}
