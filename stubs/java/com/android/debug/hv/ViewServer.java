// Stand-in for the view-server debug tool (com.android.debug.hv.ViewServer): keeps the windows
// registered for inspection; it serves no socket.
package com.android.debug.hv;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ViewServer {
    private static ViewServer instance;

    private final List<Activity> windows = new ArrayList<>();

    public static synchronized ViewServer get(Context context) {
        if (instance == null) {
            instance = new ViewServer();
        }
        return instance;
    }

    public synchronized void addWindow(Activity activity) {
        if (!windows.contains(activity)) {
            windows.add(activity);
        }
    }

    public synchronized void removeWindow(Activity activity) {
        windows.remove(activity);
    }
}
