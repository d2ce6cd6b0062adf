package io.bidmachine.rendering.model;

/**
 * The kinds of ad form AdFormFactory makes.
 */
public enum AdType {
    Video, Label, Image, Mraid, Progress, Countdown
}
