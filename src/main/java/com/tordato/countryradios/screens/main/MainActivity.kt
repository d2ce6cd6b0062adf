package com.tordato.countryradios.screens.main

import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.view.View
import com.garlano.ituner.ad.AdManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.doOnAttach
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.garlano.ituner.AppServices
import com.garlano.ituner.location.LocationHelper
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaServiceConnection
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tordato.countryradios.ActionIds
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.common.miniplayer.MiniPlayerController
import com.tordato.countryradios.common.AppRaterConfig
import com.tordato.countryradios.parsers.applinks.AppLinkParser
import com.tordato.countryradios.remoteconfig.marketing.PromotedFunction
import com.tordato.countryradios.screens.common.tooltips.TooltipBalloon
import com.tordato.countryradios.screens.common.tooltips.TooltipNavigator
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipRecord
import com.tordato.countryradios.screens.datacollection.TopsMenuDialogHelper
import com.tordato.countryradios.screens.marketing.MarketingPopupDialogFragment
import com.tordato.countryradios.screens.marketing.MarketingPopupEligibility
import kotlinx.coroutines.launch

/**
 * The main screen, opened by NightModeProxyActivity: the navigation host of the main graph and
 * the bottom navigation, built from the presets in the remote-config colours. On a new start it
 * asks the data-collection question, shows the session's marketing popup, asks for the location in
 * the near-me session, opens the rater when due and shows the session's tooltip. A play link that opens it plays its station.
 */
class MainActivity : AppCompatActivity(), MainScreenPresenter, MediaServiceConnection.ConnectionCallback {
    private lateinit var bottomNavigation: BottomNavigationView
    private lateinit var miniPlayerController: MiniPlayerController

    /** A station to play (media id, and the play's extras) once the playback service is connected. */
    private var pendingPlay: Pair<String, Bundle>? = null

    private val navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A session starts on the main screen: the consent check, and the Speedchecker gate once consent is given.
        if (savedInstanceState == null) com.tordato.countryradios.usecases.ConsentUseCases.onMainScreenSession(this)
        setContentView(R.layout.activity_main)
        val remoteConfig = CountryRadiosApplication.instance.remoteConfig
        bottomNavigation = findViewById<BottomNavigationView>(R.id.bottomNavigation)!!
        BottomNavigationMenus.bindMenu(
            bottomNavigation,
            BottomNavigationMenus.BottomBarMenuConfig(remoteConfig.readShowAiNewsUx(), true, true),
            remoteConfig.designConfig
        )
        bottomNavigation.setOnItemSelectedListener { item -> openSection(item.itemId) }
        supportFragmentManager.setFragmentResultListener(MarketingPopupDialogFragment.RESULT_REQUEST_KEY, this) { _, result ->
            onMarketingPopupResult(result)
        }
        // Once resumed, the usage tracker has counted this session.
        if (savedInstanceState == null) lifecycleScope.launch {
            withResumed {
                TopsMenuDialogHelper.instance.showTopsMenuDialogIfNeeded(this@MainActivity)
                showMarketingPopup()
                askForLocationIfDue()
            }
            AppRaterConfig.checkAndOpenRater(this@MainActivity)
            TooltipNavigator.launchTooltipFlow(this@MainActivity, remoteConfig)
        }
        miniPlayerController = MiniPlayerController(this, requireViewById(R.id.miniPlayer))
        if (savedInstanceState == null) AppLinkParser.playableKey(intent.data)?.let { pendingPlay = it to bundleOf(EXTRA_STATISTICS to "APP_LINK") }
        // The lifecycle pairs each stop with a start that ran, also when the theme recreates the screen early.
        AdManager.onActivityCreated(this)
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                miniPlayerController.start()
                AdManager.onActivityStarted(this@MainActivity, BANNER_PLACEMENT)
            }

            override fun onStop(owner: LifecycleOwner) {
                miniPlayerController.stop()
                AdManager.onActivityStopped()
            }

            override fun onDestroy(owner: LifecycleOwner) = AdManager.onActivityDestroyed()
        })
    }

    /** Navigates to the section of a bottom-bar entry; the feature counts as used from then on. */
    private fun openSection(itemId: Int): Boolean {
        val destination = SECTIONS[itemId] ?: return false
        TooltipBalloon.markFeatureUsed(this, FEATURE_KEYS.getValue(destination))
        functionOf(itemId)?.let { MarketingPopupEligibility.instance.markFeatureClicked(this, it) }
        // One section on the back stack at a time, above the start destination.
        val options = NavOptions.Builder().setPopUpTo(navController.graph.startDestinationId, false).setLaunchSingleTop(true).build()
        if (navController.currentDestination?.id != destination) navController.navigate(destination, null, options)
        return true
    }

    /** The location question, in the session that the near-me settings name. */
    private fun askForLocationIfDue() {
        val nearMe = CountryRadiosApplication.instance.remoteConfig.nearMeSettings
        if (!nearMe.showPopup || nearMe.session != AppServices.instance.usageStore.getSessionCount()) return
        if (!LocationHelper.hasLocationPermission(this)) LocationHelper.requestActivityPermissions(this, REQUEST_LOCATION)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        @Suppress("DEPRECATION")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_LOCATION) LocationHelper.onRequestPermissionsResult(this, permissions, grantResults)
    }

    override fun openSearch() {
        navController.navigate(R.id.nav_search)
    }

    /** The mini player's connection to the playback service is up. */
    override fun onConnected(controllerCompat: MediaControllerCompat?) = playPending()

    override fun onDisconnected() = Unit

    /** A play of the home tab, at the start volume it asks for. */
    override fun play(item: MediaItem, volume: Float) {
        pendingPlay = item.mediaID to bundleOf(EXTRA_STATISTICS to "HOME", MediaService2.EXTRA_VOLUME to volume)
        playPending()
    }

    private fun playPending() {
        val (mediaId, extras) = pendingPlay ?: return
        val controller = MediaControllerCompat.getMediaController(this) ?: return
        pendingPlay = null
        controller.transportControls.playFromMediaId(mediaId, extras)
    }

    private fun showMarketingPopup() {
        val session = AppServices.instance.usageStore.getSessionCount()
        val popups = CountryRadiosApplication.instance.remoteConfig.marketingPopup.popups
        val popup = MarketingPopupEligibility.instance.findEligiblePopup(this, popups, session) ?: return
        val shown = MarketingPopupDialogFragment.show(
            supportFragmentManager, popup.popupId, popup.promotedFunction, popup.title, popup.subtitle, popup.actionButtonText,
            popup.items.map { it.id }, popup.items.map { it.title }, popup.items.map { it.imageUrl },
        )
        if (shown) MarketingPopupEligibility.instance.markShownInSession(this, popup.popupId, session)
    }

    /** The action button and a tile open the promoted function's section; close does nothing. */
    private fun onMarketingPopupResult(result: Bundle) {
        if (result.getString("RESULT_ACTION") == "x_close") return
        val function = runCatching { PromotedFunction.valueOf(result.getString("RESULT_PROMOTED_FUNCTION").orEmpty()) }.getOrNull()
        val itemId = function?.let(::menuItemOf) ?: return
        bottomNavigation.selectedItemId = itemId
    }

    fun showMarketingTooltip(label: String, screenType: TooltipRecord.ScreenType.Marketing, preference: String) =
        menuItemOf(screenType.function)?.let { showTooltip(label, it, preference) }

    fun showFavoritesTooltip(label: String, preference: String) =
        showTooltip(label, if (bottomNavigation.menu.findItem(ActionIds.bottomMenuSecond) != null) ActionIds.bottomMenuSecond else ActionIds.bottomMenuSecondAlt, preference)

    fun showPodcastsTooltip(label: String, preference: String) = showTooltip(label, ActionIds.bottomMenuPodcasts, preference)

    fun showWorldTooltip(label: String, preference: String) = showTooltip(label, ActionIds.bottomMenuWorld, preference)

    fun showSettingsTooltip(label: String, preference: String) = showTooltip(label, ActionIds.bottomMenuLast, preference)

    /** Anchored to the entry's view in the bottom bar, once the window holds it; a tap on it opens that section. */
    private fun showTooltip(label: String, itemId: Int, preference: String) {
        val anchor = bottomNavigation.findViewById<View>(itemId) ?: return
        anchor.doOnAttach {
            TooltipBalloon.showAnchoredToActivity(this, label, R.drawable.ic_tooltip_arrow, anchor, preference) {
                bottomNavigation.selectedItemId = itemId
            }
        }
    }

    private fun menuItemOf(function: PromotedFunction): Int? = when (function) {
        PromotedFunction.RADIOS, PromotedFunction.LOCALS -> ActionIds.bottomMenuFirst
        PromotedFunction.PODCASTS -> ActionIds.bottomMenuPodcasts
        PromotedFunction.WORLD -> ActionIds.bottomMenuWorld
        PromotedFunction.UNKNOWN -> null
    }?.takeIf { bottomNavigation.menu.findItem(it) != null }

    private fun functionOf(itemId: Int): PromotedFunction? = when (itemId) {
        ActionIds.bottomMenuFirst -> PromotedFunction.RADIOS
        ActionIds.bottomMenuPodcasts -> PromotedFunction.PODCASTS
        ActionIds.bottomMenuWorld -> PromotedFunction.WORLD
        else -> null
    }

    private companion object {
        const val REQUEST_LOCATION = 4712
        const val BANNER_PLACEMENT = "main"
        const val EXTRA_STATISTICS = "tordato.STATISTICS"

        /** Bottom-bar entry → destination of the main graph. */
        val SECTIONS = mapOf(
            ActionIds.bottomMenuFirst to R.id.home,
            ActionIds.bottomMenuSecond to R.id.favorites,
            ActionIds.bottomMenuSecondAlt to R.id.favorites,
            ActionIds.bottomMenuWorld to R.id.world,
            ActionIds.bottomMenuPodcasts to R.id.podcasts,
            ActionIds.bottomMenuLast to R.id.settings,
            ActionIds.bottomMenuNews to R.id.news,
        )

        /** Destination → the feature key its tooltips name. */
        val FEATURE_KEYS = mapOf(
            R.id.home to "home", R.id.favorites to "favorites", R.id.world to "world",
            R.id.podcasts to "podcasts", R.id.settings to "settings", R.id.news to "news",
        )
    }
}
