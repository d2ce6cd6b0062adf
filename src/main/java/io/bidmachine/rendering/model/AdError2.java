/*
 * Carries a failure message, and toString() returns that message unchanged.
 */
package io.bidmachine.rendering.model;

/**
 * A failed request, with its message.
 */
public class AdError2 {

    public final String message;

    public AdError2(String message) {
        this.message = message;
    }

    public static AdError2 fromThrowable(Throwable throwable) {
        // Joins the class's simple name and its message: an IOException with message "timeout"
        // gives "IOException: timeout", and a null message gives "IOException: null".
        return new AdError2(throwable.getClass().getSimpleName() + ": " + throwable.getMessage());
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
