/*
 * Replacement for the project's backends (video service, share stats, UData collector): one
 * plain socket server holding its state in memory. The apps send headers whose names are empty,
 * which the JDK's HttpServer refuses, so requests are read from the socket by hand. Every host
 * the apps name maps to this server through stubs/hosts; routes are chosen by path alone.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    /** One parsed request. */
    public static class Request {
        public String method;
        public String path;
        public String query = "";
        public final List<String[]> headers = new ArrayList<String[]>();
        public byte[] body = new byte[0];
        /** Set by a route that answers with bytes (an image) instead of JSON text. */
        public byte[] binaryAnswer;

        public String header(String name) {
            for (String[] h : headers) {
                if (h[0].equalsIgnoreCase(name)) {
                    return h[1];
                }
            }
            return null;
        }

        public String text() {
            return new String(body, StandardCharsets.ISO_8859_1);
        }

        /** application/x-www-form-urlencoded fields of the body. */
        public Map<String, String> form() {
            Map<String, String> map = new HashMap<String, String>();
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    try {
                        map.put(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    } catch (java.io.UnsupportedEncodingException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            return map;
        }

        /** The body as the apps send it: RC4 (empty key) of UTF-8 JSON. */
        public Map<String, Object> rc4Json() {
            return Json.object(new String(Rc4.crypt(body), StandardCharsets.UTF_8));
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : "?" + query);
        }
    }

    /** Answers one path. Returns the JSON text of the answer, or null for 404. */
    public interface Route {
        String handle(Request request) throws Exception;
    }

    private final Map<String, Route> routes = new HashMap<String, Route>();
    /** Every request received, with what it was answered, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private ServerSocket socket;
    /** Connections open now, closed with the server. */
    private final java.util.Set<Socket> clients = Collections.synchronizedSet(new java.util.HashSet<Socket>());

    public StubServer route(String path, Route route) {
        routes.put(path, route);
        return this;
    }

    /** The route registered for a path, or null. */
    public Route route(String path) {
        return routes.get(path);
    }

    public int port() {
        return socket.getLocalPort();
    }

    public StubServer start(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        clients.add(client);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "stub-server");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public void stop() throws IOException {
        socket.close();
        for (Socket client : clients.toArray(new Socket[0])) {
            client.close();
        }
    }

    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            while (true) {
                Request request = read(in, out);
                if (request == null) {
                    break;
                }
                int status = 200;
                String answer;
                Route route = routes.get(request.path);
                try {
                    answer = route == null ? null : route.handle(request);
                } catch (Exception e) {
                    answer = "{\"error\":" + Json.quote(String.valueOf(e)) + "}";
                    status = 400;
                }
                if (answer == null) {
                    status = 404;
                    answer = "{}";
                }
                received.add(request + " -> " + status + " " + answer);
                System.out.println("[server] " + request + " -> " + status + " " + answer);
                boolean binary = status == 200 && request.binaryAnswer != null;
                byte[] bytes = binary ? request.binaryAnswer : answer.getBytes(StandardCharsets.UTF_8);
                out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: "
                        + (binary ? "application/octet-stream" : "application/json; charset=utf-8") + "\r\nContent-Length: "
                        + bytes.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(bytes);
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            clients.remove(client);
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static Request read(InputStream in, OutputStream out) throws IOException {
        String line = readLine(in);
        if (line == null || line.isEmpty()) {
            return null;
        }
        String[] parts = line.split(" ");
        Request request = new Request();
        request.method = parts[0];
        String target = parts[1];
        int q = target.indexOf('?');
        request.path = q < 0 ? target : target.substring(0, q);
        request.query = q < 0 ? "" : target.substring(q + 1);
        int length = 0;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            request.headers.add(new String[] {name, value});
            if (name.equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(value);
            }
        }
        if ("100-continue".equalsIgnoreCase(request.header("Expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        byte[] body = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                throw new IOException("body cut short");
            }
            read += n;
        }
        request.body = body;
        return request;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c < 0 && line.size() == 0 ? null : line.toString("ISO-8859-1");
    }

    private static StubServer shared;

    /** The whole replacement: every route on one server. */
    public static StubServer startAll(int port, String udataKey) throws IOException {
        StubServer server = new StubServer();
        new UDataCollector(udataKey).register(server);
        VideoBackend videos = new VideoBackend();
        videos.register(server);
        new ShareStats().register(server);
        new UploadBackend(videos).register(server);
        return server.start(port);
    }

    /**
     * One server on port 80 per process, with the key UDataSDK uses in release builds. Robolectric
     * loads this class once per sandbox (e.g. per graphics mode): a sandbox that finds another
     * sandbox's server listening stops it (through a handle kept in the system properties) and
     * starts its own, with fresh state.
     */
    public static StubServer shared() throws IOException {
        synchronized (System.getProperties()) {
            if (shared == null || shared.socket.isClosed()) {
                Object owner = System.getProperties().get("stubs.server.shared");
                if (owner instanceof java.io.Closeable) {
                    ((java.io.Closeable) owner).close();
                }
                final StubServer server = startAll(80, "YOUR_RELEASE_KEY");
                System.getProperties().put("stubs.server.shared", new java.io.Closeable() {
                    @Override
                    public void close() throws IOException {
                        server.stop();
                    }
                });
                shared = server;
            }
            return shared;
        }
    }

    /** Usage: StubServer [port] [udata key]. Prints every request it answers. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        String key = args.length > 1 ? args[1] : "YOUR_RELEASE_KEY";
        StubServer server = startAll(port, key);
        System.out.println("[server] listening on " + server.socket.getLocalSocketAddress());
        Thread.currentThread().join();
    }
}
