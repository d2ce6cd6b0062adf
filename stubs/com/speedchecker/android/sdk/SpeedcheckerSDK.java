// Stand-in for the Speedchecker measurement SDK (outside SDK, not served): records init, measures nothing.
package com.speedchecker.android.sdk;

import android.content.Context;

public class SpeedcheckerSDK {
    public static boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }
}
