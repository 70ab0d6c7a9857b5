package com.ixtenix.funnetworks.util;

import org.springframework.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
        // No error body (null) appends nothing.
        try (InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
            responseBody.append(StreamUtils.copyToString(in, StandardCharsets.UTF_8));
        }
        return new MyHttpResponse(connection, code, connection.getResponseMessage());
    }
}
