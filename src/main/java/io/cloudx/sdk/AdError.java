/*
 * Read-only view of an ad error: code, message, detail and cause.
 */
package io.cloudx.sdk;

public interface AdError {
    ErrorCode getCode();

    String getMessage();

    String getDetail();

    Throwable getCause();
}
