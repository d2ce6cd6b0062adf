package com.ixnedor.sdk.internal;

import android.telephony.TelephonyManager;

/**
 * Listens for signal strength changes and hands each one to the collector
 */
public abstract class SignalMonitor {
    public final TelephonyInfoCollector collector;
    public final TelephonyManager telephonyManager;
    public final Class listenerType;

    protected SignalMonitor(TelephonyInfoCollector collector, TelephonyManager telephonyManager, Class listenerType) {
        this.collector = collector;
        this.telephonyManager = telephonyManager;
        this.listenerType = listenerType;
    }

    public abstract void start();
}
