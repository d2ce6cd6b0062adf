/*
 * Empty marker for data handed to a loader's load call; EmptyPayload is one instance.
 */
package io.cloudx.sdk.adapter;

public interface AdapterPayload {
}
