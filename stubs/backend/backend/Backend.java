package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Stand-in for the association's backend, which can't be had here: one small server on
 * 127.0.0.1, plain HTTP on port 80 and HTTPS on 443 with the same handlers, answering by path
 * whatever the host name (stubs/hosts maps the app's host names here):
 * /api/v1/NAME (members API, MembersApi), /NAME.php (fair API, FairApi), /v1/create-qr-code/
 * (QR pictures, as api.qrserver.com serves them), /img/ (seed pictures) and /uploads/ (uploaded
 * pictures). Its data start from stubs/data/seed.json and change as requests come in (Store).
 * Codes that the real server sends by SMS go to an outbox file instead (Store.outbox).
 */
public final class Backend {

    private static HttpServer http;
    private static HttpsServer https;
    private static final Store store = new Store();
    private static volatile boolean down;

    private Backend() {
    }

    /**
     * Starts the server once per JVM. Under Robolectric, call it from @Before: the HTTPS context
     * must come from the security providers Robolectric installs. When another class loader of
     * the same JVM already holds the ports, that server is the one in use.
     */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException alreadyRunning) {
            http = HttpServer.create();
            return;
        }
        store.load();
        Handler handler = new Handler();
        http.createContext("/", handler);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        char[] pass = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("test.server.keystore"))) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        https.createContext("/", handler);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    /**
     * Puts the running server back to the seed data and empties the outbox.
     */
    public static void reset() throws IOException {
        control("__reset");
    }

    /**
     * Makes the running server answer every request with 503 until the next reset, as a server
     * that is down or overloaded.
     */
    public static void down() throws IOException {
        control("__down");
    }

    private static void control(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1/" + path).openConnection();
        if (connection.getResponseCode() != 200) {
            throw new IOException(path + " refused");
        }
        connection.disconnect();
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String path = exchange.getRequestURI().getPath();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = exchange.getRequestBody()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
                Map<String, String> params = parseForm(body.toString("UTF-8"));
                String query = exchange.getRequestURI().getRawQuery();
                if (query != null) {
                    params.putAll(parseForm(query));
                }
                if (path.equals("/__reset")) {
                    synchronized (store) {
                        store.load();
                    }
                    down = false;
                    send(exchange, 200, "text/plain", new byte[0]);
                } else if (path.equals("/__down")) {
                    down = true;
                    send(exchange, 200, "text/plain", new byte[0]);
                } else if (down) {
                    send(exchange, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/api/v1/")) {
                    JSONObject answer;
                    synchronized (store) {
                        answer = MembersApi.answer(store, path.substring("/api/v1/".length()), params);
                    }
                    sendJson(exchange, answer);
                } else if (path.endsWith(".php")) {
                    JSONObject answer;
                    synchronized (store) {
                        answer = FairApi.answer(store, path.substring(1, path.length() - 4), params);
                    }
                    sendJson(exchange, answer);
                } else if (path.startsWith("/v1/create-qr-code")) {
                    String[] size = params.getOrDefault("size", "300x300").split("x");
                    BitMatrix matrix = new QRCodeWriter().encode(params.get("data"), BarcodeFormat.QR_CODE,
                            Integer.parseInt(size[0]), Integer.parseInt(size[1]));
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    MatrixToImageWriter.writeToStream(matrix, "PNG", png);
                    send(exchange, 200, "image/png", png.toByteArray());
                } else {
                    byte[] picture;
                    synchronized (store) {
                        picture = store.picture(path.substring(1));
                    }
                    if (picture == null) {
                        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", picture);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }

        private void sendJson(HttpExchange exchange, JSONObject answer) throws IOException {
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        }

        private void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().add("Content-Type", type);
            exchange.getResponseHeaders().add("Cache-Control", "no-cache");
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
