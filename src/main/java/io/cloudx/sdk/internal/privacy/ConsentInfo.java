/*
 * Declares the consent lookups the SDK reads: per-vendor and per-region GPP consent, raw consent
 * strings and vendor ids. The factory hands out one shared GppProvider. Factory.get builds it on
 * first use through SingletonProvider and returns that same object on later calls.
 */
package io.cloudx.sdk.internal.privacy;

import android.content.Context;

import io.cloudx.sdk.internal.util.SingletonProvider;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ConsentInfo {
    final class Factory {
               public static final Factory INSTANCE = new Factory();

        public static final SingletonProvider provider = new SingletonProvider((context) -> create((Context) context));

        public static final GppProvider create(Context context) {
            return GppProvider.Companion.create(context);
        }

        public final ConsentInfo get(Context context) {
            return (ConsentInfo) provider.get(context);
        }
    }
    @NotNull
    Factory Companion = Factory.INSTANCE;

    GppConsent getConsentForVendor(String vendorId);
    GppConsent getConsentRequest(PrivacyRegion region);

    String getConsentString();

    String getIabString();

    List<Integer> getVendorIds();
}
