/*
 * Makes ad loading wait for a single MobileAds initialization per instance. The first whenReady
 * call marks the instance as initializing and hands startInitialization to an executor taken from
 * the provider, while later calls park their callbacks in pendingCallbacks. The MobileAds
 * completion listener drains that queue with TRUE and marks the instance initialized. An exception
 * thrown by initialize drains it with FALSE and allows a retry. The load methods wrap the caller's
 * callback so it receives a newly built wrapper or null.
 */
package com.ixnedor.sdk.internal;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.ixnedor.sdk.ads.external.config.AdUnitConfig;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class AdSdkInitializer implements AdLoader {
    /**
     * Static, so every instance shares one monitor while each keeps its own flags and queue.
     */
    public static final Object lock = new Object();
    public final Context context;
    public final ServiceProvider executorProvider;
    /**
     * True from the first whenReady call until initialization finishes or throws; it keeps a
     * second executor task from being scheduled.
     */
    public boolean initializing;
    public boolean initialized;
    public final ArrayList pendingCallbacks;

    public AdSdkInitializer(Context context, ServiceProvider executorProvider) {
        this.context = context;
        this.executorProvider = executorProvider;
        this.pendingCallbacks = new ArrayList<>();
    }

    // Runs the callback right away once MobileAds is ready; otherwise queues it and starts initialization if needed
    public final void whenReady(Function1 callback) {
        synchronized (lock) {
            if (!this.initialized) {
                if (!this.initializing) {
                    this.initializing = true;
                    ((Executor) this.executorProvider.get()).execute(() -> startInitialization(this));
                }
                // Queued while still holding the lock, so neither drain path, which needs the same
                // lock, can run between the state check and the enqueue and miss this callback.
                enqueueCallback(callback);
                return;
            }
        }
        // Runs outside the lock, so callback work, including new whenReady calls, never holds the
        // shared monitor.
        callback.invoke(Boolean.TRUE);
    }

    public final void enqueueCallback(Function1 callback) {
        synchronized (lock) {
            this.pendingCallbacks.add(callback);
        }
    }

    public static final void startInitialization(AdSdkInitializer adSdkInitializer) {
        try {
            MobileAds.initialize(adSdkInitializer.context, status -> onMobileAdsInitialized(adSdkInitializer, status));
            return;
        } catch (Throwable throwable) {
            Iterable callbacks;
            synchronized (lock) {
                // Snapshot then clear under the lock; the callbacks run afterwards on the
                // snapshot, so anything they enqueue does not change the list being iterated.
                callbacks = CollectionsKt.toList(adSdkInitializer.pendingCallbacks);
                adSdkInitializer.pendingCallbacks.clear();
                // Only exceptions thrown synchronously by MobileAds.initialize land here.
                // initialized stays false and initializing is reset, so the next whenReady call
                // schedules a fresh attempt.
                adSdkInitializer.initializing = false;
            }
            for (Function1 callback : (Iterable<Function1>) callbacks) {
                callback.invoke(Boolean.FALSE);
            }
            return;
        }
    }

    public static final void onMobileAdsInitialized(AdSdkInitializer adSdkInitializer, InitializationStatus initializationStatus) {
        Iterable callbacks;
        synchronized (lock) {
            callbacks = CollectionsKt.toList(adSdkInitializer.pendingCallbacks);
            adSdkInitializer.pendingCallbacks.clear();
            adSdkInitializer.initializing = false;
            // Once set, initialized is never cleared, so every later whenReady call invokes its
            // callback at once with TRUE.
            adSdkInitializer.initialized = true;
        }
        for (Function1 callback : (Iterable<Function1>) callbacks) {
            callback.invoke(Boolean.TRUE);
        }
    }

    public static final Unit deliverInterstitialAd(Function1 callback, AdSdkInitializer adSdkInitializer, AdUnitConfig adUnitConfig, boolean ready) {
        InterstitialAdWrapper interstitialAdWrapper;
        if (ready) {
            interstitialAdWrapper = new InterstitialAdWrapper(adSdkInitializer.context, adUnitConfig);
        } else {
            interstitialAdWrapper = null;
        }
        callback.invoke(interstitialAdWrapper);
        return Unit.INSTANCE;
    }

    @Override
    public final void initialize() {
        whenReady(ready -> onInitializeResult(((Boolean) ready).booleanValue()));
    }

    @Override
    public final void loadInterstitialAd(AdUnitConfig adUnitConfig, Function1 callback) {
        whenReady(ready -> deliverInterstitialAd(callback, this, adUnitConfig, ((Boolean) ready).booleanValue()));
    }

    @Override
    public final void loadRewardedAd(AdUnitConfig adUnitConfig, Function1 callback) {
        whenReady(ready -> deliverRewardedAd(callback, this, adUnitConfig, ((Boolean) ready).booleanValue()));
    }

    /**
     * Ignores the flag; initialize only starts or joins initialization.
     */
    public static final Unit onInitializeResult(boolean ready) {
        return Unit.INSTANCE;
    }

    public static final Unit deliverRewardedAd(Function1 callback, AdSdkInitializer adSdkInitializer, AdUnitConfig adUnitConfig, boolean ready) {
        RewardedAdWrapper rewardedAdWrapper;
        if (ready) {
            rewardedAdWrapper = new RewardedAdWrapper(adSdkInitializer.context, adUnitConfig);
        } else {
            rewardedAdWrapper = null;
        }
        callback.invoke(rewardedAdWrapper);
        return Unit.INSTANCE;
    }
}
