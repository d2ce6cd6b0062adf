package io.bidmachine.iab;

/**
 * An error of an MRAID creative.
 */
public class IabError {

    public final String message;

    public IabError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
