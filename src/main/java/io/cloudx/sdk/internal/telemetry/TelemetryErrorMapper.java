/*
 * Copies an AdError's numeric code and message into a TelemetryError. The cause is stored as its
 * toString text, or as null when there is none.
 */
package io.cloudx.sdk.internal.telemetry;

import io.cloudx.sdk.AdError;

public abstract class TelemetryErrorMapper {
    public static final TelemetryError toTelemetryError(AdError adError) {
        String message = adError.getMessage();
        int code = adError.getCode().getCode();
        Throwable cause = adError.getCause();
        return new TelemetryError(code, message, cause != null ? cause.toString() : null);
    }
}
