/*
 * Test HTTP server bound to the loopback address on a port the system picks. Every path gets a 200
 * with the current reply bytes, and the handler records the query first. The fields are volatile
 * because the server thread reads reply and writes lastQuery while the test thread swaps replies
 * and reads queries.
 */
package dk.tallazo.android.core;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Test helper: an HTTP server on loopback that answers every request with {@link #reply} and keeps the last query. */
public class LoopbackServer implements AutoCloseable {

    public volatile byte[] reply;
    public volatile String lastQuery;
    private final HttpServer server;

    public LoopbackServer(String reply) throws IOException {
        this(reply.getBytes(StandardCharsets.UTF_8));
    }

    public LoopbackServer(byte[] reply) throws IOException {
        this.reply = reply;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            lastQuery = exchange.getRequestURI().getQuery();
            // reply is read once, so the length header and the body written come from the same
            // array even if reply changes mid-request.
            byte[] body = this.reply;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
