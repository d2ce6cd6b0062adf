package com.garlano.itunerlib;

/** The library's styleable attributes, read from R. */
public final class StyleableResources {
    public static final int[] RoundedImageView = R.styleable.RoundedImageView;
    public static final int RoundedImageView_cornerRadius = R.styleable.RoundedImageView_cornerRadius;

    private StyleableResources() {
    }
}
