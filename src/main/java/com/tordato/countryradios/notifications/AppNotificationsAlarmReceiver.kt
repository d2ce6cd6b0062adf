package com.tordato.countryradios.notifications

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.garlano.ituner.AppServices
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.mytuner.dataprovider.db.objects.PlayableRecord
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordato.countryradios.notifications.recentcontent.RecentContentNotifier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Receives the suggestions alarm set by RecentContentAlarmScheduler and shows the suggestions
 * notification: the user's recent stations first, then the country's. The notification has four
 * slots, so it is posted only when four stations can be suggested.
 */
class AppNotificationsAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val app = context.applicationContext as Application
        val pendingResult = goAsync()
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val stations = suggestions()
                if (stations.size == SLOTS) withContext(Dispatchers.Main) {
                    RecentContentNotifier.INSTANCE.showSuggestionsNotification(
                        app, app.packageName, stations[0], stations[1], stations[2], stations[3]
                    )
                }
            } catch (e: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(e)
            } finally {
                pendingResult.finish()
            }
        }
    }

    private fun suggestions(): List<PlayableRecord> {
        val session = AppServices.instance.database
        // Twice the slots, so that enough are left once the recent ones among them are dropped.
        val country = PlayableRecord.findByCountry(session, LocationUseCase.countryCode(), SLOTS * 2)
        return (PlayableRecord.findRecent(session, SLOTS) + country)
            .distinctBy { it.objectId }
            .take(SLOTS)
    }

    companion object {
        private const val SLOTS = 4

        fun createIntent(context: Context): Intent = Intent(context, AppNotificationsAlarmReceiver::class.java)
    }
}
