/*
 * Destination for log entries, with start and stop hooks whose static defaults do nothing.
 */
package io.cloudx.sdk.internal;

import org.jetbrains.annotations.NotNull;

public interface LogSink {
    void onStart();
    void onStop();
    void log(@NotNull Logger.LogEntry logEntry);

    /**
     * Implementers call these helpers from onStart and onStop to keep the empty default behaviour.
     */
    abstract class LogSinkDefaults {
        static public void onStart(LogSink self) {}
        static public void onStop(LogSink self) {}
    }
}
