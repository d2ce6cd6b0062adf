/*
 * Single-method factory that builds a NetworkRequest for an event from a type, URL, connections,
 * payload data and a one-argument callback.
 */
package io.bidmachine.rendering.utils;

import io.bidmachine.rendering.model.Event;
import io.bidmachine.util.network.NetworkRequest;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Creates network requests.
 */
public interface RequestFactory {
    NetworkRequest createRequest(
        String type,
        Event event,
        String url,
        List connections,
        String data,
        Function1 callback
    );
}
