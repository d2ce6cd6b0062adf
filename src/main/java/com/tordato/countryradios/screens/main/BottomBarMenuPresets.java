/*
 * Holds the fixed bottom-bar item sets that BottomNavigationMenus chooses from, plus the drawable
 * drawn behind every icon. Each list is built once at class load, and each getter returns that
 * same shared instance; BottomNavigationMenus filters into a new list rather than changing it.
 * List order becomes the order in which items are added to the bar.
 */
package com.tordato.countryradios.screens.main;

import com.tordato.countryradios.ActionIds;
import com.tordato.countryradios.AppStrings;
import com.tordato.countryradios.DrawableIds;

import java.util.List;

public abstract class BottomBarMenuPresets {
    /**
     * Five items in the order first, second, world, podcasts, last; world and podcasts may later
     * be dropped by the menu config.
     */
    public static final List defaultMenuItems = kotlin.collections.CollectionsKt.listOf(new BottomBarMenuItem[]{new BottomBarMenuItem(ActionIds.bottomMenuFirst, AppStrings.bottomMenuFirstTitle, DrawableIds.bottomMenuFirstIcon), new BottomBarMenuItem(ActionIds.bottomMenuSecond, AppStrings.bottomMenuSecondTitle, DrawableIds.bottomMenuSecondIcon), new BottomBarMenuItem(ActionIds.bottomMenuWorld, AppStrings.bottomMenuWorldTitle, DrawableIds.bottomMenuWorldIcon), new BottomBarMenuItem(ActionIds.bottomMenuPodcasts, AppStrings.bottomMenuPodcastsTitle, DrawableIds.bottomMenuPodcastsIcon), new BottomBarMenuItem(ActionIds.bottomMenuLast, AppStrings.bottomMenuLastTitle, DrawableIds.bottomMenuLastIcon)});

    /**
     * Four items with no world entry; the second slot uses its own action id and title but reuses
     * the regular second icon.
     */
    public static final List alternateMenuItems = kotlin.collections.CollectionsKt.listOf(new BottomBarMenuItem[]{new BottomBarMenuItem(ActionIds.bottomMenuFirst, AppStrings.bottomMenuFirstTitle, DrawableIds.bottomMenuFirstIcon), new BottomBarMenuItem(ActionIds.bottomMenuSecondAlt, AppStrings.bottomMenuSecondAltTitle, DrawableIds.bottomMenuSecondIcon), new BottomBarMenuItem(ActionIds.bottomMenuPodcasts, AppStrings.bottomMenuPodcastsTitle, DrawableIds.bottomMenuPodcastsIcon), new BottomBarMenuItem(ActionIds.bottomMenuLast, AppStrings.bottomMenuLastTitle, DrawableIds.bottomMenuLastIcon)});

    /**
     * Same as the default set, except the last slot is replaced by the news item.
     */
    public static final List newsMenuItems = kotlin.collections.CollectionsKt.listOf(new BottomBarMenuItem[]{new BottomBarMenuItem(ActionIds.bottomMenuFirst, AppStrings.bottomMenuFirstTitle, DrawableIds.bottomMenuFirstIcon), new BottomBarMenuItem(ActionIds.bottomMenuSecond, AppStrings.bottomMenuSecondTitle, DrawableIds.bottomMenuSecondIcon), new BottomBarMenuItem(ActionIds.bottomMenuWorld, AppStrings.bottomMenuWorldTitle, DrawableIds.bottomMenuWorldIcon), new BottomBarMenuItem(ActionIds.bottomMenuPodcasts, AppStrings.bottomMenuPodcastsTitle, DrawableIds.bottomMenuPodcastsIcon), new BottomBarMenuItem(ActionIds.bottomMenuNews, AppStrings.bottomMenuNewsTitle, DrawableIds.bottomMenuNewsIcon)});

    /**
     * Template drawable layered beneath each item icon and tinted per checked state.
     */
    public static final int iconBackgroundRes = DrawableIds.bottomMenuIconBackground;

    public static final List getAlternateMenuItems() {
        return alternateMenuItems;
    }

    public static final List getDefaultMenuItems() {
        return defaultMenuItems;
    }

    public static final int getIconBackgroundRes() {
        return iconBackgroundRes;
    }

    public static final List getNewsMenuItems() {
        return newsMenuItems;
    }
}
