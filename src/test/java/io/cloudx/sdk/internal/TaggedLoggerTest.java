/*
 * Registers a capturing sink on the global logger and logs once at each of the five levels through
 * a tagged logger. It then checks each entry's level and the tag prefix.
 */
package io.cloudx.sdk.internal;

import static org.junit.Assert.assertEquals;

import io.cloudx.sdk.LogLevel2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.junit.Test;

public class TaggedLoggerTest {
    @Test
    public void eachLevelReachesTheSinksAtItsOwnLevelWithTheTagInTheMessage() {
        List<Logger.LogEntry> entries = new ArrayList<>();
        Logger.instance.addHandler(new LogSink() {
            @Override public void onStart() {}
            @Override public void onStop() {}
            @Override public void log(@NotNull Logger.LogEntry entry) { entries.add(entry); }
        });
        // Messages from this logger get "[Tag] " in front, so warn("w") reaches the sink as "[Tag]
        // w".
        io.cloudx.sdk.Logger logger = Logger.instance.buildTagOnly("Tag");

        logger.verbose("v", null);
        logger.debug("d", null);
        logger.info("i", null);
        logger.warn("w", null);
        logger.error("e", null);
        // Removes the sink from the process-wide logger before asserting, so later logging does
        // not feed this list.
        Logger.instance.clearHandlers();

        List<LogLevel2> levels = new ArrayList<>();
        for (Logger.LogEntry entry : entries) levels.add(entry.getLevel());
        assertEquals(Arrays.asList(LogLevel2.VERBOSE, LogLevel2.DEBUG, LogLevel2.INFO, LogLevel2.WARN, LogLevel2.ERROR), levels);
        assertEquals("[Tag] w", entries.get(3).getMessage());
    }
}
