package io.cloudx.sdk.adapter;

/**
 * Marker interface with no members, so any class can implement it.
 */
public interface AdapterListener {
}
