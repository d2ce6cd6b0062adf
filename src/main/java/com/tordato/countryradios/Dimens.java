/*
 * Holds the dimension resource ids for notification image corners and card elevations; resolving
 * them through Resources gives pixel values.
 */
package com.tordato.countryradios;

/** The app's dimensions, read from R. */
public final class Dimens {
    public static final int notificationImageCornerRadius = R.dimen.notification_image_corner_radius;

    public static final int cardElevation = R.dimen.card_elevation_default;
    public static final int selectedCardElevation = R.dimen.card_elevation_selected;

    private Dimens() {
    }
}
