// Stand-in for the firm's servers: one HTTP server on 127.0.0.1 that serves the firm's SOAP service
// (SoapService, at /soap) and its REST API (RestService, under /PLWebAPI/api/) from one Store.
// Tests start it in-process; `main` runs it standalone (see README, "Stand-ins").
package firmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirmServer {

    private final HttpServer http;
    private final ExecutorService workers;
    private final Store store = new Store();
    /** SOAP session tokens (the login's UserToken) to the firm-wise user id they belong to. */
    private final Map<String, Long> soapTokens = new ConcurrentHashMap<>();
    /** REST access tokens to the e-mail of the person they were issued to. */
    private final Map<String, String> restTokens = new ConcurrentHashMap<>();

    private FirmServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "firmserver");
            t.setDaemon(true);
            return t;
        });
        SoapService soap = new SoapService(this);
        RestService rest = new RestService(this);
        http.createContext("/soap", exchange -> serve(exchange, soap::handle));
        http.createContext("/PLWebAPI/api/", exchange -> serve(exchange, rest::handle));
        http.createContext("/ForgotPassword", exchange -> serve(exchange,
                (ex, body) -> new Reply(200, "text/plain; charset=utf-8",
                        "Ask your firm's administrator to reset your password.")));
        http.setExecutor(workers);
        http.start();
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static FirmServer start(int port) {
        try {
            return new FirmServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The SOAP endpoint, as the app stores it in pref "service_url". */
    public String soapUrl() {
        return "http://127.0.0.1:" + port() + "/soap";
    }

    /** The REST base URL, as the app stores it in pref "rest_url". */
    public String restBaseUrl() {
        return "http://127.0.0.1:" + port() + "/PLWebAPI/api/";
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    /** Reloads the seed and drops what was saved; issued tokens stay valid. */
    public void reset() {
        synchronized (store) {
            store.reload();
        }
    }

    /** The data: {@code store().table("activities")} and so on, rows as Gson JsonObjects. */
    public Store store() {
        return store;
    }

    // ---- sessions ------------------------------------------------------------------------------

    String soapToken(long userId) {
        for (Map.Entry<String, Long> e : soapTokens.entrySet()) {
            if (e.getValue() == userId) {
                return e.getKey();
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        soapTokens.put(token, userId);
        return token;
    }

    Long soapUser(String token) {
        return token == null ? null : soapTokens.get(token);
    }

    String restToken(String email) {
        String token = UUID.randomUUID().toString().replace("-", "");
        restTokens.put(token, email);
        return token;
    }

    String restEmail(String token) {
        return token == null ? null : restTokens.get(token);
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    static final class Reply {
        final int status;
        final String contentType;
        final String body;

        Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    interface Handler {
        Reply handle(HttpExchange exchange, String body) throws Exception;
    }

    private void serve(HttpExchange exchange, Handler handler) throws IOException {
        Reply reply;
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (store) {
                reply = handler.handle(exchange, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e));
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Starts on args[0] (or a free port), prints both URLs and serves until the process ends. */
    public static void main(String[] args) throws InterruptedException {
        FirmServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("SOAP service_url: " + server.soapUrl());
        System.out.println("REST rest_url:    " + server.restBaseUrl());
        Thread.currentThread().join();
    }
}
