package com.ixtenix.promo.news.creative.image;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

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
        return Files.toByteArray(file);
    }

    /**
     * Writes the image to a temporary file first, so a broken download leaves no cache file.
     */
    void write(InputStream in) throws IOException {
        file.getParentFile().mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        Files.asByteSink(tmp).writeFrom(in);
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("Cannot write " + file);
        }
    }
}
