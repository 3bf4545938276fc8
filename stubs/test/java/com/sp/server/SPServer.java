// Stand-in for the SP SDK's server (not to be had): on the config's loopback port it verifies logins, makes orders
// with an MD5 sign over the channel pay's fields and its key, and keeps ad purchase reports.
package com.sp.server;

import com.sp.sdk.core.MainSDK;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class SPServer {
    private static final String KEY = "sp-server-own-key";
    public static final List<Map<String, String>> PAYMSGS = new CopyOnWriteArrayList<>();
    private static HttpServer sServer;

    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        URI uri = URI.create(MainSDK.getGameConfig().getProperty("sp_server"));
        sServer = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        sServer.createContext("/login", exchange -> {
            Map<String, String> form = form(exchange);
            String sid = form.getOrDefault("sid", "");
            String accountId = md5(form.get("channel") + sid).substring(0, 16);
            answer(exchange, sid.isEmpty() ? new Object[] {"state", 0, "msg", "sid missing"}
                    : new Object[] {"state", 1, "accountId", accountId, "username", form.get("channel") + "_" + accountId.substring(0, 8)});
        });
        sServer.createContext("/order", exchange -> {
            Map<String, String> form = form(exchange);
            if (form.getOrDefault("accountId", "").isEmpty()) {
                answer(exchange, "state", 0, "msg", "not logged in");
                return;
            }
            String orderid = "SP" + form.get("gameId") + "-" + System.nanoTime();
            String amount = String.format("%.2f", Double.parseDouble(form.get("totalFee")));
            answer(exchange, "state", 1, "orderid", orderid, "amount", amount, "sign", md5("accountId=" + form.get("accountId") + "amount=" + amount
                    + "callbackInfo=" + form.get("callbackInfo") + "cpOrderId=" + orderid + "notifyUrl=" + form.get("notifyUrl") + KEY));
        });
        sServer.createContext("/paymsg", exchange -> {
            PAYMSGS.add(form(exchange));
            answer(exchange, "state", 1);
        });
        sServer.start();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    private static void answer(HttpExchange exchange, Object... keysAndValues) throws IOException {
        Map<String, Object> res = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            res.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        byte[] body = new JSONObject(res).toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
