/*
 * Stand-in for the game's pay server (pay-server.example:8998 and query-server.example:8998), which cannot be had
 * here: a small HTTP server on 127.0.0.1:8998 that answers the SDK's three paths from the request's own values.
 * The JVM settings http.proxyHost=127.0.0.1 and http.proxyPort=8998 send the SDK's own URLs to it.
 */
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class PayServer {
	/** The pay parameters of the last /hwsigncallback request. */
	public static volatile Map<String, String> lastPay;
	private static final   AtomicLong          orders = new AtomicLong();
	private static         HttpServer          server;

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8998), 0);
		server.createContext("/hwLoginAuth", exchange -> {
			Map<String, String> login = pairs(exchange.getRequestURI().getRawQuery(), true);
			boolean given = !login.getOrDefault("playerId", "").isEmpty() && !login.getOrDefault("playerSSign", "").isEmpty();
			reply(exchange, "{\"rtnCode\":" + (given ? 0 : 1) + "}");
		});
		server.createContext("/hwsigncallback", exchange -> {
			Map<String, String> pay = value(exchange);
			lastPay = pay;
			Map<String, String> order = new HashMap<>();
			order.put("productName", pay.get("paySubject"));
			order.put("productDesc", pay.get("paySubject"));
			order.put("merchantId", pay.get("merchantId"));
			order.put("applicationID", pay.get("SDK_APPID"));
			order.put("amount", pay.get("payPrice"));
			order.put("requestId", System.currentTimeMillis() + "" + orders.incrementAndGet());
			reply(exchange, signed(order));
		});
		server.createContext("/hwquerysigncallback", exchange -> {
			Map<String, String> query = value(exchange);
			Map<String, String> order = new HashMap<>();
			for (String name : new String[]{"time", "keyType", "requestId", "merchantId"})
				order.put(name, query.get(name));
			reply(exchange, signed(order));
		});
		server.start();
	}

	/** The request's parameter value: Base64 of name=value pairs. */
	private static Map<String, String> value(HttpExchange exchange) {
		String value = pairs(exchange.getRequestURI().getRawQuery(), true).get("value");
		return pairs(new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8), false);
	}

	private static Map<String, String> pairs(String text, boolean urlEncoded) {
		Map<String, String> pairs = new HashMap<>();
		for (String pair : text.split("&")) {
			String[] nameValue = pair.split("=", 2);
			String value = nameValue.length < 2 ? "" : nameValue[1];
			pairs.put(nameValue[0], urlEncoded ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
		}
		return pairs;
	}

	/** A SHA-256 digest of the fields stands in for the merchant's signature, whose key the stand-in hasn't. */
	private static String signed(Map<String, String> order) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(new JSONObject(order).toString().getBytes(StandardCharsets.UTF_8));
			order.put("sign", Base64.getEncoder().encodeToString(digest));
			return new JSONObject(order).toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
