package com.brilavan.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's backend, served over HTTPS (the JVM's default key) on 127.0.0.1 by the
 * tests that need it: Alipay order signing (/alipay/v3/sign), cycle pay (/alipay/cycle/v3/pay, MD5
 * sign checked with the app key),
 * the H5 pay address (/alisign) and its page (/h5pay), statistics (/tj/v3/event, kept in events),
 * and the real-name check (/antiaddiction/v3/realname: a name and a valid ID number give the
 * holder's age from its birth date and the monthly spending limit in fen for that age, -1 for none).
 */
public class BackendStub {
    private final HttpsServer server;
    private final String appid;
    private final String appkey;
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();

    public BackendStub(int port, String appid, String appkey) throws IOException, NoSuchAlgorithmException {
        this.appid = appid;
        this.appkey = appkey;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/alipay/v3/sign", ex -> handle(ex, this::sign));
        server.createContext("/alipay/cycle/v3/pay", ex -> handle(ex, this::cyclePay));
        server.createContext("/alisign", ex -> handle(ex, this::aliSign));
        server.createContext("/h5pay", ex -> handle(ex, this::h5Page));
        server.createContext("/tj/v3/event", ex -> handle(ex, this::event));
        server.createContext("/antiaddiction/v3/realname", ex -> handle(ex, this::realName));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private interface Endpoint {
        String answer(String value) throws Exception;
    }

    private void handle(HttpExchange ex, Endpoint endpoint) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String value = "";
        if (query != null && query.startsWith("value=")) {
            value = URLDecoder.decode(query.substring(6), "UTF-8");
        }
        String body;
        try {
            body = endpoint.answer(value);
        } catch (Exception e) {
            body = reply(400, "bad request: " + e.getMessage(), "");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String decode(String value) {
        return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
    }

    private static String reply(int code, String message, String data) {
        try {
            return new JSONObject().put("code", code).put("message", message).put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String orderInfo(String tradeId, String price, String subject) {
        return "app_id=" + appid + "&out_trade_no=" + tradeId + (price == null ? "" : "&total_amount=" + price)
                + "&subject=" + subject;
    }

    private String sign(String value) throws JSONException {
        JSONObject p = new JSONObject(decode(value));
        if (!appid.equals(p.optString("appid")) || p.optInt("payPrice") <= 0 || p.optString("tradeId").isEmpty()) {
            return reply(400, "invalid order", "");
        }
        return reply(200, "ok", orderInfo(p.getString("tradeId"), p.getString("payPrice"), p.optString("paySubject")));
    }

    private String cyclePay(String value) throws Exception {
        JSONObject p = new JSONObject(decode(value));
        Map<String, String> sorted = new TreeMap<>();
        for (Iterator<String> it = p.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!"sign".equals(key) && !p.isNull(key) && !p.getString(key).isEmpty()) {
                sorted.put(key, p.getString(key));
            }
        }
        StringBuilder text = new StringBuilder();
        sorted.forEach((k, v) -> text.append(k).append('=').append(v).append('&'));
        text.append("key=").append(appkey);
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        String expected = String.format("%032X", new BigInteger(1, digest));
        if (!expected.equals(p.optString("sign"))) {
            return reply(401, "sign error", "");
        }
        if (!appid.equals(p.optString("appid")) || p.optString("agreement_id").isEmpty()) {
            return reply(400, "invalid agreement", "");
        }
        return reply(200, "ok", orderInfo(p.optString("tradeId"), null, p.optString("paySubject"))
                + "&agreement_no=" + p.getString("agreement_id"));
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new TreeMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    // answers the address of the pay page, or nothing for an invalid order
    private String aliSign(String value) throws IOException {
        Map<String, String> p = form(decode(value));
        if (!appid.equals(p.get("appid")) || Integer.parseInt(p.getOrDefault("payPrice", "0")) <= 0
                || !p.containsKey("return_url") || !p.containsKey("show_url")) {
            return "";
        }
        return "https://pay.example:8998/h5pay?value=" + URLEncoder.encode(value, "UTF-8");
    }

    private String h5Page(String value) {
        Map<String, String> p = form(decode(value));
        String result = p.get("return_url");
        return "<html><body><p>" + p.get("paySubject") + " " + p.get("payPrice") + "</p>"
                + "<a href=\"" + result + "?is_success=T\">pay</a>"
                + "<a href=\"" + result + "?is_success=F\">fail</a>"
                + "<a href=\"" + p.get("show_url") + "\">quit</a></body></html>";
    }

    private String event(String value) throws JSONException {
        events.add(new JSONObject(decode(value)));
        return reply(200, "ok", "");
    }

    private String realName(String value) throws JSONException {
        JSONObject p = new JSONObject(decode(value));
        String id = p.optString("idcard").toUpperCase();
        int sum = 0;
        for (int i = 0; i < 17 && id.length() == 18; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        if (p.optString("name").isEmpty() || id.length() != 18 || "10X98765432".charAt(sum % 11) != id.charAt(17)) {
            return reply(403, "实名认证失败", "");
        }
        LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        int age = Period.between(birth, LocalDate.now()).getYears();
        int limit = age < 8 ? 0 : age < 16 ? 20000 : age < 18 ? 40000 : -1;
        return reply(200, "ok", new JSONObject().put("age", age).put("limit", limit).toString());
    }
}
