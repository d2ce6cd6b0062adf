/*
 * Describes an ad slot by width and height. A singleton factory, reachable through the interface's
 * Companion field, builds two preset sizes when the class loads and can create more through
 * create. Each size is an immutable AdSizeImpl that also carries a label. toString returns that
 * label rather than the dimensions, so logs show names such as MREC.
 */
package io.cloudx.sdk.adapter;

import org.jetbrains.annotations.NotNull;

public interface AdSize2 {
    int getW();

    int getH();

    // Companion of Interface usage pattern.
    @NotNull
    AdSizeFactory Companion = AdSizeFactory.INSTANCE;

    final class AdSizeFactory {
        public final static AdSizeFactory INSTANCE = new AdSizeFactory();

        /**
         * Preset 320x50 size labelled Standard. It is built through INSTANCE, which is declared
         * above so it is already set when this initializer runs. Moving INSTANCE below would leave
         * it null here.
         */
        static public final AdSize2 BANNER = INSTANCE.create(320, 50, "Standard");
        public @NotNull AdSize2 getBanner() {
            return BANNER;
        }

        static public final AdSize2 MREC = INSTANCE.create(300, 250, "MREC");
        public @NotNull AdSize2 getMrec() {
            return MREC;
        }

        /**
         * Returns a new object on every call; AdSizeImpl does not override equals, so two
         * equal-sized results are distinct objects.
         */
        public @NotNull AdSizeImpl create(int w, int h, String name) {
            return new AdSizeImpl(w, h, name);
        }

        /**
         * The fields are public and final, so the width, height and label are fixed once
         * constructed.
         */
        static public final class AdSizeImpl implements AdSize2 {
            public AdSizeImpl(int w, int h, String name) {
                this.w = w;
                this.h = h;
                this.name = name;
            }

            public final String name;
            public final int w;
            public final int h;

            @Override
            public int getH() {
                return h;
            }

            @Override
            public int getW() {
                return w;
            }

            /**
             * Returns only the label. For example, a size made by create(300, 250, "MREC") prints
             * as MREC, not 300x250.
             */
            @Override
            public String toString() {
                return name;
            }
        }
    }
}
