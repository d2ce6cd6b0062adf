/*
 * A full-screen ad that can be shown over an activity; InterstitialAdWrapper implements it.
 */
package com.ixnedor.sdk.internal;

import android.app.Activity;

public interface AdAdapter {
    void show(Activity activity);
}
