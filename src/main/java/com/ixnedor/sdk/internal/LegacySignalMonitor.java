/*
 * Starts signal strength updates through TelephonyManager.listen and passes each reading,
 * unchanged, to the collector's logSignalLevel.
 */
package com.ixnedor.sdk.internal;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Below API 31: a PhoneStateListener for signal strengths
 */
public final class LegacySignalMonitor extends SignalMonitor {
    public LegacySignalMonitor(TelephonyInfoCollector collector, TelephonyManager telephonyManager, Class listenerType) {
        super(collector, telephonyManager, listenerType);
    }

    @Override
    public void start() {
        // LISTEN_SIGNAL_STRENGTHS limits the callbacks to signal strength changes. Calling start
        // again registers another listener, and each listener then logs every change.
        telephonyManager.listen(new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                collector.logSignalLevel(signalStrength);
            }
        }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }
}
