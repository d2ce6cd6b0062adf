/*
 * Holds the colour resource ids for the bottom menu, the equalizer, the snackbar and tooltips.
 * Each id is resolved with ContextCompat.getColor or Resources.getColor, which return the value
 * for the current configuration, such as a night-mode qualifier.
 */
package com.tordato.countryradios;

/** The app's colours, read from R. */
public final class ColorResources {
    public static final int bottomMenuItemNormalBackground = R.color.bottom_menu_item_normal_background;
    public static final int bottomMenuItemActive = R.color.bottom_menu_item_active;
    public static final int bottomMenuItemNormal = R.color.bottom_menu_item_normal;
    public static final int bottomMenuItemActiveForeground = R.color.bottom_menu_item_active_foreground;
    public static final int equalizerTint = R.color.equalizer_tint;

    public static final int snackbar_background = R.color.snackbar_background;
    public static final int tooltipBackground = R.color.tooltip_background;
    public static final int tooltipText = R.color.tooltip_text;
    public static final int tooltipOverlay = R.color.tooltip_overlay;
    public static final int tooltipOverlayPadding = R.color.tooltip_overlay_padding;

    /**
     * No instances are made; only the constants are used.
     */
    private ColorResources() {
    }
}
