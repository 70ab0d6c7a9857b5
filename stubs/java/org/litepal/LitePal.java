// Stand-in for LitePal (an ORM that no registry this build uses serves): initialize keeps the
// context that its databases would be opened with.
package org.litepal;

import android.content.Context;

public class LitePal {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
