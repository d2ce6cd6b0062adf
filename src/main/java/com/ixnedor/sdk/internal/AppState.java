/*
 * An empty final class with no fields, methods or behaviour.
 */
package com.ixnedor.sdk.internal;

public final class AppState {}
