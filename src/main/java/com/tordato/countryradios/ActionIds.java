/*
 * Re-exports view and navigation ids from the app's R class as static int constants, so code can
 * refer to layout views through fields of one holder. Each field copies its R.id value once, when
 * the class initializes, and no field changes afterwards. The ids fall into groups: four numbered
 * suggestion slots, the bottom menu items, the snackbar parts, and the views shared by lists,
 * headers, cards and the player.
 */
package com.tordato.countryradios;

/** The app's view ids, read from R. */
public final class ActionIds {
    /**
     * Each suggestion slot N has a container, a title and an image id. The four sets are parallel,
     * so slot 3 uses suggestion3Container, suggestion3Title and suggestion3Image together.
     */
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

    /**
     * Bottom menu item ids. bottomMenuSecond and bottomMenuSecondAlt come from two separate R
     * entries, so they are distinct ids.
     */
    public static final int bottomMenuFirst = R.id.bottomMenuFirst;
    public static final int bottomMenuSecond = R.id.bottomMenuSecond;
    public static final int bottomMenuSecondAlt = R.id.bottomMenuSecondAlt;
    public static final int bottomMenuWorld = R.id.bottomMenuWorld;
    public static final int bottomMenuPodcasts = R.id.bottomMenuPodcasts;
    public static final int bottomMenuLast = R.id.bottomMenuLast;
    public static final int bottomMenuNews = R.id.bottomMenuNews;

    /**
     * The snackbar ids keep the underscore style of their R names, unlike the camel-case fields in
     * the rest of the class.
     */
    public static final int snackbar_outside = R.id.snackbar_outside;
    public static final int snackbar_content = R.id.snackbar_content;
    public static final int snackbar_message = R.id.snackbar_message;
    public static final int snackbar_positive = R.id.snackbar_positive;
    public static final int snackbar_negative = R.id.snackbar_negative;

    public static final int skipButton = R.id.skipButton;
    public static final int playButton = R.id.playButton;

    /**
     * From here on, the ids name views used across several layouts. Each field name matches its
     * R.id entry, except for the one noted below.
     */
    public static final int btnBack = R.id.btnBack;
    public static final int btnSettings = R.id.btnSettings;
    public static final int btnFavorites = R.id.btnFavorites;
    public static final int layoutHeader = R.id.layoutHeader;
    public static final int listingType = R.id.listingType;
    public static final int titleBar = R.id.titleBar;
    public static final int titleText = R.id.titleText;
    public static final int actionButton = R.id.actionButton;
    public static final int contentFrame = R.id.contentFrame;
    public static final int searchField = R.id.searchField;
    public static final int clearButton = R.id.clearButton;
    public static final int backButton = R.id.backButton;
    public static final int listingTitle = R.id.listingTitle;
    public static final int listingContainer = R.id.listingContainer;
    public static final int progressBar = R.id.progressBar;
    public static final int recyclerView = R.id.recyclerView;
    public static final int emptyText = R.id.emptyText;
    public static final int favoriteButton = R.id.favoriteButton;
    public static final int logoImage = R.id.logoImage;
    public static final int artworkImage = R.id.artworkImage;
    public static final int nameText = R.id.nameText;
    public static final int genreText = R.id.genreText;
    public static final int infoLayout = R.id.infoLayout;
    public static final int itemIcon = R.id.itemIcon;
    public static final int itemTitle = R.id.itemTitle;
    public static final int itemSubtitle = R.id.itemSubtitle;
    public static final int cardIcon = R.id.cardIcon;
    public static final int cardTitle = R.id.cardTitle;
    public static final int cardSubtitle = R.id.cardSubtitle;
    public static final int btnAction = R.id.btnAction;
    public static final int textTitle = R.id.textTitle;
    public static final int textSubtitle = R.id.textSubtitle;
    public static final int textDescription = R.id.textDescription;
    public static final int searchResultsPrimary = R.id.searchResultsPrimary;
    public static final int searchResultsSecondary = R.id.searchResultsSecondary;
    /**
     * Unlike the other fields, this one carries R.id.nav_search under a different name, so search
     * code reaches that id through searchNavGraph.
     */
    public static final int searchNavGraph = R.id.nav_search;
    public static final int loadingAnimation = R.id.loadingAnimation;
    public static final int playingAnimation = R.id.playingAnimation;
    public static final int artworkCard = R.id.artworkCard;
    public static final int artworkFrame = R.id.artworkFrame;
    public static final int btnClose = R.id.btnClose;
    public static final int btnFavorite = R.id.btnFavorite;
    public static final int btnNext = R.id.btnNext;
    public static final int btnPlayPause = R.id.btnPlayPause;
    public static final int btnPrevious = R.id.btnPrevious;
    public static final int artwork = R.id.artwork;
    public static final int layoutControls = R.id.layoutControls;
    public static final int layoutInfo = R.id.layoutInfo;
    public static final int textLabel = R.id.textLabel;
    public static final int iconLeft = R.id.iconLeft;
    public static final int iconRight = R.id.iconRight;

    /**
     * The private constructor keeps this constant holder from being instantiated from outside the
     * class.
     */
    private ActionIds() {
    }
}
