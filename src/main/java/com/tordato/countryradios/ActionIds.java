package com.tordato.countryradios;

/** The app's view ids, read from R. */
public final class ActionIds {
    public static final int suggestionsHeader = R.id.suggestionsHeader;
    public static final int suggestionsHeaderText = R.id.suggestionsHeaderText;
    public static final int suggestion1Container = R.id.suggestion1Container;
    public static final int suggestion2Container = R.id.suggestion2Container;
    public static final int suggestion3Container = R.id.suggestion3Container;
    public static final int suggestion4Container = R.id.suggestion4Container;
    public static final int suggestion1Title = R.id.suggestion1Title;
    public static final int suggestion2Title = R.id.suggestion2Title;
    public static final int suggestion3Title = R.id.suggestion3Title;
    public static final int suggestion4Title = R.id.suggestion4Title;
    public static final int suggestion1Image = R.id.suggestion1Image;
    public static final int suggestion2Image = R.id.suggestion2Image;
    public static final int suggestion3Image = R.id.suggestion3Image;
    public static final int suggestion4Image = R.id.suggestion4Image;

    public static final int bottomMenuFirst = R.id.bottomMenuFirst;
    public static final int bottomMenuSecond = R.id.bottomMenuSecond;
    public static final int bottomMenuSecondAlt = R.id.bottomMenuSecondAlt;
    public static final int bottomMenuWorld = R.id.bottomMenuWorld;
    public static final int bottomMenuPodcasts = R.id.bottomMenuPodcasts;
    public static final int bottomMenuLast = R.id.bottomMenuLast;
    public static final int bottomMenuNews = R.id.bottomMenuNews;

    public static final int snackbar_outside = R.id.snackbar_outside;
    public static final int snackbar_content = R.id.snackbar_content;
    public static final int snackbar_message = R.id.snackbar_message;
    public static final int snackbar_positive = R.id.snackbar_positive;
    public static final int snackbar_negative = R.id.snackbar_negative;

    public static final int skipButton = R.id.skipButton;
    public static final int playButton = R.id.playButton;

    private ActionIds() {
    }
}
