/*
 * Fetches one image into its cache file: load calls made on the main thread while a download runs
 * join a waiting list, one worker thread downloads, and the list is run back on the main thread.
 * Callbacks carry no result; callers check the cache.
 */
package com.ixtenix.promo.news.creative.image;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Gets one creative image into its cache: load() downloads it on a worker thread unless it is
 * cached, then runs the callbacks on the main thread, where the cache tells whether it worked.
 */
public class PromoCreativeImageHandler {

    private static final String TAG = "PromoCreativeImageHandler";
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    private final String url;
    private final PromoCreativeImageCache cache;
    /**
     * Callbacks waiting on the running download; only read or changed on the main thread.
     */
    private final List<Runnable> waiting = new ArrayList<Runnable>();

    PromoCreativeImageHandler(String url, PromoCreativeImageCache cache) {
        this.url = url;
        this.cache = cache;
    }

    public PromoCreativeImageCache getCache() {
        return cache;
    }

    /**
     * Called on the main thread.
     */
    public void load(Runnable done) {
        // Already cached: still posted rather than run inline, so done always runs after load
        // returns.
        if (cache.getFilePath() != null) {
            Util.postOnMainThread(done);
            return;
        }
        waiting.add(done);
        // A download is already running; this callback will be run when it finishes.
        if (waiting.size() > 1) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
                Util.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Copied before clearing so a callback that calls load again starts a
                        // fresh download instead of being run in this loop.
                        List<Runnable> callbacks = new ArrayList<Runnable>(waiting);
                        waiting.clear();
                        for (Runnable callback : callbacks) {
                            callback.run();
                        }
                    }
                });
            }
        }, TAG).start();
    }

    private void download() {
        HttpURLConnection connection = null;
        try {
            // A relative image URL is relative to the grid's URL.
            String grid = FunNetworks.getGridURLPrefix();
            // A relative url resolves against the grid prefix; with no prefix the url must be
            // absolute, or URL throws and the failure is only logged.
            connection = (HttpURLConnection) new URL(grid == null ? null : new URL(grid), url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                try {
                    cache.write(in);
                } finally {
                    in.close();
                }
            } else {
                Logger.debug(TAG, "Failed to download " + url + ": " + connection.getResponseCode());
            }
        } catch (IOException e) {
            Logger.debug(TAG, "Failed to download " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
