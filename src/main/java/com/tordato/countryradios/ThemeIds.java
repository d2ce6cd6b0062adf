package com.tordato.countryradios;

/** The app's themes, read from R. */
public final class ThemeIds {
    public static final int alertDialogTheme = R.style.AlertDialogTheme;

    private ThemeIds() {
    }
}
