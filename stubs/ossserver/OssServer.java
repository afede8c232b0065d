// Stand-in for Aliyun OSS, the object storage service OssUploader uploads to (R.string.oss_endpoint,
// http://127.0.0.1:18767), which can't be had here: a small object store on 127.0.0.1 (JDK's
// com.sun.net.httpserver) that the real OSS Android SDK talks to. PUT /<bucket>/<key> stores the
// body, GET /<bucket>/<key> serves it (a signed URL past its Expires time is refused), other
// requests answer 405. Objects live in memory; requests() records what arrived. Tests start it.
package ossserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OssServer {
    /** The port R.string.oss_endpoint names. */
    public static final int PORT = 18767;
    private static final Pattern EXPIRES = Pattern.compile("(?:^|&)Expires=(\\d+)");
    private static OssServer instance;

    /** One request as the server received it. */
    public static class Request {
        public final String method;
        /** "/bucket/key", decoded. */
        public final String path;
        /** Bytes of the body received. */
        public final int size;

        Request(String method, String path, int size) {
            this.method = method;
            this.path = path;
            this.size = size;
        }
    }

    private final HttpServer server;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private OssServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once per process and returns it. */
    public static synchronized OssServer start() {
        if (instance == null) {
            try {
                instance = new OssServer();
            } catch (IOException e) {
                throw new IllegalStateException("OSS stand-in cannot listen on " + PORT, e);
            }
        }
        return instance;
    }

    /** The requests received so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Forgets every object and request. */
    public OssServer reset() {
        objects.clear();
        requests.clear();
        return this;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        requests.add(new Request(method, path, body.length));
        exchange.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString());
        if (method.equals("PUT")) {
            objects.put(path, body);
            exchange.getResponseHeaders().add("ETag", "\"" + md5(body) + "\"");
            send(exchange, 200, new byte[0]);
        } else if (method.equals("GET")) {
            byte[] object = objects.get(path);
            String query = exchange.getRequestURI().getRawQuery();
            Matcher expires = EXPIRES.matcher(query == null ? "" : query);
            if (expires.find() && Long.parseLong(expires.group(1)) * 1000 < System.currentTimeMillis()) {
                send(exchange, 403, error("AccessDenied", "Request has expired."));
            } else if (object == null) {
                send(exchange, 404, error("NoSuchKey", "The specified key does not exist."));
            } else {
                exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
                send(exchange, 200, object);
            }
        } else {
            send(exchange, 405, error("MethodNotAllowed", "The specified method is not allowed."));
        }
    }

    private static byte[] error(String code, String message) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                + message + "</Message></Error>").getBytes(StandardCharsets.UTF_8);
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
