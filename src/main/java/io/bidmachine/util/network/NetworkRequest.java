package io.bidmachine.util.network;

/**
 * A request that RequestFactory makes for an event.
 */
public interface NetworkRequest {
}
