/*
 * Marker type for a destroyable adapter; it declares nothing beyond Destroyable.
 */
package io.cloudx.sdk.adapter;

import io.cloudx.sdk.Destroyable;

public interface AdapterLifecycle extends Destroyable {
}
