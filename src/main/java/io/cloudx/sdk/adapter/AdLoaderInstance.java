/*
 * Destroyable loader that loads from an AdapterPayload, reports readiness through isReady, and
 * shows using an ActivityProvider.
 */
package io.cloudx.sdk.adapter;

import io.cloudx.sdk.Destroyable;

public interface AdLoaderInstance extends Destroyable {

    void load(AdapterPayload payload);

    void show(ActivityProvider activityProvider);

    boolean isReady();

}
