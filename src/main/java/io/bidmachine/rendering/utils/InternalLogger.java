/*
 * Adapts the Logger interface to Log2: errors and warnings both go to Log2's warning calls, and
 * debug messages go to its debug calls. Messages arrive as lazy suppliers and are invoked only
 * when Log2 is enabled. A null source selects the variant that takes only the message.
 */
package io.bidmachine.rendering.utils;

import io.bidmachine.rendering.internal.Log2;
import io.bidmachine.util.log.Logger;

import kotlin.jvm.functions.Function0;

public final class InternalLogger implements Logger {

    @Override
    public void error(Object source, Function0 message) {
        logWarning(source, message);
    }

    @Override
    public void debug(Object source, Function0 message) {
        logDebug(source, message);
    }

    @Override
    public void warning(Object source, Function0 message) {
        logWarning(source, message);
    }

    public final void logDebug(Object source, Function0 message) {
        if (!Log2.isEnabled()) return;
        if (source != null) {
            Log2.debug(source, (String) message.invoke());
        } else {
            Log2.debugMessage((String) message.invoke());
        }
    }

    public final void logWarning(Object source, Function0 message) {
        if (!Log2.isEnabled()) return;
        if (source != null) {
            Log2.warning(source, (String) message.invoke());
        } else {
            Log2.warningMessage((String) message.invoke());
        }
    }
}
