/*
 * Pairs one creative's data with the handler of its image. The creative counts as ready once that
 * image's cache has a file path, which is how NewsContext picks the pager's pages.
 */
package com.ixtenix.promo.news;

import com.ixtenix.promo.news.creative.image.PromoCreativeImageHandler;

/**
 * A creative of the current news together with the handler of its image.
 */
public class NewsCreativeHandler {

    private final NewsCreativeData creativeData;
    private final PromoCreativeImageHandler imageHandler;

    public NewsCreativeHandler(NewsCreativeData creativeData, PromoCreativeImageHandler imageHandler) {
        this.creativeData = creativeData;
        this.imageHandler = imageHandler;
    }

    public NewsCreativeData getCreativeData() {
        return creativeData;
    }

    public PromoCreativeImageHandler getImageHandler() {
        return imageHandler;
    }

    public boolean isReady() {
        // Both the image handler and its cache must be non-null. The answer can turn from false to
        // true once the image is cached, so repeated calls may differ.
        return imageHandler.getCache().getFilePath() != null;
    }
}
