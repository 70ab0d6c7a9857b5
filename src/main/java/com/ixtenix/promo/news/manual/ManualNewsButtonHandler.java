package com.ixtenix.promo.news.manual;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.promo.news.creative.image.PromoCreativeImageHandler;

import java.io.IOException;

/**
 * The news button for a manual news creative: its creative data and the handler of its image.
 */
public class ManualNewsButtonHandler {

    private static final String TAG = "ManualNewsButtonHandler";

    private final ManualNewsCreativeData creativeData;
    private final PromoCreativeImageHandler buttonImageHandler;

    public ManualNewsButtonHandler(ManualNewsCreativeData creativeData, PromoCreativeImageHandler buttonImageHandler) {
        this.creativeData = creativeData;
        this.buttonImageHandler = buttonImageHandler;
    }

    public ManualNewsCreativeData getCreativeData() {
        return creativeData;
    }

    public PromoCreativeImageHandler getButtonImageHandler() {
        return buttonImageHandler;
    }

    /**
     * The cached button image's bytes; null when they cannot be read.
     */
    public byte[] getButtonImageData() {
        try {
            return buttonImageHandler.getCache().read();
        } catch (IOException e) {
            Logger.debug(TAG, "Failed to read the button image", e);
            return null;
        }
    }

    boolean isReady() {
        return buttonImageHandler.getCache().getFilePath() != null;
    }
}
