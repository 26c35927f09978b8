/*
 * Stand-in for the maker's licence server, which can't be had here. The server is a licence check,
 * so this stand-in always refuses: every POST gets an ApiResult with code 20004, a message and no
 * data. It checks no sign and holds no key. It listens on loopback only; point the app at it with
 * the system property stdid.server=http://127.0.0.1:PORT.
 *
 * Run alone: java licence.LicenceServer PORT (0 takes a free port).
 */
package licence;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LicenceServer {
    static final String REFUSAL = "{\"code\":20004,\"message\":\"licence refused\"}";

    public final HttpServer server;
    /** The bodies of the requests received, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private LicenceServer(HttpServer server) {
        this.server = server;
    }

    public static LicenceServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        LicenceServer licenceServer = new LicenceServer(server);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                licenceServer.requests.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] answer = REFUSAL.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return licenceServer;
    }

    /** This server's address, the value for stdid.server. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        LicenceServer licenceServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("licence server refusing at " + licenceServer.url());
    }
}
