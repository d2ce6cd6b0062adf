/*
 * Holds one request type string, fixed at construction.
 */
package com.ixnedor.sdk.internal;

public final class RequestParams {
    public final String requestType;

    public RequestParams(String requestType) {
        this.requestType = requestType;
    }
}
