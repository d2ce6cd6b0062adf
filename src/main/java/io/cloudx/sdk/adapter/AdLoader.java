/*
 * Destroyable loader that starts an ad load from an AdapterPayload.
 */
package io.cloudx.sdk.adapter;

import io.cloudx.sdk.Destroyable;

public interface AdLoader extends Destroyable {
    void load(AdapterPayload payload);
}
