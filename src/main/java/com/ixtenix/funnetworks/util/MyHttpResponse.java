/*
 * Holds the status code and message of an answered request together with its open connection, so
 * the caller reads the status first and later releases the connection through closeConnection.
 */
package com.ixtenix.funnetworks.util;

import java.net.HttpURLConnection;

/** Status of an answered request; the connection stays open until closeConnection(). */
public class MyHttpResponse {

    private final HttpURLConnection connection;
    private final int responseCode;
    private final String responseMessage;

    MyHttpResponse(HttpURLConnection connection, int responseCode, String responseMessage) {
        this.connection = connection;
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void closeConnection() {
        connection.disconnect();
    }
}
