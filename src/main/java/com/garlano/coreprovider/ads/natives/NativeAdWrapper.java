/*
 * Collects native ads from every network the factory names into a single list, one network at a
 * time in factory order. concatMap subscribes to the next network's load only after the previous
 * one completes. Any failure, thrown or emitted, turns into no items, so the list holds only what
 * loaded.
 */
package com.garlano.coreprovider.ads.natives;

import android.content.Context;

import com.garlano.coreprovider.ads.listeners.AdRevenueListener;
import com.garlano.coreprovider.ads.natives.data.NativeRequestData;
import com.garlano.coreprovider.ads.natives.factory.NativeAdFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import java.util.List;

import timber.log.Timber;

public final class NativeAdWrapper {

    public final NativeAdFactory factory;
    public final AdRevenueListener listener;

    public NativeAdWrapper(NativeAdFactory factory, AdRevenueListener listener) {
        this.factory = factory;
        this.listener = listener;
    }

    public Single<List<Object>> makeNativeStream(
            Context context,
            Boolean appHarbr,
            NativeRequestData requestData) {

        return Observable.fromIterable(factory.getNames())
                .concatMap(network -> loadNative(context, appHarbr, requestData, network))
                .toList();
    }

    private ObservableSource<Object> loadNative(
            Context context,
            Boolean appHarbr,
            NativeRequestData requestData,
            String network) {
        // createAdapter or load may throw before any stream exists; that case is logged and the
        // network is skipped with an empty stream.
        try {
            return factory
                    .createAdapter(network)
                    .load(context, appHarbr, requestData, listener)
                    .toObservable()
                    .onErrorResumeNext(Observable.empty());
        } catch (Exception e) {
            Timber.tag("NativeWrapper").w("Error while loading native from " + network);
        }
        return Observable.empty();
    }
}
