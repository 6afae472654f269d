/*
 * The small working replacement of the recharge app's server (a stand-in, see README): it answers
 * the endpoints that the app posts to, with state kept in memory and loaded from seed.json.
 * Each area of the app registers its endpoints in a class of its own.
 */
package nkmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class Server {

    /** One endpoint: answers a request with the reply's text. */
    public interface Endpoint {
        String handle(Req r) throws Exception;
    }

    /** Thrown where a request's session fields do not name the logged-in user. */
    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    public final Db db;
    private final HttpServer http;
    private final Map<String, Endpoint> routes = new HashMap<>();

    public Server(int port, Path seed) throws IOException {
        db = new Db(seed);
        Accounts.register(this);
        // recharges
        Recharges.register(this);
        // funds
        Funds.register(this);
        // dealers and FOS
        Dealers.register(this);
        // DTH activation and sign-up
        Activations.register(this);
        // shop
        Shop.register(this);
        // passwords, profile, settings, support
        Profile.register(this);
        // push
        Push.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Registers an endpoint under the first segment of its path ("/rcact/12" is "rcact"). */
    void add(String name, Endpoint endpoint) {
        routes.put(name, endpoint);
    }

    private void serve(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring(1).split("/", 2);
        Endpoint endpoint = routes.get(path[0]);
        int code = 200;
        String reply;
        try {
            if (endpoint == null) {
                code = 404;
                reply = "Not found";
            } else {
                byte[] body = ex.getRequestBody().readAllBytes();
                Req r = new Req(db, path.length > 1 ? path[1] : "", body,
                        String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
                synchronized (db) {
                    reply = endpoint.handle(r);
                }
            }
        } catch (Refused e) {
            reply = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            reply = "Error: " + e;
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Starts the server: arguments [port [seed file]]; port 0 takes a free one. */
    public static void main(String[] args) throws Exception {
        Server s = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json"));
        System.out.println("Replacement server listening on http://127.0.0.1:" + s.port());
    }
}
