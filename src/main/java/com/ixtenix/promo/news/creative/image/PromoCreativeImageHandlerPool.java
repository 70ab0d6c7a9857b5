package com.ixtenix.promo.news.creative.image;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One handler per image URL, so the auto and the manual news download a shared image once.
 */
public class PromoCreativeImageHandlerPool {

    private PromoCreativeImageCachePool cachePool;
    private final Map<String, PromoCreativeImageHandler> handlers = new HashMap<String, PromoCreativeImageHandler>();

    public void setCachePool(PromoCreativeImageCachePool cachePool) {
        this.cachePool = cachePool;
    }

    public PromoCreativeImageHandler getHandler(Context context, String url) {
        PromoCreativeImageHandler handler = handlers.get(url);
        if (handler == null) {
            handler = new PromoCreativeImageHandler(url, cachePool.getCache(context, url));
            handlers.put(url, handler);
        }
        return handler;
    }
}
