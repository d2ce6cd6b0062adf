package io.cloudx.sdk.adapter;

/**
 * Marker interface with no members; implementers provide no methods.
 */
public interface AdapterInfo {
}
