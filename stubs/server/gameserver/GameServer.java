// Stand-in for the game's server (UCSdkConfig.loginUrl and payOrderUrl): login verification and order
// signing over HTTPS on 127.0.0.1:443, where stubs/hosts points payment.example. Tests and the start run it.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GameServer {
    public static final String VERIFY_PATH = "/user/ALI_9YOU_Verify.aspx";
    public static final String SIGN_PATH = "/notify/ALI_9YOU_Trade.aspx";
    private static final String GAME_ID = "746199";
    private static final String SIGN_KEY = "stand-in-sign-key";
    private static HttpsServer server;

    private GameServer() {
    }

    /**
     * Starts the server once, with the key store that the JVM trusts (javax.net.ssl.trustStore).
     */
    public static synchronized HttpsServer start() throws Exception {
        if (server != null) {
            return server;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(managers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(VERIFY_PATH, GameServer::verify);
        server.createContext(SIGN_PATH, GameServer::sign);
        server.start();
        return server;
    }

    /** GET sid, gameid: state code 1 with an accountId of the sid's own, else code 10. */
    public static void verify(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        String sid = params.get("sid");
        System.out.println("game server: verify " + params);
        if (sid == null || sid.isEmpty() || !GAME_ID.equals(params.get("gameid"))) {
            reply(exchange, 200, "{\"state\":{\"code\":10,\"msg\":\"invalid sid\"},\"data\":{}}");
        } else {
            reply(exchange, 200, "{\"state\":{\"code\":1,\"msg\":\"ok\"},\"data\":{\"accountId\":\""
                    + md5(sid).substring(0, 16) + "\"}}");
        }
    }

    /** POST an order: the MD5 hex over its params in key order and the server's key; 400 without cpOrderId or amount. */
    public static void sign(HttpExchange exchange) throws IOException {
        Map<String, String> params;
        try (Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A")) {
            params = parse(body.hasNext() ? body.next() : "");
        }
        System.out.println("game server: sign " + params);
        if (params.get("cpOrderId") == null || params.get("amount") == null) {
            reply(exchange, 400, "cpOrderId and amount are required");
            return;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            text.append(param.getKey()).append('=').append(param.getValue());
        }
        reply(exchange, 200, md5(text.append(SIGN_KEY).toString()));
    }

    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new TreeMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
