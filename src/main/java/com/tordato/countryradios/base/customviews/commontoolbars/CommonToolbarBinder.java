/*
 * Wires the click handlers and list/grid selector of the two toolbar header views to navigation,
 * analytics, GamesRepository and the listing-type store. bindHeader and bindSearchHeader attach
 * lambdas that forward to the static handlers below, passing along the objects they capture. Each
 * binder that wires the selector creates a ListingTypeSaver for later selections and then shows
 * the mode stored in ListingTypeStore, so the selector starts from the saved value. A settings
 * click from either header runs the same steps: notify the repository, log ClickedSettings, then
 * navigate to settings.
 */
package com.tordato.countryradios.base.customviews.commontoolbars;

import android.app.Application;
import android.view.View;

import androidx.navigation.NavController;

import com.garlano.gamesapi.repository.GamesRepository;
import com.garlano.ituner.managers.analytics.AnalyticsTracker;
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent;
import com.tordato.countryradios.MainNavDirections;
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;
import com.tordato.countryradios.base.customviews.SearchDynamicHeaderView;
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType;
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeSaver;
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeStore;
import com.tordato.countryradios.screens.main.MainScreenPresenter;

import kotlin.NoWhenBranchMatchedException;

public abstract class CommonToolbarBinder {
    /**
     * Both apply methods only pass the selection to the saver. They do exactly the same thing.
     */
    public static final void applyListingType(ListingTypeSaver listingTypeSaver, boolean z) {
        listingTypeSaver.save(z);
    }

    public static final void applySearchListingType(ListingTypeSaver listingTypeSaver, boolean z) {
        listingTypeSaver.save(z);
    }

    /**
     * The favorites button is optional on this header and is wired only when present. The settings
     * button and listing selector are used with no null check.
     */
    public static final void bindHeader(MainActivityDynamicHeader mainActivityDynamicHeader, Application application, boolean showListingType, NavController navController, GamesRepository gamesRepository, AnalyticsTracker analyticsTracker, MainScreenPresenter mainScreenPresenter) {
        View btnFavorites = mainActivityDynamicHeader.getBtnFavorites();
        if (btnFavorites != null) {
            btnFavorites.setOnClickListener(view -> onFavoritesClick(gamesRepository, analyticsTracker, navController, view));
        }
        mainActivityDynamicHeader.getBtnSettings().setOnClickListener(view -> onSettingsClick(gamesRepository, analyticsTracker, navController, view));
        mainActivityDynamicHeader.setOnSearchClickListener(view -> onSearchClick(mainScreenPresenter, view));
        // Returning here skips both the saver and the stored-mode load, so a
        // hidden selector neither saves nor shows the setting.
        if (!showListingType) {
            mainActivityDynamicHeader.getListingType().setVisibility(View.GONE);
            return;
        }
        // A new saver is made on each bind, and the selector's lambda captures it, keeping it
        // alive for as long as the listener stays set.
        final ListingTypeSaver listingTypeSaver = new ListingTypeSaver(application, analyticsTracker);
        mainActivityDynamicHeader.getListingType().setOnListTypeSelected(selected -> applyListingType(listingTypeSaver, selected));
        // The switch maps the stored ListingType to the selector's grid flag: LIST gives false and
        // GRID gives true. Any other value throws NoWhenBranchMatchedException.
        ListingType listingType = ListingTypeStore.INSTANCE.getListingType(application);
        boolean isGrid;
        switch (listingType) {
            case LIST:
                isGrid = false;
                break;
            case GRID:
                isGrid = true;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        mainActivityDynamicHeader.getListingType().setGridMode(isGrid, false);
    }

    /**
     * Unlike bindHeader, this method always wires the selector and has no favorites or search
     * handler. Its back button calls navigateUp.
     */
    public static final void bindSearchHeader(SearchDynamicHeaderView searchDynamicHeaderView, Application application, NavController navController, GamesRepository gamesRepository, AnalyticsTracker analyticsTracker) {
        searchDynamicHeaderView.getBtnSettings().setOnClickListener(view -> onSearchSettingsClick(gamesRepository, analyticsTracker, navController, view));
        searchDynamicHeaderView.getBackButton().setOnClickListener(view -> onBackClick(navController, view));
        final ListingTypeSaver listingTypeSaver = new ListingTypeSaver(application, analyticsTracker);
        searchDynamicHeaderView.getListingType().setOnListTypeSelected(selected -> applySearchListingType(listingTypeSaver, selected));
        ListingType listingType = ListingTypeStore.INSTANCE.getListingType(application);
        boolean isGrid;
        switch (listingType) {
            case LIST:
                isGrid = false;
                break;
            case GRID:
                isGrid = true;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        searchDynamicHeaderView.getListingType().setGridMode(isGrid, false);
    }

    public static final void onBackClick(NavController navController, View view) {
        navController.navigateUp();
    }

    /**
     * The repository is told first, then two analytics events are logged, then navigation to
     * favorites runs. An exception in an earlier step stops the later ones.
     */
    public static final void onFavoritesClick(GamesRepository gamesRepository, AnalyticsTracker analyticsTracker, NavController navController, View view) {
        gamesRepository.onFavoritesClicked();
        analyticsTracker.logEvent(AnalyticsEvent.ClickedToolbarFavorites.INSTANCE);
        analyticsTracker.logEvent(AnalyticsEvent.ClickedFavorites.INSTANCE);
        navController.navigate(MainNavDirections.Companion.actionToFavorites());
    }

    public static final void onSearchClick(MainScreenPresenter mainScreenPresenter, View view) {
        mainScreenPresenter.openSearch();
    }

    /**
     * Runs the same three steps as onSettingsClick.
     */
    public static final void onSearchSettingsClick(GamesRepository gamesRepository, AnalyticsTracker analyticsTracker, NavController navController, View view) {
        gamesRepository.onSettingsClicked();
        analyticsTracker.logEvent(AnalyticsEvent.ClickedSettings.INSTANCE);
        navController.navigate(MainNavDirections.Companion.actionToSettings());
    }

    public static final void onSettingsClick(GamesRepository gamesRepository, AnalyticsTracker analyticsTracker, NavController navController, View view) {
        gamesRepository.onSettingsClicked();
        analyticsTracker.logEvent(AnalyticsEvent.ClickedSettings.INSTANCE);
        navController.navigate(MainNavDirections.Companion.actionToSettings());
    }
}
