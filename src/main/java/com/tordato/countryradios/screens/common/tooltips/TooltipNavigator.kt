/*
 * Chooses which remotely configured tooltip matches the current session and routes it to the
 * matching MainActivity method. The flow reads the session count and checks eligibility on the IO
 * dispatcher, logs the decision, and switches to the main dispatcher only to display. A tooltip is
 * eligible when it is active, its preference is under the balloon show limit and its feature key
 * has not been marked used.
 */
package com.tordato.countryradios.screens.common.tooltips

import com.garlano.ituner.AppServices
import com.tordato.countryradios.remoteconfig.RemoteConfigManager
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipRecord
import com.tordato.countryradios.screens.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

object TooltipNavigator {
    fun shouldShow(
        activity: MainActivity,
        tooltip: TooltipRecord,
    ): Boolean {
        // Checks short-circuit in order: an inactive tooltip, a spent show count or a used feature
        // each block it.
        if (!tooltip.isActive) return false
        val preference = tooltip.preference
        val featureKey = tooltip.featureKey
        if (!TooltipBalloon.shouldShowUp(activity, preference)) return false
        val isFeatureUsed = TooltipBalloon.isFeatureUsed(activity, featureKey)
        return !isFeatureUsed
    }

    fun getSessionCount(): Int = AppServices.instance.usageStore.getSessionCount()

    fun displayTooltip(
        activity: MainActivity,
        tooltip: TooltipRecord,
    ) {
        val preference = tooltip.preference
        // The show limit is checked again at display time, so a direct call to this method also
        // respects it.
        if (TooltipBalloon.shouldShowUp(activity, preference)) {
            when (val screenType = tooltip.screenType) {
                is TooltipRecord.ScreenType.Marketing -> activity.showMarketingTooltip(
                    tooltip.label,
                    screenType,
                    preference,
                )
                TooltipRecord.ScreenType.Favorites -> activity.showFavoritesTooltip(tooltip.label, preference)
                TooltipRecord.ScreenType.Podcasts -> activity.showPodcastsTooltip(tooltip.label, preference)
                TooltipRecord.ScreenType.World -> activity.showWorldTooltip(tooltip.label, preference)
                TooltipRecord.ScreenType.Settings -> activity.showSettingsTooltip(tooltip.label, preference)
                // Hidden tooltips can match and pass every check, but they display nothing, so no
                // balloon records a show.
                TooltipRecord.ScreenType.Hidden -> Unit
            }
        }
    }

    /**
     * Example: sessions [5, 1, 5] are logged as [1, 5].
     */
    fun describeState(tooltip: TooltipRecord): String =
        "screenType=${tooltip.screenType},sessions=${tooltip.sessions.toSet().sorted()},preference=${tooltip.preference}"

    suspend fun launchTooltipFlow(
        activity: MainActivity,
        remoteConfig: RemoteConfigManager,
    ) = coroutineScope {
        // coroutineScope suspends until the IO job and its nested main-thread job have both
        // finished.
        launch(Dispatchers.IO) {
            val sessionCount = getSessionCount()
            // Takes the first tooltip in config order whose sessions include the count: with count
            // 3 and sessions [1,2] then [3,5], the second wins, and no later match is tried if the
            // chosen one fails shouldShow.
            val matchedTooltip = remoteConfig.tooltips.firstOrNull { sessionCount in it.sessions }
            val canShow = matchedTooltip != null && shouldShow(activity, matchedTooltip)
            Timber.i("TooltipNavigation session=$sessionCount, matchedTooltip=${matchedTooltip?.let(::describeState) ?: "none"}, willShow=$canShow")

            if (canShow) {
                // The tooltip itself is shown on the main thread
                launch(Dispatchers.Main) {
                    matchedTooltip?.let { tooltip ->
                        displayTooltip(activity, tooltip)
                    }
                }
            }
        }
    }
}
