/*
 * Told when VideoGallery opens the gallery and when it finishes.
 */
package com.ixtenix.funnetworks.ui.videogallery;

public interface VideoGalleryCallback {
    void onVideoGalleryStart();

    void onVideoGalleryFinish();
}
