/*
 * Stateless payload singleton for loads that need no payload data.
 */
package io.cloudx.sdk.internal.adapter;

import io.cloudx.sdk.adapter.AdapterPayload;

final public class EmptyPayload implements AdapterPayload {
    static public final EmptyPayload Instance = new EmptyPayload();
}
