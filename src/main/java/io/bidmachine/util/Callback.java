package io.bidmachine.util;

/**
 * Receives a result through {@link Action#execute(Object)}.
 */
public interface Callback extends Action {
}
