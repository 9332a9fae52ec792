// Stand-in for the servers that the app posts to and that can't be had here (the analytics log server,
// Sentry's store endpoint): an HTTP server on 127.0.0.1, on a free port, that answers 200 to every POST
// and keeps each body (unzipped when sent gzip), by path, for a run or a test to read back.
package local.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class PostReceiver implements Closeable {
    private final HttpServer server;
    private final Map<String, List<String>> bodies = new HashMap<>();

    public PostReceiver() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::receive);
        server.start();
    }

    /** The address of a path here: url("/log") is "http://127.0.0.1:PORT/log". */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The bodies posted to a path so far, oldest first. */
    public synchronized List<String> bodies(String path) {
        return new ArrayList<>(bodies.getOrDefault(path, new ArrayList<>()));
    }

    /** Waits at most timeoutMs until count bodies were posted to a path; returns those there are. */
    public synchronized List<String> await(String path, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        for (long left = timeoutMs; bodies(path).size() < count && left > 0; left = end - System.currentTimeMillis()) {
            wait(left);
        }
        return bodies(path);
    }

    private void receive(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            bodies.computeIfAbsent(exchange.getRequestURI().getPath(), path -> new ArrayList<>()).add(body);
            notifyAll();
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
