/*
 * Stand-in for the SDK's pay server (the real one can't be had here): a small working
 * replacement on loopback, with the JDK's HTTP server.
 *   GET /pay/paytype?appID=      {"state":0,"data":{"type":"4,5,..."}} for a known app
 *   GET /pay/getOrderID?sign=... checks the sign as PayOperation.createSignStr makes it, with
 *       the app's key, and answers {"state":1,"data":{"orderID":..,"rmoney":..,"mobiamo":..}}
 *       with a fresh order id and rmoney = money (cents of USD) in the given currency;
 *       another state when the app, the sign or the values are wrong.
 * Start: java -cp target/classes payserver.PayServer [port]   (port 8090 unless given)
 */
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class PayServer {
    /** appID to its key: the app in src/main/AndroidManifest.xml. */
    public static final Map<String, String> APP_KEYS = new HashMap<>();
    public static String payTypes = "4,5,6,7,8,9";
    /** "1": the app offers Mobiamo in Paymentwall's screen. */
    public static String mobiamo = "1";

    private static final String[] SIGNED = {"productID", "productName", "productDesc", "money", "roleID",
            "roleName", "serverID", "serverName", "appID", "channelID", "extension", "clientSignData", "payType"};
    private static final Map<String, BigDecimal> USD_RATES = new HashMap<>();
    private static final AtomicLong orders = new AtomicLong();

    static {
        APP_KEYS.put("1001", "demo-app-key");
        USD_RATES.put("USD", new BigDecimal(1));
        USD_RATES.put("THB", new BigDecimal(35));
        USD_RATES.put("VND", new BigDecimal(25000));
        USD_RATES.put("IDR", new BigDecimal(16000));
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/pay/paytype", ex -> answer(ex, APP_KEYS.containsKey(query(ex).get("appID"))
                ? "{\"state\":0,\"data\":{\"type\":\"" + payTypes + "\"}}" : "{\"state\":2,\"msg\":\"unknown app\"}"));
        server.createContext("/pay/getOrderID", ex -> answer(ex, order(query(ex))));
        server.start();
        return server;
    }

    static String order(Map<String, String> q) throws IOException {
        String key = APP_KEYS.get(q.get("appID"));
        if (key == null) {
            return "{\"state\":2,\"msg\":\"unknown app\"}";
        }
        StringBuilder signed = new StringBuilder();
        for (String name : SIGNED) {
            signed.append(signed.length() == 0 ? "" : "&").append(name).append('=').append(q.get(name));
        }
        if (!md5(URLEncoder.encode(signed + key, "UTF-8")).equals(q.get("sign"))) {
            return "{\"state\":3,\"msg\":\"wrong sign\"}";
        }
        String currency = q.containsKey("currency") ? q.get("currency") : "USD";
        BigDecimal rate = USD_RATES.get(currency);
        if (rate == null || !q.get("money").matches("\\d+")) {
            return "{\"state\":4,\"msg\":\"wrong money or currency\"}";
        }
        int scale = rate.intValue() >= 1000 ? 0 : 2;
        String rmoney = new BigDecimal(q.get("money")).movePointLeft(2).multiply(rate)
                .setScale(scale, RoundingMode.HALF_UP).toPlainString();
        String orderID = q.get("appID") + System.currentTimeMillis() + orders.incrementAndGet();
        return "{\"state\":1,\"data\":{\"orderID\":\"" + orderID + "\",\"rmoney\":\"" + rmoney
                + "\",\"mobiamo\":\"" + mobiamo + "\"}}";
    }

    private static String md5(String s) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return new BigInteger(1, md.digest(s.getBytes("UTF-8"))).toString(16);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static void answer(HttpExchange ex, String json) throws IOException {
        byte[] body = json.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = start(port);
        System.out.println("Stub pay server on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
