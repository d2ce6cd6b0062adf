/*
 * Reads app settings from Firebase Remote Config and from the screen size. Each read method
 * fetches one parameter and keeps it only when its source is the server or the in-app defaults; it
 * parses the value and falls back to a fixed default when the value is static or parsing throws.
 * refreshAll caches nine of these results in private fields behind read-only properties. It runs
 * once in init, after the SPLASH_1_HOUR default is registered, and again on refresh. The
 * nearMeSettings and tooltips getters re-read on every access instead. The grid span helpers
 * combine the cached useGridFour flag with the live window width and a grid resource.
 */
package com.tordato.countryradios.remoteconfig

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.os.Build
import android.view.WindowManager
import com.tordato.countryradios.IntegerIds
import com.tordato.countryradios.localpushes.spec.DefaultPushSpecProvider
import com.tordato.countryradios.localpushes.spec.LocalPushSpec
import com.tordato.countryradios.localpushes.spec.PushSpecJsonParser
import com.tordato.countryradios.remoteconfig.cmppopup.CmpPopupConfig
import com.tordato.countryradios.remoteconfig.design.AbTestMainActivityColors
import com.tordato.countryradios.remoteconfig.marketing.MarketingPopup
import com.tordato.countryradios.remoteconfig.marketing.MarketingPopupParser
import com.tordato.countryradios.remoteconfig.nearme.NearMeSettings
import com.tordato.countryradios.remoteconfig.nearme.NearMeSettingsParser
import com.tordato.countryradios.screens.common.adapters.DimensionProvider
import com.tordato.countryradios.screens.common.adapters.PaddingProvider
import com.tordato.countryradios.screens.common.tooltips.parsing.Tooltip
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipsParser
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONArray

class RemoteConfigManager(private val application: Application) {

    /**
     * The width in pixels is divided by density to get dp. Example: 1080 px at density 3.0 is 360
     * dp, which counts as wide; 900 px at 3.0 is 300 dp, which does not.
     */
    fun isWideScreen(): Boolean {
        val wm = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = application.resources.displayMetrics
        val density = metrics.density

        val width: Int
        // From API 30 the width is the current window's bounds, while older devices use the
        // display's full real size, so in multi-window mode the two paths can give different
        // widths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // from VERSION_CODES.R onwards, use new method
            val bounds = wm.currentWindowMetrics.bounds
            width = bounds.width()
        } else {
            val size = Point()
            wm.defaultDisplay.getRealSize(size)
            width = size.x
        }

        return width / density >= 330
    }

    /**
     * Both must hold: the grid resource gives three columns and the window is at least 330 dp
     * wide.
     */
    fun isWideTabletLayout(): Boolean = isTabletLayout() && isWideScreen()

    /**
     * Tablet layout is detected only by the gridSpanCount integer resource being exactly 3.
     */
    fun isTabletLayout(): Boolean= application.resources.getInteger(IntegerIds.gridSpanCount) == 3

    /**
     * Calls readNearMeSettings on each access, so it reflects the currently activated config and
     * not the value cached by refreshAll.
     */
    val nearMeSettings: NearMeSettings
        get() = readNearMeSettings()
    val cmpPopupConfig: CmpPopupConfig
        get() = _cmpPopupConfig
    /**
     * Replaced by refreshAll; holds {1} when the config value is missing or invalid.
     */
    var promptSessions: Set<Int> = defaultPromptSessions
        private set
    val playerDetailMrecEnabled: Boolean
        get() = _playerDetailMrecEnabled
    val splash1Hour: Boolean
        get() = _splash1Hour

    private var _nearMeSettings: NearMeSettings = NearMeSettings.getDefault()
    /**
     * Read only by the grid span helpers and gridSpanCount; four columns need this flag and a wide
     * tablet layout.
     */
    private var useGridFour: Boolean = false

    private var _playerDetailMrecEnabled = false
    private var _splash1Hour = false
    private var _localPushesSpec: LocalPushSpec = LocalPushSpec.empty()
    val localPushesSpec: LocalPushSpec get() = _localPushesSpec

    private var _cmpPopupConfig: CmpPopupConfig = CmpPopupConfig.getDefault()
    private var _designConfig: AbTestMainActivityColors = AbTestMainActivityColors.DEFAULT
    val designConfig: AbTestMainActivityColors
        get() {
            return _designConfig
        }
    private var _marketingPopup: MarketingPopup = MarketingPopup.getDefault()
    val marketingPopup: MarketingPopup
    get() = _marketingPopup

    val tooltips: List<Tooltip>
        get() = readTooltips()

    /**
     * The init block comes after every field initializer, so refreshAll overwrites the defaults
     * and is not overwritten by them.
     */
    init {
        // In-app defaults: the splash reopens after an hour in the background.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("SPLASH_1_HOUR" to true))
        refreshAll()
    }

    fun refresh() {
        refreshAll()
    }

    /**
     * Each reader is independent, so the order does not matter; cached values change only when
     * this runs, even if newer config has been activated since.
     */
    fun refreshAll() {
        _nearMeSettings = readNearMeSettings()
        useGridFour = readUseGridFour()
        _playerDetailMrecEnabled = readPlayerDetailMrec()
        _splash1Hour = readSplash1Hour()
        _cmpPopupConfig = readCmpPopupConfig()
        _designConfig = readDesignConfig()
        promptSessions = readPromptSessions()
        _marketingPopup = readMarketingPopup()
        _localPushesSpec = readLocalPushesSpec()
    }

    // Only values that come from the in-app defaults or from the server are used
    fun readUseGridFour(): Boolean {
        val config = FirebaseRemoteConfig.getInstance()
        // A value with neither a server nor a default source gives true, while a value that is not
        // a boolean gives false.
        return when (val value = config.getValue("USE_GRID_FOUR").takeIf { it.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || it.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT }
                ?: return true) {
            else -> runCatching { value.asBoolean() }.getOrDefault(false)
        }
    }

    /**
     * A value from the in-app default registered in init counts the same as a server value.
     */
    fun readSplash1Hour(): Boolean {
        val config = FirebaseRemoteConfig.getInstance()
        // Like the other flags, a value that is not a boolean returns false.
        return when (val value = config.getValue("SPLASH_1_HOUR").takeIf { value -> value.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || value.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT }
                ?: return false) {
            else -> runCatching { value.asBoolean() }.getOrDefault(false)
        }
    }

    /**
     * Not cached by refreshAll, so each call reads the currently activated value; a missing or
     * non-boolean value gives false.
     */
    fun readShowAiNewsHighlights(): Boolean {
        val config = FirebaseRemoteConfig.getInstance()
        return when (val value = config.getValue("SHOW_AI_NEWS_BUTTON_HIGHLIGHTS").takeIf { value -> value.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || value.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT }
                ?: return false) {
            else -> runCatching { value.asBoolean() }.getOrDefault(false)
        }
    }

    /**
     * Read fresh on every call; a missing or non-boolean value gives false.
     */
    fun readShowAiNewsUx(): Boolean {
        val config = FirebaseRemoteConfig.getInstance()
        return when (val value = config.getValue("SHOW_AI_NEWS_UX").takeIf { it.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || it.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT }
                ?: return false) {
            else -> runCatching { value.asBoolean() }.getOrDefault(false)
        }
    }

    /**
     * Read fresh on every call; a missing or non-boolean value gives false.
     */
    fun readHomeTabFavorites(): Boolean {
        val config = FirebaseRemoteConfig.getInstance()
        return when (val value = config.getValue("HOME_TAB_FAVORITES").takeIf {
            it.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || it.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
        } ?: return false) {
            else -> runCatching { value.asBoolean() }.getOrDefault(false)
        }
    }

    fun readPromptSessions(): Set<Int> {
        val config = FirebaseRemoteConfig.getInstance()
        // A missing value or text that parsePromptSessions rejects both fall back to {1}.
        return when (val value = config.getValue("ADD_TO_FAVORITE_PROMPT_ALLOWED_SESSIONS").takeIf {
            it.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || it.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
        } ?: return defaultPromptSessions) {
            else -> parsePromptSessions(value.asString()) ?: defaultPromptSessions
        }
    }

    // Returns null when the text is not a JSON array of positive integers
    fun parsePromptSessions(raw: String?): Set<Int>? {
        // Null input or text that is not a JSON array gives null. Examples: [1, "3", 5] gives {1,
        // 3, 5}; [0, 2] gives null because 0 is below 1; [1.9] gives {1} because toInt truncates;
        // ["a"] gives null; [] gives an empty set, not null.
        val array = runCatching { JSONArray(raw ?: return null) }.getOrNull() ?: return null
        // A linked set keeps first-seen order and drops repeats, so [3, 1, 3] gives {3, 1}.
        val values = linkedSetOf<Int>()
        for (index in 0 until array.length()) {
            val value = when (val item = array.opt(index)) {
                is Number -> item.toInt()
                is String -> item.toIntOrNull()
                else -> null
            } ?: return null
            if (value < 1) return null
            values.add(value)
        }
        return values
    }

    fun readCmpPopupConfig(): CmpPopupConfig {
        val config = FirebaseRemoteConfig.getInstance()
        val defaultConfig = CmpPopupConfig.getDefault()
        // Any exception from CmpPopupConfig.parse yields the default config.
        return when (val value = config.getValue("CONSENT_CONFIGURATION").takeIf { it.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || it.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT }
                ?: return defaultConfig) {
            else -> runCatching {
                value.asString().let { raw ->
                    CmpPopupConfig.parse(raw)
                }
            }.getOrDefault(defaultConfig)
        }
    }

    fun readPlayerDetailMrec(): Boolean {
        val config = FirebaseRemoteConfig.getInstance()
        // A missing value defaults to true, but a value that is not a boolean gives false.
        return when (val value = config.getValue("ENABLE_PLAYER_DETAIL_MREC").takeIf { it.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || it.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT }
                ?: return true) {
            else -> runCatching { value.asBoolean() }.getOrDefault(false)
        }
    }

    val gridSpanCount: Int
        get () {
            // Example: with the resource at 3, useGridFour true and a 400 dp window, this gives 4;
            // at 320 dp it gives the resource value 3.
            return when (isWideTabletLayout() && useGridFour) {
                true -> 4
                else -> application.resources.getInteger(IntegerIds.gridSpanCount)

            }
        }

    fun portraitSpanProvider(): DimensionProvider {
        // With the four-column grid, the portrait dimension comes from portraitSpanCount, which
        // returns 15 for any resources.
        if (isWideTabletLayout() && useGridFour) {
            return DimensionProvider { resources -> portraitSpanCount(resources) }
        }
        return DimensionProvider.Default
    }

    fun landscapeSpanProvider(): PaddingProvider {
        // With the four-column grid, the landscape padding comes from landscapeSpanCount, which
        // returns 4 in every case.
        if (isWideTabletLayout() && useGridFour) {
            return PaddingProvider { resources, isTabletLayout -> landscapeSpanCount(resources, isTabletLayout) }
        }
        return PaddingProvider.Landscape
    }

    fun tabletSpanProvider(): PaddingProvider {
        // With the four-column grid, the tablet padding comes from tabletSpanCount: 1 for a tablet
        // layout, otherwise 4.
        if (isWideTabletLayout() && useGridFour) {
            return PaddingProvider { resources, isTabletLayout -> tabletSpanCount(resources, isTabletLayout) }
        }
        return PaddingProvider.Tablet
    }

    fun readLocalPushesSpec(): LocalPushSpec {
        val config = FirebaseRemoteConfig.getInstance()
        // The lazy holder builds the default spec only when it is needed, and at most once per
        // call.
        val createDefault = lazy { DefaultPushSpecProvider.INSTANCE.buildSpec(application) }
        return when (val value = config.getValue("LOCAL_PUSHES").takeIf { it.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || it.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT }
                ?: return createDefault.value) {
            else ->
                runCatching { PushSpecJsonParser.INSTANCE.parse(value.asString()) }
                        .getOrElse { createDefault.value }
        }
    }

    fun readDesignConfig(): AbTestMainActivityColors {
        val config = FirebaseRemoteConfig.getInstance()
        val defaultColors = AbTestMainActivityColors.DEFAULT
        // AbTestMainActivityColors.parse gets the default colors as well, and any exception from
        // it yields those defaults.
        return when (val value = config.getValue("MENU_COLORS_V2").takeIf { it.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || it.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT }
                ?: return defaultColors) {
            else -> runCatching { value.asString().let { AbTestMainActivityColors.parse(it, defaultColors)} }.getOrDefault(defaultColors)
        }
    }

    fun readMarketingPopup(): MarketingPopup {
        val config = FirebaseRemoteConfig.getInstance()
        val defaultPopup = MarketingPopup.getDefault()
        // Any exception from MarketingPopupParser.parse yields the default popup.
        return when (val value = config.getValue("MARKETING_POPUP").takeIf { it.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || it.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT }
                ?: return defaultPopup) {
            else -> runCatching { value.asString().let { MarketingPopupParser.parse(it) } }.getOrDefault(defaultPopup)
        }
    }

    fun readNearMeSettings(): NearMeSettings {
        val config = FirebaseRemoteConfig.getInstance()
        val defaultSettings = NearMeSettings.getDefault()
        // Any exception from NearMeSettingsParser.parse yields the default settings.
        return when (val value = config.getValue("SHOW_LOCATION_POPUP_SETTINGS").takeIf { it.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || it.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT }
                ?: return defaultSettings) {
            else -> runCatching { value.asString().let { NearMeSettingsParser.parse(it) } }.getOrDefault(defaultSettings)
        }
    }

    fun readTooltips(): List<Tooltip> {
        val config = FirebaseRemoteConfig.getInstance()
        // Parsed again on every access of the tooltips property; a missing value or a parse
        // exception gives TooltipsParser.defaultTooltips().
        return when (val value = config.getValue("TOOLTIPS").takeIf { it.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || it.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT }
                ?: return TooltipsParser.defaultTooltips()) {
            else -> runCatching { TooltipsParser.parse(value.asString()) }.getOrDefault(TooltipsParser.defaultTooltips())
        }
    }

    companion object {
        private val defaultPromptSessions = setOf(1)
        /**
         * These helpers ignore their Resources argument and return fixed numbers.
         */
        fun portraitSpanCount(resources: Resources) = 15
        fun landscapeSpanCount(resources: Resources, isTabletLayout: Boolean) = 4
        fun tabletSpanCount(resources: Resources, isTabletLayout: Boolean) = when  {
            isTabletLayout -> 1
            else -> 4
        }
    }

}
