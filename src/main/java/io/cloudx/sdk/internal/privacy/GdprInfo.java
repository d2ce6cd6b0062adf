/*
 * Declares access to the GDPR consent string and to whether GDPR applies. The factory lazily
 * creates one DefaultGdprInfo per process through SingletonProvider. gdprApplies returns a boxed
 * Boolean, so callers must handle null.
 */
package io.cloudx.sdk.internal.privacy;

import android.content.Context;

import io.cloudx.sdk.internal.util.SingletonProvider;

import org.jetbrains.annotations.NotNull;

public interface GdprInfo {
    final class Factory {
               public static final Factory INSTANCE = new Factory();

        public static final SingletonProvider provider = new SingletonProvider((context) -> create((Context) context));

        public static final DefaultGdprInfo create(Context context) {
            return DefaultGdprInfo.Companion.create(context);
        }

        public final GdprInfo get(Context context) {
            return (GdprInfo) provider.get(context);
        }
    }
    @NotNull
    Factory Companion = Factory.INSTANCE;

    String getGdprConsentString();

    Boolean gdprApplies();
}
