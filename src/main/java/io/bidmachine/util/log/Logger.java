package io.bidmachine.util.log;

import kotlin.jvm.functions.Function0;

/**
 * Logs a lazily built message for a source object.
 */
public interface Logger {

    void error(Object source, Function0 message);

    void debug(Object source, Function0 message);

    void warning(Object source, Function0 message);
}
