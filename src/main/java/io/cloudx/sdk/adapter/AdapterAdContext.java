/*
 * Marker type for an ad context that adds nothing beyond being Destroyable.
 */
package io.cloudx.sdk.adapter;

import io.cloudx.sdk.Destroyable;

public interface AdapterAdContext extends Destroyable {
}
