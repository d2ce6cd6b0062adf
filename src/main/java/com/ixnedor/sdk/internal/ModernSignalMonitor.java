/*
 * Registers a TelephonyCallback that implements SignalStrengthsListener, and forwards each
 * SignalStrength it receives to the shared collector, as the older listen-based monitor does.
 */
package com.ixnedor.sdk.internal;

import android.os.Build;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;

/**
 * API 31 and up: a TelephonyCallback for signal strengths, run on the caller's thread
 */
@RequiresApi(Build.VERSION_CODES.S)
public final class ModernSignalMonitor extends SignalMonitor {
    public ModernSignalMonitor(TelephonyInfoCollector collector, TelephonyManager telephonyManager, Class listenerType) {
        super(collector, telephonyManager, listenerType);
    }

    @Override
    public void start() {
        // Runnable::run as the executor runs each callback right on the thread that delivers it,
        // with no handoff to a handler or another thread.
        telephonyManager.registerTelephonyCallback(Runnable::run, new SignalCallback());
    }

    /**
     * As an inner class it reaches the outer monitor's collector. TelephonyCallback reports only
     * the listener interfaces the callback implements, here signal strengths alone.
     */
    final class SignalCallback extends TelephonyCallback implements TelephonyCallback.SignalStrengthsListener {
        @Override
        public void onSignalStrengthsChanged(android.telephony.SignalStrength signalStrength) {
            collector.logSignalLevel(signalStrength);
        }
    }
}
