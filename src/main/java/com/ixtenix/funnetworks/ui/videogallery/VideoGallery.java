/*
 * Opens the grid's gallery URL in whatever app handles it, adding promotedAppId and roomId query
 * parameters when they are given. On success it logs an open event and calls the callback's start.
 * It listens for event -1 on the bus, and the next such event after a successful open calls finish
 * once and then forgets the callback.
 */
package com.ixtenix.funnetworks.ui.videogallery;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.grid.GridManager;
import com.ixtenix.funnetworks.util.ActionUtils;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

/**
 * The video gallery: the page at the grid's "videoGallery" URL, opened outside the app. The
 * callback hears the start, and the finish when the app resumes (event -1).
 */
public class VideoGallery implements EventListener {
    private final Activity activity;
    private final BigQueryTracker tracker;
    private VideoGalleryCallback openCallback;

    public VideoGallery(Activity activity, BigQueryTracker tracker, EventBus eventBus) {
        this.activity = activity;
        this.tracker = tracker;
        // Every -1 event reaches onEvent, but only the first one after a successful open calls
        // back.
        eventBus.addListener(-1, this);
    }

    private static String getUrl(Context context) {
        // The null default makes a missing url, or an empty grid part, give null instead of "".
        return GridManager.getGridPart(context, "videoGallery").optString("url", null);
    }

    public static boolean isVideoGalleryUrlAvailable(Context context) {
        return !TextUtils.isEmpty(getUrl(context));
    }

    public void openVideoGallery(VideoGalleryCallback callback) {
        openVideoGallery(null, null, callback);
    }

    /** The engine hands a gallery URL through here too (openVideoGalleryViewWithUrl); that one opens. */
    public void openVideoGallery(String promotedAppId, VideoGalleryCallback callback) {
        if (promotedAppId != null && Uri.parse(promotedAppId).getScheme() != null) {
            open(promotedAppId, null, null, callback);
        } else {
            openVideoGallery(promotedAppId, null, callback);
        }
    }

    public void openVideoGallery(String promotedAppId, String roomId, VideoGalleryCallback callback) {
        open(getUrl(activity), promotedAppId, roomId, callback);
    }

    private void open(String url, String promotedAppId, String roomId, VideoGalleryCallback callback) {
        // With no URL nothing happens, and the callback is never called.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri.Builder uri = Uri.parse(url).buildUpon();
        if (promotedAppId != null) {
            uri.appendQueryParameter("promotedAppId", promotedAppId);
        }
        if (roomId != null) {
            uri.appendQueryParameter("roomId", roomId);
        }
        // The event and the callbacks happen only when an app took the URI. On failure, the
        // callback is not called and any earlier pending callback stays.
        if (ActionUtils.openByUri(activity, uri.build())) {
            BigQueryEvent.Builder event = new BigQueryEvent.Builder("video-gallery", "open");
            event.setP1(promotedAppId);
            event.setP2(roomId);
            tracker.addEvent(event.build(activity));
            // A second open before finish replaces the stored callback, so the first callback
            // never hears finish.
            openCallback = callback;
            callback.onVideoGalleryStart();
        }
    }

    @Override
    public void onEvent(int eventId, Object data) {
        if (openCallback != null) {
            VideoGalleryCallback callback = openCallback;
            // Cleared before the call, so a -1 event fired during onVideoGalleryFinish cannot
            // finish the same callback twice.
            openCallback = null;
            callback.onVideoGalleryFinish();
        }
    }
}
