/*
 * Exposes a single privacy string. The factory creates a DefaultPrivacyInfo from the application
 * Context on the first get and returns that same object on later calls, whatever Context is passed
 * then.
 */
package io.cloudx.sdk.internal.privacy;

import android.content.Context;

import io.cloudx.sdk.internal.util.SingletonProvider;

import org.jetbrains.annotations.NotNull;

public interface PrivacyInfo {
    final class Factory {
               public static final Factory INSTANCE = new Factory();

        public static final SingletonProvider provider = new SingletonProvider((context) -> create((Context) context));

        public static final DefaultPrivacyInfo create(Context context) {
            return DefaultPrivacyInfo.Companion.create(context);
        }

        public final PrivacyInfo get(Context context) {
            return (PrivacyInfo) provider.get(context);
        }
    }
    @NotNull
    Factory Companion = Factory.INSTANCE;

    String getPrivacyString();
}
