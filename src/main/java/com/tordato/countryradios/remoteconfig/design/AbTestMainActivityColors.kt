/*
 * Holds remotely configured day and night colors for the main screen's home tabs and bottom menu,
 * each stored as a nullable color int. parse builds an instance from a JSON string. It takes every
 * key it can read and keeps the fallback instance's value for the rest, so calls can be layered
 * starting from DEFAULT. At draw time, each getter checks the given Context's current ui mode
 * through isNightMode and returns either the night or the day field of one pair. A null result
 * means no color was supplied for that slot.
 */
package com.tordato.countryradios.remoteconfig.design

import android.content.Context
import android.content.res.Configuration
import com.garlano.android.view.ViewUtils
import org.json.JSONObject

/**
 * Twenty-eight fields in fourteen Day/Night pairs. DEFAULT passes them by position, so adding or
 * removing a field means adjusting that list to keep the same count.
 */
data class AbTestMainActivityColors(
    val homeTabsBackgroundColorDay: Int?,
    val homeTabsBackgroundColorNight: Int?,
    val homeTabsIndicatorBackgroundColorDay: Int?,
    val homeTabsIndicatorBackgroundColorNight: Int?,
    val homeTabsTabBackgroundColorDay: Int?,
    val homeTabsTabBackgroundColorNight: Int?,
    val homeTabsTabStrokeActiveColorDay: Int?,
    val homeTabsTabStrokeActiveColorNight: Int?,
    val homeTabsTabStrokeInactiveColorDay: Int?,
    val homeTabsTabStrokeInactiveColorNight: Int?,
    val homeTabsTextActiveColorDay: Int?,
    val homeTabsTextActiveColorNight: Int?,
    val homeTabsTextInactiveColorDay: Int?,
    val homeTabsTextInactiveColorNight: Int?,
    val bottomMenuBackgroundColorDay: Int?,
    val bottomMenuBackgroundColorNight: Int?,
    val bottomMenuItemActiveBackgroundColorDay: Int?,
    val bottomMenuItemActiveBackgroundColorNight: Int?,
    val bottomMenuItemActiveForegroundColorDay: Int?,
    val bottomMenuItemActiveForegroundColorNight: Int?,
    val bottomMenuItemActiveTextColorDay: Int?,
    val bottomMenuItemActiveTextColorNight: Int?,
    val bottomMenuItemNormalBackgroundColorDay: Int?,
    val bottomMenuItemNormalBackgroundColorNight: Int?,
    val bottomMenuItemNormalForegroundColorDay: Int?,
    val bottomMenuItemNormalForegroundColorNight: Int?,
    val bottomMenuItemNormalTextColorDay: Int?,
    val bottomMenuItemNormalTextColorNight: Int?,
) {
    /**
     * Masks uiMode down to its night bits and treats anything other than UI_MODE_NIGHT_NO as
     * night, so UI_MODE_NIGHT_UNDEFINED also picks the night colors. Infix and binds tighter than
     * !=, so the mask applies before the comparison. For example, uiMode 0x21 gives 0x21 and 0x30
     * = 0x20, which differs from 0x10 and yields true.
     */
    fun isNightMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK != Configuration.UI_MODE_NIGHT_NO

    // ---- Home Tabs ----
    fun homeTabsBackgroundColor(context: Context) = if (isNightMode(context)) homeTabsBackgroundColorNight else homeTabsBackgroundColorDay
    /**
     * Each getter re-reads the configuration on every call, so its result follows the given
     * Context's mode at call time rather than at parse time. The indicator pair is filled from the
     * home_tabs_active_background keys in parse.
     */
    fun homeTabsIndicatorBackgroundColor(context: Context) = if (isNightMode(context)) homeTabsIndicatorBackgroundColorNight else homeTabsIndicatorBackgroundColorDay
    fun homeTabsTabBackgroundColor(context: Context) = if (isNightMode(context)) homeTabsTabBackgroundColorNight else homeTabsTabBackgroundColorDay
    /**
     * Active and inactive strokes come from separate JSON keys, so one can be set while the other
     * stays null.
     */
    fun homeTabsTabStrokeActiveColor(context: Context) = if (isNightMode(context)) homeTabsTabStrokeActiveColorNight else homeTabsTabStrokeActiveColorDay
    fun homeTabsTabStrokeInactiveColor(context: Context) = if (isNightMode(context)) homeTabsTabStrokeInactiveColorNight else homeTabsTabStrokeInactiveColorDay
    fun homeTabsTextActiveColor(context: Context) = if (isNightMode(context)) homeTabsTextActiveColorNight else homeTabsTextActiveColorDay
    fun homeTabsTextInactiveColor(context: Context) = if (isNightMode(context)) homeTabsTextInactiveColorNight else homeTabsTextInactiveColorDay

    // ---- Bottom Menu ----
    fun bottomMenuBackgroundColor(context: Context) = if (isNightMode(context)) bottomMenuBackgroundColorNight else bottomMenuBackgroundColorDay
    /**
     * The bottom menu getters follow the same rule: they return the night field when isNightMode
     * is true and the day field otherwise. A getter returns null when its chosen field is null,
     * even if the other field of the pair is set.
     */
    fun bottomMenuItemActiveBackgroundColor(context: Context) = if (isNightMode(context)) bottomMenuItemActiveBackgroundColorNight else bottomMenuItemActiveBackgroundColorDay
    fun bottomMenuItemActiveForegroundColor(context: Context) = if (isNightMode(context)) bottomMenuItemActiveForegroundColorNight else bottomMenuItemActiveForegroundColorDay
    fun bottomMenuItemActiveTextColor(context: Context) = if (isNightMode(context)) bottomMenuItemActiveTextColorNight else bottomMenuItemActiveTextColorDay
    /**
     * The normal pairs are read from the bottom_menu_item_normal_* keys, independently of the
     * active pairs above.
     */
    fun bottomMenuItemNormalBackgroundColor(context: Context) = if (isNightMode(context)) bottomMenuItemNormalBackgroundColorNight else bottomMenuItemNormalBackgroundColorDay
    fun bottomMenuItemNormalForegroundColor(context: Context) = if (isNightMode(context)) bottomMenuItemNormalForegroundColorNight else bottomMenuItemNormalForegroundColorDay
    fun bottomMenuItemNormalTextColor(context: Context) = if (isNightMode(context)) bottomMenuItemNormalTextColorNight else bottomMenuItemNormalTextColorDay

    companion object {
        /**
         * Every field is null, meaning no overrides. Passing DEFAULT as the fallback to parse
         * makes every missing or unparsable key come out null.
         */
        val DEFAULT = AbTestMainActivityColors(
            null, null,
            null, null,
            null, null,
            null, null,
            null, null,
            null, null,
            null, null,
            null, null,
            null, null,
            null, null,
            null, null,
            null, null,
            null, null,
            null, null,
        )

        // Each key that is missing or fails to parse keeps the value from fallback.
        fun parse(json: String, fallback: AbTestMainActivityColors): AbTestMainActivityColors {
            // Built outside runCatching, so malformed JSON or a top level that is not an object
            // throws JSONException out of parse instead of falling back.
            val j = JSONObject(json)

            // A missing key or any exception from ViewUtils.parseColor is caught and replaced by
            // default, which is the matching fallback field. For example, with the key absent and
            // a fallback value of null, the result stays null; with the fallback holding a color,
            // that color carries over unchanged.
            fun getInt(key: String, default: Int?) = runCatching { ViewUtils.parseColor(j.getString(key)) }.getOrDefault(default)

            // Keys do not always mirror field names: homeTabsBackgroundColor reads
            // home_tabs_toolbar_background_* and homeTabsIndicatorBackgroundColor reads
            // home_tabs_active_background_*. Renaming a field or a key therefore means editing
            // this mapping by hand. Named arguments keep each key bound to its field whatever the
            // constructor order.
            return AbTestMainActivityColors(
                homeTabsBackgroundColorDay = getInt("home_tabs_toolbar_background_day", fallback.homeTabsBackgroundColorDay),
                homeTabsBackgroundColorNight = getInt("home_tabs_toolbar_background_night", fallback.homeTabsBackgroundColorNight),
                homeTabsIndicatorBackgroundColorDay = getInt("home_tabs_active_background_day", fallback.homeTabsIndicatorBackgroundColorDay),
                homeTabsIndicatorBackgroundColorNight = getInt("home_tabs_active_background_night", fallback.homeTabsIndicatorBackgroundColorNight),
                homeTabsTabBackgroundColorDay = getInt("home_tabs_tab_background_day", fallback.homeTabsTabBackgroundColorDay),
                homeTabsTabBackgroundColorNight = getInt("home_tabs_tab_background_night", fallback.homeTabsTabBackgroundColorNight),
                homeTabsTabStrokeActiveColorDay = getInt("home_tabs_tab_stroke_active_day", fallback.homeTabsTabStrokeActiveColorDay),
                homeTabsTabStrokeActiveColorNight = getInt("home_tabs_tab_stroke_active_night", fallback.homeTabsTabStrokeActiveColorNight),
                homeTabsTabStrokeInactiveColorDay = getInt("home_tabs_tab_stroke_inactive_day", fallback.homeTabsTabStrokeInactiveColorDay),
                homeTabsTabStrokeInactiveColorNight = getInt("home_tabs_tab_stroke_inactive_night", fallback.homeTabsTabStrokeInactiveColorNight),
                homeTabsTextActiveColorDay = getInt("home_tabs_text_active_color_day", fallback.homeTabsTextActiveColorDay),
                homeTabsTextActiveColorNight = getInt("home_tabs_text_active_color_night", fallback.homeTabsTextActiveColorNight),
                homeTabsTextInactiveColorDay = getInt("home_tabs_text_inactive_color_day", fallback.homeTabsTextInactiveColorDay),
                homeTabsTextInactiveColorNight = getInt("home_tabs_text_inactive_color_night", fallback.homeTabsTextInactiveColorNight),
                bottomMenuBackgroundColorDay = getInt("bottom_menu_background_day", fallback.bottomMenuBackgroundColorDay),
                bottomMenuBackgroundColorNight = getInt("bottom_menu_background_night", fallback.bottomMenuBackgroundColorNight),
                bottomMenuItemActiveBackgroundColorDay = getInt("bottom_menu_item_active_background_day", fallback.bottomMenuItemActiveBackgroundColorDay),
                bottomMenuItemActiveBackgroundColorNight = getInt("bottom_menu_item_active_background_night", fallback.bottomMenuItemActiveBackgroundColorNight),
                bottomMenuItemActiveForegroundColorDay = getInt("bottom_menu_item_active_foreground_day", fallback.bottomMenuItemActiveForegroundColorDay),
                bottomMenuItemActiveForegroundColorNight = getInt("bottom_menu_item_active_foreground_night", fallback.bottomMenuItemActiveForegroundColorNight),
                bottomMenuItemActiveTextColorDay = getInt("bottom_menu_item_active_text_day", fallback.bottomMenuItemActiveTextColorDay),
                bottomMenuItemActiveTextColorNight = getInt("bottom_menu_item_active_text_night", fallback.bottomMenuItemActiveTextColorNight),
                bottomMenuItemNormalBackgroundColorDay = getInt("bottom_menu_item_normal_background_day", fallback.bottomMenuItemNormalBackgroundColorDay),
                bottomMenuItemNormalBackgroundColorNight = getInt("bottom_menu_item_normal_background_night", fallback.bottomMenuItemNormalBackgroundColorNight),
                bottomMenuItemNormalForegroundColorDay = getInt("bottom_menu_item_normal_foreground_day", fallback.bottomMenuItemNormalForegroundColorDay),
                bottomMenuItemNormalForegroundColorNight = getInt("bottom_menu_item_normal_foreground_night", fallback.bottomMenuItemNormalForegroundColorNight),
                bottomMenuItemNormalTextColorDay = getInt("bottom_menu_item_normal_text_day", fallback.bottomMenuItemNormalTextColorDay),
                bottomMenuItemNormalTextColorNight = getInt("bottom_menu_item_normal_text_night", fallback.bottomMenuItemNormalTextColorNight),
            )
        }
    }
}
