package com.tordato.countryradios;

/** The app's dimensions, read from R. */
public final class Dimens {
    public static final int notificationImageCornerRadius = R.dimen.notification_image_corner_radius;

    private Dimens() {
    }
}
