// Stand-in for the IAP payment server: a small HTTP server on 127.0.0.1 answering api/v1/verify,
// api/v2/verify_sub, api/v1/restore and api/v1/transaction_state. plat_data, decrypted with the shared
// key Constants.baseSecretKey, must hold a purchase token; each token is accepted once.
package iapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torvotia.general.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class IapServer {
    public static final int RESTORE_TTL = 30;
    private static HttpServer server;
    // purchase token -> croId of each verified order
    private static final Map<String, String> orders = new LinkedHashMap<>();

    /** Starts the server once; answers its base URL for Constants.baseUrl. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", IapServer::handle);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            JSONObject params = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer = answer(exchange.getRequestURI().getPath(), params).toString();
        } catch (Exception e) {
            answer = "{\"code\":-400,\"message\":\"bad request\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static synchronized JSONObject answer(String path, JSONObject params) throws Exception {
        switch (path) {
            case "/api/v1/verify":
            case "/api/v2/verify_sub":
                String token = token(params.optString("plat_data"), path.endsWith("verify_sub"));
                if (token == null || token.isEmpty()) return reply(-204, "invalid order", null);
                if (orders.containsKey(token)) return reply(-205, "duplicated order", null);
                String croId = "cro-" + (orders.size() + 1);
                orders.put(token, croId);
                return reply(0, "ok", new JSONObject().put("verified", true).put("consumed", false).put("croId", croId));
            case "/api/v1/restore":
                return reply(0, "ok", new JSONObject().put("ttl", RESTORE_TTL).put("croIds", new JSONArray(orders.values())));
            case "/api/v1/transaction_state":
                if (!orders.containsValue(params.optString("croid"))) return reply(-206, "unknown order", null);
                return reply(0, "ok", new JSONObject().put("completed", true));
            default:
                return reply(-404, "not found: " + path, null);
        }
    }

    private static String token(String platData, boolean subscription) {
        try {
            byte[] key = Constants.baseSecretKey.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            JSONObject json = new JSONObject(new String(cipher.doFinal(Base64.getDecoder().decode(platData)), StandardCharsets.UTF_8));
            return (subscription ? json.getJSONObject("info") : json).optString("purchaseToken");
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject reply(int code, String message, JSONObject data) throws Exception {
        return new JSONObject().put("code", code).put("message", message).put("data", data == null ? JSONObject.NULL : data);
    }
}
