/*
 * Keeps drawable resource IDs in public static int fields that the rest of the app reads instead
 * of naming the resources itself. The class is abstract and declares no constructor or methods, so
 * it is only used through these statics. The first group stores literal hexadecimal IDs, and the
 * second copies values from the generated R.drawable class when the class is initialized. None of
 * the fields is final, so code that assigns one changes the value every later reader gets.
 */
package com.tordato.countryradios;

// Fields are named after their resource entry index
public abstract class DrawableIds {
    /**
     * These literals have no link to R, so they stay fixed whatever IDs a build assigns. Each one
     * must equal a real drawable ID, or a resource lookup with it fails.
     */
    public static int drawable276 = 0x7f080276;
    public static int drawable277 = 0x7f080277;
    public static int drawable27c = 0x7f08027c;
    public static int drawable27d = 0x7f08027d;
    public static int drawable27f = 0x7f08027f;
    public static int drawable283 = 0x7f080283;
    public static int drawable287 = 0x7f080287;
    public static int drawable28b = 0x7f08028b;
    public static int drawable28f = 0x7f08028f;
    public static int drawable292 = 0x7f080292;
    public static int drawable293 = 0x7f080293;
    public static int drawable294 = 0x7f080294;
    public static int drawable295 = 0x7f080295;
    public static int drawable297 = 0x7f080297;
    public static int drawable29a = 0x7f08029a;
    public static int drawable29b = 0x7f08029b;
    public static int drawable2a4 = 0x7f0802a4;
    public static int drawable3fe = 0x7f0803fe;
    public static int drawable40e = 0x7f08040e;
    public static int drawable414 = 0x7f080414;
    public static int drawable53f = 0x7f08053f;
    public static int drawable540 = 0x7f080540;
    public static int drawable541 = 0x7f080541;
    public static int drawable547 = 0x7f080547;
    public static int drawable548 = 0x7f080548;
    public static int drawable55d = 0x7f08055d;

    public static int drawable55e = 0x7f08055e;

    /**
     * From here on each value is read from R.drawable by resource name, so it follows the ID the
     * build gives that drawable.
     */
    public static int notificationIcon = R.drawable.ic_notification;
    public static int bottomMenuFirstIcon = R.drawable.ic_bottom_menu_home;
    public static int bottomMenuSecondIcon = R.drawable.ic_bottom_menu_favorites;
    public static int bottomMenuWorldIcon = R.drawable.ic_bottom_menu_world;
    public static int bottomMenuPodcastsIcon = R.drawable.ic_bottom_menu_podcasts;
    public static int bottomMenuLastIcon = R.drawable.ic_bottom_menu_settings;
    public static int bottomMenuNewsIcon = R.drawable.ic_bottom_menu_news;
    public static int bottomMenuIconBackground = R.drawable.bottom_menu_icon_background;
    public static int favoriteOn = R.drawable.ic_favorite_added;
    public static int favoriteOff = R.drawable.ic_favorite_empty;
    public static int defaultArtwork = R.drawable.default_artwork;
    public static int icPlay = R.drawable.ic_play;
    public static int icPause = R.drawable.ic_pause;
    public static int icFavoriteOn = R.drawable.ic_favorite_on;
    public static int icFavoriteOff = R.drawable.ic_favorite_off;

    public static int icTimerOn = R.drawable.ic_timer_on;
    public static int icTimerOff = R.drawable.ic_timer_off;
    public static int drawableResPrimary = R.drawable.tile_placeholder;
}
