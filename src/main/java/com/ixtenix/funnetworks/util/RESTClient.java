package com.ixtenix.funnetworks.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** HTTP requests to the backend over HttpURLConnection. */
public class RESTClient {

    public enum RequestType {
        GET,
        POST
    }

    /**
     * Sends the request and reads the answer's body into responseBody (the error body for a failure
     * status). Throws when the server cannot be reached.
     */
    public static MyHttpResponse getResponse(String url, String body, RequestType type, String userAgent,
            StringBuilder responseBody, int timeoutMs, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(type.name());
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in != null) {
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                char[] buffer = new char[4096];
                for (int n; (n = reader.read(buffer)) > 0; ) {
                    responseBody.append(buffer, 0, n);
                }
            }
        }
        return new MyHttpResponse(connection, code, connection.getResponseMessage());
    }
}
