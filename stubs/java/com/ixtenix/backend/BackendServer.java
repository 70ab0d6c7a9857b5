// Stand-in for the game's server (grid and analytics events backend): a loopback HTTPS server.
// GET /grid/... answers the sample grid stubs/backend/grid.json; any other GET answers the file at
// that path under stubs/backend/ (404 when there is none); every other request (the event posts)
// answers the status set with setPostStatus (200 at first) and an empty body. Each request is
// recorded. Its certificate (stubs/backend/backend.p12, for 127.0.0.1) is trusted by
// HttpsURLConnection in this process once the server runs.
package com.ixtenix.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.springframework.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class BackendServer {

    /** One request as the server got it. */
    public static class Request {
        public final String method;
        public final String path;
        /** The raw (still encoded) query string; null without one. */
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** The decoded value of the first query parameter of that name; null when absent. */
        public String param(String name) {
            if (query == null) return null;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                if (decode(key).equals(name)) return eq < 0 ? "" : decode(pair.substring(eq + 1));
            }
            return null;
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final File ROOT = new File("stubs/backend");
    private static final char[] PASSWORD = "standin".toCharArray();

    private final HttpsServer server;
    private final List<Request> requests = new ArrayList<>();
    private int postStatus = 200;

    private BackendServer(HttpsServer server) {
        this.server = server;
    }

    /** Starts a server on a free loopback port. */
    public static BackendServer start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(ROOT, "backend.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        final BackendServer backend = new BackendServer(https);
        https.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                backend.handle(exchange);
            }
        });
        https.start();
        return backend;
    }

    /** https://127.0.0.1:port, with no trailing slash. */
    public String getBaseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The sample grid as served: the backend host it names is this server. */
    public String grid() throws IOException {
        return new String(Files.readAllBytes(new File(ROOT, "grid.json").toPath()), StandardCharsets.UTF_8)
                .replace("https://apps.backend.example", getBaseUrl());
    }

    /** The status that every later non-GET request is answered with. */
    public synchronized void setPostStatus(int status) {
        postStatus = status;
    }

    /** The requests so far, oldest first (a copy). */
    public synchronized List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = StreamUtils.copyToString(in, StandardCharsets.UTF_8);
        }
        int status;
        byte[] answer = new byte[0];
        synchronized (this) {
            requests.add(new Request(method, path, exchange.getRequestURI().getRawQuery(), body));
            status = postStatus;
        }
        if ("GET".equals(method)) {
            File file = new File(ROOT, path);
            boolean inRoot = file.getCanonicalPath().startsWith(ROOT.getCanonicalPath() + File.separator);
            if (path.startsWith("/grid/")) {
                status = 200;
                answer = grid().getBytes(StandardCharsets.UTF_8);
            } else {
                status = inRoot && file.isFile() ? 200 : 404;
                if (status == 200) answer = Files.readAllBytes(file.toPath());
            }
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
