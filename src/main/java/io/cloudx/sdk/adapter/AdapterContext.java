/*
 * Shared base for adapter requests: an Android context, a logger and the SDK version string.
 */
package io.cloudx.sdk.adapter;

import android.content.Context;

import io.cloudx.sdk.Logger;

public interface AdapterContext {
    Context getContext();
    Logger getLogger();
    String getSdkVersion();
}
