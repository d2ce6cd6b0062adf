/*
 * Exposes an ad's events as a StateFlow that observers can collect.
 */
package io.cloudx.sdk.internal.ads;

import kotlinx.coroutines.flow.StateFlow;

public interface AdEvents {
    StateFlow getEvents();
}
