/*
 * Immutable holder for one string; toString returns the wrapped value itself, which may be null.
 */
package io.bidmachine.util;

public final class StringWrapper {

    public final String value;

    public StringWrapper(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

    @java.lang.Override
    public String toString() {
        return value;
    }
}
