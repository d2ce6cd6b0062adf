/*
 * LogSink that filters entries against a minimum level shared across the whole process. Instance
 * is the shared singleton, but minLevel is static, so the getter and setter on any instance read
 * and write the same value. log first compares priorities, then dispatches on the entry's level
 * among the five named levels and NONE.
 */
package io.cloudx.sdk.internal;

import io.cloudx.sdk.LogLevel2;

import kotlin.NoWhenBranchMatchedException;

import org.jetbrains.annotations.NotNull;

final public class Logger2 implements LogSink {
    static final public Logger2 Instance = new Logger2();

    /**
     * Starts at NONE. It is static and volatile, so a level set on one thread is seen by later log
     * calls on other threads.
     */
    public static volatile LogLevel2 minLevel = LogLevel2.NONE;

    final public LogLevel2 getMinLevel() {
        return minLevel;
    }

    /**
     * Writes the static field, so the change affects every Logger2, not just this instance.
     */
    final public void setMinLevel(LogLevel2 logLevel) {
        Logger2.minLevel = logLevel;
    }

    @Override
    public void log(@NotNull Logger.LogEntry entry) {
        // An entry passes only when its priority is at least minLevel's. For example, an entry
        // with priority 3 against a minLevel with priority 4 is skipped without reading its
        // fields.
        if (entry.getLevel().getPriority() >= minLevel.getPriority()) {
            LogLevel2 level = entry.getLevel();
            if (level == LogLevel2.VERBOSE) {
                entry.getTag();
                entry.getMessage();
                entry.getThrowable();
            } else if (level == LogLevel2.DEBUG) {
                entry.getTag();
                entry.getMessage();
                entry.getThrowable();
            } else if (level == LogLevel2.INFO) {
                entry.getTag();
                entry.getMessage();
                entry.getThrowable();
            } else if (level == LogLevel2.WARN) {
                entry.getTag();
                entry.getMessage();
                entry.getThrowable();
            } else if (level == LogLevel2.ERROR) {
                entry.getTag();
                entry.getMessage();
                entry.getThrowable();
            } else if (level != LogLevel2.NONE) {
                throw new NoWhenBranchMatchedException();
            }
        }
    }

    /**
     * Start and stop delegate to LogSink's empty defaults.
     */
    @Override
    public void onStart() {
        LogSinkDefaults.onStart(this);
    }

    @Override
    public void onStop() {
        LogSinkDefaults.onStop(this);
    }
}
