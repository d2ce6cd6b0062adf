package io.bidmachine.rendering.model;

/**
 * An event of a shown ad, as a request is made for it.
 */
public class Event {

    public final EventType type;

    public Event(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }
}
