package com.garlano.mytuner.dataprovider.helpers;

import android.content.Context;
import android.content.Intent;

/** The app's own broadcasts, kept inside its package. */
public final class BroadcastHelper {
    private BroadcastHelper() {
    }

    public static void sendBroadcast(Context context, String action) {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }
}
