/*
 * Empty abstract class with no fields or methods; it cannot be instantiated directly.
 */
package com.ixnedor.sdk.internal;

public abstract class RenderingRequest {}
