/*
 * Loads a Kotlin object by class name through reflection by reading its public static INSTANCE
 * field, and returns null on any failure. A class that is not found is only logged at debug level.
 * Every other failure, and a null INSTANCE, is logged as a warning or error. When a
 * MetricsTracker2 is given, it is also tracked as an adapter discovery failure event.
 */
package io.cloudx.sdk.internal.initialization;

import io.cloudx.sdk.ErrorCode;
import io.cloudx.sdk.Logger;
import io.cloudx.sdk.internal.telemetry.MetricsTracker2;
import io.cloudx.sdk.internal.telemetry.TelemetryError;
import io.cloudx.sdk.internal.telemetry.TelemetryEvent;

import java.lang.reflect.Field;

public final class AdapterLoader {
    public static final AdapterLoader INSTANCE = new AdapterLoader();

    // Bit 4 of the mask means the metrics tracker takes its default (null).
    public static Object loadAdapter$default(AdapterLoader adapterLoader, String className, Logger logger, MetricsTracker2 metricsTracker, int mask, Object marker) {
        if ((mask & 4) != 0) {
            metricsTracker = null;
        }
        // Every other mask bit is ignored; className and logger are passed through unchanged.
        return adapterLoader.loadAdapter(className, logger, metricsTracker);
    }

    // Loads the INSTANCE of a Kotlin object by class name; returns null on failure.
    public final Object loadAdapter(String className, Logger logger, MetricsTracker2 metricsTracker) {
        Object variable;
        try {
            Class adapterClass = Class.forName(className);
            Field field = adapterClass.getField("INSTANCE");
            // field.get(null) reads the static field; a non-static INSTANCE would fail here and
            // land in the Exception branch.
            Object result = field.get(null);
            variable = result;
            if (variable == null) {
                logger.warn("Adapter object INSTANCE is null: " + className, null);
                if (metricsTracker != null) {
                    metricsTracker.track(buildFailureEvent(className, "null INSTANCE", null));
                }
                // result is null here, so this branch returns null, like the failure branches.
                return result;
            }
            return result;
        } catch (LinkageError
                 linkageError) {
            logger.error("Adapter object failed to link: " + className, linkageError);
            if (metricsTracker != null) {
                metricsTracker.track(buildFailureEvent(className, "link failure", linkageError.toString()));
            }
            return null;
        } catch (ClassNotFoundException exception) {
            logger.debug("Adapter object not found: " + className, null);
            return null;
        } catch (NoSuchFieldException exception) {
            logger.error("Adapter object missing INSTANCE field: " + className, exception);
            if (metricsTracker != null) {
                metricsTracker.track(buildFailureEvent(className, "missing INSTANCE field", exception.toString()));
            }
            return null;
        } catch (Exception exception) {
            logger.error("Adapter object load failed: " + className, 
                    exception);
            if (metricsTracker != null) {
                metricsTracker.track(buildFailureEvent(className, "unexpected failure", exception.toString()));
            }
            return null;
        }


    }

    /**
     * Builds a discovery-failure event tagged with the adapterDiscoveryFailure error code. reason
     * is a short fixed label, and detail is the throwable's toString, or null.
     */
    public final TelemetryEvent.AdapterDiscoveryFailure buildFailureEvent(String className, String reason, String detail) {
        return new TelemetryEvent.AdapterDiscoveryFailure(
                className, new TelemetryError(ErrorCode.Companion.adapterDiscoveryFailure().getCode(), reason, detail)
        );
    }
}
