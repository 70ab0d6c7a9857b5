package com.ixtenix.funnetworks.util;

import android.content.Context;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Util {

    /**
     * Data saved under a key (e.g. the grid under "jsonResponse") lives in the app's private file
     * of that name; null when nothing was saved.
     */
    public static String retrieveData(Context context, String key) throws IOException {
        File file = context.getFileStreamPath(key);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /** Maps the JSON saved under key onto type, by field name; null when nothing was saved. */
    public static <T> T JSONToObj(Context context, String key, Class<T> type) throws IOException {
        String json = retrieveData(context, key);
        if (json == null) {
            return null;
        }
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper.readValue(json, type);
    }
}
