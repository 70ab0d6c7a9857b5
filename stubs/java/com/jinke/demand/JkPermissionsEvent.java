// Stand-in for the Jinke publisher SDK (China publisher service, not served): its permission
// listener, which follows the app's activities to ask for the agreement's permissions.
package com.jinke.demand;

import android.app.Application;

public class JkPermissionsEvent {
    private static Application application;

    public static void Init(Application app) {
        application = app;
    }
}
