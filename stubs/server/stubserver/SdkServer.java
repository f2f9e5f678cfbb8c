// Server replacement (stand-in): a small loopback HTTP server that speaks the SDK's protocol for
// tests and the example game; it holds its state in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.util.*;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class SdkServer {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String JSON = "application/json; charset=utf-8";
    // Every POST path the server answers; anything else is "未知请求".
    private static final Set<String> PATHS = Set.of(
            "sdk/init", "user/code", "user/register", "user/login", "user/password/reset",
            "user/password/change", "user/password/update", "gift/list", "gift/detail",
            "gift/receive", "gift/mine", "game/servers", "game/roles", "role/upload", "role/info",
            "role/extra", "pay/order", "pay/query", "share/url", "share/info", "share/record",
            "share/public_pic");

    private static class Account {
        String userCode;
        String passHash;
        boolean justRegistered = true;
        int logins;
    }

    // Thrown by require() and turned into {"code":1,"message":...}.
    private static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    private final String appId;
    private final String appSecret;
    private final String appKey;
    private final String loginKey;
    private final String gameId;

    private final Map<String, String> servers = new LinkedHashMap<>();              // serverId -> name
    private final Map<String, String[]> gifts = new LinkedHashMap<>();              // giftId -> {name, content}
    private final Map<String, Account> accounts = new HashMap<>();                 // by account name
    private final Map<List<String>, String> codes = new HashMap<>();               // (account, type) -> code
    private final List<String> signKeys = new ArrayList<>(List.of(""));            // "" = before any login
    private final Map<String, Map<String, String>> claims = new HashMap<>();        // uid -> giftId -> giftCode
    private final Map<String, Map<String, Object>> currentRoles = new HashMap<>(); // uid -> role
    private final Map<String, String> orders = new HashMap<>();                     // orderId -> "1" unpaid / "0" paid
    // (uid, serverId) -> roleId -> role {serverId, serverName, roleId, roleName}
    private final Map<List<String>, Map<String, Map<String, Object>>> roles = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private final byte[] sharePng = png(0x3A7BD5);
    private final byte[] publicPng = png(0xE67E22);
    private int nextUserCode = 10001;
    private int nextOrder = 1;
    private HttpServer http;
    private String base;

    public SdkServer(String appId, String appSecret, String appKey, String loginKey, String gameId) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.appKey = appKey;
        this.loginKey = loginKey;
        this.gameId = gameId;
        servers.put("1", "一区");
        servers.put("2", "二区");
        gifts.put("1", new String[]{"新手礼包", "金币x1000"});
        gifts.put("2", new String[]{"每日礼包", "体力x50"});
    }

    // Binds 127.0.0.1 on a free port; returns the base URL with a trailing slash.
    public String start() {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
        http.start();
        return base;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    // ---- test / observer calls ----

    public synchronized String verifyCode(String account, String type) {
        return codes.get(Arrays.asList(account, type));
    }

    public synchronized void markPaid(String orderId) {
        if (!orders.containsKey(orderId)) {
            throw new IllegalArgumentException("unknown order " + orderId);
        }
        orders.put(orderId, "0");
    }

    public synchronized int count(String path) {
        return counts.getOrDefault(strip(path), 0);
    }

    public synchronized Map<String, String> lastParams(String path) {
        return lastParams.get(strip(path));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = strip(ex.getRequestURI().getPath());
            if ("POST".equals(ex.getRequestMethod())) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(ex, 200, JSON, utf8(post(path, parseQuery(body))));
            } else if ("GET".equals(ex.getRequestMethod())) {
                get(ex, path, parseQuery(ex.getRequestURI().getRawQuery()));
            } else {
                send(ex, 404, null, null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, JSON, utf8(refuse("服务器错误")));
        } finally {
            ex.close();
        }
    }

    // Images, the pay page and the share page; anything else is 404.
    private void get(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        byte[] png = path.equals("img/share.png") ? sharePng : path.equals("img/public.png") ? publicPng : null;
        String status;
        synchronized (this) {
            status = orders.get(query.getOrDefault("orderId", ""));
        }
        String text = path.equals("share") ? "一起来玩吧" : !path.equals("pay") || status == null ? null
                : "Order " + query.get("orderId") + ": " + ("0".equals(status) ? "paid" : "unpaid");
        if (png != null) {
            send(ex, 200, "image/png", png);
        } else if (text != null) {
            send(ex, 200, "text/html; charset=utf-8",
                    utf8("<!DOCTYPE html><html><meta charset=\"utf-8\"><body><p>" + text + "</p></body></html>"));
        } else {
            send(ex, 404, null, null);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // Checks the app id and the encrypted, signed query, then answers one POST.
    private synchronized String post(String path, Map<String, String> form) {
        if (!PATHS.contains(path)) {
            return refuse("未知请求");
        }
        Map<String, String> params = appId.equals(form.get("appId")) ? decrypt(form.get("data")) : null;
        if (params == null) {
            return refuse("签名校验失败");
        }
        counts.merge(path, 1, Integer::sum);
        lastParams.put(path, Collections.unmodifiableMap(params));
        try {
            return ok(answer(path, params));
        } catch (Refusal r) {
            return refuse(r.getMessage());
        }
    }

    // ---- endpoints: each returns the "data" object of a success, or throws a Refusal ----

    private Map<String, Object> answer(String path, Map<String, String> p) {
        String uid = p.getOrDefault("uid", "");
        String account = p.getOrDefault("account", "");
        String serverId = p.getOrDefault("serverId", "");
        String roleName = p.getOrDefault("roleName", "");
        String giftId = p.getOrDefault("giftId", "");
        String orderId = p.getOrDefault("orderId", "");
        boolean firstPage = "1".equals(p.get("page"));
        Account acc = accounts.get(account);
        Map<String, Map<String, Object>> onServer = rolesOn(uid, serverId);
        switch (path) {
            case "sdk/init":
                require(gameId.equals(p.get("gameId")), "游戏不存在");
                return map("code", 0, "message", "初始化成功");
            case "user/code":
                String type = p.getOrDefault("type", "");
                require(!account.isEmpty(), "账号不能为空");
                require(!type.equals("3") || acc == null, "账号已存在");
                require(!(type.equals("2") || type.equals("4")) || acc != null, "账号不存在");
                String code = String.format("%06d", RANDOM.nextInt(1_000_000));
                codes.put(List.of(account, type), code);
                System.out.println("SMS to " + account + ": " + code);
                return map("code", 0, "message", "验证码已发送");
            case "user/register":
                String password = p.getOrDefault("password", "");
                require(!account.isEmpty() && !password.isEmpty(), "账号或密码不能为空");
                require(acc == null, "账号已存在");
                acc = new Account();
                acc.userCode = String.valueOf(nextUserCode++);
                acc.passHash = md5Hex(password + appKey + password);    // what the client sends at login
                accounts.put(account, acc);
                return map("accountState", 0, "loginState", 0, "message", "注册成功", "data", account);
            case "user/login":
                require(!account.isEmpty(), "账号不能为空");
                require(acc != null && acc.passHash.equals(p.get("password")), "账号或密码错误");
                String signKey = randomHex(16);
                signKeys.add(signKey);
                int registerType = acc.justRegistered ? 2 : 0;
                acc.justRegistered = false;
                return map("loginState", 0, "message", "登录成功", "userCode", acc.userCode,
                        "account", account, "userName", account, "signKey", signKey,
                        "loginToken", randomHex(16), "firstDevice", acc.logins++ == 0 ? 0 : 1, "guestClear", 1,
                        "realNameStatus", 1, "realNameInfo", "", "registerType", registerType);
            case "user/password/reset":
                try {
                    requireCode(account, "4", p.get("code"));
                } catch (Refusal r) {
                    return map("code", 1, "message", r.getMessage());    // a refused reset is answered in its data
                }
                codes.remove(List.of(account, "4"));
                acc.passHash = p.getOrDefault("password", "");
                return map("code", 0, "message", "密码重置成功");
            case "user/password/change":
                requireCode(account, "2", p.get("code"));
                require(acc.userCode.equals(uid), "用户不存在");
                codes.remove(List.of(account, "2"));
                acc.passHash = p.getOrDefault("password", "");
                return map("accountState", 0, "message", "密码修改成功");
            case "user/password/update":
                acc = accounts.values().stream().filter(a -> a.userCode.equals(uid)).findFirst().orElse(null);
                require(acc != null, "用户不存在");
                require(acc.passHash.equals(p.get("oldPassword")), "原密码错误");
                acc.passHash = p.getOrDefault("newPassword", "");
                return map("code", 0, "message", "密码修改成功");
            case "gift/list":
                return list(firstPage ? gifts.keySet().stream().map(id -> gift(id, null)).toList() : List.of());
            case "gift/detail":
                require(gifts.containsKey(giftId), "礼包不存在");
                return map("code", 0, "message", "", "data", gift(giftId, null));
            case "gift/receive":
                require(gifts.containsKey(giftId), "礼包不存在");
                Map<String, String> mine = claims.computeIfAbsent(uid, k -> new LinkedHashMap<>());
                require(!mine.containsKey(giftId), "该礼包已领取");
                String giftCode = "GIFT" + giftId + randomCode(6);
                mine.put(giftId, giftCode);
                return map("code", 0, "message", "领取成功", "data", giftCode);
            case "gift/mine":
                return list(firstPage ? claims.getOrDefault(uid, Map.of()).entrySet().stream()
                        .map(e -> gift(e.getKey(), e.getValue())).toList() : List.of());
            case "game/servers":
                return list(servers.entrySet().stream()
                        .map(e -> map("serverId", e.getKey(), "serverName", e.getValue())).toList());
            case "game/roles":
                return list(new ArrayList<>(onServer.values()));
            case "role/upload":
                // Reuse a known role of that name on the server, else keep it under roleId "".
                Map<String, Object> uploaded = onServer.values().stream()
                        .filter(r -> roleName.equals(r.get("roleName"))).findFirst()
                        .orElseGet(() -> role(serverId, servers.getOrDefault(serverId, ""), "", roleName));
                onServer.put((String) uploaded.get("roleId"), uploaded);
                currentRoles.put(uid, uploaded);
                return map("serverInfoState", 0, "message", "上传成功");
            case "role/info":
                Map<String, Object> current = currentRoles.get(uid);
                if (current == null) {
                    return map("code", 1, "message", "暂无角色信息");
                }
                Map<String, Object> data = new LinkedHashMap<>(current);
                data.remove("serverName", "");
                data.remove("roleId", "");
                return map("code", 0, "message", "", "data", data);
            case "role/extra":
                String roleId = p.getOrDefault("roleId", "");
                Map<String, Object> role = role(serverId, p.getOrDefault("serverName", ""), roleId, roleName);
                Map<String, Object> unnamed = onServer.get("");
                if (unnamed != null && roleName.equals(unnamed.get("roleName"))) {
                    onServer.remove("");    // an uploaded role, now known by its id
                }
                // Becomes the current role if there is none yet, or if it replaces the current one.
                Map<String, Object> old = currentRoles.get(uid);
                if (old == null || old == unnamed || old == onServer.get(roleId)) {
                    currentRoles.put(uid, role);
                }
                onServer.put(roleId, role);
                return map("code", 0, "message", "提交成功");
            case "pay/order":
                require(!p.getOrDefault("amount", "").isEmpty(), "金额不能为空");
                String newId = "OK" + System.currentTimeMillis() + String.format("%04d", nextOrder++);
                orders.put(newId, "1");
                return map("orderId", newId, "payUrl", base + "pay?orderId=" + newId);
            case "pay/query":
                require(orders.containsKey(orderId), "订单不存在");
                return map("status", orders.get(orderId), "result", orderId);
            case "share/url":
                return map("Url", base + "share?uid=" + encode(uid));
            case "share/info":
                return map("shareUrl", base + "share?game=" + encode(p.getOrDefault("gameId", "")),
                        "shareTitle", "一起来玩吧", "shareImage", base + "img/share.png");
            case "share/record":
                return map("code", 0, "message", "记录成功");
            case "share/public_pic":
                return map("picUrl", base + "img/public.png");
            default:
                throw new Refusal("未知请求");
        }
    }

    private static void require(boolean condition, String reason) {
        if (!condition) {
            throw new Refusal(reason);
        }
    }

    // The account must exist and code must be the one last sent to it for that type.
    private void requireCode(String account, String type, String code) {
        String expected = codes.get(List.of(account, type));
        require(accounts.containsKey(account) && expected != null && expected.equals(code), "验证码错误");
    }

    // A gift bag as JSON, with its code when claimed.
    private Map<String, Object> gift(String giftId, String giftCode) {
        String[] g = gifts.get(giftId);
        Map<String, Object> gift = map("giftId", giftId, "giftName", g[0], "content", g[1]);
        if (giftCode != null) {
            gift.put("giftCode", giftCode);
        }
        return gift;
    }

    private static Map<String, Object> list(List<?> items) {
        return map("code", 0, "message", "", "data", items);
    }

    private Map<String, Map<String, Object>> rolesOn(String uid, String serverId) {
        return roles.computeIfAbsent(List.of(uid, serverId), k -> new LinkedHashMap<>());
    }

    private static Map<String, Object> role(String serverId, String serverName, String roleId, String roleName) {
        return map("serverId", serverId, "serverName", serverName, "roleId", roleId, "roleName", roleName);
    }

    // ---- decryption and signature ----

    // Tries every key string the client may use; returns the params (without sign) or null.
    private Map<String, String> decrypt(String data) {
        Set<String> keyStrings = new LinkedHashSet<>();
        for (String signKey : signKeys) {
            keyStrings.add(loginKey + signKey);
            keyStrings.add(appKey + signKey);
            keyStrings.add(signKey + appKey);
        }
        for (String keyString : keyStrings) {
            try {
                byte[] raw = Base64.getDecoder().decode(data);    // IV (16 bytes) + ciphertext
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(keyString), "AES"),
                        new IvParameterSpec(raw, 0, 16));
                Map<String, String> params = checkSign(new String(cipher.doFinal(raw, 16, raw.length - 16),
                        StandardCharsets.UTF_8));
                if (params != null) {
                    return params;
                }
            } catch (GeneralSecurityException | RuntimeException e) {
                // wrong key or malformed data: try the next key
            }
        }
        return null;
    }

    // Parses the decrypted query; returns its params when "sign" matches them, else null.
    private Map<String, String> checkSign(String query) {
        Map<String, String> params = new TreeMap<>(parseQuery(query));
        String sign = params.remove("sign");
        return sign != null && sign.equals(md5Hex(String.join("", params.values()) + appSecret)) ? params : null;
    }

    // ---- helpers ----

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
        }
        return map;
    }

    private static String ok(Map<String, Object> data) {
        Object message = data.getOrDefault("message", "");
        return json(map("code", 0, "message", "".equals(message) ? "成功" : message, "data", data));
    }

    private static String refuse(String message) {
        return json(map("code", 1, "message", message));
    }

    // An ordered map from key, value pairs.
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    // Writes maps, lists, numbers and strings as JSON.
    private static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        if (value instanceof Map) {
            ((Map<?, ?>) value).forEach((k, v) -> sb.append(sb.length() == 0 ? "{" : ",")
                    .append(json(String.valueOf(k))).append(':').append(json(v)));
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        } else if (value instanceof List) {
            ((List<?>) value).forEach(item -> sb.append(sb.length() == 0 ? "[" : ",").append(json(item)));
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        } else if (value instanceof Number) {
            return value.toString();
        }
        sb.append('"');
        for (char c : String.valueOf(value).toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : c);
        }
        return sb.append('"').toString();
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(utf8(text));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5Hex(String text) {
        return HexFormat.of().formatHex(md5(text));
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String randomCode(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        return RANDOM.ints(length, 0, chars.length()).mapToObj(i -> String.valueOf(chars.charAt(i)))
                .collect(Collectors.joining());
    }

    // A solid-colour 64x64 PNG.
    private static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) {
            image.setRGB(i % 64, i / 64, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String strip(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
