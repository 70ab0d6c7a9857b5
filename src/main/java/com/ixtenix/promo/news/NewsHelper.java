package com.ixtenix.promo.news;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts news sessions: a resume starts a new one unless the last session ended less than
 * SESSION_TIMEOUT ago, also across restarts of the app.
 */
public class NewsHelper {

    private static final long SESSION_TIMEOUT = 30 * 60 * 1000L;
    private static final String SESSION_END = "sessionEnd";

    private final SharedPreferences preferences;
    private boolean sessionActive;

    public NewsHelper(Context context) {
        preferences = context.getSharedPreferences("promo_news", Context.MODE_PRIVATE);
    }

    public boolean startSession() {
        if (sessionActive) {
            return false;
        }
        sessionActive = true;
        long sessionEnd = preferences.getLong(SESSION_END, 0);
        return sessionEnd == 0 || System.currentTimeMillis() - sessionEnd > SESSION_TIMEOUT;
    }

    public void endSession() {
        sessionActive = false;
        preferences.edit().putLong(SESSION_END, System.currentTimeMillis()).apply();
    }
}
