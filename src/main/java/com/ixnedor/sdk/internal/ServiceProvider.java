package com.ixnedor.sdk.internal;

/**
 * Hands out a service, created or looked up on each call
 */
public interface ServiceProvider {
    Object get();
}
