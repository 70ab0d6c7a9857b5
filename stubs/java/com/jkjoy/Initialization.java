// Stand-in for the China publisher SDK's entry point (com.jkjoy.Initialization): its init and its
// upload of custom events to Aliyun. It uploads nothing; it records each call.
package com.jkjoy;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class Initialization {

    /** One recorded upload. */
    public static class Upload {
        public final int eventId;
        public final String body;

        Upload(int eventId, String body) {
            this.eventId = eventId;
            this.body = body;
        }
    }

    private static final List<Upload> uploads = new ArrayList<>();
    private static Application application;

    public static synchronized void init(Application app) {
        application = app;
    }

    /** The application the SDK was started with; null before init. */
    public static synchronized Application getApplication() {
        return application;
    }

    public static synchronized void customizeEventToALiYun(int eventId, String body) {
        uploads.add(new Upload(eventId, body));
    }

    /** The uploads recorded so far, oldest first (a copy). */
    public static synchronized List<Upload> getUploads() {
        return new ArrayList<>(uploads);
    }

    public static synchronized void clearUploads() {
        uploads.clear();
    }
}
