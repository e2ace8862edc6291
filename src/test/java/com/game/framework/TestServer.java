/*
 * Test helper: a local HTTP server on 127.0.0.1 standing for the game's servers. It answers each
 * request with the next queued reply (status and body; the last one repeats) and records what
 * it received.
 */
package com.game.framework;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class TestServer implements AutoCloseable {
    /**
     * One record per received exchange, appended to requests in arrival order.
     */
    public static final class Request {
        public String path;
        /**
         * This is the exchange's Headers map, whose lookups ignore case.
         */
        public Map<String, List<String>> headers;
        public byte[] body;

        public String text() {
            // Decodes with the platform default charset.
            return new String(body);
        }

        /** The form-encoded body as a map. */
        public Map<String, String> form() throws Exception {
            Map<String, String> map = new HashMap<>();
            // For example "a=1&b=x%20y&c" gives {a=1, b=x y, c=""}. Empty pieces such as those
            // from "" or "&&" are skipped, and URLDecoder also turns '+' into a space.
            for (String pair : text().split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].length() > 0) {
                    map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            return map;
        }
    }

    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each entry holds {Integer status, String body, String[] headers}; access is synchronized on
     * this.
     */
    private final LinkedList<Object[]> replies = new LinkedList<>();
    private final HttpServer server;

    public TestServer() throws Exception {
        // Port 0 lets the system choose a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Queues a reply; extra headers are given as name, value pairs. */
    public synchronized TestServer reply(int status, String body, String... headers) {
        replies.add(new Object[]{status, body, headers});
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        Request request = new Request();
        request.path = exchange.getRequestURI().getPath();
        request.headers = exchange.getRequestHeaders();
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        request.body = out.toByteArray();
        requests.add(request);
        Object[] reply;
        synchronized (this) {
            // The head is removed only while more than one reply remains, so the last reply
            // repeats. For example, reply(302, ...).reply(200, "ok") answers 302 once and 200 from
            // then on.
            reply = replies.size() > 1 ? replies.removeFirst() : replies.peekFirst();
        }
        if (reply == null) {
            // With nothing queued, a request gets 200 and an empty body.
            reply = new Object[]{200, "", new String[0]};
        }
        String[] headers = (String[]) reply[2];
        // A trailing name without a value is ignored.
        for (int i = 0; i + 1 < headers.length; i += 2) {
            exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
        }
        byte[] body = ((String) reply[1]).getBytes("UTF-8");
        // For HttpExchange, -1 means no body, while 0 would mean a chunked body of unknown length.
        exchange.sendResponseHeaders((Integer) reply[0], body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    /** Waits up to ten seconds for the given number of requests. */
    public void await(int count) throws InterruptedException {
        // 200 passes of 50 ms each. If fewer requests have arrived by then, it returns anyway, so
        // callers must check the count themselves.
        for (int i = 0; i < 200 && requests.size() < count; i++) {
            Thread.sleep(50);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
