// Stand-in for the token library's start-up call: it only keeps the application context.
package com.jm.android.jmtoken;

import android.content.Context;

public final class DesTool {

    private static Context context;

    private DesTool() {
    }

    public static void a(Context c) {
        context = c.getApplicationContext();
    }
}
