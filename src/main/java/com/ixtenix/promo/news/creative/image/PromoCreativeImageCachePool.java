package com.ixtenix.promo.news.creative.image;

import android.content.Context;

import com.ixtenix.funnetworks.util.Util;

import java.io.File;

/**
 * The cache of an image URL: its file named by the URL's SHA-1 under the app's files dir. The
 * handler pool asks once per URL and keeps the cache in its handler.
 */
public class PromoCreativeImageCachePool {

    public PromoCreativeImageCache getCache(Context context, String url) {
        return new PromoCreativeImageCache(new File(new File(context.getFilesDir(), "promo_creatives"), Util.SHA1(url)));
    }
}
