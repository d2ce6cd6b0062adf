/*
 * Value object carrying one telemetry sample rate, with equality, hashing and text form all based
 * on that rate.
 */
package io.cloudx.sdk.internal.telemetry;

public final class TelemetryMetricConfig {
    public final double sampleRate;

    public TelemetryMetricConfig(double sampleRate) {
        this.sampleRate = sampleRate;
    }

    public final double getSampleRate() {
        return this.sampleRate;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(this.sampleRate);
    }

    @Override
    public String toString() {
        return "TelemetryMetricConfig(sampleRate=" + this.sampleRate + ")";
    }

    @Override
    public boolean equals(Object other) {
         if (this != other) {
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This
            // matches Double.hashCode, so equal objects hash alike.
            return (other instanceof TelemetryMetricConfig) && Double.compare(this.sampleRate, ((TelemetryMetricConfig) other).sampleRate) == 0;
        } else {
            return true;
        }
    }
}
