package io.bidmachine.rendering.model;

/**
 * One ad's rendering session, named by its id.
 */
public class AdSession {

    public final String id;

    public AdSession(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
