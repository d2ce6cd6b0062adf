/*
 * Static shared holders: a map with weakly held keys, and a provider that returns a new Random on
 * each get.
 */
package com.ixnedor.sdk.internal;

import java.util.Random;
import java.util.WeakHashMap;

public final class AppServices {
    public static final WeakHashMap weakRefs = new WeakHashMap<>();
    public static final ServiceProvider randomProvider = Random::new;

    private AppServices() {}
}
