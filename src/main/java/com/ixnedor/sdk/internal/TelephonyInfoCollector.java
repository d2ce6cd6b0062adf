/*
 * Decides whether telephony data may be gathered and gathers it. Every path starts from
 * getTelephonyMetadata, which needs a stored true consentApc value and an enabled remote config.
 * supportsFlags also checks a per-instance random sample against the config's sample rate and flag
 * mask. collectMatchingPrefs copies the stored string preferences that the config allows for a
 * request type. startMonitoring starts a signal monitor chosen by API level and reports its
 * failures only when supportsFlags(8) holds.
 */
package com.ixnedor.sdk.internal;

import android.content.Context;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.ixnedor.sdk.adsbase.remoteconfig.MetaData;
import com.ixnedor.sdk.adsbase.remoteconfig.TelephonyDataConfig;
import com.ixnedor.sdk.adsbase.remoteconfig.TelephonyMetadata;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class TelephonyInfoCollector {
    public final AppState appState;
    public final ServiceProvider configProvider;
    public final ServiceProvider consentProvider;
    public final Context context;
    /**
     * Drawn once per instance in [0.0, 1.0) before the constructor body runs, so every sampling
     * check on this instance gets the same answer.
     */
    public final double sampleRate = ((Random) AppServices.randomProvider.get()).nextDouble();
    public final ServiceProvider storeProvider;
    public SignalMonitor signalMonitor;

    public TelephonyInfoCollector(Context context, ServiceProvider configProvider, ServiceProvider storeProvider, ServiceProvider consentProvider, AppState appState) {
        this.context = context;
        this.configProvider = configProvider;
        this.storeProvider = storeProvider;
        this.consentProvider = consentProvider;
        this.appState = appState;
    }

    public final SignalMonitor createSignalMonitor(Class listenerType) {
        // With no telephony service the method returns null, and startMonitoring then starts
        // nothing.
        TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService("phone");
        SignalMonitor monitor = null;
        if (telephonyManager != null) {
            // API levels below 31 get LegacySignalMonitor; 31 and above get ModernSignalMonitor.
            if (Build.VERSION.SDK_INT < 31) {
                monitor = new LegacySignalMonitor(this, telephonyManager, listenerType);
            } else {
                monitor = new ModernSignalMonitor(this, telephonyManager, listenerType);
            }
        }
        return monitor;
    }

    // Returns the remote telephony config only when the user gave the "consentApc" consent and the config is enabled
    public final TelephonyMetadata getTelephonyMetadata() {
        ConsentHolder consentHolder = (ConsentHolder) this.consentProvider.get();
        Boolean consentApc;
        // contains is checked first, so a missing key gives null instead of the default false;
        // both null and false block the config.
        if (consentHolder.isAvailable() && ((PreferenceStore) consentHolder.storeProvider.get()).contains("consentApc")) {
            consentApc = ((PreferenceStore) consentHolder.storeProvider.get()).getBoolean("consentApc", false);
        } else {
            consentApc = null;
        }
        if (consentApc != null && consentApc) {
            TelephonyMetadata telephonyMetadata = MetaData.getInstance().getTelephonyMetadata();
            if (telephonyMetadata != null && telephonyMetadata.isEnabled()) {
                return telephonyMetadata;
            }
        }
        return null;
    }

    public final void logSignalLevel(SignalStrength signalStrength) {
        if (signalStrength != null) {
            try {
                String level = String.valueOf(signalStrength.getLevel());
            } catch (Throwable th) {
            }
        }
    }

    // True when this device falls inside the sample and every requested flag bit is enabled
    public final boolean supportsFlags(int flags) {
        TelephonyMetadata telephonyMetadata = getTelephonyMetadata();
        // Example: sampleRate 0.3, a config sample rate of 0.5 and config flags 12 give true for a
        // request of 8 (12 & 8 == 8) but false for 3 (12 & 3 == 0). A sampleRate of 0.6 fails
        // either way. A request of 0 always passes the mask test.
        return (telephonyMetadata != null && this.sampleRate < telephonyMetadata.getSampleRate() && (telephonyMetadata.getFlags() & flags) == flags) ? true : false;
    }

    public final Map collectMatchingPrefs(RequestParams requestParams) {
        Map result;
        TelephonyMetadata telephonyMetadata = getTelephonyMetadata();
        if (telephonyMetadata == null) {
            result = Collections.emptyMap();
        } else {
            Map map = null;
            for (Map.Entry entry : (Set<Map.Entry>) ((PreferenceStore) this.storeProvider.get()).getAll().entrySet()) {
                Object value = entry.getValue();
                // Entries with non-String values are skipped.
                if (value instanceof String) {
                    String key = (String) entry.getKey();
                    TelephonyDataConfig config = telephonyMetadata.getDataConfig(key);
                    if (config.isEnabled()) {
                        List requestTypes = config.getRequestTypes();
                        // A null request-type list excludes the key for every request type.
                        if (requestTypes != null && requestTypes.contains(requestParams.requestType)) {
                            String alias = config.getKeyAlias();
                            String mappedKey = alias;
                            // Keys without an alias keep their own name; if two keys map to the
                            // same name, the one iterated later wins.
                            if (alias == null) {
                                mappedKey = key;
                            }
                            if (map == null) {
                                map = new HashMap<>();
                            }
                            map.put(mappedKey, (String) value);
                        }
                    }
                }
            }
            // No match returns an empty map rather than null.
            result = map == null ? Collections.emptyMap() : map;
        }
        return result;
    }

    public final void startMonitoring() {
        try {
            if (getTelephonyMetadata() != null) {
                SignalMonitor createdMonitor = createSignalMonitor(SignalStrength.class);
                if (createdMonitor != null) {
                    createdMonitor.start();
                    return;
                }
            }
        } catch (Throwable th) {
            // Failures never propagate. They are reported only when supportsFlags(8) holds, which
            // rechecks both consent and config.
            if (supportsFlags(8)) {
                ErrorLogger.report(th);
            }
        }
    }
}
