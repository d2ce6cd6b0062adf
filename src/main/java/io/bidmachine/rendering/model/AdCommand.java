package io.bidmachine.rendering.model;

/**
 * A command sent to a shown ad.
 */
public enum AdCommand {
    Pause, Resume, Close
}
