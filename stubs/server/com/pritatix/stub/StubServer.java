package com.pritatix.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the maker's account, config, pay and IP-lookup servers, which can't be had here.
 * It listens on 127.0.0.1:18765 (the URLs in assets/pritatix.properties) and, for the IP lookup,
 * on 127.0.0.1:443 with TLS when the test JVM is set up for it; it keeps its state in
 * memory and computes every answer from the request and that state. Requests are form POSTs
 * (GET for the protocol page and the IP lookup); answers are JSON with "status" "1" for ok or an
 * error code, and "message".
 */
public class StubServer {
    public static final int PORT = 18765;
    /** HTTPS port of the IP lookup (https://login.sdk.example/ip/getIpContry.do) */
    public static final int HTTPS_PORT = 443;
    private static final String HTTPS_PROPERTY = "com.pritatix.stub.https";
    /** key of the running HttpServer in the system properties, shared by every class loader */
    private static final String SERVER_PROPERTY = "com.pritatix.stub.server";
    /** key the account pages sign with (AccountObject.MOBILE_KEY) */
    private static final String MOBILE_KEY = "YOUR_MOBILE_KEY";

    private static StubServer sInstance;

    private final Gson gson = new Gson();

    private static class Account {
        String username;
        String password;
        String sid;
        String token;
        String isFast = "0";
        String realNameAuth = "1";
        String adult = "1";
        int age = 18;
        String phone;
        String lockCode;
        long registTime = System.currentTimeMillis();
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> packages = new HashMap<>();
    private final Map<String, Map<String, String>> channels = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> plugs = new LinkedHashMap<>();
    private final Map<String, String> resValues = new LinkedHashMap<>();
    private int protocolVersion;
    private String protocolHtml;
    private final List<Map<String, String>> orders = new ArrayList<>();
    private final Set<String> paidOrders = new HashSet<>();
    private final List<Map<String, String>> privacyReports = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private final Map<String, String> ipCountries = new HashMap<>();
    private int sidSeq = 10000;
    private int guestSeq;
    private int orderSeq;

    private StubServer() throws IOException {
        // Robolectric may load this class again in another sandbox class loader; the copy
        // started last takes the port over.
        Object old = System.getProperties().get(SERVER_PROPERTY);
        if (old instanceof HttpServer) {
            ((HttpServer) old).stop(0);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        listen(server, SERVER_PROPERTY);
        // The IP lookup's https://login.sdk.example: only when the test JVM has the build's key
        // store (pom argLine: javax.net.ssl.keyStore, and a hosts file naming 127.0.0.1).
        Object oldHttps = System.getProperties().get(HTTPS_PROPERTY);
        if (oldHttps instanceof HttpServer) {
            ((HttpServer) oldHttps).stop(0);
        }
        String keyStore = System.getProperty("javax.net.ssl.keyStore");
        if (keyStore != null && new File(keyStore).isFile()) {
            try {
                char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(KeyStore.getInstance(new File(keyStore), password), password);
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(kmf.getKeyManagers(), null, null);
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(tls));
                listen(https, HTTPS_PROPERTY);
            } catch (Exception e) {
                System.err.println("StubServer: no HTTPS on " + HTTPS_PORT + ": " + e);
            }
        }
    }

    private void listen(HttpServer server, String property) {
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StubServer");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        System.getProperties().put(property, server);
    }

    /** Starts the server once and returns it. */
    public static synchronized StubServer start() {
        if (sInstance == null) {
            try {
                sInstance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException("stub server cannot listen on " + PORT, e);
            }
        }
        return sInstance;
    }

    /** Forgets every account, setting and record. */
    public synchronized void reset() {
        accounts.clear();
        packages.clear();
        channels.clear();
        plugs.clear();
        resValues.clear();
        protocolVersion = 0;
        protocolHtml = null;
        orders.clear();
        paidOrders.clear();
        privacyReports.clear();
        requests.clear();
        ipCountries.clear();
        guestSeq = 0;
        orderSeq = 0;
    }

    // ---- settings for tests ----

    /** A registered, real-name verified adult account. */
    public synchronized void addAccount(String username, String password) {
        createAccount(username, password);
    }

    public synchronized void setAdult(String username, String adult, String realNameAuth) {
        Account account = account(username);
        account.adult = adult;
        account.realNameAuth = realNameAuth;
    }

    public synchronized void setPhone(String username, String phone) {
        account(username).phone = phone;
    }

    /** Locks the account until /sdk/account/activate gets this code. */
    public synchronized void lockAccount(String username, String code) {
        account(username).lockCode = code;
    }

    /** The account's token is refused from now on (check_login, pay) until its next login. */
    public synchronized void revokeToken(String username) {
        account(username).token = null;
    }

    /** The game's package name; a config request with another package gets result 2. */
    public synchronized void registerPackage(String game, String packageName) {
        packages.put(game, packageName);
    }

    public synchronized void setChannelConfig(String channel, String key, String value) {
        channels.computeIfAbsent(channel, k -> new LinkedHashMap<>()).put(key, value);
    }

    public synchronized void setPlugConfig(String plug, String key, String value) {
        plugs.computeIfAbsent(plug, k -> new LinkedHashMap<>()).put(key, value);
    }

    public synchronized void setResValue(String name, String value) {
        resValues.put(name, value);
    }

    /** Publishes a new version (1, 2, ...) of the protocol page. */
    public synchronized int publishProtocolPage(String html) {
        protocolHtml = html;
        return ++protocolVersion;
    }

    /** The billing side reports the game order with this id as paid (before or after it is placed). */
    public synchronized void markPaid(String cpOrderId) {
        paidOrders.add(cpOrderId);
    }

    public synchronized void setIpCountry(String ip, String country) {
        ipCountries.put(ip, country);
    }

    // ---- read-outs for tests ----

    /** Orders placed: the request's fields plus pritatixNo. */
    public synchronized List<Map<String, String>> getOrders() {
        return copy(orders);
    }

    /** Privacy and protocol reports: username, sid, agree, type, ... */
    public synchronized List<Map<String, String>> getPrivacyReports() {
        return copy(privacyReports);
    }

    /** Parameters of every request to this path, in order. */
    public synchronized List<Map<String, String>> getRequests(String path) {
        List<Map<String, String>> list = requests.get(path);
        return list == null ? new ArrayList<>() : copy(list);
    }

    public synchronized int requestCount(String path) {
        List<Map<String, String>> list = requests.get(path);
        return list == null ? 0 : list.size();
    }

    /** How often the IP-lookup server was asked about this address. */
    public synchronized int ipRequestCount(String ip) {
        int count = 0;
        for (Map<String, String> request : getRequests("/ip/getIpContry.do")) {
            if (ip.equals(request.get("ip"))) {
                count++;
            }
        }
        return count;
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        String answer;
        int code = 200;
        try {
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            }
            Map<String, Object> result = answer(exchange.getRequestURI().getPath(), params);
            if (result == null) {
                code = 404;
                result = status("404", "not found");
            }
            answer = gson.toJson(result);
        } catch (RuntimeException e) {
            code = 500;
            answer = gson.toJson(status("500", String.valueOf(e)));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized Map<String, Object> answer(String path, Map<String, String> params) {
        requests.computeIfAbsent(path, k -> new ArrayList<>()).add(new LinkedHashMap<>(params));
        switch (path) {
            case "/sdk/config":
                return config(params);
            case "/sdk/html/protocolTips":
                return protocolTips(params);
            case "/sdk/login":
                return login(params);
            case "/sdk/check_login":
                return checkLogin(params);
            case "/sdk/guest_register":
                return guestRegister();
            case "/sdk/account/register":
                return register(params);
            case "/sdk/privacy/report":
                privacyReports.add(new LinkedHashMap<>(params));
                return status("1", "ok");
            case "/sdk/account/get_phone_bind_status":
                return phoneBindStatus(params);
            case "/sdk/account/activate":
                return activate(params);
            case "/sdk/pay/order":
                return payOrder(params);
            case "/sdk/pay/result":
                return payResult(params);
            case "/ip/getIpContry.do":
                return ipCountry(params);
            default:
                return null;
        }
    }

    private Map<String, Object> config(Map<String, String> params) {
        String registered = packages.get(params.get("game"));
        boolean abnormal = registered != null && !registered.equals(params.get("packageName"));
        Map<String, Object> result = status("1", "ok");
        result.put("result", abnormal ? 2 : 1);
        result.put("channels", channels);
        result.put("plugs", plugs);
        result.put("resValues", resValues);
        return result;
    }

    private Map<String, Object> protocolTips(Map<String, String> params) {
        int version = 0;
        try {
            version = Integer.parseInt(params.get("version"));
        } catch (NumberFormatException e) {
            // no or malformed version: the client has none
        }
        if (protocolHtml == null || protocolVersion <= version) {
            return status("0", "no newer page");
        }
        Map<String, Object> result = status("1", "ok");
        result.put("version", protocolVersion);
        result.put("html", protocolHtml);
        return result;
    }

    private Map<String, Object> login(Map<String, String> params) {
        Account account = accounts.get(params.get("username"));
        if (account == null || !account.password.equals(params.get("password"))) {
            return status("1001", "用户名或密码错误");
        }
        if (account.lockCode != null) {
            return status("1004", "账号已被封禁，请先解禁");
        }
        account.token = newToken();
        return userJson(account);
    }

    private Map<String, Object> checkLogin(Map<String, String> params) {
        Account account = accounts.get(params.get("username"));
        if (!holdsToken(account, params)) {
            return status("1003", "登录已失效，请重新登录");
        }
        if (account.lockCode != null) {
            return status("1004", "账号已被封禁，请先解禁");
        }
        return userJson(account);
    }

    private Map<String, Object> guestRegister() {
        String name;
        do {
            name = "guest" + (++guestSeq);
        } while (accounts.containsKey(name));
        Account account = createAccount(name, UUID.randomUUID().toString().replace("-", "").substring(0, 8));
        account.isFast = "1";
        account.realNameAuth = "0";
        account.adult = "0";
        account.age = 0;
        account.token = newToken();
        Map<String, Object> result = userJson(account);
        result.put("userpwd", account.password);
        return result;
    }

    private Map<String, Object> register(Map<String, String> params) {
        String username = params.get("username");
        String password = params.get("password");
        if (isBlank(username) || isBlank(password)) {
            return status("1007", "用户名或密码不能为空");
        }
        if (accounts.containsKey(username)) {
            return status("1006", "账号已存在");
        }
        Account account = createAccount(username, password);
        account.token = newToken();
        return userJson(account);
    }

    private Map<String, Object> phoneBindStatus(Map<String, String> params) {
        String username = params.get("username");
        String sign = md5(username + params.get("timestamp") + "%" + MOBILE_KEY);
        if (!sign.equals(params.get("sign"))) {
            return status("1011", "签名错误");
        }
        Account account = accounts.get(username);
        if (account == null) {
            return status("1001", "账号不存在");
        }
        return account.phone != null ? status("1", account.phone) : status("0", "未绑定手机");
    }

    private Map<String, Object> activate(Map<String, String> params) {
        Account account = accounts.get(params.get("username"));
        if (account == null) {
            return status("1001", "账号不存在");
        }
        if (account.lockCode == null) {
            return status("1", "账号未被封禁");
        }
        if (!account.lockCode.equals(params.get("code"))) {
            return status("1005", "激活码错误");
        }
        account.lockCode = null;
        return status("1", "解禁成功");
    }

    private Map<String, Object> payOrder(Map<String, String> params) {
        Account account = accounts.get(params.get("username"));
        if (!holdsToken(account, params)) {
            return status("1002", "登录已失效，请重新登录");
        }
        if (isBlank(params.get("cpOrderId")) || isBlank(params.get("money"))) {
            return status("1008", "订单参数错误");
        }
        String pritatixNo = "PX" + (100000 + (++orderSeq));
        Map<String, String> order = new LinkedHashMap<>(params);
        order.put("pritatixNo", pritatixNo);
        orders.add(order);
        Map<String, Object> result = status("1", "ok");
        result.put("pritatixNo", pritatixNo);
        result.put("money", params.get("money"));
        result.put("currency", params.get("currency"));
        return result;
    }

    private Map<String, Object> payResult(Map<String, String> params) {
        Map<String, String> order = null;
        for (Map<String, String> o : orders) {
            if (o.get("pritatixNo").equals(params.get("pritatixNo"))) {
                order = o;
            }
        }
        if (order == null) {
            return status("1010", "订单不存在");
        }
        if (!paidOrders.contains(order.get("cpOrderId"))) {
            return status("2", "订单未支付");
        }
        Map<String, Object> result = status("1", "支付成功");
        result.put("pritatixNo", order.get("pritatixNo"));
        result.put("money", order.get("money"));
        result.put("currency", order.get("currency"));
        return result;
    }

    private Map<String, Object> ipCountry(Map<String, String> params) {
        String ip = params.get("ip");
        String country = ipCountries.get(ip);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", "success");
        result.put("data", country == null ? "unKnow" : country);
        return result;
    }

    // ---- helpers ----

    private Account createAccount(String username, String password) {
        Account account = new Account();
        account.username = username;
        account.password = password;
        account.sid = String.valueOf(++sidSeq);
        accounts.put(username, account);
        return account;
    }

    private Account account(String username) {
        Account account = accounts.get(username);
        if (account == null) {
            throw new IllegalArgumentException("no account " + username);
        }
        return account;
    }

    /** The request carries the account's sid and its current token. */
    private static boolean holdsToken(Account account, Map<String, String> params) {
        return account != null && account.token != null && account.token.equals(params.get("token"))
                && account.sid.equals(params.get("sid"));
    }

    private Map<String, Object> userJson(Account account) {
        Map<String, Object> result = status("1", "ok");
        result.put("username", account.username);
        result.put("sid", account.sid);
        result.put("token", account.token);
        result.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        result.put("isFast", account.isFast);
        result.put("realNameAuth", account.realNameAuth);
        result.put("adult", account.adult);
        result.put("age", account.age);
        result.put("bind", account.phone != null ? "1" : "0");
        result.put("registTime", String.valueOf(account.registTime));
        result.put("showProtocol", "1");
        return result;
    }

    private static Map<String, Object> status(String status, String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", status);
        result.put("message", message);
        return result;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Map<String, String> map : list) {
            result.add(new LinkedHashMap<>(map));
        }
        return result;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
