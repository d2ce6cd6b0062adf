/*
 * View resource ids for the close, mute, replay and skip buttons, each in a reassignable static
 * field.
 */
package io.bidmachine.rendering;

public abstract class ViewIds {
    public static int closeButton = R.id.mad_close_button;
    public static int muteButton = R.id.mad_mute_button;
    public static int replayButton = R.id.mad_replay_button;
    public static int skipButton = R.id.mad_skip_button;
}
