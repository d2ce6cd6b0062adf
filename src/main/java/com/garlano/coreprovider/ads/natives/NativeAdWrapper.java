package com.garlano.coreprovider.ads.natives;

import android.content.Context;

import com.garlano.coreprovider.ads.listeners.AdRevenueListener;
import com.garlano.coreprovider.ads.natives.data.NativeRequestData;
import com.garlano.coreprovider.ads.natives.factory.NativeAdFactory;

import io.reactivex.j;
import io.reactivex.o;
import io.reactivex.p_2;

public final class NativeAdWrapper {

    public final NativeAdFactory factory;
    public final AdRevenueListener listener;

    public NativeAdWrapper(NativeAdFactory factory, AdRevenueListener listener) {
        this.factory = factory;
        this.listener = listener;
    }

    public j makeNativeStream(
            Context context,
            Boolean appHarbr,
            NativeRequestData requestData) {

        // loadNative is called once for each name in factory.getNames().
        return o.n(factory.getNames())
                .d(network -> loadNative(context, appHarbr, requestData, (String) network))
                .k();
    }

    private p_2 loadNative(
            Context context,
            Boolean appHarbr,
            NativeRequestData requestData,
            String network) {
        try {
            return factory
                    .createAdapter(network)
                    .load(context, appHarbr, requestData, listener)
                    .A()
                    .q(o.i());
        } catch (Exception e) {
            timber.log.a.a_4.s("NativeWrapper").p("Error while loading native from " + network);
        }
        return o.i();
    }
}
