package com.ixtenix.promo.news.creative.image;

import android.content.Context;

import com.ixtenix.funnetworks.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One cache per image URL, its file named by the URL's SHA-1 under the app's files dir.
 */
public class PromoCreativeImageCachePool {

    private final Map<String, PromoCreativeImageCache> caches = new HashMap<String, PromoCreativeImageCache>();

    public PromoCreativeImageCache getCache(Context context, String url) {
        PromoCreativeImageCache cache = caches.get(url);
        if (cache == null) {
            cache = new PromoCreativeImageCache(new File(new File(context.getFilesDir(), "promo_creatives"), Util.SHA1(url)));
            caches.put(url, cache);
        }
        return cache;
    }
}
