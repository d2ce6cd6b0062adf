/*
 * Represents an ad format as an object carrying only a name, which is also its toString value.
 * AdFormatCompanion creates one NamedAdFormat per built-in format in static fields and exposes
 * them through getters and the interface's Companion field. NamedAdFormat keeps Object's equals,
 * so formats match only by identity. Compare against these shared constants rather than new ones
 * from create.
 */
package io.cloudx.sdk;

import org.jetbrains.annotations.NotNull;

public interface AdFormat {
    @NotNull
    AdFormat.AdFormatCompanion Companion = AdFormat.AdFormatCompanion.instance;

    String getName();

    public static final class AdFormatCompanion {
        /**
         * Must stay above the format constants, because their initializers call create on it.
         * Declared lower, it would still be null there and throw.
         */
        public static final AdFormat.AdFormatCompanion instance = new AdFormat.AdFormatCompanion();
        @NotNull
        public static final AdFormat banner = AdFormat.AdFormatCompanion.instance.create("BANNER");
        @NotNull
        public static final AdFormat mrec = AdFormat.AdFormatCompanion.instance.create("MREC");
        @NotNull
        public static final AdFormat interstitial = AdFormat.AdFormatCompanion.instance.create("INTERSTITIAL");
        @NotNull
        public static final AdFormat rewarded = AdFormat.AdFormatCompanion.instance.create("REWARDED");
        @NotNull
        public static final AdFormat nativeFormat = AdFormat.AdFormatCompanion.instance.create("NATIVE");

        @NotNull
        public final AdFormat getBanner() {
            return banner;
        }

        @NotNull
        public final AdFormat getMrec() {
            return mrec;
        }

        @NotNull
        public final AdFormat getInterstitial() {
            return interstitial;
        }

        @NotNull
        public final AdFormat getRewarded() {
            return rewarded;
        }

        @NotNull
        public final AdFormat getNativeFormat() {
            return nativeFormat;
        }

        @NotNull
        public final AdFormat.AdFormatCompanion.NamedAdFormat create(@NotNull String name) {
            return new AdFormat.AdFormatCompanion.NamedAdFormat(name);
        }

        public static final class NamedAdFormat implements AdFormat {
            @NotNull
            public final String toStringValue;
            @NotNull
            public final String name;

            @NotNull
            @Override
            public String getName() {
                return this.name;
            }

            @NotNull
            @Override
            public String toString() {
                return this.toStringValue;
            }

            public NamedAdFormat(@NotNull String name) {
                this.toStringValue = name;
                this.name = name;
            }
        }
    }
}
