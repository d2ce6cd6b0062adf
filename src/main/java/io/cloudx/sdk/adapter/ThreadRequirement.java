/*
 * Names the thread on which a piece of adapter work must run. A singleton factory, reachable as
 * the interface's Companion, creates three named constants once when the class loads.
 * ThreadRequirementImpl carries only a name and does not override equals, so callers must compare
 * against MAIN, BACKGROUND or ANY by identity.
 */
package io.cloudx.sdk.adapter;

import org.jetbrains.annotations.NotNull;

public interface ThreadRequirement {

    // Companion of Interface usage pattern.
    @NotNull
    ThreadRequirementFactory Companion = ThreadRequirementFactory.INSTANCE;

    // Singleton/Factory usage pattern.
    final class ThreadRequirementFactory {
        public final static ThreadRequirementFactory INSTANCE = new ThreadRequirementFactory();

        /**
         * Initialized after INSTANCE because it calls INSTANCE.create; reordering the fields would
         * leave INSTANCE null at this point.
         */
        static public final ThreadRequirement MAIN = INSTANCE.create("MAIN");
        public @NotNull ThreadRequirement getMain() {
            return MAIN;
        }

        static public final ThreadRequirement BACKGROUND = INSTANCE.create("BACKGROUND");
        public @NotNull ThreadRequirement getBackground() {
            return BACKGROUND;
        }

        static public final ThreadRequirement ANY = INSTANCE.create("ANY");
        public @NotNull ThreadRequirement getAny() {
            return ANY;
        }

        /**
         * Each call returns a new object, so a second create("MAIN") is not equal to MAIN even
         * though both print MAIN.
         */
        public @NotNull ThreadRequirementImpl create(String name) {
            return new ThreadRequirementImpl(name);
        }

        static public final class ThreadRequirementImpl implements ThreadRequirement {
            public final String name;

            public ThreadRequirementImpl(String name) {
                this.name = name;
            }

            /**
             * The name is the only state, and toString returns it.
             */
            @Override
            public String toString() {
                return name;
            }
        }
    }
}
