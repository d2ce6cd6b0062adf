package com.tordato.countryradios;

/** The app's raw resources (Lottie animations), read from R. */
public final class RawResources {
    public static final int equalizerGray = R.raw.equalizer_gray;
    public static final int equalizerBlack = R.raw.equalizer_black;

    private RawResources() {
    }
}
