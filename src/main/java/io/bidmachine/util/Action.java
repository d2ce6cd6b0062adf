package io.bidmachine.util;

/**
 * An action run with one parameter.
 */
public interface Action {

    void execute(Object param);
}
