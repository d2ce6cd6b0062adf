package io.bidmachine.rendering.model;

/**
 * Why an ad form could not load or show.
 */
public class RenderingError {

    public final String message;

    public RenderingError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
