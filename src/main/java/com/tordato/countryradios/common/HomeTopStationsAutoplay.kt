/*
 * Decides whether to play the first top station automatically, or to offer a station through a
 * snackbar. checkAndAutoplay checks canAutoplay, waits for the resumed lifecycle, then runAutoplay
 * checks again, sets a stored preference flag and plays through the presenter. Repeats are blocked
 * by that flag and by dispatchedInMemory in the returned state copy, which callers must pass back
 * on the next call.
 */
package com.tordato.countryradios.common

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.withResumed
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.usagetracker.UsageTracker
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.PlayableRecord
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import com.tordato.countryradios.AppStrings
import com.tordato.countryradios.base.ui.SnackbarDialogFragment
import com.tordato.countryradios.screens.main.MainScreenPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object HomeTopStationsAutoplay {

    /**
     * Immutable; runAutoplay returns a copy with dispatchedInMemory set, which blocks a second
     * play before any preference read.
     */
    data class HomeTopStationsAutoplayState(
        val dispatchedInMemory: Boolean = false,
    )

    /**
     * Only these two exact, case-sensitive keys match; null or any other key gives false.
     */
    fun isTopStationsKey(orderedKey: String?): Boolean =
        orderedKey == "REGIONAL_APP_COUNTRY_TOP" ||
            orderedKey == "COUNTRY_TOP"

    /**
     * True only when the interaction count is at most 1 and the done flag is unset, so a count of
     * 2 gives false; an unwritten flag reads as false.
     */
    suspend fun shouldShowPrompt(context: Context, usageTracker: UsageTracker): Boolean {
        val interactions = usageTracker.getInteractionCount()
        val alreadyShown = withContext(Dispatchers.IO) {
            PreferenceHelper.getBoolean(context, AppStrings.pref_key_top_stations_autoplay_done, false)
        }
        return interactions <= 1 && !alreadyShown
    }

    suspend fun isStationInSet(
        usageTracker: UsageTracker,
        item: MediaItem?,
        stationIds: Set<Int>,
    ): Boolean {
        val station = item as? PlayableRecord ?: return false
        // The membership test uses the tracker's interaction count as its key; e.g. a count of 3
        // with the set {1, 3} passes, and the station must also not be playing already.
        if (!stationIds.contains(usageTracker.getInteractionCount())) return false
        val isCurrentlyPlaying = withContext(Dispatchers.IO) {
            ContentRepository().isCurrentlyPlaying(station)
        }
        return !isCurrentlyPlaying
    }

    fun setAutoplayFlag(context: Context) {
        PreferenceHelper.putBoolean(context, AppStrings.pref_key_top_stations_autoplay_done, true)
    }

    suspend fun canAutoplay(
        context: Context,
        usageTracker: UsageTracker,
        orderedKey: String?,
        dispatchedInMemory: Boolean,
    ): Boolean {
        if (dispatchedInMemory) return false
        if (!isTopStationsKey(orderedKey)) return false
        return shouldShowPrompt(context, usageTracker)
    }

    suspend fun runAutoplay(
        context: Context,
        usageTracker: UsageTracker,
        presenter: MainScreenPresenter,
        orderedKey: String?,
        firstTopStation: MediaItem,
        state: HomeTopStationsAutoplayState,
    ): HomeTopStationsAutoplayState {
        if (!canAutoplay(context, usageTracker, orderedKey, state.dispatchedInMemory)) {
            return state
        }
        // The flag is stored before play, so shouldShowPrompt returns false afterwards even if
        // play fails.
        setAutoplayFlag(context)
        presenter.play(firstTopStation, 0.5f)
        return state.copy(dispatchedInMemory = true)
    }

    suspend fun checkAndAutoplay(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        usageTracker: UsageTracker,
        presenter: MainScreenPresenter,
        orderedKey: String?,
        adapterItems: List<MediaItem?>,
        state: HomeTopStationsAutoplayState,
    ): HomeTopStationsAutoplayState {
        if (!canAutoplay(context, usageTracker, orderedKey, state.dispatchedInMemory)) {
            return state
        }
        // An empty list or a null first entry returns here, before any wait or flag write.
        val firstTopStation = adapterItems.firstOrNull() ?: return state
        // Waits until the screen is resumed before starting playback.
        lifecycleOwner.lifecycle.withResumed { }
        // runAutoplay repeats canAutoplay after the wait, so a done flag written during it still
        // stops playback.
        return runAutoplay(context, usageTracker, presenter, orderedKey, firstTopStation, state)
    }

    suspend fun showSnackbar(
        context: Context,
        usageTracker: UsageTracker,
        stationItem: MediaItem?,
        stationIds: Set<Int>,
        lifecycleOwner: LifecycleOwner,
        fragmentManager: FragmentManager,
        onPlay: (PlayableRecord) -> Unit,
    ): Boolean {
        val station = stationItem as? PlayableRecord ?: return false
        if (!isStationInSet(usageTracker, station, stationIds)) return false

        // Registered before the fragment is shown, so a result always has a listener; it removes
        // itself after the first result, and onPlay runs only on confirmation.
        fragmentManager.setFragmentResultListener(
            "SnackbarDialogFragment.RESULT",
            lifecycleOwner
        ) { _, bundle ->
            fragmentManager.clearFragmentResultListener("SnackbarDialogFragment.RESULT")
            if (SnackbarDialogFragment.wasConfirmed(bundle)) {
                onPlay(station)
            }
        }

        val message = context.getString(AppStrings.snackbar_station_message, station.title)
        val playString = context.getString(AppStrings.snackbar_action_play)
        val closeString = context.getString(AppStrings.snackbar_action_close)
        val fragment = SnackbarDialogFragment.show(fragmentManager, message, playString, closeString)
        // When show reports false, no result will arrive, so the listener is removed here instead.
        if (!fragment) {
            fragmentManager.clearFragmentResultListener("SnackbarDialogFragment.RESULT")
        }
        return fragment
    }
}
