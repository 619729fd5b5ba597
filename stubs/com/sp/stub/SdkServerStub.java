// Stand-in for the SDK's account and pay server (a sign-in and billing service): a plain stand-in on 127.0.0.1, records kept in memory, nothing is ever paid.
package com.sp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SdkServerStub {
    // 设置: 测试或示例可改
    public static int obtainedStatus = 0;
    public static int nativeStatus = 0;
    public static int loginSwift = 0;
    public static int buoy = 0;
    public static boolean thirdPay = false;

    private static HttpServer server;
    private static final Map<String, String> accounts = new ConcurrentHashMap<>(); // 账号 -> 密码
    private static final Map<String, String> phones = new ConcurrentHashMap<>();   // 手机 -> 账号
    private static final Map<String, String> codes = new ConcurrentHashMap<>();    // 手机 -> 验证码
    private static final Map<String, Boolean> devices = new ConcurrentHashMap<>(); // 已激活的设备
    private static final AtomicInteger orderSeq = new AtomicInteger();
    private static final Random random = new SecureRandom();

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("sdk.stub.port", 18080)), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", SdkServerStub::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            accounts.clear();
            phones.clear();
            codes.clear();
            devices.clear();
        }
    }

    // 手机"收到"的验证码
    public static String smsCode(String phone) {
        return codes.get(phone);
    }

    private static void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        try {
            reply = answer(ex.getRequestURI().getPath(), read(ex));
        } catch (Exception e) {
            reply = reply(400, "请求数据有误");
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // 表单字段 data 解密为 JSON
    private static JsonObject read(HttpExchange ex) throws Exception {
        String data = "";
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (pair.startsWith("data=")) {
                data = URLDecoder.decode(pair.substring(5), "UTF-8");
            }
        }
        String key = System.getProperty("sdk.stub.key", "sp_demo_client_key");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
                MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"));
        String json = new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static JsonObject answer(String path, JsonObject q) {
        String username = str(q, "username");
        String password = str(q, "password");
        String phone = str(q, "phone");
        JsonObject r;
        switch (path) {
            case "/sdk/device_active":
                return ok(devices.put(str(q, "device_imei"), true) == null ? "设备激活成功" : "设备已激活");
            case "/sdk/config":
                JsonObject config = new JsonObject();
                config.addProperty("login_swift", String.valueOf(loginSwift));
                config.addProperty("buoy", String.valueOf(buoy));
                r = ok("获取配置成功");
                r.add("config", config);
                return r;
            case "/sdk/filter_data":
                JsonObject item = new JsonObject();
                item.addProperty("ext1", String.valueOf(obtainedStatus));
                item.addProperty("ext2", String.valueOf(nativeStatus));
                JsonArray items = new JsonArray();
                items.add(item);
                r = ok("获取开关成功");
                r.add("items", items);
                return r;
            case "/sdk/enter_game":
                if (!accounts.containsKey(username)) {
                    return reply(1, "用户不存在");
                }
                return ok("用户" + username + "进入服务器" + str(q, "_sid"));
            case "/sdk/yapsw":
                r = ok("获取支付开关成功");
                r.addProperty("bool", thirdPay);
                return r;
            case "/game/combine_sdk/login":
                JsonElement cpData = q.get("data");
                String uid = cpData != null && cpData.isJsonObject() ? str(cpData.getAsJsonObject(), "uid") : "";
                if (str(q, "cp").isEmpty() || uid.isEmpty()) {
                    return reply(1, "渠道用户信息缺失");
                }
                String cpName = str(q, "cp") + "_" + uid;
                return loginReply(cpName, accounts.putIfAbsent(cpName, UUID.randomUUID().toString()) == null);
            case "/game/combine_sdk/pay":
                double amount = q.has("amount") ? q.get("amount").getAsDouble() : 0;
                if (!accounts.containsKey(username)) {
                    return reply(1, "用户未登录");
                }
                if (!(amount > 0)) {
                    return reply(2, "充值金额有误");
                }
                r = reply(6, "下单成功,等待支付");
                r.addProperty("order_id", "SP" + System.currentTimeMillis() + "_" + orderSeq.incrementAndGet());
                r.addProperty("amount", amount);
                return r;
            case "/login":
                if (password.isEmpty() || !password.equals(accounts.get(username))) {
                    return reply(1, "账号或密码错误");
                }
                return loginReply(username, false);
            case "/register":
                if (username.isEmpty() && password.isEmpty()) {
                    // 快速注册: 服务器生成账号密码
                    username = freshName();
                    password = UUID.randomUUID().toString().substring(0, 8);
                } else if (username.isEmpty() || password.isEmpty()) {
                    return reply(1, "账号和密码不能为空");
                }
                if (accounts.putIfAbsent(username, password) != null) {
                    return reply(2, "该账号已被注册");
                }
                r = ok("注册成功");
                r.addProperty("username", username);
                r.addProperty("password", password);
                return r;
            case "/sms/send":
                if (!phone.matches("1\\d{10}")) {
                    return reply(1, "手机号格式错误");
                }
                codes.put(phone, digits());
                return ok("验证码已发送");
            case "/login/openid/!/type/cellphone":
                if (!checkCode(phone, str(q, "code"))) {
                    return reply(1, "验证码错误");
                }
                String owner = phones.get(phone);
                boolean isNew = owner == null;
                if (isNew) {
                    // 新手机号: 建账号
                    owner = freshName();
                    accounts.put(owner, UUID.randomUUID().toString());
                    phones.put(phone, owner);
                }
                return loginReply(owner, isNew);
            case "/user/center/get_pass":
                String bound = phones.get(phone);
                if (bound == null) {
                    return reply(1, "该手机号未绑定账号");
                }
                if (password.isEmpty()) {
                    return reply(2, "新密码不能为空");
                }
                if (!checkCode(phone, str(q, "code"))) {
                    return reply(3, "验证码错误");
                }
                accounts.put(bound, password);
                r = ok("密码重置成功");
                r.addProperty("username", bound);
                return r;
            case "/user/center/edit_pass":
                String newPassword = str(q, "newPassword");
                if (password.isEmpty() || !password.equals(accounts.get(username))) {
                    return reply(1, "原密码错误");
                }
                if (newPassword.isEmpty()) {
                    return reply(2, "新密码不能为空");
                }
                accounts.put(username, newPassword);
                return ok("密码修改成功");
            case "/user/center/cellphone":
                if (!accounts.containsKey(username)) {
                    return reply(1, "用户不存在");
                }
                if (phones.containsKey(phone) && !username.equals(phones.get(phone))) {
                    return reply(2, "该手机号已绑定其他账号");
                }
                if (!checkCode(phone, str(q, "code"))) {
                    return reply(3, "验证码错误");
                }
                phones.put(phone, username);
                return ok("手机绑定成功");
            case "/user/center/certification":
                if (!accounts.containsKey(username)) {
                    return reply(1, "用户不存在");
                }
                if (str(q, "name").isEmpty() || !str(q, "idcard").matches("\\d{17}[\\dXx]")) {
                    return reply(2, "姓名或身份证号有误");
                }
                return ok("实名认证成功");
            default:
                return reply(404, "接口不存在");
        }
    }

    // 登录类回复
    private static JsonObject loginReply(String username, boolean isRegister) {
        JsonObject r = ok("登录成功");
        r.addProperty("username", username);
        r.addProperty("session_id", UUID.randomUUID().toString().replace("-", ""));
        r.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        r.addProperty("timestamp", System.currentTimeMillis() / 1000);
        r.addProperty("is_register", isRegister);
        return r;
    }

    // 验证码对上即用掉
    private static boolean checkCode(String phone, String code) {
        return !code.isEmpty() && codes.remove(phone, code);
    }

    private static String freshName() {
        String name;
        do {
            name = "sp" + digits();
        } while (accounts.containsKey(name));
        return name;
    }

    private static String digits() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject ok(String msg) {
        return reply(0, msg);
    }

    private static JsonObject reply(int status, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("msg", msg);
        return r;
    }
}
