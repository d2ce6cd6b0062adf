/*
 * Logs an internal throwable as a warning under one fixed log tag instead of rethrowing it.
 */
package com.ixnedor.sdk.internal;

import android.util.Log;

public final class ErrorLogger {
    private ErrorLogger() {}

    public static void report(Throwable throwable) {
        Log.w("IxnedorSDK", "Internal error", throwable);
    }
}
