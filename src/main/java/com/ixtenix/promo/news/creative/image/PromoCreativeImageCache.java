package com.ixtenix.promo.news.creative.image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The cache file of one creative image.
 */
public class PromoCreativeImageCache {

    private final File file;

    PromoCreativeImageCache(File file) {
        this.file = file;
    }

    /**
     * Path of the cached file; null when the image is not cached.
     */
    public String getFilePath() {
        return file.exists() ? file.getPath() : null;
    }

    public byte[] read() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * Writes the image to a temporary file first, so a broken download leaves no cache file.
     */
    void write(InputStream in) throws IOException {
        file.getParentFile().mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        OutputStream out = new FileOutputStream(tmp);
        try {
            copy(in, out);
        } finally {
            out.close();
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("Cannot write " + file);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
