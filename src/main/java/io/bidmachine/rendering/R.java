package io.bidmachine.rendering;

/**
 * The resource ids this package names, read from the app's R: the build runs aapt for the app's
 * package only.
 */
public final class R {

    public static final class color {
        public static final int mad_primary_color = com.tordato.countryradios.R.color.mad_primary_color;
        public static final int mad_secondary_color = com.tordato.countryradios.R.color.mad_secondary_color;
    }

    public static final class drawable {
        public static final int mad_ic_close = com.tordato.countryradios.R.drawable.mad_ic_close;
        public static final int mad_ic_play = com.tordato.countryradios.R.drawable.mad_ic_play;
    }

    public static final class layout {
        public static final int mad_expanded_layout = com.tordato.countryradios.R.layout.mad_expanded_layout;
    }

    public static final class string {
        public static final int mad_close_button_label = com.tordato.countryradios.R.string.mad_close_button_label;
    }

    public static final class id {
        public static final int mad_expanded_container = com.tordato.countryradios.R.id.mad_expanded_container;
        public static final int mad_close_button = com.tordato.countryradios.R.id.mad_close_button;
        public static final int mad_mute_button = com.tordato.countryradios.R.id.mad_mute_button;
        public static final int mad_replay_button = com.tordato.countryradios.R.id.mad_replay_button;
        public static final int mad_skip_button = com.tordato.countryradios.R.id.mad_skip_button;
    }
}
